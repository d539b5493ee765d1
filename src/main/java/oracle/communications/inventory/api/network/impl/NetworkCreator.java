/*
 * Creates networks, network nodes, network edges and map profiles, plus the relationship entities
 * that link a node or edge to devices, ports, places, parties, custom objects or pipes. Each
 * create entry point validates its batch and returns null once FeedbackProviderImpl.hasErrors()
 * reports an error. Otherwise it passes the batch to a process step that persists or reconnects
 * the entities. Every node association method rejects empty, null-element or multi-element input,
 * compares oids for repeats, refreshes the target, checks it with NetworkUtils, then creates and
 * links the relationship. Most of them also refuse a node that already holds a counted
 * association, and device and TDM pipe associations realign the node's property-location links.
 */
package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.GeographicPlace;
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
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEdgeSpecification;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkNodeCharacteristic;
import oracle.communications.inventory.api.entity.NetworkNodeRole;
import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyNetworkNodeRel;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.PlaceRole;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Create methods for network entities
 */
public class NetworkCreator extends NetworkMaintainer {
	/**
	 * Read once when the instance is built, so a log level changed later is not picked up by this
	 * creator; it guards the debug calls in the make and map-profile methods.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	/**
	 * Non-final and static, so an assignment made through any subclass or instance changes the
	 * value seen by every instance.
	 */
	protected static String logicalDeviceObject = "com.metasolv.impl.entity.LogicalDeviceDAO";

	/**
	 * Performs validations on create Networks. Checks is Network and Network Id is null.
	 * 
	 * @param networks
	 *            collection of networks
	 * @throws ValidationException
	 */
	@SuppressWarnings("hiding")
	protected void validateCreateNetworks(Collection<? extends Network> networks) throws ValidationException {
		// The emptiness check runs before the loop reads any element, so an empty batch is
		// reported up front.
		if (Utils.isEmpty(networks)) {
			log.validationException("network.networkIsNull", new IllegalArgumentException());
		}
		for (Network network : networks) {
			// Network Id is required when there is no network specification or the
			// specification has been configured to enter ID Manually, AND Network Id is empty
			if ((network.getSpecification() == null || network.getSpecification().getEnterIdManually()) && Utils.isEmpty(network.getId())) {
				// Recorded as an error rather than ending the loop, so every network in the batch
				// is checked and has its specification refreshed; createNetwork then stops on
				// hasErrors. Example: a network with no specification and an empty id is reported
				// here, while one whose specification has enterIdManually false is left for
				// createNetwork to give a generated id.
				log.validationError("Network.idRequired", new Object[]{network.getId()});
			}
			// Replaces the caller's specification with the one returned by refresh, so the
			// getEnterIdManually check in createNetwork reads the persisted setting.
			network.setSpecification(this.refresh(network.getSpecification()));
		}
	}

	/**
	 * Looks up stored networks by the given id and reports Network.already.exists on any match.
	 * createNetwork calls it after id generation, so a generated id is checked too. The Finder is
	 * closed in finally, so it is released even if a report ends the call.
	 */
	private void validateNetworkId(Network network) throws ValidationException {
		Finder f = PersistenceHelper.makeFinder();
		try {
			Collection<Network> ntwkList = f.findById(Network.class, network.getId());
			if (!Utils.isEmpty(ntwkList)) {
				log.validationException("Network.already.exists", new IllegalStateException(), network.getId());
			}
		} finally {
			if (f != null) {
				f.close();
				f = null;
			}
		}
	}

	/**
	 * Performs validations on create Network Edge. Checks is NetworkEdge and NetworkEdge Id is null.
	 * 
	 * @param ntwkEdges
	 *            collection of networkEdges that needs to be validated
	 * @throws ValidationException
	 */
	protected void validateCreateNetworkEdges(Collection<NetworkEdge> ntwkEdges) throws ValidationException {
		// Same ordering as validateCreateNetworks: an empty batch is reported before any edge is
		// read.
		if (Utils.isEmpty(ntwkEdges)) {
			log.validationException("networkEdge.networkEdgeIsNull", new IllegalArgumentException());
		}

		// One Finder serves every id lookup in the batch and is closed in finally whatever happens
		// in the loop.
		Finder f = PersistenceHelper.makeFinder();
		try {
			for (NetworkEdge ntwkEdge : ntwkEdges) {
				// validateEdgeId has already recorded a missing id or a stored edge with the same
				// id. Such an edge is skipped and keeps its unrefreshed specification, while the
				// remaining edges are still checked.
				if (!validateEdgeId(ntwkEdge.getId(), "NetworkEdge", f)) {
					continue;
				}
				ntwkEdge.setSpecification(this.refresh(ntwkEdge.getSpecification()));
			}
		} finally {
			if (f != null) {
				f.close();
				f = null;
			}
		}
	}

	/**
	 * Checks each network's id against stored networks only; ids repeated inside the collection
	 * itself are not compared, unlike the edge and node variants. An empty collection returns at
	 * once without a report, and a null element is reported and skipped.
	 */
	private void validateNetworkDuplicateIds(Collection<Network> networks) throws ValidationException {
		if (Utils.isEmpty(networks)) {
			return;
		}

		Finder f = PersistenceHelper.makeFinder();
		for (Network network : networks) {
			// A ValidationException from one network's checks is caught inside the loop, so the
			// remaining networks are still looked up.
			try {
				if (network == null) {
					log.validationError("network.isNull", new Object[]{"Network"});
					continue;
				}
				if (network.getId() != null) {
					Collection<Network> ntwkList = f.findById(Network.class, network.getId());
					if (!Utils.isEmpty(ntwkList)) {
						log.validationError("network.networkDuplicate", new Object[]{network.getId()});
					}
				}

			} catch (ValidationException e) {
			}
		}
	}

	/**
	 * Runs two checks per edge. A stored edge with the same id is reported with
	 * networkEdge.networkEdgeDuplicate. A repeat within the batch is reported with the caller's
	 * msg key and with param as its first argument. Example: ids E1, E2, E1 with nothing stored
	 * reports msg once, for the third element, with arguments param and "E1".
	 */
	protected void validateNetworkEdgeDuplicateIds(Collection<NetworkEdge> networkEdges, String msg, String param) throws ValidationException {
		if (Utils.isEmpty(networkEdges)) {
			return;
		}

		HashSet<String> idSet = new HashSet<>();
		Finder f = PersistenceHelper.makeFinder();

		try {
			for (NetworkEdge networkEdge : networkEdges) {
				if (networkEdge == null) {
					log.validationError("networkEdge.isNull", new Object[]{"NetworkEdge"});
					continue;
				}
				if (networkEdge.getId() != null) {
					Collection<NetworkEdge> ntwkEdgeList = f.findById(NetworkEdge.class, networkEdge.getId());
					if (!Utils.isEmpty(ntwkEdgeList)) {
						log.validationError("networkEdge.networkEdgeDuplicate", new Object[]{networkEdge.getId()});
					}
				}
				// A null id skips the database lookup above but still goes into the set, so two
				// edges with null ids count as an in-batch repeat.
				if (!idSet.add(networkEdge.getId())) {
					log.validationError(msg, new Object[]{param, networkEdge.getId()});
				}
			}
		} finally {
			if (f != null) {
				f.close();
				f = null;
			}
		}
	}

	/**
	 * Processes Network entities to create a new entries into the database
	 * 
	 * @param networks
	 *            the networks that needs to be added
	 * @return List containing the created networks
	 * @throws ValidationException
	 */
	@SuppressWarnings("hiding")
	protected List<Network> processCreateNetworks(Collection<? extends Network> networks, Collection<NetworkNode> ntwkNodes, Collection<NetworkEdge> ntwkEdges)
			throws ValidationException {

		// The result is sized to the input. Each network is created if new, reconnected if
		// detached, and otherwise used as given, before the shared node and edge collections are
		// attached to it.
		List<Network> newNetworks = new ArrayList<>(networks.size());

		for (Network ntwk : networks) {
			if (this.isNew(ntwk) && !this.isPersistent(ntwk)) {
				ntwk = this.createEntity(ntwk);
				if (FeedbackProviderImpl.hasErrors()) {
					return null;
				}
				// Create all roles configured to be auto-generated
				createAutoGeneratedRoles(ntwk);
			} else if (this.isDetached(ntwk)) {
				// A detached network is reattached through connect, and the returned instance is
				// the one linked to nodes and edges and added to the result.
				ntwk = this.connect(ntwk);
			}

			// The same ntwkNodes and ntwkEdges are copied for every network in the batch, so with
			// several networks each node and edge ends up pointing at the last network processed.
			// Null collections become empty copies.
			ArrayList<NetworkNode> nodes = new ArrayList<>();
			ArrayList<NetworkEdge> edges = new ArrayList<>();
			if (ntwkNodes != null) {
				nodes.addAll(ntwkNodes);
			}
			if (ntwkEdges != null) {
				edges.addAll(ntwkEdges);
			}
			// Nodes go into a HashSet, so a node passed twice is kept once; edges go into a list
			// and repeats stay.
			HashSet<NetworkNode> result_nodes = new HashSet<>();
			ArrayList<NetworkEdge> result_edges = new ArrayList<>();

			if (nodes != null && !nodes.isEmpty()) {
				for (NetworkNode ntwkNode : nodes) {
					if (this.isNew(ntwkNode) && !this.isPersistent(ntwkNode)) {
						// Unlike the network branch above, hasErrors is not checked after a node
						// is created here.
						ntwkNode = this.createEntity(ntwkNode);
						// Create all roles configured to be auto-generated
						createAutoGeneratedRoles(ntwkNode);
					} else if (this.isDetached(ntwkNode)) {
						ntwkNode = this.connect(ntwkNode);
					}
					// The node linked here is the created or reconnected instance, which need not
					// be the object the caller passed.
					ntwkNode.setNetwork(ntwk);
					result_nodes.add(ntwkNode);
				}
			}
			// The network receives a set built in this pass that holds only the nodes given to
			// this call, or an empty set when none were given.
			ntwk.setNetworkNodes(result_nodes);

			if (edges != null && !edges.isEmpty()) {
				for (NetworkEdge ntwkEdge : edges) {
					if (this.isNew(ntwkEdge) && !this.isPersistent(ntwkEdge)) {
						ntwkEdge = this.createEntity(ntwkEdge);
					} else if (this.isDetached(ntwkEdge)) {
						ntwkEdge = this.connect(ntwkEdge);
					}
					ntwkEdge.setNetwork(ntwk);
					result_edges.add(ntwkEdge);
				}
			}
			ntwk.setNetworkEdges(result_edges);

			newNetworks.add(ntwk);
		}
		return newNetworks;
	}

