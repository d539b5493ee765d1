/*
 * Collects device interface search filters. Most conditions are CriteriaItems: each setter refuses
 * null, overwrites the item's name with a fixed key and passes it to the inherited
 * setCriteriaItem, while the getter asks getCriteriaItem for that same key. Some keys are plain
 * property names and others have a dotted object.property form, such as rateCode.name.
 * Specifications, admin and assignment state, the bit-rate unit and the flow-interface flag are
 * kept as plain fields instead. The class is Serializable, so these fields are part of its
 * serialized form.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.logicaldevice.DeviceInterfaceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This class implements the interface {@link DeviceInterfaceSearchCriteria}
 */
public class DeviceInterfaceSearchCriteriaImpl extends InventorySearchCriteriaImpl implements DeviceInterfaceSearchCriteria, Serializable
{
	/**
	 * Deserialization only accepts a stream written by a class with the same value, so it must be
	 * changed by hand when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String INTERFACE_NUMBER = "interfaceNumber";
	private static final String CUSTOMER_INTERFACE_NUMBER = "customerInterfaceNumber";
	private static final String VENDOR_INTERFACE_NUMBER = "vendorInterfaceNumber";
	/**
	 * setLogicalDeviceId stamps and getLogicalDeviceId asks for this exact string, with a
	 * lowercase id at the end, so both must keep using the constant.
	 */
	private static final String NEID = "logicalDeviceid";
	private static final String NENAME = "logicalDeviceName";
	private static final String NEIDENTIFIER = "logicalDeviceIdentifier";
	private static final String NELOCATION = "logicalDeviceNetworkEntityLocation";
	private static final String RATE_CODE_BIT_RATE = "rateCodeNominalBitRate";
	private static final String NOMINAL_SPEED = "nominalSpeed";
	private static final String PARENTDI = "parentDI";
	/**
	 * Differs from FILTER_RATECODE_NAME, so setRateCode and setRateCodeFilter stamp their items
	 * with different names.
	 */
	private static final String RATECODE = "ratecode";
	private static final String SERVICELOCATION = "serviceLocation";
	/**
	 * The three filter keys take the form object.property, naming the rate code's name and the
	 * parent logical device's identifier and network location entity code.
	 */
	private static final String FILTER_RATECODE_NAME="rateCode.name";
	private static final String FILTER_LD_IDENTIFIER = "parentLogicalDevice.deviceIdentifier";
	private static final String FILTER_LD_NEC = "parentLogicalDevice.networkLocationEntityCode";

	private RateCode rateCode;
	/**
	 * Only getRateCodeNominalBitRateUOM and its setter touch this field; it sits apart from the
	 * bit-rate CriteriaItem and is not attached to it here.
	 */
	private UnitOfMeasure uom;
	private LogicalDeviceSpecification logicalDeviceSpecification;
	private DeviceInterfaceSpecification deviceInterfaceSpecification;
	private InventoryState adminState;
	private AssignmentState assignmentState;
	/**
	 * Defaults to true, so isExcludeFlowInterfaces reports exclusion unless a caller sets it to
	 * false.
	 */
	private boolean excludeFlowInterfaces = true;
	@Override
	public CriteriaItem getId()
	{
		return getCriteriaItem(ID);
	}

	@Override
	public void setId(CriteriaItem criteriaItem)
	{
		// Null is refused with IllegalArgumentException, so a condition cannot be cleared through
		// this or any other CriteriaItem setter in this class.
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}

		// The caller's item is renamed in place before being passed on, so whatever name it had is
		// replaced by the id key.
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getName()
	{
		return getCriteriaItem(NAME);
	}

	@Override
	public void setName(CriteriaItem criteriaItem)
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
				
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getInterfaceNumber()
	{
		return getCriteriaItem(INTERFACE_NUMBER);
	}

	@Override
	public void setInterfaceNumber(CriteriaItem criteriaItem)
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(INTERFACE_NUMBER);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getCustomerInterfaceNumber()
	{
		return getCriteriaItem(CUSTOMER_INTERFACE_NUMBER);
	}

	@Override
	public void setCustomerInterfaceNumber(CriteriaItem criteriaItem)
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(CUSTOMER_INTERFACE_NUMBER);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getVendorInterfaceNumber()
	{
		return getCriteriaItem(VENDOR_INTERFACE_NUMBER);
	}

	@Override
	public void setVendorInterfaceNumber(CriteriaItem criteriaItem)
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(VENDOR_INTERFACE_NUMBER);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getLogicalDeviceId()
	{
		return getCriteriaItem(NEID);
	}

	@Override
	public void setLogicalDeviceId(CriteriaItem criteriaItem) 
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(NEID);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getLogicalDeviceName()
	{
		return getCriteriaItem(NENAME);
	}

	@Override
	public void setLogicalDeviceName(CriteriaItem criteriaItem) 
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(NENAME);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public LogicalDeviceSpecification getLogicalDeviceSpecification() 
	{
		return logicalDeviceSpecification;
	}

	@Override
	public void setLogicalDeviceSpecification(LogicalDeviceSpecification specification)
	{
		// The object-valued setters store the argument as given, null included, with no check.
		this.logicalDeviceSpecification = specification;
	}

	@Override
	public CriteriaItem getLogicalDeviceIdentifier()
	{
		return getCriteriaItem(NEIDENTIFIER);
	}

