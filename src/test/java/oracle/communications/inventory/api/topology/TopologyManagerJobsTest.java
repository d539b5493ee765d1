/*
 * Exercises the topology manager's create, read, update, delete and search of topology nodes,
 * edges and profiles. It also covers browsing the place hierarchy and the map helpers. The
 * createNode overloads and createEdge make objects typed TopologyOnly. Each test writes its
 * objects, calls commitAndBegin, then reads them back by id. Each test uses its own id prefix
 * (TM-N, TM-E1, TM-PH and so on), and ids turns results into a sorted id set so comparisons ignore
 * order.
 */
package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TopologyProfile;
import oracle.communications.inventory.api.entity.TopologyProfileEdge;
import oracle.communications.inventory.api.entity.TopologyProfileNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the topology manager, run as a caller runs them. */
class TopologyManagerJobsTest extends JobTestSupport {

    private final TopologyManager manager = PersistenceHelper.makeTopologyManager();

    /**
     * Names the node "Node " plus the id, which findTopologyNodesByName searches for. It checks
     * that feedback has no errors before returning the created node.
     */
    private TopologyNode createNode(String id) throws Exception {
        TopologyNode node = manager.makeTopologyNode();
        node.setId(id);
        node.setName("Node " + id);
        node.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        List<TopologyNode> nodes = manager.createTopologyNode(Collections.<TopologyObject>singletonList(node));
        assertNoErrors();
        return nodes.get(0);
    }

    @Test
    void createsATopologyNodeAndGetsIt() throws Exception {
        // Unlike the helpers, this creates a node with no business object type set.
        TopologyNode node = manager.makeTopologyNode();
        node.setId("TM-N1");
        node.setName("TM node 1");
        List<TopologyNode> nodes = manager.createTopologyNode(Collections.<TopologyObject>singletonList(node));
        assertNoErrors();
        assertEquals(1, nodes.size());
        commitAndBegin();
        assertEquals("TM node 1", manager.getTopologyNode("TM-N1").getName());
    }

    @Test
    void createsATopologyEdgeBetweenTwoNodes() throws Exception {
        TopologyNode from = createNode("TM-E1-A");
        TopologyNode to = createNode("TM-E1-Z");
        TopologyEdge edge = manager.makeTopologyEdge();
        edge.setId("TM-E1");
        edge.setName("TM edge 1");
        edge.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        edge.setFromNode(from);
        edge.setToNode(to);
        List<TopologyEdge> edges = manager.createTopologyEdge(Collections.<TopologyObject>singletonList(edge));
        assertNoErrors();
        assertEquals(1, edges.size());
        commitAndBegin();
        // The to node is read back from the stored edge and identified by its id.
        assertEquals("TM-E1-Z", manager.getTopologyEdge("TM-E1").getToNode().getId());
    }

    @Test
    void updatesATopologyNode() throws Exception {
        TopologyNode node = createNode("TM-U1");
        commitAndBegin();
        // The instance created before the commit is changed and passed to update, rather than one
        // read back afresh.
        node.setName("TM renamed");
        manager.updateTopologyNode(node);
        assertNoErrors();
        commitAndBegin();
        assertEquals("TM renamed", manager.getTopologyNode("TM-U1").getName());
    }

    @Test
    void deletesATopologyNode() throws Exception {
        TopologyNode node = createNode("TM-D1");
        commitAndBegin();
        manager.deleteTopologyNode(Collections.<TopologyObject>singletonList(node));
        assertNoErrors();
        commitAndBegin();
        // A deleted id gives null from getTopologyNode rather than an exception.
        assertNull(manager.getTopologyNode("TM-D1"));
    }

    @Test
    void findsTopologyNodesByName() throws Exception {
        createNode("TM-F1");
        commitAndBegin();
        TopologyNodeSearchCriteria criteria = manager.makeTopologyNodeSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("Node TM-F1");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        assertEquals(1, manager.findNodes(criteria).size());
    }

