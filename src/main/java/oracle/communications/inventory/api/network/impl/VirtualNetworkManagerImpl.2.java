package oracle.communications.inventory.api.network.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EdgeAssocType;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceCreator;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Manages virtual networks: creates flow interfaces under device interfaces, turns connectivities
 * into nodes and edges, and keeps the network configuration referencing those connectivities.
 */
public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements VirtualNetworkManager {
    private static Log log;

    /**
     * API: Given two end FlowInterfaces, the finds the associated connectivity and associates it with
     * the given network edge
     *
     * @param edge to associate
     */
	@Override
    public boolean autoAssociateEdgeConnectivity(final NetworkEdge edge)
	    throws ValidationException {

	    Connectivity pipe;
	    Connectivity pipe2;

	    NetworkNode nodeA = null;
	    NetworkNode nodeZ = null;

	    final Set<NetNodeNetEdgeRel> edgeNodeRels = edge.getNetworkNodes();
	    // The first node in the set's iteration order becomes the A end and every later one
	    // overwrites Z, so with more than two relations Z is the last node iterated.
	    for (final NetNodeNetEdgeRel edgeNodeRel : edgeNodeRels) {
	        final NetworkNode node = edgeNodeRel.getNetworkNode();
	        if (nodeA == null ) {
	            nodeA = node;
	        }else {
	            nodeZ = node;
	        }
	    }
	    if (nodeA == null || nodeZ == null ) {
	        log.validationException("network.associateConnectivityError",
		        new IllegalStateException(),
		        edge.getName());
	    }
	    final FlowInterface flowInterfaceA = getNetworkNodeDeviceInterface(nodeA);
	    final FlowInterface flowInterfaceZ = getNetworkNodeDeviceInterface(nodeZ);

	    if (flowInterfaceA == null ||  flowInterfaceZ == null) {
	        log.validationException("network.connectivityNotFound",
		        new IllegalStateException(),
		        nodeA.getName(),
		        nodeZ.getName());
	    }

	    // A side
	    pipe = getFlowInterfacePipeAssignment(flowInterfaceA);
	    // Z side
	    pipe2 = getFlowInterfacePipeAssignment(flowInterfaceZ);

	    // Both ends must resolve to the same connectivity; two different pipes, or a missing pipe
	    // on either side, are reported as not found.
	    if (pipe == null || pipe2 == null || !pipe.equals(pipe2) ) {
	        log.validationException("network.connectivityNotFound",
		        new IllegalStateException(),
		        flowInterfaceA.getParentInterface().getDisplayInfo(),
		        flowInterfaceZ.getParentInterface().getDisplayInfo());

	    }
	    // The edge association and the configuration reference both take lists, so the single pipe
	    // is wrapped in a list.
	    final List<Pipe> relateTo = new ArrayList<Pipe>();
	    relateTo.add(pipe);
	    edge.setEdgeAssocType(EdgeAssocType.CONNECTIVITY);
	    // The edge takes the connectivity identifier as its name, which needs the pipe to be a
	    // NetworkConnectivity.
	    edge.setName(((NetworkConnectivity)pipe).getConnectivityIdentifier());
	    this.associateNetworkEdgeToPipe(edge,relateTo);
	    // The edge is linked to the pipe before the network configuration gets a reference to the
	    // same pipe.
	    makeConnectivityReference(edge.getNetwork(),relateTo);
        return true;
	}

    /**
     * Returns a new flow interface under the first assigned device interface that has a rate code,
     * found through the end point's device interface assignments.
     */
    protected Persistent createEndPointEntity(PipeTerminationPoint endPoint, Network network) throws
            ValidationException {
        Persistent relatedEntity = null;

        AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
        // The end point must have at least one pipe relation; with none, next() throws
        // NoSuchElementException. Only the first relation is used.
        PipePipeTPRel rel = (PipePipeTPRel) endPoint.getPipes().iterator().next();
        Connectivity connectivity = (Connectivity) rel.getPipe();


        //Check for an existing Device Interface
        AssignmentSearchCrteria assignmentSearchCritieria = assignmentManager.makeAssignmentSearchCrteria();
        assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
        assignmentSearchCritieria.setConsumer(endPoint);
        Collection<Assignment> diAssignments = assignmentManager.findAssignment(assignmentSearchCritieria);

        if (diAssignments != null && diAssignments.size() > 0) {
            for (Assignment diAssignment : diAssignments) {
                // skip unassigned assignments
                if (diAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                    continue;
                }
                DeviceInterface deviceInterface =
                    ((DeviceInterfaceAssignmentToPipeTerminationPoint) diAssignment).getDeviceInterface();
                if (deviceInterface != null) {
                    // found one but we have to make sure the rate code is good.
                    if (deviceInterface.getRateCode() == null) {
                        // device interface has no rate code.
                        log.validationException("network.interfaceRateCodeRequired", new IllegalArgumentException(),
                                deviceInterface.getId(), connectivity.getConnectivityIdentifier());
                    } else {
                        //Found a good one
                        relatedEntity = deviceInterface;
                        // The first usable device interface wins; later assignments are not looked
                        // at.
                        break;

                    }
                }
            }
        }
        // Reached both when no assignment exists and when every one was unassigned or lacked a
        // device interface.
        if (relatedEntity == null) {
            // No suitable device interface found
            log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
                    connectivity.getConnectivityIdentifier());
        }


        relatedEntity = createFlowInterfaceByEndPoint((DeviceInterface) relatedEntity, endPoint, network);
        return relatedEntity;
    }

    /**
     * Creates one flow interface under the given parent for the connectivity that the end point
     * terminates, and adds it to the network.
     */
    private FlowInterface createFlowInterfaceByEndPoint(final DeviceInterface parentInterface,
            final PipeTerminationPoint endPoint, Network network) throws ValidationException {
        List<FlowInterface> flowInterfaces;
        FlowInterface flowInterface = null;
        PipePipeTPRel rel = (PipePipeTPRel) endPoint.getPipes().iterator().next();
        Connectivity pipe = (Connectivity) rel.getPipe();
        Technology technology = pipe.getTechnology();

        List<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>();
        deviceInterfaces.add(parentInterface);

        // create the flow interface
        flowInterfaces = createAndAssignNetworkFlowInterface(network, deviceInterfaces, new BigDecimal(0),
                parentInterface.getRateCodeNominalBitRateUoM(), null, technology);
        if (flowInterfaces != null && !flowInterfaces.isEmpty()) {

            flowInterface = flowInterfaces.get(0);

            // Records the default rate in the log; a parent unit of "kbps", for example, gives the
            // text "0 kbps".
            StringBuilder bitRate = new StringBuilder();
            bitRate.append("0 ");
            bitRate.append(parentInterface.getRateCodeNominalBitRateUoM().getUnit());
            VirtualNetworkManagerImpl.log.info("network.defaultBitRateUsed", flowInterface.getDisplayInfo(),
                    bitRate.toString());

        }
        // Null when no flow interface was created.
        return flowInterface;
    }

    /**
     * Returns the first-level child configuration item with the given name, or null if there is none.
     */
    private NetworkConfigurationItem getParentConfigItem(NetworkConfigurationVersion configuration, String parentName) {
        // Only first-level children are searched; with duplicate names the first in list order is
        // returned.
        List<NetworkConfigurationItem> childItems = configuration.getConfigItemTypeConfig().getChildConfigItems();
        for (NetworkConfigurationItem item : childItems) {
            if (item.getName().equals(parentName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Given a {@link NodeType}, method will return all NetworkNode having that nodeType in the given Network based on its parent logical device.
     *
     * @param interfaceType NodeType of the NetworkNode
     * @param network       Network to look search on
     * @return Map that has parentLogicalDevice as key and NetworkNode as value.
     */
    @Override
    public Map<LogicalDevice, NetworkNode> findAllNetworkNodesInNetwork(NodeType interfaceType, Network network) {
        FlowInterface flowInterface;
        NodeType nodeType;
        Map<LogicalDevice, NetworkNode> logicalDeviceToFIMap = new HashMap<LogicalDevice, NetworkNode>();

        Set<NetworkNode> networkNodes = network.getNetworkNodes();
        for (NetworkNode networkNode : networkNodes) {
            nodeType = networkNode.getNodeType();
            if (nodeType.equals(interfaceType)) {

                List<NetNodeDeviceInterfaceRel> interfaceRels = networkNode.getDeviceInterface();
                for (NetNodeDeviceInterfaceRel netNodeDeviceInterfaceRel : interfaceRels) {
                    // Every interface related to a node of this type is taken to be a
                    // FlowInterface; any other type makes the cast throw ClassCastException.
                    flowInterface = (FlowInterface) netNodeDeviceInterfaceRel.getDeviceInterface();
                    // Presence in the map toggles per flow interface, so a logical device ends up
                    // mapped only when an odd number of its flow interfaces sit in nodes of this
                    // type. For example, interfaces on devices D1, D1, D2 give {D2}, while D1, D1,
                    // D1 give D1 mapped to the last node seen.
                    if (logicalDeviceToFIMap.containsKey(flowInterface.getParentLogicalDevice())) {
                        // logical device seen again: drop its entry
                        logicalDeviceToFIMap.remove(flowInterface.getParentLogicalDevice());
                    } else
                        logicalDeviceToFIMap.put(flowInterface.getParentLogicalDevice(), networkNode);
                }
            }
        }
        return logicalDeviceToFIMap;
    }

    /**
     * Finds the NetworkNode associated to the given FlowInterface
     *
     * @param network       to look NetworkNode on
     * @param flowInterface that should be part of a NetworkNode
     * @return NetworkNode or null if none found
     */
    private NetworkNode getNetworkNodeForFlowInterface(Network network, FlowInterface flowInterface) {
        NetworkNode networkNode;
        NodeType nodeType;
        FlowInterface networkNodeFlowInterface;
        Set<NetworkNode> networkNodes = network.getNetworkNodes();
        for (NetworkNode candidateNode : networkNodes) {
            networkNode = candidateNode;
            nodeType = networkNode.getNodeType();
            // Only access and internetwork flow interface nodes are searched; plain and trunk flow
            // interface nodes are never matched.
            if (nodeType.equals(NodeType.FLOW_INTERFACE_ACCESS) || nodeType.equals(NodeType
                    .FLOW_INTERFACE_INTERNETWORK)) {
                final List<NetNodeDeviceInterfaceRel> netNodeDeviceInterfaceRelList = networkNode.getDeviceInterface();
                for (final NetNodeDeviceInterfaceRel netNodeDeviceInterfaceRel : netNodeDeviceInterfaceRelList) {
                    networkNodeFlowInterface = (FlowInterface) netNodeDeviceInterfaceRel.getDeviceInterface();
                    if (flowInterface.equals(networkNodeFlowInterface)) {
                        return networkNode;
                    }
                }
            }
        }
        return null;
    }

    /* ===========================================
     * Logical Device Functions
     * ===========================================
     */
    /**
     * Creates flow interfaces that terminate a packet rider under the given device interfaces.
     *
     * @param deviceInterfaces      device interface(s) to parent the created flow interface(s).
     * @param flowInterfaceBiteRate bit rate of the flow interface
     * @param flowInterfaceBitRateUom bit rate uom of the flow interface
     * @param technology            technology of the flow interface
     * @return the created flow interfaces.
     */
    @Override
    public List<FlowInterface> createPacketRiderFlowInterface(final List<DeviceInterface> deviceInterfaces,
                                                              final BigDecimal flowInterfaceBiteRate,
                                                              final UnitOfMeasure flowInterfaceBitRateUom,
                                                              final Technology technology) throws ValidationException {
        // Packet rider interfaces get no termination type and are not placed in any network.
        return createFlowInterface(deviceInterfaces, flowInterfaceBiteRate, flowInterfaceBitRateUom, null,
                technology, true);
    }

    /**
     * Create flow interface by rate
     *
     * @return created flowInterfaces
     */
    private List<FlowInterface> createFlowInterface(final List<DeviceInterface> deviceInterfaces, final BigDecimal flowInterfaceBitRate,
            final UnitOfMeasure flowInterfaceBitRateUom, final TerminationType terminationType, final Technology technology,
            final boolean terminatesPacketRider) throws ValidationException {
        List<FlowInterface> flowInterfaces = new ArrayList<FlowInterface>();
        Configurable configurableResource;

        PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
        try {

            final LogicalDeviceCreator logicalDeviceCreator = new LogicalDeviceCreator();
            flowInterfaces = logicalDeviceCreator.createFlowInterface(deviceInterfaces, flowInterfaceBitRate,
                    flowInterfaceBitRateUom, terminationType, technology, terminatesPacketRider);

            // assign a default configuration to each flow interface
            for (FlowInterface flowInterface : flowInterfaces) {
                configurableResource = flowInterface;
                // Every created flow interface must have a configuration spec; one without is
                // reported and gets no configuration.
                InventoryConfigurationSpec configSpec = getFlowInterfaceConfigurationSpec(flowInterface);
                if (configSpec != null) {
                    InventoryConfigurationVersion configuration = makeConfigurationVersion(configurableResource);
                    // The new configuration version takes effect from the current date.
                    configuration.setEffDate(Utils.getCurrentDate());
                    createConfigurationVersion(configurableResource, configuration, configSpec);
                    configurableResource.getConfigurations();
                    // reset primary and secondary BI
                    UserEnvironmentFactory.setBusinessInteraction(primaryBi);
                    UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
                } else {
                    log.validationException("logicaldevice.configurationRequired", new IllegalStateException(),
                            flowInterface.getDisplayInfo());
                }
            }
        } finally {
            // In a finally block, so the policy check runs even when creation or validation
            // throws.
            RequestPolicyHelper.checkPolicy();
        }

        return flowInterfaces;

    }

    /**
     * Get the inventory configuration specification for the flow interface.
     * @param flowInterface
     * @return the inventory configuration specification.
     */
    @Override
    public InventoryConfigurationSpec getFlowInterfaceConfigurationSpec(FlowInterface flowInterface) throws ValidationException {

        ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
        List<InventoryConfigurationSpec> specs = configurationManager.getConfigSpecTypeConfig(flowInterface
                .getSpecification(), true);
        // With several specs, the first one returned is used; null when there are none.
        if (specs != null && specs.size() > 0) {
            return specs.iterator().next();
        }
        return null;
    }

    /**
     * Creates and assigns the flow interfaces without a specific network configuration item.
     *
     * @param network                 Network  of FlowInterfaces
     * @param deviceInterfaces        List of device interfaces that parent flow interfaces
     * @param flowInterfaceBitRate    bit rate of the flow interfaces
     * @param flowInterfaceBitRateUom bit rate uom of the flow interface
     * @param terminationType         termination type of the flow interfaces
     * @param technology              Technology of the FlowInterface
     * @return List of created FlowInterfaces. Throw Exceptions if any issues
     */
    @Override
    public List<FlowInterface> createAndAssignNetworkFlowInterface(Network network, List<DeviceInterface> deviceInterfaces,
                                                                   BigDecimal flowInterfaceBitRate, UnitOfMeasure flowInterfaceBitRateUom,
                                                                   TerminationType terminationType,
                                                                   Technology technology) throws ValidationException {
        // A null configuration item means the flow interfaces are added to the network as nodes
        // instead of being assigned to an item.
        return createAndAssignNetworkFlowInterface(network, deviceInterfaces, flowInterfaceBitRate,
                                                   flowInterfaceBitRateUom, terminationType,
                                                   technology, null);
    }

    /**
     * First calls createFlowInterface() to create the flow interface (logical device)
     * based on paramters. Then assigns the first flow interface to the given configuration item, or adds
     * flow interface nodes to the network when no item is given, and auto-creates cross connects if no
     * errors were reported.
     *
     * @param network                 Network  of FlowInterfaces
     * @param deviceInterfaces        List of device interfaces that parent flow interfaces
     * @param flowInterfaceBitRate    bit rate of the flow interfaces
     * @param flowInterfaceBitRateUom bit rate uom of the flow interface
     * @param terminationType         termination type of the flow interfaces
     * @param technology              Technology of the FlowInterface
     * @param configurationItem       network configuration item to assign to, or null
     * @return List of created FlowInterfaces. Throw Exceptions if any issues
     */
    @Override
    public List<FlowInterface> createAndAssignNetworkFlowInterface(Network network, List<DeviceInterface> deviceInterfaces,
                BigDecimal flowInterfaceBitRate, UnitOfMeasure flowInterfaceBitRateUom, TerminationType terminationType,
                Technology technology, NetworkConfigurationItem configurationItem) throws ValidationException {

        List<FlowInterface> flowInterfaces = new ArrayList<FlowInterface>();

        try {

            // create logical device
            flowInterfaces = createFlowInterface(deviceInterfaces, flowInterfaceBitRate, flowInterfaceBitRateUom,
                                                    terminationType, technology, false);

            //attach the device interfaces to a node and update the network
            network = (Network) network.connect();

            // If the configurationItem is not null, than it is an specific network asset configuration item.
            // We need to assign the selected flow interface to it.
            if (configurationItem != null) {
                // Only the first created flow interface is assigned to the item; an empty list
                // makes get(0) throw IndexOutOfBoundsException.
                createAndAssignFlowInterface(network, flowInterfaces.get(0), configurationItem);
            } else {
                addFlowInterfaceNodes(network, flowInterfaces);
            }

            // Cross connects are skipped when any error has been reported to the feedback
            // provider.
            if (!FeedbackProviderImpl.hasErrors()) {
                autoCreateFlowInterfaceCrossConnect(network, flowInterfaces);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return flowInterfaces;

    }

    /* ===========================================
     * Connectivity Helper Functions
     * ===========================================
     */
    /**
     * Adds the connectivities to the network and builds their configuration references.
     *
     * @param network     Network associated
     * @param connectivities connectivities associated
     * @throws ValidationException
     */
    @Override
    public List<NetworkNode> addConnectivityNodesAndEdges(final Network network,
            final List<Pipe> connectivities, final List<NetworkEdge> networkEdges) throws ValidationException {
        // Builds the configuration references by default.
        return addConnectivityNodesAndEdges(network, connectivities, networkEdges, true);
    }

    /**
     * Flow of processing in this method
     * Reject TDM facilities and packet connectivities that already have an edge in the network
     * Link federated connectivities to their source
     * For each connectivity, find the device interface terminating the A end and the Z end
     * If no flow interface node supports an end, create a flow interface for it
     * Find the A Node and the Z Node
     * Create an Edge and associate A Node and Z Node and the Connectivity
     * Store the Edge created in a list.
     * @param network     Network associated
     * @param connectivities connectivities associated
     * @param buildConfiguration indicates if icc configuration should be automatically built or not.
     * @throws ValidationException
     */
    @Override
    public List<NetworkNode> addConnectivityNodesAndEdges(final Network network, final List<Pipe> connectivities,
            final List<NetworkEdge> networkEdges, boolean buildConfiguration) throws ValidationException {
            PipeTerminationPoint endPoint;
            Persistent relatedEntityA;
            Persistent relatedEntityZ;
            NetworkNode networkNodeA;
            NetworkNode networkNodeZ;
            Collection<NetworkNode> nodes;
            DeviceInterface deviceInterface;
            NetworkEdge newEdge;
            List<NetworkNode> networkNodes = new ArrayList<NetworkNode>();
            HashMap<Persistent, NetworkEdge> existingEdges = null;

            // Null or empty input returns an empty list and leaves networkEdges and the network
            // unchanged.
            if (connectivities == null || connectivities.size() == 0) {
                return networkNodes;
            } else {
                // Maps each entity already linked to an edge in this network to that edge; only
                // used for the duplicate check below.
                existingEdges = this.getEdgeRelatedEntities(network);
                // A TDM facility or packet connectivity may not already have an edge in the network
                for (Pipe connectivity : connectivities) {
                    if (existingEdges.containsKey(connectivity)) {
                        // Only TDM facilities and packet connectivities are rejected when already
                        // on an edge; other connectivity types may be added again.
                        if (connectivity instanceof TDMFacility || connectivity instanceof PacketConnectivity) {
                            log.validationException("network.connectivityAlreadyAssociated",
                                    new IllegalStateException());
                        }
                    }
                }
                // Link any federated connectivities to their source
                List<Pipe> updatedConns = addFederatedConnectivity(connectivities);
                // Any error reported while linking federated connectivities stops processing
                // before nodes or edges are made.
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationException("network.connectivityFederationError",
                            new IllegalStateException());
                }

                for (final Pipe connectivity : updatedConns) {
                    // validate all connectivities are service connectivities for a service network
                    if (connectivity instanceof ServiceConnectivity && !(network instanceof ServiceNetwork)) {
                        log.validationException("network.noServiceConnectivity",
                                new IllegalStateException(),
                                connectivity.getDisplayInfo());
                    }
                    endPoint = ConnectivityUtils.getAEndPoint(connectivity);
                    relatedEntityA = getTerminatedInterface(endPoint);

                    if (relatedEntityA == null) {
                        log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
                                connectivity.getDisplayInfo());
                    }
                    // A node already running a flow interface on this device interface is reused;
                    // otherwise a new flow interface is created for the end point.
                    networkNodeA = findSupportingFlowInterfaceNode(network, (DeviceInterface) relatedEntityA);
                    if (networkNodeA == null) {
                        // No flow interface node supports the A End yet
                        relatedEntityA = createEndPointEntity(endPoint, network);
                    }
                    // If no assignment for the source END-POINT wasn't found an error is reported in the above calls
                    // So if there is an error reported, flow will be interrupted
                    if (FeedbackProviderImpl.hasErrors()) {
                        return null;
                    }
                    // Repeat lookup for Z end
                    endPoint = ConnectivityUtils.getZEndPoint(connectivity);
                    // 'relatedEntityZ' is Teminated Interface or FlowInterface
                    relatedEntityZ = getTerminatedInterface(endPoint);
                    if (relatedEntityZ == null) {
                        log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
                                connectivity.getDisplayInfo());
                    }
                    networkNodeZ = findSupportingFlowInterfaceNode(network, (DeviceInterface) relatedEntityZ);
                    if (networkNodeZ == null) {
                        // No flow interface node supports the Z End yet
                        relatedEntityZ = createEndPointEntity(endPoint, network);
                    }

                    // If no assignment for the source END-POINT wasn't found an error is reported in the above calls
                    // So if there is an error reported, flow will be interrupted
                    if (FeedbackProviderImpl.hasErrors()) {
                        return null;
                    }

                    // Searches the network nodes for those holding the A and Z entities, leaving
                    // the loop once both ends are resolved.
                    nodes = network.getNetworkNodes();
                    for (final NetworkNode node :  nodes) {
                        if (networkNodeA != null && networkNodeZ != null) {
                            break;
                        }
                        final List<NetNodeDeviceInterfaceRel> deviceInterfaceRels = node.getDeviceInterface();
                        for (final NetNodeDeviceInterfaceRel deviceInterfaceRel : deviceInterfaceRels) {
                            deviceInterface = deviceInterfaceRel.getDeviceInterface();
                            // When no supporting node was found earlier, relatedEntityA is now the
                            // newly created flow interface, so this finds the node that holds it;
                            // when a node was found, networkNodeA is already set and this check is
                            // skipped.
                            if (deviceInterface.equals(relatedEntityA) && networkNodeA == null) {
                                networkNodeA = node;
                            }
                            if (deviceInterface.equals(relatedEntityZ) && networkNodeZ == null) {
                                networkNodeZ = node;
                            }
                        }
                        if (networkNodeA != null && networkNodeZ != null) {
                            break;
                        }
                    }
                    // Connect this to the network and create edge
                    final HashMap<Pipe, List> newEdges = new HashMap<Pipe, List>();
                    final List<NetworkNode> endPoints = new ArrayList<NetworkNode>(2);
                    endPoints.add(networkNodeA);
                    endPoints.add(networkNodeZ);
                    newEdges.put(connectivity, endPoints);
                    newEdge = this.createConnectivityEdge(network, newEdges);
                    networkEdges.add(newEdge);
                    // Nodes are appended once per connectivity end, so a node shared by several
                    // connectivities appears several times.
                    networkNodes.add(networkNodeA);
                    networkNodes.add(networkNodeZ);
                }

                // When false, edges and nodes are created but the network configuration gets no
                // connectivity references.
                if (buildConfiguration) {
                    // Add each connectivity to the configuration version
                    makeConnectivityReference(network, updatedConns);
                }
            }
            return networkNodes;
    }

    /**
     * Returns the device interface the end point terminates on.
     */
    private DeviceInterface getTerminatedInterface(PipeTerminationPoint endPoint) throws ValidationException {
        //need to connect before using endpoint
        endPoint = (PipeTerminationPoint) endPoint.connect();
        DeviceInterface di = null;
        final List<DeviceInterface> dis = ConnectivityUtils.getTerminatedToDeviceInterfaces(endPoint,
                AssignmentState.PENDING_UNASSIGN);
        if (null != dis && !dis.isEmpty()) {
            di = dis.get(0);
        } else {
            final List<DeviceInterface> dis2 = ConnectivityUtils.getTerminatedToDeviceInterfaces(endPoint,
                    AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
            if (null != dis2 && !dis2.isEmpty()) {
                di = dis2.get(0);
            }
        }
        return di;
    }

    /**
     * Finds the node that is running an associated flow interface of the DeviceInterface
     * @param network to look NetworkNode on
     * @param deviceInterface to check
     * @return supporting node, if any
     */
    protected NetworkNode findSupportingFlowInterfaceNode(final Network network,
            final DeviceInterface deviceInterface) {
        // A null device interface returns null instead of being searched for.
        if (deviceInterface == null) {
            return null;
        }
        final Set<NetworkNode> networkNodes = network.getNetworkNodes();
        for (final NetworkNode node : networkNodes) {
            if (node.getNodeType().equals(NodeType.FLOW_INTERFACE)
                    || node.getNodeType().equals(NodeType.FLOW_INTERFACE_ACCESS)
                    || node.getNodeType().equals(NodeType.FLOW_INTERFACE_TRUNK)
                    || node.getNodeType().equals(NodeType.FLOW_INTERFACE_INTERNETWORK)) {
                final List<NetNodeDeviceInterfaceRel> dis = node.getDeviceInterface();
                if (!Utils.isEmpty(dis)) {
                    // Only the first device interface relation of each node is compared, against
                    // the parent of that flow interface.
                    final NetNodeDeviceInterfaceRel direl = dis.iterator().next();
                    if (direl.getDeviceInterface().getParentInterface().equals(deviceInterface)) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null list is reported; otherwise each connectivity is referenced in the network
     * configuration.
     */
    private void makeConnectivityReference(final Network network, final List<Pipe> connectivities)
            throws ValidationException {
        if (connectivities == null) {
            log.validationException("network.connectivityIsRequired",
                    new IllegalArgumentException());
        }
        // The copy is needed because a List<Pipe> is not a List<ConfigurationReferenceEnabled>,
        // even though every Pipe is one.
        final List<ConfigurationReferenceEnabled> references = new ArrayList<ConfigurationReferenceEnabled>
                (connectivities);
        makeConfigurationReference(network, references);
    }

}
