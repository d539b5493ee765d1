package oracle.communications.inventory.api.logicaldevice;

import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.RoleType;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface defines the search criteria used to retrieve a logical
 * device.  At least one search criterion other
 * than <b><i>adminState</i></b>, <b><i>retrievePropagatedRios</i></b>, 
 * <b><i>retrievePropagatedIps</i></b>, 
 * <b><i>retrievePropagatedSncfAssignments</i></b> and 
 * <b><i>retrievePropagatedMacAddressAssignments</i></b> must be specified, 
 * otherwise a 
 * <b><i>ValidationException</i></b> will be thrown. Multiple criteria will be 
 * AND'd together.<br><br>Both <b><i>parentLogicalDevice</i></b> and <b><i>
 * retrieveParentsChildren</i></b> cannot be set in the same search criteria, 
 * otherwise a 
 * <b><i>ValidationException</i></b> will be thrown.
 * 
 *
 */
public interface LogicalDeviceSearchCriteria extends InventorySearchCriteria {


/**
 * Returns the ID of the logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getId();

/**
 * Sets the ID of the logical device to search for.
 * @param id a
 * <b><i>CriteriaItem</i></b>
 */
	public void setId(CriteriaItem id);

/**
 * Returns the name of the logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getName();

/**
 * Sets the name of the logical device to search for.
 * @param name a
 * <b><i>CriteriaItem</i></b>
 */
	public void setName(CriteriaItem name);

/**
 * Returns the specification of the logical device to search for.
 * @return the
 * <b><i>LogicalDeviceSpecification</i></b>
 */
	public LogicalDeviceSpecification getLogicalDeviceSpecification();

/**
 * Sets the specification of the logical device to search for.
 * @param logicalDeviceSpecification the
 * <b><i>LogicalDeviceSpecification</i></b>
 */
	public void setLogicalDeviceSpecification(LogicalDeviceSpecification logicalDeviceSpecification);

/**
 * Returns the vendor associated with the logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getVendor();

/**
 * Sets the vendor associated with the logical device to search for.
 * @param vendor a
 * <b><i>CriteriaItem</i></b>
 */
	public void setVendor(CriteriaItem vendor);

/**
 * Gets the list of logical device specifications to search for.
 * @return a list of
 * <b><i>LogicalDeviceSpecification</i></b>
 */
	public LogicalDeviceSpecification[] getLogicalDeviceSpecs();

/**
 * Sets the list of logical device specifications to search for.
 * @param logicalDeviceSpecs a list of 
 * <b><i>LogicalDeviceSpecification</i></b>
 */
	public void setLogicalDeviceSpecs(LogicalDeviceSpecification[] logicalDeviceSpecs);

/**
 * Returns the adminsitrative state of the logical device to search for.
 * @return an
 * <b><i>InventoryState</i></b>
 */
	public InventoryState getAdminState();

/**
 * Sets the administrative state of the logical device to search for.
 * @param adminState an
 * <b><i>InventoryState</i></b>
 */
	public void setAdminState(InventoryState adminState);

/**
 * Returns the assignment state of the logical device to search for.
 * @return an
 * <b><i>AssignmentState</i></b>
 */
	public AssignmentState getAssignmentState();

/**
 * Sets the assignment state of the logical device to search for.
 * @param assignmentState an
 * <b><i>AssignmentState</i></b>
 */
	public void setAssignmentState(AssignmentState assignmentState);

/**
 * Returns the ID of the specification of the role associated with the logical 
 * device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getRoleSpec();

/**
 * Sets the ID of the specification of the role associated with the logical 
 * device to search for.
 * @param roleSpec a
 * <b><i>CriteriaItem</i></b>
 */
	public void setRoleSpec(CriteriaItem roleSpec);

/**
 * Returns the ID of the parent logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getParentLogicalDevice();

/**
 * Sets the ID of the parent logical device to search for.
 * @param parentLogicalDevice a
 * <b><i>CriteriaItem</i></b>
 */
	public void setParentLogicalDevice(CriteriaItem parentLogicalDevice);

/**
 * Returns the identifier of the logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getDeviceIdentifier();

/**
 * Sets the identifier of the logical device to search for.
 * @param deviceIdentifier a
 * <b><i>CriteriaItem</i></b>
 */
	public void setDeviceIdentifier(CriteriaItem deviceIdentifier);

/**
 * Sets the network entity location code of the logical device to search for.
 * @param networkLocationEntityCode a
 * <b><i>CriteriaItem</i></b>
 */
	public void setNetworkLocationEntityCode(CriteriaItem networkLocationEntityCode);

/**
 * Gets the network entity locaton code of the logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getNetworkLocationEntityCode();

/**
 * Adds a compound filter which is the logical OR of several network entity 
 * locations associated with the logical device to search for.
 * @param networkLocationEntityCodeFilter a
 * <b><i>CriteriaItem</i></b>
 */
	public void addNetworkLocationEntityCodeFilter(CriteriaItem networkLocationEntityCodeFilter);

/**
 * Retrieves the compound filter which is the logical OR of several network 
 * entity locations associated with the logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getNetworkLocationEntityCodeFilter();

/**
 * Sets a compound filter which is the logical OR of several network entity 
 * locations associated with the logical device to search for.
 * @param networkLocationEntityCodeFilter a
 * <b><i>CriteriaItem</i></b>
 */
	public void setNetworkLocationEntityCodeFilter(CriteriaItem networkLocationEntityCodeFilter);

/**
 * Adds a compound filter which is the logical OR of several logical device 
 * identifier criteria associated with the logical device to search for.
 * @param deviceIdentifierFilter a
 * <b><i>CriteriaItem</i></b>
 */
	public void addDeviceIdentifierFilter(CriteriaItem deviceIdentifierFilter);

/**
 * Retrieves the compound filter which is the logical OR of several logical 
 * device identifier criteria associated with the logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getDeviceIdentifierFilter();

/**
 * Sets a compound filter which is the logical OR of several logical device 
 * identifier criteria associated with the logical device to search for.
 * @param deviceIdentifierFilter a
 * <b><i>CriteriaItem</i></b>
 */
	public void setDeviceIdentifierFilter(CriteriaItem deviceIdentifierFilter);

/**
 * Returns the separator and role that define the specification type of the 
 * logical device to search for.
 * @return an
 * <b><i>RoleType</i></b>
 */
	public RoleType getRoleType();

/**
 * Sets the separator and role that define the specification type of the logical 
 * device to search for.
 * @param roleType a
 * <b><i>RoleType</i></b>
 */
	public void setRoleType(RoleType roleType);

/**
 * Returns the service location for which to search.  If none is supplied,
 * no service location will be searched on.
 * @return a CriteriaItem contining the service location for which to search
 */
	public CriteriaItem getServiceLocation();

/**
 * Sets the service location for which to search.  If none is supplied
 * then no service location will be searched on.
 * @param serviceLocation criteria item value contining the service location
 *  for which to search
 */
	public void setServiceLocation(CriteriaItem serviceLocation);

/**
 * Sets the network name  of the logical device to search for.
 * @param networkName a
 * <b><i>CriteriaItem</i></b>
 *
 */
	public void setNetworkName(CriteriaItem networkName);

/**
 * Gets the network name of the logical device to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 *
 */
	public CriteriaItem getNetworkName();

/**
 * Method to get the start value of a range based search
 */
    public String getRangeFromID();

/**
 * Method to get the end value of a range based search
 */
    public String getRangeToID();

/**
 * Method to set the range of IDs to search
 * @param rangeFromID - the start value of the range to search
 * @param rangeToID - the end value of the range to search
 */
    public void setIDRange(String rangeFromID, String rangeToID);

    /**
     * Reservations to match are a plain List of Reservation rather than a CriteriaItem like most
     * other criteria. Reservations is not among the fields that the class comment excludes from
     * the at-least-one-criterion rule.
     */
    public List<Reservation> getReservations();

    /**
     * Sets the whole reservation list at once. Unlike the compound filters, reservations have no
     * add method, so any entries already held must be included in the list passed here.
     */
    public void setReservations(List<Reservation> reservations);
}
