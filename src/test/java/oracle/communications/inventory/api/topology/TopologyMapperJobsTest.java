/*
 * Exercises the topology mapper against logical devices. Devices created through their manager get
 * topology nodes, and the mapper resolves those nodes back to the devices. The mapper also updates
 * and deletes nodes, gives a reserved device's node its reservation number, and removes edges when
 * a queued relationship delete names a device that is gone. Each test commits with commitAndBegin
 * before reading back, so the lookups see what was written. The other topology tests build their
 * device fixtures with createDevices.
 */
package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.TopEdgeAssociation;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.topology.utils.TopologyMessage;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The topology mapper keeps topology nodes in step with the devices they stand for. */
class TopologyMapperJobsTest extends JobTestSupport {

    /** Logical devices created through their manager, which maps each to a topology node. */
    static List<LogicalDevice> createDevices(String... ids) throws Exception {
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        // One specification, named after the first id, is shared by every device. The ids argument
        // must hold at least one element, or ids[0] throws.
        LogicalDeviceSpecification spec = createSpecification(LogicalDeviceSpecification.class, ids[0] + " spec");
        List<LogicalDevice> made = new ArrayList<LogicalDevice>();
        for (String id : ids) {
            LogicalDevice device = devices.makeLogicalDevice();
            device.setId(id);
            device.setName("Device " + id);
            device.setSpecification(spec);
            made.add(device);
        }
        // All devices are created in one call. Callers get the list this call returns, not the
        // local list of unsaved objects.
        return devices.createLogicalDevice(made);
    }

    @Test
    void mapsDevicesToNodesUpdatesAndDeletesThem() throws Exception {
        List<LogicalDevice> devices = createDevices("TMJ-1", "TMJ-2");
        assertNoErrors();
        commitAndBegin();
        TopologyManager topology = PersistenceHelper.makeTopologyManager();
        TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
        for (LogicalDevice device : devices) {
            // Round trip: passing the node's id to getBusinessObject must yield the device that
            // the node was looked up from.
            assertEquals(device.getId(), ((LogicalDevice) mapper.getBusinessObject(topology.findTopologyNode(device).getId(), true)).getId());
        }
        LogicalDevice renamed = devices.get(0);
        renamed.setName("Renamed TMJ-1");
        // The rename is pushed to the node, and the second device's node is removed. Both changes
        // are checked only after the next commit.
        mapper.updateTopology(renamed, false);
        mapper.deleteTopology(devices.get(1), false);
        assertNoErrors();
        commitAndBegin();
        assertEquals("Renamed TMJ-1", topology.findTopologyNode(renamed).getName());
        assertNull(topology.findTopologyNode(devices.get(1)));
        // An id that matches no node gives null rather than an exception.
        assertNull(mapper.getBusinessObject("no such node", true));
    }

    /** The node of a reserved device shows the number of the device's reservation. */
    @Test
    void givesTheNodeOfAReservedDeviceItsReservationNumber() throws Exception {
        LogicalDevice device = createDevices("TMJ-R1").get(0);
        commitAndBegin();
        ReservationManager reservations = PersistenceHelper.makeReservationManager();
        Reservation reservation = reservations.makeReservation(device);
        reservation.setReservedFor("customer-TMJ-R1");
        reservation.setReservedForType(ReservedForType.CUSTOMER);
        reservation.setReservationType(ReservationType.SHORTTERM);
        // The expiry is set one hour ahead (3,600,000 ms), so the reservation is still current
        // when the node is refreshed.
        reservation.setExpiry(new Date(System.currentTimeMillis() + 3600000));
        long number = reservations.reserveResource(List.of(device), reservation);
        assertNoErrors();
        commitAndBegin();
        // The node is refreshed after the reservation commits, so it can pick up the number that
        // reserveResource returned.
        PersistenceHelper.makeTopologyMapper().updateTopology(device, false);
        assertNoErrors();
        commitAndBegin();
        assertEquals(Long.valueOf(number), PersistenceHelper.makeTopologyManager().findTopologyNode(device).getReservationNumber());
    }

    /** A queued relationship delete whose from device is gone removes the edges that refer to that device. */
    @Test
    void aRelationshipDeleteRemovesTheEdgesOfAGoneFromDevice() throws Exception {
        List<LogicalDevice> devices = createDevices("TMJ-G1", "TMJ-G2", "TMJ-G3");
        commitAndBegin();
        TopologyManager topology = PersistenceHelper.makeTopologyManager();
        TopologyEdge edge = topology.makeTopologyEdge();
        edge.setName("TMJ-G2-G3");
        edge.setEdgeType(EdgeType.CUSTOM);
        edge.setFromNode(topology.findTopologyNode(devices.get(1)));
        edge.setToNode(topology.findTopologyNode(devices.get(2)));
        // The edge runs from the second device's node to the third's, but its association refers
        // to the first device's entity id. Finding edges by reference therefore targets this edge.
        edge.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        TopEdgeAssociation reference = topology.makeTopEdgeAssociation();
        reference.setTopologyEdge(edge);
        reference.setReferenceId(devices.get(0).getEntityId());
        reference.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        edge.setBusinessObject(reference);
        topology.createTopologyEdge(List.<TopologyObject>of(edge));
        // Message keys name an object as its canonical class name, a '+', and its oid. They are
        // built here, before the first device is deleted.
        String from = devices.get(0).getClass().getCanonicalName() + "+" + devices.get(0).getOid();
        String to = devices.get(1).getClass().getCanonicalName() + "+" + devices.get(1).getOid();
        PersistenceHelper.makeLogicalDeviceManager().deleteLogicalDevice(List.of(devices.get(0)));
        assertNoErrors();
        commitAndBegin();
        // the queue's consumer runs outside a transaction
        ArrayList<TopologyMessage> messages = new ArrayList<TopologyMessage>(List.of(new TopologyMessage(Map.of(from, to), "RELDEL", null)));
        // The mapper runs on a thread of its own, and join waits for it to finish. An exception
        // thrown on that thread stays on it, so the test judges the outcome only by the edge count
        // below.
        Thread consumer = new Thread(() -> PersistenceHelper.makeTopologyMapper().processTopoObjects(messages));
        consumer.start();
        consumer.join();
        // No edge may still refer to the deleted device's entity id with the TopologyOnly type.
        assertEquals(0, new TopologyRetriever().findTopologyEdgeByReference(devices.get(0).getEntityId(), BusinessObjectType.TopologyOnly.getValue()).size());
    }
}
