/*
 * Turns flow identifier XML beans and search criteria into calls on a FlowIdentifierManager from
 * PersistenceHelper, covering create, look-up, search, update, delete and reserve. Look-ups take
 * two paths: findEntity(SearchCriteriaType) builds its criteria through
 * getSearchCriteria(SearchCriteriaType), while getEntity copies chosen fields into a fresh bean
 * and hands it to findEntity(FlowIdentifierType). The delete and reserve methods first resolve
 * their targets through these look-ups. They act only when something was found and the user
 * environment has recorded no errors. Most methods log failures instead of throwing them, so
 * callers get whatever list was built, which is often empty.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierReservation;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierManager;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierRange;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.FlowIdentifierType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * The type parameters pair the persistent FlowIdentifier entity with its FlowIdentifierType XML
 * bean; every list returned here holds the persistent side.
 */
public class FlowIdentifierDelegate extends BaseEntityDelegate<FlowIdentifier, FlowIdentifierType> implements EntityDelegate<FlowIdentifier, FlowIdentifierType> {

    private static Log log = LogFactory.getLog(FlowIdentifierDelegate.class);

    public FlowIdentifierDelegate() {
    }

    @Override
    public FlowIdentifierType makeEntityType() {
        // Gives an empty bean; getEntity fills one of these as a scratch query object.
        return FlowIdentifierType.Factory.newInstance();
    }

    @Override
    public List<FlowIdentifier> createEntity(List<FlowIdentifierType> entities) {
        // The result may hold more entities than there are input beans, because each manager
        // create call returns a list of its own.
        List<FlowIdentifier> results = new ArrayList<>(entities.size());
        if (!Utils.isEmpty(entities)) {
            FlowIdentifierManager mgr = PersistenceHelper.makeFlowIdentifierManager();

            try {
                for (FlowIdentifierType entityType : entities) {
                    FlowIdentifier fi = mgr.makeFlowIdentifier();
                    // Copies the bean's fields onto the new, not yet persisted entity, so its
                    // identifier can be read back just below.
                    EntityUtils.populate(fi, entityType);
                    FlowIdentifierRange flowIdentifierRange = new FlowIdentifierRange();

                    // a single identifier is created as a range of one
                    if (fi != null && fi.getIdentifier() != null) {
                        // With no identifier, the range keeps its unset bounds and is still passed
                        // to the manager.
                        flowIdentifierRange.setRangeFrom(fi.getIdentifier());
                        flowIdentifierRange.setRangeTo(fi.getIdentifier());
                    }

                    // Each bean gets its own create call, and whatever that call returns is
                    // appended in input order.
                    results.addAll(mgr.createFlowIdentifier(fi, flowIdentifierRange, null));
                }
            } catch (ValidationException ve) {
                log.error("", ve, "createEntity");
            }
        }

        return results;
    }

    @Override
    protected void validateForUpdate(FlowIdentifierType entity) {
        if (entity.getId() != null) {
            log.error("", "Invalid request ID cannot be updated");
        }
        if (entity.getSpecification() != null && entity.getSpecification().getName() != null) {
            log.error("", "Invalid request Specification cannot be updated");
        }

    }

    @Override
    public List<FlowIdentifier> getEntity(FlowIdentifierType entityType) {
        List<FlowIdentifier> list = new ArrayList<>();
        try {
            if (entityType != null && !entityType.isNil()) {
                // Starts true so that a bean with none of the three selective fields never runs an
                // unfiltered search.
                boolean stopQuery = true;
                FlowIdentifierType type = makeEntityType();

                type.setId(entityType.getId());

                type.setName(entityType.getName());

                if (entityType.isSetDomain()) {
                    type.setDomain(entityType.getDomain());
                    stopQuery = false;
                }

                if (entityType.isSetIdentifier()) {
                    type.setIdentifier(entityType.getIdentifier());
                    stopQuery = false;
                }

                if (entityType.isSetSpecification()) {
                    type.setSpecification(entityType.getSpecification());
                    stopQuery = false;
                }

                if (!stopQuery) {
                    // The copied fields become criteria items and filters in
                    // findEntity(FlowIdentifierType).
                    list = findEntity(type);
                }

            }
        } catch (Exception e) {
            log.error("", e, "getEntity");
        }

        return list;
    }

