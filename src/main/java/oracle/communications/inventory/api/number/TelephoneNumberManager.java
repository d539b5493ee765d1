package oracle.communications.inventory.api.number;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.TNAssignment;
import oracle.communications.inventory.api.entity.TNCondition;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.exception.AttributeRequiredException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.NotFoundException;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.DuplicateEntityException;
import oracle.communications.inventory.api.number.container.TelephoneNumberData;
import oracle.communications.inventory.api.number.container.TelephoneNumberResult;

/**
 * Defines methods to manage the telephone number in inventory. The implementation of this interface uses the EntityManager to interact with the persistence mechanism. For example, the make methods in this implementation will use EntityManager.make to return DAOs (Data Access Objects) rather than instantiate objects directly.
 *
 * @note <p><b>To perform operations, it must be run in a
 *             transaction and therefore an EJBTransaction is started.
 *             The transaction is committed before returning.</b></p>
 */
public interface TelephoneNumberManager extends InventoryManager {
    /**
     * Creates a new TelephoneNumber.
     *
     * @param telephoneNumber updated TelephoneNumber.
     * @return created TelephoneNumber
     * @throws ValidationException if creation of telephoneNumber failed
     * @throws DuplicateEntityException if telephoneNumber already exist
     */
    public TelephoneNumber createTelephoneNumber(TelephoneNumber telephoneNumber)
        throws DuplicateEntityException, ValidationException;

    /**
     * Update TelephoneNumber properties and ITelephoneNumberCapabilities
     * of TelephoneNumber.
     *
     * @param telephoneNumber TelephoneNumber to be updated, could not be null.
     * @exception ValidationException thrown when update TelephoneNumber with invalid properties.
     */
    public void updateTelephoneNumber(TelephoneNumber telephoneNumber)
        throws ValidationException;

    /**
     * Creates the TelephoneNumberSearchCriteria used to perform searches.
     */
    public TelephoneNumberSearchCriteria makeTelephoneNumberSearchCriteria();

    /**
     * Creates the TelephoneNumberDataImpl used to perform createTelephoneNumbers.
     */
    public TelephoneNumberData makeTelephoneNumberData();

    /**
     * Creates a TNCondition.
     */
    public TNCondition makeTNCondition();

    /**
     * Creates a Telephone number.
     */
    public TelephoneNumber makeTelephoneNumber();

    /**
     * Searches for a set of TelephoneNumber entities that match the criteria specified in the "searchCriteria" parameter. This
     * parameter is the implementation of the interface TelephoneNumberSearchCriteria and you obtain an instance of this
     * TelephoneNumberSearchCriteria implementation from the Factory method:
     * <code>TelephoneNumberManager.makeTelephoneNumberSearchCriteria</code>
     *
     * <p><b>Note:</b>
     * This method utilizes pagination which means that the searchCriteria sets the page size that limits the number of
     * objects returned in each invocation.
     * You can use the searchCriteria setMaxResultsToReturn to set pagination with a page size greater than zero. Then, the page size
     * limits the number of objects returned in each invocation and uses the page iterator value to return select blocks of
     * objects.
     * </p><p>
     * To iterate through a larger set of objects, start with iterator=0 and then get subsequent pages by incrementing the iterator
     * value by 1. </p><p>
     * The results contain a List of TelephoneNumber entities that the searchCriteria defines. If
     * there are no entities that match the criteria, then the method returns an empty List.
     * </p>
     *
     * @param telephoneNumberSearchCriteria search criteria
     * @return List of matched TelephoneNumber.
     * @throws ValidationException if search criteria is invalid
     */
    public List<TelephoneNumber> findTelephoneNumbers(TelephoneNumberSearchCriteria telephoneNumberSearchCriteria)
        throws ValidationException;

    /**
     * Creates TelephoneNumbers based the parameters offered in the TelephoneNumberDataImpl object.
     *
     * @param tnData holds the properties to create TelephoneNumber.
     * @return TelephoneNumbers
     */
    TelephoneNumberResult createTelephoneNumbers(TelephoneNumberData tnData)
        throws NotFoundException, ValidationException;

