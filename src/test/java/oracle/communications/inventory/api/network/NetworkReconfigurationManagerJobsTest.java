/*
 * Tests the reconfiguration manager's insertion of a device into a network edge and removal of a
 * node. A plain fixture builds two nodes joined by an edge without connectivity, for the cases
 * where the manager must refuse; those tests expect a ValidationException, an error naming the
 * entity and an unchanged network. A larger fixture lays a path of devices joined by edges, each
 * carrying a completed TDM facility, and reuses static fixtures of the connectivity tests through
 * reflection. The remaining tests insert or remove a node on that path and check the edges and
 * where each resulting facility ends, read through InsertRemoveNodeUtil.
 */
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
import java.util.stream.Collectors;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.Connectivity;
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

    /**
     * The manager under test and, next to it, the network manager that the tests use to build and
     * read networks.
     */
    private final NetworkReconfigurationManager manager = PersistenceHelper.makeNetworkReconfigurationManager();
    private final NetworkManager networks = PersistenceHelper.makeNetworkManager();

    /** A network of two nodes joined by an edge that carries no connectivity. */
    public static NetworkEdge createNetwork(String id) throws Exception {
        NetworkManager networks = PersistenceHelper.makeNetworkManager();
        // For id "NRM-I1" this builds nodes NRM-I1-A and NRM-I1-Z and edge NRM-I1-AZ, on a
        // specification named "NRM-I1 network".
        Network network = networks.makeNetwork(createSpecification(NetworkSpecification.class, id + " network"));
        network.setId(id);
        network.setName(id);
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        network = networks.createNetwork(Collections.singletonList(network), null, null).get(0);
        // Each node is joined to the edge through a node-edge relation that is stored directly;
        // the set of both relations becomes the edge's ends.
        Set<NetNodeNetEdgeRel> ends = new HashSet<NetNodeNetEdgeRel>();
        for (String end : new String[]{"A", "Z"}) {
            NetworkNode node = networks.makeNetworkNode();
            node.setId(id + "-" + end);
            node.setName(id + "-" + end);
            node.setNetwork(network);
            NetNodeNetEdgeRel rel = networks.makeNetNodeNetEdgeRel();
            rel.setNetworkNode(networks.createNetworkNode(Collections.singletonList(node)).get(0));
            // The stored relation returned by createEntity is the one added.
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
        // The device is only built, never stored.
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId("NRM-I1-LD");
        device.setName("NRM-I1-LD");
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "NRM-I1 device spec"));
        commitAndBegin();
        NetworkEdge stored = networks.getNetworkEdge("NRM-I1-AZ");
        // The edge carries no connectivity, so insertion throws, and the feedback error names the
        // edge.
        assertThrows(ValidationException.class, () -> manager.insertNetworkNode(stored, device, null, null));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("NRM-I1-AZ"));
        // The reset clears the error so that later feedback checks start empty.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // The network still has its two original nodes, so nothing was inserted.
        assertEquals(2, networks.getNetwork("NRM-I1").getNetworkNodes().size());
    }

    @Test
    void refusesToRemoveANodeThatRepresentsNoDevice() throws Exception {
        createNetwork("NRM-R1");
        commitAndBegin();
        NetworkNode node = networks.getNetworkNode("NRM-R1-A");
        // Node NRM-R1-A is linked to no device, so removal throws and the error names the node.
        assertThrows(ValidationException.class, () -> manager.removeNetworkNode(node));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("NRM-R1-A"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        List<NetworkEdge> edges = networks.getNetwork("NRM-R1").getNetworkEdges();
        assertEquals(1, edges.size());
        // The single edge still has both of its ends.
        assertEquals(2, edges.get(0).getNetworkNodes().size());
    }

    public static <T> T byId(Class<T> type, String id) throws Exception {
        // Returns the first entity whose id matches; if none does, iterator().next() throws
        // NoSuchElementException.
        return type.cast(PersistenceHelper.makeFinder().find(type, "o.id = :pId", new String[] {"pId"}, new Object[] {id}).iterator().next());
    }

    /** A static fixture of the connectivity jobs' tests (MultiplexedConnectivityManagerJobsTest). */
    private static Object tdmFixture(String method, Object... args) throws Exception {
        // Matches only by name and parameter count and takes the first such method; the null
        // target in invoke means it must be static.
        for (Method m : Class.forName("oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManagerJobsTest").getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // setAccessible lets the private fixtures of the other class be called.
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Network id whose nodes id-X, for each letter X of path, stand for devices id-X at network
     * locations idX (devices of A, M and Z are made, with ports id-X/1 and id-X/2); consecutive
     * nodes are joined by edges id-XY, each carrying an in-service TDM facility terminated on
     * ports of their devices.
     */
    @SuppressWarnings("unchecked")
    public static Network tdmNetwork(String id, String path, Runnable commit) throws Exception {
        NetworkManager networks = PersistenceHelper.makeNetworkManager();
        Network network = networks.makeNetwork(createSpecification(NetworkSpecification.class, id + " network"));
        network.setId(id);
        network.setName(id);
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        network = networks.createNetwork(Collections.singletonList(network), null, null).get(0);
        // The template facility comes from the other test class's fixture for this id.
        TDMFacility template = (TDMFacility) tdmFixture("template", id, 3);
        tdmFixture("createNetworkLocation", id + "M");
        // Looks up by name the rate code called id + " DS1", which must already exist or next()
        // throws.
        RateCode ds1 = (RateCode) PersistenceHelper.makeFinder().find(RateCode.class, "o.name = :pName",
                new String[] {"pName"}, new Object[] {id + " DS1"}).iterator().next();
        commit.run();
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        for (String end : new String[] {"A", "M", "Z"}) {
            // Port 1 of device id-X comes from the fixture; after the commit it is taken again
            // through connect() before it is read.
            DeviceInterface port = (DeviceInterface) tdmFixture("deviceInterface", id + "-" + end, id + end, template.getRateCode(), ds1, 3, commit);
            commit.run();
            port = (DeviceInterface) port.connect();
            // A second port, id-X/2, with port 1's specification and rate code, created on the
            // same logical device.
            DeviceInterface second = devices.makeDeviceInterface();
            second.setId(id + "-" + end + "/2");
            second.setName(second.getId());
            second.setSpecification(port.getSpecification());
            second.setRateCode(port.getRateCode());
            second = devices.createDeviceInterface(port.getLogicalDevice(), new ArrayList<DeviceInterface>(List.of(second))).get(0);
            List<DeviceInterface> subs = new ArrayList<DeviceInterface>();
            for (DeviceInterface sub : port.getSubInterfaces()) {
                DeviceInterface copy = devices.makeDeviceInterface();
                // A sub-interface id of the form "x/1.n" becomes "x/2.n" for the second port's
                // copy.
                copy.setId(sub.getId().replace("/1.", "/2."));
                copy.setName(copy.getId());
                copy.setSpecification(sub.getSpecification());
                copy.setRateCode(sub.getRateCode());
                subs.add(copy);
            }
            devices.createSubInterface(second, subs);
            assertNoErrors();
        }
        // One node per letter of path, linked to its device; path "AMZ" gives nodes id-A, id-M and
        // id-Z, while with "AZ" device M exists but is in no node.
        for (int i = 0; i < path.length(); i++) {
            NetworkNode node = networks.makeNetworkNode();
            node.setId(id + "-" + path.charAt(i));
            node.setName(node.getId());
            node.setNetwork(network);
            node = networks.createNetworkNode(Collections.singletonList(node)).get(0);
            networks.associateNetworkNodeToLogicalDevice(node, List.of(byId(LogicalDevice.class, id + "-" + path.charAt(i))));
        }
        commit.run();
        MultiplexedConnectivityManager<TDMFacility> tdm = (MultiplexedConnectivityManager<TDMFacility>) PersistenceHelper.makeConnectivityManager(TDMFacility.class);
        // One facility and edge for each pair of consecutive letters, so "AMZ" gives AM and MZ.
        for (int i = 0; i + 1 < path.length(); i++) {
            String a = String.valueOf(path.charAt(i));
            String z = String.valueOf(path.charAt(i + 1));
            TDMFacility facility = (TDMFacility) tdm.createConnectivity(template, id + a, id + z, 1, true).get(0);
            assertNoErrors();
            commit.run();
            facility = (TDMFacility) facility.connect();
            // A device's first facility ends on its port 1, its second on port 2.
            tdm.assignDeviceInterface(facility, byId(DeviceInterface.class, id + "-" + a + (i == 0 ? "/1" : "/2")), ConnectivityEndpoint.A_ENDPOINT);
            tdm.assignDeviceInterface(facility, byId(DeviceInterface.class, id + "-" + z + "/1"), ConnectivityEndpoint.Z_ENDPOINT);
            // The facility is in service: its design, with the terminations, is complete.
            PipeConfigurationItem transport = PipeHelper.getAllTransportItems(ConnectivityUtils.getInProgressDesignVersion(facility)).get(0);
            tdm.acceptGap(transport.getChildConfigItems().get(0), "in service");
            tdm.completeDesignVersion(facility);
            // The edge's two ends are relations to the existing nodes of the pair.
            Set<NetNodeNetEdgeRel> ends = new HashSet<NetNodeNetEdgeRel>();
            for (String end : new String[] {a, z}) {
                NetNodeNetEdgeRel rel = networks.makeNetNodeNetEdgeRel();
                rel.setNetworkNode(networks.getNetworkNode(id + "-" + end));
                ends.add(PersistenceHelper.makePersistenceManager().createEntity(rel));
            }
            NetworkEdge edge = networks.makeNetworkEdge();
            edge.setId(id + "-" + a + z);
            edge.setName(edge.getId());
            edge.setNetwork(network);
            edge.setNetworkNodes(ends);
            edge = networks.createNetworkEdge(Collections.singletonList(edge)).get(0);
            // The edge is linked to its facility, which is taken again through connect() and
            // passed as a pipe.
            networks.associateNetworkEdgeToPipe(edge, List.<Pipe>of(facility.connect()));
            assertNoErrors();
            commit.run();
        }
        // Returns the network read back by id.
        return networks.getNetwork(id);
    }

    @Test
    void removesANodeBetweenTwoTDMFacilities() throws Exception {
        tdmNetwork("NRMR", "AMZ", this::commitAndBegin);
        manager.removeNetworkNode(networks.getNetworkNode("NRMR-M"));
        assertNoErrors();
        commitAndBegin();
        // A new edge joins the outer nodes, carrying a new facility between the outer ports.
        NetworkEdge joined = networks.getNetwork("NRMR").getNetworkEdges().stream().filter(e -> !e.getId().startsWith("NRMR-")).findFirst().get();
        assertEquals(Set.of("NRMR-A", "NRMR-Z"), joined.getNetworkNodes().stream().map(r -> r.getNetworkNode().getId()).collect(Collectors.toSet()));
        // It replaces the edges that met at the removed node.
        assertEquals(List.of(joined.getId()), networks.getNetwork("NRMR").getNetworkEdges().stream().map(NetworkEdge::getId).toList());
        // The removed node keeps no edges.
        assertTrue(networks.getNetworkNode("NRMR-M").getNetworkEdges().isEmpty());
        Connectivity merged = (Connectivity) networks.getAssociatedPipesWithNetEdge(joined).get(0);
        InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
        // The merged facility ends on A/1 and Z/1, the ports that the AM and MZ facilities used at
        // the outer devices.
        assertEquals("NRMR-A/1", util.getDeviceInterfaceForConnectivity(merged, ConnectivityEndpoint.A_ENDPOINT).getId());
        assertEquals("NRMR-Z/1", util.getDeviceInterfaceForConnectivity(merged, ConnectivityEndpoint.Z_ENDPOINT).getId());
    }

    @Test
    @SuppressWarnings("unchecked")
    void insertsADeviceIntoATDMFacility() throws Exception {
        // Path "AZ" leaves device NRMI-M, with ports M/1 and M/2, outside the network, ready to be
        // inserted into edge NRMI-AZ.
        tdmNetwork("NRMI", "AZ", this::commitAndBegin);
        TDMFacility source = (TDMFacility) networks.getAssociatedPipesWithNetEdge(networks.getNetworkEdge("NRMI-AZ")).get(0);
        manager.insertNetworkNode(networks.getNetworkEdge("NRMI-AZ"), byId(LogicalDevice.class, "NRMI-M"),
                byId(DeviceInterface.class, "NRMI-M/1"), byId(DeviceInterface.class, "NRMI-M/2"));
        assertNoErrors();
        commitAndBegin();
        // The source is unterminated; A to M ends on M's first port, M to Z on its second, each
        // of the source's specification and rate code with its channels.
        InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
        MultiplexedConnectivityManager<TDMFacility> tdm = (MultiplexedConnectivityManager<TDMFacility>) PersistenceHelper.makeConnectivityManager(TDMFacility.class);
        List<String> made = new ArrayList<String>();
        // Scans every stored TDM facility; the A location check below keeps only this test's new
        // ones.
        for (Object o : PersistenceHelper.makeFinder().find(TDMFacility.class, "o.id IS NOT NULL")) {
            TDMFacility f = (TDMFacility) o;
            DeviceInterface a = util.getDeviceInterfaceForConnectivity(f, ConnectivityEndpoint.A_ENDPOINT);
            DeviceInterface z = util.getDeviceInterfaceForConnectivity(f, ConnectivityEndpoint.Z_ENDPOINT);
            if (f.getId().equals(source.getId())) {
                assertTrue(a == null && z == null);
            } else if (String.valueOf(f.getANetworkLocationEntityCode()).startsWith("NRMI")) {
                // Each new facility is recorded as Alocation:port-Zlocation:port.
                made.add(f.getANetworkLocationEntityCode() + ":" + a.getId() + "-" + f.getZNetworkLocationEntityCode() + ":" + z.getId());
                assertEquals(source.getSpecification(), f.getSpecification());
                assertEquals(source.getRateCode(), f.getRateCode());
                // The channel units, read through the TDM manager and sorted, must be 1, 2 and 3.
                assertEquals(List.of("1", "2", "3"), tdm.getMultiplexedChannels(f).stream().map(c -> ((TDMChannel) c).getUnit()).sorted().toList());
            }
        }
        // The sorted records show the source split in two: A/1 to M/1, then M/2 to Z/1.
        assertEquals(List.of("NRMIA:NRMI-A/1-NRMIM:NRMI-M/1", "NRMIM:NRMI-M/2-NRMIZ:NRMI-Z/1"), made.stream().sorted().toList());
    }
}
