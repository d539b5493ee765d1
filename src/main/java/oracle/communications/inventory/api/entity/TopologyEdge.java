/*
 * Persists one link between two topology nodes together with its kind, direction, geometry and
 * per-bit-rate capacity rows. The edge owns its capacity list and its association row through
 * cascades: saving or deleting the edge saves or deletes them, and dropping a capacity from the
 * list deletes it. Each child also holds the back reference that owns its join column, so a caller
 * adding a capacity or an association must set that child's topologyEdge as well as the list or
 * field here. The remaining members are plain accessors with no checks.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.entity.impl.TopologyNodeDAO;
import oracle.communications.platform.persistence.impl.PersistentImpl;
import oracle.spatial.geometry.JGeometry;

/**
 * An edge of the topology from one topology node to another: its kind (containment,
 * communication ...), direction, geometry and the capacity still available on it. Its business
 * object is the association row that names the inventory entity it stands for, removed with it.
 */
@Entity
public class TopologyEdge extends PersistentImpl implements TopologyObject {

    /**
     * A string id set only by callers, which this class neither generates nor validates.
     */
    private String id;

    private String name;

    /**
     * A primitive long, so it reads 0 until it is set.
     */
    private long businessObjectTypeId;

    /**
     * This is the inverse side, because TopEdgeAssociation.topologyEdge owns the join column. The
     * link is stored only when the association points back to this edge. CascadeType.ALL persists
     * and removes the association row with the edge.
     */
    @OneToOne(mappedBy = "topologyEdge", cascade = CascadeType.ALL)
    private TopEdgeAssociation businessObject;

    /**
     * The enum is stored by constant name, so renaming a constant breaks rows already stored,
     * while adding a constant does not.
     */
    @Enumerated(EnumType.STRING)
    private EdgeType edgeType;

    /**
     * This enum is also stored by constant name, with the same effect of renaming.
     */
    @Enumerated(EnumType.STRING)
    private EdgeDirection edgeDirection;

    /**
     * A field typed by the TopologyNode interface needs targetEntity, so that JPA maps it to
     * TopologyNodeDAO. The same applies to toNode.
     */
    @ManyToOne(targetEntity = TopologyNodeDAO.class)
    @JoinColumn(name = "FROMNODE")
    private TopologyNode fromNode;

    @ManyToOne(targetEntity = TopologyNodeDAO.class)
    @JoinColumn(name = "TONODE")
    private TopologyNode toNode;

    /**
     * Plain strings kept beside the node references, and this class does not keep them in step
     * with fromNode and toNode.
     */
    private String fromNodeData;

    private String toNodeData;

    @Lob
    private JGeometry geometry;

    private boolean isPipeInterfaceTerminated;

    /**
     * CascadeType.ALL saves and deletes the capacities with the edge, and orphanRemoval deletes a
     * capacity removed from the list. TopEdgeAvailableCapacity.topologyEdge holds the join column,
     * so each capacity added here must also have its edge set.
     */
    @OneToMany(mappedBy = "topologyEdge", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<TopEdgeAvailableCapacity> availableCapacity = new InvArrayList<TopEdgeAvailableCapacity>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBusinessObjectTypeId() {
        return businessObjectTypeId;
    }

    public void setBusinessObjectTypeId(long businessObjectTypeId) {
        this.businessObjectTypeId = businessObjectTypeId;
    }

    public TopEdgeAssociation getBusinessObject() {
        return businessObject;
    }

    /**
     * Sets only this side, so the association's setTopologyEdge must also be called, because that
     * side owns the column.
     */
    public void setBusinessObject(TopEdgeAssociation businessObject) {
        this.businessObject = businessObject;
    }

    public EdgeType getEdgeType() {
        return edgeType;
    }

    public void setEdgeType(EdgeType edgeType) {
        this.edgeType = edgeType;
    }

    public EdgeDirection getEdgeDirection() {
        return edgeDirection;
    }

    public void setEdgeDirection(EdgeDirection edgeDirection) {
        this.edgeDirection = edgeDirection;
    }

    public TopologyNode getFromNode() {
        return fromNode;
    }

    public void setFromNode(TopologyNode fromNode) {
        this.fromNode = fromNode;
    }

    public TopologyNode getToNode() {
        return toNode;
    }

    public void setToNode(TopologyNode toNode) {
        this.toNode = toNode;
    }

    public String getFromNodeData() {
        return fromNodeData;
    }

    public void setFromNodeData(String fromNodeData) {
        this.fromNodeData = fromNodeData;
    }

    public String getToNodeData() {
        return toNodeData;
    }

    public void setToNodeData(String toNodeData) {
        this.toNodeData = toNodeData;
    }

    public JGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(JGeometry geometry) {
        this.geometry = geometry;
    }

    public boolean getIsPipeInterfaceTerminated() {
        return isPipeInterfaceTerminated;
    }

    public void setIsPipeInterfaceTerminated(boolean isPipeInterfaceTerminated) {
        this.isPipeInterfaceTerminated = isPipeInterfaceTerminated;
    }

    public List<TopEdgeAvailableCapacity> getAvailableCapacity() {
        return availableCapacity;
    }

    public void setAvailableCapacity(List<TopEdgeAvailableCapacity> availableCapacity) {
        this.availableCapacity = availableCapacity;
    }
}
