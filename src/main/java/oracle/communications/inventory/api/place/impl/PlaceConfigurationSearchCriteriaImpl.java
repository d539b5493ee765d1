/*
 * Holds the search criteria for place configuration versions, which PlaceConfigurationManagerImpl
 * reads to build its JPQL filter. Each setter rejects null, renames the given CriteriaItem to a
 * fixed property path and stores it through the inherited setCriteriaItem. Each getter reads the
 * item back by the same path.
 */
package oracle.communications.inventory.api.place.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.place.PlaceConfigurationSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class PlaceConfigurationSearchCriteriaImpl extends
		InventorySearchCriteriaImpl implements PlaceConfigurationSearchCriteria {

	private static final String NAME = "name";
	/**
	 * Dotted paths reach through the version's place. For example, place.specification.name
	 * filters by the name of the place's specification.
	 */
	private static final String PLACE_ID = "place.id";
	private static final String PLACE_SPEC_NAME = "place.specification.name";
	private static final String VERSION_NUMBER = "versionNumber";
	/**
	 * Version id criteria are stored under the version's plain id property.
	 */
	private static final String VERSION_ID = "id";

	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	}

	public void setName(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		// Renaming overwrites any name the caller gave the item, so it is always stored under the
		// name path.
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);

	}

	public CriteriaItem getPlaceId() {
		return getCriteriaItem(PLACE_ID);
	}

	public void setPlaceId(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(PLACE_ID);
		setCriteriaItem(criteriaItem);
	}

	public CriteriaItem getPlaceSpecName() {
		return getCriteriaItem(PLACE_SPEC_NAME);
	}

	public void setPlaceSpecName(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(PLACE_SPEC_NAME);
		setCriteriaItem(criteriaItem);

	}

	public CriteriaItem getVersionNumber() {
		return getCriteriaItem(VERSION_NUMBER);
	}

	public void setVersionNumber(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(VERSION_NUMBER);
		setCriteriaItem(criteriaItem);

	}
	
    
    public CriteriaItem getVersionId() {
        return getCriteriaItem(VERSION_ID);
    }


    public void setVersionId(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(VERSION_ID);
        setCriteriaItem(criteriaItem);

    }

}
