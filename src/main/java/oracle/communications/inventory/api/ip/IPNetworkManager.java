package oracle.communications.inventory.api.ip;

import java.util.Collection;

import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.networkaddress.NetworkAddressBlockManager;

/**
 * This interface provides methods for the management of IP Network Objects (network hierarchy)
 *
 */


public interface IPNetworkManager extends NetworkAddressBlockManager<IPSubnet>, TransitionManager {
    /**
     * Creates the given IP networks.
     * @param ipNetworks IP Networks to create
     * @return Newly created IP Networks
     * @throws ValidationException if any problem during validation or processing of request
     */
    Collection<IPSubnet> createIPNetworks(Collection<IPSubnet> ipNetworks) throws ValidationException;

    /**
     * Updates the given IP networks.
     * @param ipNetworks IP Networks to update
     * @return Updated IP Networks
     * @throws ValidationException if any problem during validation or processing of request
     */
    Collection<IPSubnet> updateIPNetworks(Collection<IPSubnet> ipNetworks) throws ValidationException;

    /**
     * Deletes the given IP networks.
     * @param ipNetworks IP Networks to be deleted
     * @throws ValidationException if any problem during validation or processing of request
     */
    void deleteIPNetworks(Collection<IPSubnet> ipNetworks) throws ValidationException;

    /**
     * Makes a new IPv4 Network.
     * @return the new network
     * @throws ValidationException if any problem during validation or processing of request
     */
    IPSubnet makeIPv4Network() throws ValidationException;

    /**
     * Makes a new IPv6 Network.
     * @return the new network
     * @throws ValidationException if any problem during validation or processing of request
     */
    IPSubnet makeIPv6Network() throws ValidationException;

    /**
     * Creates an IPv4 network search criteria.
     * @return IPSubnetSearchCriteria
     */
    IPSubnetSearchCriteria makeIPv4NetworkSearchCriteria();

    /**
     * Creates an IPv6 network search criteria.
     * @return IPSubnetSearchCriteria
     */
    IPSubnetSearchCriteria makeIPv6NetworkSearchCriteria();

    /**
     * Creates an IPv4 subnet search criteria.
     * @return IPSubnetSearchCriteria
     */
    IPSubnetSearchCriteria makeIPv4SubnetSearchCriteria();

    /**
     * Creates an IPv6 subnet search criteria.
     * @return IPSubnetSearchCriteria
     */
    IPSubnetSearchCriteria makeIPv6SubnetSearchCriteria();

    /**
     * Returns the Extended IPSubnetSearchCriteria that will be used for searching IPv4Subnets or IPv6Subnets from the database
     * using the extended search criteria. This wraps the IPSubnetSearchCriteria
     * @param addressVersion the version of subnet(IPv4 or IPv6) to search for
     * @return the extended search criteria
     */
    ExtendedIPSubnetSearchCriteria makeExtendedIPSubnetSearchCriteria(IPAddressVersion addressVersion);

    /**
     * returns all IP addresses within the given network
     * @param network
     * @return  Collection of IPAddress
     * @throws ValidationException
     */
    Collection<IPAddress>getIPAddresses(IPSubnet network) throws ValidationException;

    /**
     * get all child subnets for this partitionable object.
     *
     * @param subnet partitionable. this should be subnet network
     * @return  Collection of IPSubnet network
     * @throws ValidationException
     */
    Collection<IPSubnet> getChildSubnets(IPSubnet subnet) throws ValidationException;

    /**
     * Gets the count of all child subnets for this partitionable object.
     *
     * @param subnet
     * @return long
     * @throws ValidationException
     */
    long getChildSubnetsSize(IPSubnet subnet) throws ValidationException;

    /**
     * Returns the child ip addresses count for the given network
     *
     * @param subnet
     * @return number of ip address.
     * @throws ValidationException
     */
    long getChildIPAddressSize(IPSubnet subnet) throws ValidationException;

    /**
     * Returns the child ip addresses of the given subnet
     * @param subnet
     * @return
     * @throws ValidationException
     */
    Collection<IPAddress> getChildIPAddresses(IPSubnet subnet) throws ValidationException;

    /**
     * Returns the child ip addresses of the given subnet by range
     *
     * @param subnet
     * @return
     * @throws ValidationException
     */
    Collection<IPAddress> getChildIPAddressesByRange(IPSubnet subnet) throws ValidationException;

    /**
     * does a partition of the given NetworkAddressBlock or Subnet object. The required prefix length and the number of
     * new blocks/subnet desired must be specified.
     * @param subnet
     * @param desiredPrefixLength desired prefix length of blocks
     * @param number desired number of subnets/blocks.
     * @return
     * @throws ValidationException
     */
    Collection<IPSubnet> partition(IPSubnet subnet, int desiredPrefixLength, int number)
            throws ValidationException;

    /**
     * Joins a subnet or block to its parent.
     *
     * @param toJoin must be a Network Address Block or a subnet
     * @param desiredPrefixLength the length of the single prefix to which the subnet or block should be mapped.
     * @return the joined block
     * @throws ValidationException
     */
    IPSubnet join(IPSubnet toJoin, int desiredPrefixLength) throws ValidationException;


    /* IPNetwork and IPSubnet support methods */

    /**
     * Determines whether or not the given NetworkAddressBlock or subnet is IPv4 or not
     * @param object
     * @return  boolean
     */
    boolean isIPv4Network(IPSubnet object);

    /**
     * Determines whether or not the given NetworkAddressBlock or subnet is IPv6 or not
     * @param object
     * @return  boolean
     */
    boolean isIPv6Network(IPSubnet object);

    /**
     * Determines whether or not the given Subnet is IPv4 or not.
     * @param object
     * @return  boolean
     */
    boolean isIPv4Subnet(IPSubnet object);

    /**
     * Determines whether or not the given Subnet is IPv6 or not.
     * @param object
     * @return boolean
     */
    boolean isIPv6Subnet(IPSubnet object);

    /**
     * Determine whether the given {@link NetworkAddressDomain} is global or not.
     * @param networkAddressDomain
     * @return
     * @throws ValidationException
     */
    boolean isGlobalIPAddressDomain(NetworkAddressDomain networkAddressDomain) throws ValidationException;
}
