package oracle.communications.inventory.api.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the virtual network manager, run as a caller runs them: packet virtual networks
 * whose specification takes a network configuration, so that each is created with its first
 * configuration version.
 */
class VirtualNetworkManagerJobsTest extends JobTestSupport {

    private final VirtualNetworkManager manager = PersistenceHelper.makeVirtualNetworkManager();
    private final SpecManager specManager = PersistenceHelper.makeSpecManager();

    private void relate(Specification parent, Specification child) throws Exception {
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(parent);
        rel.setChild(child);
        rel.setParentsToChildMin(0);
        rel.setParentsToChildMax(8);
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
    }

    private PacketVirtualNetwork createNetwork(String id) throws Exception {
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec config = configurations.makeInventoryConfigurationSpec();
        config.setName(id + " configuration");
        config.setConfigType(ConfigurationType.CONFIG);
        config.getValidFor().setStartDate(Utils.getCurrentDate());
        relate(createSpecification(NetworkSpecification.class, id + " spec"),
                configurations.createInventoryConfigurationSpec(Collections.singletonList(config)).get(0));
        commitAndBegin();
        PacketVirtualNetwork network = PersistenceHelper.makeEntity(PacketVirtualNetwork.class);
        network.setId(id);
        network.setName(id);
        network.setSpecification(specManager.findSpecification(NetworkSpecification.class, id + " spec"));
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        manager.createNetwork(Collections.singletonList((Network) network), null, null);
        assertNoErrors();
        return network;
    }

    private NetworkNode createNode(Network network, String id, NodeType type) throws Exception {
        NetworkNode node = manager.makeNetworkNode();
        node.setId(id);
        node.setName(id);
        node.setNodeType(type);
        node.setNetwork(network);
        return manager.createNetworkNode(Collections.singletonList(node)).get(0);
    }

    @Test
    void findsTheFlowInterfaceNodesOfANetworkByDevice() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "VNM find device");
        FlowInterfaceSpecification flowSpec = createSpecification(FlowInterfaceSpecification.class, "VNM find flow");
        relate(deviceSpec, flowSpec);
        PacketVirtualNetwork network = createNetwork("VNM-F1");
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        deviceSpec = specManager.findSpecification(LogicalDeviceSpecification.class, "VNM find device");
        flowSpec = specManager.findSpecification(FlowInterfaceSpecification.class, "VNM find flow");
        List<LogicalDevice> routers = new ArrayList<LogicalDevice>();
        for (String id : new String[]{"VNM-F1-R1", "VNM-F1-R2"}) {
            LogicalDevice router = devices.makeLogicalDevice();
            router.setId(id);
            router.setName(id);
            router.setSpecification(deviceSpec);
            router = PersistenceHelper.makePersistenceManager().createEntity(router);
            FlowInterface flow = devices.makeFlowInterface();
            flow.setId(id + "/flow");
            flow.setName(id + "/flow");
            flow.setSpecification(flowSpec);
            devices.createDeviceInterface(router, new ArrayList<DeviceInterface>(Collections.singletonList(flow)));
            manager.associateNetworkNodeToDeviceInterface(createNode(network, id + "-node", NodeType.FLOW_INTERFACE_ACCESS),
                    Collections.singletonList(flow));
            routers.add(router);
        }
        createNode(network, "VNM-F1-other", NodeType.CUSTOM_OBJECT);
        assertNoErrors();
        commitAndBegin();
        Map<LogicalDevice, NetworkNode> found = manager.findAllNetworkNodesInNetwork(NodeType.FLOW_INTERFACE_ACCESS,
                manager.getNetwork("VNM-F1"));
        assertEquals(2, found.size());
        assertEquals("VNM-F1-R2-node", found.get(routers.get(1)).getId());
    }

    @Test
    void deletesVirtualNetworkNodes() throws Exception {
        PacketVirtualNetwork network = createNetwork("VNM-D1");
        createNode(network, "VNM-D1-1", NodeType.CUSTOM_OBJECT);
        createNode(network, "VNM-D1-2", NodeType.CUSTOM_OBJECT);
        commitAndBegin();
        manager.deleteVirtualNetworkNodes(Collections.singletonList(manager.getNetworkNode("VNM-D1-1")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, manager.getNetwork("VNM-D1").getNetworkNodes().size());
        assertEquals("VNM-D1-2", manager.getNetwork("VNM-D1").getNetworkNodes().iterator().next().getId());
    }

    @Test
    void validatesTheDesignVersionOfANetwork() throws Exception {
        createNetwork("VNM-V1");
        commitAndBegin();
        Network network = manager.getNetwork("VNM-V1");
        assertEquals(1, network.getConfigurations().size());
        NetworkConfigurationVersion version = (NetworkConfigurationVersion) network.getConfigurations().get(0);
        assertEquals("VNM-V1 configuration", version.getConfigSpec().getName());
        assertTrue(manager.validateDesignVersion(version));
        assertNoErrors();
    }

    @Test
    void linksANodeToAnotherNetwork() throws Exception {
        PacketVirtualNetwork network = createNetwork("VNM-L1");
        PacketVirtualNetwork other = createNetwork("VNM-L2");
        NetworkNode node = createNode(network, "VNM-L1-1", NodeType.NETWORK);
        manager.associateNetworkNodeToNetwork(node, Collections.singletonList((Network) other), false);
        assertNoErrors();
        commitAndBegin();
        assertEquals("VNM-L2", manager.getAssociatedNetworksWithNetNode(manager.getNetworkNode("VNM-L1-1")).get(0).getId());
    }
}
