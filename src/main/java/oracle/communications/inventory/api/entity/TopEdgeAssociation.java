/*
 * Ties one TopologyEdge, through the TOPOLOGYEDGE column, to an inventory entity that is named
 * only by a reference id and a business object type id. The class holds no mapped relation to that
 * entity itself.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The inventory entity a topology edge stands for: its entity id (reference id) and business object type.
 */
@Entity
public class TopEdgeAssociation extends PersistentImpl {

    /**
     * This is the owning side of the one-to-one. TopologyEdge.businessObject maps back to this
     * field and cascades all operations to this row.
     */
    @OneToOne
    @JoinColumn(name = "TOPOLOGYEDGE")
    private TopologyEdge topologyEdge;

    /**
     * A primitive long, so it reads 0 before it is set and cannot be null.
     */
    private long referenceId;

    /**
     * The same holds for the type id, and together with referenceId it names the entity.
     */
    private long businessObjectTypeId;

    public TopologyEdge getTopologyEdge() {
        return topologyEdge;
    }

    public void setTopologyEdge(TopologyEdge topologyEdge) {
        this.topologyEdge = topologyEdge;
    }

    public long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(long referenceId) {
        this.referenceId = referenceId;
    }

    public long getBusinessObjectTypeId() {
        return businessObjectTypeId;
    }

    public void setBusinessObjectTypeId(long businessObjectTypeId) {
        this.businessObjectTypeId = businessObjectTypeId;
    }
}
