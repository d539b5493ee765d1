/*
 * Holds the data parsed for one card: its spec name, slot number, native EMS name, parent id and
 * slot spec name. It also has movability, label and holder count fields that IlogDataSource leaves
 * unset.
 */
package oracle.communications.inventory.api.equipment.datasource;

/**
 * Inherits the identifier from InventoryEquipmentObject. IlogDataSource sets it to the element's
 * id attribute and uses it as the map key.
 */
public class InventoryEquipmentCard extends InventoryEquipmentObject implements InventoryCommonCardSlot{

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

    public InventoryEquipmentCard() {
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getSpecName() {
        return specName;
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
     * Stores an id string taken from the parent element's trimmed text, not an object reference.
     * Resolving it to an object is left to callers.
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
     * Typed as Object, so no numeric check or conversion happens here, and readers must cast the
     * value themselves.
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
     * Set only from a card's slotSpecName attribute. This accessor is not part of
     * InventoryCommonCardSlot, so code holding that interface type cannot reach it.
     */
    public void setSlotSpecName(String slotSpecName) {
        this.slotSpecName = slotSpecName;
    }

    public String getSlotSpecName() {
        return slotSpecName;
    }
    
    
}
