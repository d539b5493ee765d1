/*
 * Defines a smaller set of place search filters over the common inventory search criteria:
 * CriteriaItem conditions on name, id, formatted identifier, description, specification and role
 * specification, the same four boolean flags as PlaceSearchCriteria, and a single
 * PlaceSpecification object. It has no OID list, specification array, specification type, parent
 * place or exclude-property-classes flag.
 */
package oracle.communications.inventory.api.place;

import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public abstract interface RelPlaceSearchCriteria extends InventorySearchCriteria {
	public abstract CriteriaItem getName();

	public abstract void setName(CriteriaItem name);

	public abstract CriteriaItem getId();

	public abstract void setId(CriteriaItem id);

	public abstract CriteriaItem getFormattedIdentifier();

	public abstract void setFormattedIdentifier(CriteriaItem formattedIdentifier);

	public abstract void setSite(boolean site);

	public abstract boolean getSite();

	public abstract void setLocationId(boolean locationId);

	public abstract boolean getLocationId();

	public abstract void setAddress(boolean address);

	public abstract boolean getAddress();

	public abstract void setAddressRange(boolean addressRange);

	public abstract boolean getAddressRange();

	public abstract CriteriaItem getSpec();

	public abstract void setSpec(CriteriaItem spec);

	public abstract CriteriaItem getRoleSpec();

	public abstract void setRoleSpec(CriteriaItem roleSpec);

	/**
	 * Takes one specification object, where PlaceSearchCriteria takes an array.
	 */
	public abstract PlaceSpecification getPlaceSpecification();

	public abstract void setPlaceSpecification(PlaceSpecification placeSpecification);

	public abstract CriteriaItem getDescription();

	public abstract void setDescription(CriteriaItem description);
}
