/*
 * Keeps reservation search filters as named criteria items in the inherited criteria store, plus a
 * separate collection of resource classes. Each setter rejects a null item, renames the item to
 * its field's key and passes it to the superclass. Each getter looks the item up under that same
 * key. Callers make an item with makeCriteriaItem, set its value and operator, and then pass it to
 * a setter; any name they gave the item is replaced.
 */
package oracle.communications.inventory.api.consumer.impl;

import java.util.Collection;

import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/** Implementation class of ReservationSearchCriteria, used to search
 * for reservations.
 *
 */
public class ReservationSearchCriteriaImpl extends InventorySearchCriteriaImpl 
		implements ReservationSearchCriteria {

	/**
	 * Keys under which each criterion is both named and looked up; a field's getter and setter
	 * share one constant, so they always agree on the key.
	 */
	private static final String RESERVATION_NUMBER ="reservationNumber";
	private static final String RESERVED_FOR_TYPE="reservedForType";
	private static final String RESERVED_FOR="reservedFor";
	private static final String RESERVATION_TYPE="reservationType";
	private static final String RESOURCE = "resource";
	private static final String RESOURCE_TYPE = "resourceType";
	private static final String RESERVATION_CREATED_USER="createdUser";

	/**
	 * Unlike the other filters, resource types are held in this plain field instead of as a named
	 * criteria item.
	 */
	private Collection<Class<? extends ConsumableResource>> resourceTypes;

	public CriteriaItem getReservationNumber() {
 		return getCriteriaItem(RESERVATION_NUMBER);
	}

	public void setReservationNumber(CriteriaItem criteriaItem) {
		// A null item fails here with IllegalArgumentException rather than with a
		// NullPointerException at setName.
		if (criteriaItem==null) throw new IllegalArgumentException();
		// Renaming the item is what lets getReservationNumber find it again, whatever name the
		// caller set.
		criteriaItem.setName(RESERVATION_NUMBER);
		super.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getReservedForType() {
		return getCriteriaItem(RESERVED_FOR_TYPE);
	}

	public void setReservedForType(CriteriaItem criteriaItem) {
		if (criteriaItem==null) throw new IllegalArgumentException();
		criteriaItem.setName(RESERVED_FOR_TYPE);
		super.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getReservationType() {
		return getCriteriaItem(RESERVATION_TYPE);
	}

	public void setReservationType(CriteriaItem criteriaItem) {
		if (criteriaItem==null) throw new IllegalArgumentException();
		criteriaItem.setName(RESERVATION_TYPE);
		super.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getReservedFor() {
		return getCriteriaItem(RESERVED_FOR);
	}

	public void setReservedFor(CriteriaItem criteriaItem) {
		if (criteriaItem==null) throw new IllegalArgumentException();
		criteriaItem.setName(RESERVED_FOR);
		super.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getResource() {
		return getCriteriaItem(RESOURCE);
	}

	@Override
	public void setResource(CriteriaItem criteriaItem) {
		if (criteriaItem==null) throw new IllegalArgumentException();
		criteriaItem.setName(RESOURCE);
		super.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getCreatedUser() {
		return getCriteriaItem(RESERVATION_CREATED_USER );
	}

	@Override
	public void setCreatedUser(CriteriaItem criteriaItem) {
		if (criteriaItem==null) throw new IllegalArgumentException();
		criteriaItem.setName(RESERVATION_CREATED_USER );
		super.setCriteriaItem(criteriaItem);
	}

	@Override 
	public Collection<Class<? extends ConsumableResource>> getResourceTypes() {
		return this.resourceTypes;
	}

	@Override 
	public void setResourceTypes(Collection<Class<? extends ConsumableResource>> types) {
		// The reference is stored as given, with no null check, unlike the criteria-item setters.
		this.resourceTypes = types;
	}

	@Override
	public CriteriaItem getResourceType() {
		return getCriteriaItem(RESOURCE_TYPE);
	}

	@Override
	public void setResourceType(CriteriaItem criteriaItem) {
		if (criteriaItem== null) throw new IllegalArgumentException();
		criteriaItem.setName(RESOURCE_TYPE);
		super.setCriteriaItem(criteriaItem);
	}

}