	/**
	 * Processes Network Edge entities to create a new entries into the database
	 * 
	 * @param networkEdges
	 *            the network edges that needs to be added
	 * @return List containing the created network edges
	 * @throws ValidationException
	 */
	protected List<NetworkEdge> processCreateNetworkEdges(Collection<NetworkEdge> networkEdges) throws ValidationException {
		NetworkNode fromNode = null;
		NetworkNode toNode = null;
		List<NetworkEdge> ntwkEdges = new ArrayList<>(networkEdges.size());

		for (NetworkEdge ntwkEdge : networkEdges) {
			// Validate Network
			Network network = this.connect(ntwkEdge.getNetwork());
			// The edge is given the connected instance of its network, which is the one later
			// saved with it.
			ntwkEdge.setNetwork(network);
			// Validate Network Nodes
			Set<NetNodeNetEdgeRel> nodes = new HashSet<>();
			// The relationships are read from a HashSet copy, so the pairing below follows that
			// set's iteration order.
			nodes.addAll(ntwkEdge.getNetworkNodes());
			if (nodes != null) {
				Iterator<NetNodeNetEdgeRel> netNodeEdgeRelIterator = nodes.iterator();
				while (netNodeEdgeRelIterator.hasNext()) {
					// Relationships are consumed two per pass, the first treated as from and the
					// second as to, so the loop expects an even count. Both ends get their node
					// connected and are pointed at this edge. Example: four relationships give two
					// passes, each linking one pair.
					NetNodeNetEdgeRel fromNetNodeEdgeRel = netNodeEdgeRelIterator.next();
					NetNodeNetEdgeRel toNetNodeEdgeRel = netNodeEdgeRelIterator.next();

					fromNode = this.connect(fromNetNodeEdgeRel.getNetworkNode());
					toNode = this.connect(toNetNodeEdgeRel.getNetworkNode());
					fromNetNodeEdgeRel.setNetworkNode(fromNode);
					fromNetNodeEdgeRel.setNetworkEdge(ntwkEdge);
					toNetNodeEdgeRel.setNetworkNode(toNode);
					toNetNodeEdgeRel.setNetworkEdge(ntwkEdge);
				}
			}

			// The admin state is saved before createEntity and restored only when it was PLANNED;
			// any other incoming state stays as createEntity leaves it.
			InventoryState prevState = ntwkEdge.getAdminState();
			ntwkEdge = this.createEntity(ntwkEdge, false);
			if (InventoryState.PLANNED.equals(prevState)) {
				ntwkEdge.setAdminState(prevState);
			}
			// The created edge's node relationships are wrapped in a fresh HashSet and set back on
			// the edge.
			Set<NetNodeNetEdgeRel> netNodeNetEdgeRels = new HashSet<>(ntwkEdge.getNetworkNodes());
			ntwkEdge.setNetworkNodes(netNodeNetEdgeRels);

			ntwkEdges.add(ntwkEdge);
		}

		return ntwkEdges;
	}

	/**
	 * Checks for associations of the NetworkNode to other entities
	 * 
	 * 
	 * @param node
	 * @return
	 */

