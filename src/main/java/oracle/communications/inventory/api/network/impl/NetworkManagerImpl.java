/*
 * Serves as the network manager. Most public methods build a fresh NetworkCreator, NetworkUpdater,
 * NetworkDeleter or NetworkRetriever for each call and return its result; the class holds no field
 * besides the static log, so nothing carries over between calls. Network, node, edge, association
 * and search calls run in try/finally, so RequestPolicyHelper.checkPolicy runs after the work
 * whether it succeeds or throws; relationship updates and deletes, map profile creation and the
 * lookups by id skip that check. Deletions validate first and stop when FeedbackProviderImpl
 * reports errors. The canvas helpers index the network's existing node and edge links in hash
 * maps, create nodes for entities not yet present and join them with edges through createEdge,
 * which cloneNetwork reuses to copy a whole network.
 */
package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.EdgeAssocType;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryState;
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
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEdgeSpecification;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyNetworkNodeRel;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.NetworkEdgeSearchCriteria;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.network.NetworkNodeSearchCriteria;
import oracle.communications.inventory.api.network.NetworkSearchCriteria;
import oracle.communications.inventory.api.network.container.NetworkHierarchyUpData;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Manager of networks, their nodes and edges. The work is done by NetworkCreator, NetworkUpdater,
 * NetworkDeleter and NetworkRetriever; this class checks the request policy after every public
 * call and adds the canvas operations the virtual network manager builds on: nodes made for
 * connectivity-related entities, connectivity and cross-connect edges, and the network's
 * configuration versions and items.
 */
public class NetworkManagerImpl extends BaseConfigurationManagerImpl implements NetworkManager {

    /**
     * Shared by every instance; the debug guard in createNetwork and all validation errors and
     * exceptions of this class go through it.
     */
    protected static Log log = LogFactory.getLog(NetworkManagerImpl.class);

    /**
     * Returns a new, empty criteria object on each call; callers fill it in and pass it to
     * findNetwork or to the findNetworkEdge overload that takes network criteria.
     */
    public NetworkSearchCriteria makeNetworkSearchCriteria() throws ValidationException {
        return new NetworkSearchCriteriaImpl();
    }

    /**
     * Returns a new, empty node criteria object for findNetworkNode.
     */
    public NetworkNodeSearchCriteria makeNetworkNodeSearchCriteria() throws ValidationException {
        return new NetworkNodeSearchCriteriaImpl();
    }

    /**
     * Returns a new, empty edge criteria object for the findNetworkEdge overload that takes edge
     * criteria.
     */
    public NetworkEdgeSearchCriteria makeNetworkEdgeSearchCriteria() throws ValidationException {
        return new NetworkEdgeSearchCriteriaImpl();
    }

    public Network makeNetwork() throws ValidationException {
        // Builds the network object only; nothing is persisted until createNetwork or createEntity
        // is called on it.
        return new NetworkCreator().makeNetwork();
    }

    /**
     * A new network of the given specification.
     */
    public Network makeNetwork(NetworkSpecification networkSpecification) throws ValidationException {
        // Goes through the no-argument makeNetwork, so the network comes from NetworkCreator like
        // any other, and only then receives the specification; cloneNetwork uses this to give the
        // copy the source's specification.
        Network network = makeNetwork();
        network.setSpecification(networkSpecification);
        return network;
    }

    public NetworkNode makeNetworkNode() throws ValidationException {
        return new NetworkCreator().makeNetworkNode();
    }

    public NetworkEdge makeNetworkEdge() throws ValidationException {
        return new NetworkCreator().makeNetworkEdge();
    }

    public MapProfile makeMapProfile() {
        // Map profiles and characteristics are made by the inherited makeEntity rather than by
        // NetworkCreator.
        return makeEntity(MapProfile.class);
    }

    public NetworkCharacteristic makeNetworkCharacteristic() {
        return makeEntity(NetworkCharacteristic.class);
    }

    /**
     * Although named for places, this makes the PlaceNetworkNodeRel that cloneNetwork and
     * getNodeRelatedEntities read through node.getPlace().
     */
    public PlaceNetworkNodeRel makeNetworkNodePlace() throws ValidationException {
        return new NetworkCreator().makeNetworkNodePlace();
    }

    public NetEdgePipeRel makeNetEdgePipeRel() throws ValidationException {
        return new NetworkCreator().makeNetEdgePipeRel();
    }

    public NetNodeNetworkRel makeNetNodeNetworkRel() throws ValidationException {
        return new NetworkCreator().makeNetNodeNetworkRel();
    }

    public NetNodeNetEdgeRel makeNetNodeNetEdgeRel() throws ValidationException {
        return new NetworkCreator().makeNetNodeNetEdgeRel();
    }

    public NetNodeDeviceInterfaceRel makeNetNodeDeviceInterfaceRel() throws ValidationException {
        return new NetworkCreator().makeNetNodeDeviceInterfaceRel();
    }

    public NetNodePhysicalDeviceRel makeNetNodePhysicalDeviceRel() throws ValidationException {
        return new NetworkCreator().makeNetNodePhysicalDeviceRel();
    }

    public NetNodeLogicalDeviceRel makeNetNodeLogicalDeviceRel() throws ValidationException {
        return new NetworkCreator().makeNetNodeLogicalDeviceRel();
    }

    public NetNodeEquipmentRel makeNetNodeEquipmentRel() throws ValidationException {
        return new NetworkCreator().makeNetNodeEquipmentRel();
    }

    public NetNodePhysicalPortRel makeNetNodePhysicalPortRel() throws ValidationException {
        return new NetworkCreator().makeNetNodePhysicalPortRel();
    }

    public PartyNetworkNodeRel makePartyNetworkNodeRel() throws ValidationException {
        return new NetworkCreator().makePartyNetworkNodeRel();
    }

    public NetNodeCustomObjectRel makeNetNodeCustomObjectRel() throws ValidationException {
        return new NetworkCreator().makeNetNodeCustomObjectRel();
    }

    public NetNodeCustomNetworkAddressRel makeNetNodeCustomNetworkAddressRel() throws ValidationException {
        return new NetworkCreator().makeNetNodeCustomNetworkAddressRel();
    }

    public NetEdgeCustomObjectRel makeNetEdgeCustomObjectRel() throws ValidationException {
        return new NetworkCreator().makeNetEdgeCustomObjectRel();
    }

