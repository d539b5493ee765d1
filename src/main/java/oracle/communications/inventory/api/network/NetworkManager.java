package oracle.communications.inventory.api.network;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MapProfile;
import oracle.communications.inventory.api.entity.NetEdgeCustomObjectRel;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetNodeCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.NetNodeCustomObjectRel;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.NetNodeEquipmentRel;
import oracle.communications.inventory.api.entity.NetNodeLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalPortRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkCharacteristic;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEdgeSpecification;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyNetworkNodeRel;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.network.container.NetworkHierarchyUpData;
import oracle.communications.platform.persistence.Persistent;

/**
 * Entry point for networks, their nodes and edges, and the links from nodes and edges to other
 * inventory entities. make* methods return new objects, create, update and delete take collections
 * and return lists, and each associate* method has a getAssociated* reader for each direction.
 * Only deleteNetwork takes a single object rather than a collection. Every method declares
 * ValidationException except makeMapProfile, getConfiguration and makeNetworkCharacteristic.
 * findNetworkEdge is overloaded on NetworkSearchCriteria and NetworkEdgeSearchCriteria, so a call
 * with a bare null argument will not compile until it is cast to one of them.
 */
public interface NetworkManager extends BaseConfigurationManager, InventoryManager {

    /**
     * To make of an ISearchCriteria object of type Network.
     *
     * @return searchCriteria object.
     * @throws ValidationException if an error occurs.
     */
    public NetworkSearchCriteria makeNetworkSearchCriteria()
            throws ValidationException;

    /**
     * To make of an ISearchCriteria object of type NetworkNode.
     *
     * @return searchCriteria object.
     * @throws ValidationException if an error occurs.
     */
    public NetworkNodeSearchCriteria makeNetworkNodeSearchCriteria()
            throws ValidationException;

    /**
     * To make an ISearchCriteria object of type Edge.
     *
     * @return searchCriteria object.
     * @throws ValidationException if an error occurs.
     */
    public NetworkEdgeSearchCriteria makeNetworkEdgeSearchCriteria()
            throws ValidationException;

    /**
     * To make an object of type Network.
     *
     * @return object of type Network.
     * @throws ValidationException if an error occurs.
     */
    public Network makeNetwork() throws ValidationException;

    /**
     * To make an object of type NetworkNode.
     *
     * @return object of type NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public NetworkNode makeNetworkNode() throws ValidationException;

    /**
     * To make an object of type Edge.
     *
     * @return object of type Edge.
     * @throws ValidationException if an error occurs.
     */
    public NetworkEdge makeNetworkEdge() throws ValidationException;

    /**
     * To create the Network along with NetworkNode and NetworkEdge.
     *
     * @param newNetworks     Networks to be created.
     * @param newNetworkNodes NetworkNodes to be created.
     * @param newNetworkEdges NetworkEdges to be created.
     * @return newly Created Networks.
     * @throws ValidationException if an error occurs.
     */
    public List<Network> createNetwork(final Collection<Network> newNetworks,
                                       final Collection<NetworkNode> newNetworkNodes,
                                       final Collection<NetworkEdge> newNetworkEdges)
            throws ValidationException;

    /**
     * To create NetworkNode(s).
     *
     * @param networkNode Collection of NetworkNode(s) Object.
     * @return List of NetNodes Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> createNetworkNode(final Collection<NetworkNode> networkNode)
            throws ValidationException;

    /**
     * To create NetworkEdge.
     *
     * @param networkEdge Collection of NetworkEdge Object.
     * @return List of NetworkEdge Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkEdge> createNetworkEdge(final Collection<NetworkEdge> networkEdge)
            throws ValidationException;

    /**
     * To update the Network along with NetworkNode and NetworkEdge.
     *
     * @param networks     Networks to be updated.
     * @param networkNodes NetworkNodes to be updated.
     * @param networkEdges NetworkEdges to be updated.
     * @return updated Networks.
     * @throws ValidationException if an error occurs.
     */
    public List<Network> updateNetwork(final Collection<Network> networks, Collection<NetworkNode> networkNodes,
                                       Collection<NetworkEdge> networkEdges)
            throws ValidationException;

