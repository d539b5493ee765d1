package oracle.communications.inventory.api.common;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.exception.ValidationException;

public interface InventoryManager {
	public void flushTransaction(boolean clear);
	public void flushTransaction();

	/**
	 * Pre assign check for all entities that are consuming a resource
	 * 
	 * @param entityConsumer
	 *            - Entity consuming resource
	 * @param resource
	 *            - Consumable resource
	 * @throws ValidationException
	 */
	public void preAssignResource(EntityConsumer entityConsumer, ConsumableResource resource) throws ValidationException;

	/**
	 * Post assign impl for all entities that are consuming a resource
	 * 
	 * @param entityConsumer
	 *            - Entity consuming resource
	 * @param resource
	 *            - Consumable resource
	 * @throws ValidationException
	 */
	public void postAssignResource(EntityConsumer entityConsumer, ConsumableResource resource) throws ValidationException;

	/**
	 * Pre un-assign check for all entities that are consuming a resource
	 * 
	 * @param entityConsumer
	 *            - Entity consuming resource
	 * @param resource
	 *            - Consumable resource
	 * @throws ValidationException
	 */
	public void preUnAssignResource(EntityConsumer entityConsumer, ConsumableResource resource) throws ValidationException;

	/**
	 * Post un-assign impl for all entities that are consuming a resource
	 * 
	 * @param entityConsumer
	 *            entity consuming resource
	 * @param resource
	 *            Consumable resource
	 * @throws ValidationException
	 */
	public void postUnAssignResource(EntityConsumer entityConsumer, ConsumableResource resource) throws ValidationException;
}
