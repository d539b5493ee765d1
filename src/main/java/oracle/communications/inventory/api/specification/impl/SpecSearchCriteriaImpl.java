package oracle.communications.inventory.api.specification.impl;

import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.specification.SpecSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Base search criteria for specifications. Name, description and dates are named criteria items;
 * the other options are plain fields with the defaults shown below.
 */
public class SpecSearchCriteriaImpl extends InventorySearchCriteriaImpl implements SpecSearchCriteria {

    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String STARTDATE = "startDate";
    private static final String ENDDATE = "endDate";
    private Class<? extends Specification> specClass;
    private Specification parentSpec;
    private SpecificationType specificationType;
    private boolean eagerFetchResources = false;
    private boolean validSpecsOnly = false;
    /**
     * Unlike the other flags this one starts as true, so filtering of system-defined specs is on
     * unless a caller turns it off.
     */
    private boolean isFilterSystemDefinedSpecs = true;
    private CharacteristicSpecification charSpec;

    /**
     * Gets the unique user readable name of the Specification
     *
     * @return the name
     */
    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    /**
     * Null is rejected with IllegalArgumentException, and the item's own name is replaced with the
     * key the getter looks up.
     */
    @Override
    public void setName(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Gets the full description of the specification
     *
     * @return description
     */
    @Override
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }

    @Override
    public void setDescription(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(DESCRIPTION);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Getter for the class of the Specification to search for.
     *
     * @param <E> the Specification type
     * @return the specClass
     */
    @Override
    public <E extends Specification> Class<E> getSpecClass() {
        // Unchecked cast. The caller's choice of E is not verified, so a mismatch shows up as a
        // ClassCastException only where the result is used.
        return (Class<E>) specClass;
    }

    /**
     * Setter for the class of the Specification to search for.
     *
     * @param <E> the Specification type
     * @param specClass the specClass to set
     */
    @Override
    public <E extends Specification> void setSpecClass(Class<E> specClass) {
        // Stored as given. Null is accepted and simply leaves no class selected.
        this.specClass = specClass;
    }

    /**
     * Getter for the parent Specification object
     *
     * @param <E> the Specification type
     * @return the parentSpec
     */
    @Override
    public <E extends Specification> E getParentSpec() {
        // Unchecked cast, as in getSpecClass. A caller asking for a narrower type than the stored
        // spec gets a ClassCastException at its own assignment, not here.
        return (E) this.parentSpec;
    }

    /**
     * Setter for the parent Specification object
     *
     * @param <E> the Specification type
     * @param parentSpec the parentSpec to set
     */
    @Override
    public <E extends Specification> void setParentSpec(E parentSpec) {
        this.parentSpec = parentSpec;
    }

    /**
     * Getter for the SpecificationType.
     *
     * @return the specificationType
     */
    @Override
    public SpecificationType getSpecificationType() {
        return specificationType;
    }

    /**
     * Setter for the SpecificationType.
     *
     * @param specificationType the specificationType to set
     */
    @Override
    public void setSpecificationType(SpecificationType specificationType) {
        this.specificationType = specificationType;
    }

    /**
     * Starting date when this specification is available for use
     *
     * @return the startDate
     */
    @Override
    public CriteriaItem getStartDate() {
        return getCriteriaItem(STARTDATE);
    }

    /**
     * Same contract as setName: null is rejected and the item is renamed to the start-date key.
     */
    @Override
    public void setStartDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(STARTDATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Ending date when this specification should no longer be used
     *
     * @return endDate
     */
    @Override
    public CriteriaItem getEndDate() {
        return getCriteriaItem(ENDDATE);
    }

    /**
     * Same contract as setName: null is rejected and the item is renamed to the end-date key.
     */
    @Override
    public void setEndDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(ENDDATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * @return True to eagerly fetch resources related to the search.
     */
    @Override
    public boolean getEagerFetchResources() {
        return eagerFetchResources;
    }

    /**
     * Set to True to eagerly fetch resources related to the search. The default
     * is False.
     * @param eagerFetchResources boolean value for eagerFetchResources
     */
    @Override
    public void setEagerFetchResources(boolean eagerFetchResources) {
        this.eagerFetchResources = eagerFetchResources;
    }

    /**
     * @return True if the search results should be limited to valid
     * Specifications. Otherwise, the search includes all Specifications.
     */
    @Override
    public boolean getValidSpecsOnly() {
        return validSpecsOnly;
    }

    /**
     * Indicate if the search results should be limited to valid
     * Specifications. Otherwise, the search includes all Specifications.
     *
     * The default value is False.
     * @param validSpecsOnly boolean value for checking valid specs only
     */
    @Override
    public void setValidSpecsOnly(boolean validSpecsOnly) {
        this.validSpecsOnly = validSpecsOnly;
    }

    /**
     * @return the characteristicSpecification
     */
    @Override
    public CharacteristicSpecification getCharacteristicSpecification() {
        return charSpec;
    }

    /**
     * Used to search for specification associated with characteristic
     * specification
     *
     * @param charSpec the characteristicSpecification to set
     */
    @Override
    public void setCharacteristicSpecification(CharacteristicSpecification charSpec) {
        // Null is accepted and leaves the search without a characteristic constraint.
        this.charSpec = charSpec;
    }
    
    /**
	* {@inheritDoc}
	*/
    @Override
    public void setIsFilterSystemDefinedSpecs(boolean isFilterSystemDefinedSpecs) {
    	this.isFilterSystemDefinedSpecs=isFilterSystemDefinedSpecs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getIsFilterSystemDefinedSpecs() {
    	return isFilterSystemDefinedSpecs;
    }

}
