package oracle.communications.inventory.api.networkaddress;

import java.util.Collection;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Manager interface which provides the methods to support the Network Address Domain CRUD operations.
 *
 */
public interface NetworkAddressDomainManager extends InventoryManager {

    /**
     * Find NetworkAddressDomains by criteria
     * @param sc the search criteria object
     * @return Collection of matching NetworkAddressDomains
     * @throws ValidationException for a variety of reasons
     */
    Collection<NetworkAddressDomain> findNetworkAddressDomains(NetworkAddressDomainSearchCriteria sc)
            throws ValidationException;


    /**
     * Find Specifications for NetworkAddressDomain by network address type
     * @param networkAddressType the network address type
     * @return Collection of the NetworkAddressDomainSpecification
     * @throws ValidationException the ValidationException
     */
    Collection<NetworkAddressDomainSpec> findNetworkAddressDomainSpecs(NetworkAddressType networkAddressType)
            throws ValidationException;

    /**
     * Creates the NetworkAddressDomains
     * @param newNetworkAddressDomains the collection of the new NetworkAddressDomain
     * @return the created NetworkAddressDomain
     * @throws ValidationException when create fails.
     */
    Collection<NetworkAddressDomain> createNetworkAddressDomains(Collection<NetworkAddressDomain> newNetworkAddressDomains)
            throws ValidationException;

    /**
     * Updates the NetworkAddressDomains
     * @param networkAddressDomainsToUpdate , the Collection of NetworkAddressDomains to update
     * @return the collection of NetworkAddressDomains
     * @throws ValidationException for a variety of reasons
     */
    Collection<NetworkAddressDomain> updateNetworkAddressDomains(Collection<NetworkAddressDomain> networkAddressDomainsToUpdate)
            throws ValidationException;

    /**
     * Deletes the NetworkAddressDomains.
     * @param domains , the Collection of NetworkAddressDomain to delete
     * @throws ValidationException for a variety of reasons
     */
    void deleteNetworkAddressDomains( final Collection<NetworkAddressDomain> domains)
            throws ValidationException;


    /**
     * Gets an non persisted instance of a new NetworkAddressDomain
     * @return the NetworkAddressDomain
     * @throws ValidationException for a variety of reasons
     */
    NetworkAddressDomain makeNetworkAddressDomain() throws ValidationException;


    /**
     * Gets the newly created NetworkAddressDomainSearchCriteria instance
     * @return the NetworkAddressDomainSearchCriteria
     */
    NetworkAddressDomainSearchCriteria makeNetworkAddressDomainSearchCriteria();

}