    @Test
    void findsTheContainmentEdgesFromANode() throws Exception {
        TopologyNode device = createNode("TM-X1");
        // Two containment edges lead from the device node, each to a new node.
        for (String place : new String[] {"TM-X1-P1", "TM-X1-P2"}) {
            TopologyEdge edge = manager.makeTopologyEdge();
            edge.setId(place + "-E");
            edge.setEdgeType(EdgeType.CONTAINMENT);
            edge.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
            edge.setFromNode(device);
            edge.setToNode(createNode(place));
            manager.createTopologyEdge(Collections.<TopologyObject>singletonList(edge));
        }
        commitAndBegin();
        Set<String> edges = new TreeSet<>();
        for (TopologyObject edge : manager.findTopologyEdgeFromNode(manager.getTopologyNode("TM-X1"))) {
            edges.add(edge.getId());
        }
        assertEquals(Set.of("TM-X1-P1-E", "TM-X1-P2-E"), edges);
        // The same two edges are found through a query fragment. The parameter names and values
        // pair up by position, so "pNode" is bound to TM-X1 and compared with each edge's
        // fromNode.
        assertEquals(edges, ids(manager.findTopologyEdge(List.of("pNode"), List.of((Object) manager.getTopologyNode("TM-X1")),
                new StringBuilder("o.fromNode = :pNode"))));
        TopologyEdgeSearchCriteria criteria = manager.makeTopologyEdgeSearchCriteria();
        CriteriaItem id = criteria.makeCriteriaItem();
        id.setValue("TM-X1-P2-E");
        id.setOperator(CriteriaOperator.EQUALS);
        criteria.setId(id);
        // An empty edge-type item is set next to the id; the search still returns exactly the one
        // edge with that id.
        criteria.setEdgeType(criteria.makeCriteriaItem());
        assertEquals(Set.of("TM-X1-P2-E"), ids(manager.findEdges(criteria)));
    }

    @Test
    void getsTheDefaultMapSettings() throws Exception {
        // Asserts only that settings come back and contain no null entries; no count is checked.
        assertEquals(false, manager.getDefaultMapSettings() == null);
        assertNoErrors();
        assertTrue(manager.getDefaultMapSettings().stream().allMatch(setting -> setting != null));
    }

    private TopologyNode createNode(String id, boolean place, boolean topLevel, double latitude) throws Exception {
        TopologyNode node = manager.makeTopologyNode();
        node.setId(id);
        node.setName(id);
        node.setPlaceNode(place);
        node.setIsTopLevelNode(topLevel);
        node.setLatitude(latitude);
        // Longitude is half the latitude, e.g. latitude 16 gives 8. The expected map centre in
        // browsesThePlaceHierarchy rests on this.
        node.setLongitude(latitude / 2);
        node.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        return manager.createTopologyNode(Collections.<TopologyObject>singletonList(node)).get(0);
    }

    private TopologyEdge createEdge(String id, TopologyNode from, TopologyNode to, EdgeType type) throws Exception {
        TopologyEdge edge = manager.makeTopologyEdge();
        edge.setId(id);
        edge.setName(id);
        edge.setEdgeType(type);
        edge.setFromNode(from);
        edge.setToNode(to);
        edge.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        return manager.createTopologyEdge(Collections.<TopologyObject>singletonList(edge)).get(0);
    }

    /**
     * Collects ids into a sorted set, so duplicates collapse and order does not matter.
     */
    private static Set<String> ids(Collection<? extends TopologyObject> objects) {
        Set<String> ids = new TreeSet<>();
        for (TopologyObject object : objects) {
            ids.add(object.getId());
        }
        return ids;
    }

    @Test
    void updatesAndDeletesTopologyEdges() throws Exception {
        TopologyNode from = createNode("TM-UE-A");
        TopologyNode to = createNode("TM-UE-Z");
        createEdge("TM-UE-1", from, to, EdgeType.COMMUNICATION);
        // The second edge runs the other way between the same nodes, so deleting TM-UE-2 must
        // leave TM-UE-1 in place.
        createEdge("TM-UE-2", to, from, EdgeType.COMMUNICATION);
        commitAndBegin();
        TopologyEdge edge = manager.getTopologyEdge("TM-UE-1");
        edge.setName("TM renamed edge");
        // The update and the delete happen in the same transaction, before one commit.
        manager.updateTopologyEdge(Collections.<TopologyObject>singletonList(edge));
        manager.deleteTopologyEdge(Collections.singletonList(manager.getTopologyEdge("TM-UE-2")));
        assertNoErrors();
        commitAndBegin();
        assertEquals("TM renamed edge", manager.getTopologyEdge("TM-UE-1").getName());
        assertNull(manager.getTopologyEdge("TM-UE-2"));
    }

