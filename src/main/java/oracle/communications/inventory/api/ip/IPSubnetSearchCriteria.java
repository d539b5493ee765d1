package oracle.communications.inventory.api.ip;

import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.networkaddress.NetworkAddressBlockSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Criteria for both IP networks and subnets. getIsIPNetwork tells them apart, and IPNetworkManager
 * builds network and subnet criteria from this one type for each version. As with address
 * criteria, the domain name is read as a String but set as a CriteriaItem.
 */
public interface IPSubnetSearchCriteria extends NetworkAddressBlockSearchCriteria {

    /**
     * Lower bound of the block's address range; getAddressTo is the upper bound.
     */
    public CriteriaItem getAddressFrom();

    public void setAddressFrom(CriteriaItem addressFrom);

    /**
     * Upper bound of the block's address range.
     */
    public CriteriaItem getAddressTo();

    public void setAddressTo(CriteriaItem addressTo);

    /**
     * Criteria item choosing networks versus subnets.
     */
    public CriteriaItem getIsIPNetwork();

    public void setIsIPNetwork(CriteriaItem isIPNetwork);

    /**
     * Address version criteria, IPv4 or IPv6.
     */
    CriteriaItem getAddressVersion();

    void setAddressVersion(CriteriaItem addressVersionCriteriaItem);

    /**
     * IPv6 address type criteria; it applies only to IPv6 blocks.
     */
    CriteriaItem getIPv6AddressType();

    void setIPv6AddressType(CriteriaItem addressTypeCriteria);

    /**
     * get the IPAddressDomainName
     *
     * @return String
     */
    public String getIPAddressDomainName();

    /**
     * A plain boolean, not a CriteriaItem, so it always has a value, true or false, with no unset
     * state.
     */
    public boolean getExcludePartitionedSubnets();

    /**
     * set whether partitioned subnets are excluded
     *
     * @param excludePartitionedSubnets
     */
    public void setExcludePartitionedSubnets(boolean excludePartitionedSubnets);

    /**
     * set the IPAddressDomainName
     *
     * @param ipAddressDomainName
     */
    public void setIPAddressDomainName(CriteriaItem ipAddressDomainName);

    /**
     * Get the assignment state for this IP Subnet
     *
     * @return AssignmentState
     */

    public AssignmentState getAssignmentState();

    /**
     * Set the assignment state for this IP Subnet
     *
     * @param assignmentState
     */
    public void serAssignmentState(AssignmentState assignmentState);

    /**
     * Get the inventory state for this IP Subnet
     */
    public InventoryState getInventoryState();

    /**
     * Set the inventory state for this IP Subnet
     *
     * @param inventoryState
     */
    public void setInventoryState(InventoryState inventoryState);

    /**
     * get the ipSubnetOwnedByPartyName
     *
     */
    public CriteriaItem getIPSubnetOwnedByPartyName();

    /**
     * set the ipSubnetOwnedByPartyName
     *
     */
    public void setIPSubnetOwnedByPartyName(CriteriaItem ipSubnetOwnedByPartyName);


    /**
     * get the ipSubnetManagedByPartyName
     *
     */
    public CriteriaItem getIPSubnetManagedByPartyName();

    /**
     * set the ipSubnetManagedByPartyName
     *
     */
    public void setIPSubnetManagedByPartyName(CriteriaItem ipSubnetManagedByPartyName);

    /**
     * get the IPResourcePoolName
     *
     */
    public CriteriaItem getIPResourcePoolName();

    /**
     * set the IPResourcePoolName
     *
     */
    public void setIPResourcePoolName(CriteriaItem ipResourcePoolName);

    /**
     * get the root parent block
     *
     */
    public CriteriaItem getRootpaentBlock();

    /**
     * set the root parent block
     *
     */
    public void setRootParentBlock(CriteriaItem rootParentBlock);

    /**
     * get the geographicLocation
     *
     */
    public CriteriaItem getGeographicLocation();

    /**
     * set the geographicLocation
     *
     */
    public void setGeographicLocation(CriteriaItem geographicLocation);


    /**
     * Inventory groups are a List, not a CriteriaItem.
     */
    void setInventoryGroup(List<InventoryGroup> inventoryGroup);

    List<InventoryGroup> getInventoryGroup();

    /**
     * Get the list of the reservation search criteria.
     * @return - the list of the reservation search criteria.
     */
    List<Reservation> getReservations();

    /**
     * Reservations are a List of Reservation records, as in IPAddressSearchCriteria.
     */
    void setReservations(List<Reservation> reservations);
}