    /**
     * To update NetworkNode.
     *
     * @param networkNodes Collection of NetworkNode Object.
     * @return List of NetworkNode Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> updateNetworkNodes(final Collection<NetworkNode> networkNodes)
            throws ValidationException;

    /**
     * To update NetworkEdge.
     *
     * @param networkEdges Collection of NetworkEdge Object.
     * @return List of NetworkEdge Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkEdge> updateNetworkEdges(final Collection<NetworkEdge> networkEdges)
            throws ValidationException;


    /**
     * To delete a Network along with NetworkNode and NetworkEdge .
     *
     * @param network Network to be deleted.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetwork(final Network network) throws ValidationException;

    /**
     * To delete a NetworkNode.
     *
     * @param networkNode NetworkNode to be deleted.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetworkNodes(final Collection<NetworkNode> networkNode)
            throws ValidationException;

    /**
     * To delete a NetworkEdge.
     *
     * @param networkEdge NetworkEdge to be deleted.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetworkEdges(final Collection<NetworkEdge> networkEdge)
            throws ValidationException;


    /**
     * To get all the NetworkSpecs.
     *
     * @return List of NetworkSpecification.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkSpecification> getAllNetworkSpecs()
            throws ValidationException;

    /**
     * To get all the NetworkNode Specs.
     *
     * @return List of NetworkNodeSpecification.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNodeSpecification> getAllNetworkNodeSpecs() throws ValidationException;

    /**
     * To get all the NetworkEdge Specs.
     *
     * @return List of NetworkEdgeSpecification.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkEdgeSpecification> getAllNetworkEdgeSpecs() throws ValidationException;

    /**
     * To get the Networks based on the given SearchCriteria.
     *
     * @param networkSearchCriteria SearchCriteria to be used for retrieving
     *                              the Network Entities.
     * @return List of Networks.
     * @throws ValidationException if an error occurs.
     */
    public List<Network> findNetwork(final NetworkSearchCriteria networkSearchCriteria)
            throws ValidationException;

    /**
     * To get the Network based on the given id.
     *
     * @param id Unique identifier of a Network Entity.
     * @return Network.
     * @throws ValidationException if an error occurs.
     */
    public Network getNetwork(final String id) throws ValidationException;

    /**
     * To get the NetworkEdge based on the given id.
     *
     * @param id Unique identifier of a NetworkEdge Entity.
     * @return NetworkEdge.
     * @throws ValidationException if an error occurs.
     */
    public NetworkEdge getNetworkEdge(final String id) throws ValidationException;

