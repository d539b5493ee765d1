/*
 * Maps one topology node to table TOPOLOGYNODE under the entity name TopologyNode. Display and map
 * data (name, coordinates, geometry, status, flags) are plain columns with plain accessors, and no
 * accessor derives one value from another. A one-to-one link reaches the TopNodeAssociation that
 * names the inventory entity the node stands for. Removing the node removes that association too,
 * and no other cascade is declared.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.TopNodeAssociation;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.platform.persistence.impl.PersistentImpl;
import oracle.spatial.geometry.JGeometry;

/**
 * The persistent topology node (JPQL name TopologyNode, table TOPOLOGYNODE). Its business object
 * is the association row that names the inventory entity it stands for, made and removed with it.
 */
@Entity(name = "TopologyNode")
@Table(name = "TOPOLOGYNODE")
public class TopologyNodeDAO extends PersistentImpl implements TopologyNode {

    private String id;

    private String name;

    private long businessObjectTypeId;

    /**
     * This is the inverse side: the foreign key lives in TopNodeAssociation.topologyNode, so
     * setBusinessObject alone stores nothing, and the association's topologyNode must be set for
     * the link to be saved. CascadeType.REMOVE deletes the association with this node, but persist
     * and merge do not cascade.
     */
    @OneToOne(mappedBy = "topologyNode", cascade = CascadeType.REMOVE)
    private TopNodeAssociation businessObject;

    /**
     * Stored as given. Nothing here counts child nodes, so code that adds or removes them must
     * keep this value current.
     */
    private int childCount;

    @Lob
    private JGeometry geometry;

    private String inventoryStatus;

    private boolean isTopLevelNode;

    /**
     * Boxed, so a caller may set null, but a new node starts at 0.0 and stores that unless a
     * coordinate is set. The same holds for longitude.
     */
    private Double latitude = 0.0;

    private Double longitude = 0.0;

    private boolean nodeAvailable;

    private boolean placeNode;

    /**
     * Boxed, so it is null on a new node, unlike the primitive fields, which start at 0 or false.
     */
    private Long reservationNumber;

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

    public TopNodeAssociation getBusinessObject() {
        return businessObject;
    }

    public void setBusinessObject(TopNodeAssociation businessObject) {
        this.businessObject = businessObject;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public JGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(JGeometry geometry) {
        this.geometry = geometry;
    }

    public String getInventoryStatus() {
        return inventoryStatus;
    }

    public void setInventoryStatus(String inventoryStatus) {
        this.inventoryStatus = inventoryStatus;
    }

    /**
     * The get prefix is added to the field's own is prefix, so the bean property is
     * isTopLevelNode, not topLevelNode.
     */
    public boolean getIsTopLevelNode() {
        return isTopLevelNode;
    }

    public void setIsTopLevelNode(boolean isTopLevelNode) {
        this.isTopLevelNode = isTopLevelNode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean getNodeAvailable() {
        return nodeAvailable;
    }

    public void setNodeAvailable(boolean nodeAvailable) {
        this.nodeAvailable = nodeAvailable;
    }

    public boolean getPlaceNode() {
        return placeNode;
    }

    public void setPlaceNode(boolean placeNode) {
        this.placeNode = placeNode;
    }

    public Long getReservationNumber() {
        return reservationNumber;
    }

    public void setReservationNumber(Long reservationNumber) {
        this.reservationNumber = reservationNumber;
    }
}
