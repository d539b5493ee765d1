/*
 * Exercises the network manager against stored data: each test builds networks, nodes, edges,
 * specifications and links through the manager, calls commitAndBegin, then reads the entities back
 * by id or by search and checks what came back. Errors go to the shared FeedbackProviderImpl
 * rather than being thrown, so most writes are followed by assertNoErrors, and a test that expects
 * an error resets the provider before going on. Every id starts with a prefix of its own test,
 * such as NM-D1, so that names, searches and counts match only that test's entities. The private
 * builders return nodes and edges that are not yet created, and the caller decides which manager
 * call stores them.
 */
package oracle.communications.inventory.api.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityFunctionCategory;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.MapProfile;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEdgeSpecification;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.network.container.NetworkHierarchyUpData;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the network manager, run as a caller runs them. */
class NetworkManagerJobsTest extends JobTestSupport {

    /**
     * One manager per test instance, since JUnit Jupiter makes a new instance for each test method
     * by default.
     */
    private final NetworkManager manager = PersistenceHelper.makeNetworkManager();

    /**
     * Builds and stores a planned network starting now, on a new specification. For id "NM-C1" the
     * network is named "Network NM-C1" and its specification "NM Spec NM-C1", which
     * createsANetwork checks.
     */
    private Network createNetwork(String id) throws Exception {
        NetworkSpecification spec = createSpecification(NetworkSpecification.class, "NM Spec " + id);
        Network network = manager.makeNetwork(spec);
        network.setId(id);
        network.setName("Network " + id);
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        network.setAdminState(InventoryState.PLANNED);
        // The null node and edge lists create the network on its own; the returned instance, not
        // the one passed in, is what later calls use.
        List<Network> created = manager.createNetwork(Collections.singletonList(network), null, null);
        assertNoErrors();
        return created.get(0);
    }

    @Test
    void createsANetwork() throws Exception {
        Network network = createNetwork("NM-C1");
        commitAndBegin();
        // The read follows commitAndBegin, so it sees the network as stored after the commit.
        assertEquals("Network NM-C1", manager.getNetwork(network.getId()).getName());
        // The specification made in createNetwork must appear among all network specifications,
        // matched by its name.
        assertTrue(manager.getAllNetworkSpecs().stream().anyMatch(s -> "NM Spec NM-C1".equals(s.getName())));
    }

    @Test
    void findsNetworksByName() throws Exception {
        createNetwork("NM-F1");
        commitAndBegin();
        NetworkSearchCriteria criteria = manager.makeNetworkSearchCriteria();
        // The criteria item comes from the criteria object and is then set as its name filter;
        // EQUALS needs the whole name, so only this test's network matches.
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("Network NM-F1");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        List<Network> found = manager.findNetwork(criteria);
        assertEquals(1, found.size());
    }

    @Test
    void createsANetworkNode() throws Exception {
        Network network = createNetwork("NM-N1");
        NetworkNode node = manager.makeNetworkNode();
        node.setId("NM-N1-1");
        node.setName("NM node 1");
        node.setNetwork(network);
        // The id for the lookup below is taken from the returned node.
        List<NetworkNode> created = manager.createNetworkNode(Collections.singletonList(node));
        assertNoErrors();
        commitAndBegin();
        assertEquals("NM node 1", manager.getNetworkNode(created.get(0).getId()).getName());
    }

    @Test
    void createsANetworkEdge() throws Exception {
        Network network = createNetwork("NM-E1");
        NetworkEdge edge = manager.makeNetworkEdge();
        edge.setId("NM-E1-1");
        edge.setName("NM edge 1");
        edge.setNetwork(network);
        manager.createNetworkEdge(Collections.singletonList(edge));
        assertNoErrors();
        commitAndBegin();
        // Edges are fetched by their id string, here the id set above.
        assertEquals("NM edge 1", manager.getNetworkEdge("NM-E1-1").getName());
    }

    @Test
    void findsNetworkNodesByName() throws Exception {
        Network network = createNetwork("NM-FN1");
        NetworkNode node = manager.makeNetworkNode();
        node.setId("NM-FN1-1");
        node.setName("NM find node");
        node.setNetwork(network);
        manager.createNetworkNode(Collections.singletonList(node));
        commitAndBegin();
        NetworkNodeSearchCriteria criteria = manager.makeNetworkNodeSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("NM find node");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        assertEquals(1, manager.findNetworkNode(criteria).size());
    }

