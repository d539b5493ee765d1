/*
 * JUnit tests that drive the virtual network manager against the persistence layer inherited from
 * JobTestSupport. Helpers build specifications, configuration specifications, networks, routers
 * and flow interfaces, and calls commitAndBegin between steps. Entities are read back through the
 * manager's getters or store.connect after each commit rather than reused from before it. The mbps
 * field is filled by flowNetwork and read by later calls in the same test, so flowNetwork must run
 * first. Each test uses its own id prefix, so the specifications and entities it creates carry
 * names no other test in this class uses.
 */
package oracle.communications.inventory.api.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierManager;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierRange;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the virtual network manager, run as a caller runs them: packet virtual networks
 * whose specification takes a network configuration, so that each is created with its first
 * configuration version.
 */
class VirtualNetworkManagerJobsTest extends JobTestSupport {

    /**
     * With JUnit's default per-method lifecycle each test gets a new instance, so this manager and
     * the spec manager below are made once per test.
     */
    private final VirtualNetworkManager manager = PersistenceHelper.makeVirtualNetworkManager();
    private final SpecManager specManager = PersistenceHelper.makeSpecManager();
    /**
     * Null until flowNetwork runs; that call sets it to the unit used for every bit rate passed to
     * createAndAssignNetworkFlowInterface in a test.
     */
    private UnitOfMeasure mbps;

    /**
     * Relates two specifications with a cardinality of 0 to 8 children per parent; unlike nest, it
     * sets no relation name and dates the relation one minute (60000 ms) before the current time.
     */
    private void relate(Specification parent, Specification child) throws Exception {
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(parent);
        rel.setChild(child);
        rel.setParentsToChildMin(0);
        rel.setParentsToChildMax(8);
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
    }

    /**
     * Creates a fresh PacketVirtualNetwork entity and hands it to the generic overload, which
     * gives it a specification that takes a configuration.
     */
    private PacketVirtualNetwork createNetwork(String id) throws Exception {
        return createNetwork(PersistenceHelper.makeEntity(PacketVirtualNetwork.class), id);
    }

    /**
     * Builds a CONFIG specification named "<id> configuration" and a network specification named
     * "<id> spec", relates them, commits, then creates the network under that specification. For
     * example, id "VNM-V1" yields the config name validatesTheDesignVersionOfANetwork checks. The
     * generic type lets a ServiceNetwork pass through as well; the object passed in is returned,
     * not a re-read copy.
     */
    private <N extends Network> N createNetwork(N network, String id) throws Exception {
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec config = configurations.makeInventoryConfigurationSpec();
        config.setName(id + " configuration");
        config.setConfigType(ConfigurationType.CONFIG);
        config.getValidFor().setStartDate(Utils.getCurrentDate());
        // createInventoryConfigurationSpec takes and returns a list, so get(0) is the one
        // specification just created.
        relate(createSpecification(NetworkSpecification.class, id + " spec"),
                configurations.createInventoryConfigurationSpec(Collections.singletonList(config)).get(0));
        // The relation is committed before the specification is looked up by name, so the lookup
        // reads the persisted specification that carries the relation.
        commitAndBegin();
        network.setId(id);
        network.setName(id);
        network.setSpecification(specManager.findSpecification(NetworkSpecification.class, id + " spec"));
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        // The two trailing arguments are passed as null; assertNoErrors then checks that the
        // feedback provider recorded nothing.
        manager.createNetwork(Collections.singletonList((Network) network), null, null);
        assertNoErrors();
        return network;
    }

    /**
     * The node is created but not committed; callers commit when they need it read back.
     */
    private NetworkNode createNode(Network network, String id, NodeType type) throws Exception {
        NetworkNode node = manager.makeNetworkNode();
        node.setId(id);
        node.setName(id);
        node.setNodeType(type);
        node.setNetwork(network);
        return manager.createNetworkNode(Collections.singletonList(node)).get(0);
    }

