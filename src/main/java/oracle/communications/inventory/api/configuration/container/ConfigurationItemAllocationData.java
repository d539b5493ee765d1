/*
 * Holds one configuration item together with a consumable resource and an assignment as a single
 * mutable value, so the three related entities can be passed around and read back as one object.
 */
package oracle.communications.inventory.api.configuration.container;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;

/**
 * This class contains references to entity objects containing Configuration Item, Consumable Resource and Assignment.
 */
public class ConfigurationItemAllocationData {

	/**
	 * All three references start as null and change only through their setters, which accept null
	 * without any check; each getter returns whatever was last set, or null if its setter was
	 * never called.
	 */
	private InventoryConfigurationItem configurationItem = null;
	private ConsumableResource resource = null;
	private Assignment assignment = null;
	
	public InventoryConfigurationItem getConfigurationItem() {
		return configurationItem;
	}

	public void setConfigurationItem(InventoryConfigurationItem configurationItem) {
		this.configurationItem = configurationItem;
	}

	public ConsumableResource getResource() {
		return resource;
	}

	public void setResource(ConsumableResource resource) {
		this.resource = resource;
	}

	public Assignment getAssignment() {
		return assignment;
	}

	public void setAssignment(Assignment assignment) {
		this.assignment = assignment;
	}

	
	
}
