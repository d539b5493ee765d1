/*
 * Drives a telephone number through the recall cycle that TelephoneNumberHelper.timerExpired
 * performs. A service's first configuration assigns the number. Its second configuration
 * unallocates the slot and is completed, which leaves the first configuration's assignment for the
 * timer. The test runs the timer with expire, and pass back-dates the state expiry so the next run
 * finds it due. The assignment moves from DISCONNECTED to TRANSITIONAL with a future expiry, then
 * to UNASSIGNED with no expiry and the number available again.
 */
package oracle.communications.inventory.api.number;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import oracle.communications.inventory.api.configuration.ConfigurationJobTestSupport;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.TNAssignment;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The timer that recalls disconnected telephone numbers once their state has expired. */
class TelephoneNumberHelperJobsTest extends ConfigurationJobTestSupport {

    /** Runs the timer as the timer service calls it, on a thread of its own; then the assignment. */
    private static TNAssignment expire(TNAssignment assignment) throws InterruptedException {
        // Runs with a null timer argument on its own thread, outside the test's transaction; join
        // waits until the run has finished before the assignment is reloaded.
        Thread timer = new Thread(() -> new TelephoneNumberHelper().timerExpired(null));
        timer.start();
        timer.join();
        // refresh reloads the assignment so the state written by the timer's transaction is
        // visible here.
        return (TNAssignment) assignment.refresh();
    }

    /** The expiry of the assignment's state has passed. */
    private void pass(TNAssignment assignment) {
        // Sets the expiry to one minute (60000 ms) in the past so the next timer run treats the
        // state as due; the commit lets the timer's separate transaction see the change.
        connect(assignment).setStateExpiry(new Date(System.currentTimeMillis() - 60000));
        commitAndBegin();
    }

    @Test
    void eachExpiryMovesADisconnectedNumberOnTowardsReuse() throws Exception {
        // A number a service's first configuration assigned and its second gives up.
        ServiceFixture fixture = new ServiceFixture("TNH");
        InventoryConfigurationVersion first = fixture.createVersion();
        TelephoneNumberManager numbers = PersistenceHelper.makeTelephoneNumberManager();
        TelephoneNumber template = numbers.makeTelephoneNumber();
        template.setSpecification(createSpecification(TelephoneNumberSpecification.class, "TNH spec"));
        allow(item(first, "TNH slot").getConfigSpec(), template.getSpecification());
        // A range whose start and end are the same number yields a list of one.
        TelephoneNumber number = numbers.createTelephoneNumbers("5557710001", "5557710001", template, null, null).get(0);
        ServiceConfigurationManager manager = fixture.manager();
        manager.assignResource(item(first, "TNH slot"), number, null, null);
        assertNoErrors();
        commitAndBegin();
        // The service is completed before a second configuration version is created from it.
        PersistenceHelper.makeServiceManager().completeService(connect(fixture.service));
        commitAndBegin();
        InventoryConfigurationVersion second = manager.createConfigurationVersion(connect(fixture.service), null);
        commitAndBegin();
        // The second version gives up the slot's number and is then completed.
        manager.unallocateInventoryConfigurationItems(Arrays.asList((ServiceConfigurationItem) item(second, "TNH slot")));
        manager.completeConfigurationVersion(connect(second));
        assertNoErrors();
        commitAndBegin();
        // The first version's assignment is the one the timer acts on.
        TNAssignment assignment = (TNAssignment) item(first, "TNH slot").getAssignment();
        // The first run, before any expiry has been back-dated, leaves the assignment
        // DISCONNECTED.
        assertEquals(AssignmentState.DISCONNECTED, expire(assignment).getAdminState());
        pass(assignment);
        assignment = expire(assignment);
        assertEquals(AssignmentState.TRANSITIONAL, assignment.getAdminState());
        // The TRANSITIONAL state has its own expiry, set in the future, which the next pass
        // back-dates.
        assertTrue(assignment.getStateExpiry().after(new Date()));
        pass(assignment);
        assignment = expire(assignment);
        assertEquals(AssignmentState.UNASSIGNED, assignment.getAdminState());
        assertNull(assignment.getStateExpiry());
        // At the end of the cycle the number is flagged available (1) for reuse.
        assertEquals(1, assignment.getTelephoneNumber().getIsAvailable());
    }
}
