package oracle.communications.inventory.api.specification;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecValue;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.SpecificationType;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * This class is the interface for interactions with <code>Specifications</code>, <code>SpecificationRels</code> and sub-types.
 * 
 *
 */

public interface SpecManager {

	/**
	 * Method for instantiating a <code>Specification</code>, or derived sub-type.
     * @param specClass The class, or sub-type, of the returned object.
     * @param <E> Generic, based on specClass, and used to indicate the instance type of the returned object.
     * @return The new object.
	 * @throws IllegalAccessException An attempt to instantiate an interface, or abstract class, will cause this exception to be thrown.
	 * @throws InstantiationException A problem occurred whilst creating a new instance of the Specification.
	 */
	public <E extends Specification> E makeSpecification(Class<E> specClass) throws InstantiationException, IllegalAccessException;
	
	/**
	 * The collection of {@code Specifications} to create.
	 * @param specifications The inventory specifications to make persistent
	 * @return array of Specifications having updated persistent states
	 * @throws IllegalAccessException An attempt to instantiate an interface, or abstract class, will cause this exception to be thrown.
	 * @throws InstantiationException A problem occurred when creating a new instance of the specification.
	 */
	public List<Specification> createSpecification(Specification... specifications) throws InstantiationException, IllegalAccessException;
	
	/**
	 * Method to update the Specifications
	 * @param specifications Specifications to update
	 * @return array of specifications having updated persistent states
	 * @throws IllegalAccessException An attempt to instantiate an interface, or abstract class, will cause this exception to be thrown.
	 * @throws InstantiationException A problem occurred when creating a new instance of the specification.
	 */
	public List<Specification> updateSpecification(Specification... specifications) throws InstantiationException, IllegalAccessException;
	
	/**
	 * Method to update the Specification
	 * @param specification Specification to update
     * @param typeData the specification type
	 * @return specification having updated persistent state
	 * @throws IllegalAccessException An attempt to instantiate an interface, or abstract class, will cause this exception to be thrown.
	 * @throws InstantiationException A problem occurred when creating a new instance of the specification.
	 */
	public Specification updateSpecification(Specification specification, SpecificationType typeData) throws InstantiationException, IllegalAccessException;
	
	/**
	 * Deletes persistent Specification(s).
	 * @param spec The specification to delete
	 * @throws Exception the exception
	 */
	public void deleteSpecification(Specification... spec) throws Exception;
	
	/**
	 * Method for instantiating a <code>SpecificationRel</code>
	 * @return Newly created instance of SpecificationRel with no state or links.
	 * @throws IllegalAccessException An attempt to instantiate an interface, or abstract class, will cause this exception to be thrown.
	 * @throws InstantiationException A problem occurred whilst creating a new instance of the Specification.
	 */
	public SpecificationRel makeSpecificationRel() throws InstantiationException, IllegalAccessException;
	
	/**
	 * The collection of {@code SpecificationRel} instances to create. All SpecificationRel instances should have valid parent and child specifications, as well as valid relationship types.
	 * @param specificationRel The specification relationships
	 * @return array of SpecificationRels with updated persistent states.
	 * @throws InstantiationException Specification for a SpecificationRel is invalid.
	 * @throws IllegalAccessException Specification for a SpecificationRel is invalid/
	 */
	public List<SpecificationRel> createSpecificationRel(SpecificationRel... specificationRel) throws InstantiationException, IllegalAccessException ;
	
	/**
	 * Updates a collection of SpecificationRels
	 * @param specificationRels {@link SpecificationRel}'s to update
	 * @return Array of SepcificationRels which have been updated.
	 * @throws InstantiationException Specification for a SpecificationRel is invalid.
	 * @throws IllegalAccessException Specification for a SpecificationRel is invalid/
	 */
	public List<SpecificationRel> updateSpecificationRel(SpecificationRel... specificationRels) throws InstantiationException, IllegalAccessException;
	
	/**
	 * Deletes a collection of SpecificationRels from the database. The SpecificationRels must be part of existing parent/child Specification relationships, otherwise an exception will be thrown.
	 * @param specificationRels The persistent Specification relationships to delete.
	 * @throws RelationshipConstraintViolationException try to delete a specificationRel when the child is a component, a mandatory relationship or a mandatory specification.
	 */
	public void deleteSpecificationRel(SpecificationRel... specificationRels) throws RelationshipConstraintViolationException;
	 
	/**
	 * @return SpecSearchCriteria instance
	 */
	public SpecSearchCriteria makeSpecSearchCriteria();