    /**
     * Given a list of one or more TelephoneNumber objects, this method returns a Collection of TNAssignment objects that contain
     * assignment information about each phone number. Although the supplied parameter is usually a single phone number, 
     * this method accepts multiple TelephoneNumbers to cover the case an individual phone number results in a range of
     * TN Assignment objects.
     *
     * @param telephoneNumbers List of TelephoneNumber.
     * @return assignments List of Assignments.
     */
    public Collection<TNAssignment> findTNAssignments(Collection<TelephoneNumber> telephoneNumbers)
        throws ValidationException;

    /**
     * Given a list of phone number strings, this method returns a Collection of TelephoneNumber objects for each phone number. The
     * value "includeAll" determines whether the method includes phone numbers that are assigned (or in other states, such as portable
     * or pending port-out). In this interface, a false value for "includeAll" only returns TelephoneNumber objects that are in an
     * unassigned state.
     *
     * @param telephoneNumbers List of telephone number
     * @param includeAll boolean condition - includes all phone numbers
     * @return List of TelephoneNumber
     */
    public List<TelephoneNumber> findTelephoneNumbers(String[] telephoneNumbers, boolean includeAll) throws ValidationException;

    /**
     * Given a TelephoneNumber, this method returns all active TNConditions for 
     * the phone number or an empty list if no TNConditions exist.
     *
     * @param telephoneNumber Telephone number for which TNCondition to be find.
     * @return all TNCondition or an empty list
     * @throws ValidationException if searching of TNCondition failed
     */
    public List<TNCondition> getTNConditions(TelephoneNumber telephoneNumber)
        throws ValidationException;

    /**
     * Creates a series of TelephoneNumbers based on a starting phone number as the Telephone Number attribute, an ending
     * phone number and a TelephoneNumber specification.
     *
     * @param startingTN The starting phone number in the number sequence, which is the value for the attribute "name". For 
     * example, if you create phone numbers 555-1000, 555-1001, 555-1002, 555-1003, "startNumber" is ‘555-1000.’
     * @param endingTN The ending phone number in the number sequence. For example, if you created phone numbers 5550001001,
     * 5550001002, 5550001003, 5550001004, "endNumber" is ‘5550001004’.
     * @param template A TelephoneNumber object whose properties, state of object are copied on newly created
     * TN. Generated TN means used their id as name.
     * @return List of TelephoneNumber created
     */
    public List<TelephoneNumber> createTelephoneNumbers(String startingTN, String endingTN,
    		TelephoneNumber template) 
            throws ValidationException;    

    /**
     * Creates a series of TelephoneNumbers based on a starting phone number as the Telephone Number attribute, the ending
     * phone number of the series, and a TelephoneNumber specificiation. If the workspace already contains a phone
     * number in the series then it does not create that TelephoneNumber. For example, if the starting number is 3000 instead of
     * a first number in the series of 3000-3004 the only four numbers created are 3001- 3004.
     *
     * @param startingTN The starting number of the sequence. For example, if the starting telephone number is 555-1000, 
     * to create five phone numbers totalling 555-1000, 555-1001, 555-1002, 555-1003, 555-1004, enter 555-1004 as endingTN.
     * @param endingTN The ending phone number in the number sequence.
     * @param template A TelephoneNumber object whose properties, state of object are copied on newly created
     * TN.
     * @param invGrp Inventory Group for TN
     * @param conditions Conditions for TN
     * @return List of TelephoneNumber created
     */
    public List<TelephoneNumber> createTelephoneNumbers(String startingTN, String endingTN,
    		TelephoneNumber template, Set<InventoryGroup> invGrp, List<TNCondition> conditions) 
            throws AttributeRequiredException, DuplicateEntityException, ValidationException; 
    
