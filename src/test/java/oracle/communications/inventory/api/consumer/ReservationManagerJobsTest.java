/*
 * Tests ReservationManager on reservations of custom objects, mostly starting from reserve.
 * reserve creates an installed, active custom object, reserves it for "customer-" plus its id
 * under a number taken from the shared numbers counter, and calls commitAndBegin before returning
 * the number. find then looks up reservations by that number, and most tests assert on what it
 * returns after their own commitAndBegin. makeOverdue pushes the expiry of found reservations into
 * the past so the expiry job and the timer have something to remove. Refusals are read from
 * FeedbackProviderImpl's static error flag, and successes are checked with assertNoErrors.
 */
package oracle.communications.inventory.api.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectReservation;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of ReservationManager, run as a caller runs them: reservations of custom objects. */
class ReservationManagerJobsTest extends JobTestSupport {

    /**
     * Static, so the count carries on across the separate test instances JUnit creates; each
     * reserve call increments it before use. The seed is the current millisecond count mod
     * 1000000, times 1000: a clock ending in 123456 seeds 123456000, so the first number is
     * 123456001. The seed repeats every 1000000 ms.
     */
    private static final AtomicLong numbers = new AtomicLong(System.currentTimeMillis() % 1000000 * 1000);

    private final ReservationManager manager = PersistenceHelper.makeReservationManager();

