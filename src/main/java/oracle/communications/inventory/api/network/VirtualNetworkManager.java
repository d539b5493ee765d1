package oracle.communications.inventory.api.network;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * This interface exposes the public operations used for managing virtual network entities.
 * 
 */
public interface VirtualNetworkManager extends NetworkManager {

    /**
     * Creates the specified networks, network nodes and network edges.
     * 
     * @param networks
     *            The list of Networks to be created.
     * @param networkNodes
     *            The list of NetworkNodes to be created.
     * @param networkEdges
     *            The list of NetworkEdges to be created.
     * @return the created Networks.
     * @throws ValidationException
     *             when there are validation failures.
     */
    @Override
    List<Network> createNetwork(Collection<Network> networks, Collection<NetworkNode> networkNodes,
            Collection<NetworkEdge> networkEdges) throws ValidationException;

    /**
     * Adds {@link NetworkNode}s into the specified {@link Network}.
     * 
     * @param network
     *            The Network.
     * @param flowInterfaces
     *            The essential {@link FlowInterface}s to be added to the Network to create the associated NetworkNodes.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void addFlowInterfaceNodes(Network network, List<FlowInterface> flowInterfaces) throws ValidationException;

    /**
     * Assigns the given {@link FlowInterface} to a {@link Network} and flow interface configuration item and
     * optionally creates the associated {@link NetworkNode}s if they do not exist in the Network.
     * 
     * @param network
     *            The Network.
     * @param flowInterface
     *            The essential {@link FlowInterface} to be added to the Network to optionally create the associated
     *            NetworkNodes.
     * @param flowInterfaceCfgItem
     *            The configuration item into which the flowInterface is to be assigned.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void createAndAssignFlowInterface(Network network, FlowInterface flowInterface,
            NetworkConfigurationItem flowInterfaceCfgItem) throws ValidationException;

    /**
     * Creates Packet Transport {@link FlowInterface}s on the {@link LogicalDevice}s and assigns the flow interfaces to
     * the device interfaces.
     * 
     * @param deviceInterfaces
     *            the {@link DeviceInterface}s to be assigned.
     * @param bandwidth
     *            the {@link BigDecimal} bandwidth attribute of the FlowInterface.
     * @param bandwidthUom
     *            the unit of measure for the bandwidth.
     * @param technology
     *            specifies the packet technology instance.
     * @return the created {@link FlowInterface}s.
     * @throws ValidationException
     *             when there are validation failures.
     */
    List<FlowInterface> createPacketRiderFlowInterface(List<DeviceInterface> deviceInterfaces, BigDecimal bandwidth,
            UnitOfMeasure bandwidthUom, Technology technology) throws ValidationException;

    /**
     * Returns the flow interface associated {@link InventoryConfigurationSpec}.
     * 
     * @param flowInterface
     *            FlowInterface.
     * @return the flow interface {@link InventoryConfigurationSpec} or null.
     * @throws ValidationException
     *             when there are validation failures.
     */
    InventoryConfigurationSpec getFlowInterfaceConfigurationSpec(FlowInterface flowInterface)
            throws ValidationException;

    /**
     * Creates FlowInterfaces in the Network and assigns the given DeviceInterfaces to them.
     * 
     * @param network
     *            the Network to create the FlowInterface into.
     * @param deviceInterfaces
     *            the DeviceInterfaces to assign to the created FlowInterface.
     * @param bandwidth
     *            the bandwidth of the flow interface.
     * @param bandwidthUom
     *            the unit of measure of the bandwidth.
     * @param termType
     *            designates the point of termination for the flow (i.e. UNI, NNI).
     * @param technology
     *            optionally references the technology of the capacity model for the FlowInterface.
     * @return the newly created FlowInterfaces.
     * @throws ValidationException
     *             when there are validation failures.
     */
    List<FlowInterface> createAndAssignNetworkFlowInterface(Network network, List<DeviceInterface> deviceInterfaces,
            BigDecimal bandwidth, UnitOfMeasure bandwidthUom, TerminationType termType, Technology technology)
            throws ValidationException;

