package oracle.communications.inventory.api.network.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.ServiceConnectivityUtils;
import oracle.communications.inventory.api.connectivity.internal.container.ServiceConnectivityTermination;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.EdgeAssocType;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.PropertyLocationConfigurationReference;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAssignment;
import oracle.communications.inventory.api.entity.ServiceAssignmentToService;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.service.impl.ServiceConfigurationVersionComparator;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Virtual network operations on top of NetworkManagerImpl: adding service connectivities to a
 * service network as nodes and edges, removing them again, pairing flow interfaces between two
 * packet virtual networks, and defaults for new networks.
 */
@SuppressWarnings({"deprecation"})
public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements
        VirtualNetworkManager {

    private static Log log;

    //find the configuration items of the node's locations
    //for PVNs - find location ref with a network.
    private List<NetworkConfigurationItem> findLocationRefConfigurationItems(NetworkNode node, NetworkConfigurationVersion configuration, Network network)
            throws ValidationException {
        Set<PlaceNetworkNodeRel> places = node.getPlace();
        List<NetworkConfigurationItem> newItems = new ArrayList<NetworkConfigurationItem>();
        if (places != null && !places.isEmpty()) {
            for (PlaceNetworkNodeRel rel : places) {
                PropertyLocation location = rel.getPropertyLocation();
                List<ConfigurationReference> references
                        = (List) getConfigurationReferences(location);
                String toEntityRef = null;
                for (ConfigurationReference reference : references) {
                    if (reference instanceof PropertyLocationConfigurationReference) {
                        // References pending unreference no longer count as links to the network.
                        if (ConfigurationReferenceState.PENDING_UNREFERENCE.equals(reference.getAdminState())) {
                            continue;
                        }
                        Network networkReference = ((PropertyLocationConfigurationReference) reference).getNetwork();
                        // The first live reference whose network equals the given network is used;
                        // if none matches, toEntityRef stays null and is passed on as null.
                        if (networkReference != null && networkReference.equals(network)) {
                            toEntityRef = reference.getOid();
                            break;
                        }
                    }
                }
                newItems = findNetworkConfigurationItems(toEntityRef, configuration, location);
            }
        }
        return newItems;
    }

    @Override
    public boolean importServiceConnectivity(Service memberService, ServiceConnectivity serviceConnectivity) throws ValidationException {
        //flush current persistence context
        flushTransaction();

        ServiceAssignment currentAssignment = memberService.getCurrentAssignment();
        Service parentService = null;
        Network serviceNetwork = null;
        // When the member service is not assigned to another service, serviceNetwork stays null
        // and is passed on as is.
        if (currentAssignment instanceof ServiceAssignmentToService) {
            ServiceAssignmentToService serviceAssignment = (ServiceAssignmentToService) currentAssignment;
            parentService = serviceAssignment.getServiceConsumer();
            if (parentService == null) {
                log.validationException("serviceConnectivity.parentServiceNotFound", new IllegalArgumentException(), new Object[]{});
            }
            // The parent's latest IN_PROGRESS configuration is the one expected to carry the
            // service network.
            ServiceConfigurationVersion parentScv = VirtualNetworkValidator.getLatestServiceConfiguration(parentService, BusinessInteractionState.IN_PROGRESS);

            // get service network, if no service network throw exception
            serviceNetwork = ServiceConnectivityUtils.getAssignedServiceNetwork(parentScv);
            if (serviceNetwork == null) {
                log.validationException("serviceConnectivity.serviceNetworkNotFound", new IllegalArgumentException(), new Object[]{serviceConnectivity.getConnectivityIdentifier()});

            }
        }

        return addServiceConnectivityToServiceNetwork(memberService, serviceConnectivity, (ServiceNetwork) serviceNetwork);

    }

    @Override
    @SuppressWarnings("unused")
    public boolean addServiceConnectivityToServiceNetwork(Service memberService, ServiceConnectivity serviceConnectivity, ServiceNetwork serviceNetwork) throws ValidationException {

        List<ServiceConnectivityTermination> serviceConnectivities = new ArrayList<>();
        if (Utils.isEmpty(memberService.getConfigurations())) {
            return false;
        }
        // get latest service config version for member service
        List<ServiceConfigurationVersion> configurationVersions = memberService.getConfigurations();
        // Sorts the member's configuration list in place; after sorting, the last entry is the
        // latest by the comparator. Indexing getConfigurations() again relies on it returning the
        // same list.
        Collections.sort(configurationVersions, new ServiceConfigurationVersionComparator());
        ServiceConfigurationVersion scv = (ServiceConfigurationVersion) memberService.getConfigurations().get(configurationVersions.size() - 1);

        // get pvn and service location from the member service configuration
        PacketVirtualNetwork pvn = ServiceConnectivityUtils.getPacketVirtualNetwork(scv);
        List<PropertyLocation> locations = ServiceConnectivityUtils.getServiceLocations(scv);
        if (locations.size() == 0) {
            return false;
        }
        // Only the first service location is used.
        PropertyLocation serviceLocation = locations.get(0); //TODO we need a way to make sure we get the right one
        // Only an access flow interface that is ASSIGNED or PENDING_ASSIGN produces a termination;
        // otherwise the list stays empty and nothing is added.
        FlowInterface accessInterface = ServiceConnectivityUtils.getAccessFlowInterface(serviceConnectivity, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if (accessInterface != null) {
            ServiceConnectivityTermination termination = new ServiceConnectivityTermination(serviceConnectivity, serviceLocation, pvn, accessInterface);
            serviceConnectivities.add(termination);
        }
        List<NetworkEdge> newEdges = new ArrayList<>();
        List<NetworkNode> newNodes = addServiceConnectivityNodesAndEdges(serviceNetwork, serviceConnectivities, newEdges);
        // Returns true only when at least one node or edge was created.
        if (newNodes.size() > 0 || newEdges.size() > 0) {
            return true;
        }
        return false;

    }

    @SuppressWarnings({"unused"})
    private ServiceConnectivityTermination processImportServiceConnectivity(Service memberService, ServiceConnectivity serviceConnectivity) throws ValidationException {
        ServiceConnectivityTermination termination = null;
        ServiceConfigurationVersion scv = VirtualNetworkValidator.getLatestServiceConfiguration(memberService, BusinessInteractionState.IN_PROGRESS);
        PacketVirtualNetwork pvn = ServiceConnectivityUtils.getPacketVirtualNetwork(scv);
        List<PropertyLocation> locations = ServiceConnectivityUtils.getServiceLocations(scv);
        if (locations.size() == 0) {
            return termination;
        }
        PropertyLocation serviceLocation = locations.get(0); //TODO we need a way to make sure we get the right one
        FlowInterface accessInterface = ServiceConnectivityUtils.getAccessFlowInterface(serviceConnectivity, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if (accessInterface != null) {
            termination = new ServiceConnectivityTermination(serviceConnectivity, serviceLocation, pvn, accessInterface);
        }
        return termination;
    }

    @Override
    @SuppressWarnings({"unused"})
    public void unassignServiceConnectivity(Service memberService, ServiceConnectivity serviceConnectivity) throws ValidationException {

        flushTransaction();
        Service parentService = null;
        Network serviceNetwork = null;
        ServiceAssignment currentAssignment = memberService.getCurrentAssignment();
        if (currentAssignment instanceof ServiceAssignmentToService) {
            ServiceAssignmentToService serviceAssignment = (ServiceAssignmentToService) currentAssignment;
            parentService = serviceAssignment.getServiceConsumer();
            // Returns without deleting anything when there is no parent service or the parent's
            // latest configuration has no service network.
            if (parentService == null) {
                return;
            }
            List<ServiceConfigurationVersion> configurations = parentService.getConfigurations();
            Collections.sort(configurations, new ServiceConfigurationVersionComparator());
            ServiceConfigurationVersion parentScv = configurations.get(configurations.size() - 1);
            // get service network, if no service network return
            serviceNetwork = ServiceConnectivityUtils.getAssignedServiceNetwork(parentScv);
            if (serviceNetwork == null) {
                return;
            }

        }
        Set<NetworkEdge> edgesToDelete = new HashSet<>();
        List<NetworkNode> nodesToDelete = new ArrayList<>();
        Set<NetEdgePipeRel> edgeRels = serviceConnectivity.getNetworkEdges();

        for (NetEdgePipeRel edgeRel : edgeRels) {
            NetworkEdge edge = edgeRel.getNetworkEdge();

            edgesToDelete.add(edge);
        }

        //includes access flow interface nodes and their edges.....
        for (NetworkEdge networkEdge : new ArrayList<>(edgesToDelete)) {
            Set<NetNodeNetEdgeRel> networkNodes = networkEdge.getNetworkNodes();

            for (NetNodeNetEdgeRel rel : networkNodes) {
                NetworkNode node = rel.getNetworkNode();

                // An endpoint node of type FLOW_INTERFACE_ACCESS is removed along with every edge
                // it touches, not only the edges of this connectivity.
                if (node.getNodeType().equals(NodeType.FLOW_INTERFACE_ACCESS)) {
                    Set<NetNodeNetEdgeRel> nodeEdgeRels = node.getNetworkEdges();

                    for (NetNodeNetEdgeRel nodeEdgeRel : nodeEdgeRels) {
                        edgesToDelete.add(nodeEdgeRel.getNetworkEdge());
                    }

                    nodesToDelete.add(node);
                }
            }
        }
        deleteNetworkEdges(edgesToDelete);
        // Flushed after the deletion and before the edge counts of location nodes and of the
        // network are read below.
        flushTransaction();
        //remove any nodes that are no longer related to any edges including access fi nodes
        List<ServiceConfigurationVersion> versions = memberService.getConfigurations();
        // With no configuration on the member service, the edges and access nodes are already gone
        // and location and network cleanup is skipped.
        if (Utils.isEmpty(versions)) {
            return;
        }
        Collections.sort(versions, new ServiceConfigurationVersionComparator());
        ServiceConfigurationVersion scv = versions.get(versions.size() - 1);
        List<PropertyLocation> locations = ServiceConnectivityUtils.getServiceLocations(scv);

        PropertyLocation serviceLocation = null;
        if (locations.size() > 0) {
            serviceLocation = locations.get(0);
        }
        if (serviceLocation != null) {
            Set<PlaceNetworkNodeRel> nodeRels = serviceLocation.getNetworkNodes();
            for (PlaceNetworkNodeRel nodeRel : nodeRels) {
                // Only nodes at the first service location that belong to the service network and
                // have no edges left are removed. When the member service is not assigned to a
                // service, serviceNetwork is null and this test never matches.
                if (nodeRel.getNetworkNode() != null && nodeRel.getNetworkNode().getNetwork().equals(serviceNetwork)) {
                    if (nodeRel.getNetworkNode().getNetworkEdges().size() < 1) {
                        nodesToDelete.add(nodeRel.getNetworkNode());
                    }
                }

            }
        }

        deleteVirtualNetworkNodes(nodesToDelete);
        //also remove packet virtual network if no edges assigned...
        nodesToDelete = new ArrayList<>();
        PacketVirtualNetwork pvn = ServiceConnectivityUtils.getPacketVirtualNetwork(scv);
        if (pvn == null) {
            log.validationException("network.packetVirtualNetworkMissing", new IllegalArgumentException(), new Object[]{serviceConnectivity.getDisplayInfo()});
        }
        // A node of the packet virtual network in the service network is removed only when the
        // whole service network has no edges, not when the node alone has none.
        for (NetNodeNetworkRel rel : pvn.getNetworkNetNodes()) {
            Network parentNetwork = rel.getNetworkNode().getNetwork();
            if (parentNetwork.equals(serviceNetwork)) {
                if (parentNetwork.getNetworkEdges().size() < 1) {
                    nodesToDelete.add(rel.getNetworkNode());
                }
            }

        }
        deleteVirtualNetworkNodes(nodesToDelete);


    }


    @Override
    public Map<Connectivity, List<List<FlowInterface>>> getConnectivities(PacketVirtualNetwork pvcNw1, PacketVirtualNetwork pvcNw2) throws ValidationException {
        Map<Connectivity, List<List<FlowInterface>>> connectivitiesMap = new HashMap<Connectivity, List<List<FlowInterface>>>();
        NetworkConfigurationVersion configuration1 = getConfiguration(pvcNw1, BusinessInteractionState.IN_PROGRESS);
        NetworkConfigurationVersion configuration2 = getConfiguration(pvcNw2, BusinessInteractionState.IN_PROGRESS);
        List<FlowInterface> nw2FlowInterfaces = NetworkUtils.getAssignedFlowInterfaces(configuration2);
        List<FlowInterface> nw1FlowInterfaces = NetworkUtils.getAssignedFlowInterfaces(configuration1);

        //nw2...
        Map<DeviceInterface, List<FlowInterface>> fiMapNw2 = new HashMap<DeviceInterface, List<FlowInterface>>();
        // Groups the flow interfaces of the second network by parent device interface, so the far
        // end of a pipe can be looked up directly.
        for (FlowInterface fi : nw2FlowInterfaces) {
            DeviceInterface keyInterface = fi.getParentInterface();
            if (!fiMapNw2.containsKey(keyInterface)) {
                List<FlowInterface> toFis = new ArrayList<FlowInterface>();
                toFis.add(fi);
                fiMapNw2.put(keyInterface, toFis);
            } else {
                List<FlowInterface> toFis = fiMapNw2.get(keyInterface);
                toFis.add(fi);
            }
        }
        Connectivity pipe = null;

        List<List<FlowInterface>> listofFIpairs = new ArrayList<List<FlowInterface>>();

        for (FlowInterface aSidefi : nw1FlowInterfaces) {
            DeviceInterface zSide = null;
            DeviceInterface aSide = null;
            pipe = getFlowInterfacePipeAssignment(aSidefi);

            if (null != pipe) {
                // Reads endpoints 0 and 1, so the pipe must have at least two termination points.
                List<PipeTerminationPoint> tps = ConnectivityUtils.getEndPoints(pipe);
                aSide = ConnectivityUtils.getTerminatedToDeviceInterface(tps.get(0));
                zSide = ConnectivityUtils.getTerminatedToDeviceInterface(tps.get(1));
                // Picks the far end of the pipe from this flow interface. For example, a pipe
                // between interfaces X and Y with aSidefi on X gives Y, and every nw2 flow
                // interface on Y is paired with aSidefi as [aSide, zSide].
                DeviceInterface zSideDi = aSidefi.getParentInterface().equals(aSide) ? zSide : aSide;

                if (fiMapNw2.containsKey(zSideDi)) {

                    List<FlowInterface> fis = fiMapNw2.get(zSideDi);
                    for (FlowInterface zSidefi : fis) {
                        List<FlowInterface> fiPair = new ArrayList<>(2);
                        fiPair.add(aSidefi);
                        fiPair.add(zSidefi);
                        listofFIpairs.add(fiPair);
                    }
                    connectivitiesMap.put(pipe, listofFIpairs);
                }
                //else skip
            }
            //TODO how do we handle the potential exception if either interface before and after the pipe is not assigned to a node

        }

        return connectivitiesMap;
    }

    //generate edge connecting two nodes that represent functional or physical flow interfaces
    @Override
    public List<NetworkEdge> autoAddEdgeConnectivities(List<NetworkEdge> edges) throws ValidationException {
        List<NetworkEdge> results = createNetworkEdge(edges);
        // Flushed so the node relations of the newly created edges are in place before they are
        // read.
        flushTransaction();
        for (NetworkEdge edge : results) {
            //get the two nodes of the edge
            NetworkNode nodeA = null;
            NetworkNode nodeZ = null;
            Set<NetNodeNetEdgeRel> edgeNodeRels = edge.getNetworkNodes();
            // The first related node becomes A and any later one becomes Z. Set order decides
            // which is which, so the names carry no direction.
            for (NetNodeNetEdgeRel edgeNodeRel : edgeNodeRels) {
                NetworkNode node = edgeNodeRel.getNetworkNode();
                if (nodeA == null) {
                    nodeA = node;
                } else {
                    nodeZ = node;
                }
            }
            if (nodeA == null || nodeZ == null) {
                log.validationException("network.associateConnectivityError", new IllegalStateException(), new Object[]{edge.getName()});
            }
            Connectivity pipe = null;
            FlowInterface flowInterfaceA = getNetworkNodeDeviceInterface(nodeA);
            FlowInterface flowInterfaceZ = getNetworkNodeDeviceInterface(nodeZ);
            if (flowInterfaceA == null
                    || flowInterfaceZ == null) {
                log.validationException("network.connectivityNotFound", new IllegalStateException(), new Object[]{nodeA.getName(), nodeZ.getName()});
            }
            pipe = getFlowInterfacePipeAssignment(flowInterfaceA);
            Connectivity pipeZ = getFlowInterfacePipeAssignment(flowInterfaceZ);
            // Both ends must be assigned to the same pipe; that pipe becomes the edge's
            // connectivity and gives the edge its name.
            if (pipe == null || pipeZ == null || !pipe.equals(pipeZ)) {
                log.validationException("network.connectivityNotFound", new IllegalStateException(), new Object[]{flowInterfaceA.getParentInterface().getDisplayInfo(), flowInterfaceZ.getParentInterface().getDisplayInfo()});
            }
            List<Pipe> relateTo = new ArrayList<>();
            relateTo.add(pipe);
            edge.setEdgeAssocType(EdgeAssocType.CONNECTIVITY);
            // The cast requires the pipe to be a NetworkConnectivity.
            edge.setName(((NetworkConnectivity) pipe).getConnectivityIdentifier());
            associateNetworkEdgeToPipe(edge, relateTo);
            //make a reference to the connectivity from the network configuration
            makeNetworkConnectivityReference(edge.getNetwork(), relateTo, "Network Connectivity List");
        }
        return results;
    }

    // Adds a reference to the connectivity under the named parent item of the network's
    // IN_PROGRESS configuration.
    private void makeNetworkConnectivityReference(Network network, List<Pipe> connectivities, String parentConfigName)
            throws ValidationException {
        String id = "" + PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(NetworkNode.class));
        if (network == null) {
            log.validationException("network.networkIsRequired", new IllegalArgumentException(), new Object[]{});
        }
        if (connectivities == null) {
            log.validationException("network.connectivityIsRequired", new IllegalArgumentException(), new Object[]{});
        }

        NetworkConfigurationVersion configuration = getConfiguration(network, BusinessInteractionState.IN_PROGRESS);
        if (configuration == null) {
            log.validationException("network.configurationNotFound", new IllegalArgumentException(), new Object[]{network.getName()});
        }
        NetworkConfigurationItem parentConfigItem = getParentConfigItem(configuration, parentConfigName);
        if (parentConfigItem == null) {
            log.validationException("network.parentConfigItemNotFound", new IllegalStateException(), new Object[]{parentConfigName});
        }
        //update any network config items where we can find a reference to the entity (by spec) and updateReference to connectivity instance
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();

        for (Pipe connectivity : connectivities) {
            // Connectivities whose specification maps to no config spec in this configuration are
            // skipped without error.
            InventoryConfigurationSpec configSpec = getConfigSpecByResourceSpec(connectivity.getSpecification(), configuration.getConfigSpec());
            if (configSpec != null) {
                // An available item of the matching config spec is reused; only when there is none
                // is exactly one new item created under the parent item.
                NetworkConfigurationItem currentItem = findAvailableNetworkConfigurationItem(configuration, configSpec);
                Collection<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
                if (currentItem != null) {
                    items.add(currentItem);
                } else {
                    items = createConfigurationItems(parentConfigItem, configSpec, 1);
                }
                for (InventoryConfigurationItem item : items) {
                    // Items must be REFERENCE options, because the connectivity is referenced and
                    // never owned. After the first reference is made the method returns, so later
                    // connectivities in the list are not processed.
                    if (ConfigItemOptionType.REFERENCE.equals(item.getConfigItemOptionType())) {
                        referenceEntityOnly(item, connectivity);
                        BusinessInteraction currentBI = null;
                        biMgr.switchContext(currentBI, null);
                        return;
                    } else {
                        log.validationException("network.connectivityIsReferenceOnly", new IllegalStateException(), new Object[]{});
                    }
                }
            }
        }

    }

    @Override
    public Persistent setEntityDefaults(Persistent entity,
                                        Persistent parentEntity) {
        Finder finder = null;
        ConnectivityFunction function = null;
        try {
            finder = PersistenceHelper.makeFinder();
            // Requires a ConnectivityFunction named "VPN" to exist; the first match is used.
            function = (ConnectivityFunction) finder.findByName(ConnectivityFunction.class,
                    "VPN").iterator().next();
        } finally {
            finder.close();
        }
        if (entity instanceof ServiceNetwork) {
            ((ServiceNetwork) entity).setConnectivityFunction(function);
        }
        // The network takes its name from the entity whose configuration holds the parent item.
        if (parentEntity != null && parentEntity instanceof InventoryConfigurationItem) {
            InventoryConfigurationVersion configVersion = ((InventoryConfigurationItem) parentEntity).getConfiguration();
            Configurable configurableEntity = configVersion.getConfigurable();
            ((ServiceNetwork) entity).setName(configurableEntity.getName());
        }
        return entity;
    }

    @Override
    public Persistent makeDefaultEntity(Specification specification)
            throws ValidationException {
        // Only network specifications yield an entity; any other specification gives null.
        if (specification instanceof NetworkSpecification) {
            return makeNetwork((NetworkSpecification) specification);
        }
        return null;
    }

    @Override
    public Persistent createDefaultEntity(Persistent entity)
            throws ValidationException {
        List<Network> networks = new ArrayList<Network>();
        if (entity instanceof Network) {
            networks.add((Network) entity);
        }
        // A non-network entity leads to an empty list being passed to createNetwork; null is
        // returned when nothing was created.
        List<Network> createdNetworks = createNetwork(networks, null, null);
        if (!Utils.isEmpty(createdNetworks)) {
            return createdNetworks.iterator().next();
        }
        return null;
    }

    @Override
    public boolean validateDesignVersion(NetworkConfigurationVersion ncv) throws ValidationException {
        return VirtualNetworkValidator.validateVirtualNetwork(ncv);
    }

    private List<NetworkConfigurationItem> getConfigurationReferences(NetworkConfigurationVersion ncv,
                                                                      Class entityClass) throws ValidationException {
        return getConfigurationReferences(ncv, entityClass, null);
    }


}
