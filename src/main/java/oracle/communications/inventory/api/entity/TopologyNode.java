package oracle.communications.inventory.api.entity;

import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.spatial.geometry.JGeometry;

/**
 * A node of the topology: the map position, geometry and state of an inventory entity (its
 * business object) or of a node that exists only in the topology. An interface, as the path
 * analysis tests a node against entity classes such as PropertyLocation; TopologyNodeDAO
 * implements it.
 */
public interface TopologyNode extends TopologyObject {

    void setId(String id);

    void setName(String name);

    long getBusinessObjectTypeId();

    void setBusinessObjectTypeId(long businessObjectTypeId);

    TopNodeAssociation getBusinessObject();

    void setBusinessObject(TopNodeAssociation businessObject);

    int getChildCount();

    void setChildCount(int childCount);

    JGeometry getGeometry();

    void setGeometry(JGeometry geometry);

    String getInventoryStatus();

    void setInventoryStatus(String inventoryStatus);

    boolean getIsTopLevelNode();

    void setIsTopLevelNode(boolean isTopLevelNode);

    Double getLatitude();

    void setLatitude(Double latitude);

    Double getLongitude();

    void setLongitude(Double longitude);

    boolean getNodeAvailable();

    void setNodeAvailable(boolean nodeAvailable);

    boolean getPlaceNode();

    void setPlaceNode(boolean placeNode);

    Long getReservationNumber();

    void setReservationNumber(Long reservationNumber);
}
