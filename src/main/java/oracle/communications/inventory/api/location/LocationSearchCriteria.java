package oracle.communications.inventory.api.location;

import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Each address field is a CriteriaItem. The boolean flags and the parent place are plain values.
 */
public interface LocationSearchCriteria extends InventorySearchCriteria {
    /**
     * Search for properties with this city.
     *
     * @return the city name to search for.
     */
	CriteriaItem getCity();
	
    /**
     * Search for property locations with this city.
     *
     * @param city the city name to search for.
     */
	void setCity(CriteriaItem city);
	
    /**
     * Search for property locations belonging to this sub unit.
     *
     * @param subUnit the subUnit to search for.
     */
    public void setSubUnit(CriteriaItem subUnit);
	
	/**
	 * Get the sub unit of the property location.
	 * @return sub unit to search for.
	 */
	CriteriaItem getSubUnit();
	
	/**
	 * Get the sub area of the property location.
	 * @return sub area to search for.
	 */
	CriteriaItem getSubArea();
	
	/**
	 * Set the sub area of the property location.
     * @param subArea the sub area to search for.
	 */
    public void setSubArea(CriteriaItem subArea);
	
	/**
	 * Get the Network Location Code id.  The ID is not mandatory for network location code. 
	 * @return ID.
	 */
	CriteriaItem getNetworkEntityLocationCode();

	/**
	 * Set the Network Location Code id.  The ID is not mandatory for network location code.
	 * @param id
	 */
	void setNetworkEntityLocationCode(CriteriaItem id);

	/**
	 * Get the state of the property location.
	 * @return state to search for.
	 */
	CriteriaItem getState();

	/**
	 * Set the state of the property location.
     * @param state the state to search for.
	 */
    public void setState(CriteriaItem state);
	
	/**
	 * Get the Country Code.
	 * @return country code
	 */
	CriteriaItem getCountry();
	
	/**
	 * Set the country.
     * @param country the country code to search for.
	 */
	void setCountry(CriteriaItem country);
	
	/**
	 * Set the horizontal.
     * @param horizontal the horizontal.
	 */
	void setHorizontal(CriteriaItem horizontal);
	
	/**
	 * Get the Horizontal.
	 */
	CriteriaItem getHorizontal();
	
	/**
	 * Set the latitude.
     * @param latitude the latitude.
	 */
	void setLatitude(CriteriaItem latitude);
	
	/**
	 * Get the latitude.
	 */
	CriteriaItem getLatitude();
	
	/**
	 * Set the longitude.
     * @param longitude the longitude.
	 */
	void setLongitude(CriteriaItem longitude);
	
	/**
	 * Get the longitude.
	 */
	CriteriaItem getLongitude();
	
	/**
	 * Set the postal code.
     * @param postalCode the postal code.
	 */
	public void setPostalCode(CriteriaItem postalCode);
	
	/**
	 * Get the postal code.
	 */
	CriteriaItem getPostalCode();

	/**
	 * Get property name.
	 * @return property name.
	 */
	CriteriaItem getPropertyName();

	/**
	 * Set property name.
	 * @param name property name.
	 */
	void setPropertyName(CriteriaItem name);

	/**
	 * Get street number and street name. Used to return street address for a lat/lon.
	 * @return street address.
	 */
	CriteriaItem getStreetAddress();

	/**
	 * Set street name and street number. Used to return street address for a lat/lon.
	 * @param streetAddress street address.
	 */
	void setStreetAddress(CriteriaItem streetAddress);

	/**
	 * Set the vertical.
     * @param vertical the vertical.
	 */
	void setVertical(CriteriaItem vertical);
	
	/**
	 * Get the vertical.
	 */
	CriteriaItem getVertical();
	
	/**
	 * Returns the flag to skip Geo Coding if it is already done
	 */
	boolean isAcceptedAsIsAddressOnly();
	
	/**
	 * Sets the flag to skip Geo Coding if it is already done
	 * @param asIs
	 */
	void setAcceptedAsIsAddressOnly(boolean asIs);
	
	/**
	 *  Returns the flag indicating whether address is not validated/geoCoded
	 */
	boolean isNonValidatedAddressOnly();

    /** Sets the flag indicating whether property address to be eagerly fetched.
     * @param flag
     */
    void setEagerFetchPropertyAddress(boolean flag);

    /** Returns the flag indicating property address needed to be eagerly fetched.
     */
    boolean eagerFetchPropertyAddress();
	
	/**
	 *  Sets the flag indicating whether address is not validated/geoCoded
	 * @param flag
	 */
	 public void setIsNonValidatedAddressOnly(boolean flag);

    /**
     * The setter names include "Is", so JavaBeans introspection does not pair them with the
     * matching is getters. Call both by name.
     */
    public void setIsServiceLocationOnly(boolean flag);

    public boolean isServiceLocationOnly();

    public void setIsNetworkLocationOnly(boolean flag);

    public boolean isNetworkLocationOnly();
  
    /**
     * This takes the GeographicPlace entity itself rather than a CriteriaItem, unlike the address
     * fields.
     */
    public void setParentGeographicPlace(GeographicPlace parentGeographicPlace);
    
    public GeographicPlace getParentGeographicPlace();

}
