/*
 * Drives the groom and rehome manager through two whole jobs on stored TDM facilities built by the
 * helpers of the multiplexed connectivity tests. Each test builds its facilities and device
 * interfaces, commits, and reads each entity again with connect before using it. It clears the
 * feedback provider before an analysis, then analyzes, processes and checks the stored result. The
 * rehome test moves a facility's A end from one device's port to another's. The groom test moves a
 * rider facility from a channel of one facility to a channel of another.
 */
package oracle.communications.inventory.api.connectivity;

import static oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManagerJobsTest.deviceInterface;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the groom and rehome manager, run as a caller runs them. */
class GroomRehomeManagerJobsTest extends JobTestSupport {

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
     * its own manager.
     */
    private final GroomRehomeManager manager = PersistenceHelper.makeGroomRehomeManager();

    @Test
    void rehomesAFacilityEndToAnInterfaceOfAnotherDevice() throws Exception {
        // One facility from a new "GRJR" template, with three DS1 channels and its ends at the
        // network locations GRJRA and GRJRZ.
        TDMFacility facility = MultiplexedConnectivityManagerJobsTest.create("GRJR", 1, this::commitAndBegin).get(0);
        MultiplexedConnectivityManager<TDMFacility> facilities = (MultiplexedConnectivityManager<TDMFacility>) PersistenceHelper.makeConnectivityManager(TDMFacility.class);
        // The DS1 rate code is read from the first channel because the template's rate codes are
        // made inside the helper and not returned.
        RateCode ds1 = ((TDMChannel) facilities.getMultiplexedChannels(facility).get(0)).getRateCode();
        // Both ports stand at GRJRA, the facility's A end, with the ids "GRJR/1" and "GRJR2/1".
        // Each has three DS1 sub-interfaces, one per channel.
        DeviceInterface source = deviceInterface("GRJR", "GRJRA", facility.getRateCode(), ds1, 3, this::commitAndBegin);
        DeviceInterface target = deviceInterface("GRJR2", "GRJRA", facility.getRateCode(), ds1, 3, this::commitAndBegin);
        commitAndBegin();
        // The facility is read again after the commit before it is changed, as is done after each
        // commit below.
        facility = (TDMFacility) facility.connect();
        facilities.assignDeviceInterface(facility, source, ConnectivityEndpoint.A_ENDPOINT);
        assertNoErrors();
        commitAndBegin();
        // The analysis is a request of its own: it starts without the warnings of the earlier ones.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Another device is a gap when the analysis stops at the first one.
        assertTrue(manager.analyzeRehome(facility, source, target, true).isResultsInGap());
        // When the analysis does not stop at the first device, the same move is not a gap.
        assertFalse(manager.analyzeRehome(facility, source, target, false).isResultsInGap());
        GroomRehomeResponse response = manager.processRehome(facility, source, target);
        assertNoErrors();
        commitAndBegin();
        // The facility is the first connectivity the rehome reports as impacted.
        assertEquals(facility, response.getImpactedConnectivities().get(0).getConnectivity());
        facility = (TDMFacility) facility.connect();
        PipeTerminationPoint aEnd = facility.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
        // After the rehome, the A end is terminated on the target port and no longer on the source
        // port GRJR/1.
        assertEquals("GRJR2/1", ConnectivityUtils.getTerminatedToDeviceInterface(aEnd).getId());
    }

