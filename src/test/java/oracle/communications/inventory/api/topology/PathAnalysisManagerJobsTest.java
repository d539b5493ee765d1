/*
 * Checks the path analysis manager over a small network of four nodes and five edges whose
 * topology is built by hand in createNetwork. Each network node gets a topology node with id "T"
 * plus its own id, linked back through an association. Each network edge gets a topology edge
 * between those nodes with one capacity entry flagged available. The tests search paths between
 * nodes and through an intermediate node, build a path from chosen edges, find secondary paths
 * around primary pipes in a protected network, and splice a hard-wired jumper between two TDM
 * facilities. Paths are compared as sets of edge-name strings from edgesOf, so result order does
 * not matter.
 */
package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.ProtectionType;
import oracle.communications.inventory.api.entity.TopEdgeAssociation;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopNodeAssociation;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.topology.impl.PathAnalysisManagerImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the path analysis manager, run over the topology of a network: a topology node for
 * each network node and a topology edge for each network edge, as the topology mapper makes them.
 * PersistenceHelper has no maker for this manager, so the test makes the implementation itself.
 */
class PathAnalysisManagerJobsTest extends JobTestSupport {

    private final PathAnalysisManager manager = new PathAnalysisManagerImpl();
    private final NetworkManager networkManager = PersistenceHelper.makeNetworkManager();
    private final TopologyManager topologyManager = PersistenceHelper.makeTopologyManager();
    private final PipeManager pipeManager = PersistenceHelper.makePipeManager();
    /**
     * Holds the network most recently created by createNetwork; the tests themselves look nodes
     * and edges up by id.
     */
    private Network network;

    /** A network of nodes A, B, C, D and edges A-B, B-D, A-C, C-D, B-C, with their topology. */
    private void createNetwork(String id) throws Exception {
        createNetwork(id, null);
    }

