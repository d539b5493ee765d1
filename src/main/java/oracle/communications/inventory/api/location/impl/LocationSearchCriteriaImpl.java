/*
 * Carries the filters for a location search: one CriteriaItem per address or geographic attribute,
 * boolean flags that narrow which kinds of location qualify, and optional PropertyLocation and
 * parent GeographicPlace references, on top of the general criteria inherited from
 * InventorySearchCriteriaImpl. The class holds state only. Every setter stores its argument as
 * given, and the matching getter returns that same reference or value, with no validation, copying
 * or cross-field checks. Unset object fields stay null and every flag starts false, so the code
 * that runs the search must read each accessor and decide how to treat those defaults.
 */
package oracle.communications.inventory.api.location.impl;

import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.location.LocationSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class LocationSearchCriteriaImpl extends InventorySearchCriteriaImpl implements LocationSearchCriteria {

    /**
     * Attribute name keys made available to subclasses as protected static constants.
     */
    protected static final String ID                       = "id";
    protected static final String NAME                     = "name";
    protected static final String DESCRIPTION              = "description";

    /**
     * Each CriteriaItem below is package-private and null until its setter runs, and the item is
     * held by reference rather than copied.
     */
    CriteriaItem                  city;
    CriteriaItem                  subUnit;
    CriteriaItem                  subArea;
    CriteriaItem                  state;
    CriteriaItem                  country;
    CriteriaItem                  horizontal;
    CriteriaItem                  latitude;
    CriteriaItem                  longitude;
    /**
     * The field name is all lower case but is paired with setNetworkEntityLocationCode and
     * getNetworkEntityLocationCode.
     */
    CriteriaItem                  networkentitylocationcode;
    CriteriaItem                  postalCode;
    CriteriaItem                  propertyName;
    CriteriaItem                  streetAddress;
    CriteriaItem                  vertical;

    /**
     * The four only-flags and the eager-fetch flag are primitives that default to false, so a new
     * instance has none of them switched on until the matching setter is called.
     */
    boolean                       acceptedAsIsAddressOnly;

    /**
     * This field shares its name with the getter isNonValidatedAddressOnly(), which compiles
     * because Java keeps fields and methods in separate namespaces; the getter simply returns this
     * field.
     */
    boolean                       isNonValidatedAddressOnly;

    /**
     * This flag is read through eagerFetchPropertyAddress(), which has no is or get prefix, so
     * JavaBeans introspection does not expose it as a property even though
     * setEagerFetchPropertyAddress exists.
     */
    boolean                       eagerFetchPropertyAddress;

    boolean                       serviceLocationOnly;
    
    boolean                       networkLocationOnly;

    /**
     * Optional property location filter that stays null unless setPropertyLocation is called.
     */
    PropertyLocation              propertyLocation;
    
    /**
     * Optional parent place filter, set and read only through the parent geographic place
     * accessors at the end of the class.
     */
    GeographicPlace                parentGeographicPlace;


    /**
     * Setters in this class overwrite any earlier value, so passing null clears the stored item.
     */
    @Override
    public void setCity(CriteriaItem city) {
        this.city = city;
    }

    @Override
    public CriteriaItem getCity() {
        return city;
    }

    @Override
    public void setSubUnit(CriteriaItem subUnit) {
        this.subUnit = subUnit;
    }

    @Override
    public CriteriaItem getSubUnit() {
        return subUnit;
    }

    @Override
    public void setSubArea(CriteriaItem subArea) {
        this.subArea = subArea;
    }

    @Override
    public CriteriaItem getSubArea() {
        return subArea;
    }

    @Override
    public void setCountry(CriteriaItem country) {
        this.country = country;
    }

    @Override
    public CriteriaItem getCountry() {
        return country;
    }

    @Override
    public void setHorizontal(CriteriaItem horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public CriteriaItem getHorizontal() {
        return horizontal;
    }

    @Override
    public void setLatitude(CriteriaItem latitude) {
        this.latitude = latitude;
    }

    @Override
    public CriteriaItem getLatitude() {
        return latitude;
    }

    @Override
    public void setLongitude(CriteriaItem longitude) {
        this.longitude = longitude;
    }

    @Override
    public CriteriaItem getLongitude() {
        return longitude;
    }

    /**
     * The lower-case parameter matches the lower-case field it assigns.
     */
    @Override
    public void setNetworkEntityLocationCode(CriteriaItem networkentitylocationcode) {
        this.networkentitylocationcode = networkentitylocationcode;
    }

    @Override
    public CriteriaItem getNetworkEntityLocationCode() {
        return networkentitylocationcode;
    }

    @Override
    public void setPropertyName(CriteriaItem propertyname) {
        // The lower-case parameter propertyname is stored in the camel-case propertyName field.
        this.propertyName = propertyname;
    }

    @Override
    public CriteriaItem getPropertyName() {
        return propertyName;
    }

    @Override
    public void setStreetAddress(CriteriaItem streetaddress) {
        this.streetAddress = streetaddress;
    }

    @Override
    public CriteriaItem getStreetAddress() {
        return streetAddress;
    }

    @Override
    public void setVertical(CriteriaItem vertical) {
        this.vertical = vertical;
    }

    @Override
    public CriteriaItem getVertical() {
        return vertical;
    }

    /**
     * Sets the flag to see if only accepted as is address are required or all addresses. Helpful to determine the non
     * validated address
     * 
     * @param acceptedAddressOnly
     */
    @Override
    public void setAcceptedAsIsAddressOnly(boolean acceptedAddressOnly) {
        this.acceptedAsIsAddressOnly = acceptedAddressOnly;
    }

    /**
     * Indicates if only accepted as is address is required
     * 
     * @return boolean If set to true the flag then accepted as is addresses are considered.
     */
    @Override
    public boolean isAcceptedAsIsAddressOnly() {
        return acceptedAsIsAddressOnly;
    }

    /**
     * Sets the flag indicating if request is for non validated address or not
     * 
     * @param isNonValidatedAddressOnly
     */
    @Override
    public void setIsNonValidatedAddressOnly(boolean isNonValidatedAddressOnly) {
        this.isNonValidatedAddressOnly = isNonValidatedAddressOnly;
    }

    /**
     * Indicates if only non validated address needs to be considered for the search
     * 
     * @return boolean if set to false, all addresses need to be considered
     */
    @Override
    public boolean isNonValidatedAddressOnly() {
        return isNonValidatedAddressOnly;
    }

    @Override
    public void setState(CriteriaItem state) {
        this.state = state;
    }

    @Override
    public CriteriaItem getState() {
        return state;
    }

    @Override
    public void setPostalCode(CriteriaItem postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public CriteriaItem getPostalCode() {
        return this.postalCode;
    }

    /**
     * Plain getter for the eager-fetch flag, named without the usual prefix; it returns false
     * until setEagerFetchPropertyAddress(true) is called.
     */
    @Override
    public boolean eagerFetchPropertyAddress() {
        return eagerFetchPropertyAddress;
    }

    @Override
    public void setEagerFetchPropertyAddress(boolean eagerFetchPropertyAddress) {
        this.eagerFetchPropertyAddress = eagerFetchPropertyAddress;
    }

    public void setPropertyLocation(PropertyLocation propertyLocation) {
        this.propertyLocation = propertyLocation;
    }

    public PropertyLocation getPropertyLocation() {
        return this.propertyLocation;
    }

    @Override
    public boolean isServiceLocationOnly() {
        return this.serviceLocationOnly;
    }

    /**
     * The setter uses the setIs prefix like the other only-flags, while the field it writes is
     * named serviceLocationOnly.
     */
    @Override
    public void setIsServiceLocationOnly(boolean serviceLocationOnly) {
        this.serviceLocationOnly = serviceLocationOnly;
    }

    @Override
    public boolean isNetworkLocationOnly() {
        return networkLocationOnly;
    }

    /**
     * Like the service-location flag, this stays false until set and is returned unchanged by
     * isNetworkLocationOnly.
     */
    @Override
    public void setIsNetworkLocationOnly(boolean networkLocationOnly) {
        this.networkLocationOnly = networkLocationOnly;
    }

	@Override
	public void setParentGeographicPlace(GeographicPlace parentGeographicPlace) {
		// The parent is stored as given and replaces any earlier one, and nothing ties it to the
		// other location criteria held here.
		this.parentGeographicPlace = parentGeographicPlace;
		
	}

	@Override
	public GeographicPlace getParentGeographicPlace() {
		return this.parentGeographicPlace;
	}

}