    /**
     * To get the NetworkNode based on the given id.
     *
     * @param id Unique identifier of a NetworkNode Entity.
     * @return NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public NetworkNode getNetworkNode(final String id) throws ValidationException;

    /**
     * To get the Edges based on the given SearchCriteria.
     *
     * @param edgeSearchCriteria SearchCriteria to be used for retrieving
     *                           the Edge Entities.
     * @return List of Edges.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkEdge> findNetworkEdge(
            final NetworkSearchCriteria edgeSearchCriteria) throws ValidationException;

    /**
     * To get the Edges based on the given SearchCriteria.
     *
     * @param edgeSearchCriteria SearchCriteria to be used for retrieving
     *                           the Edge Entities.
     * @return List of Edges.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkEdge> findNetworkEdge(
            final NetworkEdgeSearchCriteria edgeSearchCriteria) throws ValidationException;

    /**
     * To get the NetNode based on the given SearchCriteria.
     *
     * @param netNodeSearchCriteria SearchCriteria to be used for retrieving
     *                              the NetNode Entities.
     * @return List of NetNode.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> findNetworkNode(
            final NetworkNodeSearchCriteria netNodeSearchCriteria) throws ValidationException;

    /**
     * To create an association of NetworkNode to LogicalDevice.
     *
     * @param networkNode    NetworkNode to be associated.
     * @param logicalDevices LogicalDevice to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToLogicalDevice(NetworkNode networkNode,
                                                    Collection<LogicalDevice> logicalDevices)
            throws ValidationException;

    /**
     * To create an association of NetworkNode to Network.
     *
     * @param networkNode NetworkNode to be associated.
     * @param networks    Network to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToNetwork(NetworkNode networkNode,
                                              Collection<Network> networks)
            throws ValidationException;

    /**
     * To delete the relationship between NetworkNode to LogicalDevice.
     *
     * @param netNodeLogicalDeviceRels NetNodeLogicalDeviceRels to be deleted.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetNodeLogicalDeviceRel(
            Collection<NetNodeLogicalDeviceRel> netNodeLogicalDeviceRels)
            throws ValidationException;

    /**
     * To create an association of NetworkNode to DeviceInterface.
     *
     * @param networkNode        DeviceNode to be associated.
     * @param deviceInterfaces to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToDeviceInterface(NetworkNode networkNode,
                                                      Collection<? extends DeviceInterface> deviceInterfaces)
            throws ValidationException;

    /**
     * To create an association of NetworkNode to Device.
     *
     * @param networkNode     DeviceNode to be associated.
     * @param physicalDevices to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToPhysicalDevice
    (NetworkNode networkNode, Collection<PhysicalDevice> physicalDevices)
            throws ValidationException;

    /**
     * To create an association of NetworkNode to Equipment.
     *
     * @param networkNode DeviceNode to be associated.
     * @param equipments  to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToEquipment
    (NetworkNode networkNode, Collection<Equipment> equipments)
            throws ValidationException;

    /**
     * To create an association of NetworkNode to Physical port.
     *
     * @param networkNode  DeviceNode to be associated.
     * @param physicalPorts to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToPhysicalPort
    (NetworkNode networkNode, Collection<PhysicalPort> physicalPorts)
            throws ValidationException;

    /**
     * To create an association of NetworkNode to Party.
     *
     * @param networkNode DeviceNode to be associated.
     * @param parties     to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToParty
    (NetworkNode networkNode, Collection<Party> parties)
            throws ValidationException;

    /**
     * To create an association of NetworkNode to CustomObject.
     *
     * @param networkNode               DeviceNode to be associated.
     * @param customObjects             to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToCustomObject(NetworkNode networkNode,
                                                   Collection<CustomObject> customObjects)
            throws ValidationException;

    /**
     * To create an association of NetworkNode to CustomNetworkAddress.
     *
     * @param networkNode            DeviceNode to be associated.
     * @param addresses              to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkNodeToCustomNetworkAddress(NetworkNode networkNode,
                                                           Collection<CustomNetworkAddress> addresses)
            throws ValidationException;

    /**
     * To create an association of NetworkEdge to CustomObject.
     *
     * @param networkEdge  NetworkEdge to be associated.
     * @param customObject to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkEdgeToCustomObject(NetworkEdge networkEdge,
                                                   Collection<CustomObject> customObject)
            throws ValidationException;

    /**
     * To create an association of NetworkEdge to Pipe.
     *
     * @param networkEdge NetworkEdge to be associated.
     * @param pipe        to be associated.
     * @throws ValidationException if an error occurs.
     */
    public void associateNetworkEdgeToPipe(NetworkEdge networkEdge,
                                           Collection<Pipe> pipe)
            throws ValidationException;


    /**
     * To make a NetworkNodePlace Object.
     *
     * @return PlaceNetworkNodeRel Object.
     * @throws ValidationException if an error occurs.
     */
    public PlaceNetworkNodeRel makeNetworkNodePlace() throws ValidationException;