    /**
     * The network, of the protection type; with a protection type each edge is carried by a pipe of
     * the same name, and its topology edge stands for that pipe.
     */
    private void createNetwork(String id, ProtectionType protection) throws Exception {
        // The specification name carries the network id, so each test's network gets its own
        // specification.
        network = networkManager.makeNetwork(createSpecification(NetworkSpecification.class, "PA spec " + id));
        // Null for the unprotected overload; the same value decides further down whether pipes are
        // created for the edges.
        network.setProtectionType(protection);
        network.setId(id);
        network.setName(id);
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        // createNetwork takes and returns a list; the stored instance replaces the local one so
        // that the nodes and edges below point at it.
        network = networkManager.createNetwork(Collections.singletonList(network), null, null).get(0);
        // Only a protected network needs a pipe specification; otherwise it stays null and is not
        // read, because the pipe branch tests protection as well.
        PipeSpecification pipeSpec = protection == null ? null : createSpecification(PipeSpecification.class, "PA pipe " + id);
        for (String node : new String[] {"A", "B", "C", "D"}) {
            NetworkNode networkNode = networkManager.makeNetworkNode();
            networkNode.setId(id + node);
            networkNode.setName(id + node);
            networkNode.setNetwork(network);
            // Reassigned to the created node because its entity id is the reference the
            // association stores below.
            networkNode = networkManager.createNetworkNode(Collections.singletonList(networkNode)).get(0);
            TopologyNode topologyNode = topologyManager.makeTopologyNode();
            // Topology ids are "T" plus the network node id, e.g. "TPA1A". The edge loop and
            // buildsAPathFromTopologyEdges look them up by this id.
            topologyNode.setId("T" + id + node);
            topologyNode.setName(networkNode.getName());
            topologyNode.setNodeAvailable(true);
            topologyNode.setBusinessObjectTypeId(BusinessObjectType.NetworkNodeDao.getValue());
            TopNodeAssociation association = topologyManager.makeTopNodeAssociation();
            association.setReferenceId(networkNode.getEntityId());
            association.setBusinessObjectTypeId(topologyNode.getBusinessObjectTypeId());
            association.setTopologyNode(topologyNode);
            // Both sides of the association are set before saving. The topology node is created
            // through the manager first, then the association as a separate entity.
            topologyNode.setBusinessObject(association);
            topologyManager.createTopologyNode(Collections.<TopologyObject>singletonList(topologyNode));
            PersistenceHelper.makePersistenceManager().createEntity(association);
        }
        // Each two-letter name gives the edge's ends: for "BD" in network PA1, charAt(0) and
        // charAt(1) select TPA1B as the from node and TPA1D as the to node. This lookup needs the
        // node loop above to have run first.
        for (String edge : new String[] {"AB", "BD", "AC", "CD", "BC"}) {
            NetworkEdge networkEdge = networkManager.makeNetworkEdge();
            networkEdge.setId(id + edge);
            networkEdge.setName(id + edge);
            networkEdge.setNetwork(network);
            networkEdge = networkManager.createNetworkEdge(Collections.singletonList(networkEdge)).get(0);
            TopologyEdge topologyEdge = topologyManager.makeTopologyEdge();
            topologyEdge.setId("T" + id + edge);
            topologyEdge.setName(networkEdge.getName());
            topologyEdge.setEdgeType(EdgeType.COMMUNICATION);
            topologyEdge.setFromNode(topologyManager.getTopologyNode("T" + id + edge.charAt(0)));
            topologyEdge.setToNode(topologyManager.getTopologyNode("T" + id + edge.charAt(1)));
            topologyEdge.setBusinessObjectTypeId(BusinessObjectType.NetworkEdgeDao.getValue());
            TopEdgeAssociation association = topologyManager.makeTopEdgeAssociation();
            association.setReferenceId(networkEdge.getEntityId());
            // In a protected network the edge is backed by a pipe of the same id. The topology
            // edge's type becomes PipeDao, and the association reference switches from the network
            // edge's entity id to the pipe's.
            if (protection != null) {
                Pipe pipe = pipeManager.makePipe();
                pipe.setId(id + edge);
                pipe.setName(id + edge);
                pipe.setSpecification(pipeSpec);
                pipe = pipeManager.createPipes(Collections.singletonList(pipe)).get(0);
                // Links the network edge to its pipe, which pipeOf reads back later.
                networkManager.associateNetworkEdgeToPipe(networkEdge, Collections.singletonList(pipe));
                topologyEdge.setBusinessObjectTypeId(BusinessObjectType.PipeDao.getValue());
                association.setReferenceId(pipe.getEntityId());
            }
            // Copied after the branch so the association's type matches whichever type the
            // topology edge ended up with.
            association.setBusinessObjectTypeId(topologyEdge.getBusinessObjectTypeId());
            association.setTopologyEdge(topologyEdge);
            topologyEdge.setBusinessObject(association);
            // One capacity entry, flagged available, is attached on both sides before the edge is
            // created.
            TopEdgeAvailableCapacity capacity = topologyManager.makeTopEdgeAvailableCapacity();
            capacity.setIsCapacityAvailable(true);
            capacity.setTopologyEdge(topologyEdge);
            topologyEdge.getAvailableCapacity().add(capacity);
            topologyManager.createTopologyEdge(Collections.<TopologyObject>singletonList(topologyEdge));
        }
        assertNoErrors();
        commitAndBegin();
    }

    /** The path as its segments' network edge names, e.g. "PA1AB PA1BD". */
    private static String edgesOf(PathResultSet path) {
        // Joins segment names with single spaces and no leading space; segments PA1AB and PA1BD
        // give "PA1AB PA1BD".
        StringBuilder edges = new StringBuilder();
        for (PathSegment segment : path.getPathSegments()) {
            edges.append(edges.length() == 0 ? "" : " ").append(segment.getSegment().getName());
        }
        return edges.toString();
    }

