package oracle.communications.inventory.api.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.TNAssignment;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The timer that recalls disconnected telephone numbers once their state has expired (X.4). */
class TelephoneNumberHelperJobsTest extends JobTestSupport {

    /**
     * The number's assignment in the state, as a completed disconnect leaves it, until expiry; stored
     * directly, since a second service configuration version that disconnects it is not made yet.
     */
    private static TNAssignment assignment(TelephoneNumber number, AssignmentState state, long expiresIn) {
        TNAssignment assignment = PersistenceHelper.makeEntity(TNAssignment.class);
        assignment.setTelephoneNumber(number);
        assignment.setObjectState(ObjectState.ACTIVE);
        assignment.setAdminState(state);
        assignment.getValidFor().setStartDate(new Date());
        assignment.setStateExpiry(new Date(System.currentTimeMillis() + expiresIn));
        return PersistenceHelper.makePersistenceManager().createEntity(assignment);
    }

    @Test
    void eachExpiryMovesExpiredDisconnectedNumbersOnTowardsReuse() throws Exception {
        TelephoneNumberManager numbers = PersistenceHelper.makeTelephoneNumberManager();
        TelephoneNumber template = numbers.makeTelephoneNumber();
        template.setSpecification(createSpecification(TelephoneNumberSpecification.class, "TNH spec"));
        List<TelephoneNumber> created = numbers.createTelephoneNumbers("5557710001", "5557710003", template, null, null);
        TNAssignment disconnected = assignment(created.get(0), AssignmentState.DISCONNECTED, -60000);
        TNAssignment transitional = assignment(created.get(1), AssignmentState.TRANSITIONAL, -60000);
        TNAssignment notYet = assignment(created.get(2), AssignmentState.DISCONNECTED, 86400000);
        assertNoErrors();
        commitAndBegin();
        // as the timer service calls it: on a thread of its own
        Thread timer = new Thread(() -> new TelephoneNumberHelper().timerExpired(null));
        timer.start();
        timer.join();
        disconnected = (TNAssignment) disconnected.refresh();
        assertEquals(AssignmentState.TRANSITIONAL, disconnected.getAdminState());
        assertTrue(disconnected.getStateExpiry().after(new Date()));
        transitional = (TNAssignment) transitional.refresh();
        assertEquals(AssignmentState.UNASSIGNED, transitional.getAdminState());
        assertNull(transitional.getStateExpiry());
        assertEquals(1, transitional.getTelephoneNumber().getIsAvailable());
        assertEquals(AssignmentState.DISCONNECTED, ((TNAssignment) notYet.refresh()).getAdminState());
    }
}
