/*
 * Defines the filters a place search accepts, on top of the common inventory search criteria:
 * CriteriaItem conditions on text and identifier fields, specification and role specification,
 * explicit place OIDs and specification objects, a specification type, a parent geographic place,
 * and boolean flags named for site, location id, address and address range. Each filter is a
 * setter and getter pair.
 */
package oracle.communications.inventory.api.place;

import java.util.List;

import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.SpecificationType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public abstract interface PlaceSearchCriteria extends InventorySearchCriteria {
	public abstract CriteriaItem getName();

	public abstract void setName(CriteriaItem name);

	public abstract CriteriaItem getDescription();

	public abstract void setDescription(CriteriaItem description);

	public abstract CriteriaItem getId();

	public abstract void setId(CriteriaItem id);

	public abstract CriteriaItem getFormattedIdentifier();

	public abstract void setFormattedIdentifier(CriteriaItem formattedIdentifier);

	/**
	 * Place OIDs are plain strings here, unlike the id filter, which is a CriteriaItem condition.
	 */
	public abstract List<String> getPlaceOIDs();

	public abstract void setPlaceOIDs(List<String> placeOIDs);

	/**
	 * Specifications can be given both as objects in this array and as a CriteriaItem condition
	 * through setSpec.
	 */
	public abstract PlaceSpecification[] getPlaceSpecs();

	public abstract void setPlaceSpecs(PlaceSpecification[] placeSpecs);

	public abstract CriteriaItem getSpec();

	public abstract void setSpec(CriteriaItem spec);

	public abstract SpecificationType getSpecType();

	public abstract void setSpecType(SpecificationType specType);

	public abstract CriteriaItem getRoleSpec();

	public abstract void setRoleSpec(CriteriaItem roleSpec);

	/**
	 * The boolean readers below use a get prefix, except isExcludePropertyClasses; the parent
	 * place reader is spelled getparentGeographicPlace, so callers must match that exact name.
	 */
	public abstract void setSite(boolean site);

	public abstract boolean getSite();

	public abstract void setLocationId(boolean locationId);

	public abstract boolean getLocationId();

	public abstract void setAddress(boolean address);

	public abstract boolean getAddress();

	public abstract void setAddressRange(boolean addressRange);

	public abstract boolean getAddressRange();

	public abstract void setParentGeographicPlace(GeographicPlace parentGeographicPlace);

	public abstract GeographicPlace getparentGeographicPlace();

	public abstract void setExcludePropertyClasses(boolean excludePropertyClasses);

	public abstract boolean isExcludePropertyClasses();
}