    public List<Network> createNetwork(Collection<Network> networks, Collection<NetworkNode> networkNodes,
                                       Collection<NetworkEdge> networkEdges) throws ValidationException {
        // The guard keeps the debug call from running when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("", "Executing createNetwork");
        }
        try {
            // The nodes and edges are handed to the creator together with the networks, so a
            // single call can persist a network with its contents.
            return new NetworkCreator().createNetwork(networks, networkNodes, networkEdges);
        } finally {
            // Runs in finally, so the policy check also runs when creation throws a
            // ValidationException.
            RequestPolicyHelper.checkPolicy();
        }
    }

    public List<NetworkNode> createNetworkNode(Collection<NetworkNode> networkNodes) throws ValidationException {
        try {
            return new NetworkCreator().createNetworkNode(networkNodes);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public List<NetworkEdge> createNetworkEdge(Collection<NetworkEdge> networkEdges) throws ValidationException {
        try {
            return new NetworkCreator().createNetworkEdge(networkEdges);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public List<MapProfile> createNetworkMapProfile(Collection<MapProfile> mapProfiles) throws ValidationException {
        // Unlike the other create methods, this one runs without a policy check.
        return new NetworkCreator().createNetworkMapProfile(mapProfiles);
    }

    public List<Network> updateNetwork(Collection<Network> networks, Collection<NetworkNode> networkNodes,
                                       Collection<NetworkEdge> networkEdges) throws ValidationException {
        try {
            // The updater receives the networks, nodes and edges together, as createNetwork passes
            // them to the creator.
            return new NetworkUpdater().updateNetwork(networks, networkNodes, networkEdges);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public List<NetworkNode> updateNetworkNodes(Collection<NetworkNode> networkNodes) throws ValidationException {
        try {
            return new NetworkUpdater().updateNetworkNodes(networkNodes);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public List<NetworkEdge> updateNetworkEdges(Collection<NetworkEdge> networkEdges) throws ValidationException {
        try {
            return new NetworkUpdater().updateNetworkEdges(networkEdges);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Takes a single profile yet returns a list, as the updater gives it.
     */
    public List<MapProfile> updateNetworkMapProfile(MapProfile mapProfile) throws ValidationException {
        try {
            return new NetworkUpdater().updateNetworkMapProfile(mapProfile);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void deleteNetwork(Network network) throws ValidationException {
        try {
            // Deletion of the network and whatever the deleter removes with it happens in one
            // call; no validation step runs here, unlike the node and edge deletes.
            new NetworkDeleter().deleteNetwork(network);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Validates the nodes, then deletes them; nothing is deleted when validation reports errors.
     */
    public void deleteNetworkNodes(Collection<NetworkNode> networkNodes) throws ValidationException {
        try {
            // Validation only reports errors through the log; the hasErrors check that follows is
            // what stops the delete.
            validateDeleteNetworkNodes(networkNodes);
            if (FeedbackProviderImpl.hasErrors()) {
                // Returning inside try still runs the finally block, so the policy check happens
                // even when nothing was deleted.
                return;
            }
            // Goes through the protected hook so a subclass can change how nodes are removed;
            // deleteFlowInterfacesWithoutItems also ends here.
            processDeleteNetworkNodes(networkNodes);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Deletes the nodes without validating them first. A node that still has edges stops the
     * deletion (see NetworkDeleter.deleteNetworkNodes).
     */
    protected void processDeleteNetworkNodes(Collection<NetworkNode> networkNodes) throws ValidationException {
        // Works on the collection as given, so callers that bypass deleteNetworkNodes must not
        // pass null or null elements themselves.
        new NetworkDeleter().deleteNetworkNodes(networkNodes);
    }

    /**
     * Validates the edges, then deletes them with their node and pipe relationships; nothing is
     * deleted when validation reports errors.
     */
    public void deleteNetworkEdges(Collection<NetworkEdge> networkEdges) throws ValidationException {
        try {
            validateDeleteNetworkEdges(networkEdges);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            // Reached only when validation and anything reported earlier left no errors in the
            // feedback.
            new NetworkDeleter().deleteNetworkEdge(networkEdges);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Reports an empty collection and every null edge in it.
     */
    public void validateDeleteNetworkEdges(Collection<NetworkEdge> networkEdges) throws ValidationException {
        // A null and an empty collection get the same single error, and the early return keeps the
        // loop below from iterating a null collection.
        if (networkEdges == null || networkEdges.isEmpty()) {
            log.validationError("networkEdge.networkEdgeIsNull", new Object[]{});
            return;
        }
        // Each null element is reported on its own, so [e1, null, null] produces two errors while
        // e1 itself is not checked further.
        for (NetworkEdge edge : networkEdges) {
            if (edge == null) {
                log.validationError("networkEdge.isNull", new Object[]{"NetworkEdge"});
            }
        }
    }

    /**
     * Reports an empty collection and every null node in it.
     */
    public void validateDeleteNetworkNodes(Collection<NetworkNode> networkNodes) throws ValidationException {
        // Same rule as for edges: one error for a null or empty collection, then return.
        if (networkNodes == null || networkNodes.isEmpty()) {
            log.validationError("networkNode.networkNodeIsNull", new Object[]{});
            return;
        }
        // Each null node adds one error; non-null nodes pass without further checks.
        for (NetworkNode node : networkNodes) {
            if (node == null) {
                log.validationError("networkNode.isNull", new Object[]{"NetworkNode"});
            }
        }
    }

    /**
     * Specification and function lookups run without a policy check.
     */
    public List<NetworkSpecification> getAllNetworkSpecs() throws ValidationException {
        return new NetworkRetriever().getAllNetworkSpecs();
    }

    public List<NetworkNodeSpecification> getAllNetworkNodeSpecs() throws ValidationException {
        return new NetworkRetriever().getAllNetworkNodeSpecs();
    }

    public List<NetworkEdgeSpecification> getAllNetworkEdgeSpecs() throws ValidationException {
        return new NetworkRetriever().getAllNetworkEdgeSpecs();
    }

    public List<NetworkNodeSpecification> getRelatedNetworkNodeSpecs(NetworkSpecification networkSpec) throws ValidationException {
        return new NetworkRetriever().getRelatedNetworkNodeSpecs(networkSpec);
    }

    public List<NetworkEdgeSpecification> getRelatedNetworkEdgeSpecs(NetworkSpecification networkSpec) throws ValidationException {
        return new NetworkRetriever().getRelatedNetworkEdgeSpecs(networkSpec);
    }

    public List<ConnectivityFunction> getServiceNetworkFunctions() throws ValidationException {
        return new NetworkRetriever().getServiceNetworkFunctions();
    }

    public List<Network> findNetwork(NetworkSearchCriteria criteria) throws ValidationException {
        try {
            // Search methods are wrapped so the policy check follows every search, including a
            // failing one.
            return new NetworkRetriever().findNetwork(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This overload takes network criteria but returns edges; the retriever decides how those
     * criteria select them.
     */
    public List<NetworkEdge> findNetworkEdge(NetworkSearchCriteria criteria) throws ValidationException {
        try {
            return new NetworkRetriever().findNetworkEdge(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public List<NetworkEdge> findNetworkEdge(NetworkEdgeSearchCriteria criteria) throws ValidationException {
        try {
            return new NetworkRetriever().findNetworkEdge(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public List<NetworkNode> findNetworkNode(NetworkNodeSearchCriteria criteria) throws ValidationException {
        try {
            return new NetworkRetriever().findNetworkNode(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Lookups by id skip the policy check.
     */
    public Network getNetwork(String id) throws ValidationException {
        return new NetworkRetriever().getNetwork(id);
    }

    public NetworkEdge getNetworkEdge(String id) throws ValidationException {
        return new NetworkRetriever().getNetworkEdge(id);
    }

    public NetworkNode getNetworkNode(String id) throws ValidationException {
        return new NetworkRetriever().getNetworkNode(id);
    }

    /**
     * The inventory entity whose object id is the given one.
     */
    public Persistent getEntity(String id) throws ValidationException {
        // The cast assumes the inherited getObjectById returns a persistent entity for the id; any
        // other object would raise ClassCastException.
        return (Persistent) getObjectById(id);
    }

    public List<NetworkHierarchyUpData> getNetworkHierarchyUp(Network network) throws ValidationException {
        return new NetworkRetriever().getNetworkHierarchyUp(network);
    }

    public void associateNetworkNodeToLogicalDevice(NetworkNode node, Collection<LogicalDevice> devices) throws ValidationException {
        try {
            // Each association call builds a new creator and runs the policy check afterwards,
            // success or not.
            new NetworkCreator().associateNetworkNodeToLogicalDevice(node, devices);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkNodeToNetwork(NetworkNode node, Collection<Network> networks) throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToNetwork(node, networks);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The wildcard lets callers pass lists of any DeviceInterface subtype without copying them.
     */
    public void associateNetworkNodeToDeviceInterface(NetworkNode node, Collection<? extends DeviceInterface> deviceInterfaces)
            throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToDeviceInterface(node, deviceInterfaces);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkNodeToPhysicalDevice(NetworkNode node, Collection<PhysicalDevice> physicalDevices)
            throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToPhysicalDevice(node, physicalDevices);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkNodeToEquipment(NetworkNode node, Collection<Equipment> equipments) throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToEquipment(node, equipments);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkNodeToPhysicalPort(NetworkNode node, Collection<PhysicalPort> physicalPorts) throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToPhysicalPort(node, physicalPorts);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkNodeToParty(NetworkNode node, Collection<Party> parties) throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToParty(node, parties);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkNodeToCustomObject(NetworkNode node, Collection<CustomObject> customObjects) throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToCustomObject(node, customObjects);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkNodeToCustomNetworkAddress(NetworkNode node, Collection<CustomNetworkAddress> addresses)
            throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToCustomNetworkAddress(node, addresses);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Unlike its siblings, this one also declares the reflection exceptions InstantiationException
     * and IllegalAccessException, which come from the creator's place association.
     */
    public void associateNetworkNodeToPlace(NetworkNode node, Collection<GeographicPlace> places)
            throws InstantiationException, IllegalAccessException, ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToPlace(node, places);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkNodeToPropertyLocation(NetworkNode node, Collection<PropertyLocation> propertyLocations)
            throws ValidationException {
        try {
            new NetworkCreator().associateNetworkNodeToPropertyLocation(node, propertyLocations);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkEdgeToCustomObject(NetworkEdge edge, Collection<CustomObject> customObjects) throws ValidationException {
        try {
            new NetworkCreator().associateNetworkEdgeToCustomObject(edge, customObjects);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void associateNetworkEdgeToPipe(NetworkEdge edge, Collection<Pipe> pipes) throws ValidationException {
        try {
            new NetworkCreator().associateNetworkEdgeToPipe(edge, pipes);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void deleteNetNodeLogicalDeviceRel(Collection<NetNodeLogicalDeviceRel> rels) throws ValidationException {
        // Relationship deletes run without validation and without a policy check.
        new NetworkDeleter().deleteNetNodeLogicalDeviceRel(rels);
    }

    public void deleteNetNodePhysicalDeviceRel(Collection<NetNodePhysicalDeviceRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetNodePhysicalDeviceRel(rels);
    }

    public void deleteNetNodeDeviceInterfaceRel(Collection<NetNodeDeviceInterfaceRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetNodeDeviceInterfaceRel(rels);
    }

    public void deleteNetNodeNetworkRel(Collection<NetNodeNetworkRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetNodeNetworkRel(rels);
    }

    public void deleteNetNodeEquipmentRel(Collection<NetNodeEquipmentRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetNodeEquipmentRel(rels);
    }

    public void deleteNetNodePhysicalPortRel(Collection<NetNodePhysicalPortRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetNodePhysicalPortRel(rels);
    }

    public void deletePartyNetworkNodeRel(Collection<PartyNetworkNodeRel> rels) throws ValidationException {
        new NetworkDeleter().deletePartyNetworkNodeRel(rels);
    }

    public void deleteNetNodeCustomObjectRel(Collection<NetNodeCustomObjectRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetNodeCustomObjectRel(rels);
    }

    public void deleteNetNodeCustomNetworkAddressRel(Collection<NetNodeCustomNetworkAddressRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetNodeCustomNetworkAddressRel(rels);
    }

    public void deleteNetEdgeCustomObjectRel(Collection<NetEdgeCustomObjectRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetEdgeCustomObjectRel(rels);
    }

    public void deleteNetEdgePipeRel(Collection<NetEdgePipeRel> rels) throws ValidationException {
        new NetworkDeleter().deleteNetEdgePipeRel(rels);
    }

    public void deletePropertyLocationNetworkNodeRel(Collection<PlaceNetworkNodeRel> rels) throws ValidationException {
        // The method name speaks of property locations, but it deletes through the deleter's
        // general place relationship method, which takes PlaceNetworkNodeRel.
        new NetworkDeleter().deletePlaceNetworkNodeRel(rels);
    }

    public List<NetEdgeCustomObjectRel> updateNetEdgeCustomObjectRel(Collection<NetEdgeCustomObjectRel> rels) throws ValidationException {
        // Relationship updates, like relationship deletes, run without a policy check.
        return new NetworkUpdater().updateNetEdgeCustomObjectRel(rels);
    }

    public List<NetEdgePipeRel> updateNetEdgePipeRel(Collection<NetEdgePipeRel> rels) throws ValidationException {
        return new NetworkUpdater().updateNetEdgePipeRel(rels);
    }

    public List<NetNodeLogicalDeviceRel> updateNetNodeLogicalDeviceRel(Collection<NetNodeLogicalDeviceRel> rels) throws ValidationException {
        return new NetworkUpdater().updateNetNodeLogicalDeviceRel(rels);
    }

    public List<NetNodePhysicalDeviceRel> updateNetNodePhysicalDeviceRel(Collection<NetNodePhysicalDeviceRel> rels) throws ValidationException {
        return new NetworkUpdater().updateNetNodePhysicalDeviceRel(rels);
    }

    public List<NetNodeDeviceInterfaceRel> updateNetNodeDeviceInterfaceRel(Collection<NetNodeDeviceInterfaceRel> rels) throws ValidationException {
        return new NetworkUpdater().updateNetNodeDeviceInterfaceRel(rels);
    }

    public List<NetNodeEquipmentRel> updateNetNodeEquipmentRel(Collection<NetNodeEquipmentRel> rels) throws ValidationException {
        return new NetworkUpdater().updateNetNodeEquipmentRel(rels);
    }

    public List<NetNodePhysicalPortRel> updateNetNodePhysicalPortRel(Collection<NetNodePhysicalPortRel> rels) throws ValidationException {
        return new NetworkUpdater().updateNetNodePhysicalPortRel(rels);
    }

    public List<PartyNetworkNodeRel> updatePartyNetworkNodeRel(Collection<PartyNetworkNodeRel> rels) throws ValidationException {
        return new NetworkUpdater().updatePartyNetworkNodeRel(rels);
    }

    public List<NetNodeCustomObjectRel> updateNetNodeCustomObjectRel(Collection<NetNodeCustomObjectRel> rels) throws ValidationException {
        return new NetworkUpdater().updateNetNodeCustomObjectRel(rels);
    }

    public List<NetNodeCustomNetworkAddressRel> updateNetNodeCustomNetworkAddressRel(Collection<NetNodeCustomNetworkAddressRel> rels)
            throws ValidationException {
        return new NetworkUpdater().updateNetNodeCustomNetworkAddressRel(rels);
    }

    public List<NetNodeNetworkRel> updateNetNodeNetworkRel(Collection<NetNodeNetworkRel> rels) throws ValidationException {
        return new NetworkUpdater().updateNetNodeNetworkRel(rels);
    }

    /**
     * The reverse lookups from an entity to its nodes or edges, and from a node or edge to its
     * entities, all go straight to the retriever.
     */
    public List<NetworkNode> getAssociatedNetworkNodesForALogicalDevice(LogicalDevice logicalDevice) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForALogicalDevice(logicalDevice);
    }

    public List<NetworkNode> getAssociatedNetworkNodesForAPhysicalDevice(PhysicalDevice physicalDevice) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForAPhysicalDevice(physicalDevice);
    }

    public List<NetworkNode> getAssociatedNetworkNodesForANetwork(Network network) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForANetwork(network);
    }

    public List<NetworkNode> getAssociatedNetworkNodesForADeviceInterface(DeviceInterface deviceInterface) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForADeviceInterface(deviceInterface);
    }

    public List<NetworkNode> getAssociatedNetworkNodesForAEquipment(Equipment equipment) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForAEquipment(equipment);
    }

    public List<NetworkNode> getAssociatedNetworkNodesForAPhysicalPort(PhysicalPort physicalPort) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForAPhysicalPort(physicalPort);
    }

    public List<NetworkNode> getAssociatedNetworkNodesForAParty(Party party) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForAParty(party);
    }

    public List<NetworkNode> getAssociatedNetworkNodesForACustomObject(CustomObject customObject) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForACustomObject(customObject);
    }

    public List<NetworkNode> getAssociatedNetworkNodesForACustomNetworkAddress(CustomNetworkAddress address) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkNodesForACustomNetworkAddress(address);
    }

    public List<NetworkEdge> getAssociatedNetworkEdgesForACustomObject(CustomObject customObject) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkEdgesForACustomObject(customObject);
    }

    public List<NetworkEdge> getAssociatedNetworkEdgesForAPipe(Pipe pipe) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworkEdgesForAPipe(pipe);
    }

    public List<LogicalDevice> getAssociatedLogicalDevicesWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedLogicalDevicesWithNetNode(node);
    }

    public List<PhysicalDevice> getAssociatedPhysicalDevicesWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedPhysicalDevicesWithNetNode(node);
    }

    public List<Network> getAssociatedNetworksWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedNetworksWithNetNode(node);
    }

    public List<Equipment> getAssociatedEquipmentsWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedEquipmentsWithNetNode(node);
    }

    public List<DeviceInterface> getAssociatedDeviceInterfacesWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedDeviceInterfacesWithNetNode(node);
    }

    public List<PhysicalPort> getAssociatedPhysicalPortsWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedPhysicalPortsWithNetNode(node);
    }

    public List<Party> getAssociatedPartiesWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedPartiesWithNetNode(node);
    }

    public List<CustomObject> getAssociatedCustomObjectsWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedCustomObjectsWithNetNode(node);
    }

    public List<CustomNetworkAddress> getAssociatedCustomNetworkAddressesWithNetNode(NetworkNode node) throws ValidationException {
        return new NetworkRetriever().getAssociatedCustomNetworkAddressesWithNetNode(node);
    }

    public List<CustomObject> getAssociatedCustomObjectsWithNetEdge(NetworkEdge edge) throws ValidationException {
        return new NetworkRetriever().getAssociatedCustomObjectsWithNetEdge(edge);
    }

    public List<Pipe> getAssociatedPipesWithNetEdge(NetworkEdge edge) throws ValidationException {
        return new NetworkRetriever().getAssociatedPipesWithNetEdge(edge);
    }

    /**
     * Adds each pipe to the network as an edge between the nodes of the device interfaces its A
     * and Z ends terminate on; an interface not yet on the canvas gets a new node. The new edges
     * are added to networkEdges, the end nodes (A then Z, per pipe) are returned.
     */
    public List<NetworkNode> addConnectivityNodesAndEdges(Network network, List<Pipe> pipes, List<NetworkEdge> networkEdges)
            throws ValidationException {
        // The result list is built even for empty input, so callers always get a list, never null.
        List<NetworkNode> endNodes = new ArrayList<NetworkNode>();
        if (pipes == null || pipes.isEmpty()) {
            return endNodes;
        }
        try {
            // With includeDevices false only device interfaces, networks and places count as
            // already on the canvas; that is enough here because pipes end on device interfaces.
            HashMap<Persistent, NetworkNode> existingNodes = getNodeRelatedEntities(network, false);
            // Pipes already linked to an edge of the network are found here, so a pipe is never
            // drawn twice.
            HashMap<Persistent, NetworkEdge> existingEdges = getEdgeRelatedEntities(network);
            for (Pipe pipe : pipes) {
                // A pipe that already has an edge is reported through log.validationException
                // before any node or edge is made for it.
                if (existingEdges.containsKey(pipe)) {
                    log.validationException("network.connectivityAlreadyAssociated", new IllegalStateException());
                }
                // Holds the A node, then the Z node, which is the order createConnectivityEdge
                // reads them back with get(0) and get(1).
                List<NetworkNode> ends = new ArrayList<NetworkNode>(2);
                // The array fixes the order: A end first, then Z end.
                for (PipeTerminationPoint endPoint : new PipeTerminationPoint[]{ConnectivityUtils.getAEndPoint(pipe),
                        ConnectivityUtils.getZEndPoint(pipe)}) {
                    // Both assigned and pending-assign terminations count, so a pipe still being
                    // set up can be placed on the canvas.
                    List<DeviceInterface> dis = ConnectivityUtils.getTerminatedToDeviceInterfaces(endPoint,
                            AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                    // An end that terminates on no device interface is reported through
                    // log.validationException with the pipe's display info.
                    if (dis == null || dis.isEmpty()) {
                        log.validationException("network.deviceInterfaceRequired", new IllegalArgumentException(),
                                pipe.getDisplayInfo());
                    }
                    // Only the first interface an end terminates on becomes that end's node; any
                    // others are ignored.
                    DeviceInterface di = dis.get(0);
                    NetworkNode node = existingNodes.get(di);
                    if (node == null) {
                        node = addConnectivityNode(network, di);
                        associateConnectivityRelatedEntity(di, node);
                        // Registering the new node lets the Z end or a later pipe reuse it: for P1
                        // from di1 to di2 and P2 from di2 to di3, nodes n1, n2, n3 are made once
                        // and the result is [n1, n2, n2, n3].
                        existingNodes.put(di, node);
                    }
                    ends.add(node);
                }
                // A single-entry map, so the edge createConnectivityEdge returns is this pipe's
                // edge.
                HashMap<Pipe, List> newEdge = new HashMap<Pipe, List>();
                newEdge.put(pipe, ends);
                NetworkEdge edge = createConnectivityEdge(network, newEdge);
                // Recording the edge makes a pipe listed twice in pipes fail the check above on
                // its second pass.
                existingEdges.put(pipe, edge);
                // The caller's list is appended to, so it must be modifiable.
                networkEdges.add(edge);
                endNodes.addAll(ends);
            }
            return endNodes;
        } finally {
            // This finally block and the one in createConnectivityEdge both run, so a call here
            // checks the policy more than once.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Makes, for each pipe of the map, an edge of the network between the two nodes its list
     * holds (A, then Z) and links the pipe to it. Returns the last edge made.
     */
    public NetworkEdge createConnectivityEdge(Network network, HashMap<Pipe, List> pipesIntfsMap) throws ValidationException {
        NetworkEdge edge = null;
        try {
            // HashMap iteration order is not defined, so with several pipes the returned edge is
            // whichever comes last; callers that need a pipe's edge pass one entry, as
            // addConnectivityNodesAndEdges does.
            for (Map.Entry<Pipe, List> entry : pipesIntfsMap.entrySet()) {
                Pipe pipe = entry.getKey();
                // Each list must hold at least two NetworkNode elements; the raw type means a
                // wrong element type surfaces only as ClassCastException at the cast below.
                List nodes = entry.getValue();
                // Connectivities are named on the canvas by their connectivity identifier, other
                // pipes by their name.
                String name = pipe instanceof Connectivity ? ((Connectivity) pipe).getConnectivityIdentifier() : pipe.getName();
                edge = createEdge(network, (NetworkNode) nodes.get(0), (NetworkNode) nodes.get(1), name,
                        EdgeAssocType.CONNECTIVITY, Collections.singletonList(pipe));
            }
            return edge;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Cross-connects the first interfaces to the second ones (interface bound) and puts an edge
     * for the cross connects between the two given nodes.
     */
    public NetworkEdge createCrossConnectNetworkEdge(Network network, List<NetworkNode> netNodes, List<DeviceInterface> first,
                                                     List<DeviceInterface> second) throws ValidationException {
        try {
            // The connectivity manager pairs the two interface lists; INTERFACE_BOUND ties the
            // cross connects' life cycle to the interfaces.
            List<CrossConnect> crossConnects = PersistenceHelper.makeConnectivityManager().createCrossConnects(first, second,
                    InterConnectionLifeCycleBinding.INTERFACE_BOUND);
            // Errors reported while creating the cross connects end the call with null and no
            // edge; the finally block still checks the policy.
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            if (crossConnects == null || crossConnects.isEmpty()) {
                // The message names the first interface of each list, so both lists must be
                // non-empty when this line is reached.
                log.validationError("network.crossConnectNotFound",
                        new Object[]{first.get(0).getDisplayInfo(), second.get(0).getDisplayInfo()});
                return null;
            }
            // The edge takes the first cross connect's name but carries all of them as pipes; the
            // copy into a List of Pipe is needed because a List of CrossConnect is not one,
            // generics being invariant.
            return createEdge(network, netNodes.get(0), netNodes.get(1), crossConnects.get(0).getName(),
                    EdgeAssocType.CROSS_CONNECT, new ArrayList<Pipe>(crossConnects));
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Creates an edge of the network between the two nodes, with a sequence id, and links the
     * pipes to it.
     */
    private NetworkEdge createEdge(Network network, NetworkNode nodeA, NetworkNode nodeZ, String name,
                                   EdgeAssocType assocType, List<Pipe> pipes) throws ValidationException {
        // One creator serves the relationships, the edge and the pipe links of this edge.
        NetworkCreator creator = new NetworkCreator();
        Set<NetNodeNetEdgeRel> rels = new HashSet<NetNodeNetEdgeRel>();
        // One NetNodeNetEdgeRel is persisted per end before the edge exists; the HashSet does not
        // keep the A, Z order, so the ends are not told apart by position afterwards.
        for (NetworkNode node : new NetworkNode[]{nodeA, nodeZ}) {
            NetNodeNetEdgeRel rel = createEntity(creator.makeNetNodeNetEdgeRel());
            rel.setNetworkNode(node);
            rels.add(rel);
        }
        NetworkEdge edge = creator.makeNetworkEdge();
        // The edge id is the next value of the NetworkEdge sequence as a string, such as 1005
        // becoming "1005".
        edge.setId("" + PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(NetworkEdge.class)));
        edge.setName(name);
        edge.setNetwork(network);
        edge.setEdgeAssocType(assocType);
        edge.setNetworkNodes(rels);
        // The edge is persisted before its pipes are linked, because the link needs the edge the
        // creator returns.
        List<NetworkEdge> edges = creator.createNetworkEdge(Collections.singletonList(edge));
        if (edges == null || edges.isEmpty()) {
            // When the creator returns nothing, null is returned and no pipe is linked.
            return null;
        }
        edge = edges.get(0);
        if (pipes != null && !pipes.isEmpty()) {
            // Empty or null pipe lists leave the edge with no pipe, as cloneNetwork does for edges
            // that had none.
            creator.associateNetworkEdgeToPipe(edge, pipes);
        }
        return edge;
    }

    /**
     * Creates a node of the network for a connectivity-related entity: its name and node type
     * follow the entity (flow interface, device interface, network, property location, logical
     * device). The entity itself is linked by associateConnectivityRelatedEntity.
     */
    protected NetworkNode addConnectivityNode(Network network, Persistent entity) throws ValidationException {
        NetworkNode node = makeNetworkNode();
        // Node ids come from the NetworkNode sequence the same way edge ids do in createEdge.
        node.setId("" + PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(NetworkNode.class)));
        node.setNetwork(network);
        // FlowInterface is tested first, so an entity that is both a flow interface and a device
        // interface gets a flow interface node type.
        if (entity instanceof FlowInterface) {
            node.setName(((FlowInterface) entity).getName());
            // A flow interface without a specification is treated like one with no termination
            // type.
            TerminationType termination = ((FlowInterface) entity).getSpecification() == null ? null
                    : ((FlowInterface) entity).getSpecification().getTerminationType();
            // UNKNOWN or no termination gives FLOW_INTERFACE; otherwise the constant is built from
            // the termination's name, so a termination X needs NodeType.FLOW_INTERFACE_X, as
            // Enum.valueOf throws IllegalArgumentException for a name with no constant.
            node.setNodeType(termination == null || termination == TerminationType.UNKNOWN ? NodeType.FLOW_INTERFACE
                    : NodeType.valueOf("FLOW_INTERFACE_" + termination.name()));
        } else if (entity instanceof DeviceInterface) {
            node.setName(((DeviceInterface) entity).getName());
            node.setNodeType(NodeType.DEVICE_INTERFACE);
        } else if (entity instanceof Network) {
            node.setName(((Network) entity).getName());
            node.setNodeType(NodeType.NETWORK);
        } else if (entity instanceof PropertyLocation) {
            node.setName(((PropertyLocation) entity).getName());
            node.setNodeType(NodeType.PROPERTY_LOCATION);
        } else if (entity instanceof LogicalDevice) {
            node.setName(((LogicalDevice) entity).getName());
            node.setNodeType(NodeType.LOGICAL_DEVICE);
        }
        List<NetworkNode> nodes = new NetworkCreator().createNetworkNode(Collections.singletonList(node));
        // Returns null when the creator returns nothing; addConnectivityNodesAndEdges stores
        // whatever comes back as the node of the interface.
        return nodes == null || nodes.isEmpty() ? null : nodes.get(0);
    }

    /**
     * Links the entity a connectivity node was made for to that node, by the entity's kind.
     */
    protected void associateConnectivityRelatedEntity(Persistent entity, NetworkNode node) throws ValidationException {
        NetworkCreator creator = new NetworkCreator();
        // Types are tested in the order device interface, network, property location, logical
        // device; the first match decides, and an entity of any other kind is not linked.
        if (entity instanceof DeviceInterface) {
            creator.associateNetworkNodeToDeviceInterface(node, Collections.singletonList((DeviceInterface) entity));
        } else if (entity instanceof Network) {
            creator.associateNetworkNodeToNetwork(node, Collections.singletonList((Network) entity));
        } else if (entity instanceof PropertyLocation) {
            creator.associateNetworkNodeToPropertyLocation(node, Collections.singletonList((PropertyLocation) entity));
        } else if (entity instanceof LogicalDevice) {
            creator.associateNetworkNodeToLogicalDevice(node, Collections.singletonList((LogicalDevice) entity));
        }
    }

    /**
     * Maps each entity linked to a node of the network (device interfaces, networks and places;
     * with includeDevices also logical and physical devices, equipment and ports) to its node.
     */
    protected HashMap<Persistent, NetworkNode> getNodeRelatedEntities(Network network, boolean includeDevices) {
        HashMap<Persistent, NetworkNode> entities = new HashMap<Persistent, NetworkNode>();
        // Reattaching the network before reading its collections lets the nested relationships be
        // walked.
        network = (Network) network.connect();
        for (NetworkNode node : network.getNetworkNodes()) {
            // Entities are keys by their own equals and hashCode; an entity linked to two nodes
            // maps to whichever node comes later in the iteration.
            for (NetNodeDeviceInterfaceRel rel : node.getDeviceInterface()) {
                entities.put(rel.getDeviceInterface(), node);
            }
            for (NetNodeNetworkRel rel : node.getNetNodeNetwork()) {
                entities.put(rel.getNetwork(), node);
            }
            // Places are keyed by the geographic place of the relationship.
            for (PlaceNetworkNodeRel rel : node.getPlace()) {
                entities.put(rel.getGeographicPlace(), node);
            }
            // Device-side links are indexed only on request; addConnectivityNodesAndEdges asks for
            // them not to be.
            if (includeDevices) {
                for (NetNodeLogicalDeviceRel rel : node.getLogicalDevice()) {
                    entities.put(rel.getLogicalDevice(), node);
                }
                for (NetNodePhysicalDeviceRel rel : node.getPhysicalDevice()) {
                    entities.put(rel.getPhysicalDevice(), node);
                }
                for (NetNodeEquipmentRel rel : node.getEquipment()) {
                    entities.put(rel.getEquipment(), node);
                }
                for (NetNodePhysicalPortRel rel : node.getPhysicalPort()) {
                    entities.put(rel.getPhysicalPort(), node);
                }
            }
        }
        return entities;
    }

    /**
     * Maps each pipe and custom object linked to an edge of the network to its edge.
     */
    protected HashMap<Persistent, NetworkEdge> getEdgeRelatedEntities(Network network) {
        HashMap<Persistent, NetworkEdge> entities = new HashMap<Persistent, NetworkEdge>();
        // Reattached for the same reason as in getNodeRelatedEntities; a pipe or custom object on
        // two edges maps to the later one.
        network = (Network) network.connect();
        for (NetworkEdge edge : network.getNetworkEdges()) {
            for (NetEdgePipeRel rel : edge.getPipe()) {
                entities.put(rel.getPipe(), edge);
            }
            for (NetEdgeCustomObjectRel rel : edge.getCustomObject()) {
                entities.put(rel.getCustomObject(), edge);
            }
        }
        return entities;
    }

    /**
     * The edges that end on the node.
     */
    protected Set<NetworkEdge> getNetworkEdgesOnNode(NetworkNode node) {
        Set<NetworkEdge> edges = new HashSet<NetworkEdge>();
        // Walks the node's edge relationships, so the set holds each edge once even if the node
        // appears on it twice.
        for (NetNodeNetEdgeRel rel : node.getNetworkEdges()) {
            edges.add(rel.getNetworkEdge());
        }
        return edges;
    }

    /**
     * Flow interface nodes are deleted without touching configuration items while a business
     * interaction is completing: the completion itself settles the items.
     */
    protected boolean isSkipConfigurationItems() {
        // Read from the current user environment, so the answer depends on the calling request,
        // not on the nodes.
        return UserEnvironmentFactory.getUserEnvironment().isBusinessInteractionCompleting();
    }

    /**
     * Deletes the flow interface nodes and their device interface links, leaving configuration
     * items alone.
     */
    protected void deleteFlowInterfacesWithoutItems(List<NetworkNode> nodes) throws ValidationException {
        List<NetNodeDeviceInterfaceRel> rels = new ArrayList<NetNodeDeviceInterfaceRel>();
        for (NetworkNode node : nodes) {
            // Each node is reattached before its interface links are read; links of all nodes go
            // to the deleter in one call.
            rels.addAll(((NetworkNode) node.connect()).getDeviceInterface());
        }
        if (!rels.isEmpty()) {
            // Links are deleted before the nodes, and the call is skipped when no node had any.
            new NetworkDeleter().deleteNetNodeDeviceInterfaceRel(rels);
        }
        processDeleteNetworkNodes(nodes);
    }

    /**
     * Unallocates the items of the network's in-progress configuration that assign the flow
     * interfaces of the nodes, then deletes the nodes.
     */
    protected void unallocateAndDeleteFlowInterfaces(List<NetworkNode> nodes) throws ValidationException {
        List<NetworkConfigurationItem> items = new ArrayList<NetworkConfigurationItem>();
        for (NetworkNode node : nodes) {
            // Reattaching gives access to the node's network and its interface links.
            node = (NetworkNode) node.connect();
            NetworkConfigurationVersion ncv = getConfiguration(node.getNetwork(), BusinessInteractionState.IN_PROGRESS);
            // A node whose network has no in-progress configuration adds no items but is still
            // deleted below.
            if (ncv == null) {
                continue;
            }
            // Of the in-progress configuration's flow-interface items, only those assigning an
            // interface linked to this node are kept.
            for (NetworkConfigurationItem item : NetworkUtils.findAssignedFlowInterfaceItems(ncv)) {
                Persistent resource = item.getAssignment().getResource();
                for (NetNodeDeviceInterfaceRel rel : node.getDeviceInterface()) {
                    // The contains check keeps an item once even when several nodes or links point
                    // to the same interface.
                    if (rel.getDeviceInterface().equals(resource) && !items.contains(item)) {
                        items.add(item);
                    }
                }
            }
        }
        if (!items.isEmpty()) {
            // Items are released before the nodes go; if the release reports errors, nothing is
            // deleted.
            unallocateInventoryConfigurationItems(items);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
        }
        // Also reached when no item was found, so nodes are deleted whether or not they had
        // allocations.
        deleteFlowInterfacesWithoutItems(nodes);
    }

    /**
     * The first configuration version of the network in the given state, or null.
     */
    public NetworkConfigurationVersion getConfiguration(Network network, BusinessInteractionState state) {
        // The first match in the collection's iteration order wins; state must not be null, since
        // equals is called on it, while a version without admin state simply never matches.
        for (NetworkConfigurationVersion version : network.getConfigurations()) {
            if (state.equals(version.getAdminState())) {
                return version;
            }
        }
        return null;
    }

    /**
     * The first configuration version of the interface in the given state, or null.
     */
    protected DeviceInterfaceConfigurationVersion getConfiguration(DeviceInterface deviceInterface, BusinessInteractionState state) {
        // Delegates so subclasses can use the same overloaded name for networks and interfaces.
        return ConnectivityUtils.getConfiguration(deviceInterface, state);
    }

    /**
     * The first item of the configuration with the given spec that holds no entity yet, or null.
     */
    protected NetworkConfigurationItem findAvailableNetworkConfigurationItem(NetworkConfigurationVersion ncv,
                                                                            InventoryConfigurationSpec configSpec) {
        Finder f = PersistenceHelper.makeFinder();
        try {
            f.setResultClass(NetworkConfigurationItem.class);
            // The filter keeps only this configuration's items with no target entity class and a
            // zero reference, that is items holding nothing; the spec is then compared in Java.
            f.setJPQLFilter("o.toEntityClass IS NULL AND o.toEntityRef = 0 AND o.configuration = :pConfiguration");
            f.setParameters(new String[]{"pConfiguration"}, new Object[]{ncv});
            Collection<NetworkConfigurationItem> items = f.findMatches();
            for (NetworkConfigurationItem item : items) {
                // The first free item in finder order whose spec equals the requested one is
                // returned.
                if (item.getConfigSpec().equals(configSpec)) {
                    return item;
                }
            }
            return null;
        } finally {
            // The finder is closed in finally, also when an item is returned early.
            f.close();
        }
    }

    /**
     * Assigns the resource to the item with no reservation.
     */
    public <E extends InventoryConfigurationItem> Assignment assignResource(E item, ConsumableResource resource)
            throws ValidationException {
        // Passes null for the two remaining arguments of the four-argument overload.
        return assignResource(item, resource, null, null);
    }

    /**
     * References the entity from the item as it is: no federation, no flush, and the business
     * interaction context is left as the reference leaves it.
     */
    protected <E extends InventoryConfigurationItem> ConfigurationReference referenceEntityOnly(E item, ConfigurationReferenceEnabled entity)
            throws ValidationException {
        // Validation only reports; the hasErrors check stops processing, returning null, when any
        // error is in the feedback.
        validateReferenceEntity(item, entity);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        return processReferenceEntity(item, entity);
    }

    /**
     * Pipes added to a network are used as given; a subclass links federated ones to their source.
     */
    public List<Pipe> addFederatedConnectivity(List<Pipe> connectivities) throws ValidationException {
        // The list comes back unchanged, same object, so the caller's pipes are used as they are.
        return connectivities;
    }

    /**
     * Flow identifiers are referenced from flow interface configurations only in virtual
     * networks, which override this; here none is.
     */
    public boolean isFlowIdentifierReferenced(FlowInterface flowInterface, FlowIdentifier flowIdentifier) {
        return false;
    }

    /**
     * Puts a PLANNED edge in service (INSTALLED).
     */
    public void transitionNetworkEdgeFromPlannedToActive(NetworkEdge edge) {
        // Only PLANNED changes; every other state is left as it is, so calling twice is harmless.
        if (InventoryState.PLANNED.equals(edge.getAdminState())) {
            edge.setAdminState(InventoryState.INSTALLED);
        }
    }

    /**
     * Puts a PLANNED node in service (INSTALLED).
     */
    public void transitionNetworkNodeFromPlannedToActive(NetworkNode node) {
        // Same rule as for edges: only a PLANNED node becomes INSTALLED.
        if (InventoryState.PLANNED.equals(node.getAdminState())) {
            node.setAdminState(InventoryState.INSTALLED);
        }
    }

    /**
     * Copies the network, its nodes with their links and its edges with their pipes and custom
     * objects, into a new network whose id is the source id plus a sequence number.
     */
    public Network cloneNetwork(Network source) throws ValidationException {
        // The source is reattached so its nodes, edges and their relationships can be read.
        source = (Network) source.connect();
        NetworkCreator creator = new NetworkCreator();
        Network clone = makeNetwork(source.getSpecification());
        // The clone id joins the source id and the next Network sequence value: source "N1" with
        // sequence 42 gives "N1-42".
        clone.setId(source.getId() + "-" + PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(Network.class)));
        clone.setName(source.getName());
        clone.setDescription(source.getDescription());
        // The clone is persisted first because every node and edge copy points to it.
        clone = createEntity(clone);
        Map<NetworkNode, NetworkNode> nodeMap = new HashMap<NetworkNode, NetworkNode>();
        for (NetworkNode node : source.getNetworkNodes()) {
            NetworkNode copy = makeNetworkNode();
            // Node copies are keyed by the clone id: node "7" of clone "N1-42" becomes "N1-42-7",
            // which keeps copies of different clones apart.
            copy.setId(clone.getId() + "-" + node.getId());
            copy.setName(node.getName());
            copy.setSpecification(node.getSpecification());
            copy.setNodeType(node.getNodeType());
            // The node's admin state is copied as it is, so a PLANNED node stays PLANNED in the
            // clone.
            copy.setAdminState(node.getAdminState());
            copy.setNetwork(clone);
            // The copy is persisted before its links, because each association needs the created
            // node.
            copy = creator.createNetworkNode(Collections.singletonList(copy)).get(0);
            // Every kind of node link is copied one entity at a time; the linked entities
            // themselves are shared, not copied.
            for (NetNodeLogicalDeviceRel rel : node.getLogicalDevice()) {
                creator.associateNetworkNodeToLogicalDevice(copy, Collections.singletonList(rel.getLogicalDevice()));
            }
            for (NetNodeDeviceInterfaceRel rel : node.getDeviceInterface()) {
                creator.associateNetworkNodeToDeviceInterface(copy, Collections.singletonList(rel.getDeviceInterface()));
            }
            for (NetNodePhysicalDeviceRel rel : node.getPhysicalDevice()) {
                creator.associateNetworkNodeToPhysicalDevice(copy, Collections.singletonList(rel.getPhysicalDevice()));
            }
            for (NetNodeEquipmentRel rel : node.getEquipment()) {
                creator.associateNetworkNodeToEquipment(copy, Collections.singletonList(rel.getEquipment()));
            }
            for (NetNodePhysicalPortRel rel : node.getPhysicalPort()) {
                creator.associateNetworkNodeToPhysicalPort(copy, Collections.singletonList(rel.getPhysicalPort()));
            }
            for (NetNodeNetworkRel rel : node.getNetNodeNetwork()) {
                creator.associateNetworkNodeToNetwork(copy, Collections.singletonList(rel.getNetwork()));
            }
            for (PartyNetworkNodeRel rel : node.getParty()) {
                creator.associateNetworkNodeToParty(copy, Collections.singletonList(rel.getParty()));
            }
            for (NetNodeCustomObjectRel rel : node.getCustomObject()) {
                creator.associateNetworkNodeToCustomObject(copy, Collections.singletonList(rel.getCustomObject()));
            }
            for (NetNodeCustomNetworkAddressRel rel : node.getCustomNetworkAddress()) {
                creator.associateNetworkNodeToCustomNetworkAddress(copy, Collections.singletonList(rel.getCustomNetworkAddress()));
            }
            for (PlaceNetworkNodeRel rel : node.getPlace()) {
                // A place relationship with a property location is redone as a property location
                // link, any other as a plain place link.
                if (rel.getPropertyLocation() != null) {
                    creator.associateNetworkNodeToPropertyLocation(copy, Collections.singletonList(rel.getPropertyLocation()));
                } else {
                    creator.associateNetworkNodeToPlace(copy, Collections.singletonList(rel.getGeographicPlace()));
                }
            }
            // The map lets the edge copies below point at the copied nodes rather than the source
            // ones.
            nodeMap.put(node, copy);
        }
        for (NetworkEdge edge : source.getNetworkEdges()) {
            List<NetworkNode> ends = new ArrayList<NetworkNode>(2);
            // Ends come in the order the edge's relationship set yields them, and an end node not
            // among the source's nodes maps to null.
            for (NetNodeNetEdgeRel rel : edge.getNetworkNodes()) {
                ends.add(nodeMap.get(rel.getNetworkNode()));
            }
            List<Pipe> pipes = new ArrayList<Pipe>();
            for (NetEdgePipeRel rel : edge.getPipe()) {
                pipes.add(rel.getPipe());
            }
            // createEdge gives the copy a new sequence id, the source's name and association type,
            // and the same pipes; ends.get(1) needs the source edge to have two node
            // relationships.
            NetworkEdge copy = createEdge(clone, ends.get(0), ends.get(1), edge.getName(), edge.getEdgeAssocType(), pipes);
            List<CustomObject> customObjects = new ArrayList<CustomObject>();
            for (NetEdgeCustomObjectRel rel : edge.getCustomObject()) {
                customObjects.add(rel.getCustomObject());
            }
            // Custom objects are linked only when the edge copy was created.
            if (copy != null && !customObjects.isEmpty()) {
                creator.associateNetworkEdgeToCustomObject(copy, customObjects);
            }
        }
        return clone;
    }
}