    @Override
    public List<FlowIdentifier> getEntity(List<FlowIdentifierType> entityType) {
        // The batch form does no lookup and always returns an immutable empty list.
        return Collections.emptyList();
    }

    @Override
    public FlowIdentifierSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
        FlowIdentifierManager mgr = PersistenceHelper.makeFlowIdentifierManager();
        FlowIdentifierSearchCriteria searchCriteria = mgr.makeFlowIdentifierSearchCriteria();

        if (criteria != null && !criteria.isNil()) {
            setQueryRange(criteria, searchCriteria);

            setQueryCriteria(criteria, searchCriteria);

            setLockPolicy(criteria.getLock(), searchCriteria);

            if (criteria.getSpecification() != null && !criteria.getSpecification().isNil()) {
                FlowIdentifierSpecification spec = EntityUtils.getSpecification(FlowIdentifierSpecification.class, criteria.getSpecification());
                if (spec == null) {
                    // Logging here records an error in the user environment context. Callers such
                    // as findEntity check hasErrors() before reserving, so an unknown
                    // specification blocks the reservation but not the search.
                    log.error("", "Specification not found " + criteria.getSpecification().getName());
                } else {
                    searchCriteria.setFlowIdentifierSpecification(spec);
                }
            }

            if (criteria.isSetAdminState() && criteria.getAdminState() != null) {
                InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
                if (state == null) {
                    log.error("", "Invalid Admin State specified " + criteria.getAdminState());
                } else {
                    searchCriteria.setAdminState(state);
                }
            }

            if (criteria.isSetAssignmentState() && criteria.getAssignmentState() != null) {
                AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
                if (state == null) {
                    log.error("", "Invalid Assignment State specified " + criteria.getAssignmentState());
                } else {
                    searchCriteria.setAssignmentState(state);
                }
            }

            if (criteria.getInventoryGroup() != null && (!criteria.getInventoryGroup().isNil())) {
                // Unsupported filters are reported but do not stop the build; the criteria
                // returned simply has no group filter.
                log.error("", "Search by Inventory Group is not Supported. ");
            }
        }
        return searchCriteria;
    }

    @Override
    public List<FlowIdentifier> findEntity(SearchCriteriaType criteria) {
        List<FlowIdentifier> list = new ArrayList<>();
        FlowIdentifierManager mgr = PersistenceHelper.makeFlowIdentifierManager();
        FlowIdentifierSearchCriteria searchCriteria = mgr.makeFlowIdentifierSearchCriteria();
        try {
            // Replaces the placeholder criteria made above; any lock policy set inside
            // getSearchCriteria applies to this search.
            searchCriteria = getSearchCriteria(criteria);

            List<FlowIdentifier> results = new ArrayList<>();

            results = mgr.findFlowIdentifier(searchCriteria);
            // The reservation step runs after the search and before the copy into list, so the
            // returned entities are the same objects that were reserved.
            if (criteria.getReservation() != null && (!criteria.getReservation().isNil()) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                ResourceReservationType resType = criteria.getReservation();
                this.reserveResources(resType, FlowIdentifierReservation.class, results);
            }

            if (!Utils.isEmpty(results)) {
                list.addAll(results);
            }
        } catch (ValidationException ve) {
            log.error("", ve, "findEntity");
        }
        return list;
    }

    @Override
    public List<FlowIdentifier> findEntity(FlowIdentifierType entityType) {
        List<FlowIdentifier> list = new ArrayList<>();
        try {
            if (entityType != null && !entityType.isNil()) {
                FlowIdentifierManager mgr = PersistenceHelper.makeFlowIdentifierManager();
                FlowIdentifierSearchCriteria searchCriteria = mgr.makeFlowIdentifierSearchCriteria();

                if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
                    FlowIdentifierSpecification spec = EntityUtils.getSpecification(FlowIdentifierSpecification.class, entityType.getSpecification());
                    if (spec == null) {
                        log.error("", "Specification not found " + entityType.getSpecification().getName());
                    } else {
                        searchCriteria.setFlowIdentifierSpecification(spec);
                    }
                }

                if (entityType.isSetDomain()) {
                    // The domain is looked up with the IP address domain resolver and stored as
                    // the criteria's NetworkAddressDomain.
                    NetworkAddressDomain domain = EntityUtils.getIPAddressDomain(entityType.getDomain());
                    if (domain == null) {
                        log.error("", "Domain not found " + entityType.getDomain());
                    } else {
                        searchCriteria.setNetworkAddressDomain(domain);
                    }
                }

                if (entityType.isSetIdentifier()) {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(entityType.getIdentifier());
                    item.setOperator(CriteriaOperator.EQUALS);
                    searchCriteria.setIdentifier(item);
                }

                if (entityType.getId() != null) {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(entityType.getId());
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    searchCriteria.setId(item);
                }

                if (entityType.getName() != null) {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(entityType.getName());
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    searchCriteria.setName(item);
                }

                // Property list entries are added as characteristic filters on top of the field
                // filters above.
                setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());

                List<FlowIdentifier> results = new ArrayList<>();

                results = mgr.findFlowIdentifier(searchCriteria);

                if (!Utils.isEmpty(results)) {
                    list.addAll(results);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, "findEntity");
        }
        return list;
    }

    @Override
    public List<FlowIdentifier> updateEntity(FlowIdentifierType entity, SearchCriteriaType criteriaType) {
        List<FlowIdentifier> results = new ArrayList<>();
        FlowIdentifierManager fiManager = PersistenceHelper.makeFlowIdentifierManager();

        if (entity != null && !entity.isNil()) {
            try {
                validateForUpdate(entity);
                // The search applies the lock policy from criteriaType, which is why the finally
                // block below releases locks.
                List<FlowIdentifier> fiList = findEntity(criteriaType);

                for (FlowIdentifier fi : fiList) {

                    // Blank name or description fields leave the stored values as they are; only
                    // non-empty values overwrite.
                    if (!Utils.isEmpty(entity.getName())) {
                        fi.setName(entity.getName());
                    }

                    if (!Utils.isEmpty(entity.getDescription())) {
                        fi.setDescription(entity.getDescription());
                    }

                    // Characteristics are applied for every match from the bean's property list,
                    // with no emptiness check like the one on name and description.
                    EntityUtils.setCharacteristic((CharacteristicExtensible) fi, entity.getPropertyList());

                    results.add(fi);
                }

                // The manager's result replaces the locally built list. If the call throws,
                // results still holds the entities changed in memory.
                results = (List<FlowIdentifier>) fiManager.updateFlowIdentifier(results);

            } catch (Exception ve) {
                log.error("", ve, "updateEntity");
            } finally {
                releaseLocks(criteriaType.getLock(), results);
            }
        }
        return results;
    }

    @Override
    public List<FlowIdentifier> deleteEntity(List<FlowIdentifierType> entities) {
        List<FlowIdentifier> list = new ArrayList<>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (FlowIdentifierType entityType : entities) {
                    List<FlowIdentifier> results = getEntity(entityType);
                    list.addAll(results);
                }

                if (Utils.isEmpty(list)) {
                    log.error("", "No Flow Identifiers found to perform deletion.");
                }
            }

            // hasErrors() also counts errors logged earlier in this request, such as an unresolved
            // specification, and any such error cancels the whole deletion.
            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                FlowIdentifierManager mgr = PersistenceHelper.makeFlowIdentifierManager();
                mgr.deleteFlowIdentifier(list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, "deleteEntity");
        }
        return list;
    }

    @Override
    public List<FlowIdentifier> deleteEntity(SearchCriteriaType criteria) {
        // Clears the lock setting on the caller's own criteria object before searching, so the
        // change is visible to the caller afterwards.
        criteria.setLock(null);
        List<FlowIdentifier> list = findEntity(criteria);

        try {
            if (Utils.isEmpty(list)) {
                // Only logged; the empty list is returned and the delete step below is skipped.
                log.error("", "Unable to find entities to delete");
            }

            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                FlowIdentifierManager mgr = PersistenceHelper.makeFlowIdentifierManager();
                mgr.deleteFlowIdentifier(list);

            }
        } catch (ValidationException ve) {
            log.error("", ve, "deleteEntity");
        }
        return list;
    }

    @Override
    public int pairAllEntities(List<FlowIdentifier> sources, List<Persistent> targets) {
        // Pairing and association are not done for flow identifiers; these four methods change
        // nothing and always report a count of 0.
        return 0;
    }

    @Override
    public int associateEntities(List<FlowIdentifier> sources, List<Persistent> targets) {
        return 0;
    }

    @Override
    public int unpairAllEntities(List<FlowIdentifier> sources, List<Persistent> targets) {
        return 0;
    }

    @Override
    public int disassociateEntities(List<FlowIdentifier> sources, List<Persistent> targets) {
        return 0;
    }

    @Override
    public void setProperty(FlowIdentifierType type, String name, String value) {
    }

    @Override
    public List<FlowIdentifier> reserveEntity(List<FlowIdentifierType> entities, ResourceReservationType reservation) {
        List<FlowIdentifier> list = new ArrayList<>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (FlowIdentifierType entityType : entities) {
                    List<FlowIdentifier> results = getEntity(entityType);
                    list.addAll(results);
                }

                if (Utils.isEmpty(list)) {
                    log.error("", "No Flow Identifiers found to perform Reservation.");
                }
            }

            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                if (reservation != null && !reservation.isNil()) {
                    this.reserveResources(reservation, FlowIdentifierReservation.class, list);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, "reserveEntity");
            // On validation failure a new empty list is returned instead of the partly resolved
            // one.
            return new ArrayList<>(1);
        }

        return list;
    }

    @Override
    public List<FlowIdentifier> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
        criteria.setLock(null);
        List<FlowIdentifier> list = findEntity(criteria);

        try {
            if (Utils.isEmpty(list)) {
                log.error("", "Unable to find entities to unreserve");
            } else {
                RowLockManager rlMgr = PersistenceHelper.makeRowLockManager();
                LockPolicy lockPolicy = PersistenceHelper.makeLockPolicy();
                // The lock policy is sized to the exact number of rows found so that the single
                // lock call covers every one of them.
                lockPolicy.setNumberOfResources(list.size());
                rlMgr.lock(list, lockPolicy);
            }

            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                if (reservation != null && !reservation.isNil()) {
                    try {
                        this.reserveResources(reservation, FlowIdentifierReservation.class, list);
                    } catch (ValidationException ve) {
                        log.error("", ve, "reserveEntity");
                    } finally {
                        // Runs after each reservation attempt, whether it succeeded or failed,
                        // passing the lock setting cleared above.
                        releaseLocks(criteria.getLock(), list);
                    }
                }
            }

        } catch (ValidationException ve) {
            log.error("", ve, "reserveEntity");
        }

        return list;
    }

    @Override
    public FlowIdentifierSearchCriteria getSearchCriteria(FlowIdentifierType entityType) {
        FlowIdentifierManager mgr = null;
        FlowIdentifierSearchCriteria searchCriteria = null;
        try {
            if (entityType != null && !entityType.isNil()) {
                mgr = PersistenceHelper.makeFlowIdentifierManager();
                searchCriteria = mgr.makeFlowIdentifierSearchCriteria();

                if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
                    FlowIdentifierSpecification spec = EntityUtils.getSpecification(FlowIdentifierSpecification.class, entityType.getSpecification());
                    if (spec == null) {
                        log.error("", "Specification not found " + entityType.getSpecification().getName());
                    } else {
                        searchCriteria.setFlowIdentifierSpecification(spec);
                    }
                }

                if (entityType.getId() != null) {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(entityType.getId());
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    searchCriteria.setId(item);
                }

                if (entityType.getName() != null) {
                    CriteriaItem item = searchCriteria.makeCriteriaItem();
                    item.setValue(entityType.getName());
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    searchCriteria.setName(item);
                }

                setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());
            }
        } catch (Exception ve) {
            log.error("", ve, "getSearchCriteria");
        }
        return searchCriteria;
    }


}
