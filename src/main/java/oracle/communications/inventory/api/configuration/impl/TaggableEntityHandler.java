package oracle.communications.inventory.api.configuration.impl;

import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Interface implemented by inventory entities that have Assignments.  Entities implementing this interface can be associated to the 
 * config item so that extended config attributes that have "AutoCreateAndAssign" design and assign metadata create and assign 
 * the assignable items and set their attribute values.
 */
public interface TaggableEntityHandler{
	
	/**
	 * Method implemented by Entities implementing the TaggableEntityHandler to have the entity perform
	 * the create and assign logic based on the configuration items attributes.
	 * 
	 * @param configurationItem
	 * 		The @InventoryConfigurationItem that is being used as the creation entropy
	 */

   public void handleCreateAndAssign(InventoryConfigurationItem configurationItem) throws ValidationException;
	
}
