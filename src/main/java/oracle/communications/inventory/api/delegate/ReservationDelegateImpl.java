/*
 * Reserves, unreserves and updates reservations on inventory resources that callers name either as
 * XML entity descriptions or as XML search criteria. Each public operation turns its input into
 * persisted ConsumableResource objects by dispatching on the XMLBeans type to a per-kind entity
 * delegate or manager. It merges the two sources in a HashSet, so a resource found both ways
 * counts once, and then hands the set to the ReservationManager. Resources found by criteria are
 * also kept in per-kind instance lists, so reserveEntity can row-lock them before reserving and
 * unlock them afterwards. Existing reservations are split into per-kind lists to limit later
 * searches to resources they hold. Most failures are logged rather than thrown, so callers see
 * null, an empty list or the affected resources depending on the branch taken.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.custom.CustomNetworkAddressSearchCriteria;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.ip.IPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountSearchCriteria;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierSearchCriteria;
import oracle.communications.inventory.api.number.TelephoneNumberSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.CustomNetworkAddressType;
import oracle.communications.inventory.xmlbeans.CustomObjectType;
import oracle.communications.inventory.xmlbeans.EntityType;
import oracle.communications.inventory.xmlbeans.FlowIdentifierType;
import oracle.communications.inventory.xmlbeans.IPSubnetType;
import oracle.communications.inventory.xmlbeans.IPv4AddressType;
import oracle.communications.inventory.xmlbeans.IPv6AddressType;
import oracle.communications.inventory.xmlbeans.LogicalDeviceAccountType;
import oracle.communications.inventory.xmlbeans.LogicalDeviceType;
import oracle.communications.inventory.xmlbeans.PhysicalDeviceType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.inventory.xmlbeans.TelephoneNumberType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Not stateless: helpers pass results to each other through instance fields, so within one
 * operation getAllEntitiesBySearchCriteria must run before the lock methods, and
 * populateReservationsList must run before the per-kind searches in getAllEntitiesforUnreserve.
 */
public class ReservationDelegateImpl implements ReservationDelegate {


    /**
     * Each delegate is looked up once per instance by the XMLBeans type class it serves; the cast
     * throws ClassCastException at construction if the factory hands back a different delegate
     * type. The IPSubnet delegate is held through the IPNetworkDelegate interface.
     */
    private TelephoneNumberDelegate tnDelegate = (TelephoneNumberDelegate) EntityDelegateFactory.getEntityDelegate(TelephoneNumberType.class);
    private CustomNetworkAddressDelegate cnaDelegate = (CustomNetworkAddressDelegate) EntityDelegateFactory.getEntityDelegate(CustomNetworkAddressType.class);
    private CustomObjectDelegate coDelegate = (CustomObjectDelegate) EntityDelegateFactory.getEntityDelegate(CustomObjectType.class);
    private LogicalDeviceDelegate ldDelegate = (LogicalDeviceDelegate) EntityDelegateFactory.getEntityDelegate(LogicalDeviceType.class);
    private FlowIdentifierDelegate fiDelegate = (FlowIdentifierDelegate) EntityDelegateFactory.getEntityDelegate(FlowIdentifierType.class);
    private LogicalDeviceAccountDelegate ldaDelegate = (LogicalDeviceAccountDelegate) EntityDelegateFactory.getEntityDelegate(LogicalDeviceAccountType.class);
    private PhysicalDeviceDelegate pdDelegate = (PhysicalDeviceDelegate) EntityDelegateFactory.getEntityDelegate(PhysicalDeviceType.class);
    private IPNetworkDelegate sbtDelegate = (IPNetworkDelegate) EntityDelegateFactory.getEntityDelegate(IPSubnetType.class);
    private IPv4AddressDelegate ipv4Delegate = (IPv4AddressDelegate) EntityDelegateFactory.getEntityDelegate(IPv4AddressType.class);
    private IPv6AddressDelegate ipv6Delegate = (IPv6AddressDelegate) EntityDelegateFactory.getEntityDelegate(IPv6AddressType.class);

    /**
     * Reservations split by resource kind in populateReservationsList, keyed on
     * Reservation.getEntityClass(). getAllEntitiesforUnreserve attaches each list to the matching
     * kind's search so only resources held by those reservations come back. ipReservation serves
     * both IPv4 and IPv6 address searches.
     */
    private List<Reservation> tnReservation = new ArrayList();
    private List<Reservation> cnaReservation = new ArrayList();
    private List<Reservation> coReservation = new ArrayList();
    private List<Reservation> ldReservation = new ArrayList();
    private List<Reservation> fiReservation = new ArrayList();
    private List<Reservation> ldaReservation = new ArrayList();
    private List<Reservation> pdReservation = new ArrayList();
    private List<Reservation> sbtReservation = new ArrayList();
    private List<Reservation> ipReservation = new ArrayList();

    /**
     * Resources matched through search criteria, one list per kind, appended to in
     * getAllEntitiesBySearchCriteria and read by setLockPolicyForSCEntities and
     * releaseLockForSCEntities to lock and unlock those rows.
     */
    private List<TelephoneNumber> tnListbySearchcriteria = new ArrayList();
    private List<CustomNetworkAddress> cnaListbySearchcriteria = new ArrayList();
    private List<CustomObject> coListbySearchcriteria = new ArrayList();
    private List<LogicalDevice> ldListbySearchcriteria = new ArrayList();
    private List<FlowIdentifier> fiListbySearchcriteria = new ArrayList();
    private List<LogicalDeviceAccount> ldaListbySearchcriteria = new ArrayList();
    private List<PhysicalDevice> pdListbySearchcriteria = new ArrayList();
    private List<IPSubnet> sbtListbySearchcriteria = new ArrayList();
    private List<IPv4Address> ipv4ListbySearchcriteria = new ArrayList();
    private List<IPv6Address> ipv6ListbySearchcriteria = new ArrayList();

    private static Log log = LogFactory.getLog(ReservationDelegateImpl.class);