    @Test
    void findsTheShortestPathsBetweenTwoNetworkNodes() throws Exception {
        createNetwork("PA1");
        PathAnalysisCriteria criteria = manager.makePathAnalysisCriteria();
        criteria.setSourceNode(networkManager.getNetworkNode("PA1A"));
        criteria.setTargetNode(networkManager.getNetworkNode("PA1D"));
        // A TreeSet makes the comparison ignore the order in which paths are returned.
        Set<String> paths = new TreeSet<>();
        for (PathResultSet path : manager.findPaths(criteria)) {
            paths.add(edgesOf(path));
        }
        // Two two-hop routes run from A to D, via B and via C. The longer routes that use edge
        // B-C, such as A-B-C-D, are not expected here.
        assertEquals(Set.of("PA1AB PA1BD", "PA1AC PA1CD"), paths);

        // Clears feedback left by the first search, so the later hasErrors check reflects only the
        // search without a source node.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        criteria = manager.makePathAnalysisCriteria();
        criteria.setTargetNode(networkManager.getNetworkNode("PA1D"));
        // With no source node, findPaths returns null and records an error instead of throwing.
        assertNull(manager.findPaths(criteria));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    /** The paths of the manager's search from A to D, as their edge names. */
    private Set<String> pathsFromAToD(String id, String intermediate) throws Exception {
        PathAnalysisCriteria criteria = manager.makePathAnalysisCriteria();
        criteria.setSourceNode(networkManager.getNetworkNode(id + "A"));
        // A null intermediate leaves the criteria without one, giving a plain source-to-target
        // search.
        if (intermediate != null) {
            criteria.setIntermediateNode(networkManager.getNetworkNode(id + intermediate));
        }
        criteria.setTargetNode(networkManager.getNetworkNode(id + "D"));
        Set<String> paths = new TreeSet<>();
        for (PathResultSet path : manager.findPaths(criteria)) {
            paths.add(edgesOf(path));
        }
        return paths;
    }

    /** The search through an intermediate node builds its own graph, not the one of the search before it. */
    @Test
    void searchesThroughAnIntermediateNodeAfterAnotherSearch() throws Exception {
        createNetwork("PA5");
        assertEquals(Set.of("PA5AB PA5BD", "PA5AC PA5CD"), pathsFromAToD("PA5", null));
        // Through C the routes are A-C-D and A-B-C-D. The second uses edge B-C, which the plain
        // search on the line before did not return, although both calls use the same manager.
        assertEquals(Set.of("PA5AB PA5BC PA5CD", "PA5AC PA5CD"), pathsFromAToD("PA5", "C"));
    }

    @Test
    void buildsAPathFromTopologyEdges() throws Exception {
        createNetwork("PA2");
        // Edges are given in path order: A-C, then C-D.
        List<TopologyEdge> edges = new ArrayList<>();
        edges.add(topologyManager.getTopologyEdge("TPA2AC"));
        edges.add(topologyManager.getTopologyEdge("TPA2CD"));
        PathResultSet path = manager.makePathWithPipes(edges);
        assertEquals("PA2AC PA2CD", edgesOf(path));
        // The first segment starts at A and the last ends at D, so the segments' end nodes come
        // out in path order.
        assertEquals("PA2A", path.getPathSegments().get(0).getFromNode().getName());
        assertEquals("PA2D", path.getPathSegments().get(1).getToNode().getName());
    }

    /** The pipe that carries the network edge. */
    private Pipe pipeOf(String edge) throws Exception {
        // Takes the first pipe associated with the named network edge; in a protected network
        // createNetwork associates exactly one pipe with each edge.
        return networkManager.getAssociatedPipesWithNetEdge(networkManager.getNetworkEdge(edge)).get(0);
    }

    @Test
    void findsTheSecondaryPathAroundThePrimaryPipesOfAProtectedNetwork() throws Exception {
        createNetwork("PA3", ProtectionType.SNCP);
        List<PathAnalysisCriteria> preProcessed = new ArrayList<>();
        // The subclass overrides only the hook and records each criteria object it receives. This
        // lets the test check that findSecondaryPaths called the hook once, with the caller's
        // criteria.
        PathAnalysisManager customised = new PathAnalysisManagerImpl() {
            @Override
            public void preProcessFindSecondaryPaths(PipeSpecification pipeSpec, PathAnalysisCriteria criteria,
                    List<PathResultSet> paths) {
                preProcessed.add(criteria);
            }
        };
        PathAnalysisCriteria criteria = customised.makePathAnalysisCriteria();
        criteria.setSourceNode(networkManager.getNetworkNode("PA3A"));
        criteria.setTargetNode(networkManager.getNetworkNode("PA3D"));
        // With nonNetworkOnly set, the search avoids the primary pipes AB and BD; the only route
        // left from A to D is A-C-D.
        criteria.setNonNetworkOnly(true);
        criteria.setPrimaryPipes(List.of(pipeOf("PA3AB"), pipeOf("PA3BD")));
        // The null pipe specification is passed on to the hook as it is.
        List<PathResultSet> paths = customised.findSecondaryPaths(null, criteria);
        assertEquals(1, paths.size());
        assertEquals("PA3AC PA3CD", edgesOf(paths.get(0)));
        // The hook ran exactly once and received the very criteria object passed in.
        assertEquals(List.of(criteria), preProcessed);

        // The same criteria with nonNetworkOnly false gives an empty list, not null, together with
        // an error in feedback.
        criteria.setNonNetworkOnly(false);
        assertTrue(customised.findSecondaryPaths(null, criteria).isEmpty());
        assertTrue(FeedbackProviderImpl.hasErrors());
        // The error this check expects is cleared before the test ends.
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    /** A TDM facility whose end (0 for A, 1 for Z) is terminated on the port. */
    private TDMFacility facility(String id, int end, DeviceInterface port) throws Exception {
        // The facility is made as an entity and stored through createPipes, which takes and
        // returns a list of Pipe; hence the casts both ways.
        TDMFacility facility = PersistenceHelper.makeEntity(TDMFacility.class);
        facility.setId(id);
        facility.setName(id);
        facility.setSpecification(createSpecification(PipeSpecification.class, id + " spec"));
        facility = (TDMFacility) pipeManager.createPipes(Collections.singletonList((Pipe) facility)).get(0);
        DeviceInterfaceAssignmentToPipeTerminationPoint termination =
                PersistenceHelper.makeEntity(DeviceInterfaceAssignmentToPipeTerminationPoint.class);
        termination.setDeviceInterface(port);
        // Picks the facility's termination point by index. End 1 of PA4-AB lands on port /1 and
        // end 0 of PA4-BC on port /2, the two ports joined by the jumper.
        termination.setPipeTerminationPointConsumer(facility.getPipeTerminationPoints().get(end).getPipeTerminationPoint());
        termination.setAdminState(AssignmentState.ASSIGNED);
        // The stored assignment becomes the port's current assignment, tying the port to that
        // facility end.
        port.setCurrentAssignment(PersistenceHelper.makePersistenceManager().createEntity(termination));
        return facility;
    }

    @Test
    void findsTheHardWiredJumperBetweenTheFacilitiesOfAPath() throws Exception {
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "PA4 device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, "PA4 port");
        // Relates the device specification to the port specification with a maximum of 4 per
        // parent; the test creates two ports.
        SpecificationRel rel = PersistenceHelper.makeSpecManager().makeSpecificationRel();
        rel.setParent(deviceSpec);
        rel.setChild(portSpec);
        rel.setParentsToChildMax(4);
        PersistenceHelper.makeSpecManager().createSpecificationRel(rel);
        commitAndBegin();
        LogicalDevice device = devices.makeLogicalDevice();
        device.setId("PA4-B");
        device.setName("PA4-B");
        // The specifications are read back by name after the commit rather than reusing the local
        // instances.
        device.setSpecification(PersistenceHelper.makeSpecManager().findSpecification(LogicalDeviceSpecification.class, "PA4 device"));
        device = PersistenceHelper.makePersistenceManager().createEntity(device);
        List<DeviceInterface> ports = new ArrayList<>();
        for (String id : new String[] {"PA4-B/1", "PA4-B/2"}) {
            DeviceInterface port = devices.makeDeviceInterface();
            port.setId(id);
            port.setName(id);
            port.setSpecification(PersistenceHelper.makeSpecManager().findSpecification(DeviceInterfaceSpecification.class, "PA4 port"));
            ports.add(port);
        }
        // Creates both ports under the device; the returned list replaces the unsaved instances.
        ports = devices.createDeviceInterface(device, ports);
        // One hard-wired jumper from port /1 to port /2; each subList holds a single port.
        PersistenceHelper.makeConnectivityManager().createPhysicalJumpers(ports.subList(0, 1), ports.subList(1, 2),
                InterConnectionLifeCycleBinding.HARDWIRED);
        TDMFacility first = facility("PA4-AB", 1, ports.get(0));
        TDMFacility second = facility("PA4-BC", 0, ports.get(1));
        assertNoErrors();
        commitAndBegin();
        // The path is built by hand: one segment per facility, both typed as TDM facilities, in
        // the order AB then BC.
        PathResultSet path = new PathResultSet();
        ArrayList<PathSegment> segments = new ArrayList<>();
        for (TDMFacility facility : List.of(first, second)) {
            PathSegment segment = new PathSegment();
            // The segment holds the facility as returned by connect, not the instance created
            // above.
            segment.setSegment(PersistenceHelper.makePersistenceManager().connect(facility));
            segment.setSegmentTypeId(BusinessObjectType.TDMFacilityDao);
            segments.add(segment);
        }
        path.setPathSegments(segments);
        // The jumper is spliced between the facilities: two segments become three, the jumper in
        // the middle and PA4-BC last.
        List<PathResultSet> found = manager.findJumpers(List.of(path));
        assertEquals(1, found.size());
        List<PathSegment> jumpered = found.get(0).getPathSegments();
        assertEquals(3, jumpered.size());
        assertTrue(jumpered.get(1).getSegment() instanceof PhysicalJumper);
        assertEquals("PA4-BC", jumpered.get(2).getSegment().getName());
    }
}
