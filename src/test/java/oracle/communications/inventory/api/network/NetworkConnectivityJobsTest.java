/*
 * Builds network graphs out of connectivity. Logical devices and their interfaces are stored
 * directly, pipes are created with their A and Z ends assigned to interfaces, and the network
 * manager turns those pipes into nodes and edges or joins two nodes with a cross connect edge.
 * createNetwork must run first in each test, because it also sets the device and interface
 * specifications that storeInterface reads from the fields. The first test checks one node per
 * pipe end, one edge per pipe and the lookups between nodes, edges, interfaces and pipes. The
 * second checks that an edge between sub-interfaces of one device is backed by a CrossConnect.
 */
package oracle.communications.inventory.api.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.EdgeAssocType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** Network nodes and edges built from pipes that end on device interfaces and from cross connects. */
class NetworkConnectivityJobsTest extends JobTestSupport {

    private final NetworkManager manager = PersistenceHelper.makeNetworkManager();

    /**
     * Both fields are set by createNetwork and read by every later storeInterface call in the same
     * test; they are null until then.
     */
    private LogicalDeviceSpecification deviceSpec;
    private DeviceInterfaceSpecification interfaceSpec;

    /** A device interface of a logical device of its own, stored in service. */
    private DeviceInterface storeInterface(String id) throws Exception {
        // Each interface made this way gets its own device, whose id is the interface id with
        // "-LD" added.
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId(id + "-LD");
        device.setName(id + "-LD");
        device.setSpecification(deviceSpec);
        device.setAdminState(InventoryState.INSTALLED);
        return storeInterface(id, PersistenceHelper.makePersistenceManager().createEntity(device), null);
    }

    /** A device interface of the device, under the parent interface when one is given, stored in service. */
    private DeviceInterface storeInterface(String id, LogicalDevice device, DeviceInterface parent) throws Exception {
        DeviceInterface di = PersistenceHelper.makeLogicalDeviceManager().makeDeviceInterface();
        di.setId(id);
        di.setName(id);
        di.setSpecification(interfaceSpec);
        di.setAdminState(InventoryState.INSTALLED);
        di.setLogicalDevice(device);
        // The device is both the owner and the parent device of the interface; parent may be null
        // for a top-level interface.
        di.setParentLogicalDevice(device);
        di.setParentInterface(parent);
        return PersistenceHelper.makePersistenceManager().createEntity(di);
    }

    /** A pipe whose A and Z ends are terminated on the two interfaces. */
    private Pipe createPipe(String id, DeviceInterface a, DeviceInterface z) throws Exception {
        PipeManager pipes = PersistenceHelper.makePipeManager();
        Pipe pipe = pipes.makePipe();
        pipe.setId(id);
        pipe.setName(id);
        pipe.setSpecification(createSpecification(PipeSpecification.class, id + " spec"));
        // The pipe is committed before its ends are assigned, and connect() is used on it
        // afterwards. This commitAndBegin also commits anything else the test has pending.
        pipe = pipes.createPipes(Collections.singletonList(pipe)).get(0);
        commitAndBegin();
        pipe = pipe.connect();
        AssignmentManager assignments = PersistenceHelper.makeAssignmentManager();
        // The A end is assigned to interface a and the Z end to z; the two remaining arguments are
        // null.
        assignments.assignResourceToTerminationPoint(ConnectivityUtils.getAEndPoint(pipe), List.of(a), null, null);
        assignments.assignResourceToTerminationPoint(ConnectivityUtils.getZEndPoint(pipe), List.of(z), null, null);
        assertNoErrors();
        return pipe;
    }

    private Network createNetwork(String id) throws Exception {
        Network network = manager.makeNetwork(createSpecification(NetworkSpecification.class, id + " spec"));
        network.setId(id);
        network.setName(id);
        // The network is valid from now. The device and interface specifications are named after
        // the network id and kept in the fields for storeInterface.
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        deviceSpec = createSpecification(LogicalDeviceSpecification.class, id + " device spec");
        interfaceSpec = createSpecification(DeviceInterfaceSpecification.class, id + " interface spec");
        return manager.createNetwork(Collections.singletonList(network), null, null).get(0);
    }

