/*
 * Holds a parsed slot whose class value is MSLVSlot. IlogDataSource sets its identifier, spec
 * name, parent id, slot number and native EMS name. Movability, label and holder count are
 * reachable through InventoryCommonCardSlot, but the parser leaves them null.
 */
package oracle.communications.inventory.api.equipment.datasource;

/**
 * Distinct from InventoryEquipmentEmptySlot, so code that tests for that type does not see MSLV
 * slots. InventoryCommonCardSlot covers both.
 */
public class InventoryEquipmentMSLVEmptySlot extends InventoryEquipmentObject implements InventoryCommonCardSlot {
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

    public InventoryEquipmentMSLVEmptySlot() {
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
        // Holder count is an untyped Object, so callers must cast it on read.
        this.noOfHolders = noOfHolders;
    }

    @Override
    public Object getNoOfHolders() {
        return noOfHolders;
    }

    //Spec name methods
    public void setSpecName(String specName) {
        // Spec name comes from the attribute named name. It is outside the interface, so it is
        // reachable only through this concrete type.
        this.specName = specName;
    }

    public String getSpecName() {
        return specName;
    }
}