    /**
     * To make a NetEdgePipeRel Object.
     *
     * @return NetEdgePipeRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetEdgePipeRel makeNetEdgePipeRel() throws ValidationException;

    /**
     * To make a NetNodeNetworkRel Object.
     *
     * @return NetNodeNetworkRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodeNetworkRel makeNetNodeNetworkRel() throws ValidationException;

    /**
     * To make a NetNodeDeviceInterfaceRel Object.
     *
     * @return NetNodeDeviceInterfaceRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodeDeviceInterfaceRel makeNetNodeDeviceInterfaceRel() throws ValidationException;

    /**
     * To make a NetNodePhysicalDeviceRel Object.
     *
     * @return NetNodePhysicalDeviceRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodePhysicalDeviceRel makeNetNodePhysicalDeviceRel() throws ValidationException;

    /**
     * To make a NetNodeLogicalDeviceRel Object.
     *
     * @return NetNodeLogicalDeviceRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodeLogicalDeviceRel makeNetNodeLogicalDeviceRel() throws ValidationException;

    /**
     * To make a NetNodeEquipmentRel Object.
     *
     * @return NetNodeEquipmentRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodeEquipmentRel makeNetNodeEquipmentRel() throws ValidationException;

    /**
     * To make a NetNodePhysicalPortRel Object.
     *
     * @return NetNodePhysicalPortRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodePhysicalPortRel makeNetNodePhysicalPortRel() throws ValidationException;

    /**
     * To make a PartyNetworkNodeRel Object.
     *
     * @return PartyNetworkNodeRel Object.
     * @throws ValidationException if an error occurs.
     */
    public PartyNetworkNodeRel makePartyNetworkNodeRel() throws ValidationException;

    /**
     * To make a NetNodeCustomObjectRel Object.
     *
     * @return NetNodeCustomObjectRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodeCustomObjectRel makeNetNodeCustomObjectRel() throws ValidationException;

    /**
     * To make a NetNodeCustomNetworkAddressRel Object.
     *
     * @return NetNodeCustomNetworkAddressRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodeCustomNetworkAddressRel makeNetNodeCustomNetworkAddressRel() throws ValidationException;

    /**
     * To make a NetEdgeCustomObjectRel Object.
     *
     * @return NetEdgeCustomObjectRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetEdgeCustomObjectRel makeNetEdgeCustomObjectRel() throws ValidationException;

    /**
     * To delete the NetNodePhysicalDeviceRel.
     *
     * @param netNodePhysicalDeviceRels Collection of NetNodePhysicalDeviceRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetNodePhysicalDeviceRel(Collection<NetNodePhysicalDeviceRel> netNodePhysicalDeviceRels)
            throws ValidationException;

    /**
     * To delete the NetNodeDeviceInterfaceRel.
     *
     * @param netNodeDeviceInterfaceRels Collection of NetNodeDeviceInterfaceRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetNodeDeviceInterfaceRel(Collection<NetNodeDeviceInterfaceRel> netNodeDeviceInterfaceRels)
            throws ValidationException;

    /**
     * To delete the NetNodeNetworkRel.
     *
     * @param netNodeNetworkRels Collection of NetNodeNetworkRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetNodeNetworkRel(Collection<NetNodeNetworkRel> netNodeNetworkRels)
            throws ValidationException;

    /**
     * To delete the NetNodeEquipmentRel.
     *
     * @param netNodeEquipmentRels Collection of NetNodeEquipmentRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetNodeEquipmentRel(Collection<NetNodeEquipmentRel> netNodeEquipmentRels)
            throws ValidationException;

    /**
     * To delete the NetNodePhysicalPortRel.
     *
     * @param netNodePhysicalPortRels Collection of NetNodePhysicalPortRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetNodePhysicalPortRel(Collection<NetNodePhysicalPortRel> netNodePhysicalPortRels)
            throws ValidationException;

    /**
     * To delete the PartyNetworkNodeRel.
     *
     * @param partyNetworkNodeRels Collection of PartyNetworkNodeRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deletePartyNetworkNodeRel(Collection<PartyNetworkNodeRel> partyNetworkNodeRels)
            throws ValidationException;

    /**
     * To delete the NetNodeCustomObjectRel.
     *
     * @param netNodeCustomObjectRels Collection of NetNodeCustomObjectRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetNodeCustomObjectRel(Collection<NetNodeCustomObjectRel> netNodeCustomObjectRels)
            throws ValidationException;

    /**
     * To delete the NetNodeCustomNetworkAddressRel.
     *
     * @param netNodeCustomNetworkAddressRels Collection of NetNodeCustomNetworkAddressRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetNodeCustomNetworkAddressRel(Collection<NetNodeCustomNetworkAddressRel> netNodeCustomNetworkAddressRels)
            throws ValidationException;

    /**
     * To delete the NetEdgeCustomObjectRel.
     *
     * @param netEdgeCustomObjectRels Collection of NetEdgeCustomObjectRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetEdgeCustomObjectRel(Collection<NetEdgeCustomObjectRel> netEdgeCustomObjectRels)
            throws ValidationException;

    /**
     * To delete the NetEdgePipeRel.
     *
     * @param netEdgePipeRels Collection of NetEdgePipeRel Object.
     * @throws ValidationException if an error occurs.
     */
    public void deleteNetEdgePipeRel(Collection<NetEdgePipeRel> netEdgePipeRels)
            throws ValidationException;


