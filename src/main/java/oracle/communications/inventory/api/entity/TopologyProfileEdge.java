/*
 * Holds one edge of a topology profile: its two profile-node ends, the profile it belongs to, a
 * topology edge, and the business object type id and reference id of the entity it stands for. All
 * four relations are owning many-to-one sides with their own join columns. This row therefore
 * stores each link, not the profile or the nodes.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An edge of a topology profile between two of its nodes: the entity it stands for (business object type and reference id) and its topology edge.
 */
@Entity
public class TopologyProfileEdge extends PersistentImpl {

    /**
     * A string id set by callers, which this class neither generates nor checks.
     */
    private String id;

    private String name;

    /**
     * Primitive longs read 0 until set. Together with referenceId they name the entity directly,
     * not through a TopEdgeAssociation row.
     */
    private long businessObjectTypeId;

    private long referenceId;

    /**
     * Free text, with no check on the values it takes.
     */
    private String lineType;

    /**
     * Several profile edges, for example in different profiles, may share one topology edge. There
     * is no cascade, so the topology edge is not saved with this row and must be persisted on its
     * own.
     */
    @ManyToOne
    @JoinColumn(name = "TOPOLOGYEDGE")
    private TopologyEdge topologyEdge;

    /**
     * Neither end cascades, so the profile nodes are saved through the profile's own cascade or
     * separately, never through this edge.
     */
    @ManyToOne
    @JoinColumn(name = "FROMPROFILENODE")
    private TopologyProfileNode fromProfileNode;

    @ManyToOne
    @JoinColumn(name = "TOPROFILENODE")
    private TopologyProfileNode toProfileNode;

    /**
     * Owns the link that TopologyProfile.topologyProfileEdges maps back to, so adding to the
     * profile's set alone stores nothing.
     */
    @ManyToOne
    @JoinColumn(name = "TOPOLOGYPROFILE")
    private TopologyProfile topologyProfile;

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

    public long getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(long referenceId) {
        this.referenceId = referenceId;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public TopologyEdge getTopologyEdge() {
        return topologyEdge;
    }

    public void setTopologyEdge(TopologyEdge topologyEdge) {
        this.topologyEdge = topologyEdge;
    }

    public TopologyProfileNode getFromProfileNode() {
        return fromProfileNode;
    }

    public void setFromProfileNode(TopologyProfileNode fromProfileNode) {
        this.fromProfileNode = fromProfileNode;
    }

    public TopologyProfileNode getToProfileNode() {
        return toProfileNode;
    }

    public void setToProfileNode(TopologyProfileNode toProfileNode) {
        this.toProfileNode = toProfileNode;
    }

    public TopologyProfile getTopologyProfile() {
        return topologyProfile;
    }

    /**
     * Does not add this edge to the profile's set, so a profile already loaded in memory shows the
     * edge only after it is added there too or reloaded.
     */
    public void setTopologyProfile(TopologyProfile topologyProfile) {
        this.topologyProfile = topologyProfile;
    }
}