    /**
     * A device moved to another property location keeps its one edge to a location, and the other
     * edges created with it in the same call are created too.
     */
    @Test
    void createsEveryEdgeOfACallThatMovesADeviceToAnotherLocation() throws Exception {
        TopologyNode device = createNode("TM-MV-D", false, false, 10);
        // The types are set on the created instances before the commit; the device is placed in
        // location L1 by edge TM-MV-E1.
        device.setBusinessObjectTypeId(BusinessObjectType.LogicalDeviceDao.getValue());
        TopologyNode[] locations = {createNode("TM-MV-L1", false, false, 10), createNode("TM-MV-L2", false, false, 10)};
        for (TopologyNode location : locations) {
            location.setBusinessObjectTypeId(BusinessObjectType.PropertyLocationDao.getValue());
        }
        createEdge("TM-MV-E1", device, locations[0], EdgeType.CONTAINMENT);
        commitAndBegin();
        List<TopologyObject> edges = new ArrayList<>();
        // One call carries two new edges: device to L2, which moves the device, and L1 to L2.
        // Their ids are "TM-MV-" plus both node ids, e.g. "TM-MV-TM-MV-L1-TM-MV-L2".
        for (String[] ends : new String[][] {{"TM-MV-D", "TM-MV-L2"}, {"TM-MV-L1", "TM-MV-L2"}}) {
            TopologyEdge edge = manager.makeTopologyEdge();
            edge.setId("TM-MV-" + ends[0] + "-" + ends[1]);
            edge.setEdgeType(EdgeType.CONTAINMENT);
            edge.setFromNode(manager.getTopologyNode(ends[0]));
            edge.setToNode(manager.getTopologyNode(ends[1]));
            edges.add(edge);
        }
        // Both edges of the call are returned, not only the one that moves the device.
        assertEquals(2, manager.createTopologyEdge(edges).size());
        assertNoErrors();
        commitAndBegin();
        // After the move, the device's existing edge TM-MV-E1 points at L2, so it still has a
        // single edge to a location.
        assertEquals("TM-MV-L2", manager.getTopologyEdge("TM-MV-E1").getToNode().getId());
        assertEquals("TM-MV-L1", manager.getTopologyEdge("TM-MV-TM-MV-L1-TM-MV-L2").getFromNode().getId());
    }

    /** The containment hierarchy below a node leaves out what is contained in its communication neighbours. */
    @Test
    void walksOnlyTheContainmentEdgesBelowANode() throws Exception {
        // Edges run from the contained node to its container: C is in P, N communicates with P,
        // and NC is in N. Only E1 lies below P; E3 is reached only through the communication edge.
        TopologyNode parent = createNode("TM-CH-P", true, false, 10);
        TopologyNode neighbour = createNode("TM-CH-N", false, false, 10);
        createEdge("TM-CH-E1", createNode("TM-CH-C", false, false, 10), parent, EdgeType.CONTAINMENT);
        createEdge("TM-CH-E2", neighbour, parent, EdgeType.COMMUNICATION);
        createEdge("TM-CH-E3", createNode("TM-CH-NC", false, false, 10), neighbour, EdgeType.CONTAINMENT);
        commitAndBegin();
        assertEquals(Set.of("TM-CH-E1"), ids(new TopologyRetriever().getContainmentHeirarchy(manager.getTopologyNode("TM-CH-P"))));
    }

    /**
     * Places World and Other at the top; Country in World, City in Country; device D1 in World,
     * device D2 in Other, with a communication edge from D1 to D2.
     */
    @Test
    void browsesThePlaceHierarchy() throws Exception {
        // The latitudes (10, 30, 12, 16, 32, plus 14 for City) feed the map-centre check at the
        // end.
        TopologyNode world = createNode("TM-PH-World", true, true, 10);
        TopologyNode other = createNode("TM-PH-Other", true, true, 30);
        TopologyNode country = createNode("TM-PH-Country", true, false, 12);
        TopologyNode device1 = createNode("TM-PH-D1", false, false, 16);
        TopologyNode device2 = createNode("TM-PH-D2", false, false, 32);
        createEdge("TM-PH-E1", country, world, EdgeType.CONTAINMENT);
        createEdge("TM-PH-E2", createNode("TM-PH-City", true, false, 14), country, EdgeType.CONTAINMENT);
        createEdge("TM-PH-E3", device1, world, EdgeType.CONTAINMENT);
        createEdge("TM-PH-E4", device2, other, EdgeType.CONTAINMENT);
        createEdge("TM-PH-E5", device1, device2, EdgeType.COMMUNICATION);
        commitAndBegin();
        // containsAll rather than equals, so other top-level places in the store do not fail the
        // check.
        assertTrue(ids(manager.findHighestPlaceTopologyNodes()).containsAll(Set.of("TM-PH-World", "TM-PH-Other")));
        // The children of World are the nodes with a containment edge into it, Country and D1.
        // City sits a level further down and is not included.
        assertEquals(Set.of("TM-PH-Country", "TM-PH-D1"), ids(manager.findChildNodes("TM-PH-World")));
        assertEquals(Set.of("TM-PH-Country"), ids(manager.findParentNodes("TM-PH-City")));
        // The upward hierarchy is ordered nearest first: from City it gives Country, then World.
        assertEquals(List.of("TM-PH-Country", "TM-PH-World"),
                manager.getPlaceHeirarchyUp("TM-PH-City").stream().map(TopologyNode::getId).collect(Collectors.toList()));
        assertEquals(Set.of("TM-PH-Country", "TM-PH-World"), ids(manager.getTopologyNodesForExpansion("TM-PH-City")));
        // The D1-to-D2 communication edge appears at top level as an edge from World to Other, the
        // top-level places containing its two ends.
        assertTrue(manager.getTopLevelEdges().stream().anyMatch(edge -> edge.getFromNode().getId().equals("TM-PH-World")
                && edge.getToNode().getId().equals("TM-PH-Other")));
        // Expanding World while Other stays collapsed shows the same link as an edge from D1 to
        // Other.
        assertTrue(manager.getEdgesForExpandedNode("TM-PH-World", List.of("TM-PH-Other")).stream()
                .anyMatch(edge -> edge.getFromNode().getId().equals("TM-PH-D1") && edge.getToNode().getId().equals("TM-PH-Other")));
        // The expected centre equals the mean of the nodes placed in World: Country (12, 6) and D1
        // (16, 8) average to (14, 7).
        assertEquals(List.of(14.0, 7.0), manager.getMapCenterCoordinates(manager.getTopologyNode("TM-PH-World")));
    }

