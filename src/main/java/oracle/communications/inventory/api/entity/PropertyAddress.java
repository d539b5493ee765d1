/*
 * Holds the postal parts of a property location's address plus three flags for validation,
 * acceptance and primacy, as a GeographicPlace subtype. The static EntityField constants each wrap
 * one address property name. Every accessor is a plain read or write. The location link has no
 * setter.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.EntityField;

/**
 * An address of a property location. Like every place its row is in GEOGRAPHICPLACE, where the
 * native SQL of the location search reads its columns (STREETADDRESS, CITY, ...) and joins it to
 * its location through PROPERTYLOCATION. That column is written through the location's
 * addresses; the location field here only reads it.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
public class PropertyAddress extends GeographicPlace {

    /**
     * Each string must match the Java field name below exactly; renaming a field without its
     * constant leaves the constant naming a property that no longer exists.
     */
    public static final EntityField _streetAddress = new EntityField("streetAddress");
    public static final EntityField _subUnit = new EntityField("subUnit");
    public static final EntityField _subArea = new EntityField("subArea");
    public static final EntityField _city = new EntityField("city");
    public static final EntityField _state = new EntityField("state");
    public static final EntityField _postalCode = new EntityField("postalCode");
    public static final EntityField _country = new EntityField("country");

    private String streetAddress;

    private String subUnit;

    private String subArea;

    private String city;

    private String state;

    private String postalCode;

    private String country;

    /**
     * The booleans default to false, so a new address is unvalidated, not accepted and not primary
     * until it is set otherwise.
     */
    private boolean isValidated;

    private boolean isNonValidatedAddressAccepted;

    private boolean isPrimaryAddress;

    /**
     * Because this mapping neither inserts nor updates its column, a new address added to a
     * location reads null here until its row is loaded again.
     */
    @ManyToOne
    @JoinColumn(name = "PROPERTYLOCATION", insertable = false, updatable = false)
    private PropertyLocation propertyLocation;

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getSubUnit() {
        return subUnit;
    }

    public void setSubUnit(String subUnit) {
        this.subUnit = subUnit;
    }

    public String getSubArea() {
        return subArea;
    }

    public void setSubArea(String subArea) {
        this.subArea = subArea;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean getIsValidated() {
        return isValidated;
    }

    public void setIsValidated(boolean isValidated) {
        this.isValidated = isValidated;
    }

    public boolean getIsNonValidatedAddressAccepted() {
        return isNonValidatedAddressAccepted;
    }

    public void setIsNonValidatedAddressAccepted(boolean isNonValidatedAddressAccepted) {
        this.isNonValidatedAddressAccepted = isNonValidatedAddressAccepted;
    }

    public boolean getIsPrimaryAddress() {
        return isPrimaryAddress;
    }

    public void setIsPrimaryAddress(boolean isPrimaryAddress) {
        this.isPrimaryAddress = isPrimaryAddress;
    }

    /**
     * Returns the location the address belongs to, as stored.
     */
    public PropertyLocation getPropertyLocation() {
        return propertyLocation;
    }
}
