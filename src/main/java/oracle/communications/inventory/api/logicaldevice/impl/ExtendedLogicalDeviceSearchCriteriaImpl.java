/*
 * Logical-device search criteria extended with a nested place search criteria, whose dirty flag is
 * carried over to this object when it is set.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import oracle.communications.inventory.api.logicaldevice.ExtendedLogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

/**
 * Object that holds the parameters for searching for logical devices.
 */
public class ExtendedLogicalDeviceSearchCriteriaImpl extends LogicalDeviceSearchCriteriaImpl implements ExtendedLogicalDeviceSearchCriteria {

	private RelPlaceSearchCriteria relPlaceSearchCriteria;

	@Override
	public oracle.communications.inventory.api.place.RelPlaceSearchCriteria getRelPlaceSearchCriteria() {
		return this.relPlaceSearchCriteria;
	}

	@Override
	public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria) {
		this.relPlaceSearchCriteria = relPlaceSearchCriteria;
		// The argument must be non-null because isDirty is called on it. Making this criteria
		// dirty when the nested one is dirty lets changes in the place criteria count as changes
		// here.
		if (relPlaceSearchCriteria.isDirty()) {
			this.makeDirty();
		}

	}

}