    /**
     * Update Collection of TelephoneNumber in inventory database.
     *
     * @param telephoneNumbers Collection of TelephoneNumber to be updated.
     * @param inventoryGroup Inventory Group, if null then doesn't update if not empty {@link Set}
     * set in list if inventory groups association should be removed
     * @param conditions Condition Types 
     * @exception ValidationException thrown when some list of telephone number 
     * has wrong properties.
     */
    public void updateTelephoneNumbers(List<TelephoneNumber> telephoneNumbers, Set<InventoryGroup> inventoryGroup, List<TNCondition> conditions) throws ValidationException;

    
    /**
     * Update Collection of TelephoneNumber properties  in inventory database.
     *
     * @param telephoneNumbers Collection of TelephoneNumber to be updated.
     * @exception ValidationException thrown when some list of telephone number
     * has wrong properties.
     *
     * @return List of TelephoneNumber
     */
	public List<TelephoneNumber> updateTelephoneNumbers(
			Collection<TelephoneNumber> telephoneNumbers)
            throws ValidationException;    
    
    /**
     * Delete the given set of TelephoneNumber. The Assigned TelephoneNumber and used TelephoneNumber can not be deleted.
     *
     * @param telephoneNumbers set of telephone numbers to delete.
     * @exception RelationshipConstraintViolationException thrown when
     * there are associations between given TN and other entities in database.
     */
    public void deleteTelephoneNumbers(TelephoneNumber... telephoneNumbers)
        throws RelationshipConstraintViolationException, ValidationException;

    /**
     * Returns telephone number with specified OID
     *
     * @param oid OID of the TelephoneNumber
     *
     * @return found telephone number
     */
    public TelephoneNumber getTelephoneNumber(String oid)
            throws ValidationException;

    /**
     * Returns true if at least one from the given TelephoneNumbers are
     * in "Reserved"or"TN Test" states, and have not empty resource reservation.
     * Used by does not delete TN if it is being ported out.
     *
     * @param telephoneNumbers Telephone numbers to check.
     *
     * @return true if at least one from the given numbers have active consumers.
     */
    public boolean hasActiveConsumers(TelephoneNumber... telephoneNumbers);
    
    /**
     * Given a phone number id string, this method returns TelephoneNumber 
     * objects if it exist in the database. 
     *
     * @param id id of Telephone Number to find
     * @return TelephoneNumber object if exist else null
     */
    public TelephoneNumber getExistingTelephoneNumbers(String id);
    
    /**
     * Disassociates a phone number from the service specification it is currently 
     * associated with. You should always call this method with the logical 
     * transaction and method being active.
     *
     * @param telephoneNumber TelephoneNumber for which to remove the service spec.
     */
    public void disassociateTN(TelephoneNumber telephoneNumber)
            throws RelationshipConstraintViolationException, ValidationException;
    
    /**
     * Recalls disconnected telephone numbers both physical and non-physical 
     * based on the porting interval. Disconnected phone numbers in terminated
     * state , for fixed telephone number represented by the Physical TN number
     * specification are deleted and for other phone numbers are placed in reserved
     * state.
     *
     */
    public void recallDisconnectedTelephoneNumber();
    
    /**
     * Creates a collection of TelephoneNumbers object.
     *
     * @param telephoneNumbers List of TelephoneNumber to be created.
     * @return List created TelephoneNumber.
     * @exception ValidationException Thrown if creation of some telephone number has 
     * invalid properties or parent already has child with same name.
     *
     */
    public List<TelephoneNumber> createTelephoneNumbers(
    		Collection<TelephoneNumber> telephoneNumbers) throws ValidationException;
    
    
    /**
     * Deletes a collection of TelephoneNumbers object.
     *
     * @param telephoneNumbers List of TelephoneNumber to be deleted.
     * @exception ValidationException Thrown when one of TNs has dependence
     * violation.
     *
     */
	public void deleteTelephoneNumbers(
			Collection<TelephoneNumber> telephoneNumbers) throws ValidationException;

	/**
	 * 
	 * @param telephoneNumber Telephone Number Object
	 * @param businessAction the business action, a ResourceAction that must be SNAPBACK
	 * @return true or false, per the state transition allowed or not
	 * @throws LifeCycleConstraintViolationException
	 */
	public boolean transitionOnSnapBack(TelephoneNumber telephoneNumber,
			Object businessAction) throws LifeCycleConstraintViolationException;
	
	/**
	 * Returns the inventory groups.
	 */
	public TreeMap<String, Object> getInventoryGroups();
}
