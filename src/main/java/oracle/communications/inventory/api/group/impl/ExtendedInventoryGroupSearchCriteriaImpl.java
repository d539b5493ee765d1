/*
 * Adds a nested place search criteria to the inventory group search criteria, and passes its dirty
 * state up to this object when it is set.
 */
package oracle.communications.inventory.api.group.impl;

import oracle.communications.inventory.api.group.ExtendedInventoryGroupSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

public class ExtendedInventoryGroupSearchCriteriaImpl extends InventoryGroupSearchCriteriaImpl implements
		ExtendedInventoryGroupSearchCriteria {
	private RelPlaceSearchCriteria relPlaceSearchCriteria;

	@Override
	public RelPlaceSearchCriteria getRelPlaceSearchCriteria() {
		return relPlaceSearchCriteria;
	}

	@Override
	public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria) {
		this.relPlaceSearchCriteria = relPlaceSearchCriteria;
		// The argument must not be null, since isDirty is called on it; a clean nested criteria
		// leaves this object's dirty flag as it was.
		if (relPlaceSearchCriteria.isDirty())
			makeDirty();
	}
	
}
