/*
 * Holds criteria for searching related places. Unlike the other place criteria classes, it keeps
 * every value in its own fields rather than the inherited criteria store, including the name, id,
 * formatted identifier and description CriteriaItems. The setters for those four items reject null
 * and rename the item to a fixed property before storing it. Spec, role spec, place specification
 * and the flags are stored as passed.
 */
package oracle.communications.inventory.api.place.impl;

import java.util.List;

import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class RelPlaceSearchCriteriaImpl extends InventorySearchCriteriaImpl implements RelPlaceSearchCriteria{
	
    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String DESCRIPTION = "description";
    protected static final String FORMATTED_IDENTIFIER = "formattedIdentifier";
    protected static final String SPEC = "spec";
    /**
     * A single PlaceSpecification, separate from the placeSpecs array. It is null until
     * setPlaceSpecification is called.
     */
    private PlaceSpecification placeSpecification;
    boolean site;
    boolean locationId;
    boolean address;
    boolean addressrange;
    CriteriaItem name;
    CriteriaItem id;
    CriteriaItem formattedIdentifier;
    List<String> placeOIDs;
    CriteriaItem spec;
    PlaceSpecification[] placeSpecs;
    CriteriaItem roleSpec;
    CriteriaItem description;
    
	@Override
	public CriteriaItem getName(){
		return name;
	}
	
	 /**
	  * The item is renamed to name and kept in the name field, which getName returns directly.
	  * setCriteriaItem is never called.
	  */
	 public void setName(CriteriaItem name) throws IllegalArgumentException {
	        if (name == null) {
	            throw new IllegalArgumentException();
	        }

	        name.setName(NAME);
	        this.name = name;
	    }
	@Override
	public CriteriaItem getId(){
		 return id ;
	}
	 public void setId(CriteriaItem id) throws IllegalArgumentException {
	        if (id == null) {
	            throw new IllegalArgumentException();
	        }

	        id.setName(ID);
	        this.id = id;
	    }
	@Override
	public CriteriaItem getFormattedIdentifier(){
		return formattedIdentifier;
	}
	@Override
	public void setFormattedIdentifier(CriteriaItem formattedIdentifier) throws IllegalArgumentException{
		if (formattedIdentifier == null) {
            throw new IllegalArgumentException();
        }

        formattedIdentifier.setName(FORMATTED_IDENTIFIER);
        this.formattedIdentifier = formattedIdentifier;
		
	}
	

    
    @Override
    public CriteriaItem getSpec() {
        return spec;
    }


    /**
     * Spec and role spec are stored with no renaming and no null check.
     */
    @Override
    public void setSpec(CriteriaItem spec) {
        this.spec = spec;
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
    public PlaceSpecification getPlaceSpecification() {
        return placeSpecification;
    }


    @Override
    public void setPlaceSpecification(
            PlaceSpecification placeSpecification) {
        this.placeSpecification= placeSpecification;
    }

	/**
	 * As with name, id and formatted identifier, null is rejected and the name is forced to
	 * description before the item is stored.
	 */
	@Override
	public void setDescription(CriteriaItem description) {
		if (description == null) {
            throw new IllegalArgumentException();
        }

        description.setName(DESCRIPTION);
        this.description = description;
		
	}

	@Override
	public CriteriaItem getDescription() {
		return description;
	}

	  
}