    /**
     * Method to instantiate a new instance of CharacteristicSpecification.
     * @return instance of CharacteristicSpecification with no state or links
     * @throws InstantiationException A problem occurred when creating a new instance.
     * @throws IllegalAccessException An attempt to instantiate an interface, or abstract class.
     */
    public CharacteristicSpecification makeCharacteristicSpecification() throws InstantiationException, IllegalAccessException;
	
    /**
     * Method to instantiate a new instance of CharacteristicSpecUsage.
     * @return instance of CharacteristicSpecUsage with no state or links
     * @throws InstantiationException A problem occurred when creating a new instance.
     * @throws IllegalAccessException An attempt to instantiate an interface, or abstract class.
     */
	public CharacteristicSpecUsage makeCharacteristicSpecUsage() throws InstantiationException, IllegalAccessException;
	 
	/**
     * Method to instantiate a new instance of CharacteristicSpecValue
     * @return new instance of CharacteristicSpecValue
     * @throws InstantiationException A problem occurred when creating a new instance
     * @throws IllegalAccessException An attempt to instantiate an interface, or abstract class. 
	 */
	public CharacteristicSpecValue makeCharacteristicSpecValue() throws InstantiationException, IllegalAccessException;
	 
	/**
	 * This method attempts to find a specification of the given name, to the given instance type (specClass), if any exists.
	 * <p>NOTE: This method does not filter based on the spec's lifecycle. Thus, one may be very surprised to find out the Specification
	 * found by this is not currently active. Use this method where the deactivate version of a Specification is required.</p>
	 * 
	 * @param specClass The instance type of the Specification required.
	 * @param specName name of spec to search for. NOTE: This is spec/instance type agnostic. 
	 * @param <E> Generic used to indicate the instance type.
     * @return Specification to which name and instance type correspond to the given parameters, if any; null otherwise.
     */
    public <E extends Specification> E findSpecification(Class<E> specClass, String specName);

	/**
     * Find all the {@code Specification}s which match the given search criteria
     * @param criteria The search criteria.
     * @return Array of Specifications which match the provided search criteria. Will not be null, but empty, if there are not matches.
     * @throws Exception the exception
     */
    public List<Specification> findSpecifications(SpecSearchCriteria criteria) throws Exception;

    /**
     *  A method to return the latest Active Specification
     *  
     * @param aName Name of the Specification to be searched
     * @param specClass the spec subclass
     * @param eagerFetchResources whether the search eagerly fetches the resources related to the specs
     * @return Specification found otherwise return null.
     * @throws Exception the exception
     */
    public Specification findLatestActiveSpec(final String aName, final Class specClass, final boolean eagerFetchResources) throws Exception;

    /**
     * Retrieves relationships of the given type to specs of the given type, from a given spec.
     * 
     * @param spec the Specification to get related Specs for
     * @param relType The type of relationship to find related specs for.
     * @param specClass The Class used to filter the returned specs, e.g. only ProductSpecifications. 
     * @param activeSpecsOnly If true, only Specs that are currently active will be returned.
     * @return List of instances of Specification related from a spec instance with given SpecRelationshipType, and the given Class.
     */
    public <E extends Specification> List<Specification> getRelatedSpecs(Specification spec, 
                SpecRelationshipType relType, Class<E> specClass, boolean activeSpecsOnly);

    /**
     * Retrieves relationships of the given type to specs of the given type, from a given spec or it's entity spec(s)
     * <p>Differentiates between this method and the similar, above, method in that the entity spec is looked for too.</p>
     * 
     * @param spec the Specification to get related Specs for
     * @param relType The type of relationship to find related specs for.
     * @param specClass The Class used to filter the returned specs, e.g. only ProductSpecifications. 
     * @param activeSpecsOnly If true, only Specs that are currently active will be returned.
     * @return List of instances of Specification related from a spec instance with given SpecRelationshipType, and the given Class. Collection also includes children from the spec's entity specs, if any.
     */
    public <E extends Specification> List<Specification> getRelatedSpecsOrEntitySpecs(Specification spec, SpecRelationshipType relType, 
            Class<E> specClass, boolean activeSpecsOnly);
    
    /**
     * Retrieves relationships of the given type to specs of the given type, from a given spec. The relationships also have the 
     * arg spec as it's child; not parent as in {@code #getRelatedSpecs}, for instance.
     * 
     * @param spec the Specification to get related Specs for
     * @param relType The type of relationship to find related specs for.
     * @param specClass The Class used to filter the returned specs, e.g. only ProductSpecifications. 
     * @param activeSpecsOnly If true, only Specs that are currently active will be returned.
     * @return Collection of instances of Specification related to a spec instance with given SpecRelationshipType, and the given Class.
     */
    public <E extends Specification> List<Specification> getParentRelatedFromSpecs(Specification spec, SpecRelationshipType relType, 
            Class<E> specClass, boolean activeSpecsOnly);
       
