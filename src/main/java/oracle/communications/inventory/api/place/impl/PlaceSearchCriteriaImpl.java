/*
 * Holds criteria for searching geographic places. Name, description, id and formatted identifier
 * are CriteriaItems that the setters rename to a fixed property and store through the inherited
 * setCriteriaItem, rejecting null. Their getters read them back by that property. Spec, role spec,
 * place oids, place specifications, spec type, the flags and the parent place live in plain fields
 * instead, stored exactly as passed, null included.
 */
package oracle.communications.inventory.api.place.impl;

import java.util.List;

import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.SpecificationType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.place.PlaceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class PlaceSearchCriteriaImpl extends InventorySearchCriteriaImpl implements PlaceSearchCriteria {

    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String DESCRIPTION = "description";
    protected static final String FORMATTED_IDENTIFIER = "formattedIdentifier";
    protected static final String SPEC = "spec";
    private GeographicPlace parentGeographicPlace;
    /**
     * Defaults to true, and stays true unless setExcludePropertyClasses(false) is called.
     */
    private boolean excludePropertyClasses = true;
    CriteriaItem name;
    CriteriaItem description;
    CriteriaItem id;
    CriteriaItem formattedIdentifier;
    List<String> placeOIDs;
    CriteriaItem spec;
    SpecificationType specType;
    PlaceSpecification[] placeSpecs;
    CriteriaItem roleSpec;
    boolean site;
    /**
     * These four flags default to false and are returned exactly as set. Nothing in this class
     * combines them.
     */
    boolean locationId;
    boolean address;
    boolean addressrange;

    
    public PlaceSearchCriteriaImpl() {
    }


    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }


    @Override
    public void setName(CriteriaItem criteriaItem) throws IllegalArgumentException {
        // Null is rejected here, while setSpec and setRoleSpec accept null.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        // The item's name is overwritten with name, so the stored item is always under the
        // property that getName looks up.
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }


    @Override
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }


    @Override
    public void setDescription(CriteriaItem criteriaItem) throws IllegalArgumentException {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(DESCRIPTION);
        setCriteriaItem(criteriaItem);
    }


    public CriteriaItem getId() {
        return getCriteriaItem(ID);
    }


    public void setId(CriteriaItem criteriaItem) throws IllegalArgumentException {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(ID);
        setCriteriaItem(criteriaItem);
    }


    public CriteriaItem getFormattedIdentifier() {
        return getCriteriaItem(FORMATTED_IDENTIFIER);
    }


    public void setFormattedIdentifier(CriteriaItem criteriaItem) throws IllegalArgumentException {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(FORMATTED_IDENTIFIER);
        setCriteriaItem(criteriaItem);
    }
    
    /**
     * The list reference is kept as passed, so later changes the caller makes to that list show
     * through this getter.
     */
    @Override
    public List<String> getPlaceOIDs(){
    	return placeOIDs;
    }
    
    @Override
    public void setPlaceOIDs(List<String> placeOIDs ){
    	this.placeOIDs =placeOIDs ;
    }
    
    @Override
    public PlaceSpecification[] getPlaceSpecs(){
    	return placeSpecs;
    }
    
    /**
     * The array is stored by reference, so the caller's later element changes are visible here.
     */
    @Override
    public void setPlaceSpecs(PlaceSpecification[] placeSpecs){
    	this.placeSpecs = placeSpecs;
    }
    
    @Override
    public CriteriaItem getSpec() {
        return spec;
    }


    /**
     * Unlike the name setter, this neither renames the spec item nor passes it to setCriteriaItem.
     * The item is held only in this field, and null is accepted.
     */
    @Override
    public void setSpec(CriteriaItem spec) {
        this.spec = spec;
    }
    @Override
    public SpecificationType getSpecType() {
        return specType;
    }


    @Override
    public void setSpecType(SpecificationType specType) {
        this.specType= specType;
    }
    
    @Override
    public CriteriaItem getRoleSpec() {
        return roleSpec;
    }


    @Override
    public void setRoleSpec(CriteriaItem roleSpec) {
        this.roleSpec= roleSpec;
    }


	@Override
	public boolean getSite() {
		return site;
	}


	@Override
	public void setSite(boolean site) {
		this.site = site;
	}

	@Override
	public boolean getLocationId() {
		return locationId ;
	}


	@Override
	public void setLocationId(boolean locationId) {
		 this.locationId =  locationId;
		
	}
	
	@Override
	public boolean getAddress() {
		return address ;
	}
	@Override
	public void setAddress(boolean address) {
		 this.address = address;
		
	}
	@Override
	public boolean getAddressRange() {
		return addressrange;
	}
	@Override
	public void setAddressRange(boolean addressrange) {
		 this.addressrange = addressrange;
		
	}
	
	@Override
	public void setParentGeographicPlace(GeographicPlace parentGeographicPlace) {
		this.parentGeographicPlace = parentGeographicPlace;
	}
	
	/**
	 * Returns the place given to setParentGeographicPlace, or null if none was set.
	 */
	@Override
	public GeographicPlace getparentGeographicPlace() {
		return this.parentGeographicPlace;
	}
	
	@Override
	public void setExcludePropertyClasses(boolean excludePropertyClasses) {
		this.excludePropertyClasses = excludePropertyClasses;
	}
	
	@Override
	public boolean isExcludePropertyClasses() {
		return this.excludePropertyClasses;
	}
}