    @Test
    void groomsARiderFromAChannelOfOneFacilityToAChannelOfAnother() throws Exception {
        // Two facilities of one template, both between GRJGA and GRJGZ.
        List<TDMFacility> facilities = MultiplexedConnectivityManagerJobsTest.create("GRJG", 2, this::commitAndBegin);
        MultiplexedConnectivityManager<TDMFacility> tdm = (MultiplexedConnectivityManager<TDMFacility>) PersistenceHelper.makeConnectivityManager(TDMFacility.class);
        RateCode ds1 = ((TDMChannel) tdm.getMultiplexedChannels(facilities.get(0)).get(0)).getRateCode();
        // Both facilities run between ports of devices at their ends.
        List<DeviceInterface> ports = new ArrayList<DeviceInterface>();
        for (String port : new String[] {"GRJG0A", "GRJG0Z", "GRJG1A", "GRJG1Z"}) {
            // A port name's first four characters plus its sixth give its location: "GRJG0A"
            // stands at "GRJGA" and "GRJG1Z" at "GRJGZ".
            ports.add(deviceInterface(port, port.substring(0, 4) + port.charAt(5), facilities.get(0).getRateCode(), ds1, 3, this::commitAndBegin));
        }
        commitAndBegin();
        // Port i goes to facility i / 2, at its A end when i is even. Ports 0 and 1 end facility 0
        // at A and Z, and ports 2 and 3 end facility 1.
        for (int i = 0; i < 4; i++) {
            tdm.assignDeviceInterface((TDMFacility) facilities.get(i / 2).connect(), ports.get(i),
                    i % 2 == 0 ? ConnectivityEndpoint.A_ENDPOINT : ConnectivityEndpoint.Z_ENDPOINT);
            assertNoErrors();
        }
        commitAndBegin();
        // The first channel of each facility; the rider moves from the first one to the second.
        Pipe from = (Pipe) tdm.getMultiplexedChannels(facilities.get(0)).get(0);
        Pipe to = (Pipe) tdm.getMultiplexedChannels(facilities.get(1)).get(0);
        TDMChannel channel = (TDMChannel) from;
        // The rider is a DS1 facility of the template's specification. It uses the channel's
        // technology and rate code, with a function of its own at that rate.
        TDMFacility rider = PersistenceHelper.makeEntity(TDMFacility.class);
        rider.setSpecification(facilities.get(0).getSpecification());
        rider.setTechnology(channel.getTechnology());
        rider.setRateCode(channel.getRateCode());
        ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        function.setName("GRJG rider");
        function.setRateCode(channel.getRateCode());
        rider.setConnectivityFunction(PersistenceHelper.makePersistenceManager().createEntity(function));
        rider.setIdentifierFormat(ConnectivityIdentifierFormat.LOCATION_BASED);
        // One rider is created between the same two locations as the facilities.
        rider = (TDMFacility) tdm.createConnectivity(rider, "GRJGA", "GRJGZ", 1, true).get(0);
        assertNoErrors();
        commitAndBegin();
        rider = (TDMFacility) rider.connect();
        // The first transport item of the rider's in-progress design version is its path. The from
        // channel is added under the path's first child item, so the rider rides that channel.
        PipeConfigurationItem path = PipeHelper.getAllTransportItems(ConnectivityUtils.getInProgressDesignVersion(rider)).get(0);
        tdm.addSegmentsToConnectivityPath(rider, path, path.getChildConfigItems().get(0), List.of(from.connect()));
        assertNoErrors();
        commitAndBegin();
        // Feedback from setup is cleared so the analysis is judged on its own.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        rider = (TDMFacility) rider.connect();
        List<Pipe> fromList = List.of(from.connect());
        // Moving the rider from the first facility's channel to the second's is not reported as a
        // gap.
        assertFalse(manager.analyzeGroom(rider, fromList, List.of(to.connect()), true).isResultsInGap());
        // A channel cannot be both the one left and the one taken.
        Pipe groomed = rider;
        // groomed is a copy of rider because rider is reassigned above, and a lambda may only
        // capture an effectively final variable.
        assertThrows(ValidationException.class, () -> manager.analyzeGroom(groomed, fromList, fromList, true));
        // The feedback of the rejected analysis is cleared so that the next assertNoErrors checks
        // only the groom.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        GroomRehomeResponse response = manager.processGroom(rider, fromList, List.of(to.connect()));
        assertNoErrors();
        commitAndBegin();
        // The response and the stored assignment on the to channel, in the assigned or
        // pending-assign state, both name the rider as the consumer.
        assertEquals(rider, response.getImpactedConnectivities().get(0).getConnectivity());
        assertEquals(rider, ConnectivityUtils.getConnectivityAssignments(to.connect(), AssignmentState.ASSIGNED,
                AssignmentState.PENDING_ASSIGN).get(0).getConsumer());
    }
}
