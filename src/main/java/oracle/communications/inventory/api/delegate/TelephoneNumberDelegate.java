/*
 * Maps XML request types for telephone numbers onto the telephone number manager to create, look
 * up, search, update, delete, reserve and unreserve numbers, and to link numbers to logical
 * devices, logical device accounts, other numbers or inventory groups. Lookups by example go from
 * getEntity to findEntity(TelephoneNumberType), which builds manager search criteria from ID,
 * name, specification, range and characteristics. Criteria-based paths go through
 * getSearchCriteria(SearchCriteriaType) and findEntity(SearchCriteriaType), which can also check a
 * lock policy and apply a reservation. Most failures are logged rather than thrown, and later
 * steps are skipped once the current user environment reports errors, so callers should check that
 * environment as well as the returned list. The criteria-based delete, reserve and unreserve
 * methods clear the caller's lock before searching.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.TNReservation;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.number.TelephoneNumberManager;
import oracle.communications.inventory.api.number.TelephoneNumberSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.inventory.xmlbeans.TelephoneNumberType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * <p>
 * Delegate for Telephone Number entity operations
 *
 *
 */
public class TelephoneNumberDelegate extends BaseEntityDelegate<TelephoneNumber, TelephoneNumberType> implements
                EntityDelegate<TelephoneNumber, TelephoneNumberType>
{

    /** Log Instance */
    private static Log log = LogFactory.getLog(TelephoneNumberDelegate.class);

    /**
     * Returns a fresh, empty XML instance; getEntity uses it as a scratch query template so the
     * caller's request object is never modified.
     */
    @Override
    public TelephoneNumberType makeEntityType()
    {
        return TelephoneNumberType.Factory.newInstance();
    }

    /**
     * Creates Telephone number list based on the requested telephone number types.
     * Process to create a new telephone number
     * 1) If no range start is specified and an ID is specified, the telephone number is created from the ID
     *    unless it already exists; otherwise the numbers of the range are created.
     *
     * @param entities entity types
     * @return list of created telephone numbers
     */
    @Override
    public List<TelephoneNumber> createEntity(List<TelephoneNumberType> entities)
    {
        // Collects numbers from both creation paths: ranges are appended as each request is
        // processed, and ID-based numbers are appended after the loop in one batch.
        List<TelephoneNumber> results = new ArrayList<TelephoneNumber>();
        // One manager instance serves both the per-range creations and the final batch creation.
        TelephoneNumberManager mgr = PersistenceHelper.makeTelephoneNumberManager();
        if(!Utils.isEmpty(entities))
        {
            List<TelephoneNumberType> existingEntities = new ArrayList<TelephoneNumberType>();
            List<TelephoneNumberType> newEntities = new ArrayList<TelephoneNumberType>();
            for(TelephoneNumberType entityType : entities)
            {

                // Null and nil entries are skipped without a log entry, so they add nothing to the
                // result.
                if(entityType == null || entityType.isNil())
                    continue;

                //Id is treated as name.
                if(entityType.getRangeFrom() == null && entityType.getId() != null)
                {
                    // getEntity matches the ID case-insensitively against ID and name. A match
                    // means the number already exists and is only reported; a non-match is queued
                    // so all new ID-based numbers are created together after the loop.
                    List<TelephoneNumber> list = getEntity(entityType);
                    if(Utils.isEmpty(list))
                        newEntities.add(entityType);
                    else
                        existingEntities.add(entityType);
                }
                else {
                    // The range path also takes requests that have neither rangeFrom nor an ID;
                    // rangeFrom and rangeTo are passed to the manager as they stand. The populated
                    // number acts as a template that the manager applies to every number in the
                    // range.
                    TelephoneNumber tn = mgr.makeTelephoneNumber();
                    try
                    {
                        EntityUtils.populate(tn, entityType);
                        List<TelephoneNumber> numbers = mgr.createTelephoneNumbers(
                                        entityType.getRangeFrom(),
                                        entityType.getRangeTo(), tn);
                        results.addAll(numbers);
                    }
                    catch(ValidationException ve)
                    {
                        // A validation failure for one range is logged and the loop moves on to
                        // the next request; numbers already created from earlier ranges stay in
                        // the results.
                        log.error("", ve, "createEntity");
                    }
                }
            }
            // Numbers that already exist are only logged at info level; they are not added to the
            // returned list.
            if(!Utils.isEmpty(existingEntities))
            {
                for(TelephoneNumberType entityType : existingEntities)
                    log.info("", "Telphone Number already exists " +entityType.getId());
            }
            if(!Utils.isEmpty(newEntities))
            {
                //Treat Id as name
                List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
                // A single try covers the whole batch, so a validation failure while populating
                // any one entry, or in the batch create, drops every new ID-based number. Range
                // results collected above are still returned.
                try {
                    for(TelephoneNumberType entityType : newEntities)
                    {
                        TelephoneNumber tn = mgr.makeTelephoneNumber();
                        EntityUtils.populate(tn, entityType);
                        list.add(tn);
                    }
                    // Creates all queued numbers in one manager call rather than one call per
                    // request.
                    List<TelephoneNumber> numbers = mgr.createTelephoneNumbers(list);
                    results.addAll(numbers);
                }
                catch(ValidationException ve)
                {
                    log.error("", ve, "createEntity");
                }
            }
        }
        return results;
    }

    /**
     * Returns the list of telephone numbers based on the requested telephone number type.
     * <p>
     * A temporary Telephone Number type is built from the fields on XMLType; the query runs only if ID or name is set.
     * <p>
     *
     */
    @Override
    public List<TelephoneNumber> getEntity(TelephoneNumberType entityType)
    {
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        try
        {
            // A null or nil request gives an empty list without any query.
            if(entityType == null || entityType.isNil())
                return list;

            // The query runs only when an ID or a name is set. A request with only a specification
            // or a range returns an empty list instead of searching on those fields alone.
            boolean stopQuery = true;
            // Only ID, name, specification and range are copied to the template. The property list
            // and description are not, so characteristics on the request do not narrow this
            // lookup.
            TelephoneNumberType type = makeEntityType();

            if(entityType.isSetId())
            {
                type.setId(entityType.getId());
                stopQuery = false;
            }

            if(entityType.isSetName())
            {
                type.setName(entityType.getName());
                stopQuery = false;
            }

            if(entityType.isSetSpecification())
                type.setSpecification(entityType.getSpecification());

            if(entityType.isSetRangeFrom())
                type.setRangeFrom(entityType.getRangeFrom());

            if(entityType.isSetRangeTo())
                type.setRangeTo(entityType.getRangeTo());

            // The actual search is done by findEntity(TelephoneNumberType), which turns the copied
            // fields into manager criteria.
            if(!stopQuery)
                list = findEntity(type);
        }
        catch(Exception e)
        {
            // Any exception is logged and the list as it stood is returned, which is empty unless
            // the search had already finished.
            log.error("", e, "getEntity");
        }
        return list;
    }

    /**
     * Returns list of telephone numbers entities
     * @param entities
     * @return
     */
    @Override
    public List<TelephoneNumber> getEntity(List<TelephoneNumberType> entities)
    {
        // Results are concatenated in request order and duplicates are kept. A number matched by
        // two requests appears twice, and the delete, reserve and unreserve methods then pass it
        // to the manager twice.
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        try
        {
            if(!Utils.isEmpty(entities))
            {
                //Iterate telephone number entities
                for(TelephoneNumberType entityType : entities)
                    list.addAll(getEntity(entityType));
            }
        }
        catch(Exception e)
        {
            log.error("", e, "getEntity");
        }
        return list;
    }

    /**
     *Find Telephone Numbers based on Search Criteria
     * @param criteria Search Criteria
     * @return List of {@link TelephoneNumber} found from search or empty list
     */
    @Override
    public List<TelephoneNumber> findEntity(SearchCriteriaType criteria)
    {
        // Builds manager criteria from the XML search criteria, runs the search, checks it against
        // any requested lock and optionally reserves the results in the same call.
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        TelephoneNumberManager mgr = PersistenceHelper.makeTelephoneNumberManager();
        TelephoneNumberSearchCriteria searchCriteria = null;
        boolean stopQuery = false;
        try
        {
            // Building the criteria resolves the specification, states and inventory groups; a
            // lookup that fails is logged and its filter is left unset.
            searchCriteria = getSearchCriteria(criteria);
            Collection<TelephoneNumber> results = new ArrayList<TelephoneNumber>();
            // Errors already recorded in the user environment stop the query, and an empty list is
            // returned instead of results from partly built criteria.
            if(!stopQuery && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                results = mgr.findTelephoneNumbers(searchCriteria);
                // Checks the found numbers against the lock requested in the criteria before any
                // reservation is attempted.
                validateLockPolicy(criteria.getLock(), results);

                //Reserve if needed
                if(criteria.getReservation() != null && !criteria.getReservation().isNil() && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
                {
                    ResourceReservationType resType = criteria.getReservation();
                    // Reserves every found number under the TNReservation type; the returned list
                    // holds the same numbers whether or not the reservation succeeded.
                    reserveResources(resType, TNReservation.class, results);
                }
            }
            if(!Utils.isEmpty(results))
                list.addAll(results);

        }
        catch(ValidationException ve)
        {
            // A validation failure from building the criteria, searching, locking or reserving is
            // logged, and only numbers added before the failure are returned. The addAll below
            // runs only after all of these succeed, so the list is normally empty in this case.
            log.error("", ve, "findEntity");
        }
        return list;
    }

    /**
     * Finds Telephone number entities by specification, ID, name, range and characteristics
     * @param entityType
     * @return Entity found or empty
     */
    @Override
    public List<TelephoneNumber> findEntity(TelephoneNumberType entityType)
    {
        // Builds exact-match manager criteria from the example type's fields and runs the search
        // directly, without locking or reserving.
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        try
        {
            if(entityType == null || entityType.isNil())
                return list;

            TelephoneNumberManager mgr = PersistenceHelper.makeTelephoneNumberManager();
            TelephoneNumberSearchCriteria criteria = mgr.makeTelephoneNumberSearchCriteria();

            // If the specification cannot be resolved, the error is logged and the search still
            // runs without a specification filter, so it can match numbers of any specification.
            if(entityType.getSpecification() != null && !entityType.getSpecification().isNil())
            {
                TelephoneNumberSpecification spec = EntityUtils.getSpecification(TelephoneNumberSpecification.class, entityType.getSpecification());
                if(spec == null)
                    log.error("", "Specification not found "+entityType.getSpecification().getName());
                else
                    criteria.setTelephoneNumberSpecification(spec);
            }
            // ID and name are compared with case-insensitive equality, so an ID of "abc" matches a
            // stored "ABC".
            if(entityType.getId() != null)
            {
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(entityType.getId());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                criteria.setId(item);
            }
            // A name that is present but nil in the XML is not used as a filter.
            if(entityType.getName() != null && !entityType.isNilName())
            {
                //Get EntitySearchCriteria schemaType type
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(entityType.getName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                criteria.setName(item);
            }

            if(entityType.getRangeFrom() != null)
            {
                //Get EntitySearchCriteria schemaType type
                CriteriaItem item = criteria.makeCriteriaItem();
                // Range bounds arrive as strings and are parsed to long values; for example,
                // rangeFrom "100" becomes the lower bound 100 with an inclusive greater-or-equal
                // comparison.
                item.setValue(new Long(entityType.getRangeFrom()));
                item.setOperator(CriteriaOperator.GREATER_THAN_EQUAL);
                criteria.setRangeFrom(item);
            }
            if(entityType.getRangeTo() != null)
            {
                //Get EntitySearchCriteria schemaType type
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(new Long(entityType.getRangeTo()));
                item.setOperator(CriteriaOperator.LESS_THAN_EQUAL);
                criteria.setRangeTo(item);
            }
            // When only rangeFrom is given, the upper bound is set to the same value, which turns
            // the range into an exact match. For example, rangeFrom 100 with no rangeTo searches
            // 100 <= n <= 100.
            if(entityType.getRangeFrom() != null && entityType.getRangeTo() == null)
            {
                //Get EntitySearchCriteria schemaType type
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(new Long(entityType.getRangeFrom()));
                item.setOperator(CriteriaOperator.LESS_THAN_EQUAL);
                criteria.setRangeTo(item);
            }
            //Get schemaType Characteristic criteria
            setCharacteristicCriteria(criteria, entityType.getPropertyList());

            List<TelephoneNumber> results = new ArrayList<TelephoneNumber>();
            results = mgr.findTelephoneNumbers(criteria);
            if(!Utils.isEmpty(results))
                list.addAll(results);

            // An empty result is logged at info level with the requested name, which may be null
            // when the search was by ID.
            if (Utils.isEmpty(results))
                log.info("No Telephone number found with name: "+entityType.getName(), "");

        }
        catch(ValidationException ve)
        {
            log.error("", ve, "findEntity");
        }
        return list;
    }

    /**
     *Update description and characteristics of Telephone numbers found by search criteria
     * @param entity Telephone Number XMLtype
     * @return List of {@link TelephoneNumber}
     */
    @Override
    public List<TelephoneNumber> updateEntity(TelephoneNumberType entity, SearchCriteriaType criteriaType)
    {
        // Applies the description and characteristics from the entity to every number that the
        // search criteria finds, then persists them in one manager call.
        List<TelephoneNumber> results = new ArrayList<TelephoneNumber>();
        TelephoneNumberManager tnManager = PersistenceHelper.makeTelephoneNumberManager();
        // Returns before any search or locking, so the finally block below is never reached for a
        // null or nil entity.
        if(entity == null || entity.isNil())
            return results;

        try
        {
            // Each immutable field set on the entity is logged as an error, but nothing is thrown,
            // so the update carries on.
            validateForUpdate(entity);
            // The search may lock, and if the criteria carries a reservation it may also reserve,
            // the numbers it finds before they are changed.
            List<TelephoneNumber> tnList = findEntity(criteriaType);
            for(TelephoneNumber tn: tnList)
            {
                // The description is only replaced when a non-empty one is supplied, so this
                // operation cannot clear an existing description.
                if(!Utils.isEmpty(entity.getDescription()))
                    tn.setDescription(entity.getDescription());
                // The cast relies on every telephone number being CharacteristicExtensible;
                // characteristics from the property list are applied to each found number.
                EntityUtils.setCharacteristic((CharacteristicExtensible) tn, entity.getPropertyList());
                results.add(tn);
            }
            // The result is replaced by the list the manager returns after persisting.
            results = tnManager.updateTelephoneNumbers(results);
        }
        catch (Exception ve)
        {
            // On any exception the list is returned as it stood. It holds the numbers changed so
            // far, or all of them if the persisting call failed.
            log.error("", ve, "updateEntity");
            return results;
        }
        finally
        {
            // Runs on success and on failure alike, releasing the locks taken for the criteria's
            // lock request on the numbers in the result.
            releaseLocks(criteriaType.getLock(), results);
        }
        return results;
    }

    /**
     * Deletes the list of specified entities.
     * {@inheritDoc}
     */

    @Override
    public List<TelephoneNumber> deleteEntity(List<TelephoneNumberType> entities)
    {
        // Each request is resolved through getEntity, so a request needs an ID or a name to select
        // anything.
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        try
        {
            if(!Utils.isEmpty(entities))
            {
                //Iterate delete requests
                for(TelephoneNumberType entityType : entities)
                {
                    List<TelephoneNumber> results = getEntity(entityType);
                    list.addAll(results);
                }
                if(Utils.isEmpty(list))
                    log.error("", "No Telephone Numbers found to perform deletion.");
            }

            // Deletion runs only when numbers were found and no errors are recorded. The found
            // list is returned even when deletion is skipped, so callers must check the user
            // environment to learn whether anything was deleted.
            if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                TelephoneNumberManager mgr = PersistenceHelper.makeTelephoneNumberManager();
                mgr.deleteTelephoneNumbers(list);
            }
        }
        catch(ValidationException ve)
        {
            // A validation failure from the manager is logged, and the found numbers are still
            // returned.
            log.error("", ve, "deleteEntity");
        }
        return list;
    }

    /**
     * Deletes specified entities based on SearchCriteria.
	 * @param criteria search criteria
	 */
    @Override
    public List<TelephoneNumber> deleteEntity(SearchCriteriaType criteria)
    {
        criteria.setLock(null); //Any passed-in lock is ignored
        // With the lock cleared, the search does no lock check. It still reserves the results if
        // the criteria carries a reservation, even though they are then deleted.
        List<TelephoneNumber> list = findEntity(criteria);
        try
        {

            if(Utils.isEmpty(list))
                log.error("", "Unable to find entities to delete");

            // As in the list variant, the found numbers are returned whether or not deletion ran.
            if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                TelephoneNumberManager mgr = PersistenceHelper.makeTelephoneNumberManager();
                mgr.deleteTelephoneNumbers(list);
            }
        }
        catch(ValidationException ve)
        {
            log.error("", ve, "deleteEntity");
        }
        return list;
    }

    /**
     * Reserves the Telephone Number
     * @param entities List of entities
     * @param reservation reservation
     * @return list of {@link TelephoneNumber}
     */
    @Override
    public List<TelephoneNumber> reserveEntity(List<TelephoneNumberType> entities,
                    ResourceReservationType reservation)
    {
        // Resolves each request by ID or name, then reserves every found number in one
        // reserveResources call.
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        try
        {
            if(!Utils.isEmpty(entities))
            {
                //Iterate reservation requests
                for(TelephoneNumberType entityType : entities)
                {
                    List<TelephoneNumber> results = getEntity(entityType);
                    list.addAll(results);
                }
                if(Utils.isEmpty(list))
                    log.error("", "No Telephone Numbers found to perform Reservation.");
            }
            if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                // A missing or nil reservation leaves the numbers unreserved, but they are still
                // returned.
                if(reservation != null && !reservation.isNil())
                    reserveResources(reservation, TNReservation.class, list);
            }
        }
        catch(ValidationException ve)
        {
            log.error("", ve, "reserveEntity");
            // Unlike the other list-based operations, a failure returns a new empty list rather
            // than the numbers that were found.
            return new ArrayList<TelephoneNumber>(1);
        }
        return list;
    }

	/**
	 * Reserves the Telephone Number resources based on Search Criteria
	 * Operation locks the found resources and releases locks after reserving.
	 * @param criteria search criteria
	 * @param reservation reservation requests
	 * @return list of {@link TelephoneNumber}
	 */
    @Override
    public List<TelephoneNumber> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation)
    {
        //Clear passed in Lock as lock policy is managed within operation
        criteria.setLock(null);

        // Searches with the lock cleared, so the search step neither checks nor takes locks;
        // locking is done explicitly below.
        List<TelephoneNumber> list = findEntity(criteria);
        try
        {
            if(Utils.isEmpty(list))
                log.error("", "Unable to find entities to reserve");
            else
            {
                //Lock resources based on DB
                RowLockManager rlMgr = PersistenceHelper.makeRowLockManager();
                // The lock policy is sized to the number of found numbers, so the lock request
                // covers the whole result set.
                LockPolicy lockPolicy = PersistenceHelper.makeLockPolicy();
                lockPolicy.setNumberOfResources(list.size());
                // A validation failure while locking goes to the outer catch and skips the
                // reservation.
                rlMgr.lock(list, lockPolicy);
            }
            // Reservation runs only after the lock has left no recorded errors and a non-nil
            // reservation is supplied.
            if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil())
            {
                try
                {
                    reserveResources(reservation, TNReservation.class, list);
                }
                catch(ValidationException ve)
                {
                    log.error("", ve, "reserveEntity");
                }
                finally
                {
                    // The release happens in a finally block so that a reservation failure, which
                    // is logged here and not passed on, still leads to a release attempt. It uses
                    // the criteria's lock, which was cleared at the start of this method.
                    releaseLocks(criteria.getLock(), list);
                }
            }
        }
        catch(ValidationException ve)
        {
            log.error("", ve, "reserveEntity");
        }
        return list;
    }

    /**
     * Unreserve resources based on Reservation Entities
     * {@inheritDoc}
     */
    @Override
    public List<TelephoneNumber> unreserveEntity(List<TelephoneNumberType> entities,
                    ResourceReservationType reservation)
    {
        // Resolves each request by ID or name and then removes the given reservation from all
        // found numbers in one call.
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        try
        {

            if(!Utils.isEmpty(entities))
            {
                //Iterate unreservation requests
                for(TelephoneNumberType entityType : entities)
                {
                    List<TelephoneNumber> results = getEntity(entityType);
                    list.addAll(results);
                }
                if(Utils.isEmpty(list))
                    log.error("", "No Telephone Numbers found to perform unreservation.");
            }
            if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                // Without a non-nil reservation there is nothing to unreserve, and the found
                // numbers are returned unchanged.
                if(reservation != null && !reservation.isNil())
                    unreserveResources(reservation, TNReservation.class, list);
            }
        }
        catch(ValidationException ve)
        {
            log.error("", ve, "unreserveEntity");
        }
        return list;
    }

    /**
     * Unreserve Telephone Number resources based on Search Criteria
     */
    @Override
    public List<TelephoneNumber> unreserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation)
    {
        // Runs the search without a lock; a reservation on the criteria would still be applied by
        // the search before the unreservation below.
        criteria.setLock(null); //Any passed-in lock is ignored
        List<TelephoneNumber> list = findEntity(criteria);
        try
        {
            if(Utils.isEmpty(list))
                log.error("", "Unable to find entities to unreserve");

            if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                if(reservation != null && !reservation.isNil())
                    unreserveResources(reservation, TNReservation.class, list);
            }
        }
        catch(ValidationException ve)
        {
            log.error("", ve, "unreserveEntity");
        }
        return list;
    }

    /**
     * Updates Reservations of Telephone Numbers
     */
    @Override
    public List<TelephoneNumber> updateReservation(List<TelephoneNumberType> entities,
                    ResourceReservationType reservation)
    {
        // Resolves the requested numbers, then updates the reservation if anything was found.
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        try
        {
            if(!Utils.isEmpty(entities))
            {
                //Iterate update requests
                for(TelephoneNumberType entityType : entities)
                {
                    List<TelephoneNumber> results = getEntity(entityType);
                    list.addAll(results);
                }
            }
            if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                // updateReservations receives only the reservation, so the found numbers serve
                // only to confirm that at least one requested number exists before the update
                // runs.
                if(reservation != null && !reservation.isNil())
                    updateReservations(reservation);
            }
        }
        catch(ValidationException ve)
        {
            log.error("", ve, "updateReservation");
        }
        return list;
    }

    /**
     * Creates custom involvements between telephone numbers and any of the following entities: Logical Device, Logical Device
     * Account, and other Telephone Numbers.  Involvement types are derived from the source and target entity types.
     *
     * @param sources
     * @param targets
     * @return
     */
    @Override
    public int pairAllEntities(List<TelephoneNumber> sources, List<Persistent> targets) {
        // Pairs by index, so sources.get(i) is linked only to targets.get(i). For example, three
        // numbers with three logical devices and no errors give a count of 3.
        int count = 0;
        try {
            // Empty lists or lists of different sizes are rejected before any pairing, and 0 is
            // returned.
            if (Utils.isEmpty(sources) || Utils.isEmpty(targets) || sources.size() != targets.size()) {
                log.error("", "Do not have the same quantity for source and target entities to create pairs");
                return count;
            }
            for (int i = 0; i < sources.size(); i++) {
                Persistent source = sources.get(i);
                Persistent target = targets.get(i);

                // Null sources and null targets are skipped without a log entry; only non-null
                // targets of other types are reported.
                if (source instanceof TelephoneNumber) {
                    TelephoneNumber tn = (TelephoneNumber)source;
                    if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount ||
                            target instanceof TelephoneNumber) {
                        EntityUtils.createCustomInvolvement(tn, target);
                        // The count grows only when the involvement was created without recording
                        // an error, so it gives the number of successful pairs.
                        if (!UserEnvironmentFactory.getUserEnvironment().hasErrors())
                            count++;
                    }
                    else if (target != null) {
                        log.error("", "Pairing not supported for target entity of type " + target.getClass().getSimpleName());
                    }
                }
                else if (source != null) {
                    log.error("", "Pairing not supported for source entity of type " + source.getClass().getSimpleName());
                }

                // Stops at the first recorded error; pairs created before it stay in place and are
                // counted.
                if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                    break;
                }
            }
        } catch (Exception e) {
            log.error("", e, "pairAllEntities");
        }
        return count;
    }

    /**
     * Associated telephone numbers with inventory groups or generic through custom involvements between telephone numbers and other
     * Logical Device, Logical Device Account, and other Telephone Numbers.  In this case, involvement types are derived from the source
     * and target entity types.
     *
     * @param sources
     * @param targets
     * @return
     */
    @Override
    public int associateEntities(List<TelephoneNumber> sources, List<Persistent> targets) {
        // Links every source with every target, unlike pairing, so two numbers and three targets
        // lead to up to six associations. Inventory groups get a group membership; devices,
        // accounts and numbers get a custom involvement.
        int count = 0;
        try {
            // Empty lists give 0 without a log entry; the two lists may differ in size.
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);

                    if (source instanceof TelephoneNumber) {
                        TelephoneNumber tn = (TelephoneNumber) source;
                        for (int j = 0; j < targets.size(); j++) {
                            Persistent target = targets.get(j);

                            if (target instanceof InventoryGroup) {
                                InventoryGroup group = (InventoryGroup) target;
                                // The group API takes a list, so each number is wrapped in its own
                                // single-element list and added to the group separately.
                                List<GroupEnabled> list = new ArrayList<GroupEnabled>();
                                list.add(tn);
                                EntityUtils.associateToInventoryGroup(group, list);
                                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors())
                                    count++;
                            }
                            else if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount ||
                                    target instanceof TelephoneNumber) {
                                EntityUtils.createCustomInvolvement(tn, target);
                                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors())
                                    count++;
                            }
                            else if (target != null) {
                                log.error("", "Association not supported for target entity of type " + target.getClass().getSimpleName());
                            }

                            // This break only leaves the inner loop over targets. The outer loop
                            // still moves on to the next source, but the count only grows while
                            // the environment reports no errors.
                            if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                break;
                            }
                        }
                    }
                    else if (source != null) {
                        log.error("", "Association not supported for source entity of type " + source.getClass().getSimpleName());
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, "associateEntities");
        }
        return count;
    }

    /**
     * Deletes custom involvements between telephone numbers and any of the following entities: Logical Device, Logical Device
     * Account, and other Telephone Numbers.  Involvement types are derived from the source and target entity types.
     *
     * @param sources
     * @param targets
     * @return
     */
    @Override
    public int unpairAllEntities(List<TelephoneNumber> sources, List<Persistent> targets) {
        // Reverses pairAllEntities: removes, index by index, the custom involvement between
        // sources.get(i) and targets.get(i).
        int count = 0;
        try {
            // Unlike pairing, mismatched or empty lists return 0 without logging anything.
            if (Utils.isEmpty(sources) || Utils.isEmpty(targets) || sources.size() != targets.size()) {
                return count;
            }
            for (int i = 0; i < sources.size(); i++) {
                Persistent source = sources.get(i);
                Persistent target = targets.get(i);

                if (source instanceof TelephoneNumber) {
                    TelephoneNumber tn = (TelephoneNumber)source;
                    if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount ||
                            target instanceof TelephoneNumber) {
                        EntityUtils.deleteCustomInvolvement(tn, target);
                        if (!UserEnvironmentFactory.getUserEnvironment().hasErrors())
                            count++;
                    }
                    else if (target != null) {
                        log.error("", "Unpairing not supported for target entity of type " + target.getClass().getSimpleName());
                    }

                    // The error check sits inside the telephone number branch, so a
                    // non-telephone-number source never ends the loop.
                    if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                        break;
                    }
                }
                else if (source != null) {
                    log.error("", "Unpairing not supported for source entity of type " + source.getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
            log.error("", e, "unpairAllEntities");
        }
        return count;
    }

    /**
     * Disassociate telephone numbers from inventory groups or deletes custom involvements between telephone numbers and
     * Logical Devices, Logical Device Accounts and other telephone numbers.
     *
     * @param sources
     * @param targets
     * @return
     */
    @Override
    public int disassociateEntities(List<TelephoneNumber> sources, List<Persistent> targets) {
        // Reverses associateEntities across every source-target combination: group memberships are
        // removed, and custom involvements with devices, accounts and numbers are deleted.
        int count = 0;
        try {
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);

                    if (source instanceof TelephoneNumber) {
                        TelephoneNumber tn = (TelephoneNumber) source;
                        for (int j = 0; j < targets.size(); j++) {
                            Persistent target = targets.get(j);

                            if (target instanceof InventoryGroup) {
                                InventoryGroup group = (InventoryGroup) target;
                                // Each number is removed from the group through its own
                                // single-element list, matching the list-based group API.
                                List<GroupEnabled> list = new ArrayList<GroupEnabled>();
                                list.add(tn);
                                EntityUtils.disassociateFromInventoryGroup(group, list);
                                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors())
                                    count++;
                            }
                            else if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount ||
                                    target instanceof TelephoneNumber) {
                                EntityUtils.deleteCustomInvolvement(tn, target);
                                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors())
                                    count++;
                            }
                            else if (target != null) {
                                log.error("", "Disassociation not supported for target entity of type " + target.getClass().getSimpleName());
                            }

                            // As with association, this break leaves only the loop over targets,
                            // and processing continues with the next source.
                            if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                break;
                            }
                        }
                    }
                    else if (source != null) {
                        log.error("", "Disassociation not supported for source entity of type " + source.getClass().getSimpleName());
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, "disassociateEntities");
        }
        return count;
    }

    @Override
    public void setProperty(TelephoneNumberType type, String name, String value)
    {
        // Appends a new property element each time, so calling this twice with the same name gives
        // two properties rather than replacing the first.
        PropertyType property = type.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    /**
     * Logs an error for each field that the update operation cannot change: ID, name,
     * specification name, start date and state. It neither throws nor returns a result, so
     * updateEntity continues with the description and characteristic changes. A specification
     * without a name is not reported.
     */
    @Override
    protected void validateForUpdate(TelephoneNumberType telephoneNumber)
    {
        if(telephoneNumber.getId() != null)
            log.error("", "Invalid request ID cannot be updated");
        if(telephoneNumber.getName() != null)
            log.error("", "Invalid request Name cannot be updated");
        if(telephoneNumber.getSpecification() != null && telephoneNumber.getSpecification().getName() != null)
            log.error("", "Invalid request Specification cannot be updated");
        if(telephoneNumber.getStartDate() != null)
            log.error("", "Invalid request Start Date cannot be updated");
        if(telephoneNumber.getState() != null)
            log.error("", "Invalid request state cannot be updated");
    }

    @Override
    public TelephoneNumberSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException
    {
        // A null or nil criteria returns the manager's empty criteria with no filters set.
        TelephoneNumberManager mgr = PersistenceHelper.makeTelephoneNumberManager();
        TelephoneNumberSearchCriteria searchCriteria = mgr.makeTelephoneNumberSearchCriteria();
        if(criteria != null && !criteria.isNil())
        {
            //Set range fields
            setQueryRange(criteria, searchCriteria);

            //Set Persistence Search Criteria based on query type
            setQueryCriteria(criteria, searchCriteria);

            //Set Lock Policy
            setLockPolicy(criteria.getLock(), searchCriteria);

            if(criteria.getSpecification() != null && !criteria.getSpecification().isNil())
            {
                // An unknown specification is logged and left out, which widens the search instead
                // of narrowing it.
                TelephoneNumberSpecification spec = EntityUtils.getSpecification(TelephoneNumberSpecification.class, criteria.getSpecification());
                if(spec == null)
                    log.error("", "Specification not found "+criteria.getSpecification().getName());
                else
                    searchCriteria.setTelephoneNumberSpecification(spec);
            }

            //Get admin state if set
            if(criteria.isSetAdminState() && criteria.getAdminState() != null)
            {
                // The XML admin state is mapped to the inventory state, and its stored value is
                // compared with exact equality.
                InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
                if(state == null)
                    log.error("", "Invalid Admin State specified "+criteria.getAdminState());
                else
                {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(state.getValue());
                    item.setOperator(CriteriaOperator.EQUALS);
                    searchCriteria.setAdminState(item);
                }
            }
            //Get assignment state if set
            if(criteria.isSetAssignmentState() && criteria.getAssignmentState() != null)
            {
                // The assignment state is mapped the same way and set as the assignment-type
                // criterion.
                AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
                if(state == null)
                    log.error("", "Invalid Assignment State specified "+criteria.getAssignmentState());
                else
                {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(state.getValue());
                    item.setOperator(CriteriaOperator.EQUALS);
                    searchCriteria.setAssignmentType(item);
                }
            }

            if(criteria.getInventoryGroup() != null && !criteria.getInventoryGroup().isNil())
            {
                // Inventory groups are resolved through their own delegate's search. If none
                // match, the error is logged and no group filter is applied.
                InventoryGroupDelegate igDelegate = new InventoryGroupDelegate();
                List<InventoryGroup> groups = new ArrayList<InventoryGroup>();
                groups = igDelegate.findEntity(criteria.getInventoryGroup());
                if(Utils.isEmpty(groups))
                    log.error("", "No InventoryGroups found with criteria");
                else
                    searchCriteria.setInventoryGroups(groups);
            }
        }
        return searchCriteria;
    }

    /**
     * Builds the same exact-match criteria as findEntity(TelephoneNumberType) without running a
     * search. Unlike that method, a lone rangeFrom here leaves the upper bound open, so rangeFrom
     * 100 matches every n >= 100.
     */
    @Override
    public TelephoneNumberSearchCriteria getSearchCriteria(TelephoneNumberType entityType)
    {
        TelephoneNumberManager mgr = PersistenceHelper.makeTelephoneNumberManager();
        TelephoneNumberSearchCriteria criteria = mgr.makeTelephoneNumberSearchCriteria();

        try
        {

            // A null or nil type gives criteria with no filters.
            if(entityType == null || entityType.isNil())
                return criteria;

            if(entityType.getSpecification() != null && !entityType.getSpecification().isNil())
            {
                TelephoneNumberSpecification spec = EntityUtils.getSpecification(TelephoneNumberSpecification.class, entityType.getSpecification());
                if(spec == null)
                    log.error("", "Specification not found "+entityType.getSpecification().getName());
                else
                    criteria.setTelephoneNumberSpecification(spec);
            }
            if(entityType.getId() != null)
            {
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(entityType.getId());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                criteria.setId(item);
            }
            if(entityType.getName() != null && !entityType.isNilName())
            {
                //Get EntitySearchCriteria schemaType type
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(entityType.getName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                criteria.setName(item);
            }

            if(entityType.getRangeFrom() != null)
            {
                //Get EntitySearchCriteria schemaType type
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(new Long(entityType.getRangeFrom()));
                item.setOperator(CriteriaOperator.GREATER_THAN_EQUAL);
                criteria.setRangeFrom(item);
            }
            if(entityType.getRangeTo() != null)
            {
                //Get EntitySearchCriteria schemaType type
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(new Long(entityType.getRangeTo()));
                item.setOperator(CriteriaOperator.LESS_THAN_EQUAL);
                criteria.setRangeTo(item);
            }

            //Get schemaType Characteristic criteria
            setCharacteristicCriteria(criteria, entityType.getPropertyList());

        }
        catch(Exception ve)
        {
            // Any exception is logged, and the criteria are returned with whatever filters were
            // set before the failure.
            log.error("", ve, "getSearchCriteria");
        }
        return criteria;
    }

    /**
     *Find Telephone Numbers based on Search Criteria
     * @param criteria
     * @param excludeAlreadyReservedNumbers true to exclude numbers already reserved | false = include reserved numbers
     * @return
     */
    public List<TelephoneNumber> findEntity(SearchCriteriaType criteria, boolean excludeAlreadyReservedNumbers)
    {
        // Like findEntity(SearchCriteriaType), it checks the requested lock on the results, but it
        // never applies a reservation, and it can leave out numbers that are already reserved.
        List<TelephoneNumber> list = new ArrayList<TelephoneNumber>();
        TelephoneNumberManager mgr = PersistenceHelper.makeTelephoneNumberManager();
        TelephoneNumberSearchCriteria searchCriteria = null;
        boolean stopQuery = false;
        try
        {
            searchCriteria = getSearchCriteria(criteria);
            // Set after the criteria are built so that it is applied in addition to every filter
            // above; true leaves out numbers that already hold a reservation.
            searchCriteria.setExcludeReservations(excludeAlreadyReservedNumbers);

            Collection<TelephoneNumber> results = new ArrayList<TelephoneNumber>();
            // Errors recorded while building the criteria, or earlier in the request, skip the
            // search and give an empty list.
            if(!stopQuery && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                results = mgr.findTelephoneNumbers(searchCriteria);
                validateLockPolicy(criteria.getLock(), results);
            }
            if(!Utils.isEmpty(results))
                list.addAll(results);

        }
        catch(ValidationException ve)
        {
            log.error("", ve, "findEntity");
        }
        return list;
    }

}