    @Test
    void managesTheTopologyProfileOfAConfiguration() throws Exception {
        TopologyProfile profile = manager.makeTopologyProfile();
        profile.setName("TM profile");
        // The entity reference is the configuration id as a string; the same number is later
        // passed as a long to look the profile up.
        profile.setToEntityRef("987654321");
        for (String id : new String[] {"TM-PR-A", "TM-PR-Z"}) {
            TopologyProfileNode node = manager.makeTopologyProfileNode();
            node.setId(id);
            node.setName(id);
            node.setTopologyProfile(profile);
            // Nodes and edges are linked to the profile in both directions, then saved with it in
            // a single createEntity.
            profile.getTopologyProfileNodes().add(node);
        }
        TopologyProfileEdge edge = manager.makeTopologyProfileEdge();
        edge.setId("TM-PR-E");
        edge.setTopologyProfile(profile);
        profile.getTopologyProfileEdges().add(edge);
        PersistenceHelper.makePersistenceManager().createEntity(profile);
        commitAndBegin();
        profile = manager.getTopologyProfileForConfiguration(987654321L);
        assertEquals(2, profile.getTopologyProfileNodes().size());
        // Copied into a list so nodes can be picked by index. Which node comes first depends on
        // the collection's order; the later check reads only the one node that remains.
        List<TopologyProfileNode> nodes = new ArrayList<>(profile.getTopologyProfileNodes());
        nodes.get(0).setImageName("router.png");
        manager.updateTopologyProfileNodes(List.of(nodes.get(0)));
        manager.deleteTopologyProfileEdges(profile.getTopologyProfileEdges());
        manager.deleteTopologyProfileNodes(List.of(nodes.get(1)));
        commitAndBegin();
        profile = manager.getTopologyProfileForConfiguration(987654321L);
        // Of the two nodes, only the updated one remains, so it must carry the new image name.
        assertEquals("router.png", profile.getTopologyProfileNodes().iterator().next().getImageName());
        assertEquals(0, profile.getTopologyProfileEdges().size());
        // Removes the profile by configuration id; the lookup after the commit then gives null.
        manager.deleteTopologyProfile(987654321L);
        commitAndBegin();
        assertNull(manager.getTopologyProfileForConfiguration(987654321L));
    }

    /**
     * Whether a pipe spec creates edges is left to a customisation: an extension rule registered
     * for the mapper's method, restricted to one specification, answers it.
     */
    @Test
    void checksWhetherAPipeSpecCreatesTopologyEdges() throws Exception {
        PipeSpecification withEdges = createSpecification(PipeSpecification.class, "TM pipe with edges");
        PipeSpecification withoutEdges = createSpecification(PipeSpecification.class, "TM pipe without edges");
        // The rule is registered for the mapper's createEnabledByPipesTopologyEdge signature,
        // built from the class names. It is restricted to the withEdges specification and returns
        // true.
        registerRule("TM create edges", "public abstract interface boolean " + TopologyMapper.class.getName()
                + ".createEnabledByPipesTopologyEdge(" + PipeSpecification.class.getName() + ")", withEdges, "return true");
        commitAndBegin();
        assertTrue(manager.isCreateEdgeTrue(withEdges));
        // A specification that no rule covers gives false.
        assertFalse(manager.isCreateEdgeTrue(withoutEdges));
    }
}
