package oracle.communications.inventory.api.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The checks that network reconfiguration runs before it changes a network, through the manager
 * the platform hands out, and the changes they guard on edges of TDM facilities.
 */
public class NetworkReconfigurationManagerJobsTest extends JobTestSupport {

    private final NetworkReconfigurationManager manager = PersistenceHelper.makeNetworkReconfigurationManager();
    private final NetworkManager networks = PersistenceHelper.makeNetworkManager();

    /** A network of two nodes joined by an edge that carries no connectivity. */
    private static NetworkEdge createNetwork(String id) throws Exception {
        NetworkManager networks = PersistenceHelper.makeNetworkManager();
        Network network = networks.makeNetwork(createSpecification(NetworkSpecification.class, id + " network"));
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

    public static <T> T byId(Class<T> type, String id) throws Exception {
        return type.cast(PersistenceHelper.makeFinder().find(type, "o.id = :pId", new String[] {"pId"}, new Object[] {id}).iterator().next());
    }

    /** A static fixture of the connectivity jobs' tests (MultiplexedConnectivityManagerJobsTest). */
    private static Object tdmFixture(String method, Object... args) throws Exception {
        for (Method m : Class.forName("oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManagerJobsTest").getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * A network whose edge id-AZ carries a TDM facility terminated on ports of devices id-A and
     * id-Z, and device id-M at a third network location with ports id-M/1 and id-M/2.
     */
    @SuppressWarnings("unchecked")
    public static NetworkEdge tdmNetwork(String id, Runnable commit) throws Exception {
        NetworkManager networks = PersistenceHelper.makeNetworkManager();
        createNetwork(id);
        commit.run();
        TDMFacility facility = ((List<TDMFacility>) tdmFixture("create", id, 1, commit)).get(0);
        MultiplexedConnectivityManager<TDMFacility> tdm = (MultiplexedConnectivityManager<TDMFacility>) PersistenceHelper.makeConnectivityManager(TDMFacility.class);
        RateCode ds1 = ((TDMChannel) tdm.getMultiplexedChannels(facility).get(0)).getRateCode();
        tdmFixture("createNetworkLocation", id + "M");
        for (String end : new String[] {"A", "Z", "M"}) {
            DeviceInterface port = (DeviceInterface) tdmFixture("deviceInterface", id + "-" + end, id + end, facility.getRateCode(), ds1, 3, commit);
            commit.run();
            port = (DeviceInterface) port.connect();
            if (end.equals("M")) {
                LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
                DeviceInterface second = devices.makeDeviceInterface();
                second.setId(id + "-M/2");
                second.setName(id + "-M/2");
                second.setSpecification(port.getSpecification());
                second.setRateCode(port.getRateCode());
                second = devices.createDeviceInterface(port.getLogicalDevice(), new ArrayList<DeviceInterface>(List.of(second))).get(0);
                List<DeviceInterface> subs = new ArrayList<DeviceInterface>();
                for (DeviceInterface sub : port.getSubInterfaces()) {
                    DeviceInterface copy = devices.makeDeviceInterface();
                    copy.setId(sub.getId().replace("/1.", "/2."));
                    copy.setName(copy.getId());
                    copy.setSpecification(sub.getSpecification());
                    copy.setRateCode(sub.getRateCode());
                    subs.add(copy);
                }
                devices.createSubInterface(second, subs);
            } else {
                tdm.assignDeviceInterface((TDMFacility) facility.connect(), port,
                        end.equals("A") ? ConnectivityEndpoint.A_ENDPOINT : ConnectivityEndpoint.Z_ENDPOINT);
                networks.associateNetworkNodeToLogicalDevice(networks.getNetworkNode(id + "-" + end), List.of(port.getLogicalDevice()));
            }
            assertNoErrors();
        }
        // The facility is in service: its design with the terminations is complete.
        facility = (TDMFacility) facility.connect();
        PipeConfigurationItem path = PipeHelper.getAllTransportItems(ConnectivityUtils.getInProgressDesignVersion(facility)).get(0);
        tdm.acceptGap(path.getChildConfigItems().get(0), "in service");
        tdm.completeDesignVersion(facility);
        networks.associateNetworkEdgeToPipe(networks.getNetworkEdge(id + "-AZ"), List.<Pipe>of((Pipe) facility.connect()));
        assertNoErrors();
        commit.run();
        return networks.getNetworkEdge(id + "-AZ");
    }
}