    /**
     * To update NetEdgeCustomObjectRel.
     *
     * @param netEdgeCustomObjectRels Collection of NetEdgeCustomObjectRel Object.
     * @return List of NetEdgeCustomObjectRel Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetEdgeCustomObjectRel> updateNetEdgeCustomObjectRel(Collection<NetEdgeCustomObjectRel> netEdgeCustomObjectRels)
            throws ValidationException;

    /**
     * To update NetEdgePipeRel.
     *
     * @param netEdgePipeRels Collection of NetEdgePipeRel Object.
     * @return List of NetEdgePipeRel Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetEdgePipeRel> updateNetEdgePipeRel(Collection<NetEdgePipeRel> netEdgePipeRels)
            throws ValidationException;

    /**
     * To update NetNodeLogicalDeviceRel.
     *
     * @param netNodeLogicalDeviceRels Collection of NetNodeLogicalDeviceRel Object.
     * @return List of NetNodeLogicalDeviceRel Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetNodeLogicalDeviceRel> updateNetNodeLogicalDeviceRel(Collection<NetNodeLogicalDeviceRel> netNodeLogicalDeviceRels)
            throws ValidationException;

    /**
     * To update NetNodePhysicalDeviceRel.
     *
     * @param netNodePhysicalDeviceRels Collection of NetNodePhysicalDeviceRel Object.
     * @return List of NetNodePhysicalDeviceRel Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetNodePhysicalDeviceRel> updateNetNodePhysicalDeviceRel(Collection<NetNodePhysicalDeviceRel> netNodePhysicalDeviceRels)
            throws ValidationException;

    /**
     * To update NetNodeDeviceInterfaceRel.
     *
     * @param netNodeDeviceInterfaceRels Collection of NetNodeDeviceInterfaceRel Object.
     * @return List of NetNodeDeviceInterfaceRel Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetNodeDeviceInterfaceRel> updateNetNodeDeviceInterfaceRel(Collection<NetNodeDeviceInterfaceRel> netNodeDeviceInterfaceRels)
            throws ValidationException;

    /**
     * To update NetNodeEquipmentRel.
     *
     * @param netNodeEquipmentRels Collection of NetNodeEquipmentRel Object.
     * @return List of NetNodeEquipmentRel Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetNodeEquipmentRel> updateNetNodeEquipmentRel(Collection<NetNodeEquipmentRel> netNodeEquipmentRels)
            throws ValidationException;

    /**
     * To update NetNodePhysicalPortRel.
     *
     * @param netNodePhysicalPortRels Collection of NetNodePhysicalPortRel Object.
     * @return List of NetNodePhysicalPortRel Object.
     * @throws ValidationException if an error occurs.
     */
    public List<NetNodePhysicalPortRel> updateNetNodePhysicalPortRel(Collection<NetNodePhysicalPortRel> netNodePhysicalPortRels)
            throws ValidationException;

