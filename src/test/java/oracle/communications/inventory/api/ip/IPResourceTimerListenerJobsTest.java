package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.IPAddressAssignment;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The timer that recalls IP resources whose transitional assignment has expired (X.3). */
class IPResourceTimerListenerJobsTest extends JobTestSupport {

    /**
     * An address assigned to the service and left transitional, as a completed unassign leaves it,
     * until expiry; stored directly, since a second service configuration version that unassigns it
     * is not made yet.
     */
    private static IPAddressAssignment transitional(Service service, String address, long expiresIn) throws Exception {
        IPAddressAssignment assignment = PersistenceHelper.makeEntity(IPAddressAssignment.class);
        assignment.setConsumer(service);
        assignment.setResource(IPAddressManagerJobsTest.store("IRT " + address, address));
        assignment.setAdminState(AssignmentState.TRANSITIONAL);
        assignment.setStateExpiry(new Date(System.currentTimeMillis() + expiresIn));
        return PersistenceHelper.makePersistenceManager().createEntity(assignment);
    }

    @Test
    void eachExpiryRecallsTheAddressesWhoseTransitionalStateHasExpired() throws Exception {
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setId("IRT service");
        service.setName("IRT service");
        service.setSpecification(createSpecification(ServiceSpecification.class, "IRT service spec"));
        PersistenceHelper.makePersistenceManager().createEntity(service);
        IPAddressAssignment expired = transitional(service, "192.0.2.81", -60000);
        IPAddressAssignment current = transitional(service, "192.0.2.82", 86400000);
        commitAndBegin();
        // as the timer service calls it: on a thread of its own
        Thread timer = new Thread(() -> new IPResourceTimerListener().timerExpired(null));
        timer.start();
        timer.join();
        assertEquals(AssignmentState.UNASSIGNED, ((IPAddressAssignment) expired.refresh()).getAdminState());
        assertEquals(AssignmentState.TRANSITIONAL, ((IPAddressAssignment) current.refresh()).getAdminState());
    }
}