    /**
     * Two routers each get one access flow interface node, the first router a second one, and the
     * network also gets a CUSTOM_OBJECT node. The map returned is keyed by device, so it holds two
     * entries, not three flow nodes, and the first router's entry may be either of its two nodes.
     */
    @Test
    void findsTheFlowInterfaceNodesOfANetworkByDevice() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "VNM find device");
        FlowInterfaceSpecification flowSpec = createSpecification(FlowInterfaceSpecification.class, "VNM find flow");
        relate(deviceSpec, flowSpec);
        PacketVirtualNetwork network = createNetwork("VNM-F1");
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        // createNetwork committed, so the specifications are fetched again by name before the
        // devices refer to them.
        deviceSpec = specManager.findSpecification(LogicalDeviceSpecification.class, "VNM find device");
        flowSpec = specManager.findSpecification(FlowInterfaceSpecification.class, "VNM find flow");
        List<LogicalDevice> routers = new ArrayList<LogicalDevice>();
        for (String id : new String[]{"VNM-F1-R1", "VNM-F1-R2"}) {
            LogicalDevice router = devices.makeLogicalDevice();
            router.setId(id);
            router.setName(id);
            router.setSpecification(deviceSpec);
            // The entity returned by createEntity replaces the local reference, and that returned
            // router is what gets stored in routers and later used as a map key.
            router = PersistenceHelper.makePersistenceManager().createEntity(router);
            FlowInterface flow = devices.makeFlowInterface();
            flow.setId(id + "/flow");
            flow.setName(id + "/flow");
            flow.setSpecification(flowSpec);
            // The copy gives createDeviceInterface a List of DeviceInterface that holds the flow
            // interface.
            devices.createDeviceInterface(router, new ArrayList<DeviceInterface>(Collections.singletonList(flow)));
            // Node ids follow "<router id>-node", e.g. "VNM-F1-R2-node", the id asserted for the
            // second router.
            manager.associateNetworkNodeToDeviceInterface(createNode(network, id + "-node", NodeType.FLOW_INTERFACE_ACCESS),
                    Collections.singletonList(flow));
            routers.add(router);
        }
        // A second flow interface on the first router, so that router has two access nodes while
        // the map can hold only one.
        FlowInterface second = devices.makeFlowInterface();
        second.setId("VNM-F1-R1/flow2");
        second.setName("VNM-F1-R1/flow2");
        second.setSpecification(flowSpec);
        devices.createDeviceInterface(routers.get(0), new ArrayList<DeviceInterface>(Collections.singletonList(second)));
        manager.associateNetworkNodeToDeviceInterface(createNode(network, "VNM-F1-R1-node2", NodeType.FLOW_INTERFACE_ACCESS),
                Collections.singletonList(second));
        // A node of another type in the same network, which the FLOW_INTERFACE_ACCESS query must
        // leave out.
        createNode(network, "VNM-F1-other", NodeType.CUSTOM_OBJECT);
        assertNoErrors();
        commitAndBegin();
        Map<LogicalDevice, NetworkNode> found = manager.findAllNetworkNodesInNetwork(NodeType.FLOW_INTERFACE_ACCESS,
                manager.getNetwork("VNM-F1"));
        // Three access nodes exist, but they sit on two devices, so the map has two entries.
        assertEquals(2, found.size());
        assertEquals("VNM-F1-R2-node", found.get(routers.get(1)).getId());
        // startsWith accepts either "VNM-F1-R1-node" or "VNM-F1-R1-node2", since the test does not
        // fix which of the first router's nodes is kept.
        assertTrue(found.get(routers.get(0)).getId().startsWith("VNM-F1-R1-node"));
    }

    /**
     * Deletes one of two CUSTOM_OBJECT nodes and checks after a commit that the network keeps
     * exactly the other.
     */
    @Test
    void deletesVirtualNetworkNodes() throws Exception {
        PacketVirtualNetwork network = createNetwork("VNM-D1");
        createNode(network, "VNM-D1-1", NodeType.CUSTOM_OBJECT);
        createNode(network, "VNM-D1-2", NodeType.CUSTOM_OBJECT);
        commitAndBegin();
        // The node is read again by id because the instance from createNode belongs to the
        // transaction closed by the commit.
        manager.deleteVirtualNetworkNodes(Collections.singletonList(manager.getNetworkNode("VNM-D1-1")));
        assertNoErrors();
        commitAndBegin();
        // The network is read again after the commit so its node set reflects the deletion.
        assertEquals(1, manager.getNetwork("VNM-D1").getNetworkNodes().size());
        assertEquals("VNM-D1-2", manager.getNetwork("VNM-D1").getNetworkNodes().iterator().next().getId());
    }

    /**
     * A network made by createNetwork has exactly one configuration version, whose configuration
     * specification is "VNM-V1 configuration"; validateDesignVersion returns true for it and
     * records no feedback errors.
     */
    @Test
    void validatesTheDesignVersionOfANetwork() throws Exception {
        createNetwork("VNM-V1");
        commitAndBegin();
        Network network = manager.getNetwork("VNM-V1");
        // One version, created together with the network because its specification is related to a
        // CONFIG specification.
        assertEquals(1, network.getConfigurations().size());
        NetworkConfigurationVersion version = network.getConfigurations().get(0);
        assertEquals("VNM-V1 configuration", version.getConfigSpec().getName());
        assertTrue(manager.validateDesignVersion(version));
        assertNoErrors();
    }

    /**
     * A NETWORK-type node of one network is associated to a second network, and after a commit the
     * node reports that second network first among its associated networks.
     */
    @Test
    void linksANodeToAnotherNetwork() throws Exception {
        PacketVirtualNetwork network = createNetwork("VNM-L1");
        PacketVirtualNetwork other = createNetwork("VNM-L2");
        NetworkNode node = createNode(network, "VNM-L1-1", NodeType.NETWORK);
        // The third argument is passed as false.
        manager.associateNetworkNodeToNetwork(node, Collections.singletonList((Network) other), false);
        assertNoErrors();
        commitAndBegin();
        assertEquals("VNM-L2", manager.getAssociatedNetworksWithNetNode(manager.getNetworkNode("VNM-L1-1")).get(0).getId());
    }

    /** A configuration specification of the type for versions or items of the class. */
    private InventoryConfigurationSpec configSpec(String name, ConfigurationType type, Class<?> instanceClass,
            ConfigItemOptionType option) throws Exception {
        // Used for both CONFIG roots and ITEM entries; the helpers call it for network, device
        // interface and service configurations.
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec spec = configurations.makeInventoryConfigurationSpec();
        spec.setName(name);
        spec.setConfigType(type);
        // Roots pass a null option; items pass ASSIGNMENT when they hold entities and REFERENCE
        // when they only point to them.
        spec.setItemOptionType(option);
        // The instance type is the text "instanceType." joined to the name of the class the type
        // registry gives for instanceClass.
        spec.setInstanceType("instanceType." + PersistenceHelper.getTypeRegistry().classFor(instanceClass).getName());
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        return configurations.createInventoryConfigurationSpec(Collections.singletonList(spec)).get(0);
    }

    /** Relates two configuration specifications as a deployed cartridge relates them. */
    private void nest(InventoryConfigurationSpec parent, InventoryConfigurationSpec child, int min) throws Exception {
        // Unlike relate, this names the relation "CONFIG_SPEC_TO_CONFIG_SPEC", sets no start date
        // and takes the minimum from the caller.
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setName("CONFIG_SPEC_TO_CONFIG_SPEC");
        rel.setParent(parent);
        rel.setChild(child);
        // Callers pass 1 for containers hung under a root and 0 for the repeated entries inside a
        // container, with at most 8 either way.
        rel.setParentsToChildMin(min);
        rel.setParentsToChildMax(8);
        specManager.createSpecificationRel(rel);
    }

    /** Lets items of the configuration specification hold entities of the allowed specification. */
    private void allow(InventoryConfigurationSpec configSpec, Specification allowed) throws Exception {
        // Each call registers one option, so an item spec allowed for several specifications gets
        // one option per call, as the flow item does for access, trunk and internetwork specs.
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        SpecInventoryConfigSpecOption option = configurations.makeInventoryConfigSpecOption(SpecInventoryConfigSpecOption.class);
        option.setConfigSpec(configSpec);
        option.setSpecification(allowed);
        configurations.createInventoryConfigSpecOption(Collections.singletonList(option));
    }

    /**
     * A network whose configuration has an item "prefix flows" that holds "prefix flow" items for
     * access flow interfaces of technology "prefix tech", and "prefix vlans" that holds "prefix vlan"
     * items for flow identifiers of the spec "prefix vlan", which the flow interfaces' configurations
     * refer to in "prefix vlan ref" items, and "Network Connectivity List" that refers to pipes of the
     * spec "prefix link pipe"; a router with two 100 Mbps ports.
     */
    private List<DeviceInterface> flowNetwork(String prefix) throws Exception {
        // Everything up to the commit below creates specifications and reference data; the
        // network, router and ports are created afterwards against the re-read specifications.
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        Technology technology = PersistenceHelper.makeEntity(Technology.class);
        technology.setName(prefix + " tech");
        technology = store.createEntity(technology);
        // Sets the shared field with a conversion factor of one, and the rate code below uses it.
        mbps = PersistenceHelper.makeEntity(UnitOfMeasure.class);
        mbps.setId(prefix + " Mbps");
        mbps.setName(prefix + " Mbps");
        mbps.setConversionFactor(BigDecimal.ONE);
        mbps = store.createEntity(mbps);
        // Both ports get this 100 Mbps rate code; the tests ask for 40 Mbps flows on them.
        RateCode fastEthernet = PersistenceHelper.makeEntity(RateCode.class);
        fastEthernet.setName(prefix + " FE");
        fastEthernet.setNominalBitRate(new BigDecimal(100));
        fastEthernet.setNominalBitRateUoM(mbps);
        fastEthernet = store.createEntity(fastEthernet);
        // Access and trunk flow specifications share one technology and differ only in termination
        // type, which createAndAssignNetworkFlowInterface receives as a separate argument.
        FlowInterfaceSpecification flowSpec = createSpecification(FlowInterfaceSpecification.class, prefix + " flow spec");
        flowSpec.setTerminationType(TerminationType.ACCESS);
        flowSpec.setTechnology(technology);
        // Trunk flows are created in the cross-connect tests with a null bit rate.
        FlowInterfaceSpecification trunkSpec = createSpecification(FlowInterfaceSpecification.class, prefix + " trunk spec");
        trunkSpec.setTerminationType(TerminationType.TRUNK);
        trunkSpec.setTechnology(technology);
        // Flow identifiers of this specification range from 1 to 4094; createVlans uses 100, 101
        // and 200, which fall inside.
        FlowIdentifierSpecification vlanSpec = createSpecification(FlowIdentifierSpecification.class, prefix + " vlan");
        vlanSpec.setMinIdentifierValue(1);
        vlanSpec.setMaxIdentifierValue(4094);
        // Related to both flow specifications below, so access and trunk interfaces share this
        // device interface configuration; createsAndAssignsFlowInterfacesInANetwork reads its name
        // back through getFlowInterfaceConfigurationSpec.
        InventoryConfigurationSpec flowConfig = configSpec(prefix + " flow config", ConfigurationType.CONFIG,
                DeviceInterfaceConfigurationVersion.class, null);
        relate(flowSpec, flowConfig);
        relate(trunkSpec, flowConfig);
        // The flow configuration has a mandatory "vlan refs" container whose optional "vlan ref"
        // entries may point to flow identifiers of the vlan specification.
        InventoryConfigurationSpec vlanRefs = configSpec(prefix + " vlan refs", ConfigurationType.ITEM,
                DeviceInterfaceConfigurationItem.class, ConfigItemOptionType.REFERENCE);
        InventoryConfigurationSpec vlanRef = configSpec(prefix + " vlan ref", ConfigurationType.ITEM,
                DeviceInterfaceConfigurationItem.class, ConfigItemOptionType.REFERENCE);
        // Minimum 1 for the container, 0 for the entries it holds.
        nest(flowConfig, vlanRefs, 1);
        nest(vlanRefs, vlanRef, 0);
        allow(vlanRef, vlanSpec);
        // The network root gets three mandatory containers: flows, vlans and the connectivity
        // list, each holding optional entries.
        InventoryConfigurationSpec root = configSpec(prefix + " configuration", ConfigurationType.CONFIG,
                NetworkConfigurationVersion.class, null);
        InventoryConfigurationSpec flows = configSpec(prefix + " flows", ConfigurationType.ITEM,
                NetworkConfigurationItem.class, ConfigItemOptionType.ASSIGNMENT);
        InventoryConfigurationSpec flow = configSpec(prefix + " flow", ConfigurationType.ITEM,
                NetworkConfigurationItem.class, ConfigItemOptionType.ASSIGNMENT);
        // The flow entries allow both access and trunk specifications, so either kind can be
        // assigned to the network.
        nest(root, flows, 1);
        nest(flows, flow, 0);
        allow(flow, flowSpec);
        allow(flow, trunkSpec);
        InventoryConfigurationSpec vlans = configSpec(prefix + " vlans", ConfigurationType.ITEM,
                NetworkConfigurationItem.class, ConfigItemOptionType.ASSIGNMENT);
        InventoryConfigurationSpec vlan = configSpec(prefix + " vlan", ConfigurationType.ITEM,
                NetworkConfigurationItem.class, ConfigItemOptionType.ASSIGNMENT);
        nest(root, vlans, 1);
        nest(vlans, vlan, 0);
        allow(vlan, vlanSpec);
        // This container's name has no prefix, so every flowNetwork call creates a specification
        // with this same name.
        InventoryConfigurationSpec links = configSpec("Network Connectivity List", ConfigurationType.ITEM,
                NetworkConfigurationItem.class, ConfigItemOptionType.REFERENCE);
        InventoryConfigurationSpec link = configSpec(prefix + " link", ConfigurationType.ITEM,
                NetworkConfigurationItem.class, ConfigItemOptionType.REFERENCE);
        nest(root, links, 1);
        nest(links, link, 0);
        // linksEdgesBetweenFlowInterfacesToTheConnectivityOfTheirPorts later finds this pipe
        // specification by its name "<prefix> link pipe".
        allow(link, createSpecification(PipeSpecification.class, prefix + " link pipe"));
        // Only this network specification is related to the root built above.
        NetworkSpecification networkSpec = createSpecification(NetworkSpecification.class, prefix + " spec");
        relate(networkSpec, root);
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, prefix + " port");
        // Router spec over port spec over both flow specs, so ports can be created on the router
        // and flow interfaces under the ports.
        relate(createSpecification(LogicalDeviceSpecification.class, prefix + " router"), portSpec);
        relate(portSpec, flowSpec);
        relate(portSpec, trunkSpec);
        // Commits the specifications before any instance is created from them.
        commitAndBegin();
        // Built here rather than through createNetwork, because that helper would give the network
        // its own specification with a bare configuration.
        PacketVirtualNetwork network = PersistenceHelper.makeEntity(PacketVirtualNetwork.class);
        network.setId(prefix);
        network.setName(prefix);
        network.setSpecification(networkSpec);
        network.getValidFor().setStartDate(Utils.getCurrentDate());
        manager.createNetwork(Collections.singletonList((Network) network), null, null);
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        LogicalDevice router = devices.makeLogicalDevice();
        router.setId(prefix + "-R");
        router.setName(prefix + "-R");
        // Looked up by name after the commit, like the port specification below.
        router.setSpecification(specManager.findSpecification(LogicalDeviceSpecification.class, prefix + " router"));
        router = store.createEntity(router);
        portSpec = specManager.findSpecification(DeviceInterfaceSpecification.class, prefix + " port");
        List<DeviceInterface> ports = new ArrayList<DeviceInterface>();
        // Two ports per router; prefix "VNM-C1" gives "VNM-C1-R/1" and "VNM-C1-R/2", and the tests
        // use subList(0, 1) and subList(1, 2) to pick one.
        for (String id : new String[]{"/1", "/2"}) {
            DeviceInterface port = devices.makeDeviceInterface();
            port.setId(prefix + "-R" + id);
            port.setName(prefix + "-R" + id);
            port.setSpecification(portSpec);
            port.setRateCode(fastEthernet);
            ports.add(port);
        }
        // The list returned by createDeviceInterface replaces the local one and is what the caller
        // receives.
        ports = devices.createDeviceInterface(router, ports);
        assertNoErrors();
        commitAndBegin();
        return ports;
    }

    /**
     * Creates a 40 Mbps access flow on each of the two ports, then checks the network's version
     * lists both flows, that the flows use the flow configuration and that the network gains one
     * node per flow; a further 80 Mbps request on the same ports is rejected.
     */
    @Test
    void createsAndAssignsFlowInterfacesInANetwork() throws Exception {
        List<DeviceInterface> ports = flowNetwork("VNM-C1");
        Network network = manager.getNetwork("VNM-C1");
        // The technology is read from the flow specification after flowNetwork's commit, which is
        // how the manager is told which flow specification family to use.
        Technology technology = specManager.findSpecification(FlowInterfaceSpecification.class,
                "VNM-C1 flow spec").getTechnology();
        // Two ports in, two flow interfaces out, each at 40 of the port's 100 Mbps.
        List<FlowInterface> flows = manager.createAndAssignNetworkFlowInterface(network, ports, new BigDecimal(40),
                mbps, TerminationType.ACCESS, technology);
        assertNoErrors();
        commitAndBegin();
        NetworkConfigurationVersion version = manager.getNetwork("VNM-C1").getConfigurations().get(0);
        List<FlowInterface> found = manager.findFlowInterfaces(version);
        assertEquals(2, found.size());
        assertTrue(found.containsAll(flows));
        assertEquals("VNM-C1 flow config", manager.getFlowInterfaceConfigurationSpec(found.get(0)).getName());
        // Two nodes, one for each flow interface.
        assertEquals(2, manager.getNetwork("VNM-C1").getNetworkNodes().size());

        // The ports already carry a 40 Mbps flow of their 100 Mbps, and this call asks for 80 Mbps
        // more; the test expects a ValidationException.
        assertThrows(ValidationException.class, () -> manager.createAndAssignNetworkFlowInterface(
                manager.getNetwork("VNM-C1"), ports, new BigDecimal(80), mbps, TerminationType.ACCESS, technology));
        // The feedback provider is reached through static calls, so it is reset after the expected
        // error, leaving no error behind for later assertNoErrors checks.
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    /** Access flow interfaces on both ports of the router of a flow network, assigned to it. */
    private List<FlowInterface> createFlows(String prefix) throws Exception {
        // Builds a fresh flow network first; mbps and the flow specification are then available
        // for the call below.
        List<DeviceInterface> ports = flowNetwork(prefix);
        Technology technology = specManager.findSpecification(FlowInterfaceSpecification.class,
                prefix + " flow spec").getTechnology();
        // Both ports get one 40 Mbps access flow interface each.
        List<FlowInterface> flows = manager.createAndAssignNetworkFlowInterface(manager.getNetwork(prefix), ports,
                new BigDecimal(40), mbps, TerminationType.ACCESS, technology);
        assertNoErrors();
        commitAndBegin();
        return flows;
    }

    /**
     * Creates flow identifiers of the vlan specification of a flow network over the given range
     * and commits them.
     */
    private List<FlowIdentifier> createVlans(String prefix, int from, int to) throws Exception {
        FlowIdentifierManager identifiers = PersistenceHelper.makeFlowIdentifierManager();
        FlowIdentifier template = identifiers.makeFlowIdentifier();
        template.setSpecification(specManager.findSpecification(FlowIdentifierSpecification.class, prefix + " vlan"));
        // The tests use both ends of the range: 100..101 yields the two identifiers read as get(0)
        // and get(1), and 200..200 yields one.
        FlowIdentifierRange range = new FlowIdentifierRange();
        range.setRangeFrom(from);
        range.setRangeTo(to);
        // The third argument is passed as null.
        List<FlowIdentifier> vlans = identifiers.createFlowIdentifier(template, range, null);
        assertNoErrors();
        commitAndBegin();
        return vlans;
    }

    /**
     * Assigning vlan 100 to the network adds one network item for it and makes both existing flow
     * interfaces refer to it, while vlan 101 stays unreferenced. Assigning vlan 101 to the first
     * flow only adds a second network item and a reference from that flow alone.
     */
    @Test
    void assignsFlowIdentifiersToANetworkAndReferencesThemFromItsFlowInterfaces() throws Exception {
        List<FlowInterface> flows = createFlows("VNM-I1");
        List<FlowIdentifier> vlans = createVlans("VNM-I1", 100, 101);
        // Assigns to the network as a whole, with no flow interfaces named.
        manager.assignFlowIdentifierToNetwork(manager.getNetwork("VNM-I1"), vlans.get(0));
        assertNoErrors();
        commitAndBegin();
        NetworkConfigurationVersion version = manager.getNetwork("VNM-I1").getConfigurations().get(0);
        List<NetworkConfigurationItem> assigned = manager.findFlowIdentifierItems(version,
                FlowIdentifierAssignmentToPacketVirtualNetwork.class);
        assertEquals(1, assigned.size());
        assertEquals(vlans.get(0), ((FlowIdentifierAssignmentToPacketVirtualNetwork) assigned.get(0).getToEntity()).getFlowIdentifier());
        // The flows came from before several commits, so each list element is replaced by the
        // instance connect returns for the current transaction.
        flows.replaceAll(PersistenceHelper.makePersistenceManager()::connect);
        for (FlowInterface flow : flows) {
            assertTrue(manager.isFlowIdentifierReferenced(flow, vlans.get(0)));
            assertFalse(manager.isFlowIdentifierReferenced(flow, vlans.get(1)));
        }

        // subList(0, 1) selects only the first flow; the copy passes a separate ArrayList rather
        // than a view of flows.
        manager.assignFlowIdentifierToFlowInterface(manager.getNetwork("VNM-I1"), vlans.get(1),
                new ArrayList<FlowInterface>(flows.subList(0, 1)));
        assertNoErrors();
        commitAndBegin();
        // The count rises from 1 to 2, so the per-interface assignment also adds an item to the
        // network version.
        assertEquals(2, manager.findFlowIdentifierItems(version, FlowIdentifierAssignmentToPacketVirtualNetwork.class).size());
        flows.replaceAll(PersistenceHelper.makePersistenceManager()::connect);
        assertTrue(manager.isFlowIdentifierReferenced(flows.get(0), vlans.get(1)));
        assertFalse(manager.isFlowIdentifierReferenced(flows.get(1), vlans.get(1)));
    }

    /**
     * The version validates while both access flows carry 40 Mbps; once the first flow's bit rate
     * is cleared in the open transaction, validation returns false and records an error, which is
     * then reset.
     */
    @Test
    void failsTheDesignVersionOfANetworkWhoseAccessFlowInterfaceHasNoBitRate() throws Exception {
        List<FlowInterface> flows = createFlows("VNM-V2");
        NetworkConfigurationVersion version = manager.getNetwork("VNM-V2").getConfigurations().get(0);
        // Checked before the change, so the false result below comes from the cleared bit rate
        // alone.
        assertTrue(manager.validateDesignVersion(version));
        // No commit follows; the change is made on the instance connect returns, and validation
        // runs in the same transaction.
        PersistenceHelper.makePersistenceManager().connect(flows.get(0)).setFlowInterfaceBitRate(null);
        assertFalse(manager.validateDesignVersion(version));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    /**
     * Unallocating the network's vlan items leaves both flows without a reference to vlan 200.
     * Unallocating the items for the first flow interface leaves the network with a single node,
     * the one named after the second flow.
     */
    @Test
    void releasesFlowIdentifiersAndFlowInterfacesFromTheItemsOfANetwork() throws Exception {
        List<FlowInterface> flows = createFlows("VNM-U1");
        FlowIdentifier vlan = createVlans("VNM-U1", 200, 200).get(0);
        manager.assignFlowIdentifierToNetwork(manager.getNetwork("VNM-U1"), vlan);
        assertNoErrors();
        commitAndBegin();
        NetworkConfigurationVersion version = manager.getNetwork("VNM-U1").getConfigurations().get(0);
        // Passes every vlan item of the version, here the single one for vlan 200.
        manager.unallocateFlowIdentifiers(manager.findFlowIdentifierItems(version, FlowIdentifierAssignmentToPacketVirtualNetwork.class));
        assertNoErrors();
        commitAndBegin();
        // Reconnected after the commit before the references are checked.
        flows.replaceAll(PersistenceHelper.makePersistenceManager()::connect);
        assertFalse(manager.isFlowIdentifierReferenced(flows.get(0), vlan));
        assertFalse(manager.isFlowIdentifierReferenced(flows.get(1), vlan));

        // Collects the items whose target is an assignment of the first flow interface to the
        // network; items for the second flow and for vlans are skipped.
        List<NetworkConfigurationItem> flowItems = new ArrayList<NetworkConfigurationItem>();
        for (NetworkConfigurationItem item : PersistenceHelper.makePersistenceManager().connect(version).getConfigItems()) {
            if (item.getToEntity() instanceof DeviceInterfaceAssignmentToPacketVirtualNetwork
                    && ((DeviceInterfaceAssignmentToPacketVirtualNetwork) item.getToEntity()).getDeviceInterface().equals(flows.get(0))) {
                flowItems.add(item);
            }
        }
        // Releasing the first flow's items also removes its node, as the node count below shows.
        manager.unallocateFlowInterfaces(flowItems);
        assertNoErrors();
        commitAndBegin();
        // One node left, down from one per flow interface.
        Set<NetworkNode> nodes = manager.getNetwork("VNM-U1").getNetworkNodes();
        assertEquals(1, nodes.size());
        assertEquals(flows.get(1).getName(), nodes.iterator().next().getName());
    }

    /**
     * A trunk flow on port 2 alone adds no edge; adding an access flow on port 1 of the same
     * router then adds exactly one edge whose ends are the access node and the trunk node.
     */
    @Test
    void crossConnectsANewAccessFlowInterfaceToTheTrunkOfItsDevice() throws Exception {
        List<DeviceInterface> ports = flowNetwork("VNM-X1");
        Technology technology = specManager.findSpecification(FlowInterfaceSpecification.class,
                "VNM-X1 flow spec").getTechnology();
        // The trunk is given a null bit rate; subList(1, 2) selects port 2.
        FlowInterface trunk = manager.createAndAssignNetworkFlowInterface(manager.getNetwork("VNM-X1"), ports.subList(1, 2),
                null, mbps, TerminationType.TRUNK, technology).get(0);
        assertNoErrors();
        commitAndBegin();
        // No edge yet, because the router has no access flow.
        assertTrue(manager.getNetwork("VNM-X1").getNetworkEdges().isEmpty());
        FlowInterface access = manager.createAndAssignNetworkFlowInterface(manager.getNetwork("VNM-X1"), ports.subList(0, 1),
                new BigDecimal(40), mbps, TerminationType.ACCESS, technology).get(0);
        assertNoErrors();
        commitAndBegin();
        List<NetworkEdge> edges = manager.getNetwork("VNM-X1").getNetworkEdges();
        assertEquals(1, edges.size());
        // Each end is written as "<node type> <node name>" into a sorted set, so the comparison
        // with Set.of below does not depend on the order of the edge's ends.
        Set<String> ends = new java.util.TreeSet<String>();
        edges.get(0).getNetworkNodes().forEach(rel -> ends.add(rel.getNetworkNode().getNodeType() + " " + rel.getNetworkNode().getName()));
        assertEquals(Set.of("FLOW_INTERFACE_ACCESS " + access.getName(), "FLOW_INTERFACE_TRUNK " + trunk.getName()), ends);
    }

    /**
     * The router gets an internetwork flow and then a trunk flow on port 2 with no edge; adding an
     * access flow on port 1 still yields a single edge, not one per non-access flow.
     */
    @Test
    void crossConnectsANewAccessFlowInterfaceOnceWhenItsDeviceHasATrunkAndAnInternetwork() throws Exception {
        List<DeviceInterface> ports = flowNetwork("VNM-X2");
        FlowInterfaceSpecification trunkSpec = specManager.findSpecification(FlowInterfaceSpecification.class, "VNM-X2 trunk spec");
        Technology technology = trunkSpec.getTechnology();
        // The internetwork specification is wired like the other two: child of the port spec,
        // related to the flow configuration and allowed in the flow item.
        FlowInterfaceSpecification internetworkSpec = createSpecification(FlowInterfaceSpecification.class, "VNM-X2 internetwork spec");
        internetworkSpec.setTerminationType(TerminationType.INTERNETWORK);
        internetworkSpec.setTechnology(technology);
        relate(specManager.findSpecification(DeviceInterfaceSpecification.class, "VNM-X2 port"), internetworkSpec);
        relate(internetworkSpec, specManager.findSpecification(InventoryConfigurationSpec.class, "VNM-X2 flow config"));
        // Both configuration specifications are found by their names from flowNetwork.
        allow(specManager.findSpecification(InventoryConfigurationSpec.class, "VNM-X2 flow"), internetworkSpec);
        commitAndBegin();
        // Internetwork first, trunk second, so the access flow later meets both on the same
        // device.
        manager.createAndAssignNetworkFlowInterface(manager.getNetwork("VNM-X2"), ports.subList(1, 2),
                new BigDecimal(40), mbps, TerminationType.INTERNETWORK, technology);
        commitAndBegin();
        manager.createAndAssignNetworkFlowInterface(manager.getNetwork("VNM-X2"), ports.subList(1, 2),
                null, mbps, TerminationType.TRUNK, technology);
        assertNoErrors();
        commitAndBegin();
        // Neither the internetwork nor the trunk flow creates an edge on its own.
        assertTrue(manager.getNetwork("VNM-X2").getNetworkEdges().isEmpty());
        manager.createAndAssignNetworkFlowInterface(manager.getNetwork("VNM-X2"), ports.subList(0, 1),
                new BigDecimal(40), mbps, TerminationType.ACCESS, technology);
        assertNoErrors();
        commitAndBegin();
        // Exactly one edge after the access flow is added.
        assertEquals(1, manager.getNetwork("VNM-X2").getNetworkEdges().size());
    }

    /** An item of the service configuration specification for entities of the allowed spec. */
    private void configItem(InventoryConfigurationSpec root, String name, ConfigItemOptionType option, Specification allowed)
            throws Exception {
        // Each item is a mandatory entry under the service root, allowed to hold or point to
        // entities of the given specification.
        InventoryConfigurationSpec item = configSpec(name, ConfigurationType.ITEM, ServiceConfigurationItem.class, option);
        nest(root, item, 1);
        allow(item, allowed);
    }

    /** A service of a new specification that root configures, with its first configuration version. */
    private ServiceConfigurationVersion createService(String id, InventoryConfigurationSpec root) throws Exception {
        // The specification is made and created here rather than through createSpecification.
        ServiceSpecification spec = specManager.makeSpecification(ServiceSpecification.class);
        spec.setName(id + " spec");
        // Takes the first instance type key the spec manager lists for service specifications.
        spec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        // Dated one minute (60000 ms) back, like the relations made by relate.
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecification(spec);
        relate(spec, root);
        ServiceManager services = PersistenceHelper.makeServiceManager();
        Service service = services.makeService(Service.class);
        service.setId(id);
        service.setName(id);
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        // The created service, not the local template, is kept and later connected for the
        // configuration call.
        service = services.createService(Collections.singletonList(service)).get(0);
        commitAndBegin();
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        // Service and root are connected after the commit before the first configuration version
        // is created with them; the middle argument is null and the result is cast to
        // ServiceConfigurationVersion.
        return (ServiceConfigurationVersion) PersistenceHelper.makeServiceConfigurationManager()
                .createConfigurationVersion(store.connect(service), null, store.connect(root));
    }

    /**
     * Linear search of the version's items by name; name must not be null because equals is called
     * on it.
     */
    private static ServiceConfigurationItem item(ServiceConfigurationVersion version, String name) {
        for (ServiceConfigurationItem item : version.getConfigItems()) {
            if (name.equals(item.getName())) {
                return item;
            }
        }
        // Null when no item carries the name.
        return null;
    }

    /** A service connectivity of the spec, named id, that consumes the cross connect. */
    private static ServiceConnectivity serviceConnectivityOver(Pipe crossConnect, String id, PipeSpecification spec) throws Exception {
        // Created through the pipe manager, then tied to the cross connect by an assignment in
        // which the cross connect is the pipe and the new connectivity its consumer.
        ServiceConnectivity connectivity = PersistenceHelper.makeEntity(ServiceConnectivity.class);
        connectivity.setId(id);
        connectivity.setName(id);
        connectivity.setSpecification(spec);
        // createPipes returns the persisted pipes; the first one is cast back to
        // ServiceConnectivity.
        connectivity = (ServiceConnectivity) PersistenceHelper.makePipeManager().createPipes(
                Collections.singletonList((Pipe) connectivity)).get(0);
        // The assignment is created in state ASSIGNED and is not committed here.
        PipeAssignmentToPipe consumed = PersistenceHelper.makeEntity(PipeAssignmentToPipe.class);
        consumed.setPipe(crossConnect);
        consumed.setPipeConsumer(connectivity);
        consumed.setAdminState(AssignmentState.ASSIGNED);
        PersistenceHelper.makePersistenceManager().createEntity(consumed);
        return connectivity;
    }

    /**
     * A member service referring to a service location and to the packet network, and holding a
     * connectivity over that network's cross connect, is imported into the service network its
     * parent service holds. A second member adds its connectivity without adding a second network
     * node; unassigning the first member's connectivity empties the service network; importing
     * service locations then brings the site back as an edge end.
     */
    @Test
    void importsAServiceConnectivityIntoTheServiceNetworkOfItsParentService() throws Exception {
        List<DeviceInterface> ports = flowNetwork("VNM-S1");
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        Technology technology = specManager.findSpecification(FlowInterfaceSpecification.class,
                "VNM-S1 flow spec").getTechnology();
        // Trunk then access on one router, which as the cross-connect tests show gives the network
        // one edge.
        manager.createAndAssignNetworkFlowInterface(manager.getNetwork("VNM-S1"), ports.subList(1, 2), null, mbps,
                TerminationType.TRUNK, technology);
        FlowInterface access = manager.createAndAssignNetworkFlowInterface(manager.getNetwork("VNM-S1"), ports.subList(0, 1),
                new BigDecimal(40), mbps, TerminationType.ACCESS, technology).get(0);
        assertNoErrors();
        commitAndBegin();
        // The cross connect is the first pipe associated with that single edge.
        Pipe crossConnect = manager.getAssociatedPipesWithNetEdge(manager.getNetwork("VNM-S1").getNetworkEdges().get(0)).get(0);
        // Two service connectivities of one specification, both consuming the same cross connect.
        ServiceConnectivity connectivity = serviceConnectivityOver(crossConnect, "VNM-S1-EVC",
                createSpecification(PipeSpecification.class, "VNM-S1 EVC"));
        ServiceConnectivity otherConnectivity = serviceConnectivityOver(crossConnect, "VNM-S1-EVC2", connectivity.getSpecification());

        LocationManager locations = PersistenceHelper.makeLocationManager();
        // The "Property Location" place specification is created only when the location manager
        // returns none.
        if (locations.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
        PropertyLocation site = locations.makePropertyLocation();
        site.setId("VNM-S1-site");
        site.setName("VNM-S1-site");
        // The site is marked as a service location; both member services refer to it, and the last
        // step of the test expects it as an edge end.
        site.setIsServiceLocation(true);
        site = store.createEntity(site);
        // The service network gets a connectivity function and is then created by the generic
        // createNetwork helper, which gives it spec "VNM-S1-SN spec" and its own configuration.
        ServiceNetwork serviceNetwork = PersistenceHelper.makeEntity(ServiceNetwork.class);
        ConnectivityFunction evpl = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        evpl.setName("VNM-S1 EVPL");
        serviceNetwork.setConnectivityFunction(store.createEntity(evpl));
        // The helper returns the same ServiceNetwork object it was given.
        serviceNetwork = createNetwork(serviceNetwork, "VNM-S1-SN");
        // Member services refer to a site and to the packet network, and hold one service
        // connectivity of the EVC specification.
        InventoryConfigurationSpec memberRoot = configSpec("VNM-S1 member", ConfigurationType.CONFIG,
                ServiceConfigurationVersion.class, null);
        configItem(memberRoot, "VNM-S1 member site", ConfigItemOptionType.REFERENCE, site.getSpecification());
        configItem(memberRoot, "VNM-S1 member network", ConfigItemOptionType.REFERENCE,
                manager.getNetwork("VNM-S1").getSpecification());
        configItem(memberRoot, "VNM-S1 member evc", ConfigItemOptionType.ASSIGNMENT, connectivity.getSpecification());
        // The parent root's items are added only after the member service exists, because the
        // member item must allow the member service's specification.
        InventoryConfigurationSpec parentRoot = configSpec("VNM-S1 parent", ConfigurationType.CONFIG,
                ServiceConfigurationVersion.class, null);
        // Creating the member service also creates its specification, which the parent's member
        // item then allows.
        ServiceConfigurationVersion memberVersion = createService("VNM-S1-member", memberRoot);
        configItem(parentRoot, "VNM-S1 parent member", ConfigItemOptionType.ASSIGNMENT,
                memberVersion.getConfigurable().getSpecification());
        configItem(parentRoot, "VNM-S1 parent network", ConfigItemOptionType.ASSIGNMENT, serviceNetwork.getSpecification());
        ServiceConfigurationVersion parentVersion = createService("VNM-S1-parent", parentRoot);
        // A second member service under the same root, used for the second connectivity.
        ServiceConfigurationVersion otherVersion = createService("VNM-S1-member2", memberRoot);
        Service member = (Service) memberVersion.getConfigurable();
        ServiceConfigurationManager serviceConfigurations = PersistenceHelper.makeServiceConfigurationManager();
        // Both members refer to the same site and the same packet network.
        serviceConfigurations.referenceEntity(item(memberVersion, "VNM-S1 member site"), store.connect(site));
        serviceConfigurations.referenceEntity(item(memberVersion, "VNM-S1 member network"), manager.getNetwork("VNM-S1"));
        serviceConfigurations.referenceEntity(item(otherVersion, "VNM-S1 member site"), store.connect(site));
        serviceConfigurations.referenceEntity(item(otherVersion, "VNM-S1 member network"), manager.getNetwork("VNM-S1"));
        // Only the first member holds its connectivity in its configuration; the second one's is
        // passed straight to addServiceConnectivityToServiceNetwork below.
        serviceConfigurations.assignResource(item(memberVersion, "VNM-S1 member evc"), store.connect(connectivity), null, null);
        // The parent holds the member service and the service network; this is how the member's
        // service network is found.
        serviceConfigurations.assignResource(item(parentVersion, "VNM-S1 parent member"), member, null, null);
        serviceConfigurations.assignResource(item(parentVersion, "VNM-S1 parent network"), manager.getNetwork("VNM-S1-SN"),
                null, null);
        assertNoErrors();
        commitAndBegin();

        // Both arguments are reconnected because the instances were created before the last
        // commit.
        assertTrue(manager.importServiceConnectivity(store.connect(member), store.connect(connectivity)));
        // a second member service of the same network in the same transaction: its node is there once
        assertTrue(manager.addServiceConnectivityToServiceNetwork(store.connect((Service) otherVersion.getConfigurable()),
                store.connect(otherConnectivity), (ServiceNetwork) manager.getNetwork("VNM-S1-SN")));
        // and a connectivity already brought in is not brought in again
        assertFalse(manager.addServiceConnectivityToServiceNetwork(store.connect((Service) otherVersion.getConfigurable()),
                store.connect(connectivity), (ServiceNetwork) manager.getNetwork("VNM-S1-SN")));
        assertNoErrors();
        commitAndBegin();
        // Two members of one packet network produce one NETWORK node in the service network.
        assertEquals(1, manager.getNetwork("VNM-S1-SN").getNetworkNodes().stream()
                .filter(node -> node.getNodeType() == NodeType.NETWORK).count());
        List<NetworkEdge> edges = manager.getNetwork("VNM-S1-SN").getNetworkEdges();
        // Two edges, one for each connectivity brought in.
        assertEquals(2, edges.size());
        // Node names are collected into a sorted set so the comparison below does not depend on
        // the order of the ends.
        Set<String> ends = new java.util.TreeSet<String>();
        edges.get(0).getNetworkNodes().forEach(rel -> ends.add(rel.getNetworkNode().getName()));
        // After the loop this holds the id of the last FLOW_INTERFACE_ACCESS end of the first
        // edge, or null if it has none.
        String edgeNodeId = null;
        for (NetNodeNetEdgeRel rel : edges.get(0).getNetworkNodes()) {
            edgeNodeId = rel.getNetworkNode().getNodeType() == NodeType.FLOW_INTERFACE_ACCESS ? rel.getNetworkNode().getId() : edgeNodeId;
        }
        // The first edge runs from the site to the access flow interface, named after it.
        assertEquals(Set.of("VNM-S1-site", access.getName()), ends);

        // After this call and a commit, the service network has no edges and no nodes left, and
        // the access node recorded above no longer exists.
        manager.unassignServiceConnectivity(store.connect(member), store.connect(connectivity));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getNetwork("VNM-S1-SN").getNetworkEdges().isEmpty());
        assertTrue(manager.getNetwork("VNM-S1-SN").getNetworkNodes().isEmpty());
        // getNetworkNode returns null for an id that no longer exists.
        assertNull(manager.getNetworkNode(edgeNodeId));

        // A new access node in the packet network is tied to the access flow, and
        // importServiceLocations on the service network then returns true.
        manager.associateNetworkNodeToDeviceInterface(createNode(manager.getNetwork("VNM-S1"), "VNM-S1-access",
                NodeType.FLOW_INTERFACE_ACCESS), Collections.singletonList(store.connect(access)));
        commitAndBegin();
        // After the commit, the first edge has a PROPERTY_LOCATION end named after the site.
        assertTrue(manager.importServiceLocations(manager.getNetwork("VNM-S1-SN")));
        assertNoErrors();
        commitAndBegin();
        assertEquals("VNM-S1-site", manager.getNetwork("VNM-S1-SN").getNetworkEdges().get(0).getNetworkNodes().stream()
                .filter(rel -> rel.getNetworkNode().getNodeType() == NodeType.PROPERTY_LOCATION).findFirst().get()
                .getNetworkNode().getName());
    }

    /**
     * A link pipe ends on the two ports of a flow network, so getConnectivities pairs the two
     * access flows over it in both orders. An edge spanning the network's nodes is then named
     * after the pipe's connectivity identifier and associated with it, both through
     * autoAddEdgeConnectivities and, after recreation, through autoAssociateEdgeConnectivity.
     */
    @Test
    void linksEdgesBetweenFlowInterfacesToTheConnectivityOfTheirPorts() throws Exception {
        List<FlowInterface> flows = createFlows("VNM-E1");
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        PipeManager pipes = PersistenceHelper.makePipeManager();
        // The connectivity identifier "VNM-E1/GE/1" becomes the edge's name later in the test.
        PacketNetworkConnectivity link = PersistenceHelper.makeEntity(PacketNetworkConnectivity.class);
        link.setId("VNM-E1-L");
        link.setName("VNM-E1-L");
        // The pipe's specification is the one flowNetwork allowed in the connectivity-list
        // entries.
        link.setConnectivityIdentifier("VNM-E1/GE/1");
        link.setSpecification(specManager.findSpecification(PipeSpecification.class, "VNM-E1 link pipe"));
        link = (PacketNetworkConnectivity) pipes.createPipes(Collections.singletonList((Pipe) link)).get(0);
        // The loop takes the next flow for each termination point, so it relies on the pipe having
        // no more termination points than the two flows.
        int flow = 0;
        for (PipeTerminationPoint end : pipes.getPipeTerminationPoints(link)) {
            // The parent of each flow is the port it was created on, so each pipe end is assigned
            // to one port.
            DeviceInterface port = store.connect(flows.get(flow++).getParentInterface());
            DeviceInterfaceAssignmentToPipeTerminationPoint termination =
                    PersistenceHelper.makeEntity(DeviceInterfaceAssignmentToPipeTerminationPoint.class);
            termination.setDeviceInterface(port);
            termination.setPipeTerminationPointConsumer(end);
            termination.setAdminState(AssignmentState.ASSIGNED);
            // The port's current assignment is set to the created termination.
            port.setCurrentAssignment(store.createEntity(termination));
        }
        commitAndBegin();
        PacketVirtualNetwork network = (PacketVirtualNetwork) manager.getNetwork("VNM-E1");
        // The network is passed as both arguments; the map has one key, the link.
        Map<Connectivity, List<List<FlowInterface>>> pairs = manager.getConnectivities(network, network);
        assertEquals(Set.of(link), pairs.keySet());
        // Both orders of the flow pair appear; the HashSet makes the check independent of their
        // order in the returned list.
        assertEquals(Set.of(List.of(flows.get(0), flows.get(1)), List.of(flows.get(1), flows.get(0))),
                new java.util.HashSet<List<FlowInterface>>(pairs.get(link)));

        // The edge is not created through the manager; autoAddEdgeConnectivities receives it
        // directly with ends for every node of the network.
        NetworkEdge edge = manager.makeNetworkEdge();
        edge.setId("VNM-E1-AZ");
        edge.setNetwork(network);
        Set<NetNodeNetEdgeRel> ends = new java.util.HashSet<NetNodeNetEdgeRel>();
        // The network has one node per flow interface, so the edge gets two ends.
        for (NetworkNode node : network.getNetworkNodes()) {
            NetNodeNetEdgeRel end = manager.makeNetNodeNetEdgeRel();
            end.setNetworkNode(node);
            ends.add(store.createEntity(end));
        }
        edge.setNetworkNodes(ends);
        // After a commit the edge exists under its id, named "VNM-E1/GE/1" and associated with the
        // link.
        manager.autoAddEdgeConnectivities(Collections.singletonList(edge));
        assertNoErrors();
        commitAndBegin();
        edge = manager.getNetworkEdge("VNM-E1-AZ");
        assertEquals("VNM-E1/GE/1", edge.getName());
        assertEquals(List.of(link), manager.getAssociatedPipesWithNetEdge(edge));

        // Deletes the first edge before a second one with the same ends is built.
        manager.deleteNetworkEdges(Collections.singletonList(edge));
        edge = manager.makeNetworkEdge();
        edge.setId("VNM-E1-AZ2");
        edge.setNetwork(network);
        ends = new java.util.HashSet<NetNodeNetEdgeRel>();
        // The network is read again by id here rather than reusing the earlier instance.
        for (NetworkNode node : manager.getNetwork("VNM-E1").getNetworkNodes()) {
            NetNodeNetEdgeRel end = manager.makeNetNodeNetEdgeRel();
            end.setNetworkNode(node);
            ends.add(store.createEntity(end));
        }
        edge.setNetworkNodes(ends);
        // The edge is created through createNetworkEdge first, and autoAssociateEdgeConnectivity
        // on it returns true and associates the same link.
        assertTrue(manager.autoAssociateEdgeConnectivity(manager.createNetworkEdge(Collections.singletonList(edge)).get(0)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(List.of(link), manager.getAssociatedPipesWithNetEdge(manager.getNetworkEdge("VNM-E1-AZ2")));
    }
}
