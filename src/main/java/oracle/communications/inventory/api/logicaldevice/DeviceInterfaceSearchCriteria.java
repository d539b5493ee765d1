package oracle.communications.inventory.api.logicaldevice;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface defines the search criteria used to retrieve a device
 * interface.  At least one search criterion
 * other than <b><i>adminState</i></b>, <b><i>retrievePropagatedIps</i></b>, 
 * <b><i>retrievePropagatedSncfAssignments</i></b> and
 * <b><i>retrievePropagatedMacAddressAssignments</i></b> must be specified, 
 * otherwise a
 * <b><i>ValidationException</i></b> will be thrown. Multiple criteria will be
 * AND'd together.<br><br>Both <b><i>parentDeviceInterface</i></b> and <b><i>
 * retrieveParentsChildren</i></b> cannot be set in the same search criteria, 
 * otherwise a 
 * <b><i>ValidationException</i></b> will be thrown.
 * 
 *
 */
public interface DeviceInterfaceSearchCriteria extends InventorySearchCriteria {

/**
 * Returns the ID of the device interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getId();

/**
 * Sets the ID of the device interface to search for.
 * @param id a
 * <b><i>CriteriaItem</i></b>
 */
	public void setId(CriteriaItem id);

/**
 * Returns the name of the device interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getName();

/**
 * Sets the name of the device interface to search for.
 * @param name a
 * <b><i>CriteriaItem</i></b>
 */
	public void setName(CriteriaItem name);

/**
 * Returns the port number of the device interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getInterfaceNumber();

/**
 * Sets the port number of the device interface to search for.
 * @param interfaceNumber a
 * <b><i>CriteriaItem</i></b>
 */
	public void setInterfaceNumber(CriteriaItem interfaceNumber);

/**
 * Returns the customer provided number (alias) of the device interface to 
 * search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getCustomerInterfaceNumber();

/**
 * Sets the customer provided number (alias) of the device interface to search 
 * for.
 * @param customerInterfaceNumber a
 * <b><i>CriteriaItem</i></b>
 */
	public void setCustomerInterfaceNumber(CriteriaItem customerInterfaceNumber);

/**
 * Returns the vendor provided number (alias) of the device interface to search 
 * for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getVendorInterfaceNumber();

/**
 * Sets the vendor provided number (alias) of the device interface to search 
 * for.
 * @param vendorInterfaceNumber a
 * <b><i>CriteriaItem</i></b>
 */
	public void setVendorInterfaceNumber(CriteriaItem vendorInterfaceNumber);

/**
 * Returns the ID of the logical device associated with the device interface to 
 * search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getLogicalDeviceId();

/**
 * Sets the ID of the logical device associated with the device interface to 
 * search for.
 * @param logicalDeviceId a
 * <b><i>CriteriaItem</i></b>
 */
	public void setLogicalDeviceId(CriteriaItem logicalDeviceId);

/**
 * Returns the name of the logical device associated with the device interface 
 * to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getLogicalDeviceName();

/**
 * Sets the name of the logical device associated with the device interface to 
 * search for.
 * @param logicalDeviceName a
 * <b><i>CriteriaItem</i></b>
 */
	public void setLogicalDeviceName(CriteriaItem logicalDeviceName);

/**
 * Returns the specification of the logical device associated with the device 
 * interface to search for.
 * @return a
 * <b><i>LogicalDeviceSpecification</i></b>
 */
	public LogicalDeviceSpecification getLogicalDeviceSpecification();

/**
 * Sets the specification of the logical device associated with the device 
 * interface to search for.
 * @param logicalDeviceSpecification a
 * <b><i>LogicalDeviceSpecification</i></b>
 */
	public void setLogicalDeviceSpecification(LogicalDeviceSpecification logicalDeviceSpecification);

/**
 * Returns the identifier of the logical device associated with the device 
 * interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getLogicalDeviceIdentifier();

/**
 * Sets the identifier of the logical device associated with the device 
 * interface to search for.
 * @param logicalDeviceIdentifier a
 * <b><i>CriteriaItem</i></b>
 */
	public void setLogicalDeviceIdentifier(CriteriaItem logicalDeviceIdentifier);

/**
 * Returns the location of the logical device associated with the device 
 * interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getLogicalDeviceNetworkEntityLocation();

/**
 * Sets the location of the logical device associated with the device interface 
 * to search for.
 * @param logicalDeviceNetworkEntityLocation a
 * <b><i>CriteriaItem</i></b>
 */
	public void setLogicalDeviceNetworkEntityLocation(CriteriaItem logicalDeviceNetworkEntityLocation);

/**
 * Returns the specification of the device interface to search for.
 * @return a
 * <b><i>DeviceInterfaceSpecification</i></b>
 */
	public DeviceInterfaceSpecification getDeviceInterfaceSpecification();

/**
 * Sets the specification of the device interface to search for.
 * @param deviceInterfaceSpecification a
 * <b><i>DeviceInterfaceSpecification</i></b>
 */
	public void setDeviceInterfaceSpecification(DeviceInterfaceSpecification deviceInterfaceSpecification);

/**
 * Returns the administrative state of the device interface to search for.
 * @return an
 * <b><i>InventoryState</i></b>
 */
	public InventoryState getAdminState();

/**
 * Sets the administrative state of the device interface to search for.
 * @param adminState an
 * <b><i>InventoryState</i></b>
 */
	public void setAdminState(InventoryState adminState);

/**
 * Returns the assignment state of the device interface to search for.
 * @return an
 * <b><i>AssignmentState</i></b>
 */
	public AssignmentState getAssignmentState();

/**
 * Sets the assignment state of the device interface to search for.
 * @param assignmentState an
 * <b><i>AssignmentState</i></b>
 */
	public void setAssignmentState(AssignmentState assignmentState);

/**
 * Returns the ID of the parent device interface associated with the device 
 * interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getParentDeviceInterface();

/**
 * Sets the ID of the parent device interface associated with the device 
 * interface to search for.
 * @param parentDeviceInterface a
 * <b><i>CriteriaItem</i></b>
 */
	public void setParentDeviceInterface(CriteriaItem parentDeviceInterface);

/**
 * Sets the rate code of the device interface to search for.
 * @param rateCode a
 * <b><i>CriteriaItem</i></b>
 */
	public void setRateCode(CriteriaItem rateCode);

/**
 * Returns the rate code of the device interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getRateCode();

/**
 * Returns the value of the rate code nominal bit rate associated with the 
 * device interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getRateCodeNominalBitRate();

/**
 * Sets the value of the rate code nominal bit rate associated with the device 
 * interface to search for.
 * @param rateCodeNominalBitRate a
 * <b><i>CriteriaItem</i></b>
 */
	public void setRateCodeNominalBitRate(CriteriaItem rateCodeNominalBitRate);

/**
 * Returns the unit of measure of the rate code associated with the device 
 * interface to search for.
 * @return a 
 * <b><i>UnitOfMeasure</i></b>
 */
	public UnitOfMeasure getRateCodeNominalBitRateUOM();

/**
 * Sets the unit of measure of the rate code associated with the device 
 * interface to search for.
 * @param rateCodeNominalBitRateUOM a
 * <b><i>UnitOfMeasure</i></b>
 */
	public void setRateCodeNominalBitRateUOM(UnitOfMeasure rateCodeNominalBitRateUOM);

/**
 * Returns the nominal speed of the device interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getNominalSpeed();

/**
 * Sets the nominal speed of the device interface to search for.
 * @param nominalSpeed a
 * <b><i>CriteriaItem</i></b>
 */
	public void setNominalSpeed(CriteriaItem nominalSpeed);

/**
 * Adds a compound filter which is the logical OR of several rate code 
 * criteria associated with the device interface to search for.
 * @param rateCodeFilter a
 * <b><i>CriteriaItem</i></b>
 */
	public void addRateCodeFilter(CriteriaItem rateCodeFilter);

/**
 * Returns the compound filter which is the logical OR of several rate code 
 * criteria associated with the device interface to search for.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getRateCodeFilter();

/**
 * Sets a compound filter which is the logical OR of several rate code criteria 
 * associated with the device interface to search for.
 * @param rateCodeFilter a
 * <b><i>CriteriaItem</i></b>
 */
	public void setRateCodeFilter(CriteriaItem rateCodeFilter);

/**
 * Adds a compound filter which is the logical OR of several logical device 
 * identifier criteria associated with a logical device for which this device 
 * interface is to search.
 * @param logicalDeviceIdentifierFilter a 
 * <b><i>CriteriaItem</i></b>
 */
	public void addLogicalDeviceIdentifierFilter(CriteriaItem logicalDeviceIdentifierFilter);

/**
 * Return the compound filter which is the logical OR of several logical device 
 * identifier criteria associated with a logical device for which this device 
 * interface is to search.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getLogicalDeviceIdentifierFilter();

/**
 * Set a compound filter which is the logical OR of several logical device 
 * identifier criteria associated with a logical device for which this device 
 * interface is to search.
 * @param logicalDeviceIdentifierFilter a 
 * <b><i>CriteriaItem</i></b>
 */
	public void setLogicalDeviceIdentifierFilter(CriteriaItem logicalDeviceIdentifierFilter);

/**
 * Add a compound filter which is the logical OR of several network entity 
 * locations of logical devices for which this device interface is 
 * to search.
 * @param logicalDeviceNECFilter a 
 * <b><i>CriteriaItem</i></b>
 */
	public void addLogicalDeviceNECFilter(CriteriaItem logicalDeviceNECFilter);

/**
 * Return the compound filter which is the logical OR of several network entity 
 * locations of logical devices for which this device interface is to search.
 * @return a
 * <b><i>CriteriaItem</i></b>
 */
	public CriteriaItem getLogicalDeviceNECFilter();

/**
 * Set a compound filter which is the logical OR of several network entity 
 * locations of logical devices for which this device interface is to search.
 * @param logicalDeviceNECFilter a 
 * <b><i>CriteriaItem</i></b>
 */
	public void setLogicalDeviceNECFilter(CriteriaItem logicalDeviceNECFilter);

/**
 * Returns the address details of the device interface to search for.
 * @return an object defining address details.
 */
	public CriteriaItem getServiceLocation();

/**
 * Sets the address details of the device interface to search for.
 * @param serviceLocation object defining address details.
 */
	public void setServiceLocation(CriteriaItem serviceLocation);

/**
 * Returns whether flow interfaces are excluded from the search.
 * @return true if flow interfaces are excluded
 */
	public boolean isExcludeFlowInterfaces();

/**
 * Sets whether flow interfaces are excluded from the search.
 * @param excludeFlowInterfaces true to exclude flow interfaces
 */
	public void setExcludeFlowInterfaces(boolean excludeFlowInterfaces);
}
