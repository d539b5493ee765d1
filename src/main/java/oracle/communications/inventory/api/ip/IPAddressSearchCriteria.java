package oracle.communications.inventory.api.ip;

import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Most fields are CriteriaItem values. Assignment and inventory states are plain AssignmentState
 * and InventoryState values, and groups and reservations are Lists. getIPAddressDomainName returns
 * a String while setIPAddressDomainName takes a CriteriaItem. So the type written is not the type
 * read back.
 */
public interface IPAddressSearchCriteria extends InventorySearchCriteria {

    /**
     * @return the name
     */
    public CriteriaItem getName();

    /**
     * @param name
     */
    public void setName(CriteriaItem name);


    /**
     * get description for ip address
     * @return
     */
    public CriteriaItem getDescription();

    /**
     * sets the description for ip address
     * @param description
     */
    public void setDescription(CriteriaItem description);


    /**
     * get the starting address for the given address.
     * @return
     */
    public CriteriaItem getAddressFrom();

    /**
     * set the starting address for the given address.
     * @param addressFrom
     */
    public void setAddressFrom(CriteriaItem addressFrom);

    /**
     * get the start of the range for the given address.
     * @return
     */
    public CriteriaItem getRangeFrom();

    /**
     * set the start of the range for the given address.
     * @param rangeFrom
     */
    public void setRangeFrom(CriteriaItem rangeFrom);

    /**
     * get the end of the range for the given address.
     * @return
     */
    public CriteriaItem getRangeTo();

    /**
     * set the end of the range for the given address.
     * @param rangeTo
     */
    public void setRangeTo(CriteriaItem rangeTo);

    /**
     * get the minimum prefix length for the given address.
     * @return
     */
    public CriteriaItem getPrefixLengthFrom();

    /**
     * set the minimum prefix length for the given address.
     * @param prefixLengthFrom
     */
    public void setPrefixLengthFrom(CriteriaItem prefixLengthFrom);

    /**
     * get the maximum prefix length for the given address.
     * @return
     */
    public CriteriaItem getPrefixLengthTo();

    /**
     * set the maximum prefix length for the given address.
     * @param prefixLengthTo
     */
    public void setPrefixLengthTo(CriteriaItem prefixLengthTo);

    /**
     * get the macAddress
     * @return
     */
    public CriteriaItem getMacAddress();

    /**
     * set the macAddress
     * @param macAddress
     */
    public void setMacAddress(CriteriaItem macAddress);

    /**
     * get the IPResourcePoolName
     * @return
     */
    public CriteriaItem getIPResourcePoolName();

    /**
     * set the IPResourcePoolName
     * @param ipResourcePoolName
     */
    public void setIPResourcePoolName(CriteriaItem ipResourcePoolName);

    /**
     * get the ipSubnetOwnedByPartyName
     * @return
     */
    public CriteriaItem getIPSubnetOwnedByPartyName();

    /**
     * set the ipSubnetOwnedByPartyName
     * @param ipSubnetOwnedByPartyName
     */
    public void setIPSubnetOwnedByPartyName(CriteriaItem ipSubnetOwnedByPartyName);

    /**
     * get the ipSubnetManagedByPartyName
     * @return
     */
    public CriteriaItem getIPSubnetManagedByPartyName();

    /**
     * set the ipSubnetManagedByPartyName
     * @param ipSubnetManagedByPartyName
     */
    public void setIPSubnetManagedByPartyName(CriteriaItem ipSubnetManagedByPartyName);

    /**
     * get the IPAddressDomainName
     *
     * @return String
     */
    public String getIPAddressDomainName();

    /**
     * set the IPAddressDomainName
     *
     * @param ipAddressDomainName
     */
    public void setIPAddressDomainName(CriteriaItem ipAddressDomainName);

    /**
     * Get the assignment state for this IP Address
     *
     * @return AssignmentState
     */

    public AssignmentState getAssignmentState();

    /**
     * Set the assignment state for this IP Address
     *
     * @param assignmentState
     */
    public void setAssignmentState(AssignmentState assignmentState);

    /**
     * Get the inventory state for this IP Address
     */
    public InventoryState getInventoryState();

    /**
     * Set the inventory state for this IP Address
     *
     * @param inventoryState
     */
    public void setInventoryState(InventoryState inventoryState);

    /**
     * Get the address version for this IP Address
     */
    CriteriaItem getAddressVersion();

    /**
     * Set the address version for this IP Address
     *
     * @param addressVersion
     */
    void setAddressVersion(CriteriaItem addressVersion);

    /**
     * Get the parentBlock for this IP Address
     */
    CriteriaItem getParentBlock();

    /**
     * Set the parentBlock for this IP Address
     *
     * @param parentBlock
     */
    void setParentBlock(CriteriaItem parentBlock);

    /**
     * Get the geographicLocation identifier for this IP Address.
     * @return
     */
    CriteriaItem getGeographicLocation();

    /**
     * Set the geographicLocation identifier for this IP Address.
     * @param geographicLocation
     */
    void setGeographicLocation(CriteriaItem geographicLocation);

    /**
     * Inventory groups are given as a List of InventoryGroup, not as a CriteriaItem.
     */
    void setInventoryGroup(List<InventoryGroup> inventoryGroup);

    /**
     * Returns the List passed to setInventoryGroup, as set.
     */
    List<InventoryGroup> getInventoryGroup();

    /**
     * Adds a criteria item used to filter the found IP addresses
     * @param ipAddressFilter
     */
    void addIPAddressFilter(CriteriaItem ipAddressFilter);

    /**
     * Single-item accessor for the filter. addIPAddressFilter also supplies filters, and how add
     * and set combine is left to the implementation.
     */
    CriteriaItem getIPAddressFilter();

    /**
     * Replaces the filter criteria item as a whole.
     */
    void setIPAddressFilter(CriteriaItem ipAddressFilter);

    /**
     * Criteria on the IP address itself, separate from name, addressFrom and the rangeFrom/rangeTo
     * bounds.
     */
    CriteriaItem getIPAddress();

    /**
     * Sets the IP address criteria item.
     */
    void setIPAddress(CriteriaItem ipAddress);

    /**
     * Get the list of the reservation records in the search criteria.
     * @return - the list of the reservation records.
     */
    List<Reservation> getReservations();

    /**
     * Reservations are a List of Reservation records, as in IPSubnetSearchCriteria.
     */
    void setReservations(List<Reservation> reservations);
}
