package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectReservation;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.CustomObjectType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * SPI for Custom Object management. Provides operations to perform CRUD, association, and
 * reservations of custom object entity.
 */
public class CustomObjectDelegate extends BaseEntityDelegate<CustomObject, CustomObjectType> implements
                EntityDelegate<CustomObject, CustomObjectType> {

    /**
     * Failures in this delegate are logged rather than thrown. Callers learn of them through the
     * user environment's error state, and most operations still return what they collected.
     */
    private static Log log = LogFactory.getLog(CustomObjectDelegate.class);

    /**
     * Creates an instance of {@link CustomObjectType}.
     *
     * @return the created instance of {@link CustomObjectType}.
     */
    @Override
    public CustomObjectType makeEntityType() {
        return CustomObjectType.Factory.newInstance();
    }

    /**
     * Creates list of {@link CustomObject}.
     *
     * @param entities the list of custom objects to create.
     * @return the list of created objects.
     */
    @Override
    public List<CustomObject> createEntity(List<CustomObjectType> entities) {
        // Empty input returns an empty list without calling the manager. On a validation failure
        // the exception is only logged, and results keeps the list built before
        // createCustomObjects rather than its return value.
        List<CustomObject> results = new ArrayList<CustomObject>(entities.size());
        CustomObjectManager customObjectManager = PersistenceHelper.makeCustomObjectManager();
        if (!Utils.isEmpty(entities)) {
            try {
                for (CustomObjectType entityType : entities) {
                    CustomObject customObject = customObjectManager.makeCustomObject();
                    EntityUtils.populate(customObject, entityType);
                    results.add(customObject);
                }
                results = customObjectManager.createCustomObjects(results);
            } catch (ValidationException ve) {
                log.error("", ve, "createEntity");
            }
        }
        return results;
    }

    /**
     * Retrieves the list of custom objects specified by their IDs or names. The getEntity operation accepts an
     * xmlbeans instance of the entities.
     *
     * @param entityType the instance of the xmlbeans custom object to search for.
     * @return the list of the found entities. Can return an empty list if no entities are found.
     */
    @Override
    public List<CustomObject> getEntity(CustomObjectType entityType) {
        List<CustomObject> list = new ArrayList<CustomObject>();
        try {
            if (null != entityType && !entityType.isNil()) {
                // A query runs only when an ID or a name is given. A specification alone is not
                // enough, so an entity with neither yields an empty list.
                boolean stopQuery = true;
                // Only ID, name and specification are copied into a fresh instance, which keeps
                // properties and other request fields out of the query.
                CustomObjectType type = makeEntityType();
                if (entityType.isSetId()) {
                    type.setId(entityType.getId());
                    stopQuery = false;
                }
                if (entityType.isSetName()) {
                    type.setName(entityType.getName());
                    stopQuery = false;
                }
                if (entityType.isSetSpecification()) {
                    type.setSpecification(entityType.getSpecification());
                }

                // only perform query if atleast one parameter was specified
                if (!stopQuery) {
                    list = findEntity(type);
                }
            }
        } catch (Exception e) {
            log.error("", e, "getEntity");
        }
        return list;
    }

    /**
     * Retrieves the list of custom objects specified by their IDs or names. The getEntity operation accepts an
     * xmlbeans instance of the entities.
     *
     * @param entities the list of instances of the xmlbeans custom objects to search for.
     * @return the list of the found entities. Can return an empty list if no entities are found.
     */
    @Override
    public List<CustomObject> getEntity(List<CustomObjectType> entities) {
        List<CustomObject> list = new ArrayList<CustomObject>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (CustomObjectType entityType : entities) {
                    // Results of each entry are appended as-is. An object matched by two entries
                    // appears twice.
                    list.addAll(getEntity(entityType));
                }
            }
        } catch (Exception e) {
            log.error("", e, "getEntity");
        }
        return list;
    }

    /**
     * Searches for custom objects. The findEntity method uses search criteria to query for persisted custom
     * objects. The method uses the Custom Object Search Criteria xmlbeans to query existing custom objects.
     *
     * @param criteria the instance of the xmlbeans for SearchCriteria.
     * @return the list of the found entities. Can return an empty list if no entities are found.
     */
    @Override
    public List<CustomObject> findEntity(SearchCriteriaType criteria) {
        List<CustomObject> list = new ArrayList<CustomObject>();
        CustomObjectManager mgr = PersistenceHelper.makeCustomObjectManager();
        CustomObjectSearchCriteria searchCriteria = mgr.makeCustomObjectSearchCriteria();
        try {
            // Replaces the instance made above. Null or nil criteria give a criteria object with
            // nothing set.
            searchCriteria = getSearchCriteria(criteria);
            Collection<CustomObject> results = new ArrayList<CustomObject>();
            // Errors already recorded in the user environment prevent the query, for instance
            // errors recorded while building the criteria. The result is then an empty list.
            if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                results = mgr.findCustomObjects(searchCriteria);
                // finally need to validate the lock policy and the number of instances
                validateLockPolicy(criteria.getLock(), results);

                if (criteria.getReservation() != null && !criteria.getReservation().isNil()) {
                    if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                        ResourceReservationType resType = criteria.getReservation();
                        reserveResources(resType, CustomObjectReservation.class, results);
                    }
                }
            }
            if (!Utils.isEmpty(results)) {
                list.addAll(results);
            }
        } catch (ValidationException ve) {
            log.error("", ve, "findEntity");
        }

        return list;
    }

    /**
     * Searches for custom objects. The findEntity method uses search criteria to query for persisted custom
     * objects. The method uses the Custom Object xmlbeans to query existing custom objects.
     *
     * @param entityType the instance of the xmlbeans for Custom Object.
     * @return the list of the found entities. Can return an empty list if no entities are found.
     */
    @Override
    public List<CustomObject> findEntity(CustomObjectType entityType) {
        List<CustomObject> list = new ArrayList<CustomObject>();
        try {
            if (null != entityType && !entityType.isNil()) {
                CustomObjectManager mgr = PersistenceHelper.makeCustomObjectManager();
                CustomObjectSearchCriteria criteria = mgr.makeCustomObjectSearchCriteria();

                // set the specification
                if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
                    CustomObjectSpecification spec =
                                    EntityUtils.getSpecification(
                                                    CustomObjectSpecification.class,
                                                    entityType.getSpecification());
                    // An unknown specification is logged, and the query then runs without a
                    // specification filter.
                    if (null == spec) {
                        log.error("", "Specification not found " + entityType.getSpecification().getName());
                    } else {
                        criteria.setCustomObjectSpecification(spec);
                    }
                }

                // set the id
                if (entityType.getId() != null) {
                    CriteriaItem item = criteria.makeCriteriaItem();
                    item.setValue(entityType.getId());
                    // IDs are matched ignoring case.
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    criteria.setId(item);
                }

                // set the name
                if (entityType.getName() != null && !entityType.isNilName()) {
                    CriteriaItem item = criteria.makeCriteriaItem();
                    item.setValue(entityType.getName());
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    criteria.setName(item);
                }

                // set the property
                setCharacteristicCriteria(criteria, entityType.getPropertyList());

                List<CustomObject> results = new ArrayList<CustomObject>();
                results = mgr.findCustomObjects(criteria);
                // A null or empty manager result leaves the returned list empty rather than null.
                if (!Utils.isEmpty(results)) {
                    list.addAll(results);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, "findEntity");
        }

        return list;
    }

    /**
     * Updates existing custom objects. The updateEntity operation uses xmlbeans instances of the custom objects and a
     * search criteria object.
     *
     * @param entity the instance of xmlbeans custom object with the updated attributes.
     * @param criteriaType the instance of the xmlbeans SearchCriteria.
     * @return the list of updated entities.
     */
    @Override
    public List<CustomObject> updateEntity(CustomObjectType entity, SearchCriteriaType criteriaType) {

        List<CustomObject> returnValue = new ArrayList<CustomObject>();
        Collection<CustomObject> results = new ArrayList<CustomObject>();
        CustomObjectManager coManager = PersistenceHelper.makeCustomObjectManager();
        if (entity != null && !entity.isNil()) {
            try {

                // Forbidden fields are only reported through the log, so execution always
                // continues to the search and update.
                validateForUpdate(entity);
                List<CustomObject> coList = findEntity(criteriaType);
                for (CustomObject ld : coList) {
                    // Only a non-empty name or description is copied, so this operation can change
                    // those fields but never clear them. Characteristics are applied to every
                    // match.
                    if (!Utils.isEmpty(entity.getName())) {
                        ld.setName(entity.getName());
                    }
                    if (!Utils.isEmpty(entity.getDescription())) {
                        ld.setDescription(entity.getDescription());
                    }
                    EntityUtils.setCharacteristic((CharacteristicExtensible) ld, entity.getPropertyList());
                    results.add(ld);
                }
                results = coManager.updateCustomObjects(results);
                returnValue.addAll(results);
            } catch (Exception ve) {
                log.error("", ve, "updateEntity");
            } finally {
                // The search may have taken locks under the criteria's lock policy, so they are
                // released in finally even when the update fails. If the update throws, results
                // holds the entities modified so far, not the value returned by
                // updateCustomObjects.
                releaseLocks(criteriaType.getLock(), results);
            }
        }

        return returnValue;
    }

    /**
     * Deletes one or more instances of Custom Objects. The deleteEntity operation accepts an xmlbeans instance of the
     * custom objects.
     *
     * In order to delete a custom object, you must provide either the ID or the Name attribute of xmlbeans. Custom
     * objects that have neither will be skipped.
     *
     * If no entity is found, the operation logs an error.
     *
     * @param entities the list of xmlbeans custom objects to perform deletion.
     * @return the list of deleted custom objects.
     */
    @Override
    public List<CustomObject> deleteEntity(List<CustomObjectType> entities) {
        List<CustomObject> list = new ArrayList<CustomObject>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (CustomObjectType entityType : entities) {
                    // Matches from all entries are combined without removing duplicates, so an
                    // object named by two entries appears twice.
                    List<CustomObject> results = getEntity(entityType);
                    list.addAll(results);
                }
                if (Utils.isEmpty(list)) {
                    log.error("", "No Custom Objects found to perform deletion.");
                }
            }

            // Deletion runs only if at least one object was found and no error is recorded.
            // Entries with neither ID nor name contribute nothing.
            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                CustomObjectManager mgr = PersistenceHelper.makeCustomObjectManager();
                mgr.deleteCustomObjects(list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, "deleteEntity");
        }
        return list;
    }

    /**
     * Deletes one or more instances of Custom Objects. The deleteEntity operation accepts a search criteria that
     * queries for the custom objects.
     *
     * @param criteria the instance of the xmlbeans for SearchCriteria.
     * @return the list of deleted custom objects.
     */
    @Override
    public List<CustomObject> deleteEntity(SearchCriteriaType criteria) {

        // Clearing the caller's lock means this delete neither applies nor validates a lock policy
        // during the search.
        criteria.setLock(null);
        List<CustomObject> list = findEntity(criteria);
        try {
            if (Utils.isEmpty(list)) {
                log.error("", "Unable to find entities to delete");
            }

            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                CustomObjectManager mgr = PersistenceHelper.makeCustomObjectManager();
                mgr.deleteCustomObjects(list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, "deleteEntity");
        }

        return list;
    }

    /**
     * Reserves one or more instances of Custom Objects.
     *
     * If no entity is found, the operation logs an error.
     *
     * @param entities the list of xmlbeans instances of the custom objects to perform reservation.
     * @param reservation the instance of the xmlbeans for resource reservation.
     * @return the reserved instances of custom objects.
     */
    @Override
    public List<CustomObject> reserveEntity(List<CustomObjectType> entities, ResourceReservationType reservation) {
        List<CustomObject> list = new ArrayList<CustomObject>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (CustomObjectType entityType : entities) {
                    List<CustomObject> results = getEntity(entityType);
                    list.addAll(results);
                }
                if (Utils.isEmpty(list)) {
                    log.error("", "No Custom Objects found to perform Reservation.");
                }
            }

            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                            && null != reservation && !reservation.isNil()) {

                reserveResources(reservation, CustomObjectReservation.class, list);

            }
        } catch (ValidationException ve) {
            log.error("", ve, "reserveEntity");
            // Unlike the other list-based operations, a validation failure here returns an empty
            // list instead of the objects found.
            return new ArrayList<CustomObject>(1);
        }
        return list;
    }

    /**
     * Reserves one or more instances of Custom Objects. The reserveEntity operation specifies the search criteria for
     * the custom objects to be reserved.
     *
     * @param criteria the instance of the xmlbeans for search criteria.
     * @param reservation the instance of the xmlbeans for resource reservation.
     * @return the list of reserved instances of custom objects.
     */
    @Override
    public List<CustomObject> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {

        // Clearing the lock on the caller's criteria means the search itself carries no lock
        // policy. The found rows are locked explicitly below instead, and the same now-null lock
        // is what later goes to releaseLocks.
        criteria.setLock(null);
        List<CustomObject> list = findEntity(criteria);
        try {
            if (Utils.isEmpty(list)) {
                log.error("", "Unable to find entities to reserve");
            } else {
                RowLockManager rlMgr = PersistenceHelper.makeRowLockManager();
                //lock the found instances
                LockPolicy lockPolicy = PersistenceHelper.makeLockPolicy();
                // The lock policy is sized to exactly the number of rows found, so finding 3
                // custom objects asks for a lock on 3 resources.
                lockPolicy.setNumberOfResources(list.size());
                rlMgr.lock(list, lockPolicy);
                // need to ensure that we release any locks once we are done
            }
            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                            && null != reservation && !reservation.isNil()) {
                try {
                    reserveResources(reservation, CustomObjectReservation.class, list);
                } catch (ValidationException ve) {
                    log.error("", ve, "reserveEntity");
                } finally {
                    // Releasing in this finally means a reservation that throws still releases the
                    // rows locked above.
                    releaseLocks(criteria.getLock(), list);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, "reserveEntity");
        }
        return list;
    }

    /**
     * Un-reserves one or more instances of Custom Objects.
     *
     * If no entity is found, the operation logs an error.
     *
     * @param entities list of the xmlbeans instances of the custom objects to perform un-reservation.
     * @param reservation the instance of the xmlbeans representing resource reservations.
     * @return the list of un-reserved custom objects.
     */
    @Override
    public List<CustomObject> unreserveEntity(List<CustomObjectType> entities, ResourceReservationType reservation) {
        List<CustomObject> list = new ArrayList<CustomObject>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (CustomObjectType entityType : entities) {
                    List<CustomObject> results = getEntity(entityType);
                    list.addAll(results);
                }
                if (Utils.isEmpty(list)) {
                    log.error("", "No Custom Objects found to delete reservation.");
                }
            }

            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                            && null != reservation && !reservation.isNil()) {
                unreserveResources(reservation, CustomObjectReservation.class, list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, "unreserveEntity");
        }
        return list;
    }

    /**
     * Deletes one or more instances of custom object reservations. The unreserveEntity operation specifies the search
     * criteria for the custom objects.
     *
     * @param criteria the instance of the xmlbeans for search criteria.
     * @param reservation the instance of the xmlbeans for resource reservation.
     * @return the list of un-reserved custom objects.
     */
    @Override
    public List<CustomObject> unreserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {

        // Clearing the caller's lock means the search applies no lock policy before un-reserving.
        criteria.setLock(null);
        List<CustomObject> list = findEntity(criteria);
        try {
            if (Utils.isEmpty(list)) {
                log.error("", "Unable to find entities to unreserve");
            }

            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                            && null != reservation && !reservation.isNil()) {
                unreserveResources(reservation, CustomObjectReservation.class, list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, "unreserveEntity");
        }
        return list;
    }

    /**
     * Updates one or more instances of the custom object reservation.
     *
     * @param entities the list of xmlbeans instances of the custom objects to update reservation.
     * @param reservation the instance of the xmlbeans representing resource reservations.
     * @return the list of updated custom objects.
     */
    @Override
    public List<CustomObject> updateReservation(List<CustomObjectType> entities, ResourceReservationType reservation) {
        List<CustomObject> list = new ArrayList<CustomObject>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (CustomObjectType entityType : entities) {
                    List<CustomObject> results = getEntity(entityType);
                    list.addAll(results);
                }
                // A count mismatch is also logged. For example, 3 entries that match only 2
                // objects, or 2 entries where one matches 2 objects (3 found against 2 requested).
                if (Utils.isEmpty(list) || list.size() != entities.size()) {
                    log.error("", "Unable to find entities to update reservation");
                }
            }

            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                            && null != reservation && !reservation.isNil()) {
                // The update is driven by the reservation argument alone. The found list only
                // decides whether it runs.
                updateReservations(reservation);
            }
        } catch (ValidationException ve) {
            log.error("", ve, "updateReservation");
        }
        return list;
    }

    /**
     * Creates pairs between the following objects {@link Persistent} (Logical Device, Logical Device Account, or
     * Custom Object) and {@link CustomObject}. Note: all source involvements should be Custom Object instances.
     *
     * Note the number of targets must be equal to the number of sources.
     *
     * @param sources the list of custom objects to create pair
     * @param targets the list of objects to create pair with 'sources'
     * @return the number of created pair
     */
    @Override
    public int pairAllEntities(List<CustomObject> sources, List<Persistent> targets) {
        int count = 0;
        try {
            // Sources and targets are paired by index, so both lists must be non-empty and equal
            // in size. Otherwise nothing is paired and 0 is returned.
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && sources.size() == targets.size()) {
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);
                    Persistent target = targets.get(i);
                    if (source instanceof CustomObject) {
                        CustomObject tn = (CustomObject) source;

                        if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount
                                        || target instanceof CustomObject) {
                            EntityUtils.createCustomInvolvement(tn, target);
                            if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                // Counted only if creating the involvement left no error in the
                                // user environment.
                                count++;
                            }
                        } else {
                            // A null target is skipped without any log entry.
                            if (null != target) {
                                log.error("",
                                                "Pairing not supported for target entity of type "
                                                                + target.getClass().getSimpleName());
                            }
                        }
                    } else {
                        // A null source is skipped without any log entry.
                        if (null != source) {
                            log.error("",
                                            "Pairing not supported for source entity of type "
                                                            + source.getClass().getSimpleName());
                        }
                    }

                    // Returns at the first error in the user environment. Pairs after that index
                    // are not attempted, and count covers only pairs made before it.
                    if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                        return count;
                    }
                }
            } else {
                // number of source and targets should match exactly
                log.error("", "Do not have the same quantity for source and target entities to create pairs");
            }
        } catch (Exception e) {
            log.error("", e, "pairAllEntities");
        }
        return count;
    }

    /**
     * Creates associations between the following objects {@link Persistent} (Inventory Group, Logical Device, Logical
     * Device Account, or Custom Object) and {@link CustomObject}. Note: all source involvements should be Custom
     * Object instances
     *
     * @param sources the list of custom objects to create associations.
     * @param targets the list of targets to associate custom objects with.
     * @return the number of created associations.
     */
    @Override
    public int associateEntities(List<CustomObject> sources, List<Persistent> targets) {
        int count = 0;
        try {
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
                // Every source is combined with every target, so 2 sources and 3 targets give up
                // to 6 associations.
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);
                    if (source instanceof CustomObject) {
                        CustomObject tn = (CustomObject) source;
                        for (int j = 0; j < targets.size(); j++) {
                            Persistent target = targets.get(j);
                            if (target instanceof InventoryGroup) {
                                InventoryGroup group = (InventoryGroup) target;
                                List<GroupEnabled> list = new ArrayList<GroupEnabled>();
                                list.add((GroupEnabled) tn);
                                EntityUtils.associateToInventoryGroup(group, list);
                                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                    count++;
                                }
                            } else if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount
                                            || target instanceof CustomObject) {
                                EntityUtils.createCustomInvolvement(tn, target);
                                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                    count++;
                                }
                            } else {
                                if (null != target) {
                                    log.error("",
                                                    "Association not supported for target entity of type "
                                                                    + target.getClass().getSimpleName());
                                }
                            }
                            // An error stops only the remaining targets of this source. The loop
                            // still moves on to the next source.
                            if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                break;
                            }
                        }
                    } else {
                        if (null != source) {
                            log.error("",
                                            "Association not supported for source entity of type "
                                                            + source.getClass().getSimpleName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, "associateEntities");
        }
        return count;
    }

    /**
     * Removes pairs between the following objects {@link Persistent} (Logical Device, Logical Device Account, or Custom
     * Object) and {@link CustomObject}.
     *
     * Note the number of targets must be equal to the number of sources.
     *
     * @param sources the list of custom objects to remove pair.
     * @param targets the list of objects to remove pair with 'sources'.
     * @return the number of removed pairs.
     */
    @Override
    public int unpairAllEntities(List<CustomObject> sources, List<Persistent> targets) {
        int count = 0;
        try {
            // Index pairing as in pairAllEntities, but here a size mismatch returns 0 without
            // logging anything.
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && sources.size() == targets.size()) {
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);
                    Persistent target = targets.get(i);
                    if (source instanceof CustomObject) {
                        CustomObject tn = (CustomObject) source;
                        if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount
                                        || target instanceof CustomObject) {
                            EntityUtils.deleteCustomInvolvement(tn, target);
                            if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                count++;
                            }
                        } else {
                            if (null != target) {
                                log.error("",
                                                "Unpairing not supported for target entity of type "
                                                                + target.getClass().getSimpleName());
                            }
                        }

                        // This check sits inside the custom-object branch, so an unsupported
                        // source does not end the loop, but any error after an unpairing attempt
                        // returns the count so far.
                        if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                            return count;
                        }
                    } else {
                        if (null != source) {
                            log.error("",
                                            "Unpairing not supported for source entity of type "
                                                            + source.getClass().getSimpleName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, "unpairAllEntities");
        }
        return count;
    }

    /**
     *
     * Remove associations between the following objects {@link Persistent} (Inventory Group, Logical Device, Logical
     * Device Account, or Custom Object) and {@link CustomObject}.
     *
     * @param sources the list of custom objects to remove associations.
     * @param targets the list of targets to disassociate custom objects from.
     * @return the number of removed associations.
     */
    @Override
    public int disassociateEntities(List<CustomObject> sources, List<Persistent> targets) {
        int count = 0;
        try {
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);
                    if (source instanceof CustomObject) {
                        CustomObject tn = (CustomObject) source;
                        for (int j = 0; j < targets.size(); j++) {
                            Persistent target = targets.get(j);
                            if (target instanceof InventoryGroup) {
                                InventoryGroup group = (InventoryGroup) target;
                                List<GroupEnabled> list = new ArrayList<GroupEnabled>();
                                list.add((GroupEnabled) tn);
                                EntityUtils.disassociateFromInventoryGroup(group, list);
                                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                    count++;
                                }
                            } else if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount
                                            || target instanceof CustomObject) {
                                EntityUtils.deleteCustomInvolvement(tn, target);
                                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                    count++;
                                }
                            } else {
                                if (null != target) {
                                    log.error("",
                                                    "Disassociation not supported for target entity of type "
                                                                    + target.getClass().getSimpleName());
                                }
                            }
                            // An error stops only the remaining targets of this source. The next
                            // source is still processed.
                            if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                                break;
                            }
                        }
                    } else {
                        if (null != source) {
                            log.error("",
                                            "Disassociation not supported for source entity of type "
                                                            + source.getClass().getSimpleName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, "disassociateEntities");
        }
        return count;

    }

    /**
     * Sets the value for the specified property.
     *
     * @param type the instance of a custom object to modify.
     * @param name name of the property.
     * @param value value to be set for the property.
     */
    @Override
    public void setProperty(CustomObjectType type, String name, String value) {
        // Each call adds a new property entry. Setting the same name twice leaves two entries
        // instead of replacing the first.
        PropertyType property = type.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    /**
     * Validate the given entity instance is valid for update.
     *
     * @param customObjectType the custom object carrying the requested changes.
     */
    @Override
    protected void validateForUpdate(final CustomObjectType customObjectType) {
        // Each check only logs; nothing is thrown. A specification with no name passes.
        if (null != customObjectType.getId()) {
            log.error("", "Invalid request ID cannot be updated");
        }
        if (null != customObjectType.getSpecification() && null != customObjectType.getSpecification().getName()) {
            log.error("", "Invalid request Specification cannot be updated");
        }
        if (null != customObjectType.getStartDate()) {
            log.error("", "Invalid request Start Date cannot be updated");
        }
        if (null != customObjectType.getState()) {
            log.error("", "Invalid request state cannot be updated");
        }
    }

    /**
     * Creates search Criteria instance for findEntity.
     *
     * @param criteria the instance of the xmlbeans for search criteria.
     * @return Criteria.
     */
    @Override
    public CustomObjectSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
        CustomObjectManager mgr = PersistenceHelper.makeCustomObjectManager();
        CustomObjectSearchCriteria searchCriteria = mgr.makeCustomObjectSearchCriteria();

        // Paging, query criteria and lock policy are applied in that order before the
        // entity-specific filters.
        if (criteria != null && !criteria.isNil()) {
            //set the paging criteria if specified
            setQueryRange(criteria, searchCriteria);
            //set the query criteria if specified
            setQueryCriteria(criteria, searchCriteria);
            //set the lock policy attributes if specified
            setLockPolicy(criteria.getLock(), searchCriteria);

            if (criteria.getSpecification() != null && !criteria.getSpecification().isNil()) {
                CustomObjectSpecification spec =
                                EntityUtils.getSpecification(
                                                CustomObjectSpecification.class,
                                                criteria.getSpecification());
                if (null == spec) {
                    log.error("", "Specification not found " + criteria.getSpecification().getName());
                } else {
                    searchCriteria.setCustomObjectSpecification(spec);
                }
            }

            // An admin state that cannot be resolved is logged and not applied as a filter.
            if (criteria.isSetAdminState() && criteria.getAdminState() != null) {
                InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
                if (null == state) {
                    log.error("", "Invalid Admin State specified " + criteria.getAdminState());
                } else {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(state.getValue());
                    item.setOperator(CriteriaOperator.EQUALS);
                    searchCriteria.setAdminState(state);
                }
            }

            // An assignment state that cannot be resolved is logged and not applied as a filter.
            if (criteria.isSetAssignmentState() && criteria.getAssignmentState() != null) {
                AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
                if (null == state) {
                    log.error("", "Invalid Assignment State specified " + criteria.getAssignmentState());
                } else {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(state.getValue());
                    item.setOperator(CriteriaOperator.EQUALS);
                    searchCriteria.setAssignmentState(state);
                }
            }

            // A supplied inventory group is reported as unsupported instead of being silently
            // ignored.
            if (criteria.getInventoryGroup() != null && !criteria.getInventoryGroup().isNil()) {
                log.error("", "Search by Inventory Group is not Supported. ");
            }
        }
        return searchCriteria;
    }

    /**
     * Creates Criteria instance for getEntity.
     *
     * @param entityType the instance of the xmlbeans for Custom Object.
     * @return Criteria, or null if no entity type is given.
     */
    @Override
    public CustomObjectSearchCriteria getSearchCriteria(CustomObjectType entityType) {
        CustomObjectManager mgr = null;
        CustomObjectSearchCriteria criteria = null;
        try {
            // Returns null for null or nil input. If an exception is caught, whatever criteria had
            // been built so far is returned.
            if (null != entityType && !entityType.isNil()) {
                mgr = PersistenceHelper.makeCustomObjectManager();
                criteria = mgr.makeCustomObjectSearchCriteria();
                if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
                    CustomObjectSpecification spec =
                                    EntityUtils.getSpecification(
                                                    CustomObjectSpecification.class,
                                                    entityType.getSpecification());
                    if (null == spec) {
                        log.error("", "Specification not found " + entityType.getSpecification().getName());
                    } else {
                        criteria.setCustomObjectSpecification(spec);
                    }
                }
                if (entityType.getId() != null) {
                    CriteriaItem item = criteria.makeCriteriaItem();
                    item.setValue(entityType.getId());
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    criteria.setId(item);
                }
                if (entityType.getName() != null && !entityType.isNilName()) {
                    CriteriaItem item = criteria.makeCriteriaItem();
                    item.setValue(entityType.getName());
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    criteria.setName(item);
                }
                setCharacteristicCriteria(criteria, entityType.getPropertyList());
            }
        } catch (Exception ve) {
            log.error("", ve, "getSearchCriteria");
        }
        return criteria;
    }

}
