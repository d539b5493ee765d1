package oracle.communications.inventory.api.custom;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomNetworkAddressCharacteristic;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Manager contract for custom network addresses. Every create, update, delete, activate and
 * deactivate method takes a collection, so one call covers a whole batch, and failures surface as
 * ValidationException. Parent and child links are changed only through the add and remove methods.
 * Each of those returns the parent, not the children. The make methods hand out new entity,
 * characteristic and search criteria instances for callers to fill in before passing them to the
 * batch methods. Only makeCustomNetworkAddressSearchCriteria declares no checked exception.
 * validatePreUpdateCustomNetworkAddress and the three complete methods are documented as internal,
 * so callers outside the inventory layer should not depend on them. Transition and common
 * inventory behaviour comes from TransitionManager and InventoryManager.
 */
public interface CustomNetworkAddressManager extends TransitionManager, InventoryManager {

    /**
     * Adds CustomNetworkAddresses to an existing CustomNetworkAddress.
     *
     * @param customNetworkAddress target customNetworkAddress to add the child(ren).
     * @param children - child(ren) custom network address.
     * @return the parent custom network address.
     * @throws ValidationException if the operation fails.
     */
    CustomNetworkAddress addCustomNetworkAddressToCustomNetworkAddress(CustomNetworkAddress customNetworkAddress, Collection<CustomNetworkAddress> children) throws ValidationException;

    /**
     * Creation of multiple custom network address.
     *
     * @param custNetAddr The custom network addresses to create.
     * @return A collection of custom network address.
     * @throws ValidationException if the operation fails.
     */
    List<CustomNetworkAddress> createCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddr) throws ValidationException;

    /**
     * Delete multiple custom network address.
     *
     * @param custNetAddr The custom network address.
     * @throws ValidationException if the operation fails.
     */
    void deleteCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddr) throws ValidationException;

    /**
     * Find the custom network address according to search criteria.
     *
     * @param criteria The custom network address search criteria.
     * @return The list of custom network address matching search criteria.
     * @throws ValidationException if the operation fails.
     */
    List<CustomNetworkAddress> findCustomNetworkAddress(CustomNetworkAddressSearchCriteria criteria) throws ValidationException;

    /**
     * Returns a new custom network address.
     *
     * @return A CustomNetworkAddress object.
     * @throws ValidationException if the operation fails.
     */
    CustomNetworkAddress makeCustomNetworkAddress() throws ValidationException;

    /**
     * Creates a new custom network address characteristic.
     *
     * @return The custom network address characteristic.
     * @throws ValidationException if the operation fails.
     */
    CustomNetworkAddressCharacteristic makeCustomNetworkAddressCharacteristic() throws ValidationException;

    /**
     * Creates a new custom network address search criteria.
     *
     * @return The custom network address search criteria.
     */
    CustomNetworkAddressSearchCriteria makeCustomNetworkAddressSearchCriteria();

    /**
     * Removes CustomNetworkAddresses from an existing CustomNetworkAddress.
     *
     * @param customNetworkAddress target custom network address to remove the child(ren) from.
     * @param children - child(ren) custom network address.
     * @return the parent custom network address.
     * @throws ValidationException if the operation fails.
     */
    CustomNetworkAddress removeCustomNetworkAddressFromCustomNetworkAddress(CustomNetworkAddress customNetworkAddress, Collection<CustomNetworkAddress> children)
            throws ValidationException;

    /**
     * Update multiple custom network address.
     *
     * @param custNetAddr The custom network address.
     * @return The collection of custom network address
     * @throws ValidationException if the operation fails.
     */
    Collection<CustomNetworkAddress> updateCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddr) throws ValidationException;

    /**
     * This is an internal method.
     */

    Collection<CustomNetworkAddress> validatePreUpdateCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddr) throws ValidationException;

    /**
     * Returns a list of all custom network address specifications.
     *
     * @return The list of all custom network address specifications.
     * @throws ValidationException if the operation fails.
     */
    Collection<CustNetAddrSpecification> getAllCustomNetworkAddressSpecifications() throws ValidationException;

    /**
     * This is an internal method.
     */
    void completeDelete(CustomNetworkAddress object) throws ValidationException;

    /**
     * This is an internal method.
     */
    void completeCreate(CustomNetworkAddress object) throws ValidationException;

    /**
     * This is an internal method.
     */
    void completeUpdate(CustomNetworkAddress object) throws ValidationException;


    /**
     * Activate {@link CustomNetworkAddress} instances.
     * @param entity the list of {@link CustomNetworkAddress} to update.
     * @return the list of updated {@link CustomNetworkAddress}.
     * @throws ValidationException in the event of error.
     */
    List<CustomNetworkAddress> activateCustomNetworkAddresses(Collection<CustomNetworkAddress> entity) throws ValidationException;

    /**
     * Deactivate {@link CustomNetworkAddress} instances.
     * @param entity the list of {@link CustomNetworkAddress} to update.
     * @return the list of updated {@link CustomNetworkAddress}.
     * @throws ValidationException in the event of error.
     */
    List<CustomNetworkAddress>  deActivateCustomNetworkAddresses(Collection<CustomNetworkAddress> entity) throws ValidationException;
}