    /**
     * Creates FlowInterfaces in the Network and assigns the given DeviceInterfaces to them, using the given
     * configuration item.
     * 
     * @param network
     *            the Network to create the FlowInterface into.
     * @param deviceInterfaces
     *            the DeviceInterfaces to assign to the created FlowInterface.
     * @param bandwidth
     *            the bandwidth of the flow interface.
     * @param bandwidthUom
     *            the unit of measure of the bandwidth.
     * @param termType
     *            designates the point of termination for the flow (i.e. UNI, NNI).
     * @param technology
     *            optionally references the technology of the capacity model for the FlowInterface.
     * @param configItem
     *            optionally passes a flow interface configuration item.
     * @return the newly created FlowInterfaces.
     * @throws ValidationException
     *             when there are validation failures.
     */
    List<FlowInterface> createAndAssignNetworkFlowInterface(Network network, List<DeviceInterface> deviceInterfaces,
            BigDecimal bandwidth, UnitOfMeasure bandwidthUom, TerminationType termType, Technology technology,
            NetworkConfigurationItem configItem) throws ValidationException;

    /**
     * For the given list of {@link FlowInterface}s, finds its cross-connection relationships and creates the associated
     * network edges in the specified {@link Network}.
     * 
     * @param network
     *            The Network.
     * @param flowInterfaces
     *            The essential {@link FlowInterface}s found in the Network to be cross-connected.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void autoCreateFlowInterfaceCrossConnect(Network network, List<FlowInterface> flowInterfaces)
            throws ValidationException;

    /**
     * For the given {@link NetworkEdge}, finds a connectivity and associates it to the NetworkEdge.
     * 
     * @param networkEdge
     *            The NetworkEdge to be associated to a connectivity.
     * @return true if this NetworkEdge has an associated connectivity.
     * @throws ValidationException
     *             when there are validation failures.
     */
    boolean autoAssociateEdgeConnectivity(NetworkEdge networkEdge) throws ValidationException;

    /**
     * Adds the given Pipes to the specified Network along with the essential NetworkNodes and NetworkEdges.
     * 
     * @param network
     *            The Network.
     * @param pipes
     *            The Pipes to be added to the Network.
     * @param networkEdges
     *            The list to which the created NetworkEdges are added.
     * @param buildConfiguration
     *            Set to true to also add the Pipes to the Network's configuration; the NetworkEdges are created either way.
     * @return the list of essential NetworkNodes in the Network.
     * @throws ValidationException
     *             when there are validation failures.
     */
    List<NetworkNode> addConnectivityNodesAndEdges(Network network, List<Pipe> pipes, List<NetworkEdge> networkEdges,
            boolean buildConfiguration) throws ValidationException;

