package oracle.communications.inventory.api.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The checks that network reconfiguration runs before it changes a network, through the manager
 * the platform hands out. (Inserting into an edge of a TDM facility and removing a node between
 * two waits on creating TDM facilities, issue 15.)
 */
class NetworkReconfigurationManagerJobsTest extends JobTestSupport {

    private final NetworkReconfigurationManager manager = PersistenceHelper.makeNetworkReconfigurationManager();
    private final NetworkManager networks = PersistenceHelper.makeNetworkManager();

    /** A network of two nodes joined by an edge that carries no connectivity. */
    private NetworkEdge createNetwork(String id) throws Exception {
        Network network = networks.makeNetwork(createSpecification(NetworkSpecification.class, id + " spec"));
        network.setId(id);
        network.setName(id);
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        network = networks.createNetwork(Collections.singletonList(network), null, null).get(0);
        Set<NetNodeNetEdgeRel> ends = new HashSet<NetNodeNetEdgeRel>();
        for (String end : new String[]{"A", "Z"}) {
            NetworkNode node = networks.makeNetworkNode();
            node.setId(id + "-" + end);
            node.setName(id + "-" + end);
            node.setNetwork(network);
            NetNodeNetEdgeRel rel = networks.makeNetNodeNetEdgeRel();
            rel.setNetworkNode(networks.createNetworkNode(Collections.singletonList(node)).get(0));
            ends.add(PersistenceHelper.makePersistenceManager().createEntity(rel));
        }
        NetworkEdge edge = networks.makeNetworkEdge();
        edge.setId(id + "-AZ");
        edge.setName(id + "-AZ");
        edge.setNetwork(network);
        edge.setNetworkNodes(ends);
        edge = networks.createNetworkEdge(Collections.singletonList(edge)).get(0);
        assertNoErrors();
        return edge;
    }

    @Test
    void refusesToInsertANodeIntoAnEdgeThatCarriesNoConnectivity() throws Exception {
        NetworkEdge edge = createNetwork("NRM-I1");
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId("NRM-I1-LD");
        device.setName("NRM-I1-LD");
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "NRM-I1 device spec"));
        commitAndBegin();
        NetworkEdge stored = networks.getNetworkEdge("NRM-I1-AZ");
        assertThrows(ValidationException.class, () -> manager.insertNetworkNode(stored, device, null, null));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("NRM-I1-AZ"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        assertEquals(2, networks.getNetwork("NRM-I1").getNetworkNodes().size());
    }

    @Test
    void refusesToRemoveANodeThatRepresentsNoDevice() throws Exception {
        createNetwork("NRM-R1");
        commitAndBegin();
        NetworkNode node = networks.getNetworkNode("NRM-R1-A");
        assertThrows(ValidationException.class, () -> manager.removeNetworkNode(node));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("NRM-R1-A"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        List<NetworkEdge> edges = networks.getNetwork("NRM-R1").getNetworkEdges();
        assertEquals(1, edges.size());
        assertEquals(2, edges.get(0).getNetworkNodes().size());
    }
}
