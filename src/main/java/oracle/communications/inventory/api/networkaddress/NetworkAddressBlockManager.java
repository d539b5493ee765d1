package oracle.communications.inventory.api.networkaddress;

import java.util.Collection;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.NetworkAddressBlock;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Network Address manager interface providing the methods to support the
 * Network Address CRUD operations, and the various search methods. It also
 * provides methods to call at various phases in the lifecycle NetworkAddressed.
 * These methods also need to be made available for tech pack modules that may be
 * managing other aspects of NetworkAddressed as there is no lifecycle manager
 * as such for NetworkAddresseds.
 *
 *
 * @param <E>
 *             the type parameter
 */
public interface NetworkAddressBlockManager<E extends NetworkAddressBlock>
    extends InventoryManager {

  /**
   * Create NetworkAddressBlock from the collection of NetworkAddressBlock instances
   *
   * @param networkAddressBlocks
   *          the collection of networkAddressBlock instances
   * @return the collection of New NetworkAddressed
   * @throws ValidationException
   *           the validation exception
   */
  Collection<E> createNetworkAddressBlocks(
      Collection<E> networkAddressBlocks)
      throws ValidationException;


  /**
   * Update the collection.
   *
   * @param networkAddressBlocks the networkAddressBlocks
   * @return the collection
   * @throws ValidationException
   *           if validation fails
   */
  Collection<E> updateNetworkAddressBlocks(
      Collection<E> networkAddressBlocks)
      throws ValidationException;

  /**
   * Delete NetworkAddressBlock.
   *
   * @param networkAddressBlocks
   *          the expired NetworkAddressed instances to be deleted
   * @throws ValidationException
   *           the validation exception
   */
  void deleteNetworkAddressBlocks(
      Collection<E> networkAddressBlocks)
      throws ValidationException;


  /**
   * Find NetworkAddressBlock by criteria.
   *
   * @param sc
   *          the SearchCriteria to use to find instances
   * @return the collection of NetworkAddressed found
   * @throws ValidationException
   *           for a variety of reasons
   */
  Collection<E> findNetworkAddressBlocks(
      NetworkAddressBlockSearchCriteria sc)
      throws ValidationException;

  /**
   * Gets the newly created NetworkAddressBlockSearchCriteria instance.
   *
   * @return the NetworkAddressBlockSearchCriteria
   */
  NetworkAddressBlockSearchCriteria makeNetworkAddressBlockSearchCriteria();


  /**
   * Get new instance of NetworkAddressBlock.
   *
   * @param <E>
   *          the type parameter
   * @param entityClass
   *          the type parm
   * @return E
   * @throws ValidationException
   *           the validation exception
   */
  <E extends NetworkAddressBlock> E makeNetworkAddressBlock(
      Class<E> entityClass)
      throws ValidationException;

  /**
   * Gets Network Address Block associated with the domain instance
   *
   * @param domain
   *          domain instance
   * @return collection of NetworkAddressBlockEntity
   * @throws ValidationException
   *           the validation exception
   *
   */
  Collection<NetworkAddressBlock> findNetworkAddressDomainAssociatedNABlocks(NetworkAddressDomain domain)
      throws ValidationException;

  /**
   * Pre process network address domain update
   *
   * @param domain
   *          the domain
   * @throws ValidationException
   *           the validation exception
   */
  void preProcessNetworkAddressDomainUpdate(NetworkAddressDomain domain)
      throws ValidationException;

  /**
   * on delete of network address domain,set null domain
   * to associated blocks
   *
   * @param domain
   *          the domain
   * @throws ValidationException
   *           the validation exception
   */
  void preProcessNetworkAddressDomainDelete(NetworkAddressDomain domain)
      throws ValidationException;

  /**
   * Pre process network address domain create.
   *
   * @param domain
   *          the domain
   * @throws ValidationException
   *           the validation exception
   */
  void preProcessNetworkAddressDomainCreate(NetworkAddressDomain domain)
      throws ValidationException;

}