	@Override
	public void setLogicalDeviceIdentifier(CriteriaItem criteriaItem) 
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(NEIDENTIFIER);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getLogicalDeviceNetworkEntityLocation() 
	{
		return getCriteriaItem(NELOCATION);
	}

	@Override
	public void setLogicalDeviceNetworkEntityLocation(CriteriaItem criteriaItem) 
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}

		criteriaItem.setName(NELOCATION);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public DeviceInterfaceSpecification getDeviceInterfaceSpecification() {
		return deviceInterfaceSpecification;
	}

	@Override
	public void setDeviceInterfaceSpecification(
			DeviceInterfaceSpecification specification) {
		this.deviceInterfaceSpecification=specification;
	}

	@Override
	public InventoryState getAdminState()
	{
		return adminState;
	}

	/**
	 * Admin state is an InventoryState field here, not a CriteriaItem, so it never goes through
	 * setCriteriaItem.
	 */
	@Override
	public void setAdminState(InventoryState adminState)
	{
		this.adminState = adminState;
	}

	@Override
	public AssignmentState getAssignmentState()
	{
		return assignmentState;
	}

	@Override
	public void setAssignmentState(AssignmentState assignmentState)
	{
		this.assignmentState = assignmentState;
	}

	@Override
	public CriteriaItem getParentDeviceInterface()
	{
		return getCriteriaItem(PARENTDI);
	}

	@Override
	public void setParentDeviceInterface(CriteriaItem parentDI)
	{
		if(parentDI == null)
		{
			throw new IllegalArgumentException();
		}
		
		// Follows the same pattern as the other setters: the item is renamed to the parentDI key
		// and then handed on.
		parentDI.setName(PARENTDI);
		setCriteriaItem(parentDI);
	}

	@Override
	public void setRateCode(CriteriaItem criteriaItem) {
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(RATECODE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getRateCode() {
		return getCriteriaItem(RATECODE);
	}

	@Override
	public CriteriaItem getRateCodeNominalBitRate() {
		return getCriteriaItem(RATE_CODE_BIT_RATE);
	}

	@Override
	public void setRateCodeNominalBitRate(CriteriaItem criteriaItem) {
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(RATE_CODE_BIT_RATE);
		setCriteriaItem(criteriaItem);
		
	}

	@Override
	public UnitOfMeasure getRateCodeNominalBitRateUOM() {
		// Returns whatever was last set, or null if never set; no unit conversion happens here.
		return this.uom;
	}

	@Override
	public void setRateCodeNominalBitRateUOM(UnitOfMeasure uom){
		this.uom = uom;		
	}

	@Override
	public CriteriaItem getNominalSpeed() {
		return getCriteriaItem(NOMINAL_SPEED);
	}

	@Override
	public void setNominalSpeed(CriteriaItem criteriaItem) {
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(NOMINAL_SPEED);
		setCriteriaItem(criteriaItem);
		
	}

	/**
	 * Does the same as setRateCodeFilter: both stamp FILTER_RATECODE_NAME and call
	 * setCriteriaItem, so calling one and then the other hands over two items with the same name,
	 * and setCriteriaItem decides what becomes of the first.
	 */
	@Override
	public void addRateCodeFilter(CriteriaItem criteriaItem) 
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(FILTER_RATECODE_NAME);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getRateCodeFilter() 
	{
		return getCriteriaItem(FILTER_RATECODE_NAME);
	}
	
	@Override
	public void setRateCodeFilter(CriteriaItem criteriaItem)
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(FILTER_RATECODE_NAME);
		setCriteriaItem(criteriaItem);
	}
	
	/**
	 * Identical in effect to setLogicalDeviceIdentifierFilter; its key FILTER_LD_IDENTIFIER is
	 * separate from the NEIDENTIFIER key used by setLogicalDeviceIdentifier.
	 */
	@Override
	public void addLogicalDeviceIdentifierFilter(CriteriaItem criteriaItem)
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(FILTER_LD_IDENTIFIER);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getLogicalDeviceIdentifierFilter() 
	{
		return getCriteriaItem(FILTER_LD_IDENTIFIER);
	}
	
	@Override
	public void setLogicalDeviceIdentifierFilter(CriteriaItem criteriaItem)
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(FILTER_LD_IDENTIFIER);
		setCriteriaItem(criteriaItem);
	}

	/**
	 * Identical in effect to setLogicalDeviceNECFilter; both stamp FILTER_LD_NEC.
	 */
	@Override
	public void addLogicalDeviceNECFilter(CriteriaItem criteriaItem) 
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(FILTER_LD_NEC);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getLogicalDeviceNECFilter() 
	{
		return getCriteriaItem(FILTER_LD_NEC);
	}
	
	@Override
	public void setLogicalDeviceNECFilter(CriteriaItem criteriaItem)
	{
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(FILTER_LD_NEC);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getServiceLocation()
	{
		return getCriteriaItem(SERVICELOCATION);
	}

	@Override
	public void setServiceLocation(CriteriaItem criteriaItem) {
		// Same null refusal and renaming as the other setters, using the serviceLocation key.
		if(criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(SERVICELOCATION);
		setCriteriaItem(criteriaItem);
		
	}

    @Override
    public boolean isExcludeFlowInterfaces()
    {
        return excludeFlowInterfaces;
    }

    @Override
    public void setExcludeFlowInterfaces(boolean excludeFlowInterfaces)
    {
        // Plain assignment that replaces the default true; no other member here changes it.
        this.excludeFlowInterfaces = excludeFlowInterfaces;
    }
}
