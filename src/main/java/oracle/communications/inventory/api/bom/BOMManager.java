/*
 * Declares the bill-of-material operations: obtaining a BillOfMaterial for an entity identified by
 * BOMEntityType and id in a given BOMType, resolving a cost reference to a cost string, and
 * filling extra details on BOM activities and resources from an Activity or Inventory.
 */
package oracle.communications.inventory.api.bom;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.common.Inventory;
import oracle.communications.inventory.api.exception.ValidationException;

public interface BOMManager extends InventoryManager {
 
  
  
  public BillOfMaterial getBOM(BOMEntityType bomEntityType, String bomEntityId, BOMType bomType) throws ValidationException ;

  public String getCostFromReference(String costRef) throws ValidationException ;
  
  public void populateAdditionInfoOnActivity(BillOfMaterialActivity bAct, Activity act);
  public void populateAdditionInfoOnResource(BillOfMaterialResource bRes, Inventory inv);
}
