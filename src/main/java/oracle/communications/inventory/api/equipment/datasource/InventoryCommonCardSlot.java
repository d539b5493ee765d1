/*
 * Declares the accessors shared by cards, MSLV cards and both slot types. Callers can handle slot
 * number, native EMS name, parent id, movability, label and holder count through this one type.
 */
package oracle.communications.inventory.api.equipment.datasource;

public interface InventoryCommonCardSlot {

    public void setSlotNumber(String slotNumber);

    public String getSlotNumber();

    public void setNativeEmsName(String nativeEmsName);

    public String getNativeEmsName();

    public void setParent(String parent);

    public String getParent();

    public void setIsMovable(String isMovable);

    public String getIsMovable();

    public void setLabel(String label);

    public String getLabel();

    public void setNoOfHolders(Object noOfHolders);

    public Object getNoOfHolders();
}
