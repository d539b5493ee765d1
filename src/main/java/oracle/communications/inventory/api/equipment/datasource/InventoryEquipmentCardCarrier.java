/*
 * Holds a parsed card carrier: its spec name, slot count and the id strings of its children, which
 * IlogDataSource.getChildren resolves to objects. Its parent field lies outside the
 * InventoryEquipmentChildren contract, and the parser leaves it unset.
 */
package oracle.communications.inventory.api.equipment.datasource;

import java.util.ArrayList;

public class InventoryEquipmentCardCarrier extends InventoryEquipmentObject implements InventoryEquipmentChildren{
    
    //children
    private ArrayList<String> children;
    
    //specName
    private String specName;
    
    //slotCount
    private int slotCount;

    //Parent object
    private String parent;
    
    public InventoryEquipmentCardCarrier(){
        
    }
    
    /**
     * Keeps the list reference as given. Null means the element had no children element.
     */
    @Override
    public void setChildren(ArrayList<String> children) {
        this.children = children;
    }

    @Override
    public ArrayList<String> getChildren(){
        return children;
    }
    
    @Override
    public void setSpecName(String specName){
        this.specName = specName;
    }
    
    @Override
    public String getSpecName(){
        return specName;
                
    }

    @Override
    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    @Override
    public int getSlotCount() {
        return slotCount;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParent() {
        return parent;
    }
}
