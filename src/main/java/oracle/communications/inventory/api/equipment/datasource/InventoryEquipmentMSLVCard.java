/*
 * Holds a parsed card whose class value is MSLVCard. It has the same fields as the ordinary card,
 * but IlogDataSource sets only its identifier, spec name, parent id and slot number. After
 * parsing, nativeEmsName and slotSpecName stay null, along with movability, label and holder
 * count.
 */
package oracle.communications.inventory.api.equipment.datasource;

/**
 * A separate type from InventoryEquipmentCard that shares only InventoryEquipmentObject and
 * InventoryCommonCardSlot with it, so instanceof checks for the ordinary card type do not match
 * it.
 */
public class InventoryEquipmentMSLVCard extends InventoryEquipmentObject implements InventoryCommonCardSlot {

    //Spec name
    private String specName;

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

    //slotSpecName
    private String slotSpecName;

    //Constructor
    public InventoryEquipmentMSLVCard() {
    }

    //Spec name methods
    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getSpecName() {
        return specName;
    }

    //Slot number methods
    @Override
    public void setSlotNumber(String slotNumber) {
        this.slotNumber = slotNumber;
    }

    @Override
    public String getSlotNumber() {
        return slotNumber;
    }

    //Native ems name methods
    @Override
    public void setNativeEmsName(String nativeEmsName) {
        this.nativeEmsName = nativeEmsName;
    }

    @Override
    public String getNativeEmsName() {
        return nativeEmsName;
    }

    //Parent methods
    @Override
    public void setParent(String parent) {
        // Stores the parent as the id string read from the element, not as an object, so finding
        // the parent object means a lookup by that id.
        this.parent = parent;
    }

    @Override
    public String getParent() {
        return parent;
    }

    //Ismovable methods
    @Override
    public void setIsMovable(String isMovable) {
        this.isMovable = isMovable;
    }

    @Override
    public String getIsMovable() {
        return isMovable;
    }
    
    //Label methods

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    //No of Holders methods
    @Override
    public void setNoOfHolders(Object noOfHolders) {
        this.noOfHolders = noOfHolders;
    }

    @Override
    public Object getNoOfHolders() {
        return noOfHolders;
    }
    //Slot SpecName methods

    public void setSlotSpecName(String slotSpecName) {
        // Outside InventoryCommonCardSlot. IlogDataSource does not copy slotSpecName for this
        // class, so after parsing this reads null.
        this.slotSpecName = slotSpecName;
    }

    public String getSlotSpecName() {
        return slotSpecName;
    }
}
