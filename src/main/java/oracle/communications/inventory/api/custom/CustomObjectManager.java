package oracle.communications.inventory.api.custom;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectCharacteristic;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Manager contract for custom objects, shaped like the network address manager. Batch create,
 * update, delete, activate and deactivate all take collections and throw ValidationException.
 * Children are attached and detached through a parent, and those calls return the parent. The make
 * methods supply new objects, characteristics and search criteria. Of these, only the criteria
 * factory declares no checked exception. The complete methods are documented as internal.
 */
public interface CustomObjectManager extends TransitionManager,InventoryManager {

    /**
     * Add children {@link CustomObject} to the {@link CustomObject}.
     *
     * @param parent the parent {@link CustomObject}.
     * @param entities the list of {@link CustomObject} to add.
     * @return the updated parent {@link CustomObject}.
     * @throws ValidationException on validation error.
     */
    CustomObject addCustomObjectsToCustomObject(CustomObject parent, Collection<CustomObject> entities) throws ValidationException;

    /**
	 * Creates the list of {@link CustomObject} instances.
	 *
	 * @param entities - list of {@link CustomObject}s to be persisted.
	 * @return The created {@link CustomObject}s.
	 * @throws ValidationException on validation error.
	 */
	List<CustomObject> createCustomObjects(Collection<CustomObject>entities) throws ValidationException;

	/**
	 * Deletes an existing {@link CustomObject} instances.
	 *
	 * @param entities the list of {@link CustomObject}s to be deleted.
	 * @throws ValidationException on validation error.
	 */
	void deleteCustomObjects(Collection<CustomObject> entities) throws ValidationException;

	/**
	 * Find {@link List} of {@link CustomObject}s using selection criteria.
	 * 
	 * @param criteria the {@link CustomObjectSearchCriteria} search criteria.
	 * @return the list of matching {@link CustomObject}s.
	 * @throws ValidationException on validation error.
	 * @see CustomObjectSearchCriteria
	 */
	List<CustomObject> findCustomObjects(CustomObjectSearchCriteria criteria) throws ValidationException;

	/**
	 * Create a new {@link CustomObject}.
	 *
	 * @return a new {@link CustomObject}.
	 */
	CustomObject makeCustomObject() throws ValidationException;

    /**
     * Create a new {@link CustomObjectCharacteristic}.
     *
     * @return a new {@link CustomObjectCharacteristic}.
     */
    CustomObjectCharacteristic makeCustomObjectCharacteristic() throws ValidationException;

	/**
	 * Create a new {@link CustomObjectSearchCriteria}.
	 *
	 * @return a new {@link CustomObjectSearchCriteria}.
	 */
    CustomObjectSearchCriteria makeCustomObjectSearchCriteria() ;

    /**
     * Removes children {@link CustomObject} from the {@link CustomObject}.
     *
     * @param parent the parent {@link CustomObject}.
     * @param entities the list of {@link CustomObject} to remove from the parent {@link CustomObject}.
     * @return the parent {@link CustomObject}.
     * @throws ValidationException on validation error.
     */
    CustomObject removeCustomObjectsFromCustomObject(CustomObject parent, Collection<CustomObject> entities) throws ValidationException;

    /**
     * Update an existing {@link CustomObject}.
     *
     * @param entities the list of {@link CustomObject} to update.
     * @return the list of updated {@link CustomObject}s.
     * @throws ValidationException on validation error.
     * @see oracle.communications.inventory.api.entity.Characteristic
     */
    Collection<CustomObject> updateCustomObjects(Collection<CustomObject> entities) throws ValidationException;

    /**
     * Takes and returns the same collection type as updateCustomObjects. Its network address
     * counterpart is documented as internal.
     */
    Collection<CustomObject> validatePreUpdateCustomObjects(Collection<CustomObject> entities) throws ValidationException;

    /**
     * Returns the list of all {@link CustomObjectSpecification} instances.
     *
     * @return list of all {@link CustomObjectSpecification} instances.
     * @throws ValidationException on validation error.
     * @see CustomObjectSpecification
     */
    Collection<CustomObjectSpecification> getAllCustomObjectSpecifications() throws ValidationException;

    /**
     * This is an internal method.
     */
    void completeDelete(CustomObject entity) throws ValidationException;

    /**
     * This is an internal method.
     */
    void completeCreate(CustomObject entity) throws ValidationException;

    /**
     * This is an internal method.
     */
    void completeUpdate(CustomObject entity) throws ValidationException;

    /**
     * Activate {@link CustomObject} instances.
     * @param entity the list of {@link CustomObject} to update.
     * @return the list of updated {@link CustomObject}.
     * @throws ValidationException in the event of error.
     */
    List<CustomObject> activateCustomObjects (Collection<CustomObject> entity) throws ValidationException;

    /**
     * Deactivate {@link CustomObject} instances.
     * @param entity the list of {@link CustomObject} to update.
     * @return the list of updated {@link CustomObject}.
     * @throws ValidationException in the event of error.
     */
    List<CustomObject> deActivateCustomObjects (Collection<CustomObject> entity) throws ValidationException;
}
