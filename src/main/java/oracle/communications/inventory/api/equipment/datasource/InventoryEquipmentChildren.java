/*
 * Marks the containers that IlogDataSource.getChildren tests for with instanceof, and exposes
 * their child ids, spec name and slot count.
 */
package oracle.communications.inventory.api.equipment.datasource;

import java.util.ArrayList;

public interface InventoryEquipmentChildren {
    
    void setChildren(ArrayList<String> children);
    
    ArrayList<String> getChildren();
    
    void setSpecName(String specName);
    
    String getSpecName();
    
    void setSlotCount(int slotCount);

    int getSlotCount();
}