    private CustomObject createResource(String id) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "RMJ-spec-" + id));
        // Both states are set before the create, so every resource that reserve uses starts out
        // INSTALLED and ACTIVE.
        object.setAdminState(InventoryState.INSTALLED);
        object.setObjectState(ObjectState.ACTIVE);
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    /**
     * Reserves a new custom object for a customer, short term, from a minute on, and commits;
     * returns the reservation number.
     */
    private long reserve(String id) throws Exception {
        CustomObject object = createResource(id);
        Reservation reservation = manager.makeReservation(object);
        reservation.setReservedFor("customer-" + id);
        reservation.setReservedForType(ReservedForType.CUSTOMER);
        reservation.setReservationType(ReservationType.SHORTTERM);
        // The number set here is the one reserveResource receives; the long it returns is what
        // reserve passes back to the tests.
        reservation.setReservationNumber(numbers.incrementAndGet());
        // Starts a minute from now and expires an hour (3600000 ms) from now, as a short-term
        // reservation.
        reservation.getValidFor().setStartDate(new Date(System.currentTimeMillis() + 60000));
        reservation.setExpiry(new Date(System.currentTimeMillis() + 3600000));
        long number = manager.reserveResource(Arrays.asList(object), reservation);
        assertNoErrors();
        commitAndBegin();
        return number;
    }

    /**
     * Searches by reservation number with EQUALS. The result is copied into an ArrayList so
     * callers get a List they can index, whatever Collection findReservations returns.
     */
    private List<Reservation> find(long number) throws Exception {
        ReservationSearchCriteria criteria = manager.makeReservationSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(number);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setReservationNumber(item);
        List<Reservation> found = new ArrayList<Reservation>(manager.findReservations(criteria));
        assertNoErrors();
        return found;
    }

    /** Makes the reservations of the number overdue, as time would. */
    private void makeOverdue(long number) throws Exception {
        for (Reservation reservation : find(number)) {
            // Expiry is set one second in the past on the found entities themselves; no manager is
            // called, and the following commitAndBegin is the only step after the change.
            reservation.setExpiry(new Date(System.currentTimeMillis() - 1000));
        }
        commitAndBegin();
    }

    @Test
    void findsReservationsByNumberAndAcrossAllResourceKinds() throws Exception {
        long number = reserve("RMJ-F1");
        List<Reservation> found = find(number);
        assertEquals(1, found.size());
        assertTrue(found.get(0) instanceof CustomObjectReservation);
        assertEquals("RMJ-F1", found.get(0).getResource().getId());
        // The criteria from makeReservationSearchCriteria has nothing set, and its results must
        // include the reservation found by number.
        Collection<? extends Reservation> all = manager.findReservations(manager.makeReservationSearchCriteria());
        assertNoErrors();
        assertTrue(all.contains(found.get(0)));
    }

    @Test
    void updatesAReservation() throws Exception {
        Reservation reservation = find(reserve("RMJ-U1")).get(0);
        reservation.setReason("moved to next week");
        manager.updateReservation(reservation);
        assertNoErrors();
        commitAndBegin();
        // Read back by number after commitAndBegin, so the reason is checked in a fresh lookup
        // rather than on the instance that was edited.
        assertEquals("moved to next week", find(reservation.getReservationNumber()).get(0).getReason());
    }

    @Test
    void unreservesResources() throws Exception {
        long number = reserve("RMJ-D1");
        // unreserveResource takes the reserved resources rather than the reservation; afterwards,
        // searching by the number finds nothing.
        manager.unreserveResource(Arrays.asList(find(number).get(0).getResource()));
        assertNoErrors();
        commitAndBegin();
        assertTrue(find(number).isEmpty());
    }

    @Test
    void unreservesByNumberOnlyForItsRedeemer() throws Exception {
        long number = reserve("RMJ-D2");
        // reserve set the redeemer to customer-RMJ-D2, so naming customer-RMJ-D3 is refused with
        // an error.
        manager.unreserveResource(number, "customer-RMJ-D3", ReservedForType.CUSTOMER);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void extendsAReservationToLongTerm() throws Exception {
        long number = reserve("RMJ-E1");
        List<Reservation> reservations = find(number);
        // The expiry before extension is kept so the test can show that the extended one is later.
        Date before = reservations.get(0).getExpiry();
        manager.extendReservation(reservations);
        assertNoErrors();
        commitAndBegin();
        Reservation extended = find(number).get(0);
        assertEquals(ReservationType.LONGTERM, extended.getReservationType());
        assertTrue(extended.getExpiry().after(before));
    }

    @Test
    void expiresOverdueReservations() throws Exception {
        long number = reserve("RMJ-X1");
        makeOverdue(number);
        // The count is checked as at least 1, not exactly 1, since the expiry job may also count
        // other overdue reservations in the store; the false argument is passed as it stands.
        assertTrue(manager.expireReservation(false) >= 1);
        assertNoErrors();
        commitAndBegin();
        assertTrue(find(number).isEmpty());
    }

    @Test
    void theReservationTimerExpiresOverdueReservationsInItsOwnTransaction() throws Exception {
        long number = reserve("RMJ-T1");
        makeOverdue(number);
        // timerExpired is called with null on a separate thread. The cast is needed because
        // timerExpired is reached through ReservationManagerImpl. join waits for the thread to end
        // before this thread's commitAndBegin and find, so the lookup sees what the timer did.
        Thread timer = new Thread(() -> ((ReservationManagerImpl) manager).timerExpired(null));
        timer.start();
        timer.join();
        commitAndBegin();
        assertTrue(find(number).isEmpty());
    }

    /** A short-term reservation for the customer, made by makeReservation, with no start date or number. */
    private Reservation reservationFor(CustomObject resource, String customer) throws Exception {
        Reservation reservation = manager.makeReservation(resource);
        reservation.setReservedFor(customer);
        reservation.setReservedForType(ReservedForType.CUSTOMER);
        reservation.setReservationType(ReservationType.SHORTTERM);
        // One hour ahead, the same span that reserve uses.
        reservation.setExpiry(new Date(System.currentTimeMillis() + 3600000));
        return reservation;
    }

    /**
     * Ids in natural String order, so the comparison ignores the order findReservations returns.
     */
    private static List<String> resourceIds(List<Reservation> reservations) {
        List<String> ids = new ArrayList<String>();
        for (Reservation reservation : reservations) {
            ids.add(reservation.getResource().getId());
        }
        ids.sort(null);
        return ids;
    }

    @Test
    void reservesResourcesUnderANumberItDrawsAndAddsToTheReservation() throws Exception {
        CustomObject first = createResource("RMJ-N1");
        CustomObject second = createResource("RMJ-N2");
        assertEquals(CustomObjectReservation.class, manager.getReservationClass(first));
        // Both new resources go under one number; makeReservation is given first, and the list
        // decides what is reserved.
        long number = manager.reserveResource(Arrays.asList(first, second), reservationFor(first, "customer-N"));
        // makeReservation is again given first, while the list being reserved holds only RMJ-N3.
        long other = manager.reserveResource(Arrays.asList(createResource("RMJ-N3")), reservationFor(first, "customer-M"));
        assertNoErrors();
        // Neither reservation had a number set, so both numbers come from reserveResource; they
        // must be positive and different.
        assertTrue(number > 0 && other > 0 && number != other);
        commitAndBegin();
        // The reservation found by number is passed as the target, so RMJ-N4 joins N1 and N2 under
        // the same number.
        manager.addResourceToReservation(Arrays.asList(createResource("RMJ-N4")), find(number).get(0));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("RMJ-N1", "RMJ-N2", "RMJ-N4"), resourceIds(find(number)));
        // A resource reserved already is not reserved again.
        manager.reserveResource(Arrays.asList(first), reservationFor(first, "customer-O"));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void deletesReservations() throws Exception {
        long number = reserve("RMJ-DR1");
        long shortTerm = reserve("RMJ-DR2");
        manager.deleteReservation(find(number));
        // deleteShortTermReservation needs only a number; reserve always makes SHORTTERM
        // reservations, so it applies here.
        manager.deleteShortTermReservation(shortTerm);
        assertNoErrors();
        commitAndBegin();
        assertTrue(find(number).isEmpty());
        assertTrue(find(shortTerm).isEmpty());
    }

    @Test
    void setsTheExpiryOfReservationsByTheirType() throws Exception {
        List<Reservation> reservations = find(reserve("RMJ-SE1"));
        Date start = reservations.get(0).getValidFor().getStartDate();
        // Only the in-memory reservations are checked; nothing is committed after this call.
        manager.setReservationExpiry(reservations);
        assertNoErrors();
        // For these short-term reservations the expected expiry is start plus 600000 ms (ten
        // minutes), within 60000 ms. Starting at now+60000, that is about now+660000, replacing
        // the one hour set by reserve.
        assertEquals(start.getTime() + 600000, reservations.get(0).getExpiry().getTime(), 60000);
    }

    @Test
    void checksWhoMayRedeemAReservation() throws Exception {
        long number = reserve("RMJ-R1");
        CustomObject reserved = (CustomObject) find(number).get(0).getResource();
        // A reserved object passes the redemption check, and a fresh unreserved object fails it.
        assertTrue(manager.checkReservationRedemption(Arrays.asList(reserved)));
        assertFalse(manager.checkReservationRedemption(Arrays.asList(createResource("RMJ-R2"))));
        // Who may redeem is decided by a rule the installation registers: here, the service
        // named as the customer the resource is reserved for.
        registerRule("RMJ redeemer", "public abstract interface boolean " + ReservationManager.class.getName() + ".checkRedeemer("
            + EntityConsumer.class.getName() + ", " + ConsumableResource.class.getName() + ")", null,
            "!oracle.communications.platform.persistence.PersistenceHelper.makeFinder()"
            + ".find(oracle.communications.inventory.api.entity.CustomObjectReservation, 'o.customObject = :r AND o.reservedFor = :f',"
            + " ['r', 'f'] as String[], [ruleParameters[1], 'customer-' + ruleParameters[0].getId()] as Object[]).isEmpty()");
        // The rule's script finds CustomObjectReservation rows whose customObject is the resource
        // (ruleParameters[1]) and whose reservedFor is "customer-" plus the consumer's id
        // (ruleParameters[0]). A non-empty result allows redemption. commitAndBegin comes after
        // the rule is registered and before any checkRedeemer call.
        commitAndBegin();
        // The services are made but never stored; only their ids reach the rule. RMJ-R1 gives
        // customer-RMJ-R1, which matches what reserve set, while RMJ-R3 gives customer-RMJ-R3,
        // which matches nothing.
        Service customer = PersistenceHelper.makeEntity(Service.class);
        customer.setId("RMJ-R1");
        Service stranger = PersistenceHelper.makeEntity(Service.class);
        stranger.setId("RMJ-R3");
        assertTrue(manager.checkRedeemer(customer, reserved));
        assertFalse(manager.checkRedeemer(stranger, reserved));
    }
}
