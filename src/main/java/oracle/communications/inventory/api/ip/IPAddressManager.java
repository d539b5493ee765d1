package oracle.communications.inventory.api.ip;

import java.math.BigInteger;
import java.util.Collection;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;

public interface IPAddressManager<E extends IPAddress> extends InventoryManager {

    /**
     * Updates the given IP addresses.
     * @param ipAddresses IP Addresses to update
     * @return Updated IP Addresses
     * @throws ValidationException
     */
    Collection<E> updateIPAddresses(Collection<E> ipAddresses) throws ValidationException;

    /**
     * This method can be used to delete IP addresses.
     * @param ipAddresses
     * @throws ValidationException
     */
    void deleteIPAddresses(Collection<E> ipAddresses) throws ValidationException;

    /**
     * This method can be used to to find IP Addresses.
     *
     * @param criteria
     * @return IP addresses matching criteria
     * @throws ValidationException
     */
    Collection<E> findIPAddresses (IPAddressSearchCriteria criteria) throws ValidationException;

    /**
     * finds addresses by range. If the range is big then the list returned could be very big so consider that when providing the range.
     * @param fromAddress
     * @param toAddress
     * @param domain
     * @return IP Addresses in the range
     * @throws ValidationException
     */
    Collection<E> findIPAddressesByRange (BigInteger fromAddress, BigInteger toAddress, NetworkAddressDomain domain)
            throws ValidationException;

    /**
     * finds addresses by range. If the range is big then the list returned could be very big so consider that when providing the range
     * @param fromIPAddress
     * @param toIPAddress
     * @param addressDomainName
     * @return IP Addresses in the range
     * @throws ValidationException
     */
    Collection<E> findIPAddressesByRange (String fromIPAddress, String toIPAddress, String addressDomainName)
            throws ValidationException;

    /**
     * Makes an IP address.
     * @param cls the IP address type to make
     * @return the new IP address
     * @throws ValidationException
     */
    <E extends IPAddress> E makeIPAddress (Class<E> cls) throws ValidationException ;

    /**
     * Constructs the search criteria that will be used for getting IPv4Addresses or IPv6Addresses from the database
     * @param addressVersion the version of addresses (IPv4 or IPv6) to search for
     * @return the search criteria
     */
    IPAddressSearchCriteria makeIPAddressSearchCriteria(IPAddressVersion addressVersion);

    /**
     * Returns the extended search criteria that will be used for searching IPv4Addresses or IPv6Addresses from the database
     * using the extended search criteria. This wraps the IPSubnetSearchCriteria
     * @param addressVersion the version of addresses (IPv4 or IPv6) to search for
     * @return the extended search criteria
     */
    ExtendedIPAddressSearchCriteria makeExtendedIPAddressSearchCriteria(IPAddressVersion addressVersion);

    /**
     * Recalls reserved IP resources.
     */
    void recallIPResources();

    /**
     * Create IP Addresses between the start and end addresses inclusive.
     * @param startAddress
     * @param endAddress
     * @param ipAddressTemplate
     * @throws ValidationException
     */
    void createRangeIPAddresses (String startAddress, String endAddress, IPAddress ipAddressTemplate) throws ValidationException;

}
