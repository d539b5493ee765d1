/*
 * Holds the filter values for a physical port search. Port number, vendor and customer port names,
 * equipment id and name, device id and name, and condition type are criteria items: each setter
 * rejects null, renames the given item to its fixed key and passes it to setCriteriaItem, and each
 * getter asks getCriteriaItem for that key. The equipment, port and device specifications and the
 * role item are kept in plain fields instead, with no null check and no renaming. No setter
 * depends on another, so they may be called in any order.
 */
package oracle.communications.inventory.api.equipment.impl;

import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class PhysicalPortSearchCriteriaImpl extends EquipmentBaseSearchCriteriaImpl implements PhysicalPortSearchCriteria  {
	/**
	 * Keys used as item names; a setter and its getter must use the same constant, or
	 * getCriteriaItem would look under a name the setter never gave.
	 */
	private static final String PORT_NUMBER = "portNumber";
	private static final String VENDOR_PORT_NAME = "vendorPortName";
	private static final String CUSTOMER_PORT_NAME = "customerPortName";
	private static final String EQUIPMENT_ID = "equipmentId";
	private static final String EQUIPMENT_NAME = "equipmentName";
	/**
	 * Plain-field filter; unlike the keyed criteria items it is stored exactly as given, and null
	 * simply clears it.
	 */
	private EquipmentSpecification equipmentSpecification;
	private PhysicalPortSpecification physicalPortSpecification;
	/**
	 * These two keys let a port search filter on a device's id and name as criteria items, while
	 * the device specification below is a separate plain field.
	 */
	private static final String PH_DEVICE_ID  = "pdId";
	private static final String PH_DEVICE_NAME = "pdName";
	private PhysicalDeviceSpecification physicalDeviceSpecification;
	
	private static final String CONDITION_TYPE = "conditionType";
	
	/**
	 * The role item is a plain field, so it is never renamed and accepts null, unlike the keyed
	 * setters.
	 */
	CriteriaItem roleSpec;
	
	/**
	 * Instantiates a new physical port search criteria impl.
	 */
	public PhysicalPortSearchCriteriaImpl(){
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#getPortNumber()
	 */
	@Override
	public CriteriaItem getPortNumber() {
		return this.getCriteriaItem(PhysicalPortSearchCriteriaImpl.PORT_NUMBER);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#setPortNumber(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setPortNumber(CriteriaItem criteriaItem) {
		// Null is rejected because setName is called on the item next. The caller's own object is
		// renamed, so one CriteriaItem passed first here and then to setVendorPortName ends up
		// named vendorPortName.
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PhysicalPortSearchCriteriaImpl.PORT_NUMBER);
		this.setCriteriaItem(criteriaItem);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#getVendorPortName()
	 */
	@Override
	public CriteriaItem getVendorPortName() {
		return this.getCriteriaItem(PhysicalPortSearchCriteriaImpl.VENDOR_PORT_NAME);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#setVendorPortName(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setVendorPortName(CriteriaItem criteriaItem) {
		// Same pattern as setPortNumber: reject null, name the item vendorPortName, then store it,
		// so the stored item carries the key that getVendorPortName asks for.
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PhysicalPortSearchCriteriaImpl.VENDOR_PORT_NAME);
		this.setCriteriaItem(criteriaItem);
	}

	/**
	 * @return the customerPortName
	 */
	@Override
	public CriteriaItem getCustomerPortName() {
		return this.getCriteriaItem(PhysicalPortSearchCriteriaImpl.CUSTOMER_PORT_NAME);
	}

	/**
	 * @param criteriaItem the customerPortName to set
	 */
	@Override
	public void setCustomerPortName(CriteriaItem criteriaItem) {
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PhysicalPortSearchCriteriaImpl.CUSTOMER_PORT_NAME);
		this.setCriteriaItem(criteriaItem);
	}


	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#getPhysicalDeviceId()
	 */
	@Override
	public CriteriaItem getPhysicalDeviceId() {
		// Returns whatever item setPhysicalDeviceId stored under the pdId key; the shown code sets
		// no default, so the result before any set depends on getCriteriaItem.
		return this.getCriteriaItem(PH_DEVICE_ID);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#getPhysicalDeviceName()
	 */
	@Override
	public CriteriaItem getPhysicalDeviceName() {
		return this.getCriteriaItem(PH_DEVICE_NAME);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#getPhysicalDeviceSpecification()
	 */
	@Override
	public PhysicalDeviceSpecification getPhysicalDeviceSpecification() {
		return this.physicalDeviceSpecification;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#setPhysicalDeviceId(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setPhysicalDeviceId(CriteriaItem criteriaItem) {
		if (criteriaItem == null) throw new IllegalArgumentException();
		// Renames the caller's item to the device id key, overwriting any name it had before.
		criteriaItem.setName(PH_DEVICE_ID);
		this.setCriteriaItem(criteriaItem);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#setPhysicalDeviceName(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setPhysicalDeviceName(CriteriaItem criteriaItem) {
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PH_DEVICE_NAME);
		this.setCriteriaItem(criteriaItem);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#setPhysicalDeviceSpecification(oracle.communications.inventory.api.entity.PhysicalDeviceSpecification)
	 */
	@Override
	public void setPhysicalDeviceSpecification(
			PhysicalDeviceSpecification phDeviceSpec) {
		// Stored as given; no check ties this specification to the device id or device name
		// criteria.
		this.physicalDeviceSpecification = phDeviceSpec;

	}
	
	/**
	 * @return the equipmentId
	 */
	@Override
	public CriteriaItem getEquipmentId() {
		return this.getCriteriaItem(PhysicalPortSearchCriteriaImpl.EQUIPMENT_ID);
	}

	/**
	 * @param criteriaItem the equipmentId to set
	 */
	@Override
	public void setEquipmentId(CriteriaItem criteriaItem) {
		// The null check guards the setName call below; an item reused after this call still
		// carries the equipmentId name.
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PhysicalPortSearchCriteriaImpl.EQUIPMENT_ID);
		this.setCriteriaItem(criteriaItem);
	}
	
	/**
	 * @return the equipmentName
	 */
	@Override
	public CriteriaItem getEquipmentName() {
		return this.getCriteriaItem(PhysicalPortSearchCriteriaImpl.EQUIPMENT_NAME);
	}

	/**
	 * @param criteriaItem the equipmentName to set
	 */
	@Override
	public void setEquipmentName(CriteriaItem criteriaItem) {
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PhysicalPortSearchCriteriaImpl.EQUIPMENT_NAME);
		this.setCriteriaItem(criteriaItem);
	}

	/**
	 * @return the equipmentSpecification
	 */
	@Override
	public EquipmentSpecification getEquipmentSpecification() {
		// Plain field, separate from the equipmentId and equipmentName criteria items; neither is
		// checked against it.
		return this.equipmentSpecification;
	}

	/**
	 * @param equipmentSpecification the equipmentSpecification to set
	 */
	@Override
	public void setEquipmentSpecification(EquipmentSpecification equipmentSpecification) {
		this.equipmentSpecification = equipmentSpecification;
	}
	
	/**
	 * @return the physicalPortSpecification
	 */
	@Override
	public PhysicalPortSpecification getPhysicalPortSpecification() {
		return this.physicalPortSpecification;
	}

	/**
	 * @param physicalPortSpecification the physicalPortSpecification to set
	 */
	@Override
	public void setPhysicalPortSpecification(
			PhysicalPortSpecification physicalPortSpecification) {
		this.physicalPortSpecification = physicalPortSpecification;
	}
	

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#getRoleSpec()
	 */
	@Override
	public CriteriaItem getRoleSpec() {
		return roleSpec;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#setRoleSpec(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setRoleSpec(CriteriaItem roleSpec) {
		this.roleSpec = roleSpec;
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#getConditionType()
	 */
	@Override
	public CriteriaItem getConditionType() {
		return this.getCriteriaItem(PhysicalPortSearchCriteriaImpl.CONDITION_TYPE);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria#setConditionType(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setConditionType(CriteriaItem criteriaItem) {
		// Follows the keyed pattern: the item is renamed conditionType before storage, and
		// getConditionType looks it up by that key.
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PhysicalPortSearchCriteriaImpl.CONDITION_TYPE);
		this.setCriteriaItem(criteriaItem);
	}
}