    /**
     * Finds the resources to reserve from explicit entities and from search criteria, then
     * attaches them to the reservation described by reservationType. Returns null when nothing was
     * found or the user environment reports errors. When reservationType is null or nil it returns
     * the found resources without reserving anything. Otherwise it returns the found resources
     * whether or not the reservation step succeeded, since failures there are logged, not thrown.
     */
    @Override
    public List<Persistent> reserveEntity(List<EntityType> entities, List<SearchCriteriaType> criterias, ResourceReservationType reservationType)
    {
        // Stays null until at least one resource is found and the user environment is free of
        // errors; several return paths hand it back in that state.
        List<Persistent> rList = null;
        List<ConsumableResource> entitiesbyET = null;
        List<ConsumableResource> entitiesbySC = null;
        List<ConsumableResource> allEntities = null;

        // A set, so a resource matched by both an entity and a criterion is reserved once; its
        // iteration order is unspecified.
        Set<ConsumableResource> resultSet = new HashSet<ConsumableResource>();
        RowLockManager rowMan = PersistenceHelper.makeRowLockManager();

        boolean criteriaFlag = false;
        try {

            //Search by Entity
            if (!Utils.isEmpty(entities))
            {
                // A description that matches nothing is logged, but the criteria search below
                // still runs and may supply resources on its own.
                entitiesbyET = getAllEntities(entities);
                if (!Utils.isEmpty(entitiesbyET))
                {
                    resultSet.addAll(entitiesbyET);
                }
                else
                {
                    log.error("", new Object[]{"Unable to find entities to reserve"});
                }
            }
            //Search By Search Criteria
            if (!Utils.isEmpty(criterias))
            {
                entitiesbySC = getAllEntitiesBySearchCriteria(criterias);
                if (Utils.isEmpty(entitiesbySC))
                {
                    log.error("", new Object[]{"Unable to find entities to reserve"});
                }
                else
                {
                    // criteriaFlag records that criteria matched and locks were requested, so the
                    // finally block knows to consider releasing them.
                    criteriaFlag = true;
                    // Row locks are taken only on the criteria results, using the per-kind lists
                    // that getAllEntitiesBySearchCriteria has just filled; resources found from
                    // entity descriptions are not locked here.
                    setLockPolicyForSCEntities();
                    resultSet.addAll(entitiesbySC);
                }
            }
            // The user-environment check lets errors recorded during the lookups stop the
            // reservation even when some resources were found. In that case, as when nothing was
            // found, rList is still null and null is returned.
            if (!Utils.isEmpty(resultSet) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                rList = new ArrayList(resultSet);
                //Without reservation details only the found entities are returned
                if (reservationType == null || reservationType.isNil())
                {
                    // With no reservation details the call acts as a lookup only: the found
                    // resources come back and nothing is reserved or locked beyond the criteria
                    // locks above.
                    return rList;
                }
            }
            else
            {
                return rList;
            }

            //Make Reservation
            try {
                ReservationManager reservationManager = PersistenceHelper.makeReservationManager();
                allEntities = new ArrayList(resultSet);
                // makeReservation receives the first resource in the set's iteration order. The
                // single Reservation object built here is then applied to every resource in
                // allEntities.
                Reservation reservation = reservationManager.makeReservation(allEntities.get(0));
                reservation.setReservationNumber(reservationType.getReservationNumber());
                // Each mandatory-field check below returns the found resources with no reservation
                // made. Because these returns sit inside the try, the finally block still runs on
                // them, so criteria locks are still considered for release.
                if (Utils.isEmpty(reservationType.getReservedFor())) {
                    log.validationException("", new IllegalArgumentException(), new Object[]{"reservedFor is mandatory."});
                    return rList;
                }

                reservation.setReservedFor(reservationType.getReservedFor());
                reservation.setReason(reservationType.getReason());
                if (reservationType.getReservationType() == null) {
                    log.validationException("", new IllegalArgumentException(), new Object[]{"reservationType is mandatory."});
                    return rList;
                }
                // The XML enum is carried over to the persistence enum by its string name.
                reservation.setReservationType(ReservationType.getEnum(reservationType.getReservationType().toString()));
                if (reservationType.getReservedForType() == null) {
                    log.validationException("", new IllegalArgumentException(), new Object[]{"reservedForType is mandatory."});
                    return rList;
                }
                reservation.setReservedForType(ReservedForType.getEnum(reservationType.getReservedForType().toString()));

                // Expiry is optional; when the request has no date, setExpiry is not called at
                // all.
                if (reservationType.getExpiryDate() != null && reservationType.getExpiryDate().getTime() != null) {
                    reservation.setExpiry(reservationType.getExpiryDate().getTime());
                }
                // reservationType is replaced by a fresh instance holding only the number, so
                // findReservations builds a search on reservation number alone and ignores the
                // request's reservedFor, type and reservedForType. Example: a request for number
                // 42 reserved for A also finds an existing reservation 42 made for B, and the
                // resources go into that reservation.
                long reservationNumber = reservationType.getReservationNumber();
                reservationType = ResourceReservationType.Factory.newInstance();
                reservationType.setReservationNumber(reservationNumber);

                Collection<? extends Reservation> existingResv = findReservations(reservationType, null);
                // When a reservation with this number already exists, the resources are added to
                // it. Otherwise reserveResource creates a new reservation for them.
                if (!Utils.isEmpty(existingResv)) {
                    reservationManager.addResourceToReservation(allEntities, reservation);
                } else {
                    reservationManager.reserveResource(allEntities, reservation);
                }
            } catch (ValidationException ve) {
                // A ValidationException from the reservation manager is logged here, and the
                // method still returns the found resources.
                log.error("", ve, new Object[]{"reserveEntity"});
            } finally {
                if (criteriaFlag) {
                    // Locks are released only when criteria matched and the first criterion
                    // carries a lock element. getLock on later criteria is not consulted.
                    if (criterias.get(0).getLock() != null) {
                        releaseLockForSCEntities();
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception, including one from the lookups or the lock step, is logged. The
            // method then returns rList, which is null if the failure came before it was assigned.
            log.error("", e, new Object[]{"reserveEntity"});
        }

        return rList;
    }

    /**
     * Locks each non-empty per-kind criteria list through one RowLockManager, in a fixed order:
     * telephone number, custom network address, custom object, logical device, flow identifier,
     * logical device account, physical device, subnet, IPv4, IPv6. A ValidationException from any
     * lock skips the remaining kinds and is logged, not thrown, so reserveEntity goes on to
     * reserve without those rows locked.
     */
    private void setLockPolicyForSCEntities() {

        LockPolicy lockPolicy = null;
        try {
            lockPolicy = PersistenceHelper.makeLockPolicy();
            // lockPolicyFlag marks that the current policy has already been used, so each later
            // kind gets a fresh LockPolicy whose numberOfResources matches its own list. Example:
            // 3 telephone numbers and 2 IPv4 addresses are locked with one policy set to 3 and a
            // second policy set to 2.
            boolean lockPolicyFlag = false;
            RowLockManager rlMgr = PersistenceHelper.makeRowLockManager();

            if (tnListbySearchcriteria.size() > 0) {
                lockPolicy.setNumberOfResources(tnListbySearchcriteria.size());
                rlMgr.lock(tnListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }
            if (cnaListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(cnaListbySearchcriteria.size());
                rlMgr.lock(cnaListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }

            if (coListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(coListbySearchcriteria.size());
                rlMgr.lock(coListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }

            if (ldListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(ldListbySearchcriteria.size());
                rlMgr.lock(ldListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }
            if (fiListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(fiListbySearchcriteria.size());
                rlMgr.lock(fiListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }
            if (ldaListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(ldaListbySearchcriteria.size());
                rlMgr.lock(ldaListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }
            if (pdListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(pdListbySearchcriteria.size());
                rlMgr.lock(pdListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }
            if (sbtListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(sbtListbySearchcriteria.size());
                rlMgr.lock(sbtListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }
            if (ipv4ListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(ipv4ListbySearchcriteria.size());
                rlMgr.lock(ipv4ListbySearchcriteria, lockPolicy);
                lockPolicyFlag = true;
            }
            // IPv6 is the last kind checked, so the flag is not set after this lock.
            if (ipv6ListbySearchcriteria.size() > 0) {
                if (lockPolicyFlag) {
                    lockPolicy = PersistenceHelper.makeLockPolicy();
                }
                lockPolicy.setNumberOfResources(ipv6ListbySearchcriteria.size());
                rlMgr.lock(ipv6ListbySearchcriteria, lockPolicy);
            }


        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"reserveEntity"});
        }
    }

    /**
     * Releases row locks for each non-empty per-kind criteria list in the same order they were
     * taken. A ValidationException skips the remaining releases and is only logged.
     */
    private void releaseLockForSCEntities() {
        RowLockManager rlMgr = PersistenceHelper.makeRowLockManager();
        try {
            if (tnListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(tnListbySearchcriteria);
            }
            if (cnaListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(cnaListbySearchcriteria);
            }
            if (coListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(coListbySearchcriteria);
            }
            if (ldListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(ldListbySearchcriteria);
            }
            if (fiListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(fiListbySearchcriteria);
            }
            if (ldaListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(ldaListbySearchcriteria);
            }
            if (pdListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(pdListbySearchcriteria);
            }
            if (sbtListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(sbtListbySearchcriteria);
            }
            if (ipv4ListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(ipv4ListbySearchcriteria);
            }
            if (ipv6ListbySearchcriteria.size() > 0) {
                rlMgr.releaseLock(ipv6ListbySearchcriteria);
            }

        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"reserveEntity"});
        }
    }

    /**
     * Finds the reservations that match reservationType, narrows the given entities and criteria
     * to resources held by those reservations, and unreserves the resources found. When no
     * entities or criteria yield anything, it acts on the whole reservation instead. It returns
     * the unreserved resources, an empty list, or null depending on the branch.
     */
    @Override
    public List<Persistent> unreserveEntity(List<EntityType> entities, List<SearchCriteriaType> criterias, ResourceReservationType reservationType)
    {
        List<Persistent> rList = null;
        List<ConsumableResource> entitiesbyET = null;
        List<ConsumableResource> entitiesbySC = null;
        List<ConsumableResource> allEntities = null;
        Set<ConsumableResource> resultSet = new HashSet<ConsumableResource>();
        boolean entityFlag = false;
        Collection<? extends Reservation> results = null;
        List<Reservation> allResv;

        ReservationManager reservationManager = PersistenceHelper.makeReservationManager();
        try {
            // The lookup matches reservation number plus whichever of reservedFor
            // (case-insensitive), reservation type and reservedForType the request supplies. No
            // match ends the call with an empty list rather than null.
            results = findReservations(reservationType, null);
            if (Utils.isEmpty(results)) {
                log.error("", new Object[]{"Invalid request,Unable to find reservations"});
                return new ArrayList();
            }
            // The cast relies on the reservation manager returning its results as a List.
            allResv = (List<Reservation>) results;

            if (!Utils.isEmpty(entities)) {
                // entityFlag is set only when a lookup returns something. A lookup that finds
                // nothing leaves it false, the same as omitting entities altogether.
                entitiesbyET = getAllEntitiesforUnreserve(entities, allResv);
                if (!Utils.isEmpty(entitiesbyET)) {
                    resultSet.addAll(entitiesbyET);
                    entityFlag = true;
                } else {
                    log.error("", new Object[]{"Unable to find entities to unreserve"});
                }
            }

            if (!Utils.isEmpty(criterias)) {
                // Criteria searches receive the full reservation list, while entity searches above
                // use the per-kind splits.
                entitiesbySC = getAllEntitiesforUnreservebySC(criterias, allResv);
                if (Utils.isEmpty(entitiesbySC)) {
                    log.error("", new Object[]{"Unable to find entities to unreserve"});
                } else {
                    entityFlag = true;
                    resultSet.addAll(entitiesbySC);
                }
            }

            //Unreserve the found resources
            if (!Utils.isEmpty(resultSet) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                // Resources found by both routes are unreserved together in one call, and the same
                // resources are returned.
                rList = new ArrayList(resultSet);
                reservationManager.unreserveResource(resultSet);
                return rList;
            } else {
                // Reached when nothing was found, or when something was found but the user
                // environment has errors. The whole-reservation branch runs only in the first
                // case.
                if (!entityFlag) {
                    if (reservationType != null && !reservationType.isNil()) {
                        // Without a reservation type, the whole reservation is unreserved by
                        // number, which must be positive. With a type, the matching reservation
                        // records are looked up again and deleted. Example: number 42 and no type
                        // calls unreserveResource(42) and returns an empty list. Number 42 with a
                        // type deletes the matching records and returns null. Number 0 and no type
                        // does nothing and returns null.
                        if (reservationType.getReservationType() == null) {
                            if (reservationType.getReservationNumber() > 0L) {
                                reservationManager.unreserveResource(reservationType.getReservationNumber());
                                return new ArrayList();
                            }
                        } else {
                            results = findReservations(reservationType, null);
                            reservationManager.deleteReservation((List) results);
                        }
                    }
                }
                return rList;
            }
        } catch(ValidationException ve){
            // Validation failures return null, or the found resources if rList was assigned before
            // unreserveResource threw.
            log.error("", ve, new Object[]{"unreserveEntity"});
            return rList;
        }

    }

    /**
     * Applies the reason, reservation type, reservedForType and expiry in reservationType to
     * reservations under its reservation number. It does this for each resolved resource, or for
     * all of them when none were named or found. Because these fields are new values and not
     * filters, every lookup here goes through findReservationsForUpdateR instead of
     * findReservations.
     */
    @Override
    public List<Persistent> updateReservation(List<EntityType> entities, List<SearchCriteriaType> criterias, ResourceReservationType reservationType)
    {
        List<Persistent> rList = null;
        List<ConsumableResource> entitiesbyET = null;
        List<ConsumableResource> entitiesbySC = null;
        List<ConsumableResource> allEntities = null;
        Set<ConsumableResource> resultSet = new HashSet<ConsumableResource>();
        Set<Reservation> resultSetReservation = new HashSet<Reservation>();

        boolean entityFlag = false;
        Collection<? extends Reservation> results = null;
        List<Reservation> allResv = null;

        ReservationManager reservationManager = PersistenceHelper.makeReservationManager();
        try {
            // Lookup by reservation number only; no match returns an empty list. The list found
            // also limits the entity and criteria searches below to resources held by these
            // reservations.
            allResv = (List<Reservation>)findReservationsForUpdateR(reservationType, null);
            if (Utils.isEmpty(allResv))
            {
                log.error("", new Object[]{"No reservations found with Reservation Number:"+reservationType.getReservationNumber()});
                return new ArrayList();
            }

            if (!Utils.isEmpty(entities))
            {
                entitiesbyET = getAllEntitiesforUnreserve(entities, allResv);
                if (!Utils.isEmpty(entitiesbyET))
                {
                    resultSet.addAll(entitiesbyET);
                    entityFlag = true;

                    // Each resource's own reservation records under this number are fetched and
                    // updated separately. A resource with no record is logged and skipped, and the
                    // others are still updated.
                    for (ConsumableResource resource : entitiesbyET)
                    {
                        results = findReservationsForUpdateR(reservationType, resource);
                        if (!Utils.isEmpty(results))
                        {
                            // Calls the private overload below, which writes the new values and
                            // persists this resource's records at once. Updates therefore happen
                            // inside the loop, before the user-environment check at the end.
                            updateReservation(results, reservationType);
                        }
                        else
                        {
                            log.error("", new Object[]{"Unable to find Reservation for Entity:"+resource.getEntityDescription()});
                        }
                    }
                }
                else
                {
                    log.error("", new Object[]{"Unable to find entities to update"});
                }
            }

            if (!Utils.isEmpty(criterias))
            {
                entitiesbySC = getAllEntitiesforUnreservebySC(criterias, allResv);
                if (Utils.isEmpty(entitiesbySC))
                {
                    log.error("", new Object[]{"Unable to find reserved entities to update"});
                }
                else
                {
                    entityFlag = true;
                    resultSet.addAll(entitiesbySC);
                    for (ConsumableResource resource : entitiesbySC)
                    {
                        results = findReservationsForUpdateR(reservationType, resource);
                        if (!Utils.isEmpty(results))
                        {
                            updateReservation(results, reservationType);
                        }
                        else
                        {
                            log.error("", new Object[]{"Unable to find Reservation for Entity:"+resource.getEntityDescription()});
                        }
                    }
                }
            }
            // On success the resolved resources are returned. When the user environment has
            // errors, updates already made in the loops are not undone here, and the return value
            // is null.
            if (!Utils.isEmpty(resultSet) && !UserEnvironmentFactory.getUserEnvironment().hasErrors())
            {
                rList = new ArrayList(resultSet);
            }
            else
            {
                // When no resources were named or matched and the number is positive, every
                // reservation under that number is updated and an empty list is returned.
                // Otherwise null is returned.
                if (!entityFlag)
                {
                    if (reservationType != null && !reservationType.isNil())
                    {
                        if (reservationType.getReservationNumber() > 0L)
                        {
                            updateReservation(allResv, reservationType);
                            return new ArrayList();
                        }
                    }
                }
            }
        } catch (ValidationException ve) {
            // A ValidationException from a search or an update is logged; rList is returned as it
            // stands, which may be null.
            log.error("", ve, new Object[]{"unreserveEntity"});
        }
        return rList;
    }

    /**
     * Copies request values onto each reservation and persists the whole collection with one
     * updateReservation call. Reason, reservation type and reservedForType change only when
     * supplied, but expiry is always written, so a request without an expiry date clears any
     * existing one. reservedFor and the reservation number are never changed here.
     */
    private void updateReservation(Collection<? extends Reservation> results,
                                   ResourceReservationType reservationType)
            throws ValidationException
    {
        ReservationManager reservationManager = PersistenceHelper.makeReservationManager();
        Calendar expiry = reservationType.getExpiryDate();
        for (Reservation reservation : results) {
            if (reservationType.getReason() != null) {
                reservation.setReason(reservationType.getReason());
            }

            if (reservationType.getReservationType() != null) {
                reservation.setReservationType(ReservationType.getEnum(reservationType.getReservationType()
                        .toString()));
            }
            if (reservationType.getReservedForType() != null) {
                reservation.setReservedForType(ReservedForType.getEnum(reservationType.getReservedForType()
                        .toString()));
            }
            // Example: a reservation that expires next month, updated with a request carrying only
            // a new reason, ends with the new reason and a null expiry.
            if ((expiry != null) && (expiry.getTime() != null)) {
                reservation.setExpiry(expiry.getTime());
            } else {
                reservation.setExpiry(null);
            }
        }
        reservationManager.updateReservation(results);
    }

    /**
     * Builds a reservation search in which the reservation number is always an EQUALS condition.
     * It adds reservedFor, reservation type, reservedForType and resource conditions only for
     * values that are present, so a request carrying only a number matches every reservation with
     * that number. Returns null when reservationType is null, or when the search throws a
     * ValidationException, which is logged.
     */
    public Collection<? extends Reservation> findReservations(ResourceReservationType reservationType,
                                                              ConsumableResource resource)
    {
        Collection<? extends Reservation> res = null;
        try
        {
            if (reservationType != null)
            {
                ReservationManager resmgr = PersistenceHelper.makeReservationManager();
                ReservationSearchCriteria criteria = resmgr.makeReservationSearchCriteria();
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(reservationType.getReservationNumber());
                item.setOperator(CriteriaOperator.EQUALS);
                criteria.setReservationNumber(item);

                if (reservationType.getReservedFor() != null)
                {
                    item = criteria.makeCriteriaItem();
                    item.setValue(reservationType.getReservedFor());
                    // reservedFor is compared ignoring case, so A and a match the same
                    // reservation.
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    criteria.setReservedFor(item);
                }
                if (reservationType.getReservationType() != null)
                {
                    item = criteria.makeCriteriaItem();
                    // The XML enum is turned into the persistence enum through its string name
                    // before being used as a search value.
                    item.setValue(ReservationType.getEnum(reservationType.getReservationType().toString()));
                    item.setOperator(CriteriaOperator.EQUALS);
                    criteria.setReservationType(item);
                }
                if (reservationType.getReservedForType() != null)
                {
                    item = criteria.makeCriteriaItem();
                    item.setValue(ReservedForType.getEnum(reservationType.getReservedForType().toString()));
                    item.setOperator(CriteriaOperator.EQUALS);
                    criteria.setReservedForType(item);
                }
                if (resource != null)
                {
                    item = criteria.makeCriteriaItem();
                    item.setValue(resource);
                    item.setOperator(CriteriaOperator.EQUALS);
                    criteria.setResource(item);
                }
                res = resmgr.findReservations(criteria);
            }
        }
        catch (ValidationException ve)
        {
            log.error("", ve, new Object[]{"findReservations"});
        }
        return res;
    }

    /**
     * Searches by reservation number and, when given, by resource; every other request field is
     * ignored so it can serve as a new value. Returns null on a null request or on a
     * ValidationException, which is logged.
     */
    private Collection<? extends Reservation> findReservationsForUpdateR(ResourceReservationType reservationType, ConsumableResource resource)
    {

        Collection<? extends Reservation> res = null;
        try
        {
            if (reservationType != null)
            {
                ReservationManager resmgr = PersistenceHelper.makeReservationManager();
                ReservationSearchCriteria criteria = resmgr.makeReservationSearchCriteria();
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(reservationType.getReservationNumber());
                item.setOperator(CriteriaOperator.EQUALS);
                criteria.setReservationNumber(item);
                if (resource != null)
                {
                    item = criteria.makeCriteriaItem();
                    item.setValue(resource);
                    item.setOperator(CriteriaOperator.EQUALS);
                    criteria.setResource(item);
                }
                res = resmgr.findReservations(criteria);
            }
        }
        catch (ValidationException ve)
        {
            log.error("", ve, new Object[]{"findReservations"});
        }
        return res;
    }

    /**
     * Builds the same number-and-resource search as findReservationsForUpdateR and returns its
     * result, or null on a null request or on a ValidationException, which is logged.
     */
    private Collection<? extends Reservation> findReservationsForUpdateRCriteria(ResourceReservationType reservationType, ConsumableResource resource)
    {

        Collection<? extends Reservation> res = null;
        try
        {
            if (reservationType != null)
            {
                ReservationManager resmgr = PersistenceHelper.makeReservationManager();
                ReservationSearchCriteria criteria = resmgr.makeReservationSearchCriteria();
                CriteriaItem item = criteria.makeCriteriaItem();
                item.setValue(reservationType.getReservationNumber());
                item.setOperator(CriteriaOperator.EQUALS);
                criteria.setReservationNumber(item);
                if (resource != null)
                {
                    item = criteria.makeCriteriaItem();
                    item.setValue(resource);
                    item.setOperator(CriteriaOperator.EQUALS);
                    criteria.setResource(item);
                }
                res = resmgr.findReservations(criteria);
            }
        }
        catch (ValidationException ve)
        {
            log.error("", ve, new Object[]{"findReservations"});
        }
        return res;
    }

    /**
     * Turns each XML entity description into persisted resources by testing its runtime type
     * against each supported kind in turn and calling that kind's delegate findEntity. Results
     * from all descriptions are joined in order and may repeat; the callers' HashSet removes the
     * repeats. A description that finds nothing is logged and skipped. One whose type is not
     * listed is passed over without a log entry.
     */
    public List<ConsumableResource> getAllEntities(List<EntityType> entities)
    {
        List<ConsumableResource> allentities = new ArrayList();

        for (EntityType entityType : entities)
        {
            // The chain stops at the first kind that matches, so each description is searched
            // once.
            if ((entityType instanceof TelephoneNumberType))
            {
                List<TelephoneNumber> results = tnDelegate.findEntity((TelephoneNumberType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No TelephnoneNumber found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof CustomNetworkAddressType))
            {
                List<CustomNetworkAddress> results = cnaDelegate.findEntity((CustomNetworkAddressType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No CustomNetworkAddress found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof CustomObjectType))
            {
                List<CustomObject> results = coDelegate.findEntity((CustomObjectType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No CustomObject found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof IPSubnetType))
            {
                List<IPSubnet> results = sbtDelegate.findEntity((IPSubnetType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No IPSubnet found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof IPv4AddressType))
            {
                List<IPv4Address> results = ipv4Delegate.findEntity((IPv4AddressType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No IPv4Address found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof IPv6AddressType))
            {
                List<IPv6Address> results = ipv6Delegate.findEntity((IPv6AddressType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No IPv6Address found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof LogicalDeviceType))
            {
                List<LogicalDevice> results = ldDelegate.findEntity((LogicalDeviceType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No LogicalDevice found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof FlowIdentifierType))
            {
                List<FlowIdentifier> results = fiDelegate.findEntity((FlowIdentifierType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No FlowIdentifier found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof LogicalDeviceAccountType))
            {
                List<LogicalDeviceAccount> results = ldaDelegate.findEntity((LogicalDeviceAccountType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No LogicalDeviceAccount found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof PhysicalDeviceType))
            {
                List<PhysicalDevice> results = pdDelegate.findEntity((PhysicalDeviceType) entityType);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No PhysicalDevice found to perform Reservation."});
                }
                else
                {
                    allentities.addAll(results);
                }
            }
        }
        return allentities;
    }

    /**
     * Runs each search criterion through the delegate for the kind given by its entity type. It
     * returns all matches and also appends them to that kind's instance list, which reserveEntity
     * uses for locking. A criterion with no matches is logged and does not stop the rest.
     */
    public List<ConsumableResource> getAllEntitiesBySearchCriteria(List<SearchCriteriaType> criterias)
    {
        List<ConsumableResource> allentities = new ArrayList();
        for (SearchCriteriaType criteria : criterias)
        {
            EntityType entityType = criteria.getEntityType();
            if ((entityType instanceof TelephoneNumberType))
            {
                // Telephone numbers use the two-argument findEntity overload with true; every
                // other kind uses the one-argument form.
                List<TelephoneNumber> results = tnDelegate.findEntity(criteria, true);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No TelephnoneNumber found to perform Reservation."});
                }
                else
                {
                    tnListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof CustomNetworkAddressType))
            {
                List<CustomNetworkAddress> results = cnaDelegate.findEntity(criteria);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No CustomNetworkAddress found to perform Reservation."});
                }
                else
                {
                    cnaListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof CustomObjectType))
            {
                // Custom objects are searched through the custom object manager, using the
                // delegate's criteria translation. A ValidationException is caught here, so
                // results stay empty, the miss is logged, and the loop goes on to the next
                // criterion.
                List<CustomObject> results = new ArrayList();
                try
                {
                    results = PersistenceHelper.makeCustomObjectManager().findCustomObjects(coDelegate.getSearchCriteria(criteria));
                }
                catch (ValidationException ve)
                {
                    log.error("", ve, new Object[]{"reserveEntity"});
                }
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No CustomObject found to perform Reservation."});
                }
                else
                {
                    coListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof IPSubnetType))
            {
                List<IPSubnet> results = sbtDelegate.findEntity(criteria);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No IPSubnet found to perform Reservation."});
                }
                else
                {
                    sbtListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof IPv4AddressType))
            {
                List<IPv4Address> results = ipv4Delegate.findEntity(criteria);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No IPv4Address found to perform Reservation."});
                }
                else
                {
                    ipv4ListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof IPv6AddressType))
            {
                List<IPv6Address> results = ipv6Delegate.findEntity(criteria);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No IPv6Address found to perform Reservation."});
                }
                else
                {
                    ipv6ListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof LogicalDeviceType))
            {
                List<LogicalDevice> results = ldDelegate.findEntity(criteria);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No LogicalDevice found to perform Reservation."});
                }
                else
                {
                    ldListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof FlowIdentifierType))
            {
                List<FlowIdentifier> results = fiDelegate.findEntity(criteria);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No FlowIdentifier found to perform Reservation."});
                }
                else
                {
                    fiListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof LogicalDeviceAccountType))
            {
                List<LogicalDeviceAccount> results = ldaDelegate.findEntity(criteria);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No LogicalDeviceAccount found to perform Reservation."});
                }
                else
                {
                    ldaListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
            else if ((entityType instanceof PhysicalDeviceType))
            {
                List<PhysicalDevice> results = pdDelegate.findEntity(criteria);
                if (Utils.isEmpty(results))
                {
                    log.error("", new Object[]{"No PhysicalDevice found to perform Reservation."});
                }
                else
                {
                    pdListbySearchcriteria.addAll(results);
                    allentities.addAll(results);
                }
            }
        }
        return allentities;
    }

    /**
     * Finds the resources matched by each search criterion that are also held by the given
     * reservations, by attaching the full reservation list to each kind's search criteria. Results
     * are merged in a set, so repeats collapse. A ValidationException from any search ends the
     * loop and is logged. Resources found before it are still returned, and the result is never
     * null.
     */
    private List<ConsumableResource> getAllEntitiesforUnreservebySC(List<SearchCriteriaType> criterias, List<Reservation> reservations)
    {
        List<ConsumableResource> allEntities = null;
        Set<ConsumableResource> resultSet = new HashSet<ConsumableResource>();
        try
        {
            // This call fills the per-kind reservation lists, but the searches in this method
            // attach the full reservations list instead of those splits.
            populateReservationsList(reservations);

            for (SearchCriteriaType criteria : criterias)
            {
                EntityType entityType = criteria.getEntityType();
                if ((entityType instanceof TelephoneNumberType))
                {
                    TelephoneNumberSearchCriteria tnSearchCriteria = this.tnDelegate.getSearchCriteria(criteria);

                    tnSearchCriteria.setReservations(reservations);

                    List<TelephoneNumber> tn = PersistenceHelper.makeTelephoneNumberManager().findTelephoneNumbers(tnSearchCriteria);
                    if (Utils.isEmpty(tn))
                    {
                        log.error("", new Object[]{"No TelephnoneNumber found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(tn);
                    }
                }
                else if ((entityType instanceof CustomNetworkAddressType))
                {
                    CustomNetworkAddressSearchCriteria cnaSearchCriteria = this.cnaDelegate.getSearchCriteria(criteria);
                    cnaSearchCriteria.setReservations(reservations);
                    List<CustomNetworkAddress> cna = PersistenceHelper.makeCustomNetworkAddressManager()
                            .findCustomNetworkAddress(cnaSearchCriteria);
                    if (Utils.isEmpty(cna))
                    {
                        log.error("", new Object[]{"No CustomNetworkAddress found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(cna);
                    }
                }
                else if ((entityType instanceof CustomObjectType))
                {
                    CustomObjectSearchCriteria coSearchCriteria = this.coDelegate.getSearchCriteria(criteria);
                    coSearchCriteria.setReservations(reservations);
                    List<CustomObject> co = PersistenceHelper.makeCustomObjectManager().findCustomObjects(coSearchCriteria);
                    if (Utils.isEmpty(co))
                    {
                        log.error("", new Object[]{"No CustomObject found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(co);
                    }
                }
                else if ((entityType instanceof LogicalDeviceType))
                {
                    LogicalDeviceSearchCriteria ldSearchCriteria = this.ldDelegate.getSearchCriteria(criteria);
                    ldSearchCriteria.setReservations(reservations);
                    List<LogicalDevice> ld = PersistenceHelper.makeLogicalDeviceManager().findLogicalDevice(ldSearchCriteria);
                    if (Utils.isEmpty(ld))
                    {
                        log.error("", new Object[]{"No LogicalDevice found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(ld);
                    }
                }
                else if ((entityType instanceof FlowIdentifierType))
                {
                    FlowIdentifierSearchCriteria fiSearchCriteria = this.fiDelegate.getSearchCriteria(criteria);
                    fiSearchCriteria.setReservations(reservations);
                    List<FlowIdentifier> fi = PersistenceHelper.makeFlowIdentifierManager().findFlowIdentifier(fiSearchCriteria);
                    if (Utils.isEmpty(fi))
                    {
                        log.error("", new Object[]{"No FlowIdentifier found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(fi);
                    }
                }
                else if ((entityType instanceof LogicalDeviceAccountType))
                {
                    LogicalDeviceAccountSearchCriteria ldaSearchCriteria = this.ldaDelegate.getSearchCriteria(criteria);
                    ldaSearchCriteria.setReservations(reservations);
                    List<LogicalDeviceAccount> lda = PersistenceHelper.makeLogicalDeviceAccountManager().findLogicalDeviceAccounts(ldaSearchCriteria);
                    if (Utils.isEmpty(lda))
                    {
                        log.error("", new Object[]{"No LogicalDeviceAccount found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(lda);
                    }
                }
                else if ((entityType instanceof PhysicalDeviceType))
                {
                    PhysicalDeviceSearchCriteria pdSearchCriteria = this.pdDelegate.getSearchCriteria(criteria);
                    pdSearchCriteria.setReservations(reservations);
                    List<PhysicalDevice> pd = PersistenceHelper.makeEquipmentManager().findPhysicalDevices(pdSearchCriteria);
                    if (Utils.isEmpty(pd))
                    {
                        log.error("", new Object[]{"No PhysicalDevice found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(pd);
                    }
                }
                else if ((entityType instanceof IPSubnetType))
                {
                    IPSubnetSearchCriteria subnetCriteria = this.sbtDelegate.getSearchCriteria(criteria);
                    subnetCriteria.setReservations(reservations);
                    // The network manager's result goes through a raw List cast so it can be held
                    // as a list of IPSubnet.
                    List<IPSubnet> sbt = (List) PersistenceHelper.makeIPNetworkManager().findNetworkAddressBlocks(subnetCriteria);
                    if (Utils.isEmpty(sbt))
                    {
                        log.error("", new Object[]{"No IPSubnet found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(sbt);
                    }
                }
                else if ((entityType instanceof IPv4AddressType))
                {
                    IPAddressSearchCriteria ipSearchCriteria = this.ipv4Delegate.getSearchCriteria(criteria);
                    ipSearchCriteria.setReservations(reservations);

                    List<IPv4Address> list = (List) PersistenceHelper.makeIPv4AddressManager().findIPAddresses(ipSearchCriteria);
                    if (Utils.isEmpty(list))
                    {
                        log.error("", new Object[]{"No IPv4Address found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(list);
                    }
                }
                else if ((entityType instanceof IPv6AddressType))
                {
                    IPAddressSearchCriteria pdSearchCriteria = this.ipv6Delegate.getSearchCriteria(criteria);
                    pdSearchCriteria.setReservations(reservations);
                    List<IPv6Address> ipv6List = (List) PersistenceHelper.makeIPv6AddressManager().findIPAddresses(pdSearchCriteria);
                    if (Utils.isEmpty(ipv6List))
                    {
                        log.error("", new Object[]{"No IPv6Address found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(ipv6List);
                    }
                }
            }
        }
        catch (ValidationException ve)
        {
            log.error("", ve, new Object[]{"unreserveEntity"});
        }
        allEntities = new ArrayList(resultSet);
        return allEntities;
    }

    /**
     * Works like getAllEntitiesforUnreservebySC but starts from entity descriptions, and each
     * search is limited to reservations of its own kind as split by populateReservationsList.
     * Example: given one telephone-number reservation and one logical-device reservation, a
     * TelephoneNumberType search sees only the telephone-number one. Results are deduplicated, a
     * ValidationException ends the loop and is logged, and the result is never null.
     */
    private List<ConsumableResource> getAllEntitiesforUnreserve(List<EntityType> entities, List<Reservation> reservations)
    {
        List<ConsumableResource> allEntities = null;
        Set<ConsumableResource> resultSet = new HashSet<ConsumableResource>();
        try
        {
            // Must run before the loop, because the per-kind lists it fills are what each search
            // below reads.
            populateReservationsList(reservations);
            for (EntityType entity : entities)
            {
                if ((entity instanceof TelephoneNumberType))
                {
                    TelephoneNumberSearchCriteria tnSearchCriteria = this.tnDelegate.getSearchCriteria((TelephoneNumberType) entity);

                    tnSearchCriteria.setReservations(this.tnReservation);

                    List<TelephoneNumber> tn = PersistenceHelper.makeTelephoneNumberManager().findTelephoneNumbers(tnSearchCriteria);
                    if (Utils.isEmpty(tn))
                    {
                        log.error("", new Object[]{"No TelephnoneNumber found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(tn);
                    }
                }
                else if ((entity instanceof CustomNetworkAddressType))
                {
                    CustomNetworkAddressSearchCriteria cnaSearchCriteria = this.cnaDelegate.getSearchCriteria((CustomNetworkAddressType) entity);
                    cnaSearchCriteria.setReservations(this.cnaReservation);
                    List<CustomNetworkAddress> cna = PersistenceHelper.makeCustomNetworkAddressManager()
                            .findCustomNetworkAddress(cnaSearchCriteria);
                    if (Utils.isEmpty(cna))
                    {
                        log.error("", new Object[]{"No CustomNetworkAddress found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(cna);
                    }
                }
                else if ((entity instanceof CustomObjectType))
                {
                    CustomObjectSearchCriteria coSearchCriteria = this.coDelegate.getSearchCriteria((CustomObjectType) entity);
                    coSearchCriteria.setReservations(this.coReservation);
                    List<CustomObject> co = PersistenceHelper.makeCustomObjectManager().findCustomObjects(coSearchCriteria);
                    if (Utils.isEmpty(co))
                    {
                        log.error("", new Object[]{"No CustomObject found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(co);
                    }
                }
                else if ((entity instanceof IPSubnetType))
                {
                    IPSubnetSearchCriteria subnetCriteria = this.sbtDelegate.getSearchCriteria((IPSubnetType) entity);
                    subnetCriteria.setReservations(this.sbtReservation);
                    List<IPSubnet> sbt = (List) PersistenceHelper.makeIPNetworkManager().findNetworkAddressBlocks(subnetCriteria);
                    if (Utils.isEmpty(sbt))
                    {
                        log.error("", new Object[]{"No IPSubnet found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(sbt);
                    }
                }
                else if ((entity instanceof IPv4AddressType))
                {
                    IPAddressSearchCriteria ipSearchCriteria = this.ipv4Delegate.getSearchCriteria((IPv4AddressType) entity);
                    ipSearchCriteria.setReservations(this.ipReservation);

                    List<IPv4Address> list = (List) PersistenceHelper.makeIPv4AddressManager().findIPAddresses(ipSearchCriteria);
                    if (Utils.isEmpty(list))
                    {
                        log.error("", new Object[]{"No IPv4Address found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(list);
                    }
                }
                else if ((entity instanceof IPv6AddressType))
                {
                    IPAddressSearchCriteria ipv6SearchCriteria = this.ipv6Delegate.getSearchCriteria((IPv6AddressType) entity);
                    // IPv6 shares ipReservation with IPv4, since populateReservationsList puts
                    // every IPAddressReservationDAO record into that one list.
                    ipv6SearchCriteria.setReservations(this.ipReservation);
                    List<IPv6Address> ipv6List = (List) PersistenceHelper.makeIPv6AddressManager().findIPAddresses(ipv6SearchCriteria);
                    if (Utils.isEmpty(ipv6List))
                    {
                        log.error("", new Object[]{"No IPv6Address found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(ipv6List);
                    }
                }
                else if ((entity instanceof LogicalDeviceType))
                {
                    LogicalDeviceSearchCriteria ldSearchCriteria = this.ldDelegate.getSearchCriteria((LogicalDeviceType) entity);
                    ldSearchCriteria.setReservations(this.ldReservation);
                    List<LogicalDevice> ld = PersistenceHelper.makeLogicalDeviceManager().findLogicalDevice(ldSearchCriteria);
                    if (Utils.isEmpty(ld))
                    {
                        log.error("", new Object[]{"No LogicalDevice found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(ld);
                    }
                }
                else if ((entity instanceof FlowIdentifierType))
                {
                    FlowIdentifierSearchCriteria fiSearchCriteria = this.fiDelegate.getSearchCriteria((FlowIdentifierType) entity);
                    fiSearchCriteria.setReservations(this.fiReservation);
                    List<FlowIdentifier> fi = PersistenceHelper.makeFlowIdentifierManager().findFlowIdentifier(fiSearchCriteria);
                    if (Utils.isEmpty(fi))
                    {
                        log.error("", new Object[]{"No FlowIdentifier found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(fi);
                    }
                }
                else if ((entity instanceof LogicalDeviceAccountType))
                {
                    LogicalDeviceAccountSearchCriteria ldaSearchCriteria = this.ldaDelegate.getSearchCriteria((LogicalDeviceAccountType) entity);
                    ldaSearchCriteria.setReservations(this.ldaReservation);
                    List<LogicalDeviceAccount> lda = PersistenceHelper.makeLogicalDeviceAccountManager().findLogicalDeviceAccounts(ldaSearchCriteria);
                    if (Utils.isEmpty(lda))
                    {
                        log.error("", new Object[]{"No LogicalDeviceAccount found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(lda);
                    }
                }
                else if ((entity instanceof PhysicalDeviceType))
                {
                    PhysicalDeviceSearchCriteria pdSearchCriteria = this.pdDelegate.getSearchCriteria((PhysicalDeviceType) entity);
                    pdSearchCriteria.setReservations(this.pdReservation);
                    List<PhysicalDevice> pd = PersistenceHelper.makeEquipmentManager().findPhysicalDevices(pdSearchCriteria);
                    if (Utils.isEmpty(pd))
                    {
                        log.error("", new Object[]{"No PhysicalDevice found to perform Reservation."});
                    }
                    else
                    {
                        resultSet.addAll(pd);
                    }
                }
            }
        }
        catch (ValidationException ve)
        {
            log.error("", ve, new Object[]{"unreserveEntity"});
        }
        allEntities = new ArrayList(resultSet);
        return allEntities;
    }

    /**
     * Sorts reservations into the per-kind lists by comparing getEntityClass() with fixed class
     * names, ignoring case. A reservation whose class matches none of them is dropped. Each one is
     * appended to what its list already holds.
     */
    private void populateReservationsList(List<Reservation> reservations)
    {
        for (Reservation rs : reservations)
        {
            if (rs.getEntityClass().equalsIgnoreCase("TNReservationDAO"))
            {
                this.tnReservation.add(rs);
            }
            else if (rs.getEntityClass().equalsIgnoreCase("CustNetAddrReservationDAO"))
            {
                this.cnaReservation.add(rs);
            }
            else if (rs.getEntityClass().equalsIgnoreCase("CustomObjectReservationDAO"))
            {
                this.coReservation.add(rs);
            }
            else if (rs.getEntityClass().equalsIgnoreCase("LogicalDeviceReservationDAO"))
            {
                this.ldReservation.add(rs);
            }
            else if (rs.getEntityClass().equalsIgnoreCase("FlowIdentifierReservationDAO"))
            {
                this.fiReservation.add(rs);
            }
            else if (rs.getEntityClass().equalsIgnoreCase("LDAccountReservationDAO"))
            {
                this.ldaReservation.add(rs);
            }
            else if (rs.getEntityClass().equalsIgnoreCase("PhysicalDeviceReservationDAO"))
            {
                this.pdReservation.add(rs);
            }
            else if (rs.getEntityClass().equalsIgnoreCase("IPSubnetReservationDAO"))
            {
                this.sbtReservation.add(rs);
            }
            else if (rs.getEntityClass().equalsIgnoreCase("IPAddressReservationDAO"))
            {
                this.ipReservation.add(rs);
            }
        }
    }

}