    /**
     * To update PartyNetworkNodeRel.
     *
     * @param partyNetworkNodeRels Collection of PartyNetworkNodeRel Object
     * @return List of PartyNetworkNodeRel Object
     * @throws ValidationException if an error occurs.
     */
    public List<PartyNetworkNodeRel> updatePartyNetworkNodeRel(Collection<PartyNetworkNodeRel> partyNetworkNodeRels)
            throws ValidationException;

    /**
     * To update NetNodeCustomObjectRel.
     *
     * @param netNodeCustomObjectRels Collection of NetNodeCustomObjectRel Object
     * @return List of NetNodeCustomObjectRel Object
     * @throws ValidationException if an error occurs.
     */
    public List<NetNodeCustomObjectRel> updateNetNodeCustomObjectRel(Collection<NetNodeCustomObjectRel> netNodeCustomObjectRels)
            throws ValidationException;

    /**
     * To update NetNodeCustomNetworkAddressRel.
     *
     * @param netNodeCustomNetworkAddressRels Collection of NetNodeCustomNetworkAddressRel Object
     * @return List of NetNodeCustomNetworkAddressRel Object
     * @throws ValidationException if an error occurs.
     */
    public List<NetNodeCustomNetworkAddressRel> updateNetNodeCustomNetworkAddressRel
    (Collection<NetNodeCustomNetworkAddressRel> netNodeCustomNetworkAddressRels)
            throws ValidationException;

    /**
     * Updates node-to-network links in a batch and returns them as a list, like the other
     * update*Rel methods. It pairs with makeNetNodeNetworkRel, associateNetworkNodeToNetwork and
     * deleteNetNodeNetworkRel.
     */
    public List<NetNodeNetworkRel> updateNetNodeNetworkRel
            (Collection<NetNodeNetworkRel> netNodeNetworkRels)
            throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a LogicalDevice.
     *
     * @param logicalDevice to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with LogicalDevice
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForALogicalDevice(final LogicalDevice logicalDevice)
            throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a PhysicalDevice.
     *
     * @param physicalDevice to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with PhysicalDevice
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForAPhysicalDevice(final PhysicalDevice physicalDevice)
            throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a Network.
     *
     * @param network to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with Network.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForANetwork(final Network network)
            throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a DeviceInterface.
     *
     * @param deviceInterface to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with DeviceInterface.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForADeviceInterface
    (final DeviceInterface deviceInterface) throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a Equipment.
     *
     * @param equipment to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with Equipment.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForAEquipment
    (final Equipment equipment) throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a Physical port.
     *
     * @param physicalPort to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with Physical port.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForAPhysicalPort
    (final PhysicalPort physicalPort) throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a Party.
     *
     * @param party to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with Party.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForAParty
    (final Party party) throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a CustomObject.
     *
     * @param customObject to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with CustomObject.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForACustomObject
    (final CustomObject customObject) throws ValidationException;

    /**
     * To get the NetworkNodes that are associated with a CustomNetworkAddress.
     *
     * @param customNetworkAddress to get the associated NetworkNodes.
     * @return List of NetworkNodes associated with CustomNetworkAddress.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForACustomNetworkAddress
    (final CustomNetworkAddress customNetworkAddress) throws ValidationException;

    /**
     * To get the NetworkEdges that are associated with a CustomObject.
     *
     * @param customObject to get the associated NetworkEdges.
     * @return List of NetworkEdges associated with CustomObject.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkEdge> getAssociatedNetworkEdgesForACustomObject
    (final CustomObject customObject) throws ValidationException;

    /**
     * To get the NetworkEdges that are associated with a Pipe.
     *
     * @param pipe to get the associated NetworkEdges.
     * @return List of NetworkEdges associated with Pipe.
     * @throws ValidationException if an error occurs.
     */
    public List<NetworkEdge> getAssociatedNetworkEdgesForAPipe
    (final Pipe pipe) throws ValidationException;


