/*
 * Holds the filter values for a physical device search. Address and location go through
 * setCriteriaItem: each is renamed to a fixed key first, so its getter can fetch it back with
 * getCriteriaItem under that same key. Specifications, role, parent device, ID range and
 * reservations sit in plain fields of this object instead. No setter reads another, so criteria
 * can be set in any order or left unset.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;

public class PhysicalDeviceSearchCriteriaImpl extends EquipmentBaseSearchCriteriaImpl implements PhysicalDeviceSearchCriteria {
		private PhysicalDeviceSpecification physicaldeviceSpecification;
		/**
		 * Kept apart from the single specification above; the shown code never merges or compares
		 * the two, so a caller may set one, both or neither.
		 */
		private PhysicalDeviceSpecification[] pdSpecs;
		
		/**
		 * Unlike the address and location items, the role item is a plain field: it is not
		 * renamed, and null is accepted and simply clears it.
		 */
		CriteriaItem roleSpec;
		
		PhysicalDevice parentPhysicalDevice;

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#getPhysicalDeviceSpecification()
	 */
	@Override
	public PhysicalDeviceSpecification getPhysicalDeviceSpecification() {
		return this.physicaldeviceSpecification;
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#setPhysicalDeviceSpecification(oracle.communications.inventory.api.entity.PhysicalDeviceSpecification)
	 */
	@Override
	public void setPhysicalDeviceSpecification(PhysicalDeviceSpecification phDeviceSpec) {
		this.physicaldeviceSpecification=phDeviceSpec;
		
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#getPhysicalDeviceSpecs()
	 */
	@Override
	public PhysicalDeviceSpecification[] getPhysicalDeviceSpecs() {
		return this.pdSpecs;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#setPhysicalDeviceSpecs(oracle.communications.inventory.api.entity.PhysicalDeviceSpecification[])
	 */
	@Override
	public void setPhysicalDeviceSpecs(PhysicalDeviceSpecification... specs) {
		// Varargs: a call with no arguments stores an empty array, while passing an existing array
		// stores that same array, so later changes to it show through getPhysicalDeviceSpecs.
		this.pdSpecs = specs;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#getRoleSpec()
	 */
	@Override
	public CriteriaItem getRoleSpec() {
		return roleSpec;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#setRoleSpec(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setRoleSpec(CriteriaItem roleSpec) {
		this.roleSpec = roleSpec;
	}

	/**
	 * @param parentPhysicalDevice the parentPhysicalDevice to set
	 */
	@Override
	public void setParentPhysicalDevice(PhysicalDevice parentPhysicalDevice) {
		this.parentPhysicalDevice = parentPhysicalDevice;
	}

	/**
	 * @return the parentPhysicalDevice
	 */
	@Override
	public PhysicalDevice getParentPhysicalDevice() {
		return parentPhysicalDevice;
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#getPhysicalAddress()
	 */
	@Override
	public CriteriaItem getPhysicalAddress(){
		return this.getCriteriaItem(PhysicalDeviceSearchCriteriaImpl.PHYSICALADDRESS);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#setPhysicalAddress(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setPhysicalAddress(CriteriaItem criteriaItem){
		// Null is rejected because the next line calls setName on the item. The caller's own
		// object is renamed, so passing one CriteriaItem to setPhysicalAddress and then to
		// setPhysicalLocation leaves it named physicalLocation.
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PhysicalDeviceSearchCriteriaImpl.PHYSICALADDRESS);
		this.setCriteriaItem(criteriaItem);
	}
	
	/**
	 * Key under which the address item is named and looked up; both address accessors read this
	 * constant, so they stay in step.
	 */
	private static final String PHYSICALADDRESS = "physicalAddress";
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#getPhysicalLocation()
	 */
	@Override
	public CriteriaItem getPhysicalLocation(){
		return this.getCriteriaItem(PhysicalDeviceSearchCriteriaImpl.PHYSICALLOCATION);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria#setPhysicalLocation(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setPhysicalLocation(CriteriaItem criteriaItem){
		if (criteriaItem == null) throw new IllegalArgumentException();
		criteriaItem.setName(PhysicalDeviceSearchCriteriaImpl.PHYSICALLOCATION);
		this.setCriteriaItem(criteriaItem);
	}
	
	private static final String PHYSICALLOCATION = "physicalLocation";
	/**
	 * Both bounds start null and are only ever assigned together, by setIDRange.
	 */
	private String rangeFromID = null;
	private String rangeToID = null;
	
	
	/**
	 * @return the fromID
	 */
	@Override
	public String getRangeFromID() {
		return rangeFromID;
	}

	/**
	 * @return the toID
	 */
	@Override
	public String getRangeToID() {
		return rangeToID;
	}

	/**
	 * @param rangeFromID the fromID to set
	 * @param rangeToID the toID to set
	 */
	@Override
	public void setIDRange(String rangeFromID, String rangeToID) {
		// If either bound fails Utils.isEmpty, this throws before any assignment, so an earlier
		// range stays as it was. The order of the bounds is not checked: ("9", "1") is stored as
		// given.
		if(Utils.isEmpty(rangeFromID) || Utils.isEmpty(rangeToID))
		{
			throw new IllegalArgumentException();
		}
		
			this.rangeFromID = rangeFromID;
			this.rangeToID = rangeToID;
		
	}
	
	/**
	 * Starts as an empty list, so getReservations returns non-null until null is passed to
	 * setReservations. The setter keeps the caller's list itself, and the getter hands out that
	 * same list.
	 */
	private List<Reservation> reservations = new ArrayList<Reservation>();

	@Override
	public void setReservations(List<Reservation> reservationList) {
		this.reservations = reservationList;

	}

	@Override
	public List<Reservation> getReservations() {
		return this.reservations;
	}
}
