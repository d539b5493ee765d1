/*
 * Persists one node of a topology profile as a JPA entity. It holds id, name and image name
 * fields, two numeric keys, and many-to-one links to a topology node and to the owning
 * TopologyProfile. The accessors only read and write fields, and no value is checked.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.entity.impl.TopologyNodeDAO;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A node of a topology profile: the entity it stands for (business object type and reference id), its image and its topology node.
 */
@Entity
public class TopologyProfileNode extends PersistentImpl {

    private String id;

    private String name;

    /**
     * This is a primitive long, so an unset value reads as 0 and can never be null; the same holds
     * for referenceId.
     */
    private long businessObjectTypeId;

    private long referenceId;

    private String imageName;

    /**
     * targetEntity makes JPA map this association to the TopologyNodeDAO entity class, not to the
     * declared field type, through the TOPOLOGYNODE column.
     */
    @ManyToOne(targetEntity = TopologyNodeDAO.class)
    @JoinColumn(name = "TOPOLOGYNODE")
    private TopologyNode topologyNode;

    /**
     * This many-to-one side holds the TOPOLOGYPROFILE foreign key, so setting this field is what
     * stores the node's membership in a profile.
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

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public TopologyNode getTopologyNode() {
        return topologyNode;
    }

    public void setTopologyNode(TopologyNode topologyNode) {
        this.topologyNode = topologyNode;
    }

    public TopologyProfile getTopologyProfile() {
        return topologyProfile;
    }

    public void setTopologyProfile(TopologyProfile topologyProfile) {
        this.topologyProfile = topologyProfile;
    }
}