	public boolean checkAllOtherAssociations(NetworkNode node) {
		// Returns true when the node has at least one relationship of nine kinds: logical device,
		// custom network address, custom object, device interface, equipment, network, party,
		// physical device or physical port. Place relationships are not counted, so a node linked
		// only to a place reads as free. The empty lists made here are replaced by the node's
		// getters, whose results must be non-null. Example: a node with one party relationship and
		// nothing else gives true.
		boolean isNodeAlreadyAssoc = false;
		List<NetNodeLogicalDeviceRel> associatedDevices = new ArrayList<>();
		List<NetNodeCustomNetworkAddressRel> associatedCustomNetworkAddress = new ArrayList<>();
		List<NetNodeCustomObjectRel> associatedCustomObjects = new ArrayList<>();
		List<NetNodeDeviceInterfaceRel> associatedDeviceInterfaces = new ArrayList<>();
		List<NetNodeEquipmentRel> associatedEquipments = new ArrayList<>();
		List<NetNodeNetworkRel> associatedNetwork = new ArrayList<>();
		List<PartyNetworkNodeRel> associatedParty = new ArrayList<>();
		List<NetNodePhysicalDeviceRel> associatedPhysicalDevice = new ArrayList<>();
		List<NetNodePhysicalPortRel> associatedPhysicalPort = new ArrayList<>();

		associatedDevices = node.getLogicalDevice();
		associatedCustomNetworkAddress = node.getCustomNetworkAddress();
		associatedCustomObjects = node.getCustomObject();
		associatedDeviceInterfaces = node.getDeviceInterface();
		associatedEquipments = node.getEquipment();
		associatedNetwork = node.getNetNodeNetwork();
		associatedParty = node.getParty();
		associatedPhysicalDevice = node.getPhysicalDevice();
		associatedPhysicalPort = node.getPhysicalPort();

		if (associatedDevices.size() == 0 && associatedCustomNetworkAddress.size() == 0 && associatedCustomObjects.size() == 0 && associatedDeviceInterfaces.size() == 0
				&& associatedEquipments.size() == 0 && associatedNetwork.size() == 0 && associatedParty.size() == 0 && associatedPhysicalDevice.size() == 0
				&& associatedPhysicalPort.size() == 0) {
			isNodeAlreadyAssoc = false;
		} else {
			isNodeAlreadyAssoc = true;
		}
		return isNodeAlreadyAssoc;
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Logical Device Relationship creation are invoked and stores the Network Node Logical Device Relationship entities in
	 * the list. Uses Persistent objects to store the data.
	 * 
	 * @param node
	 *            node on which network node logical device relationship is created
	 * @param devices
	 *            Collection of logical device
	 * @return list of Persistent containing network node logical device relationship details
	 * @throws ValidationException
	 */
	protected List<Persistent> associateNetworkNodeToLogicalDevice(NetworkNode node, Collection<LogicalDevice> devices) throws ValidationException {
		// Input rules shared by the node association methods: a null node, an empty collection,
		// more than one element or a null element are each reported with an
		// IllegalArgumentException cause.
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (devices.isEmpty()) {
			log.validationException("network.logicalDeviceIsNull", new IllegalArgumentException());
		}
		if (devices.size() > 1) {
			log.validationException("network.associateNetworkNodeToOneLogicalDevice", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(devices)) {
			log.validationException("network.logicalDeviceIsNull", new IllegalArgumentException());
		}

		// attach makes the relationship getters read next reflect the node's stored state.
		node = this.attach(node);
		boolean deviceAlreadyAssociated = false;
		List<Persistent> netNodeLdRels = new ArrayList<>();
		List<NetNodeLogicalDeviceRel> associatedDevices = new ArrayList<>();
		associatedDevices = node.getLogicalDevice();

		boolean isNodeAlreadyAssoc = false;
		// The node must carry none of the nine association kinds counted by
		// checkAllOtherAssociations. Logical devices are among them, so a node already linked to
		// any logical device is reported here, ahead of the oid comparison below.
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (LogicalDevice device : devices) {
			for (NetNodeLogicalDeviceRel rel : associatedDevices) {
				String associatedOid = rel.getLogicalDevice().getOid();

				// Matching is by oid, so the same stored device passed as a different object is
				// still recognised.
				if (device.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Logical Device", device.getId());
					deviceAlreadyAssociated = true;
				}
			}

			// Runs before the duplicate flag is checked and aligns the node's property-location
			// link with the device's location. It may delete or create place relationships on the
			// node.
			this.processDeviceForPropertyLocation(node, device);

			if (!deviceAlreadyAssociated) {

				// The device is refreshed so validateNodeAssociation and the new relationship use
				// its persisted state.
				device = this.refresh(device);

				if (!NetworkUtils.validateNodeAssociation(node, device)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), device.getEntityType().getSimpleName());
				}

				// The relationship is created first and then given its node and device; the node
				// type becomes LOGICAL_DEVICE at the same time.
				NetNodeLogicalDeviceRel netNodeLogicalDeviceRel = this.makeNetNodeLogicalDeviceRel();

				netNodeLogicalDeviceRel = this.createEntity(netNodeLogicalDeviceRel);

				node.setNodeType(NodeType.LOGICAL_DEVICE);
				netNodeLogicalDeviceRel.setNetworkNode(node);
				netNodeLogicalDeviceRel.setLogicalDevice(device);
				netNodeLdRels.add(netNodeLogicalDeviceRel);

				// Resets the flag so a following element starts unmarked.
				deviceAlreadyAssociated = false;
			}
		}
		// Holds the relationships created here, or is empty when the device was already
		// associated.
		return netNodeLdRels;
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Network Relationship creation are invoked and stores the Network Node Network Relationship entities in the list. Uses
	 * Persistent objects to store the data.
	 * 
	 * @param node
	 *            node on which network node network relationship is created
	 * @param networks
	 *            Collection of networks
	 * @return list of Persistent containing network node network relationship details
	 * @throws ValidationException
	 */
	protected List<Persistent> associateNetworkNodeToNetwork(NetworkNode node, Collection<Network> networks) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (networks.isEmpty()) {
			log.validationException("network.networkIsNull", new IllegalArgumentException());
		}
		if (networks.size() > 1) {
			log.validationException("network.associateNetworkNodeToOneNetwork", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(networks)) {
			log.validationException("network.networkIsNull", new IllegalArgumentException());
		}

		// As with logical devices, the node is attached and must hold no association of any
		// counted kind, and networks are one of those kinds.
		node = this.attach(node);
		boolean networkAlreadyAssociated = false;
		List<Persistent> netNodeNetworkRels = new ArrayList<>();
		List<NetNodeNetworkRel> associatedNetworks = new ArrayList<>();
		associatedNetworks = node.getNetNodeNetwork();

		boolean isNodeAlreadyAssoc = false;
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (Network ntwk : networks) {
			// A ServiceNetwork cannot become the entity behind a node; it is reported with its
			// display info.
			if (ntwk instanceof ServiceNetwork) {
				log.validationException("network.noEmbeddedserviceNetwork", new IllegalArgumentException(), ntwk.getDisplayInfo());
			}
			for (NetNodeNetworkRel rel : associatedNetworks) {
				String associatedOid = rel.getNetwork().getOid();

				if (ntwk.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Network", ntwk.getId());
					networkAlreadyAssociated = true;
				}
			}

			// Unlike the device methods, no property-location step runs and the node type is left
			// unchanged.
			if (!networkAlreadyAssociated) {
				ntwk = this.refresh(ntwk);

				if (!NetworkUtils.validateNodeAssociation(node, ntwk)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), ntwk.getEntityType().getSimpleName());
				}

				NetNodeNetworkRel netNodeNetworkRel = this.makeNetNodeNetworkRel();

				netNodeNetworkRel = this.createEntity(netNodeNetworkRel);

				netNodeNetworkRel.setNetworkNode(node);
				netNodeNetworkRel.setNetwork(ntwk);
				netNodeNetworkRels.add(netNodeNetworkRel);

				networkAlreadyAssociated = false;
			}
		}
		return netNodeNetworkRels;
	}

	/**
	 * Performs validation on the NetworkEntity for every Place Network Node Relationship creation are invoked and stores the Place Network Node Relationship entities in the list. Uses
	 * Persistent objects to store the data.
	 * 
	 * @param node
	 *            node on which place network node relationship is created
	 * @param places
	 *            Collection of geographic place
	 * @return list of Persistent containing place network node relationship details
	 * @throws ValidationException
	 */
	protected List<Persistent> associateNetworkNodeToPlace(NetworkNode node, Collection<GeographicPlace> places) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (places.isEmpty()) {
			log.validationException("network.placeIsNull", new IllegalArgumentException());
		}
		if (places.size() > 1) {
			log.validationException("network.associateNetworkNodeToOnePlace", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(places)) {
			log.validationException("network.placeIsNull", new IllegalArgumentException());
		}

		node = this.attach(node);
		boolean placeAlreadyAssociated = false;
		List<Persistent> placeNetNodeRels = new ArrayList<>();
		Set<PlaceNetworkNodeRel> associatedPlaces = new HashSet<>();
		associatedPlaces = node.getPlace();

		// Only the place count is checked, not the other association kinds, so a node linked to a
		// device or party can still take a place. More than one existing place relationship is
		// reported.
		if (associatedPlaces.size() > 1) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (GeographicPlace place : places) {
			for (PlaceNetworkNodeRel rel : associatedPlaces) {
				String associatedOid = rel.getGeographicPlace().getOid();

				if (place.getOid().equals(associatedOid)) {
					// The place object itself is passed as the first message argument, not a type
					// label.
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), place, place.getId());
					placeAlreadyAssociated = true;
				}
			}

			if (!placeAlreadyAssociated) {
				place = this.refresh(place);
				if (!NetworkUtils.validateNodeAssociation(node, place)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), place.getEntityType().getSimpleName());
				}
				PlaceNetworkNodeRel netNodePlaceRel = this.makeNetworkNodePlace();

				// The oid of the node's first inventory role, if any, becomes the to-entity role
				// key, and the oid of the place's first role becomes the from-entity role key.
				// Either key stays unset when no role exists.
				Iterator<NetworkNodeRole> networkNodePlaceRoles = node.getInvRoles().iterator();
				if (networkNodePlaceRoles.hasNext()) {
					netNodePlaceRel.setToEntityRoleKey(networkNodePlaceRoles.next().getOid());
				}

				Iterator<PlaceRole> placeRoles = place.getInvRoles().iterator();
				if (placeRoles.hasNext()) {
					netNodePlaceRel.setFromEntityRoleKey(placeRoles.next().getOid());
				}

				// Role keys are set before createEntity here, while node and place are linked
				// after it.
				netNodePlaceRel = this.createEntity(netNodePlaceRel);

				netNodePlaceRel.setNetworkNode(node);
				netNodePlaceRel.setGeographicPlace(place);
				placeNetNodeRels.add(netNodePlaceRel);

				placeAlreadyAssociated = false;
			}
		}
		return placeNetNodeRels;
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Place Relationship creation are invoked and stores the Network Node Place Relationship entities in the list. Uses
	 * Persistent objects to store the data.
	 * 
	 * @param node
	 *            node on which network node place relationship is created
	 * @param propertyLocations
	 *            Collection of property location
	 * @return list of Persistent containing network node place relationship details
	 * @throws ValidationException
	 */
	protected List<Persistent> associateNetworkNodeToPropertyLocation(NetworkNode node, Collection<PropertyLocation> propertyLocations) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (propertyLocations.isEmpty()) {
			log.validationException("network.propertyLocationIsNull", new IllegalArgumentException());
		}
		if (propertyLocations.size() > 1) {
			log.validationException("network.associateNetworkNodeToOnePropertyLocation", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(propertyLocations)) {
			log.validationException("network.propertyLocationIsNull", new IllegalArgumentException());
		}

		// Like place association, this skips checkAllOtherAssociations, so a node with a device
		// link can take a property location; more than one existing place relationship is
		// reported.
		node = this.attach(node);
		boolean propertyLocationAlreadyAssociated = false;
		List<Persistent> propertyLocationNetNodeRels = new ArrayList<>();
		Set<PlaceNetworkNodeRel> associatedPlaces = node.getPlace();

		if (associatedPlaces.size() > 1) {
			log.validationException("network.associateNodeToOnePropertyLocationAndEntity", new IllegalArgumentException());
		}

		for (PropertyLocation propertyLocation : propertyLocations) {
			for (PlaceNetworkNodeRel rel : associatedPlaces) {
				GeographicPlace nodePlace = rel.getGeographicPlace();

				// A relationship that holds a plain geographic place, not a property location,
				// blocks the association.
				if (nodePlace != null && !(nodePlace instanceof PropertyLocation)) {
					log.validationException("network.nodeAlreadyAssociatedToPlace", new IllegalArgumentException());
				}

				// A relationship without a property location contributes an empty string instead
				// of dereferencing null.
				String associatedOid = (rel.getPropertyLocation() != null) ? rel.getPropertyLocation().getOid() : "";

				if (propertyLocation.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), propertyLocation, propertyLocation.getId());
					propertyLocationAlreadyAssociated = true;
				}
			}

			if (!propertyLocationAlreadyAssociated) {
				propertyLocation = this.refresh(propertyLocation);

				if (!NetworkUtils.validateNodeAssociation(node, propertyLocation)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), propertyLocation.getEntityType().getSimpleName());
				}

				// Unlike associateNetworkNodeToPlace, no role keys are set, and the location goes
				// into the relationship through setPropertyLocation rather than
				// setGeographicPlace.
				PlaceNetworkNodeRel netNodePlaceRel = this.makeNetworkNodePlace();

				netNodePlaceRel = this.createEntity(netNodePlaceRel);

				netNodePlaceRel.setNetworkNode(node);
				netNodePlaceRel.setPropertyLocation(propertyLocation);
				propertyLocationNetNodeRels.add(netNodePlaceRel);

				propertyLocationAlreadyAssociated = false;
			}
		}
		return propertyLocationNetNodeRels;
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Device Interface Relationship creation and creates the Network Node Device Interface Relationship entities.
	 * 
	 * @param node
	 *            node on which network node device interface relationship is created
	 * @param deviceInterfaces
	 *            Collection of device interface
	 * @throws ValidationException
	 */
	protected void associateNetworkNodeToDeviceInterface(NetworkNode node, Collection<? extends DeviceInterface> deviceInterfaces) throws ValidationException {
		// Same input rules as the other node associations. Nothing is returned, so callers get no
		// handle on the relationship created.
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (deviceInterfaces.isEmpty()) {
			log.validationException("network.deviceInterfaceIsNull", new IllegalArgumentException());
		}
		if (deviceInterfaces.size() > 1) {
			log.validationException("network.associateNetworkNodeToOneDeviceInterface", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(deviceInterfaces)) {
			log.validationException("network.deviceInterfaceIsNull", new IllegalArgumentException());
		}

		node = this.attach(node);
		boolean deviceInterfaceAlreadyAssociated = false;
		List<NetNodeDeviceInterfaceRel> associatedDeviceInterfaces = new ArrayList<>();
		associatedDeviceInterfaces = node.getDeviceInterface();

		boolean isNodeAlreadyAssoc = false;
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (DeviceInterface deviceInterface : deviceInterfaces) {
			for (NetNodeDeviceInterfaceRel rel : associatedDeviceInterfaces) {
				String associatedOid = rel.getDeviceInterface().getOid();

				if (deviceInterface.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), deviceInterface, deviceInterface.getId());
					deviceInterfaceAlreadyAssociated = true;
				}
			}
			// For a FlowInterface the property-location step returns at once; other interfaces
			// align the node with their logical device's location.
			this.processDeviceForPropertyLocation(node, deviceInterface);
			if (!deviceInterfaceAlreadyAssociated) {
				deviceInterface = this.refresh(deviceInterface);
				if (!NetworkUtils.validateNodeAssociation(node, deviceInterface)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), deviceInterface.getEntityType().getSimpleName());
				}
				NetNodeDeviceInterfaceRel netNodeDeviceInterfaceRel = this.makeNetNodeDeviceInterfaceRel();

				netNodeDeviceInterfaceRel = this.createEntity(netNodeDeviceInterfaceRel);

				netNodeDeviceInterfaceRel.setDeviceInterface(deviceInterface);
				// Only non-flow interfaces change the node type to DEVICE_INTERFACE; a flow
				// interface leaves the node type as it was.
				if (!(deviceInterface instanceof FlowInterface)) {
					node.setNodeType(NodeType.DEVICE_INTERFACE);
				}
				netNodeDeviceInterfaceRel.setNetworkNode(node);

				deviceInterfaceAlreadyAssociated = false;
			}
		}
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Physical Device Relationship creation are invoked and stores the Network Node Physical Device Relationship entities in
	 * the list. Uses Persistent objects to store the data.
	 * 
	 * @param node
	 *            node on which network node physical device relationship is created
	 * @param physicalDevices
	 *            Collection of physical device
	 * @return list of Persistent containing network node physical device relationship details
	 * @throws ValidationException
	 */
	protected List<Persistent> associateNetworkNodeToPhysicalDevice(NetworkNode node, Collection<PhysicalDevice> physicalDevices) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (physicalDevices.isEmpty()) {
			log.validationException("network.physicalDeviceIsNull", new IllegalArgumentException());
		}
		if (physicalDevices.size() > 1) {
			log.validationException("network.associateNetworkNodeToOnePhysicalDevice", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(physicalDevices)) {
			log.validationException("network.physicalDeviceIsNull", new IllegalArgumentException());
		}

		node = this.attach(node);
		boolean physicalDeviceAlreadyAssociated = false;
		List<Persistent> netNodePdRels = new ArrayList<>();
		List<NetNodePhysicalDeviceRel> associatedPhysicalDevices = new ArrayList<>();
		associatedPhysicalDevices = node.getPhysicalDevice();

		boolean isNodeAlreadyAssoc = false;
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (PhysicalDevice physicalDevice : physicalDevices) {
			for (NetNodePhysicalDeviceRel rel : associatedPhysicalDevices) {
				String associatedOid = rel.getPhysicalDevice().getOid();

				if (physicalDevice.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Physical Device", physicalDevice.getId());
					physicalDeviceAlreadyAssociated = true;
				}
			}

			// Aligns the node's property-location link with the physical device's own location
			// before the relationship is made.
			this.processDeviceForPropertyLocation(node, physicalDevice);

			if (!physicalDeviceAlreadyAssociated) {
				physicalDevice = this.refresh(physicalDevice);

				if (!NetworkUtils.validateNodeAssociation(node, physicalDevice)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), physicalDevice.getEntityType().getSimpleName());
				}
				NetNodePhysicalDeviceRel netNodePhysicalDeviceRel = this.makeNetNodePhysicalDeviceRel();

				netNodePhysicalDeviceRel = this.createEntity(netNodePhysicalDeviceRel);

				netNodePhysicalDeviceRel.setPhysicalDevice(physicalDevice);
				// The node type becomes PHYSICAL_DEVICE as the relationship is linked.
				node.setNodeType(NodeType.PHYSICAL_DEVICE);
				netNodePhysicalDeviceRel.setNetworkNode(node);
				netNodePdRels.add(netNodePhysicalDeviceRel);

				physicalDeviceAlreadyAssociated = false;
			}
		}
		return netNodePdRels;
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Equipment Relationship creation are invoked and stores the Network Node Equipment Relationship entities in the list. Uses
	 * Persistent objects to store the data.
	 * 
	 * @param node
	 *            node on which network node equipment relationship is created
	 * @param equipments
	 *            Collection of equipment
	 * @return list of Persistent containing network node equipment relationship details
	 * @throws ValidationException
	 */
	protected List<Persistent> associateNetworkNodeToEquipment(NetworkNode node, Collection<Equipment> equipments) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (equipments.isEmpty()) {
			log.validationException("network.equipmentIsNull", new IllegalArgumentException());
		}
		if (equipments.size() > 1) {
			log.validationException("network.associateNetworkNodeToOneEquipment", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(equipments)) {
			log.validationException("network.equipmentIsNull", new IllegalArgumentException());
		}

		node = this.attach(node);
		boolean equipmentAlreadyAssociated = false;
		List<Persistent> netNodeEqRels = new ArrayList<>();
		List<NetNodeEquipmentRel> associatedEquipments = new ArrayList<>();
		associatedEquipments = node.getEquipment();

		boolean isNodeAlreadyAssoc = false;
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (Equipment equipment : equipments) {
			for (NetNodeEquipmentRel rel : associatedEquipments) {
				String associatedOid = rel.getEquipment().getOid();

				if (equipment.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Equipment", equipment.getId());
					equipmentAlreadyAssociated = true;
				}
			}

			// The equipment's own location drives the node's property-location link.
			this.processDeviceForPropertyLocation(node, equipment);

			if (!equipmentAlreadyAssociated) {
				equipment = this.refresh(equipment);

				if (!NetworkUtils.validateNodeAssociation(node, equipment)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), equipment.getEntityType().getSimpleName());
				}
				NetNodeEquipmentRel netNodeEquipmentRel = this.makeNetNodeEquipmentRel();

				netNodeEquipmentRel = this.createEntity(netNodeEquipmentRel);

				netNodeEquipmentRel.setEquipment(equipment);
				// The node type becomes EQUIPMENT as the relationship is linked.
				node.setNodeType(NodeType.EQUIPMENT);
				netNodeEquipmentRel.setNetworkNode(node);
				netNodeEqRels.add(netNodeEquipmentRel);

				equipmentAlreadyAssociated = false;
			}
		}
		return netNodeEqRels;
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Physical Port Relationship creation and creates the Network Node Physical Port Relationship entities.
	 * 
	 * @param node
	 *            node on which network node physical port relationship is created
	 * @param physicalPorts
	 *            Collection of physical port
	 * @throws ValidationException
	 */
	protected void associateNetworkNodeToPhysicalPort(NetworkNode node, Collection<PhysicalPort> physicalPorts) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (physicalPorts.isEmpty()) {
			log.validationException("network.physicalPortIsNull", new IllegalArgumentException());
		}
		if (physicalPorts.size() > 1) {
			log.validationException("network.associateNetworkNodeToOnePhysicalPort", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(physicalPorts)) {
			log.validationException("network.physicalPortIsNull", new IllegalArgumentException());
		}

		node = this.attach(node);
		boolean physicalPortAlreadyAssociated = false;
		List<NetNodePhysicalPortRel> associatedEquipments = new ArrayList<>();
		associatedEquipments = node.getPhysicalPort();

		boolean isNodeAlreadyAssoc = false;
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (PhysicalPort physicalPort : physicalPorts) {
			for (NetNodePhysicalPortRel rel : associatedEquipments) {
				String associatedOid = rel.getPhysicalPort().getOid();

				if (physicalPort.getOid().equals(associatedOid)) {
					// A repeated port is reported through log.exception, whereas the sibling
					// methods use log.validationException.
					log.exception("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "PhysicalPort", physicalPort.getId());
					physicalPortAlreadyAssociated = true;
				}
			}

			// A port takes its location from its physical device, or from its equipment when it
			// has no physical device.
			this.processDeviceForPropertyLocation(node, physicalPort);
			if (!physicalPortAlreadyAssociated) {
				physicalPort = this.refresh(physicalPort);

				if (!NetworkUtils.validateNodeAssociation(node, physicalPort)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), physicalPort.getEntityType().getSimpleName());
				}
				NetNodePhysicalPortRel netNodePhysicalPortRel = this.makeNetNodePhysicalPortRel();

				netNodePhysicalPortRel = this.createEntity(netNodePhysicalPortRel);

				netNodePhysicalPortRel.setPhysicalPort(physicalPort);
				// The node type becomes PHYSICAL_PORT; no list of created relationships is kept or
				// returned.
				node.setNodeType(NodeType.PHYSICAL_PORT);
				netNodePhysicalPortRel.setNetworkNode(node);

				physicalPortAlreadyAssociated = false;
			}
		}
	}

	/**
	 * Performs validation on the NetworkEntity for every Party Network Node Relationship creation and creates the Party Network Node Relationship entities.
	 * 
	 * @param node
	 *            node on which party network node relationship is created
	 * @param parties
	 *            Collection of party
	 * @throws ValidationException
	 */
	protected void associateNetworkNodeToParty(NetworkNode node, Collection<Party> parties) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (parties.isEmpty()) {
			log.validationException("network.partyIsNull", new IllegalArgumentException());
		}
		if (parties.size() > 1) {
			log.validationException("network.associateNetworkNodeToOneParty", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(parties)) {
			log.validationException("network.partyIsNull", new IllegalArgumentException());
		}

		node = this.attach(node);
		boolean partyAlreadyAssociated = false;
		List<PartyNetworkNodeRel> associatedParties = new ArrayList<>();
		associatedParties = node.getParty();

		boolean isNodeAlreadyAssoc = false;
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (Party party : parties) {
			for (PartyNetworkNodeRel rel : associatedParties) {
				String associatedOid = rel.getParty().getOid();

				if (party.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Party", party.getId());
					partyAlreadyAssociated = true;
				}
			}

			// Parties, custom objects and custom network addresses do not touch the node's
			// property location or node type; only the relationship is created and linked.
			if (!partyAlreadyAssociated) {
				party = this.refresh(party);
				if (!NetworkUtils.validateNodeAssociation(node, party)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), party.getEntityType().getSimpleName());
				}
				PartyNetworkNodeRel partyNetworkNodeRel = this.makePartyNetworkNodeRel();

				partyNetworkNodeRel = this.createEntity(partyNetworkNodeRel);

				partyNetworkNodeRel.setParty(party);
				partyNetworkNodeRel.setNetworkNode(node);

				partyAlreadyAssociated = false;
			}
		}
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Custom Object Relationship creation and creates the Network Node Custom Object Relationship entities.
	 * 
	 * @param node
	 *            node on which network node custom object relationship is created
	 * @param customObjects
	 *            Collection of custom object
	 * @throws ValidationException
	 */
	protected void associateNetworkNodeToCustomObject(NetworkNode node, Collection<CustomObject> customObjects) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (customObjects.isEmpty()) {
			log.validationException("network.customObjectIsNull", new IllegalArgumentException());
		}
		if (customObjects.size() > 1) {
			log.validationException("network.associateNetworkNodeToOneCustomObject", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(customObjects)) {
			log.validationException("network.customObjectIsNull", new IllegalArgumentException());
		}

		node = this.attach(node);
		boolean customObjectAlreadyAssociated = false;
		List<NetNodeCustomObjectRel> associatedCustomObjects = new ArrayList<>();
		associatedCustomObjects = node.getCustomObject();

		boolean isNodeAlreadyAssoc = false;
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (CustomObject customObject : customObjects) {
			for (NetNodeCustomObjectRel rel : associatedCustomObjects) {
				String associatedOid = rel.getCustomObject().getOid();

				if (customObject.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Custom Object", customObject.getId());
					customObjectAlreadyAssociated = true;
				}
			}

			if (!customObjectAlreadyAssociated) {
				customObject = this.refresh(customObject);
				if (!NetworkUtils.validateNodeAssociation(node, customObject)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), customObject.getEntityType().getSimpleName());
				}
				NetNodeCustomObjectRel netNodeCustomObjectRel = this.makeNetNodeCustomObjectRel();

				netNodeCustomObjectRel = this.createEntity(netNodeCustomObjectRel);

				netNodeCustomObjectRel.setCustomObject(customObject);
				netNodeCustomObjectRel.setNetworkNode(node);

				customObjectAlreadyAssociated = false;
			}
		}
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Node Custom Network Address Relationship creation and creates the Network Node Custom Network Address Relationship
	 * entities.
	 * 
	 * @param node
	 *            node on which network node custom network address relationship is created
	 * @param customNetworkAddresses
	 *            Collection of custom network address
	 * @throws ValidationException
	 */
	protected void associateNetworkNodeToCustomNetworkAddress(NetworkNode node, Collection<CustomNetworkAddress> customNetworkAddresses) throws ValidationException {
		if (node == null) {
			log.validationException("network.nodeIsNull", new IllegalArgumentException());
		}
		if (customNetworkAddresses.isEmpty()) {
			log.validationException("network.customNetworkAddressIsNull", new IllegalArgumentException());
		}
		if (customNetworkAddresses.size() > 1) {
			log.validationException("network.associateNetworkNodeToOneCustomNetworkAddress", new IllegalArgumentException());
		}
		if (this.isNullElementInCollection(customNetworkAddresses)) {
			log.validationException("network.customNetworkAddressIsNull", new IllegalArgumentException());
		}

		// Same checks as associateNetworkNodeToCustomObject; custom network addresses are among
		// the kinds counted by checkAllOtherAssociations, so a node already holding one is
		// reported.
		node = this.attach(node);
		boolean customNetworkAddressAlreadyAssociated = false;
		List<NetNodeCustomNetworkAddressRel> associatedCustomNetworkAddresses = new ArrayList<>();
		associatedCustomNetworkAddresses = node.getCustomNetworkAddress();

		boolean isNodeAlreadyAssoc = false;
		isNodeAlreadyAssoc = this.checkAllOtherAssociations(node);

		if (isNodeAlreadyAssoc) {
			log.validationException("network.associateNodeToOnePlaceAndEntity", new IllegalArgumentException());
		}

		for (CustomNetworkAddress customNetworkAddress : customNetworkAddresses) {
			for (NetNodeCustomNetworkAddressRel rel : associatedCustomNetworkAddresses) {
				String associatedOid = rel.getCustomNetworkAddress().getOid();

				if (customNetworkAddress.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Custom Network Address", customNetworkAddress.getId());
					customNetworkAddressAlreadyAssociated = true;
				}
			}

			if (!customNetworkAddressAlreadyAssociated) {
				customNetworkAddress = this.refresh(customNetworkAddress);

				if (!NetworkUtils.validateNodeAssociation(node, customNetworkAddress)) {
					log.validationException("networkNode.associationInvalid", new IllegalArgumentException(), customNetworkAddress.getEntityType().getSimpleName());
				}
				NetNodeCustomNetworkAddressRel netNodeCustomNetworkAddressRel = this.makeNetNodeCustomNetworkAddressRel();

				netNodeCustomNetworkAddressRel = this.createEntity(netNodeCustomNetworkAddressRel);

				netNodeCustomNetworkAddressRel.setCustomNetworkAddress(customNetworkAddress);
				netNodeCustomNetworkAddressRel.setNetworkNode(node);

				customNetworkAddressAlreadyAssociated = false;
			}
		}
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Edge Custom Object Relationship creation and creates the Network Edge Custom Object Relationship entities.
	 * 
	 * @param edge
	 *            edge on which custom object relationship is created
	 * @param customObjects
	 *            Collection of custom object
	 * @throws ValidationException
	 */
	protected void associateNetworkEdgeToCustomObject(NetworkEdge edge, Collection<CustomObject> customObjects) throws ValidationException {
		// Unlike the node methods, an edge takes any number of custom objects. There is no size
		// limit, no null-element check and no check of other edge associations, and validity goes
		// through NetworkUtils.validateEdgeAssociation.
		if (edge == null) {
			log.validationException("network.edgeIsNull", new IllegalArgumentException());
		}
		if (customObjects.isEmpty()) {
			log.validationException("network.customObjectIsNull", new IllegalArgumentException());
		}

		edge = this.attach(edge);
		boolean customObjectAlreadyAssociated = false;
		List<NetEdgeCustomObjectRel> associatedCustomObjects = new ArrayList<>();
		associatedCustomObjects = edge.getCustomObject();

		for (CustomObject customObject : customObjects) {
			for (NetEdgeCustomObjectRel rel : associatedCustomObjects) {
				String associatedOid = rel.getCustomObject().getOid();

				// Compared by oid against the custom-object relationships the edge already has.
				if (customObject.getOid().equals(associatedOid)) {
					log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Custom Object", customObject.getId());
					customObjectAlreadyAssociated = true;
				}
			}

			if (!customObjectAlreadyAssociated) {
				// The custom object is refreshed so the edge validation and the new relationship
				// see its persisted state.
				customObject = this.refresh(customObject);
				if (!NetworkUtils.validateEdgeAssociation(edge, customObject)) {
					log.validationException("networkEdge.associationInvalid", new IllegalArgumentException(), customObject.getEntityType().getSimpleName());
				}
				NetEdgeCustomObjectRel netEdgeCustomObjectRel = this.makeNetEdgeCustomObjectRel();

				netEdgeCustomObjectRel = this.createEntity(netEdgeCustomObjectRel);

				netEdgeCustomObjectRel.setCustomObject(customObject);
				netEdgeCustomObjectRel.setNetworkEdge(edge);
				customObjectAlreadyAssociated = false;
			}
		}
	}

	/**
	 * Performs validation on the NetworkEntity for every Network Edge Pipe Relationship creation and creates the Network Edge Pipe Relationship entities.
	 * 
	 * @param edge
	 *            edge on which pipe relationship is created
	 * @param pipes
	 *            Collection of pipes
	 * @throws ValidationException
	 */
	protected void associateNetworkEdgeToPipe(NetworkEdge edge, Collection<Pipe> pipes) throws ValidationException {
		if (edge == null) {
			log.validationException("network.edgeIsNull", new IllegalArgumentException());
		}
		if (pipes.isEmpty()) {
			log.validationException("network.pipeIsNull", new IllegalArgumentException());
		}
		// Proceeds only when no error has been recorded so far, including any from the null and
		// empty checks just above.
		if (!FeedbackProviderImpl.hasErrors()) {
			edge = this.attach(edge);
			boolean pipeAlreadyAssociated = false;
			List<NetEdgePipeRel> associatedPipes = new ArrayList<>();
			associatedPipes = edge.getPipe();

			for (Pipe pipe : pipes) {
				for (NetEdgePipeRel rel : associatedPipes) {
					String associatedOid = rel.getPipe().getOid();

					if (pipe.getOid().equals(associatedOid)) {
						// A pipe that is a Connectivity is first reported with its connectivity
						// identifier, then with the generic already-associated message.
						if(pipe instanceof Connectivity){
						Connectivity connectivity = (Connectivity) pipe;
						log.validationException("network.connectivityIdentifierAlreadyAssociated", new IllegalArgumentException(),
								connectivity.getConnectivityIdentifier());
						}
						log.validationException("network.entityIdAlreadyAssociated", new IllegalArgumentException(), "Pipe", pipe.getId());
						pipeAlreadyAssociated = true;
					}
				}
				// For a TDMConnectivity pipe, the edge's nodes are tied to the pipe's end
				// locations before the duplicate flag is read, so this step also runs for a pipe
				// already on the edge.
				if (pipe instanceof TDMConnectivity) {
					this.processConnectivityForPropertyLocation(edge, pipe);
				}
				if (!pipeAlreadyAssociated) {

					pipe = this.refresh(pipe);
					if (!NetworkUtils.validateEdgeAssociation(edge, pipe)) {
						log.validationException("networkEdge.associationInvalid", new IllegalArgumentException(), pipe.getEntityType().getSimpleName());
					}
					// The relationship is created and then linked to both the pipe and the edge.
					NetEdgePipeRel netEdgePipeRel = this.makeNetEdgePipeRel();

					netEdgePipeRel = this.createEntity(netEdgePipeRel);

					netEdgePipeRel.setPipe(pipe);
					netEdgePipeRel.setNetworkEdge(edge);
					pipeAlreadyAssociated = false;
				}
			}

		}
	}

	/**
	 * Creates an empty Network node place relationship
	 * 
	 * @throws ValidationException
	 */
	protected PlaceNetworkNodeRel makeNetworkNodePlace() throws ValidationException {
		// Shared by associateNetworkNodeToPlace and associateNetworkNodeToPropertyLocation; which
		// slot the relationship fills is decided by the setter each caller uses.
		return this.makeEntity(PlaceNetworkNodeRel.class);
	}

	/**
	 * Creates an empty Network
	 * 
	 * @throws ValidationException
	 */
	protected Network makeNetwork() throws ValidationException {
		// The debugEnabled guard skips the log call when debug was off at construction.
		if (this.debugEnabled) {
			log.debug("", "Executing makeNetwork");
		}

		return this.makeEntity(Network.class);
	}

	/**
	 * Creates an empty Network node
	 * 
	 * @throws ValidationException
	 */
	protected NetworkNode makeNetworkNode() throws ValidationException {
		if (this.debugEnabled) {
			log.debug("", "Executing makeNetworkNode");
		}

		return this.makeEntity(NetworkNode.class);
	}

	/**
	 * Creates an empty Network edge
	 * 
	 * @throws ValidationException
	 */
	protected NetworkEdge makeNetworkEdge() throws ValidationException {
		if (this.debugEnabled) {
			log.debug("", "Executing makeNetworkEdge");
		}

		return this.makeEntity(NetworkEdge.class);
	}

	/**
	 * Creates an empty Network edge pipe relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetEdgePipeRel makeNetEdgePipeRel() throws ValidationException {
		return this.makeEntity(NetEdgePipeRel.class);
	}

	/**
	 * Creates an empty Network node network relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodeNetworkRel makeNetNodeNetworkRel() throws ValidationException {
		return this.makeEntity(NetNodeNetworkRel.class);
	}

	/**
	 * Creates an empty Network node network edge relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodeNetEdgeRel makeNetNodeNetEdgeRel() throws ValidationException {
		return this.makeEntity(NetNodeNetEdgeRel.class);
	}

	/**
	 * Creates an empty Network node network device interface relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodeDeviceInterfaceRel makeNetNodeDeviceInterfaceRel() throws ValidationException {
		return this.makeEntity(NetNodeDeviceInterfaceRel.class);
	}

	/**
	 * Creates an empty Network node network physical device relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodePhysicalDeviceRel makeNetNodePhysicalDeviceRel() throws ValidationException {
		return this.makeEntity(NetNodePhysicalDeviceRel.class);
	}

	/**
	 * Creates an empty Network node network logical device relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodeLogicalDeviceRel makeNetNodeLogicalDeviceRel() throws ValidationException {
		return this.makeEntity(NetNodeLogicalDeviceRel.class);
	}

	/**
	 * Creates an empty Network node network equipment relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodeEquipmentRel makeNetNodeEquipmentRel() throws ValidationException {
		return this.makeEntity(NetNodeEquipmentRel.class);
	}

	/**
	 * Creates an empty Network node network physical port relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodePhysicalPortRel makeNetNodePhysicalPortRel() throws ValidationException {
		return this.makeEntity(NetNodePhysicalPortRel.class);
	}

	/**
	 * Creates an empty Network node network party relationship
	 * 
	 * @throws ValidationException
	 */
	protected PartyNetworkNodeRel makePartyNetworkNodeRel() throws ValidationException {
		return this.makeEntity(PartyNetworkNodeRel.class);
	}

	/**
	 * Creates an empty Network node network custom object relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodeCustomObjectRel makeNetNodeCustomObjectRel() throws ValidationException {
		return this.makeEntity(NetNodeCustomObjectRel.class);
	}

	/**
	 * Creates an empty Network node network custom network address relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetNodeCustomNetworkAddressRel makeNetNodeCustomNetworkAddressRel() throws ValidationException {
		return this.makeEntity(NetNodeCustomNetworkAddressRel.class);
	}

	/**
	 * Creates an empty Network edge custom object relationship
	 * 
	 * @throws ValidationException
	 */
	protected NetEdgeCustomObjectRel makeNetEdgeCustomObjectRel() throws ValidationException {
		return this.makeEntity(NetEdgeCustomObjectRel.class);
	}

	/**
	 * Performs validations on create Network Nodes. Checks is Entity and Network Node Id is null.
	 * 
	 * @param ntwkNodes
	 *            collection of network nodes
	 * @throws ValidationException
	 */
	protected void validateCreateNetworkNodes(Collection<NetworkNode> ntwkNodes) throws ValidationException {
		// Mirrors validateCreateNetworkEdges for nodes: an empty batch is reported first, and one
		// Finder serves all lookups and is closed in finally.
		if (Utils.isEmpty(ntwkNodes)) {
			log.validationException("networkNode.networkNodeIsNull", new IllegalArgumentException());
		}
		Finder f = PersistenceHelper.makeFinder();
		try {
			for (NetworkNode ntwkNode : ntwkNodes) {
				// A node with a missing or already stored id keeps its caller-supplied
				// specification; the rest get the refreshed one.
				if (!validateNodeId(ntwkNode.getId(), "NetworkNode", f)) {
					continue;
				}
				ntwkNode.setSpecification(this.refresh(ntwkNode.getSpecification()));
			}
		} finally {
			if (f != null) {
				f.close();
				f = null;
			}
		}
	}

	/**
	 * Same two checks as the edge variant, but the stored-id match and the in-batch repeat both
	 * use the key networkNode.duplicate, so the message does not say which check fired. Example:
	 * ids N1, N1 with N1 already stored give three reports, two stored matches and one repeat.
	 */
	protected void validateNetworkNodeDuplicateIds(Collection<NetworkNode> networkNodes) throws ValidationException {
		if (Utils.isEmpty(networkNodes)) {
			return;
		}

		HashSet<String> idSet = new HashSet<>();
		Finder f = PersistenceHelper.makeFinder();

		try {
			for (NetworkNode networkNode : networkNodes) {
				if (networkNode == null) {
					log.validationError("networkNode.isNull", new Object[]{"NetworkNode"});
					continue;
				}
				if (networkNode.getId() != null) {
					Collection<NetworkNode> ntwkNodeList = f.findById(NetworkNode.class, networkNode.getId());
					if (!Utils.isEmpty(ntwkNodeList)) {
						log.validationError("networkNode.duplicate", new Object[]{networkNode.getId()});
					}
				}
				if (!idSet.add(networkNode.getId())) {
					log.validationError("networkNode.duplicate", new Object[]{networkNode.getId()});
				}
			}
		} finally {
			if (f != null) {
				f.close();
				f = null;
			}
		}
	}

	/**
	 * Returns false with idRequired when the id is empty, without a lookup. Otherwise it searches
	 * stored Network entities for the id whatever the context. The context only prefixes the
	 * message keys, so "Network" gives Network.idRequired and Network.already.exists.
	 */
	protected boolean validateId(String id, String context, Finder f) throws ValidationException {
		boolean valid = true;
		if (Utils.isEmpty(id)) {
			log.validationError(context + ".idRequired", new Object[]{id});
			return false;
		}
		Collection<Network> ntwkList = f.findById(Network.class, id);
		if (!Utils.isEmpty(ntwkList)) {
			log.validationError(context + ".already.exists", new Object[]{id});
			valid = false;
		}
		return valid;
	}

	/**
	 * Same as validateId but searches NetworkEdge. validateCreateNetworkEdges passes
	 * "NetworkEdge", which gives NetworkEdge.idRequired or NetworkEdge.already.exists.
	 */
	protected boolean validateEdgeId(String id, String context, Finder f) throws ValidationException {
		boolean valid = true;
		if (Utils.isEmpty(id)) {
			log.validationError(context + ".idRequired", new Object[]{id});
			return false;
		}
		Collection<NetworkEdge> ntwkList = f.findById(NetworkEdge.class, id);
		if (!Utils.isEmpty(ntwkList)) {
			log.validationError(context + ".already.exists", new Object[]{id});
			valid = false;
		}
		return valid;
	}

	/**
	 * Node counterpart of validateEdgeId: it searches NetworkNode, and validateCreateNetworkNodes
	 * passes "NetworkNode" as the context.
	 */
	protected boolean validateNodeId(String id, String context, Finder f) throws ValidationException {
		boolean valid = true;
		if (Utils.isEmpty(id)) {
			log.validationError(context + ".idRequired", new Object[]{id});
			return false;
		}

		Collection<NetworkNode> ntwkList = f.findById(NetworkNode.class, id);

		if (!Utils.isEmpty(ntwkList)) {
			log.validationError(context + ".already.exists", new Object[]{id});
			valid = false;
		}
		return valid;
	}

	protected List<NetworkNode> processCreateNetworkNodes(Collection<NetworkNode> networkNodes) throws ValidationException {
		List<NetworkNode> newNetworkNode = new ArrayList<>(networkNodes.size());

		for (NetworkNode node : networkNodes) {
			// Validate Network
			Network network = node.getNetwork();
			// A node without a network is reported with a ValidationException cause and skipped,
			// so it is absent from the result.
			if (network == null) {
				log.validationException("network.noNetworkToAssociateNode", new ValidationException(), node.getName());
				continue;
			}
			// The connected network is kept aside and set on the node only after createEntity.
			network = this.connect(network);
			// The activity is marked CREATE before the node is persisted.
			node.setActivity(Activity.CREATE);

			// Validate Network Node Specification
			if (node.getSpecification() != null) {
				// The noSpec flag mirrors whether a specification was supplied; a supplied one is
				// swapped for its attached instance.
				NetworkNodeSpecification spec = this.attach(node.getSpecification());
				node.setSpecification(spec);
				node.setNoSpec(false);
			} else {
				node.setNoSpec(true);
			}
			// Validate Network Node Characteristic Specification
			if (node.getCharacteristics() != null) {
				// Each characteristic's specification is replaced by its attached instance before
				// the node is created.
				for (NetworkNodeCharacteristic nodeChar : node.getCharacteristics()) {
					CharacteristicSpecification charSpec = this.attach(nodeChar.getCharacteristicSpecification());
					nodeChar.setCharacteristicSpecification(charSpec);
				}
			}

			// As for edges, a PLANNED admin state survives createEntity; other incoming admin
			// states are not restored.
			InventoryState prevState = node.getAdminState();
			node = this.createEntity(node);
			if (InventoryState.PLANNED.equals(prevState)) {
				node.setAdminState(prevState);
			}

			// The network is set after createEntity on the returned instance, so the result holds
			// the connected network.
			node.setNetwork(network);
			newNetworkNode.add(node);
		}
		return newNetworkNode;
	}

	/**
	 * Creates network edge entities in the database. After validations, creates the entity if all the validations are successful.
	 * 
	 * @param ntwkEdges
	 *            network edges that needs be added
	 * @return List of created network edges
	 * @throws ValidationException
	 */

	protected List<NetworkEdge> createNetworkEdge(Collection<NetworkEdge> ntwkEdges) throws ValidationException {
		{
			// Missing or already stored ids are recorded during validation, and any recorded error
			// makes the method return null before anything is persisted.
			this.validateCreateNetworkEdges(ntwkEdges);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}

			return this.processCreateNetworkEdges(ntwkEdges);
		}
	}

	/**
	 * Creates network node entities in the database. After validations, creates the entity if all the validations are successful.
	 * 
	 * @param networkNodes
	 *            Collection containing nodes that needs to be added
	 * @return List of created network nodes
	 * @throws ValidationException
	 */
	protected List<NetworkNode> createNetworkNode(Collection<NetworkNode> networkNodes) throws ValidationException {
		// Same validate-then-process shape as createNetworkEdge, returning null when errors were
		// recorded.
		this.validateCreateNetworkNodes(networkNodes);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		return this.processCreateNetworkNodes(networkNodes);
	}

	/**
	 * Creates network entities in the database. After validations, creates the entity if all the validations are successful.
	 * 
	 * @param networks
	 *            Collection containing networks that needs to be added
	 * @param ntwkNodes
	 *            network nodes to add to each network
	 * @param ntwkEdges
	 *            network edges to add to each network
	 * @return List of created networks
	 * @throws ValidationException
	 */
	protected List<Network> createNetwork(Collection<? extends Network> networks, Collection<NetworkNode> ntwkNodes, Collection<NetworkEdge> ntwkEdges) throws ValidationException {
		// Validation runs first and ends the call on recorded errors, so a network with an empty
		// id and either no specification or a manual-id specification never reaches id generation.
		this.validateCreateNetworks(networks);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		for (Network network : networks) {

			if (network != null) {
				// If the network id is empty AND
				// the network specification is configured to auto generate the network id THEN
				// build a network id
				if (Utils.isEmpty(network.getId()) && (network.getSpecification() != null && !network.getSpecification().getEnterIdManually())) {
					EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
					network.setId(idGenerator.getId(network));
				}
			}
			// Runs after generation, so the generated id is also checked against stored networks.
			this.validateNetworkId(network);

			if (network instanceof ServiceNetwork) {
				ServiceNetwork serviceNetwork = (ServiceNetwork) network;
				// A serial below 1 counts as unset. For example, 0 takes the next number from
				// getNextSerialNumber for the connectivity function's name, while 5 is kept.
				if (serviceNetwork.getSerial() < 1) {
					int serialNumber = getNextSerialNumber(serviceNetwork.getConnectivityFunction().getName());
					serviceNetwork.setSerial(serialNumber);
				}
				System.out.println("Inside NetworkCreator.java, printing ServiceNetwork data *** " + serviceNetwork.getName() + "     " + serviceNetwork.getSerial());
				// Findings from validateServiceNetwork, like the id checks, are caught by the
				// hasErrors check below before anything is persisted.
				this.validateServiceNetwork(serviceNetwork);
			}
		}

		// This second gate lets id and service-network errors from the loop stop the call before
		// processCreateNetworks persists anything.
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		return this.processCreateNetworks(networks, ntwkNodes, ntwkEdges);
	}

	/**
	 * Creates MapProfile entities in the database. After validations, Entities are created if all the validations are successful. It returns null when validation errors occurs. Otherwise returns
	 * list of created map profile objects.
	 * 
	 * @param mapProfiles
	 *            Collection of MapProfile objects. Map profiles contains map configuration of it's associated networks.
	 * @return List of created Map Profile objects.
	 * @throws ValidationException
	 */
	protected List<MapProfile> createNetworkMapProfile(Collection<MapProfile> mapProfiles) throws ValidationException {
		if (this.debugEnabled) {
			log.debug("", "Executing createNetworkMapProfile");
		}
		List<MapProfile> mapProfilesList = new ArrayList<>(mapProfiles.size());
		for (MapProfile mapProfile : mapProfiles) {
			try {
				// Any recorded error, whether from this profile's field validation or an earlier
				// step, returns null, even though profiles earlier in the loop may already have
				// gone through createEntity.
				this.validateNetworkMapProfileFields(mapProfile);

				if (FeedbackProviderImpl.hasErrors()) {
					return null;
				}

				// The profile's network is refreshed; when refresh yields null, the profile is
				// reported and skipped rather than added to the result.
				Network network = this.refresh(mapProfile.getNetwork());
				if (network == null) {
					log.validationError("networkMapProfile.noNetworkToAssociateMapProfile", new Object[]{});
					continue;
				}
				mapProfile.setNetwork(network);

				mapProfilesList.add(this.createEntity(mapProfile));
			} catch (Exception e) {
				// An exception from one profile is logged with its network id, and the loop moves
				// on to the next profile.
				log.error("networkMapProfile.createError", e, new Object[]{" Error creating map profile for :".concat(mapProfile.getNetwork().getId())});
			} finally {
				// Runs after every profile, including the return, continue and exception paths, so
				// the request policy is checked once per profile handled.
				RequestPolicyHelper.checkPolicy();
			}
		}
		return mapProfilesList;
	}

	@SuppressWarnings("rawtypes")
	private boolean isNullElementInCollection(Collection entities) {
		// Scans in iteration order and stops at the first null; an empty collection gives false.
		for (Object obj : entities) {
			if (obj == null) {
				return true;
			}
		}
		return false;
	}

	private void processDeviceForPropertyLocation(NetworkNode node, Persistent persistent) throws ValidationException {
		// Keeps the node's property-location link in line with the location of the entity being
		// attached. A logical device, physical device or equipment uses its own location, a device
		// interface uses its logical device's, and a physical port uses its physical device's or,
		// lacking one, its equipment's. Other kinds leave the location null and the entity name
		// empty.
		PropertyLocation propertyLocation = null;
		NetworkManager networkManager = PersistenceHelper.makeNetworkManager();
		String entityName = "";
		if (persistent instanceof LogicalDevice) {
			propertyLocation = ((LogicalDevice) persistent).getPropertyLocation();
			entityName = "Logical Device";
		} else if (persistent instanceof FlowInterface) {
			// Flow interfaces end the method here; the check sits ahead of DeviceInterface so that
			// branch never sees them.
			return;
		} else if (persistent instanceof DeviceInterface) {
			DeviceInterface deviceInterface = (DeviceInterface) persistent;
			LogicalDevice logicalDevice = deviceInterface.getLogicalDevice();
			propertyLocation = logicalDevice.getPropertyLocation();
			entityName = "Device Interface";
		} else if (persistent instanceof PhysicalDevice) {
			PhysicalDevice physicalDevice = (PhysicalDevice) persistent;
			propertyLocation = physicalDevice.getPropertyLocation();
			entityName = "Physical Device";
		} else if (persistent instanceof Equipment) {
			Equipment equipment = (Equipment) persistent;
			propertyLocation = equipment.getPropertyLocation();
			entityName = "Equipment";
		} else if (persistent instanceof PhysicalPort) {
			PhysicalPort physicalPort = (PhysicalPort) persistent;
			PhysicalDevice physicalDevice = physicalPort.getPhysicalDevice();
			entityName = "Physical Port";

			if (physicalDevice != null) {
				propertyLocation = physicalDevice.getPropertyLocation();
			} else {
				Equipment equipment = physicalPort.getEquipment();
				propertyLocation = equipment.getPropertyLocation();
			}

		}

		// The node counts as carrying connectivity when any of its edges has a first pipe
		// relationship whose pipe is a TDMConnectivity; only the first pipe relationship of each
		// edge is inspected.
		boolean isConnectivityAssociated = false;
		Set<NetNodeNetEdgeRel> edges = node.getNetworkEdges();
		for (NetNodeNetEdgeRel netNodeNetEdgeRel : edges) {
			NetworkEdge edge = netNodeNetEdgeRel.getNetworkEdge();
			Collection<NetEdgePipeRel> pipeEdgeRel = edge.getPipe();
			if (!Utils.isEmpty(pipeEdgeRel) && pipeEdgeRel.iterator().next().getPipe() instanceof TDMConnectivity) {
				isConnectivityAssociated = true;
			}
		}

		if (propertyLocation != null) {
			Collection<PlaceNetworkNodeRel> placeNetworkNodeRels = node.getPlace();
			for (PlaceNetworkNodeRel placeRel : placeNetworkNodeRels) {
				PropertyLocation networkNodePropertyLocation = placeRel.getPropertyLocation();
				// The node sits at a property location different from the entity's. With TDM
				// connectivity on its edges the change is refused; otherwise all the node's place
				// relationships are deleted and the entity's location is associated instead.
				// Example: node at location A, physical device at B, no TDM edges: the link to A
				// is removed and one to B is made.
				if (networkNodePropertyLocation != null && !networkNodePropertyLocation.equals(propertyLocation)) {

					if (isConnectivityAssociated) {
						log.validationException("network.propertyLocationCannotBeReplacedByEntity", new IllegalArgumentException(), entityName);
					} else {
						networkManager.deletePropertyLocationNetworkNodeRel(placeNetworkNodeRels);

						// The node is reconnected after the delete, so the new association is made
						// on a current instance.
						node = this.connect(node);
						Collection<PropertyLocation> newPropertyLocations = new ArrayList<>(1);
						newPropertyLocations.add(propertyLocation);
						networkManager.associateNetworkNodeToPropertyLocation(node, newPropertyLocations);
					}
					// Returns after the first mismatching relationship is handled, so later
					// relationships are not examined.
					return;

				}

				GeographicPlace place = placeRel.getGeographicPlace();
				// A relationship to a geographic place that differs from the entity's location
				// blocks the association.
				if (place != null && !place.equals(propertyLocation)) {
					log.validationException("network.entityAssociationNotPossibleWithPlace", new IllegalArgumentException(), entityName);
					return;
				}
			}
			// A node with no place relationships takes the entity's location; a node already at
			// that same location is left as it is.
			if (placeNetworkNodeRels == null || placeNetworkNodeRels.isEmpty()) {
				Collection<PropertyLocation> propertyLocationAssociated = new ArrayList<>(1);
				propertyLocationAssociated.add(propertyLocation);
				networkManager.associateNetworkNodeToPropertyLocation(node, propertyLocationAssociated);
			}
		} else {
			// The entity has no location. With TDM connectivity the change is refused; otherwise,
			// if the node's first place relationship holds a property location, all its place
			// relationships are deleted. Example: node at location A, equipment with no location,
			// no TDM edges: the node loses its link to A.
			if (isConnectivityAssociated) {
				log.validationException("network.propertyLocationCannotBeReplacedByEntity", new IllegalArgumentException(), entityName);
			} else {
				Collection<PlaceNetworkNodeRel> placeNetworkNodeRels = node.getPlace();
				if (!Utils.isEmpty(placeNetworkNodeRels)) {
					PlaceNetworkNodeRel placeNetworkNodeRel = placeNetworkNodeRels.iterator().next();
					if (placeNetworkNodeRel.getPropertyLocation() != null) {
						networkManager.deletePropertyLocationNetworkNodeRel(placeNetworkNodeRels);
					}
				}
			}
		}

	}

	private void processConnectivityForPropertyLocation(NetworkEdge edge, Pipe pipe) throws ValidationException {
		// Ties the ends of a TDM connectivity to the edge's nodes through property locations.
		// Workspace networks skip every check and association, though the A and Z endpoints are
		// read first. A first pass checks each node's existing place links, and a second pass
		// gives unplaced nodes the A-end and then the Z-end location.
		boolean skipLocationValidations = edge.getNetwork().getIsWorkspaceNetwork();
		Set<NetNodeNetEdgeRel> netNodeNetEdgeRels = edge.getNetworkNodes();
		Map<NetworkNode, PropertyLocation> networkNodePropertyLocations = new HashMap<>(2);
		boolean zSideAlreadyAssociated = false;
		boolean aSideAlreadyAssociated = false;

		PipeTerminationPoint endPointASide = ConnectivityUtils.getAEndPoint(pipe);
		PropertyLocation aSidePropertyLocation = endPointASide.getPropertyLocation();

		PipeTerminationPoint endPointZSide = ConnectivityUtils.getZEndPoint(pipe);
		PropertyLocation zSidePropertyLocation = endPointZSide.getPropertyLocation();

		if (!skipLocationValidations) {

			// For each node of the edge, a plain geographic place is refused. A property location
			// equal to the A-end or Z-end location marks that side as taken and records the node.
			// Any other property location is refused.
			for (NetNodeNetEdgeRel rel : netNodeNetEdgeRels) {
				NetworkNode node = rel.getNetworkNode();
				Collection<PlaceNetworkNodeRel> placeNetworkNodeRels = node.getPlace();
				if (!Utils.isEmpty(placeNetworkNodeRels)) {

					for (PlaceNetworkNodeRel placeRel : placeNetworkNodeRels) {
						GeographicPlace place = placeRel.getGeographicPlace();
						if (place != null && !(place instanceof PropertyLocation)) {
							log.validationException("network.connectivityAssociationFailedAsNodeAssociatedToPlace", new IllegalArgumentException());
						} else {
							if (place != null) {
								if (aSidePropertyLocation.equals((PropertyLocation) place)) {
									aSideAlreadyAssociated = true;
									networkNodePropertyLocations.put(placeRel.getNetworkNode(), (PropertyLocation) place);
								} else if (zSidePropertyLocation.equals((PropertyLocation) place)) {
									zSideAlreadyAssociated = true;
									networkNodePropertyLocations.put(placeRel.getNetworkNode(), (PropertyLocation) place);
								} else {
									log.validationException("network.connectivityAssociationFailedAsNodeAssoToDiffPL", new IllegalArgumentException());

								}
							}
						}
					}
				}
			}

			for (NetNodeNetEdgeRel netNodeNetEdgeRel : netNodeNetEdgeRels) {
				NetworkNode node = netNodeNetEdgeRel.getNetworkNode();
				NetworkManager networkManager = PersistenceHelper.makeNetworkManager();
				// Nodes recorded in the first pass already sit at an end location and are left
				// alone.
				if (networkNodePropertyLocations.keySet().contains(node)) {
					continue;
				}
				// The first unplaced node takes the A-end location if no node holds it, and the
				// next takes the Z-end; each becomes a PROPERTY_LOCATION node linked through
				// NetworkManager. Example: two unplaced nodes get A and Z in the set's iteration
				// order, and if one node is already at Z, the other gets A. Any further nodes get
				// nothing.
				if (!aSideAlreadyAssociated) {

					networkNodePropertyLocations.put(node, aSidePropertyLocation);
					aSideAlreadyAssociated = true;
					Collection<PropertyLocation> propertyLocationAssociated = new ArrayList<>(1);
					propertyLocationAssociated.add(aSidePropertyLocation);
					node.setNodeType(NodeType.PROPERTY_LOCATION);
					networkManager.associateNetworkNodeToPropertyLocation(node, propertyLocationAssociated);
				} else if (!zSideAlreadyAssociated) {
					networkNodePropertyLocations.put(node, zSidePropertyLocation);
					zSideAlreadyAssociated = true;
					Collection<PropertyLocation> propertyLocationAssociated = new ArrayList<>(1);
					propertyLocationAssociated.add(zSidePropertyLocation);
					node.setNodeType(NodeType.PROPERTY_LOCATION);
					networkManager.associateNetworkNodeToPropertyLocation(node, propertyLocationAssociated);
				}

			}
		}

	}

}