    @Test
    void buildsNodesAndEdgesFromPipesEndingOnDeviceInterfaces() throws Exception {
        createNetwork("NCJ-N");
        DeviceInterface a = storeInterface("NCJ-A");
        DeviceInterface b = storeInterface("NCJ-B");
        Pipe ab = createPipe("NCJ-AB", a, b);
        Pipe bc = createPipe("NCJ-BC", storeInterface("NCJ-B2"), storeInterface("NCJ-C"));
        commitAndBegin();
        List<NetworkEdge> edges = new ArrayList<NetworkEdge>();
        // The call fills edges with one edge per pipe, named after the pipe. It returns the end
        // nodes in pipe order, A end then Z end: for NCJ-AB and NCJ-BC that is NCJ-A, NCJ-B,
        // NCJ-B2, NCJ-C.
        List<NetworkNode> ends = manager.addConnectivityNodesAndEdges(manager.getNetwork("NCJ-N"),
                List.of(ab.connect(), bc.connect()), edges);
        assertNoErrors();
        commitAndBegin();
        assertEquals(List.of("NCJ-A", "NCJ-B", "NCJ-B2", "NCJ-C"), ends.stream().map(NetworkNode::getName).toList());
        // ends.get(1) is the Z node of NCJ-AB, so it maps back to interface b alone.
        assertEquals(List.of(b), manager.getAssociatedDeviceInterfacesWithNetNode(manager.getNetworkNode(ends.get(1).getId())));
        // The four pipe ends give four nodes on the network.
        assertEquals(4, manager.getNetwork("NCJ-N").getNetworkNodes().size());
        assertEquals(List.of("NCJ-AB", "NCJ-BC"), edges.stream().map(NetworkEdge::getName).toList());
        // Edges and pipes resolve to each other both ways: the first edge maps to pipe ab, and
        // pipe bc maps to the second edge.
        assertEquals(List.of(ab), manager.getAssociatedPipesWithNetEdge(manager.getNetworkEdge(edges.get(0).getId())));
        assertEquals(List.of(edges.get(1).getId()), manager.getAssociatedNetworkEdgesForAPipe(bc.connect()).stream().map(NetworkEdge::getId).toList());
        // A pipe on the network already is not added again.
        assertThrows(ValidationException.class, () -> manager.addConnectivityNodesAndEdges(manager.getNetwork("NCJ-N"),
                List.of(ab.connect()), new ArrayList<NetworkEdge>()));
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void putsAnEdgeForACrossConnectBetweenTwoNodes() throws Exception {
        Network network = createNetwork("NCJ-X");
        // port1's own device is reused for port2 and both sub-interfaces, so all four interfaces
        // belong to one device.
        DeviceInterface port1 = storeInterface("NCJ-X/1");
        LogicalDevice device = port1.getLogicalDevice();
        DeviceInterface port2 = storeInterface("NCJ-X/2", device, null);
        DeviceInterface sub1 = storeInterface("NCJ-X/1.1", device, port1);
        DeviceInterface sub2 = storeInterface("NCJ-X/2.1", device, port2);
        List<NetworkNode> nodes = new ArrayList<NetworkNode>();
        // Two bare nodes with no interface attached are created on the network to serve as the
        // edge's ends.
        for (String id : new String[]{"NCJ-X-a", "NCJ-X-z"}) {
            NetworkNode node = manager.makeNetworkNode();
            node.setId(id);
            node.setName(id);
            node.setNetwork(network);
            nodes.add(manager.createNetworkNode(Collections.singletonList(node)).get(0));
        }
        commitAndBegin();
        // The A side is sub1 and the Z side is sub2, each given as a one-element list after
        // connect().
        NetworkEdge edge = manager.createCrossConnectNetworkEdge(manager.getNetwork("NCJ-X"), nodes,
                List.of((DeviceInterface) sub1.connect()), List.of((DeviceInterface) sub2.connect()));
        assertNoErrors();
        commitAndBegin();
        edge = manager.getNetworkEdge(edge.getId());
        assertEquals(EdgeAssocType.CROSS_CONNECT, edge.getEdgeAssocType());
        // The edge is backed by exactly one pipe, and that pipe is a CrossConnect.
        List<Pipe> crossConnects = manager.getAssociatedPipesWithNetEdge(edge);
        assertEquals(1, crossConnects.size());
        assertTrue(crossConnects.get(0) instanceof CrossConnect);
        // Two interfaces directly on the device are joined by a jumper, not a cross connect.
        assertThrows(ValidationException.class, () -> manager.createCrossConnectNetworkEdge(manager.getNetwork("NCJ-X"), nodes,
                List.of((DeviceInterface) port1.connect()), List.of((DeviceInterface) port2.connect())));
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }
}
