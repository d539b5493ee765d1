package oracle.communications.inventory.api.specification;

import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * A Specification search criteria class that corresponds to persistent storage of Specifications.
 * 
 *
 */
public interface SpecSearchCriteria extends InventorySearchCriteria  {

	/**
	 * @return Name of the specification
	 */
  	public CriteriaItem getName();

	/**
     * Sets specification {@code name} to search on.
     * @param aName specification name
     */
	public void setName(final CriteriaItem aName);
	
	/**
	 * @return CriteriaItem with the description criteria
	 */
	public CriteriaItem getDescription();

	/**
	 * Sets specification {@code description} to search on.
	 * @param description The description to add to the search criteria.
	 */
	public void setDescription(final CriteriaItem description);
	
    /**
     * Returns the Specification class type for the SpecSearchCriteria.
     * 
     * @return Class type: {@code Class} of {@code Specification}
     * @param <E> Generic used to indicate the instance of the Specification being returned.
     */
    public <E extends Specification> Class<E> getSpecClass() ;
        
     /**
     * Sets {@code Class} which the find should search on. NOTE: this does not
     * filter on Specification types such as Component, Characteristic, etc.
     * 
     * @param resultClass
     *            Class type to be found.
     * @param <E> Generic used to indicate which instance of the Specification class is being added to.
     */
    public <E extends Specification> void setSpecClass ( final Class<E> resultClass);
    
    /**
     * Get the parent Specification for the current SpecSearchCriteria specification search
     * @param <E> Generic used to indicate which instance of the Specification class is being added to.
     * @return parent Specification
     */
    public <E extends Specification> E getParentSpec();
    
    /**
     * Sets the parent Specification for the current SpecSearchCriteria specification search
     * @param <E> Generic used to indicate which instance of the Specification class is being added to
     * @param parentSpec the new parent spec.
     */
    public <E extends Specification> void setParentSpec(final E parentSpec);
    
	/**
	 * Returns a specification type
	 * @return {@code SpecificationType}
	 */
	public SpecificationType getSpecificationType();

	/**
	 * Sets the type of the specification.
	 * @param specType type of the specification to find.
	 */
	public void setSpecificationType(SpecificationType specType);

	/**
	 * @return CriteriaItem for start date criteria search.
	 */
	public CriteriaItem getStartDate();

	/**
	 * Sets the range of start dates within which the Specs must fall. Dates will only be taken into account
	 * if resolution of the range is set to {@code DateResolution.DAY}.
	 * @param startDate the criteria item with relation to the start date.
	 */
	public void setStartDate(CriteriaItem startDate);

	/**
	 * @return end date criteria. May be null if end date is not one of the criteria for this search.
	 */
	public CriteriaItem getEndDate();
	
	/**
	 * Sets the range of end dates within which the Specs must fall. Dates will only be taken into account
	 * if resolution of the range is set to {@code DateResolution.DAY}. <br>
	 * A range can be set to null if the range is open ended. For example, to find
	 * Specification where {@code endDate <= someDate}, use <br>
	 * {@code new CriteriaItem(CriteriaItem.Operator.LESS_THAN_EQUAL, SomeDate)}
	 * 
	 * @param endDate
	 *            the value
	 */
	public void setEndDate(CriteriaItem endDate);
  
	/**
	 * Returns true if any PhysicalResource Specs or Resource Spec that are related are to be fetched 
	 * @return boolean
	 */
	public boolean getEagerFetchResources();
	
	/**
	 * Sets the fetch plan for PhysicalResource. Setting Eager to true means the PhysicalResourceSpecs that are related to 
	 * this Specification will be fetched.
	 * 
	 * @param eagerFetchResources The boolean value
	 */
	public void setEagerFetchResources(boolean eagerFetchResources);
  
	/**
	 * Returns boolean value from which the fetch plan needs to be figured out
	 * @return boolean value
	 */
	public boolean getValidSpecsOnly();
	
	/**
	 * Sets a flag to toggle inspection of this criteria to determine what if any abstract specs are invalid and evict them from the cache.
	 * 
	 * @param validSpecsOnly flag to invalidate abstract spec's if false
	 */
	public void setValidSpecsOnly(boolean validSpecsOnly);


    /**
     * Returns the CharacteristicSpecification instance set for this SpecSearchCriteria.
     * @return The current CharacteristicSpecification instance
     */
    public CharacteristicSpecification getCharacteristicSpecification();

    /**
     * Sets the CharacteristicSpecification to use as search criteria.
     * 
     * @param aCharacteristicSpec a CharacteristicSpecification
     */
    public void setCharacteristicSpecification(CharacteristicSpecification aCharacteristicSpec);

	/**
     * <h6>Used in architecture for applications where system defined specs should always be filtered in search.</h6>
     * Sets this SpecSearchCriteria to not return non-caller visible specs. If set to true, all {@code anonymous} specs will be filtered.
     * 
     * @param isFiltered The new boolean isFiltered.
     */
	public void setIsFilterSystemDefinedSpecs(boolean isFiltered);

	/**
	 * Returns boolean to indicate whether system specs should be filtered or not.
	 * 
	 * @return boolean value
	 */
	public boolean getIsFilterSystemDefinedSpecs();

}
