/*
 * Tests the IP resource timer across a service's configuration versions. The first version assigns
 * an address, and the second unallocates it, which leaves the old assignment transitional. The
 * timer, run on a thread of its own and waited for, leaves that assignment alone while its expiry
 * lies ahead. Once the expiry is moved into the past, the next run sets the assignment to
 * unassigned and clears the address's current assignment.
 */
package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Date;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.configuration.ConfigurationJobTestSupport;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.IPAddressAssignment;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The timer that recalls IP resources whose transitional assignment has expired. */
class IPResourceTimerListenerJobsTest extends ConfigurationJobTestSupport {

    /** Runs the timer as the timer service calls it: on a thread of its own. */
    private static void expire() throws InterruptedException {
        // The timer is handed null, and join makes the test wait until the run has finished.
        Thread timer = new Thread(() -> new IPResourceTimerListener().timerExpired(null));
        timer.start();
        timer.join();
    }

    @Test
    void eachExpiryRecallsTheAddressesWhoseTransitionalStateHasExpired() throws Exception {
        // An address a service's first configuration assigned and its second gives up.
        ServiceFixture fixture = new ServiceFixture("IRT");
        IPv4Address address = IPAddressManagerJobsTest.store("IRT", "192.0.2.81");
        // An installed, active address of an allowed specification is what assignResource takes
        // here.
        address.setAdminState(InventoryState.INSTALLED);
        address.setObjectState(ObjectState.ACTIVE);
        InventoryConfigurationVersion first = fixture.createVersion();
        allow(item(first, "IRT slot").getConfigSpec(), address.getSpecification());
        ServiceConfigurationManager manager = fixture.manager();
        manager.assignResource(item(first, "IRT slot"), address, null, null);
        assertNoErrors();
        commitAndBegin();
        PersistenceHelper.makeServiceManager().completeService(connect(fixture.service));
        commitAndBegin();
        InventoryConfigurationVersion second = manager.createConfigurationVersion(connect(fixture.service), null);
        commitAndBegin();
        // Unallocating the slot in the second version gives up the address that the first version
        // assigned.
        manager.unallocateInventoryConfigurationItems(Arrays.asList((ServiceConfigurationItem) item(second, "IRT slot")));
        manager.completeConfigurationVersion(connect(second));
        assertNoErrors();
        commitAndBegin();
        IPAddressAssignment released = (IPAddressAssignment) item(first, "IRT slot").getAssignment();
        expire();
        // Right after release the expiry still lies ahead, so this run leaves the assignment
        // transitional.
        assertEquals(AssignmentState.TRANSITIONAL, ((IPAddressAssignment) released.refresh()).getAdminState());
        // The days it is held have passed.
        connect(released).setStateExpiry(new Date(System.currentTimeMillis() - 60000));
        commitAndBegin();
        expire();
        assertEquals(AssignmentState.UNASSIGNED, ((IPAddressAssignment) released.refresh()).getAdminState());
        // After the recall the address has no current assignment.
        assertNull(connect(address).getCurrentAssignment());
    }
}
