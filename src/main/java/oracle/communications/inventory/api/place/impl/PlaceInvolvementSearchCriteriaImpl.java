/*
 * Holds criteria for searching involvements of geographic places. The three CriteriaItem setters
 * reject null, rename the item to a path under geographicPlace and store it through the inherited
 * setCriteriaItem. The getters read each item back by that path. The placeEnabled entity is kept
 * in a plain field instead, outside the criteria items.
 */
package oracle.communications.inventory.api.place.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.place.PlaceInvolvementSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Persistent;

public class PlaceInvolvementSearchCriteriaImpl extends InventorySearchCriteriaImpl implements PlaceInvolvementSearchCriteria {

    private static final long serialVersionUID = 1L;
	private static final String ID = "geographicPlace.id";
	private static final String NAME = "geographicPlace.name";
	private static final String PLACESPECIFICATION = "geographicPlace.specification";
	/**
	 * Null until setPlaceEnabled is called. It is stored exactly as passed, null included.
	 */
	private Persistent placeEnabled=null;
	public CriteriaItem getPlaceId() {
        return getCriteriaItem(ID);
    }

    public void setPlaceId(CriteriaItem placeId) {
        if (placeId == null) {
            throw new IllegalArgumentException();
        }

        // The name is forced to geographicPlace.id, even if the caller named the item otherwise.
        placeId.setName(ID);
        setCriteriaItem(placeId);
    }

    public CriteriaItem getPlaceName() {
        return getCriteriaItem(NAME);
    }

    public void setPlaceName(CriteriaItem PlaceName) {
        if (PlaceName == null) {
            throw new IllegalArgumentException();
        }

        PlaceName.setName(NAME);
        setCriteriaItem(PlaceName);
    }

    public CriteriaItem getPlaceSpec() {
        return getCriteriaItem(PLACESPECIFICATION);
    }

    public void setPlaceSpec(CriteriaItem specification) {
        if (specification == null) {
            throw new IllegalArgumentException();
        }
        specification.setName(PLACESPECIFICATION);

        setCriteriaItem(specification);
    }

	@Override
	public Persistent getPlaceEnabled() {
		return placeEnabled ;
	}

	@Override
	public void setPlaceEnabled(Persistent placeEnabledEntity) {
		placeEnabled = placeEnabledEntity;
		
	}



}