    @Test
    void linksANetworkNodeToACustomObject() throws Exception {
        Network network = createNetwork("NM-L1");
        NetworkNode node = manager.makeNetworkNode();
        node.setId("NM-L1-1");
        node.setName("NM linked node");
        node.setAdminState(InventoryState.PLANNED);
        node.setNetwork(network);
        // The stored node replaces the built one so that the association works on the created
        // entity.
        node = manager.createNetworkNode(Collections.singletonList(node)).get(0);
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId("NM-L1-CO");
        object.setName("NM linked object");
        object.setAdminState(InventoryState.PLANNED);
        // The custom object gets a specification and a planned state, and it is created through
        // the custom object manager before it is linked.
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "NM CO Spec"));
        PersistenceHelper.makeCustomObjectManager().createCustomObjects(Collections.singletonList(object));
        manager.associateNetworkNodeToCustomObject(node, Collections.singletonList(object));
        assertNoErrors();
        commitAndBegin();
        // The node is read again after the commit, so the link is checked as stored.
        List<CustomObject> linked = manager.getAssociatedCustomObjectsWithNetNode(manager.getNetworkNode("NM-L1-1"));
        assertEquals(1, linked.size());
        assertEquals("NM-L1-CO", linked.get(0).getId());
    }

    @Test
    void getsTheHierarchyAboveANetwork() throws Exception {
        Network network = createNetwork("NM-H1");
        // A network that is not inside any other network has an empty hierarchy above it.
        assertEquals(0, manager.getNetworkHierarchyUp(network).size());
        assertNoErrors();
    }

    @Test
    void createsANetworkMapProfile() throws Exception {
        Network network = createNetwork("NM-M1");
        MapProfile profile = manager.makeMapProfile();
        profile.setNetwork(network);
        profile.setBaseMap("NM base map");
        profile.setZoomLevel(4);
        profile.setCenterMapLatitude("51.5");
        profile.setCenterMapLongitude("-0.1");
        // The created profile is returned in a list; its zoom level of 4 must survive creation.
        List<MapProfile> created = manager.createNetworkMapProfile(Collections.singletonList(profile));
        assertNoErrors();
        assertEquals(1, created.size());
        assertEquals(4, created.get(0).getZoomLevel());
    }

    /**
     * Builds a planned node of the network whose name equals its id; it is not stored until the
     * caller passes it to createNetworkNode or createNetwork.
     */
    private NetworkNode node(Network network, String id) throws Exception {
        NetworkNode node = manager.makeNetworkNode();
        node.setId(id);
        node.setName(id);
        node.setAdminState(InventoryState.PLANNED);
        node.setNetwork(network);
        return node;
    }

    /**
     * Same as node, for an edge: built and planned, not stored.
     */
    private NetworkEdge edge(Network network, String id) throws Exception {
        NetworkEdge edge = manager.makeNetworkEdge();
        edge.setId(id);
        edge.setName(id);
        edge.setAdminState(InventoryState.PLANNED);
        edge.setNetwork(network);
        return edge;
    }

    @Test
    void createsANetworkWithItsNodesAndEdges() throws Exception {
        // The network is built here rather than through createNetwork so that it, its nodes and
        // its edge go into one createNetwork call.
        Network network = manager.makeNetwork(createSpecification(NetworkSpecification.class, "NM Spec NM-W1"));
        network.setId("NM-W1");
        network.setName("Network NM-W1");
        // Two nodes and one edge, all pointing at the network being created in the same call.
        manager.createNetwork(List.of(network), List.of(node(network, "NM-W1-a"), node(network, "NM-W1-b")),
                List.of(edge(network, "NM-W1-ab")));
        assertNoErrors();
        commitAndBegin();
        network = manager.getNetwork("NM-W1");
        assertEquals(2, network.getNetworkNodes().size());
        assertEquals("NM-W1-ab", network.getNetworkEdges().get(0).getId());
        // Looking the network up by its object id must return the same network as the lookup by
        // id.
        assertEquals(network, manager.getEntity(network.getOid()));
    }

    @Test
    void updatesANetworkWithItsNodes() throws Exception {
        Network network = createNetwork("NM-U1");
        manager.createNetworkNode(List.of(node(network, "NM-U1-a")));
        commitAndBegin();
        network = manager.getNetwork("NM-U1");
        network.setDescription("core");
        NetworkNode node = manager.getNetworkNode("NM-U1-a");
        node.setName("NM-U1 renamed");
        // One updateNetwork call carries both the changed network and the changed node; null means
        // no edges to update.
        manager.updateNetwork(List.of(network), List.of(node), null);
        assertNoErrors();
        commitAndBegin();
        assertEquals("core", manager.getNetwork("NM-U1").getDescription());
        assertEquals("NM-U1 renamed", manager.getNetworkNode("NM-U1-a").getName());
    }

    @Test
    void updatesAndDeletesNetworkNodesWithTheirLinks() throws Exception {
        Network network = createNetwork("NM-D1");
        manager.createNetworkNode(List.of(node(network, "NM-D1-a"), node(network, "NM-D1-b")));
        Party party = PersistenceHelper.makeEntity(Party.class);
        party.setId("NM-D1-P");
        party.setName("NM-D1 party");
        party.setSpecification(createSpecification(PartySpecification.class, "NM Spec NM-D1-P"));
        // The party is stored directly through the persistence manager, with no party-specific
        // manager.
        PersistenceHelper.makePersistenceManager().createEntity(party);
        commitAndBegin();
        NetworkNode node = manager.getNetworkNode("NM-D1-a");
        node.setName("NM-D1 first");
        manager.updateNetworkNodes(List.of(node));
        manager.associateNetworkNodeToParty(manager.getNetworkNode("NM-D1-b"), List.of(party));
        assertNoErrors();
        commitAndBegin();
        assertEquals("NM-D1 first", manager.getNetworkNode("NM-D1-a").getName());
        // Validating the deletion of an empty list must report an error; the reset clears it so
        // the assertNoErrors after the next delete is not tripped by it.
        manager.validateDeleteNetworkNodes(Collections.emptyList());
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Node b is the one linked to the party, so deleting it must also remove that link, as the
        // checks below show.
        manager.deleteNetworkNodes(List.of(manager.getNetworkNode("NM-D1-b")));
        assertNoErrors();
        commitAndBegin();
        assertNull(manager.getNetworkNode("NM-D1-b"));
        assertTrue(manager.getAssociatedNetworkNodesForAParty(party).isEmpty());
        // Only node a remains of the two the network had.
        assertEquals(1, manager.getNetwork("NM-D1").getNetworkNodes().size());
    }

    @Test
    void updatesFindsAndDeletesNetworkEdges() throws Exception {
        Network network = createNetwork("NM-ED1");
        manager.createNetworkEdge(List.of(edge(network, "NM-ED1-1"), edge(network, "NM-ED1-2")));
        commitAndBegin();
        NetworkEdge edge = manager.getNetworkEdge("NM-ED1-1");
        edge.setName("NM-ED1 trunk");
        // The edge is renamed, and after the commit the search below finds it by its new name
        // only.
        manager.updateNetworkEdges(List.of(edge));
        commitAndBegin();
        NetworkEdgeSearchCriteria criteria = manager.makeNetworkEdgeSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("NM-ED1 trunk");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        assertEquals("NM-ED1-1", manager.findNetworkEdge(criteria).get(0).getId());
        // Deleting the second edge leaves one of the two on the network.
        manager.deleteNetworkEdges(List.of(manager.getNetworkEdge("NM-ED1-2")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, manager.getNetwork("NM-ED1").getNetworkEdges().size());
    }

    @Test
    void listsNodeEdgeAndRelatedSpecifications() throws Exception {
        NetworkSpecification spec = createSpecification(NetworkSpecification.class, "NM Spec NM-S1");
        NetworkNodeSpecification nodeSpec = createSpecification(NetworkNodeSpecification.class, "NM node spec NM-S1");
        NetworkEdgeSpecification edgeSpec = createSpecification(NetworkEdgeSpecification.class, "NM edge spec NM-S1");
        // Links the network specification to the node specification (order 1) and the edge
        // specification (order 2) as composite children.
        for (Specification child : new Specification[]{nodeSpec, edgeSpec}) {
            SpecificationRel rel = PersistenceHelper.makeSpecManager().makeSpecificationRel();
            rel.setName(child.getName());
            rel.setOrderInGroup(child == nodeSpec ? 1 : 2);
            rel.setParent(spec);
            rel.setChild(child);
            rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
            // The relation starts one minute (60000 ms) before now.
            rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
            PersistenceHelper.makeSpecManager().createSpecificationRel(rel);
        }
        commitAndBegin();
        // The network specification is found again after the commit before its related
        // specifications are asked for.
        spec = PersistenceHelper.makeSpecManager().findSpecification(NetworkSpecification.class, "NM Spec NM-S1");
        assertTrue(manager.getAllNetworkNodeSpecs().contains(nodeSpec));
        assertTrue(manager.getAllNetworkEdgeSpecs().contains(edgeSpec));
        // Each related list holds exactly the one child of its kind: the node specification for
        // nodes, the edge specification for edges.
        assertEquals(List.of(nodeSpec), manager.getRelatedNetworkNodeSpecs(spec));
        assertEquals(List.of(edgeSpec), manager.getRelatedNetworkEdgeSpecs(spec));
    }

    @Test
    void linksEdgesToCustomObjectsAndUnlinksThem() throws Exception {
        Network network = createNetwork("NM-EL1");
        NetworkEdge edge = manager.createNetworkEdge(List.of(edge(network, "NM-EL1-1"))).get(0);
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId("NM-EL1-CO");
        object.setName("NM-EL1 object");
        object.setAdminState(InventoryState.PLANNED);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "NM CO Spec NM-EL1"));
        PersistenceHelper.makeCustomObjectManager().createCustomObjects(List.of(object));
        manager.associateNetworkEdgeToCustomObject(edge, List.of(object));
        assertNoErrors();
        commitAndBegin();
        edge = manager.getNetworkEdge("NM-EL1-1");
        assertEquals("NM-EL1-CO", manager.getAssociatedCustomObjectsWithNetEdge(edge).get(0).getId());
        // The link is visible from both sides: the edge's custom objects and the custom object's
        // edges.
        assertEquals(List.of(edge), manager.getAssociatedNetworkEdgesForACustomObject(object));
        // Passes a new list copied from the edge's custom object relations; after the deletion the
        // edge has no custom objects left.
        manager.deleteNetEdgeCustomObjectRel(List.copyOf(edge.getCustomObject()));
        commitAndBegin();
        assertTrue(manager.getAssociatedCustomObjectsWithNetEdge(manager.getNetworkEdge("NM-EL1-1")).isEmpty());
    }

    @Test
    void getsTheNetworksAboveANetwork() throws Exception {
        Network top = createNetwork("NM-HT");
        Network middle = createNetwork("NM-HM");
        Network bottom = createNetwork("NM-HB");
        // nest makes middle the child of top, and bottom the child of middle, as the expected
        // pairs below show.
        nest(top, "NM-HT-m", middle);
        nest(middle, "NM-HM-b", bottom);
        assertNoErrors();
        commitAndBegin();
        // From the bottom network the pairs run upward, child>parent: NM-HB>NM-HM, then
        // NM-HM>NM-HT.
        assertEquals(List.of("NM-HB>NM-HM", "NM-HM>NM-HT"), hierarchyUp("NM-HB"));
        // The node used to nest middle in top is linked to middle alone.
        assertEquals(List.of(middle), manager.getAssociatedNetworksWithNetNode(manager.getNetworkNode("NM-HT-m")));
    }

    @Test
    void getsTheNetworksAboveANetworkOfAHierarchyWithACycle() throws Exception {
        Network one = createNetwork("NM-HC1");
        Network two = createNetwork("NM-HC2");
        // Two is the child of one and one is the child of two, which forms a cycle.
        nest(one, "NM-HC1-2", two);
        nest(two, "NM-HC2-1", one);
        assertNoErrors();
        commitAndBegin();
        // Starting at NM-HC1 the result is HC1>HC2, then HC2>HC1, and it ends there, after two
        // pairs, once the walk comes back to its start.
        assertEquals(List.of("NM-HC1>NM-HC2", "NM-HC2>NM-HC1"), hierarchyUp("NM-HC1"));
    }

    /** Puts a new node of the outer network, with this id, in the inner network. */
    private void nest(Network outer, String nodeId, Network inner) throws Exception {
        // The node belongs to the outer network and is linked to the inner one, which makes inner
        // a child of outer in getNetworkHierarchyUp.
        manager.associateNetworkNodeToNetwork(manager.createNetworkNode(List.of(node(outer, nodeId))).get(0), List.of(inner));
    }

    /** The network-to-parent pairs, child>parent, that getNetworkHierarchyUp gives for a network. */
    private List<String> hierarchyUp(String networkId) throws Exception {
        List<String> pairs = new ArrayList<String>();
        for (NetworkHierarchyUpData data : manager.getNetworkHierarchyUp(manager.getNetwork(networkId))) {
            // For example a network NM-HB whose parent is NM-HM gives "NM-HB>NM-HM".
            pairs.add(data.getNetworkId() + ">" + data.getParentNetworkId());
        }
        return pairs;
    }

    @Test
    void updatesANetworkMapProfile() throws Exception {
        Network network = createNetwork("NM-MU1");
        MapProfile profile = manager.makeMapProfile();
        profile.setNetwork(network);
        profile.setBaseMap("NM base map");
        profile.setZoomLevel(4);
        profile.setCenterMapLatitude("51.5");
        profile.setCenterMapLongitude("-0.1");
        profile = manager.createNetworkMapProfile(List.of(profile)).get(0);
        commitAndBegin();
        // The profile created before the commit is changed and passed back to
        // updateNetworkMapProfile.
        profile.setZoomLevel(7);
        // The update returns the profile with zoom level 7.
        assertEquals(7, manager.updateNetworkMapProfile(profile).get(0).getZoomLevel());
        assertNoErrors();
        // With no center latitude the update reports an error through the feedback provider
        // instead of throwing.
        profile.setCenterMapLatitude(null);
        manager.updateNetworkMapProfile(profile);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void listsTheServiceNetworkFunctions() throws Exception {
        // One function of category SERVICE and one with no category; string concatenation names
        // them "NM function SERVICE" and "NM function null".
        for (ConnectivityFunctionCategory category : new ConnectivityFunctionCategory[]{ConnectivityFunctionCategory.SERVICE, null}) {
            ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
            function.setName("NM function " + category);
            function.setCategory(category);
            PersistenceHelper.makePersistenceManager().createEntity(function);
        }
        List<String> names = new ArrayList<String>();
        for (ConnectivityFunction function : manager.getServiceNetworkFunctions()) {
            names.add(function.getName());
        }
        assertTrue(names.contains("NM function SERVICE"));
        // Only the SERVICE function is listed; the one with a null category is left out.
        assertFalse(names.contains("NM function null"));
    }

    @Test
    void linksANodeToLogicalAndPhysicalDevicesAndUnlinksOne() throws Exception {
        Network network = createNetwork("NM-DV1");
        NetworkNode node = manager.createNetworkNode(List.of(node(network, "NM-DV1-a"))).get(0);
        LogicalDevice logical = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        logical.setId("NM-DV1-LD");
        logical.setName("NM-DV1-LD");
        logical.setSpecification(createSpecification(LogicalDeviceSpecification.class, "NM Spec NM-DV1-LD"));
        // Both devices are installed rather than planned.
        logical.setAdminState(InventoryState.INSTALLED);
        PhysicalDevice physical = PersistenceHelper.makeEquipmentManager().makePhysicalDevice();
        physical.setId("NM-DV1-PD");
        physical.setName("NM-DV1-PD");
        physical.setSpecification(createSpecification(PhysicalDeviceSpecification.class, "NM Spec NM-DV1-PD"));
        physical.setAdminState(InventoryState.INSTALLED);
        // Stored directly, in service, without the device managers.
        PersistenceHelper.makePersistenceManager().createEntity(logical);
        PersistenceHelper.makePersistenceManager().createEntity(physical);
        manager.associateNetworkNodeToLogicalDevice(node, List.of(logical));
        manager.associateNetworkNodeToPhysicalDevice(node, List.of(physical));
        assertNoErrors();
        commitAndBegin();
        node = manager.getNetworkNode("NM-DV1-a");
        // The node's logical device is read back as a list holding just that device; its physical
        // device is read from the device's side.
        assertEquals(List.of(logical), manager.getAssociatedLogicalDevicesWithNetNode(node));
        assertEquals(List.of(node), manager.getAssociatedNetworkNodesForAPhysicalDevice(physical));
        // Deletes only the logical device relations, passed as a copied list; the physical device
        // link must remain.
        manager.deleteNetNodeLogicalDeviceRel(List.copyOf(node.getLogicalDevice()));
        commitAndBegin();
        node = manager.getNetworkNode("NM-DV1-a");
        assertTrue(manager.getAssociatedLogicalDevicesWithNetNode(node).isEmpty());
        assertEquals(List.of(physical), manager.getAssociatedPhysicalDevicesWithNetNode(node));
    }

    /** A network with the first version of the configuration its specification has. */
    private Network createConfiguredNetwork(String id, String... nodes) throws Exception {
        // Makes a configuration specification of type CONFIG that starts now, then links the
        // network specification to it with at most one child per parent.
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec config = configurations.makeInventoryConfigurationSpec();
        config.setName(id + " configuration");
        config.setConfigType(ConfigurationType.CONFIG);
        config.getValidFor().setStartDate(Utils.getCurrentDate());
        SpecificationRel rel = PersistenceHelper.makeSpecManager().makeSpecificationRel();
        rel.setParent(createSpecification(NetworkSpecification.class, "NM Spec " + id));
        rel.setChild(configurations.createInventoryConfigurationSpec(List.of(config)).get(0));
        rel.setParentsToChildMax(1);
        // The relation starts one minute (60000 ms) before now.
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        PersistenceHelper.makeSpecManager().createSpecificationRel(rel);
        // After the commit the network specification is found again, so the network is built on
        // the stored specification along with its relation.
        commitAndBegin();
        Network network = manager.makeNetwork(PersistenceHelper.makeSpecManager().findSpecification(NetworkSpecification.class, "NM Spec " + id));
        network.setId(id);
        network.setName(id);
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        List<NetworkNode> made = new ArrayList<NetworkNode>();
        // One planned node for each id given; with no ids the network gets no nodes.
        for (String node : nodes) {
            made.add(node(network, node));
        }
        manager.createNetwork(List.of(network), made, null);
        // Makes the configuration version on the network, from the configuration specification
        // that is the relation's child.
        manager.createConfigurationVersion(network, null, (InventoryConfigurationSpec) rel.getChild());
        assertNoErrors();
        commitAndBegin();
        // Returns the network read back after the commit, not the built instance.
        return manager.getNetwork(id);
    }

    @Test
    void getsANetworksConfigurationInAState() throws Exception {
        Network network = createConfiguredNetwork("NM-CF1", "NM-CF1-a");
        // The new version is in progress, and its specification is the one named by
        // createConfiguredNetwork.
        NetworkConfigurationVersion version = manager.getConfiguration(network, BusinessInteractionState.IN_PROGRESS);
        assertEquals("NM-CF1 configuration", version.getConfigSpec().getName());
        // No configuration is completed yet, so asking in the COMPLETED state gives null.
        assertNull(manager.getConfiguration(network, BusinessInteractionState.COMPLETED));
    }

    @Test
    void deletesANetworkWithItsConfiguration() throws Exception {
        // NM-DN1 has no nodes; NM-DN2 has one.
        createConfiguredNetwork("NM-DN1");
        createConfiguredNetwork("NM-DN2", "NM-DN2-a");
        // The network with no nodes is deleted together with its configuration, without errors.
        manager.deleteNetwork(manager.getNetwork("NM-DN1"));
        assertNoErrors();
        commitAndBegin();
        assertNull(manager.getNetwork("NM-DN1"));
        // A network that still has nodes is kept.
        manager.deleteNetwork(manager.getNetwork("NM-DN2"));
        // The refusal is reported, not thrown, and the error text names NM-DN2.
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("NM-DN2"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        commitAndBegin();
        // After the commit, the refused network can still be read.
        assertEquals("NM-DN2", manager.getNetwork("NM-DN2").getName());
    }
}