    /**
     * To get the LogicalDevices associated with a NetworkNode.
     *
     * @param networkNode which has logical devices associated with it.
     * @return List of LogicalDevices associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<LogicalDevice> getAssociatedLogicalDevicesWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the PhysicalDevices associated with a NetworkNode.
     *
     * @param networkNode which has physical devices associated with it.
     * @return List of PhysicalDevices associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<PhysicalDevice> getAssociatedPhysicalDevicesWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the Networks associated with a NetworkNode.
     *
     * @param networkNode which has networks associated with it.
     * @return List of Network associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<Network> getAssociatedNetworksWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the Equipment associated with a NetworkNode.
     *
     * @param networkNode which has Equipment associated with it.
     * @return List of Equipment associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<Equipment> getAssociatedEquipmentsWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the DeviceInterface associated with a NetworkNode.
     *
     * @param networkNode which has deviceInterface associated with it.
     * @return List of DeviceInterface associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<DeviceInterface> getAssociatedDeviceInterfacesWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the PhysicalPort associated with a NetworkNode.
     *
     * @param networkNode which has PhysicalPort associated with it.
     * @return List of PhysicalPort associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<PhysicalPort> getAssociatedPhysicalPortsWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the Party associated with a NetworkNode.
     *
     * @param networkNode which has Party associated with it.
     * @return List of Party associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<Party> getAssociatedPartiesWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the CustomObject associated with a NetworkNode.
     *
     * @param networkNode which has CustomObject associated with it.
     * @return List of CustomObject associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<CustomObject> getAssociatedCustomObjectsWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the CustomNetworkAddress associated with a NetworkNode.
     *
     * @param networkNode which has CustomNetworkAddress associated with it.
     * @return List of CustomNetworkAddress associated with NetworkNode.
     * @throws ValidationException if an error occurs.
     */
    public List<CustomNetworkAddress> getAssociatedCustomNetworkAddressesWithNetNode
    (final NetworkNode networkNode) throws ValidationException;

    /**
     * To get the CustomObjects associated with NetworkEdge.
     *
     * @param networkEdge Edges which has CustomObjects associated with it.
     * @return List of CustomObjects associated with Edges.
     * @throws ValidationException if an error occurs.
     */
    public List<CustomObject> getAssociatedCustomObjectsWithNetEdge(final NetworkEdge networkEdge)
            throws ValidationException;

    /**
     * To get Pipes associated with NetworkEdge.
     *
     * @param networkEdge Edges which has Pipes associated with it.
     * @return List of Pipes associated with Edges.
     * @throws ValidationException if an error occurs.
     */
    public List<Pipe> getAssociatedPipesWithNetEdge(final NetworkEdge networkEdge) throws ValidationException;


    /**
     * To get the NetworkHierarchyUp for a network.
     *
     * @param network which has device results related to it.
     * @return List of NetworkHierarchyUpContainers which highly contains
     * all the related entities.
     * @throws ValidationException if any error occurs.
     */
    public List<NetworkHierarchyUpData> getNetworkHierarchyUp(final Network network)
            throws ValidationException;

    /**
     * To get the NetworkNodeSpecs related to a Network Spec.
     *
     * @param networkSpec for which the NetworkNodeSpecs to be retrieved.
     * @return List of NetworkNodeSpec.
     * @throws ValidationException if any error occurs.
     */
    public List<NetworkNodeSpecification> getRelatedNetworkNodeSpecs(
            final NetworkSpecification networkSpec) throws ValidationException;

    /**
     * To get the NetworkEdgeSpecs related to a Network Spec.
     *
     * @param networkSpec for which the NetworkEdgeSpecs to be retrieved.
     * @return List of NetworkEdgeSpecs.
     * @throws ValidationException if any error occurs.
     */
    public List<NetworkEdgeSpecification> getRelatedNetworkEdgeSpecs(
            final NetworkSpecification networkSpec) throws ValidationException;

    /**
     * To make a Map Profile.
     *
     * @return MapProfile.
     */
    public MapProfile makeMapProfile();

    /**
     * To create Map Profiles.
     *
     * @return List of MapProfiles.
     * @throws ValidationException if any error occurs.
     */
    public List<MapProfile> createNetworkMapProfile(final Collection<MapProfile> mapProfiles) throws ValidationException;

