package oracle.communications.inventory.api.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.MapProfile;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the network manager, run as a caller runs them. */
class NetworkManagerJobsTest extends JobTestSupport {

    private final NetworkManager manager = PersistenceHelper.makeNetworkManager();

    private Network createNetwork(String id) throws Exception {
        NetworkSpecification spec = createSpecification(NetworkSpecification.class, "NM Spec " + id);
        Network network = manager.makeNetwork(spec);
        network.setId(id);
        network.setName("Network " + id);
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        List<Network> created = manager.createNetwork(Collections.singletonList(network), null, null);
        assertNoErrors();
        return created.get(0);
    }

    @Test
    void createsANetwork() throws Exception {
        Network network = createNetwork("NM-C1");
        commitAndBegin();
        assertEquals("Network NM-C1", manager.getNetwork(network.getId()).getName());
        assertTrue(manager.getAllNetworkSpecs().stream().anyMatch(s -> "NM Spec NM-C1".equals(s.getName())));
    }

    @Test
    void findsNetworksByName() throws Exception {
        createNetwork("NM-F1");
        commitAndBegin();
        NetworkSearchCriteria criteria = manager.makeNetworkSearchCriteria();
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
        node = manager.createNetworkNode(Collections.singletonList(node)).get(0);
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId("NM-L1-CO");
        object.setName("NM linked object");
        object.setAdminState(InventoryState.PLANNED);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "NM CO Spec"));
        PersistenceHelper.makeCustomObjectManager().createCustomObjects(Collections.singletonList(object));
        manager.associateNetworkNodeToCustomObject(node, Collections.singletonList(object));
        assertNoErrors();
        commitAndBegin();
        List<CustomObject> linked = manager.getAssociatedCustomObjectsWithNetNode(manager.getNetworkNode("NM-L1-1"));
        assertEquals(1, linked.size());
        assertEquals("NM-L1-CO", linked.get(0).getId());
    }

    @Test
    void getsTheHierarchyAboveANetwork() throws Exception {
        Network network = createNetwork("NM-H1");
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
        List<MapProfile> created = manager.createNetworkMapProfile(Collections.singletonList(profile));
        assertNoErrors();
        assertEquals(1, created.size());
        assertEquals(4, created.get(0).getZoomLevel());
    }
}