    /**
     * Assigns the given NetworkNode into the specified list of Networks.
     * 
     * @param node
     *            The NetworkNode to be associated to the Networks.
     * @param networks
     *            The Networks for this NetworkNode.
     * @param buildReference
     *            Set to true to also build the reference to the given packet virtual Networks.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void associateNetworkNodeToNetwork(NetworkNode node, Collection<Network> networks, boolean buildReference)
            throws ValidationException;

    /**
     * Assigns the FlowIdentifier to the Network.
     * 
     * @param network
     *            the Network.
     * @param identifier
     *            the FlowIdentifier to be assigned.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void assignFlowIdentifierToNetwork(Network network, FlowIdentifier identifier) throws ValidationException;

    /**
     * Assigns the FlowIdentifier to the FlowInterface of a Network.
     * 
     * @param network
     *            the Network containing the FlowInterface.
     * @param identifier
     *            the FlowIdentifier to be assigned.
     * @param flowInterfaces
     *            the list of FlowInterface being referred with the FlowIdentifier.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void assignFlowIdentifierToFlowInterface(Network network, FlowIdentifier identifier,
            List<FlowInterface> flowInterfaces) throws ValidationException;

    /**
     * Allocates {@link FlowIdentifier}s to the flow interface configuration of the {@link NetworkConfigurationVersion}.
     * 
     * @param configVersion
     *            the NetworkConfigurationVersion.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void allocateFlowIdentifiersToFlowInterfaceConfiguration(NetworkConfigurationVersion configVersion)
            throws ValidationException;

    /**
     * References the FlowIdentifier to the flow interface configuration of the given FlowInterfaces in the
     * NetworkConfigurationVersion.
     * 
     * @param configVersion
     *            the NetworkConfigurationVersion holding the flow interface configuration.
     * @param identifier
     *            the FlowIdentifier to be assigned.
     * @param flowInterfaces
     *            the list of FlowInterface being referred with the FlowIdentifier.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void referenceFlowIdentifierToFlowInterfaceConfiguration(NetworkConfigurationVersion configVersion,
            FlowIdentifier identifier, List<FlowInterface> flowInterfaces) throws ValidationException;

    /**
     * Re-references the FlowIdentifier to the flow interface configuration of the NetworkConfigurationVersion.
     * 
     * @param configVersion
     *            the NetworkConfigurationVersion to specify the configuration items being re-referred.
     * @param identifier
     *            the FlowIdentifier to be assigned.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void rereferenceFlowIdentifierToFlowInterfaceConfiguration(NetworkConfigurationVersion configVersion,
            FlowIdentifier identifier) throws ValidationException;

    /**
     * Unallocates the Flow Interfaces for the specified InventoryConfigurationItems.
     * 
     * @param items
     *            the list of InventoryConfigurationItems belonging in the same configuration version.
     * @throws ValidationException
     *             when there are validation failures.
     */
    <E extends InventoryConfigurationItem> void unallocateFlowInterfaces(Collection<E> items) throws ValidationException;

    /**
     * Unallocates the FlowIdentifiers for the specified InventoryConfigurationItems.
     * 
     * @param items
     *            the list of InventoryConfigurationItems belonging in the same configuration version.
     * @throws ValidationException
     *             when there are validation failures.
     */
    <E extends InventoryConfigurationItem> void unallocateFlowIdentifiers(Collection<E> items)
            throws ValidationException;

    /**
     * Returns the list of FlowInterfaces of a NetworkConfigurationVersion.
     * 
     * @param configVersion
     *            the NetworkConfigurationVersion.
     * @return the list of FlowInterfaces.
     * @throws ValidationException
     *             when there are validation failures.
     */
    List<FlowInterface> findFlowInterfaces(NetworkConfigurationVersion configVersion) throws ValidationException;

    /**
     * Imports the service locations into the given service network.
     * 
     * @param serviceNetwork
     *            the Network.
     * @return the result of the import.
     * @throws ValidationException
     *             when there are validation failures.
     */
    boolean importServiceLocations(Network serviceNetwork) throws ValidationException;

    /**
     * Deletes the NetworkNodes.
     * 
     * @param networkNodes
     *            The NetworkNodes.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void deleteVirtualNetworkNodes(Collection<NetworkNode> networkNodes) throws ValidationException;

    /**
     * Imports the {@link ServiceConnectivity} of the {@link Service}.
     * 
     * @throws ValidationException
     *             when there are validation failures.
     */
    boolean importServiceConnectivity(Service service, ServiceConnectivity svcConn) throws ValidationException;

    /**
     * Use this operation to associate the {@link ServiceConnectivity} directly to a {@link ServiceNetwork}. See
     * {@link #importServiceConnectivity(Service, ServiceConnectivity)}
     * 
     * @throws ValidationException
     *             when there are validation failures.
     */
    boolean addServiceConnectivityToServiceNetwork(Service svc, ServiceConnectivity svcConn, ServiceNetwork svcNetwork)
            throws ValidationException;