    /**
     * To update linear MapProfile.
     *
     * @return List of MapProfiles.
     * @throws ValidationException if any error occurs.
     */
    public List<MapProfile> updateNetworkMapProfile(final MapProfile mapProfile) throws ValidationException;

    /**
     * To make a NetNodeNetEdgeRel Object.
     *
     * @return NetNodeNetEdgeRel Object.
     * @throws ValidationException if an error occurs.
     */
    public NetNodeNetEdgeRel makeNetNodeNetEdgeRel() throws ValidationException;

    /**
     * To add ConnectivityNodes And Edges.
     */
    public List<NetworkNode> addConnectivityNodesAndEdges(Network network, List<Pipe> pipes,
                                                          List<NetworkEdge> networkEdges) throws ValidationException;

    /**
     * Links one node to geographic places. This is the only method in the interface that also
     * declares the checked reflection exceptions InstantiationException and
     * IllegalAccessException. Every caller must catch or rethrow them as well as
     * ValidationException, so adding or removing either exception breaks callers at compile time.
     */
    public void associateNetworkNodeToPlace(NetworkNode networkNode,
                                            Collection<GeographicPlace> place) throws InstantiationException, IllegalAccessException, ValidationException;

    /**
     * Same shape as associateNetworkNodeToPlace but for property locations, and it declares only
     * ValidationException.
     */
    public void associateNetworkNodeToPropertyLocation(NetworkNode networkNode,
                                                       Collection<PropertyLocation> propertyLocations) throws ValidationException;

    /**
     * Removes node-to-location links. The argument is the PlaceNetworkNodeRel type that
     * makeNetworkNodePlace returns, not a type specific to property locations.
     */
    public void deletePropertyLocationNetworkNodeRel
            (Collection<PlaceNetworkNodeRel> placeNetworkNodeRels)
            throws ValidationException;

    /**
     * Overload of the no-argument makeNetwork that takes the specification up front.
     * getAllNetworkSpecs lists the candidates. getRelatedNetworkNodeSpecs and
     * getRelatedNetworkEdgeSpecs give the node and edge specifications that belong with the chosen
     * one.
     */
    public Network makeNetwork(NetworkSpecification networkSpecification) throws ValidationException;

    /**
     * To get the service network functions.
     *
     * @return List of ConnectivityFunction.
     * @throws ValidationException if any error occurs.
     */
    public List<ConnectivityFunction> getServiceNetworkFunctions() throws ValidationException;

    /**
     * To get a inventory entity based on id.
     *
     * @param id of Inventory entity.
     * @return Persistent entity.
     * @throws ValidationException if any error occurs.
     */
    public Persistent getEntity(String id) throws ValidationException;

    /**
     * To create a Connectivity Edge.
     *
     * @param network
     * @return NetworkEdge.
     * @throws ValidationException if any error occurs.
     */
    public NetworkEdge createConnectivityEdge(Network network, HashMap<Pipe, List> pipesIntfsMap) throws ValidationException;

    /**
     * To make a Cross Connect with Edges and interfaces.
     *
     * @param network
     * @return NetworkEdge.
     * @throws ValidationException if an error occurs.
     */
    public NetworkEdge createCrossConnectNetworkEdge(Network network, List<NetworkNode> netNodes, List<DeviceInterface> first, List<DeviceInterface> second) throws ValidationException;

    /**
     * To get the configuration for a Network.
     *
     * @return NetworkConfigurationVersion.
     */
    public NetworkConfigurationVersion getConfiguration(Network network, BusinessInteractionState state);

    /**
     * To validate deletion of NetworkEdge.
     */
    public void validateDeleteNetworkEdges(Collection<NetworkEdge> networkEdges) throws ValidationException;

    /**
     * To validate deletion of NetworkNode.
     */
    public void validateDeleteNetworkNodes(Collection<NetworkNode> networkNodes) throws ValidationException;

    /**
     * To make of an NetworkCharacteristic object.
     *
     * @return NetworkCharacteristic object.
     */
    public NetworkCharacteristic makeNetworkCharacteristic();
}
