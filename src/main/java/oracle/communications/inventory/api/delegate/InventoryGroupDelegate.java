/*
 * Translates inventory group requests expressed as XML beans into calls on the inventory group
 * manager and the entity utilities, covering create, lookup, search, update, delete and the
 * linking of groups to places and group members. Search methods build an
 * InventoryGroupSearchCriteria from a bean, switching to the extended criteria when a geographic
 * location filter is present, and run it through findInventoryGroup. Get, update and delete reuse
 * these searches to pick their targets. Most methods catch exceptions, log them and return
 * whatever they gathered so far. The linking methods read the user environment's error state after
 * each step to decide what to count and when to stop.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.group.ExtendedInventoryGroupSearchCriteria;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.group.InventoryGroupSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.ExtendedInventoryGroupType;
import oracle.communications.inventory.xmlbeans.InventoryGroupType;
import oracle.communications.inventory.xmlbeans.PlaceType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Delegate tying InventoryGroup entities to InventoryGroupType beans; the unqualified helpers it
 * calls (setQueryRange, setQueryCriteria, setLockPolicy, setCharacteristicCriteria, releaseLocks)
 * are not declared here and so come from BaseEntityDelegate.
 */
public class InventoryGroupDelegate extends
        BaseEntityDelegate<InventoryGroup, InventoryGroupType> implements
        EntityDelegate<InventoryGroup, InventoryGroupType> {

    /**
     * One logger shared by every instance; each call passes an empty message key and puts the
     * method name or the message text in the argument array.
     */
    private static Log log = LogFactory.getLog(InventoryGroupDelegate.class);

    @Override
    public InventoryGroupType makeEntityType() {
        // Returns an empty bean; getEntity uses it as a blank template so that only chosen fields
        // reach the search.
        return InventoryGroupType.Factory.newInstance();
    }

    @Override
    public List<InventoryGroup> createEntity(List<InventoryGroupType> entities) {
        // Sized to the input count, since at most one created group is added per input bean.
        List<InventoryGroup> results = new ArrayList<InventoryGroup>(entities
                .size());
        InventoryGroupManager inventoryGroupManager = PersistenceHelper
                .makeInventoryGroupManager();
        // An empty input list returns the empty result without any manager call.
        if (!Utils.isEmpty(entities)) {
            try {
                for (InventoryGroupType entityType : entities) {
                    // Each group is made by the manager, filled from its bean by
                    // EntityUtils.populate, then persisted; the instance returned by
                    // createInventoryGroup is what gets added.
                    InventoryGroup group = inventoryGroupManager
                            .makeInventoryGroup();
                    EntityUtils.populate(group, entityType);
                    results.add(inventoryGroupManager
                            .createInventoryGroup(group));
                }
            } catch (Exception ve) {
                // One failure ends the whole loop: groups created before it stay in the result and
                // later beans are not attempted, so five beans with a failure on the third return
                // two groups.
                log.error("", ve, new Object[] { "createEntity" });
            }
        }
        return results;
    }

    @Override
    public List<InventoryGroup> getEntity(InventoryGroupType entityType) {
        List<InventoryGroup> list = new ArrayList<InventoryGroup>();
        try {
            // A null or nil bean yields an empty list with no query.
            if (entityType != null && !entityType.isNil()) {
                // The query runs only if a name is set; a bean with a specification but no name
                // returns an empty list, because the specification alone never clears stopQuery.
                boolean stopQuery = true;
                // Only name and specification are copied into a fresh bean, so properties on the
                // input never become characteristic criteria in findEntity(InventoryGroupType).
                InventoryGroupType type = makeEntityType();
                if (entityType.isSetName()) {
                    type.setName(entityType.getName());
                    stopQuery = false;
                }
                if (entityType.isSetSpecification()) {
                    type.setSpecification(entityType.getSpecification());
                }

                if (!stopQuery) {
                    // Runs the name and specification search, where the name is matched ignoring
                    // case.
                    list = findEntity(type);
                }
            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "getEntity" });
        }

        return list;
    }

    @Override
    public List<InventoryGroup> getEntity(List<InventoryGroupType> entities) {
        List<InventoryGroup> list = new ArrayList<InventoryGroup>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (InventoryGroupType entityType : entities) {
                    // Results are concatenated in input order, so a group matched by two beans
                    // appears twice; an exception stops the loop but keeps earlier matches.
                    list.addAll(getEntity(entityType));
                }
            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "getEntity" });
        }
        return list;
    }

    @Override
    public List<InventoryGroup> findEntity(SearchCriteriaType criteria) {
        // Set only when a service specification filter is resolved, and closed in the finally
        // block.
        List<InventoryGroup> list = new ArrayList<InventoryGroup>();
        Finder finder = null;
        try {
            List<CriteriaItem> items = new ArrayList<CriteriaItem>();
            InventoryGroupManager mgr = PersistenceHelper
                    .makeInventoryGroupManager();
            InventoryGroupSearchCriteria searchCriteria = null;
            ExtendedInventoryGroupType extInventoryGroupType = null;
            // The search runs only when stopQuery stays false and criteriaFlag becomes true; a
            // null or nil criteria bean never sets criteriaFlag, so it returns an empty list and
            // logs not found.
            boolean stopQuery = false;
            boolean criteriaFlag = false;
            if (criteria != null && !criteria.isNil()) {
                // The extended criteria type is chosen here because the geographic location step
                // further down casts searchCriteria to ExtendedInventoryGroupSearchCriteria; both
                // checks test the same condition.
                if (criteria.getGeographicLocation() != null
                        && !criteria.getGeographicLocation().isNil()) {
                    searchCriteria = mgr
                            .makeExtendedInventoryGroupSearchCriteria();
                } else {
                    searchCriteria = mgr.makeInventoryGroupSearchCriteria();
                }
                // set the query range
                setQueryRange(criteria, searchCriteria);

                // set the query criteria
                setQueryCriteria(criteria, searchCriteria);

                // set search lock
                setLockPolicy(criteria.getLock(), searchCriteria);

                // A specification that is given but cannot be resolved sets stopQuery, giving no
                // results instead of a search across all specifications; with no specification
                // given, criteriaFlag is set and the search goes ahead.
                if (criteria.getSpecification() != null
                        && !criteria.getSpecification().isNil()) {
                    InventoryGroupSpecification spec = EntityUtils
                            .getSpecification(InventoryGroupSpecification.class,
                                    criteria.getSpecification());
                    if (spec == null) {
                        stopQuery = true;
                    } else {
                        searchCriteria
                                .setInventoryGroupSpecs(new InventoryGroupSpecification[] { spec });
                        criteriaFlag = true;
                    }
                } else {
                    criteriaFlag = true;
                }

                // Properties on the nested inventory group bean become characteristic criteria
                // only when the list is non-empty.
                if (criteria.getInventoryGroup() != null) {
                    extInventoryGroupType = criteria.getInventoryGroup();
                    if (extInventoryGroupType.getPropertyList() != null
                            && !Utils.isEmpty(extInventoryGroupType
                                    .getPropertyList())) {
                        setCharacteristicCriteria(searchCriteria,
                                extInventoryGroupType.getPropertyList());
                    }
                }

                if (criteria.getGeographicLocation() != null
                        && !criteria.getGeographicLocation().isNil()) {
                    PlaceType geographicLocation = criteria
                            .getGeographicLocation();
                    // The location's id, specification and name become related-place criteria, its
                    // properties add characteristic criteria, and the result is attached to the
                    // extended criteria built above.
                    RelPlaceSearchCriteria relPlaceSearchCriteria = getRelPlaceSearchCriteria(geographicLocation);
                    relPlaceSearchCriteria.setDirty(true);
                    setCharacteristicCriteria(relPlaceSearchCriteria,
                            geographicLocation.getPropertyList());
                    ((ExtendedInventoryGroupSearchCriteria) searchCriteria)
                            .setRelPlaceSearchCriteria(relPlaceSearchCriteria);
                    criteriaFlag = true;
                }

                // The service specification name is looked up by name and the first match is used;
                // no match logs a warning and sets stopQuery, so the search does not run at all.
                if ((criteria.getServiceSpec() != null)
                        && (!criteria.getServiceSpec().isEmpty())) {
                    ServiceSpecification serviceSpec = null;
                    finder = PersistenceHelper.makeFinder();
                    Collection<ServiceSpecification> serviceSpecs = finder
                            .findByName(ServiceSpecification.class,
                                    criteria.getServiceSpec());
                    if ((serviceSpecs != null) && (serviceSpecs.size() > 0)) {
                        serviceSpec = serviceSpecs.iterator().next();
                    } else {
                        log.warn("number.cantFindServiceSpecByName",
                                new Object[] { criteria.getServiceSpec() });
                        stopQuery = true;
                    }

                    if (serviceSpec != null) {
                        CriteriaItem serviceCriteriaItem = searchCriteria
                                .makeCriteriaItem();
                        // The criterion holds the name of the resolved specification and uses
                        // exact EQUALS rather than the ignore-case match used elsewhere.
                        serviceCriteriaItem.setValue(serviceSpec.getName());
                        serviceCriteriaItem.setOperator(CriteriaOperator.EQUALS);
                        searchCriteria.setServices(serviceCriteriaItem);
                    }
                }

                // Admin state and assignment state are not applied as filters; each only produces
                // a warning.
                if (criteria.isSetAdminState() && criteria.getAdminState() != null) {
                    log.warn("",
                            new Object[] { "admin state search is not supported for Inventory Group" });
                }

                if (criteria.isSetAssignmentState() && criteria.getAssignmentState() != null) {
                    log.warn("",
                            new Object[] { "assignment state search is not supported for Inventory Group" });
                }

            }// end criteria check
            List<InventoryGroup> results = new ArrayList<InventoryGroup>();
            if (!stopQuery && criteriaFlag) {
                results = mgr.findInventoryGroup(searchCriteria);
                // Reservation is not applied either; the warning is skipped when the user
                // environment already holds errors, and the found groups are returned in both
                // cases.
                if (criteria.getReservation() != null
                        && !criteria.getReservation().isNil()
                        && !UserEnvironmentFactory.getUserEnvironment()
                                .hasErrors()) {
                    log.warn(
                            "",
                            new Object[] { "reservation is not supported for Inventory Group" });
                }
            }
            // An empty result is logged as an error, also when the search was skipped because a
            // specification or service specification did not resolve.
            if (!Utils.isEmpty(results)) {
                list = results;
            } else {
                log.error("",
                        new Object[] { "Inventory Group not found " });
            }
        } catch (ValidationException ve) {
            // Only ValidationException is caught here; other exceptions reach the caller after the
            // finally block has closed the finder.
            log.error("", ve, new Object[] { "findEntity" });
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return list;
    }

    @Override
    public List<InventoryGroup> findEntity(InventoryGroupType entityType) {
        // Search by bean fields: the name and specification come from
        // getInventoryGroupSearchCriteria and the properties are added as characteristic criteria.
        List<InventoryGroup> list = new ArrayList<InventoryGroup>();
        try {
            if (entityType != null && !entityType.isNil()) {
                InventoryGroupManager mgr = PersistenceHelper
                        .makeInventoryGroupManager();

                // A null return means the named specification could not be resolved, so an empty
                // list is returned rather than searching every specification.
                InventoryGroupSearchCriteria searchCriteria = getInventoryGroupSearchCriteria(entityType);
                if (searchCriteria == null) {
                    return list;
                }
                // Properties narrow the search further on top of the name and specification.
                setCharacteristicCriteria(searchCriteria,
                        entityType.getPropertyList());

                List<InventoryGroup> results = new ArrayList<InventoryGroup>();
                results = mgr.findInventoryGroup(searchCriteria);
                // Empty or null results leave the list empty.
                if (!Utils.isEmpty(results)) {
                    list.addAll(results);
                }
            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "findEntity" });
        }

        return list;
    }

    /**
     * Adds a related-place filter when the bean carries a geographic location; without one it
     * falls back to the plain bean search with the same object.
     */
    public List<InventoryGroup> findEntity(ExtendedInventoryGroupType entityType) {
        List<InventoryGroup> list = new ArrayList<InventoryGroup>();

        try {
            if (entityType != null && !entityType.isNil()) {
                if (entityType.getGeographicLocation() != null
                        && !entityType.getGeographicLocation().isNil()) {
                    InventoryGroupManager mgr = PersistenceHelper
                            .makeInventoryGroupManager();

                    // The cast relies on getInventoryGroupSearchCriteria making extended criteria
                    // whenever the bean's runtime type is ExtendedInventoryGroupType.
                    ExtendedInventoryGroupSearchCriteria exIgCriteria = (ExtendedInventoryGroupSearchCriteria) getInventoryGroupSearchCriteria(entityType);
                    if (exIgCriteria == null) {
                        return list;
                    }

                    PlaceType geographicLocation = entityType
                            .getGeographicLocation();
                    RelPlaceSearchCriteria relPlaceSearchCriteria = getRelPlaceSearchCriteria(geographicLocation);
                    // Same related-place build as in the criteria search: id, specification and
                    // name, then location properties, attached to the extended criteria.
                    relPlaceSearchCriteria.setDirty(true);
                    setCharacteristicCriteria(relPlaceSearchCriteria,
                            geographicLocation.getPropertyList());
                    exIgCriteria
                            .setRelPlaceSearchCriteria(relPlaceSearchCriteria);

                    // The group's own properties are applied after the place filter, on the same
                    // extended criteria.
                    setCharacteristicCriteria(exIgCriteria,
                            entityType.getPropertyList());

                    List<InventoryGroup> results = new ArrayList<InventoryGroup>();
                    results = mgr.findInventoryGroup(exIgCriteria);
                    if (!Utils.isEmpty(results)) {
                        list.addAll(results);
                    }
                } else {
                    // The location is absent here, so only name, specification and properties take
                    // part in the search.
                    return findEntity((InventoryGroupType) entityType);
                }

            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "findEntity" });
        }

        return list;
    }

    /**
     * Builds group criteria from a bean's specification and name; it returns null when a given
     * specification cannot be resolved, and after a caught exception it returns whatever was built
     * so far, which may itself be null.
     */
    public InventoryGroupSearchCriteria getInventoryGroupSearchCriteria(
            InventoryGroupType entityType) {
        InventoryGroupSearchCriteria searchCriteria = null;

        try {
            InventoryGroupManager mgr = PersistenceHelper
                    .makeInventoryGroupManager();

            // The criteria type follows the bean's runtime class, so an ExtendedInventoryGroupType
            // bean always receives extended criteria even without a location.
            if (entityType instanceof ExtendedInventoryGroupType) {
                searchCriteria = mgr.makeExtendedInventoryGroupSearchCriteria();
            } else {
                searchCriteria = mgr.makeInventoryGroupSearchCriteria();
            }

            if (entityType.getSpecification() != null
                    && !entityType.getSpecification().isNil()) {
                InventoryGroupSpecification spec = EntityUtils
                        .getSpecification(InventoryGroupSpecification.class,
                                entityType.getSpecification());
                // An unresolved specification is logged and null is returned, so no search
                // runs across all specifications.
                if (spec == null) {
                    // The message names the unresolved specification so the caller's empty result
                    // can be traced.
                    log.error(
                            "",
                            new Object[] { "Specification not found "
                                    + entityType.getSpecification().getName() });
                    return null;
                } else {
                    searchCriteria
                            .setInventoryGroupSpecs(new InventoryGroupSpecification[] { spec });
                }
            }

            // The name is skipped when it is null or nil, and matched ignoring case, so
            // "Core-Ring" matches a group stored as "core-ring".
            if (entityType.getName() != null && !entityType.isNilName()) {
                CriteriaItem item = searchCriteria.makeCriteriaItem();
                item.setValue(entityType.getName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                searchCriteria.setName(item);
            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "findEntity" });
        }

        return searchCriteria;
    }

    /**
     * Builds related-place criteria from a location bean, adding id, specification and name items
     * only when each is present, all compared ignoring case.
     */
    public RelPlaceSearchCriteria getRelPlaceSearchCriteria(
            PlaceType geographicLocation) {
        RelPlaceSearchCriteria relPlaceSearchCriteria = null;

        try {
            relPlaceSearchCriteria = PersistenceHelper.makePlaceManager()
                    .makeRelPlaceSearchCriteria();
            // The item is made up front but attached only when the location has an id.
            CriteriaItem cItem = relPlaceSearchCriteria.makeCriteriaItem();

            if (geographicLocation.getId() != null) {
                cItem.setValue(geographicLocation.getId());
                cItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                relPlaceSearchCriteria.setId(cItem);
            }
            if (geographicLocation.getSpecification() != null
                    && !geographicLocation.getSpecification().isNil()) {
                PlaceSpecification glSpec = EntityUtils
                        .getSpecification(PlaceSpecification.class,
                                geographicLocation.getSpecification());

                CriteriaItem cItemForSpec = relPlaceSearchCriteria
                        .makeCriteriaItem();
                // The value is the resolved PlaceSpecification entity, not the specification name
                // from the bean.
                cItemForSpec.setValue(glSpec);
                cItemForSpec.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                relPlaceSearchCriteria.setSpec(cItemForSpec);
            }
            if (geographicLocation.getName() != null
                    && !geographicLocation.isNilName()) {
                String glName = geographicLocation.getName();
                CriteriaItem cItemForName = relPlaceSearchCriteria
                        .makeCriteriaItem();
                cItemForName.setValue(glName);
                cItemForName.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                relPlaceSearchCriteria.setName(cItemForName);
            }
        } catch (Exception e) {
            // The exception is logged and the criteria object built so far is returned.
            log.error("", e, new Object[] { "findEntity" });
        }

        return relPlaceSearchCriteria;
    }

    /**
     * The beans play two roles: entity carries the new values, while criteriaType selects which
     * groups are changed, so every group the criteria matches receives the same name, description
     * and properties.
     */
    @Override
    public List<InventoryGroup> updateEntity(InventoryGroupType entity,
            SearchCriteriaType criteriaType) {
        List<InventoryGroup> results = new ArrayList<InventoryGroup>();
        InventoryGroupManager igManager = PersistenceHelper
                .makeInventoryGroupManager();

        if (entity != null && !entity.isNil()) {
            try {
                // validateForUpdate, shown at the end of the class, only logs when the bean
                // carries a specification name, so the search and update still go on.
                validateForUpdate(entity);
                // The search may apply the criteria's lock policy to the found groups; those that
                // get updated are released in the finally block.
                List<InventoryGroup> igList = findEntity(criteriaType);

                for (InventoryGroup ig : igList) {
                    // An empty name or description leaves the stored value unchanged, while the
                    // property list is always passed to setCharacteristic.
                    if (!Utils.isEmpty(entity.getName())) {
                        ig.setName(entity.getName());
                    }
                    if (!Utils.isEmpty(entity.getDescription())) {
                        ig.setDescription(entity.getDescription());
                    }
                    EntityUtils.setCharacteristic((CharacteristicExtensible) ig,
                            entity.getPropertyList());
                    // The instance returned by the manager replaces the loop variable, and that
                    // instance is collected and later unlocked.
                    ig = igManager.updateInventoryGroup(ig);
                    results.add(ig);

                }
            } catch (Exception ve) {
                log.error("", ve, new Object[] { "updateEntity" });
            } finally {
                // Runs even when an exception stopped the loop part way, releasing locks on the
                // groups updated before the failure.
                releaseLocks(criteriaType.getLock(), results);
            }
        }

        return results;
    }

    @Override
    public List<InventoryGroup> deleteEntity(List<InventoryGroupType> entities) {
        List<InventoryGroup> list = new ArrayList<InventoryGroup>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (InventoryGroupType entityType : entities) {
                    List<InventoryGroup> results = getEntity(entityType);
                    list.addAll(results);
                }

                // Logged when beans were supplied but none matched; the delete loop below then has
                // nothing to do.
                if (Utils.isEmpty(list)) {
                    log.error("",
                            new Object[] { "No Inventory Group found to perform Deletion." });
                }
            }
            if (!Utils.isEmpty(list)) {
                InventoryGroupManager mgr = PersistenceHelper
                        .makeInventoryGroupManager();
                for (InventoryGroup group : list) {
                    // A ValidationException on one group stops the remaining deletes, yet the
                    // returned list still holds every matched group, including the ones not
                    // deleted.
                    mgr.deleteInventoryGroup(group);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[] { "deleteEntity" });
        }

        return list;
    }

    @Override
    public List<InventoryGroup> deleteEntity(SearchCriteriaType criteria) {
        // Clears the lock on the caller's criteria bean before searching, so setLockPolicy
        // receives null and the bean stays changed after the call.
        criteria.setLock(null);
        // The same search as findEntity, so an unresolved specification or service specification
        // yields nothing to delete.
        List<InventoryGroup> list = findEntity(criteria);
        try {
            if (!Utils.isEmpty(list)) {
                InventoryGroupManager mgr = PersistenceHelper
                        .makeInventoryGroupManager();
                for (InventoryGroup group : list) {
                    mgr.deleteInventoryGroup(group);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[] { "deleteEntity" });
        }

        return list;
    }

    /**
     * Pairs by index, sources[i] with targets[i]; both lists must be non-empty and the same size,
     * and only GeographicLocation targets are handled. With three pairs where the second leaves an
     * error, the count is 1 and the third pair is never tried.
     */
    @Override
    public int pairAllEntities(List<InventoryGroup> sources,
            List<Persistent> targets) {
        int count = 0;
        try {
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)
                    && (sources.size() == targets.size())) {
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);
                    Persistent target = targets.get(i);

                    if (source instanceof InventoryGroup) {
                        InventoryGroup group = (InventoryGroup) source;
                        if (target instanceof GeographicLocation) {
                            GeographicLocation location = (GeographicLocation) target;
                            EntityUtils.associateToPlace(location, group);

                            // Counts a pair only if associating it left no error in the user
                            // environment.
                            if (!UserEnvironmentFactory.getUserEnvironment()
                                    .hasErrors()) {
                                count++;
                            }
                        } else if (target != null) {
                            log.error(
                                    "",
                                    new Object[] { "Pairing not supported for target entity of type "
                                            + target.getClass()
                                                    .getSimpleName() });
                        }
                    } else if (source != null) {
                        log.error(
                                "",
                                new Object[] { "Pairing not supported for source entity of type "
                                        + source.getClass().getSimpleName() });
                    }
                    // Checked after every index, whatever its types, so the first error stops all
                    // later pairs.
                    if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                        break;
                    }
                }
            } else {
                // Also reached for empty lists, not only for lists of different sizes.
                log.error(
                        "",
                        new Object[] { "Do not have the same quantity for source and target entities to create pairs" });
            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "pairAllEntities" });
        }
        return count;
    }

    @Override
    public int associateEntities(List<InventoryGroup> sources,
            List<Persistent> targets) {
        int count = 0;

        try {
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
                for (int i = 0; i < sources.size(); i++) {
                    // Sources are typed as InventoryGroup here, so unlike the pairing methods
                    // there is no instanceof check on the source.
                    InventoryGroup group = sources.get(i);
                    List<GroupEnabled> groupedEntities = new ArrayList<GroupEnabled>();

                    // Locations are associated at once, one per target, while GroupEnabled targets
                    // are gathered into a list for one batch call per source.
                    for (int j = 0; j < targets.size(); j++) {
                        Persistent target = targets.get(j);
                        if (target instanceof GeographicLocation) {
                            GeographicLocation location = (GeographicLocation) target;
                            EntityUtils.associateToPlace(location, group);
                            if (!UserEnvironmentFactory.getUserEnvironment()
                                    .hasErrors()) {
                                count++;
                            }
                        } else if (target instanceof GroupEnabled) {
                            GroupEnabled grouped = (GroupEnabled) target;
                            groupedEntities.add(grouped);
                        } else if (target != null) {
                            log.error(
                                    "",
                                    new Object[] { "Association not supported for target entity of type "
                                            + target.getClass()
                                                    .getSimpleName() });
                        }

                        // This break leaves only the inner target loop; the outer loop moves to
                        // the next source, and the batch below is skipped while the error remains.
                        if (UserEnvironmentFactory.getUserEnvironment()
                                .hasErrors()) {
                            break;
                        }
                    }
                    if (!Utils.isEmpty(groupedEntities)
                            && !UserEnvironmentFactory.getUserEnvironment()
                                    .hasErrors()) {
                        // Members are added to the group in one call per source, and the count
                        // grows by the batch size if the call left no user-environment errors.
                        // For example, 3 GroupEnabled targets add 3.
                        EntityUtils.associateToInventoryGroup(group,
                                groupedEntities);
                        if (!UserEnvironmentFactory.getUserEnvironment()
                                .hasErrors()) {
                            count += groupedEntities.size();
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "associateEntities" });
        }

        return count;
    }

    /**
     * Reverses pairAllEntities by index with disassociateFromPlace; empty or unequal-length lists
     * return 0 without a log entry.
     */
    @Override
    public int unpairAllEntities(List<InventoryGroup> sources,
            List<Persistent> targets) {
        int count = 0;
        try {
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)
                    && (sources.size() == targets.size())) {
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);
                    Persistent target = targets.get(i);

                    if (source instanceof InventoryGroup) {
                        InventoryGroup group = (InventoryGroup) source;
                        if (target instanceof GeographicLocation) {
                            GeographicLocation location = (GeographicLocation) target;
                            EntityUtils.disassociateFromPlace(location, group);
                            if (!UserEnvironmentFactory.getUserEnvironment()
                                    .hasErrors()) {
                                count++;
                            }
                        } else if (target != null) {
                            log.error(
                                    "",
                                    new Object[] { "Unpairing not supported for target entity of type "
                                            + target.getClass()
                                                    .getSimpleName() });
                        }

                        // The error check sits inside the InventoryGroup branch, so an index whose
                        // source is not a group is logged and skipped without testing for errors.
                        if (UserEnvironmentFactory.getUserEnvironment()
                                .hasErrors()) {
                            break;
                        }

                    } else if (source != null) {
                        log.error(
                                "",
                                new Object[] { "Unpairing not supported for source entity of type "
                                        + source.getClass().getSimpleName() });
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "unpairAllEntities" });
        }
        return count;
    }

    @Override
    public int disassociateEntities(List<InventoryGroup> sources,
            List<Persistent> targets) {
        int count = 0;
        try {
            if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
                for (int i = 0; i < sources.size(); i++) {
                    Persistent source = sources.get(i);
                    if (source instanceof InventoryGroup) {
                        InventoryGroup group = (InventoryGroup) source;
                        List<GroupEnabled> groupedEntities = new ArrayList<GroupEnabled>();
                        for (int j = 0; j < targets.size(); j++) {
                            Persistent target = targets.get(j);
                            if (target instanceof GeographicLocation) {
                                GeographicLocation location = (GeographicLocation) target;
                                // Each place link is removed on its own and counted only when no
                                // error follows.
                                EntityUtils.disassociateFromPlace(location,
                                        group);
                                if (!UserEnvironmentFactory.getUserEnvironment()
                                        .hasErrors()) {
                                    count++;
                                }
                            } else if (target instanceof GroupEnabled) {
                                GroupEnabled grouped = (GroupEnabled) target;
                                groupedEntities.add(grouped);
                            } else if (target != null) {
                                log.error(
                                        "",
                                        new Object[] { "Disassociation not supported for target entity of type "
                                                + target.getClass()
                                                        .getSimpleName() });
                            }

                            // Stops only the inner loop for this source; later sources still run,
                            // but their batch removal is skipped while an error is present.
                            if (UserEnvironmentFactory.getUserEnvironment()
                                    .hasErrors()) {
                                break;
                            }
                        }
                        if (!Utils.isEmpty(groupedEntities)
                                && !UserEnvironmentFactory.getUserEnvironment()
                                        .hasErrors()) {
                            // Removes all gathered members from the group in one call; the count
                            // grows by the batch size only when no error follows, so three members
                            // add 3.
                            EntityUtils.disassociateFromInventoryGroup(group,
                                    groupedEntities);
                            if (!UserEnvironmentFactory.getUserEnvironment()
                                    .hasErrors()) {
                                count += groupedEntities.size();
                            }
                        }
                    } else if (source != null) {
                        log.error(
                                "",
                                new Object[] { "Disassociation not supported for source entity of type "
                                        + source.getClass().getSimpleName() });
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, new Object[] { "disassociateEntities" });
        }

        return count;
    }

    @Override
    public void setProperty(InventoryGroupType type, String name, String value) {
        // Each call adds a new property element, so calling it twice with the same name leaves two
        // entries rather than replacing the first.
        PropertyType property = type.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    @Override
    protected void validateForUpdate(InventoryGroupType type) {
        // Only a specification with a name is reported; a specification element without a name
        // passes without a log entry.
        if ((type.getSpecification() != null)
                && (type.getSpecification().getName() != null)) {
            log.error("",
                    new Object[] { "Invalid request Specification cannot be updated" });
        }
    }

}