    /**
     * Returns the SpecificationRels of the given relationship type for the given spec.
     * 
     * @param spec the Specification to get related SpecificationRels for
     * @param relType The type of relationship to find related specs for.
     * @param activeSpecsOnly If true, only Spec.s that are currently active will be returned.
     * @param parentage if positive, only relationships with exactly this parentage are returned
     * @return List of instances of SpecificationRel with the given SpecRelationshipType, relating to the given Specification
     * @throws InstantiationException could not create the relationship for some reason
     * @throws IllegalAccessException Cannot instantiate the specifiction relationship
     */
    public List<SpecificationRel> getSpecificationRels(Specification spec, SpecRelationshipType relType, boolean activeSpecsOnly, int parentage) throws InstantiationException, IllegalAccessException;

    /**
     *  This method returns a list of Service Instance types (Class) instantiated for Specs of the given specClass
     * Note: NOTE:
     * For this parent specClass, the algorithm used is to get a list of possible non-abstract service subtypes instantiated against the specClass. Then an Object of each of these types is created
     * @param specClass  Class of Spec to be searched for Param specClass.
     * @param entityClass   Class of Entity to be searched for Param  entityClass.
     * @return List of instance types (Class).
     */
    public List<String> getInstanceTypeKeysList(Class specClass, Class entityClass);
    
    /**
     * This method returns a list of Service Instance types (Class) instantiated for Specs of the given specClass
     * NOTE: NOTE:
     * For this parent specClass, the algorithm used is to get a list of possible non-abstract service subtypes instantiated against the specClass. Then an Object of each of these types is created
     * @param specClass Class of Spec to be searched for Param specClass.
     * @return List of instance types (Class)
     */
    public List<String> getInstanceTypeKeysList(Class specClass);
    /**
     * This method returns a Map of Service Instance types (Class) and it's names 
     * @return Map of Service Instance types (Class) and it's names
     */
    public Map<String, String> getInstanceTypeNameMap();
    
    /**
     * This method returns a Map of InstanceType (Class) mapped to Class
     * @return Map of InstanceType (Class) mapped to Class
     */
    public Map<String, Class> getInstanceTypeClassMap();
    
    /**
     * A check on any existing specs related from by the given inventoryGroupSpecification. If any exist, their names are checked aginst the given specName; if the specName exists, an validation exception with type #specClassAlreadyExists is thrown.
     * 
     * @param criteria spec search critera
     * @return Specification validated if an exception not thrown
     * @throws Exception a spec already exists
     */
    public Specification validateExistingInventoryGroupSpecName(SpecSearchCriteria criteria) throws Exception;
   
    /** 
     * This method validates if the spec has End Date Active 
     * NOTE: If End Date Active is between Spec.startDate (inclusive) and end of time (exclusive) OR Spec.startDate is before start of time (exclusive) and End Date Active is less than end of time(exclusive)
     * @param modelSpec 
     * @return isSpecificationActive, if True then endDateActive is invalid
     */
    public boolean isSpecificationActive(final Specification modelSpec);
    
    /**
     * Unlike the find methods, this declares no checked exception, so callers need not handle one.
     */
    public boolean hasInServiceServices(ServiceSpecification serviceSpec);

    /**
     * Gets the edit mas for a telephone number spec.
     * 
     * @param telNumSpec telephone number spec
     * @return edit mask
     */
    public String getEditMask (TelephoneNumberSpecification telNumSpec);
    
    /**
     * Method to sort spec rels by given field.
     * Childrens (pipe and discrete specs) in a Bundle spec should be sorted during presentation in UI.
     * One of the field under Spec/Spec rel/pipe or discrete spec can be used. Child Spec will be the default one
     * 
     * @param specRels
     * @param field - SORT_BY_POSITION/SORT_BY_CHILD_SPEC_NAME. Defaults to SORT_BY_CHILD_SPEC_NAME, if not provided.
     * @throws ValidationException 
     */
    public void sortSpecificationRels(Collection<SpecificationRel> specRels, String field) throws ValidationException;


    /**
     * Creates a new instance of {@code PipeSpecSearchCriteria}.
     * 
     * @return a new PipeSpecSearchCriteria
     */
    PipeSpecSearchCriteria makePipeSpecSearchCriteria();


    /**
     * Takes criteria made by makePipeSpecSearchCriteria, including its two classification filter
     * flags. Like findSpecifications, it declares a checked Exception that callers must handle or
     * rethrow.
     */
    List<Specification> findPipeSpecifications(PipeSpecSearchCriteria criteria) throws Exception;


}