    /**
     * Unassigns the {@link ServiceConnectivity} from the {@link Service}.
     */
    void unassignServiceConnectivity(Service service, ServiceConnectivity serviceConn) throws ValidationException;

    /**
     * Returns the connectivities between the two networks, each with its lists of flow interfaces.
     */
    Map<Connectivity, List<List<FlowInterface>>> getConnectivities(PacketVirtualNetwork network1,
            PacketVirtualNetwork network2) throws ValidationException;

    /**
     * Adds connectivities to the given edges automatically.
     */
    List<NetworkEdge> autoAddEdgeConnectivities(List<NetworkEdge> edges) throws ValidationException;

    /**
     * Validate network design version
     * 
     * @param configVersion
     *            the NetworkConfigurationVersion.
     * @return true if validations pass.
     * @throws ValidationException
     *             when there are validation failures.
     */
    boolean validateDesignVersion(NetworkConfigurationVersion configVersion) throws ValidationException;

    /**
     * Any operations and validations required before cancelling the network design version
     * 
     * @param network
     *            the Network.
     * @param configVersion
     *            the NetworkConfigurationVersion.
     * @param configAction
     *            the ConfigAction for the cancellation
     * @throws ValidationException
     *             when there are validation failures.
     */
    void preCancelOperations(Network network, NetworkConfigurationVersion configVersion, ConfigAction configAction)
            throws ValidationException;

    /**
     * Finds in a network all the NetworkNodes of a type.
     * 
     * @param nodeType
     *            the NodeType of the network nodes to be found
     * @param network
     *            the Network being searched for
     * @return the map of NetworkNodes with LogicalDevice being a key
     * @throws ValidationException
     *             when there are validation failures.
     */
    Map<LogicalDevice, NetworkNode> findAllNetworkNodesInNetwork(NodeType nodeType, Network network)
            throws ValidationException;

    /**
     * References the {@link FlowIdentifier} to the configuration of a {@link FlowInterface}.
     * 
     * @param flowIdentifier
     *            the FlowIdentifier to reference with the flow interface.
     * @param flowInterface
     *            the FlowInterface.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void referenceFlowIdentifierToFlowInterfaceConfiguration(FlowIdentifier flowIdentifier, FlowInterface flowInterface)
            throws ValidationException;

    /**
     * Dereference or remove dependent flow interface relations with the flow identifier.
     * 
     * @param flowIdentifier
     *            the FlowIdentifier being dereferenced.
     * @param flowInterface
     *            the FlowInterface.
     * @throws ValidationException
     *             when there are validation failures.
     */
    void dereferenceFlowIdentifiersFromFlowInterfaces(FlowIdentifier flowIdentifier, FlowInterface flowInterface)
            throws ValidationException;

    /**
     * Completes the configurations of the given FlowInterfaces.
     * 
     * @param flowInterfaces
     * @throws ValidationException
     */
    void completeFlowInterfaceConfigurations(Collection<FlowInterface> flowInterfaces) throws ValidationException;

    /**
     * Finds the flow identifier configuration items of the given types in the NetworkConfigurationVersion.
     * 
     * @param configVersion
     * @param types
     * @return the found configuration items
     * @throws ValidationException
     */
    List<NetworkConfigurationItem> findFlowIdentifierItems(NetworkConfigurationVersion configVersion, Class... types)
            throws ValidationException;

    /**
     * Tells whether the FlowIdentifier is referenced by the configuration of the given FlowInterface.
     * 
     * @param flowInterface
     * @param flowIdentifier
     * @return true when the flow interface configuration references the flow identifier
     */
    boolean isFlowIdentifierReferenced(FlowInterface flowInterface, FlowIdentifier flowIdentifier);

    /**
     * Adds the federated connectivities among the given ones (those with no id but an external
     * object id) through their federation data.
     * 
     * @param connectivities
     * @return the connectivities, the federated ones with their federation data
     * @throws ValidationException
     */
    List<Pipe> addFederatedConnectivity(List<Pipe> connectivities) throws ValidationException;

}
