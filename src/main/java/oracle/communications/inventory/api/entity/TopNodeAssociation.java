/*
 * Ties one topology node, through the TOPOLOGYNODE column, to an inventory entity that is named
 * only by a reference id and a business object type id.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import oracle.communications.platform.entity.impl.TopologyNodeDAO;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The inventory entity a topology node stands for: its entity id (reference id) and business object type.
 */
@Entity
public class TopNodeAssociation extends PersistentImpl {

    /**
     * The field is typed by the TopologyNode interface, which JPA cannot map, so targetEntity
     * names TopologyNodeDAO as the mapped class. A node stored here therefore has to be a
     * TopologyNodeDAO.
     */
    @OneToOne(targetEntity = TopologyNodeDAO.class)
    @JoinColumn(name = "TOPOLOGYNODE")
    private TopologyNode topologyNode;

    /**
     * A primitive long, so it reads 0 before it is set and is never null.
     */
    private long referenceId;

    /**
     * The same holds for the type id, and both together locate the entity the node stands for.
     */
    private long businessObjectTypeId;

    public TopologyNode getTopologyNode() {
        return topologyNode;
    }

    public void setTopologyNode(TopologyNode topologyNode) {
        this.topologyNode = topologyNode;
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
