/*
 * Holds a parsed slot with no card, built for both the EMPTYSLOT and Slot class values.
 * IlogDataSource sets its spec name, slot number, native EMS name and parent id. Movability, label
 * and holder count stay unset by the parser.
 */
package oracle.communications.inventory.api.equipment.datasource;

/**
 * Shares InventoryCommonCardSlot with the card types, so callers can read the slot number and
 * parent from either without checking the concrete type.
 */
public class InventoryEquipmentEmptySlot extends InventoryEquipmentObject implements InventoryCommonCardSlot{
    
    //slot number
    private String slotNumber;
    
    //nativeEMSName
    private String nativeEmsName;
    
    //Parent object
    private String parent;
    
    //isMovable
    private String isMovable;
    
    //label
    private String label;
    
    //NoOfHolders
    private Object noOfHolders;
    
    //spec name
    private String specName;
    
    
    public InventoryEquipmentEmptySlot(){
        
    }

    @Override
    public void setSlotNumber(String slotNumber) {
        this.slotNumber = slotNumber;
    }

    @Override
    public String getSlotNumber() {
        return slotNumber;
    }

    @Override
    public void setNativeEmsName(String nativeEmsName) {
        this.nativeEmsName = nativeEmsName;
    }

    @Override
    public String getNativeEmsName() {
        return nativeEmsName;
    }

    /**
     * Holds the parent element's trimmed text as an id string, or null when the element had no
     * parent element.
     */
    @Override
    public void setParent(String parent) {
        this.parent = parent;
    }

    @Override
    public String getParent() {
        return parent;
    }

    @Override
    public void setIsMovable(String isMovable) {
        this.isMovable = isMovable;
    }

    @Override
    public String getIsMovable() {
        return isMovable;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Holder count is an untyped Object, and no conversion happens here.
     */
    @Override
    public void setNoOfHolders(Object noOfHolders) {
        this.noOfHolders = noOfHolders;
    }

    @Override
    public Object getNoOfHolders() {
        return noOfHolders;
    }

    /**
     * This accessor sits outside InventoryCommonCardSlot, so it is reachable only through this
     * concrete type.
     */
    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getSpecName() {
        return specName;
    }
}
