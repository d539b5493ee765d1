package oracle.communications.inventory.api.project.activity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.TDMConnectivityManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityManagerImpl;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.GroomRehomeUtils;
import oracle.communications.inventory.api.connectivity.impl.MultiplexedConnectivityManagerImpl;
import oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.connectivity.impl.PipeManagerImpl;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityItemAction;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ChangeItem;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.EdgeAssocType;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkReconfigurationActivity;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.InsertRemoveNodeUtil;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.network.impl.NetworkManagerImpl;
import oracle.communications.inventory.api.project.activity.NetworkReconfigurationActivityManager;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.api.work.ActivityRollbackListener;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Activity manager for NetworkReconfigurationActivity that layers insert-node and remove-node item
 * creation, validation, completion, rollback and clearing on the generic ActivityManagerImpl
 * behaviour. It relies on the base class for persisting items, impact items and activity state.
 */
public class NetworkReconfigurationActivityManagerImpl extends ActivityManagerImpl 
			implements NetworkReconfigurationActivityManager {

	protected static final Log log = LogFactory.getLog(NetworkReconfigurationActivityManager.class);
	/**
	 * Read once per instance at construction, so a log level change made later does not switch
	 * debug output on or off for an existing manager.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	/**
	 * One InsertRemoveNodeUtil shared by every instance and thread; the methods here use it
	 * without any locking.
	 */
	private static final InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
	/**
	 * Network manager shared statically; processClearActivity and processEndNetworkReconfiguration
	 * make their own local managers, and those shadow this field.
	 */
	private static final NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
		
	/**
	 * Lets the base class persist the activities first, then gives each
	 * NetworkReconfigurationActivity in the returned list a source workspace network; activities
	 * of any other type come back unchanged.
	 */
	@Override
	public List<Activity> createActivity(Project project, List<Activity> activities)
			throws ValidationException {
		activities = super.createActivity(project, activities);		
		for (Activity activity : activities) {
			if (activity instanceof NetworkReconfigurationActivity) {
				updateSource((NetworkReconfigurationActivity) activity);
			}
		}
		return activities;
	}


	/**
	 * Creates the workspace network that serves as the activity's source network and attaches it
	 * to the activity. completeActivity later promotes this network to target and swaps in a
	 * clone.
	 */
	protected Activity updateSource(NetworkReconfigurationActivity activity) throws ValidationException {
		try {
			if (isDetached(activity)) {
				// A detached activity is reattached and reassigned so the setSourceNetwork call
				// below modifies the persistent instance, not a stale copy.
				activity = connect(activity);
			}
			// The source network id and name are the trimmed activity name plus "-Source", so " R1
			// " gives "R1-Source". Any failure is logged and rethrown as a ValidationException.
			String id = activity.getName().trim();
			
			Network sourceNetwork = PersistenceHelper.makeEntity(Network.class);
			sourceNetwork.setId(id + "-Source");
			sourceNetwork.setName(id + "-Source");
			// The workspace flag is set on the instance returned by createEntity, which is the
			// persisted one, rather than on the template built above.
			sourceNetwork = createEntity(sourceNetwork);
			sourceNetwork.setIsWorkspaceNetwork(true);
			activity.setSourceNetwork(sourceNetwork);
		} catch (Exception e) {
			log.error("", e);
			throw new ValidationException(e);
		}
		
		return activity;
	}

	
	/**
	 * Produces every item an insert-node activity needs, in a fixed order. The order is: device
	 * item, one node item per impacted network, the unterminate tree for the old connectivity, two
	 * terminate trees for the new planned connectivities, one groom tree, and one replace-edge
	 * tree per impacted edge. For a pipe whose edges lie in two networks the returned list holds 1
	 * + 2 + 1 + 2 + 1 + 2 = 9 parent items. Child items are created too, but they are reachable
	 * only through their parents.
	 */
	@Override
	public List<ActivityItem> createInsertNodeActivityItems(NetworkEdge sourceEdge, LogicalDevice device,
			DeviceInterface nodeInterfaceOne, DeviceInterface nodeInterfaceTwo,
			Activity activity) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing createInsertNodeActivityItems");
		}
		System.currentTimeMillis();
		// The activity type name must be INSERT_NODE; a different name is reported through the
		// error log.
		if (!activity.getActivityType().getName().equals("INSERT_NODE")) {
			log.error("", new ValidationException(), "Not an Insert Node Activity!");
		}
		boolean activityItemsCreated = false;
		// Passing false tells the util that no items exist yet, unlike the later call from
		// validate(Activity), which passes true.
		validate(sourceEdge, device, nodeInterfaceOne, nodeInterfaceTwo, activityItemsCreated);
		if(debugEnabled) {
			log.debug("", "Validation Successful");
		}
		List<ActivityItem> allActivityItems = new ArrayList<ActivityItem>();
		
		// The raw cast reuses the pipe list as connectivities. Only the first associated pipe is
		// treated as the source, so an edge with no pipe makes get(0) throw
		// IndexOutOfBoundsException.
		List<Connectivity> connectivities = (List) netMgr.getAssociatedPipesWithNetEdge(sourceEdge);
		Connectivity sourceConnectivity = connectivities.get(0);
		
		// The interfaces at the two ends of the existing connectivity. They become the children of
		// the unterminate tree, the outer ends of the terminate trees, and the side devices for
		// the new edges.
		DeviceInterface aSideInterface = util.getDeviceInterfaceForConnectivity(sourceConnectivity, ConnectivityEndpoint.A_ENDPOINT);
		DeviceInterface zSideInterface = util.getDeviceInterfaceForConnectivity(sourceConnectivity, ConnectivityEndpoint.Z_ENDPOINT);
		
		if(debugEnabled) {
			log.debug("", "Creating Insert Device Activity Item.");
		}
		allActivityItems.add(createInsertDeviceActivityItem(device, activity));
		
		if(debugEnabled) {
			log.debug("", "Creating Insert Node Activity Items.");
		}
		List<ActivityItem> insertNodeItems = createInsertNodeActivityItem(sourceEdge, device, activity);
		allActivityItems.addAll(insertNodeItems);
		
		if(debugEnabled) {
			log.debug("", "Creating Unterminate Activity Items.");
		}
		allActivityItems.add(createUnterminateActivityItem(sourceConnectivity, activity,
				aSideInterface, zSideInterface));	
		
		if(debugEnabled) {
			log.debug("", "Creating Terminate Activity Items.");
		}
		// Returns exactly two planned connectivities. Index 0 runs from the old A side to the
		// inserted device and index 1 from the device to the old Z side; the terminate, groom and
		// replace-edge helpers all depend on that order.
		List<Connectivity> created = makeConnectivitiesForInsertNode(sourceConnectivity, device);
		List<ActivityItem> terminateItems = createTerminateConnectivityItems(nodeInterfaceOne, nodeInterfaceTwo,
				activity, aSideInterface, zSideInterface, created);
		allActivityItems.addAll(terminateItems);
		
		if(debugEnabled) {
			log.debug("", "Creating Groom Activity Items.");
		}
		ActivityItem groomItem = createGroomConnectivityItems(activity, sourceConnectivity, created);
		allActivityItems.add(groomItem);
		
		if(debugEnabled) {
			log.debug("", "Creating Replace Edges Activity Items.");
		}
		List<ActivityItem> replaceEdges = createReplaceEdgesActivityItems(sourceConnectivity, device, activity,
				aSideInterface, zSideInterface, created);
		allActivityItems.addAll(replaceEdges);
		
		return allActivityItems;
	}

	/**
	 * Builds the items for removing a node that sits between exactly two edges. It validates the
	 * node and lets the util transition both connectivities and the device. It then creates, in
	 * order: the remove-device item, the remove-node item, one unterminate tree per edge, a
	 * terminate tree for one new planned connectivity that spans both far ends, a groom tree from
	 * the two old connectivities to the new one, and a replace-edge tree.
	 */
	@Override
	public List<ActivityItem> createRemoveNodeActivityItems(NetworkNode node, Activity activity) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing createRemoveNodeActivityItems");
			log.debug("", "Removing Node : " + node.getId() + " - " + node.getName());
		}
		// The activity type name must be REMOVE_NODE; a different name is reported through the
		// error log.
		if (!activity.getActivityType().getName().equals("REMOVE_NODE")) {
			log.error("", new ValidationException(), "Not a Remove Node Activity!");
		}
		validate(node);
		if(debugEnabled) {
			log.debug("", "Validation Successful");
		}
		// Copies the node's edge relations into a list so they can be indexed. Iteration order of
		// the underlying set decides which edge counts as source 1 and which as source 2.
		List<NetNodeNetEdgeRel> edgeRels = new ArrayList<NetNodeNetEdgeRel>(node.getNetworkEdges());
		
		// Exactly two edges are expected. With fewer, the get(1) below throws
		// IndexOutOfBoundsException.
		if (edgeRels.size() != 2) {
			log.error("", new ValidationException(), "edges on the given node are improper!");
		}
		
		NetworkEdge source1Edge = edgeRels.get(0).getNetworkEdge();
		NetworkEdge source2Edge = edgeRels.get(1).getNetworkEdge();
		
		Connectivity source1Connectivity = (Connectivity) netMgr.getAssociatedPipesWithNetEdge(source1Edge).get(0);
		Connectivity source2Connectivity = (Connectivity) netMgr.getAssociatedPipesWithNetEdge(source2Edge).get(0);
		
		// The device behind the node is the first device associated with it. It must be the device
		// at the shared end of both connectivities so that createPlannedConnectivityForRemove can
		// find the far ends.
		LogicalDevice commonDevice = netMgr.getAssociatedLogicalDevicesWithNetNode(node).get(0);
		
		// The util performs its remove-node operations on both connectivities and the device
		// before any item exists, as the debug message that follows records.
		util.doRemoveNodeNetworkOperations(source1Connectivity, source2Connectivity, commonDevice);
		
		if(debugEnabled) {
			log.debug("", "Completed Transitions of Connectivities and Device.");
			log.debug("", "Creating Remove Device activity item.");
		}
		List<ActivityItem> allRemoveNodeActivityItems = new ArrayList<ActivityItem>();
		allRemoveNodeActivityItems.add(createRemoveDeviceActivityItem(activity, commonDevice));
		
		if(debugEnabled) {
			log.debug("", "Creating Remove Node activity item.");
		}
		List<NetworkNode> removeNodeList = new ArrayList<NetworkNode>();
		removeNodeList.add(node);
		allRemoveNodeActivityItems.addAll(createRemoveNodeActivityItems(removeNodeList, activity));
		
		if(debugEnabled) {
			log.debug("", "Creating Unterminate activity items for Unterminate connectivity.");
		}
		allRemoveNodeActivityItems.addAll(createUnterminateActivityItemsForRemoveNode(node, activity, netMgr));
		if(debugEnabled) {
			log.debug("", "Ended createUnterminateActivityItemsForRemoveNode");
		}
		
		if(debugEnabled) {
			log.debug("", "Creating Terminate activity items for remove node.");
		}
		// The detail carries the new planned connectivity plus the far-end interfaces, already
		// ordered so that aSideDI sits at the new connectivity's A location.
		PlannedConnectivityDetail details = createPlannedConnectivityForRemove(source1Connectivity, source2Connectivity, commonDevice);
		NetworkConnectivity netConnect = (NetworkConnectivity) details.connectivity;
		DeviceInterface firstInterface = null;
		DeviceInterface secondInterface = null;
		
		firstInterface = details.aSideDI;
		secondInterface = details.zSideDI;
		
		// Either interface is null when the common device is not found at an end of a source
		// connectivity, or when a source is not a NetworkConnectivity; in the latter case the
		// connectivity in the detail is null as well.
		if ((firstInterface == null) || (secondInterface == null)) {
			log.validationException("", new ValidationException(), 
					"One of the DI to which the new connectivity terminates is null:", 
					firstInterface, secondInterface);
		}
		allRemoveNodeActivityItems.add(createTerminateConnectivityItem(activity, firstInterface, secondInterface, netConnect));
		
		if(debugEnabled) {
			log.debug("", "Creating Groom activity items for remove node.");
		}
		allRemoveNodeActivityItems.add(createGroomConnectivityItem(activity, source1Connectivity, source2Connectivity, netConnect));
		
		if(debugEnabled) {
			log.debug("", "Creating replace edge activity items for remove node.");
		}
		
		// The util builds the replacement edge from both old edges using the new connectivity's
		// identifier. Only the first returned edge is placed in the replace-edge tree.
		List<NetworkEdge> targetEdgeCreated = util.createEdgeForRemove(source1Edge, source2Edge, netConnect.getConnectivityIdentifier());
		allRemoveNodeActivityItems.add(createReplaceEdgeItemForRemoveNode(activity, targetEdgeCreated, source1Edge, source2Edge));		
		
		return allRemoveNodeActivityItems;
	}
	
	/**
	 * One INSERT_DEVICE item whose changed entity is the device being inserted; it has no
	 * children.
	 */
	private ActivityItem createInsertDeviceActivityItem(LogicalDevice device, Activity activity) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing createInsertDeviceActivityItem");
		}
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("INSERT_DEVICE");
		return createNewChangeItem(activity, device, defaultAction);
	}
	
	/**
	 * Marks every edge that rides the source edge's first pipe as PENDING_REMOVE, then creates one
	 * PLANNED node per network of those edges and links each node to the device. Because
	 * impactedNetworks is a list, a network that holds two of the pipe's edges gets two nodes.
	 * Returns one INSERT_NODE item per node.
	 */
	private List<ActivityItem> createInsertNodeActivityItem(NetworkEdge sourceEdge, LogicalDevice device,
			Activity activity) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing createInsertNodeActivityItem");
		}
		List<Network> impactedNetworks = new ArrayList<Network>();
		
		Pipe pipe = netMgr.getAssociatedPipesWithNetEdge(sourceEdge).get(0);
		List<NetworkEdge> allImpactedEdges = netMgr.getAssociatedNetworkEdgesForAPipe(pipe);
		
		for(NetworkEdge edge:allImpactedEdges) {
			edge.setAdminState(InventoryState.PENDING_REMOVE);
			impactedNetworks.add(edge.getNetwork());
		}
		
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("INSERT_NODE");
		List<ActivityItem> insertNodeItems = new ArrayList<ActivityItem>();
		for(Network impactedNetwork : impactedNetworks) {
			NetworkNode networkNode = netMgr.makeNetworkNode();
			String id = null;
			try {
				// If the sequence generator fails, the error is logged and id stays null, so the
				// node id below becomes the network id followed by "-null".
				id = String.valueOf(PersistenceHelper.makeSequenceGenerator().next());
			} catch (Exception e) {
				log.error("insertNode.nodeInsertIdGenerationError", e);
			}
			// The name is set twice; the later setName with the device name wins. For network id
			// "N1", sequence value 42 and device "DEV", the node gets id "N1-42" and name "DEV".
			String name = "Node-" + id;
			networkNode.setId(impactedNetwork.getId() + "-" + id);
			networkNode.setName(name);
			networkNode.setNetwork(impactedNetwork);
			networkNode.setNodeType(NodeType.LOGICAL_DEVICE);
			networkNode.setName(device.getName());
			networkNode.setAdminState(InventoryState.PLANNED);
			
			List<NetworkNode> netNodes = new ArrayList<NetworkNode>();
			netNodes.add(networkNode);
			// createNetworkNode may hand back different instances, so the first returned node
			// replaces the local one and its PLANNED state is set again.
			netNodes = netMgr.createNetworkNode(netNodes);
			
			if(netNodes != null) {
				networkNode = netNodes.iterator().next();
			}
			networkNode.setAdminState(InventoryState.PLANNED);
			
			// Flushes the pending node inserts before the node is associated with the logical
			// device.
			flushTransaction();
			
			List<LogicalDevice> logicalDevices = new ArrayList<LogicalDevice>();
			logicalDevices.add(device);
			netMgr.associateNetworkNodeToLogicalDevice(networkNode, logicalDevices);
			
			ConnectivityChangeItem insertNodeActivityItem = createNewChangeItem(activity, networkNode, defaultAction);
			insertNodeItems.add(insertNodeActivityItem);
		}
		return insertNodeItems;
		
	}
	
	/**
	 * Builds the unterminate tree: the parent targets the old connectivity, the A-side interface
	 * is its source child and the Z-side interface its target child. Only the parent is returned.
	 * This connectivity-plus-two-interfaces shape is what validateUnterminationsAndTerminations
	 * and completeActivity read back.
	 */
	private ActivityItem createUnterminateActivityItem(Connectivity sourceConnectivity, 
			Activity activity, DeviceInterface aSideInterface, DeviceInterface zSideInterface) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing createUnterminateActivityItem");
		}
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("UNTERMINATE");
		
		ConnectivityChangeItem unterminateConnectivityItem = createNewChangeItem(activity, sourceConnectivity, defaultAction);
		
		ConnectivityChangeItem unterminateConnectivityItemSource = createNewChangeItem(activity, aSideInterface, defaultAction);
		unterminateConnectivityItemSource.setSourceParentItem(unterminateConnectivityItem);
		
		ConnectivityChangeItem unterminateConnectivityItemTarget = createNewChangeItem(activity, zSideInterface, defaultAction);
		unterminateConnectivityItemTarget.setTargetParentItem(unterminateConnectivityItem);
		
		return unterminateConnectivityItem;
	}
	
	/**
	 * Builds two terminate trees, one for each new connectivity. The first joins the old A-side
	 * interface (source) to nodeInterfaceOne (target); the second joins nodeInterfaceTwo (source)
	 * to the old Z-side interface (target). The list holds only the two parents, in that order.
	 */
	private List<ActivityItem> createTerminateConnectivityItems(DeviceInterface nodeInterfaceOne, 
			DeviceInterface nodeInterfaceTwo, Activity activity, DeviceInterface aSideInterface,
			DeviceInterface zSideInterface, List<Connectivity> createdConnectivity) throws ValidationException{
		if(debugEnabled) {
			log.debug("", "Executing createTerminateConnectivityItems");
		}
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("TERMINATE");
		
		ConnectivityChangeItem terminateActivityItem1 = createNewChangeItem(activity, createdConnectivity.get(0), defaultAction);
		
		ConnectivityChangeItem aSideConnectivityItem = createNewChangeItem(activity, aSideInterface, defaultAction);
		aSideConnectivityItem.setSourceParentItem(terminateActivityItem1);
		
		ConnectivityChangeItem nodeConnectivityItem1 = createNewChangeItem(activity, nodeInterfaceOne, defaultAction);
		nodeConnectivityItem1.setTargetParentItem(terminateActivityItem1);
		
		ConnectivityChangeItem terminateActivityItem2 = createNewChangeItem(activity, createdConnectivity.get(1), defaultAction);
		
		ConnectivityChangeItem nodeConnectivityItem2 = createNewChangeItem(activity, nodeInterfaceTwo, defaultAction);
		nodeConnectivityItem2.setSourceParentItem(terminateActivityItem2);
		
		ConnectivityChangeItem zSideConnectivityItem = createNewChangeItem(activity, zSideInterface, defaultAction);
		zSideConnectivityItem.setTargetParentItem(terminateActivityItem2);
		
		List<ActivityItem> itemList = new ArrayList<ActivityItem>();
		itemList.add(terminateActivityItem1);
		itemList.add(terminateActivityItem2);
		return itemList;
	}
	
	/**
	 * The groom tree has a parent and a source child that both target the old connectivity, plus
	 * two target children for the two new connectivities, in creation order.
	 */
	private ActivityItem createGroomConnectivityItems(Activity activity, Connectivity sourceConnectivity,
			List<Connectivity> createdConnectivityList) throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing createGroomConnectivityItems");
		}
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("GROOM");
		
		ConnectivityChangeItem groomActivityItem = createNewChangeItem(activity, sourceConnectivity, defaultAction);
		
		ConnectivityChangeItem groomActivityItemSource = createNewChangeItem(activity, sourceConnectivity, defaultAction);
		groomActivityItemSource.setSourceParentItem(groomActivityItem);
		
		Pipe connectivity1 = createdConnectivityList.get(0);
		Pipe connectivity2 = createdConnectivityList.get(1);
		
		ConnectivityChangeItem groomActivityItemTarget1 = createNewChangeItem(activity, connectivity1, defaultAction);
		groomActivityItemTarget1.setTargetParentItem(groomActivityItem);
		
		ConnectivityChangeItem groomActivityItemTarget2 = createNewChangeItem(activity, connectivity2, defaultAction);
		groomActivityItemTarget2.setTargetParentItem(groomActivityItem);
		
		return groomActivityItem;
	}
	
	/**
	 * Creates one replace-edge tree per edge that rides the pipe. The parent targets the edge's
	 * network, the old edge is its source child, and each node at an end of the old edge yields a
	 * new PLANNED edge as a target child. For an edge joining two nodes, each tree gets two new
	 * target edges.
	 */
	private List<ActivityItem> createReplaceEdgesActivityItems(Pipe pipe, LogicalDevice device,
			Activity activity, DeviceInterface aSideInterface, DeviceInterface zSideInterface,
			List<Connectivity> createdConnectivityList) throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing createReplaceEdgesActivityItems");
		}
		List<ActivityItem> allReplaceEdgesItems = new ArrayList<ActivityItem>();
		List<NetworkEdge> allImpactedEdges = netMgr.getAssociatedNetworkEdgesForAPipe(pipe);
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("REPLACE_EDGE");
		
		// The devices owning the old end interfaces, given to the util together with the inserted
		// device and the two new connectivities so it can build each new edge.
		LogicalDevice aSideDevice = aSideInterface.getParentLogicalDevice();
		LogicalDevice zSideDevice = zSideInterface.getParentLogicalDevice();
		
		for(NetworkEdge edge : allImpactedEdges) {
			ConnectivityChangeItem replaceEdgeItem = createNewChangeItem(activity, edge.getNetwork(), defaultAction);
		
			ConnectivityChangeItem removeEdgeItem = createNewChangeItem(activity, edge, defaultAction);
			removeEdgeItem.setSourceParentItem(replaceEdgeItem);
			
			for(NetNodeNetEdgeRel nodeRel : edge.getNetworkNodes()) {
				NetworkNode node = nodeRel.getNetworkNode();
				NetworkEdge itemEdge = util.createEdgeBetweenDevices(node, createdConnectivityList, aSideDevice, device, zSideDevice);
		
				itemEdge.setAdminState(InventoryState.PLANNED);
				ConnectivityChangeItem insertEdgeItem = createNewChangeItem(activity, itemEdge, defaultAction);
				insertEdgeItem.setTargetParentItem(replaceEdgeItem);
			}
			allReplaceEdgesItems.add(replaceEdgeItem);
		}
		
		return allReplaceEdgesItems;
	}

	/**
	 * One REMOVE_DEVICE item whose changed entity is the device being removed; it has no children.
	 */
	private ActivityItem createRemoveDeviceActivityItem(Activity activity, LogicalDevice commonDevice) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing createRemoveDeviceActivityItem");
		}
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("REMOVE_DEVICE");
		return createNewChangeItem(activity, commonDevice, defaultAction);
	}
	
	/**
	 * One REMOVE_NODE item per node in the list, each without children. An empty list gives an
	 * empty result.
	 */
	private List<ActivityItem> createRemoveNodeActivityItems(List<NetworkNode> nodeList, Activity activity) 
				throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing removeNodeActivityItem");
		}
		List<ActivityItem> removeNodeActivityItems = new ArrayList<ActivityItem>();
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("REMOVE_NODE");
		for (NetworkNode node : nodeList) {
			removeNodeActivityItems.add(createNewChangeItem(activity, node, defaultAction));
		}
		
		return removeNodeActivityItems;
			
	}
	
	/**
	 * Builds one unterminate tree per edge of the node, each tree for the first pipe of that edge.
	 * The netMgr parameter shadows the static field of the same name.
	 */
	private List<ActivityItem> createUnterminateActivityItemsForRemoveNode(NetworkNode node, Activity activity,
			NetworkManager netMgr) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing createUnterminateActivityItemsForRemoveNode");
		}
		List<ActivityItem> unterminateItems = new ArrayList<ActivityItem>();
		Set<NetNodeNetEdgeRel> rels = node.getNetworkEdges();
		List<Connectivity> pipes;
		NetworkEdge edge;
		Pipe pipe;
		
		for(NetNodeNetEdgeRel rel : rels) {
			edge = rel.getNetworkEdge();
			pipes = (List) netMgr.getAssociatedPipesWithNetEdge(edge);
			pipe = pipes.get(0);
			DeviceInterface aSideMediaInterface = util.getDeviceInterfaceForConnectivity((Connectivity) pipe, ConnectivityEndpoint.A_ENDPOINT);
			DeviceInterface zSideMediaInterface = util.getDeviceInterfaceForConnectivity((Connectivity) pipe, ConnectivityEndpoint.Z_ENDPOINT);
			unterminateItems.add(createUnterminateActivityItem((Connectivity) pipe, activity, aSideMediaInterface, zSideMediaInterface));
		}
		
		return unterminateItems;
		
	}
	
	
	/**
	 * Single terminate tree for the connectivity created by a remove-node activity: the a-side
	 * interface is the source child and the z-side interface the target child.
	 */
	private ActivityItem createTerminateConnectivityItem(Activity activity, DeviceInterface aSideInterface, 
			DeviceInterface zSideInterface, Connectivity createdConn) throws ValidationException  {
		if(debugEnabled) {
			log.debug("", "Executing createTerminateConnectivityItems");
		}
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("TERMINATE");
		
		ConnectivityChangeItem terminateItem = createNewChangeItem(activity, createdConn, defaultAction);
		
		ConnectivityChangeItem terminateASideDI = createNewChangeItem(activity, aSideInterface, defaultAction);
		terminateASideDI.setSourceParentItem(terminateItem);
		
		ConnectivityChangeItem terminateZSideDI = createNewChangeItem(activity, zSideInterface, defaultAction);
		terminateZSideDI.setTargetParentItem(terminateItem);
				
		return terminateItem;
	}
	
	
	/**
	 * Groom tree for remove node. The parent targets source 1, both old connectivities are source
	 * children, and the one new connectivity is the target child.
	 */
	private ActivityItem createGroomConnectivityItem(Activity activity, Connectivity source1Connectivity,
			Connectivity source2Connectivity, Connectivity targetConnectivity) throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing createGroomConnectivityItem");
		}
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("GROOM");
		
		ConnectivityChangeItem groomActivityItem = createNewChangeItem(activity, source1Connectivity, defaultAction);
		
		ConnectivityChangeItem groomActivityItemSource1 = createNewChangeItem(activity, source1Connectivity, defaultAction);
		groomActivityItemSource1.setSourceParentItem(groomActivityItem);
		
		ConnectivityChangeItem groomActivityItemSource2 = createNewChangeItem(activity, source2Connectivity, defaultAction);
		groomActivityItemSource2.setSourceParentItem(groomActivityItem);
		
		ConnectivityChangeItem groomActivityItemTarget1 = createNewChangeItem(activity, targetConnectivity, defaultAction);
		groomActivityItemTarget1.setTargetParentItem(groomActivityItem);
		
		return groomActivityItem;
	}
	
	/**
	 * Replace-edge tree for remove node. The parent targets the network of the first source edge,
	 * both old edges are source children, and only the first created edge is a target child.
	 */
	private ActivityItem createReplaceEdgeItemForRemoveNode(Activity activity, List<NetworkEdge> targetEdgeCreated, 
			NetworkEdge source1Edge, NetworkEdge source2Edge) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing createReplaceEdgeItemForRemoveNode");
		}
		ActivityItemAction defaultAction = ActivityUtils.findActivityItemAction("REPLACE_EDGE");
		ConnectivityChangeItem replaceEdgeItem = createNewChangeItem(activity, source1Edge.getNetwork(), defaultAction);
	
		ConnectivityChangeItem removeEdgeItem = createNewChangeItem(activity, source1Edge, defaultAction);
		removeEdgeItem.setSourceParentItem(replaceEdgeItem);
		
		ConnectivityChangeItem removeEdgeItem2 = createNewChangeItem(activity, source2Edge, defaultAction);
		removeEdgeItem2.setSourceParentItem(replaceEdgeItem);
		
		ConnectivityChangeItem insertEdgeItem1 = createNewChangeItem(activity, targetEdgeCreated.get(0), defaultAction);
		insertEdgeItem1.setTargetParentItem(replaceEdgeItem);
		
		return replaceEdgeItem;
	}
		
	//Creates a New Change Item with correct Action, Activity and changedEntity
	private ConnectivityChangeItem createNewChangeItem(Activity activity, Persistent changeEntity, 
			ActivityItemAction defaultAction) throws ValidationException {
		
		// The action and changed entity are set before createActivityItem, which adds the item to
		// the activity; the returned instance is cast back and used from then on.
		ConnectivityChangeItem newChangeItem = PersistenceHelper.makeEntity(ConnectivityChangeItem.class);
		
		newChangeItem.setChangedEntity(changeEntity);
		newChangeItem.setAction(defaultAction);
		
		newChangeItem = (ConnectivityChangeItem) createActivityItem(activity, newChangeItem, changeEntity);
		return newChangeItem;
	}

	/**
	 * A null or empty collection returns before any validation. Otherwise the project's activities
	 * are validated before the base class deletes them.
	 */
	@Override
	public void deleteActivity(Project project, Collection<Activity> activities ) throws ValidationException {
		
		if(Utils.isEmpty(activities)) {
			return;
		}
	
		validateDeleteActivity(project, activities);
			
		super.deleteActivity(project, activities);
	}
	
	/**
	 * Validation problems are reported through the feedback provider. If it holds errors, nothing
	 * is cleared or deleted. Otherwise the activity's planned entities are cleared first and then
	 * the items are deleted by the base class. Any exception along the way is passed to
	 * log.validationException wrapped in a ValidationException.
	 */
	@Override
	public void deleteActivityItem(Activity activity,
			Collection<ActivityItem> activityItems) throws ValidationException {
		if(log.isDebugEnabled()) {
			log.debug("", "Entered deleteActivityItem()");
		}
		try {
			validateDeleteActivityItem(activity, activityItems);
			if(FeedbackProviderImpl.hasErrors()) {
				return;
			}
			processClearActivity(activity);
			super.deleteActivityItem(activity, activityItems);			
		} catch (Exception ex) {
			log.validationException("", new ValidationException(ex));
		}
	}
	
	/**
	 * Undoes the network side effects of item creation so the items can be deleted. Old edges and
	 * remove-node nodes go from PENDING_REMOVE back to INSTALLED. Planned edges, planned
	 * connectivities owned by terminate parents, and planned insert nodes are deleted.
	 */
	@SuppressWarnings("unchecked")
	private void processClearActivity(Activity activity) throws ValidationException {
		NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
		// Clearing is allowed only when the activity is READY, ABORTED or FAILED; any other state
		// is reported through log.validationException.
		if ((ActivityState.READY != activity.getAdminState())
				&& (ActivityState.ABORTED != activity.getAdminState())
				&& (ActivityState.FAILED != activity.getAdminState())) {
			log.validationException("insertRemoveNode.notValidDeletion", new ValidationException(), activity.getName(), activity.getAdminState());			
		}
		
		activity = (Activity) activity.connect();
		InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
		// Unlike validate and completeActivity, this map is built from every activity item, not
		// only the parent-level ones.
		Map<String, List<ActivityItem>> map = util.prepareItemsMapForProcessing(ActivityUtils.getActivityItems(activity));
		if (!Utils.isEmpty(map.keySet())) {
			List<ActivityItem> edgeItems = map.get("REPLACE_EDGE");
			List<NetworkEdge> deleteEdges = new ArrayList<NetworkEdge>();
			// An old edge restored to INSTALLED is no longer PLANNED, so the second check picks
			// out only the new planned edges.
			for(ActivityItem item : edgeItems) {
				NetworkEdge edge = null;
				if (item.getChangedEntity() instanceof NetworkEdge) {
					edge = (NetworkEdge) item.getChangedEntity();
					if (edge.getAdminState() == InventoryState.PENDING_REMOVE) {
						edge.setAdminState(InventoryState.INSTALLED);
					}
					if (edge.getAdminState() == InventoryState.PLANNED) {
						deleteEdges.add(edge);
					}
				}
			}
			if (!Utils.isEmpty(deleteEdges)) {
				netMgr.deleteNetworkEdges(deleteEdges);
			}
			
			List<ActivityItem> terminateItems = map.get("TERMINATE");
			ConnectivityManagerImpl cMgr = (ConnectivityManagerImpl) PersistenceHelper.makeConnectivityManager();
			// Only terminate parents have both source and target children, so only the new
			// connectivities are examined; the interface children are skipped. A connectivity no
			// longer PLANNED is left in place.
			for (ActivityItem item : terminateItems) {
				if (item instanceof ConnectivityChangeItem) {
					if(item.getChangedEntity() instanceof Connectivity) {
						ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
						if(!Utils.isEmpty(cItem.getSourceChildItems()) && !Utils.isEmpty(cItem.getTargetChildItems())) {
							Connectivity con = (Connectivity) cItem.getChangedEntity();
							if (con != null && con.getObjectState() == ObjectState.PLANNED) {
								con.setObjectState(ObjectState.ACTIVE);
								cMgr.deleteEntity(con);
							}
						}
					}
				}
			}
			
			// Planned insert-node nodes lose their device relation right away but are deleted only
			// at the end, after the remove-node nodes have been restored.
			List<ActivityItem> insertNodeItems = map.get("INSERT_NODE");
			List<NetworkNode> nodeList = new ArrayList<NetworkNode>();
			if (!Utils.isEmpty(insertNodeItems)) {
				for (ActivityItem nodeItem : insertNodeItems) {
					if (nodeItem.getChangedEntity() instanceof NetworkNode) {
						NetworkNode node = (NetworkNode) nodeItem.getChangedEntity();
						if (node.getAdminState() == InventoryState.PLANNED) {
							netMgr.deleteNetNodeLogicalDeviceRel(node.getLogicalDevice());
							nodeList.add(node);
						}
					}
				}
			}
			
			List<ActivityItem> removeNodeItems = map.get("REMOVE_NODE");
			if (!Utils.isEmpty(removeNodeItems)) {
				for (ActivityItem nodeItem : removeNodeItems) {
					if (nodeItem.getChangedEntity() instanceof NetworkNode) {
						NetworkNode node = (NetworkNode) nodeItem.getChangedEntity();
						if (node.getAdminState() == InventoryState.PENDING_REMOVE) {
							node.setAdminState(InventoryState.INSTALLED);
						}
					}
				}
			}
			
			if (!Utils.isEmpty(nodeList)) {
				netMgr.deleteNetworkNodes(nodeList);
			}
		}
	}

	/**
	 * This method validates the complete activity and the activity items created.
	 * While the activity items were added, we run the same validations, but 
	 * here the validation is done on all the items at one place. 
	 * */
	@Override
	public void validate(Activity activity) throws ValidationException {
		// Revalidates a finished set of items. It checks that the activity type is INSERT_NODE or
		// REMOVE_NODE and that unterminate, terminate and groom parents exist. It extracts the
		// interfaces added by the terminations, then reruns the creation-time checks: insert node
		// uses the source edge, the device and the two node interfaces; remove node uses the node.
		// Any Throwable is logged and rethrown as a ValidationException.
		try {
			if(debugEnabled) {
				log.debug("", "Executing validate");
			}
			long startTime = System.currentTimeMillis();
			// Clears earlier feedback so only messages from this run remain.
			FeedbackProviderImpl.getFeedbackProvider().reset();
			if(activity.isDetached()) {
				activity = (Activity) activity.connect();
			}		
			Finder f = PersistenceHelper.makeFinder();
			
			//Validates proper Activity Type
			ActivityType insertNodeType = null;
			ActivityType removeNodeType = null;
			ActivityType activityType = activity.getActivityType();
			try {
				// The two types are looked up by name; a missing type makes next() throw, and that
				// exception is reported with the activityTypeNotFound message.
				insertNodeType = f.findByName(ActivityType.class, "INSERT_NODE").iterator().next();
				removeNodeType = f.findByName(ActivityType.class, "REMOVE_NODE").iterator().next();
			} catch (Exception ex) {
				log.validationException("insertRemoveNode.activityTypeNotFound", new ValidationException(ex), ex.getMessage());
			}
			if ((!activityType.equals(insertNodeType)) && (!activityType.equals(removeNodeType))) {
				log.validationException("insertRemoveNode.incorrectActivityName", new IllegalArgumentException(), activity.getName(), activityType.getName());
			}
			
			List<ActivityItem> parentItemList = ActivityUtils.getParentLevelActivityItems(activity);
			if(Utils.isEmpty(parentItemList)) {
				log.validationException("insertNode.necessaryItemsMissing", new IllegalArgumentException(), activity.getName());
			}
			
			InsertRemoveNodeUtil util = NetworkReconfigurationActivityManagerImpl.util;
			
			Map<String, List<ActivityItem>> activityItemsMap = util.prepareItemsMapForProcessing(parentItemList);
			
			List<ActivityItem> unterminateItems = activityItemsMap.get("UNTERMINATE");
			List<ActivityItem> terminateItems = activityItemsMap.get("TERMINATE");
			List<ActivityItem> groomItems = activityItemsMap.get("GROOM");
			
			if(Utils.isEmpty(unterminateItems) || Utils.isEmpty(terminateItems) 
					|| Utils.isEmpty(groomItems)) {
				log.validationException("insertNode.necessaryItemsMissing", new IllegalArgumentException(), activity.getName());
			}
			
			// Yields the interfaces on the terminate side that are not on the unterminate side.
			// For insert node, unterminate gives [A, Z] and terminate gives [A, N1, A2..., Z];
			// more precisely terminate gives [A, N1, N2, Z], and removing A and Z leaves [N1, N2],
			// the two node interfaces.
			List<DeviceInterface> diList = validateUnterminationsAndTerminations(activityType, unterminateItems, terminateItems);
			
			if (activityType.getName().equals("INSERT_NODE")) {
				LogicalDevice device = null;
				NetworkEdge sourceEdge = null;
				List<ActivityItem> deviceItemList = activityItemsMap.get("INSERT_DEVICE");
				if (!Utils.isEmpty(deviceItemList) && ((deviceItemList.get(0).getChangedEntity()) instanceof LogicalDevice)) {
					device = (LogicalDevice) deviceItemList.get(0).getChangedEntity();
				}
				
				List<ActivityItem> edgeList = activityItemsMap.get("REPLACE_EDGE");
				// The source edge is the first source child of the first REPLACE_EDGE parent,
				// matching how createReplaceEdgesActivityItems places the old edge.
				if (!Utils.isEmpty(edgeList) && (((ConnectivityChangeItem) edgeList.get(0)).getSourceChildItems().get(0).getChangedEntity()) instanceof NetworkEdge) {
					sourceEdge = (NetworkEdge) ((ConnectivityChangeItem) edgeList.get(0)).getSourceChildItems().get(0).getChangedEntity();
				}
				
				// The edge checks run only when the device, the source edge and exactly two node
				// interfaces were all recovered; true tells the util the items already exist.
				if (sourceEdge != null && device != null && !Utils.isEmpty(diList) && diList.size() == 2) {
					validate(sourceEdge, device, diList.get(0), diList.get(1), true);
				}
			} else if (activityType.getName().equals("REMOVE_NODE")) {
				NetworkNode node = null;
				List<ActivityItem> nodeItemList = activityItemsMap.get("REMOVE_NODE");
				// The node under review is the changed entity of the first REMOVE_NODE item.
				if (nodeItemList.get(0).getChangedEntity() instanceof NetworkNode) {
					node = (NetworkNode) nodeItemList.get(0).getChangedEntity();
				}
				validate(node);
			}
			
			if(debugEnabled) {
				long endTime = System.currentTimeMillis();
				log.debug("", "Total time spent validate API: " + (endTime - startTime) + " ms");
				log.debug("", "Leaving Validate");
			}
		} catch (Throwable t) {
			log.validationException("insertNode.validateFailed", t);
			throw new ValidationException(t);
		}
	}

	/**
	 * Checks that each unterminate and terminate item carries the right action. A parent must
	 * target a Pipe with interface children, and a childless item must target a DeviceInterface.
	 * The method gathers the interfaces of each parent: source child first, then target child. The
	 * result is the terminate list with the unterminate interfaces removed, but only when it is at
	 * least as long as the unterminate list.
	 */
	private List<DeviceInterface> validateUnterminationsAndTerminations(ActivityType actName, 
			List<ActivityItem> unterminateItems, List<ActivityItem> terminateItems) throws ValidationException {
		List<DeviceInterface> sourceDIs = new ArrayList<DeviceInterface>();
		for(ActivityItem item : unterminateItems) {
			if(item instanceof ConnectivityChangeItem) {
				ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
				if(cItem.getAction() == null || !cItem.getAction().getName().equals("UNTERMINATE")) {
					log.validationException("insertNode.improperUnterminateItem", new IllegalArgumentException(), actName.getName());
				}
				if ((!Utils.isEmpty(cItem.getSourceChildItems())) && (!Utils.isEmpty(cItem.getTargetChildItems()))) {
					if(!(cItem.getChangedEntity() instanceof Pipe)) {
						log.validationException("insertNode.improperUnterminateItem", new IllegalArgumentException(), cItem.getAction().getName());
					}
					if(((cItem.getSourceChildItems()).get(0).getChangedEntity() instanceof DeviceInterface) 
							&& ((cItem.getTargetChildItems()).get(0).getChangedEntity() instanceof DeviceInterface)) {
						sourceDIs.add((DeviceInterface) ((cItem.getSourceChildItems()).get(0).getChangedEntity()));
						sourceDIs.add((DeviceInterface) ((cItem.getTargetChildItems()).get(0).getChangedEntity()));
					} else {
						log.validationException("connectivity.groom.worker.invalidChangeItem", new IllegalArgumentException(), cItem.getAction().getName());
					}
				} else {
					if(!(cItem.getChangedEntity() instanceof DeviceInterface)) {
						log.validationException("connectivity.groom.worker.invalidChangeItem", new IllegalArgumentException(), cItem.getAction().getName());
					}
				}
			} else {
				log.error("", new IllegalArgumentException("Not a valid item name for unterminate"));
			}
		}
		// Unlike the unterminate loop, these casts are made without an instanceof check, so a
		// child whose changed entity is not an interface throws ClassCastException.
		List<DeviceInterface> targetDIs = new ArrayList<DeviceInterface>();
		for(ActivityItem item : terminateItems) {
			if(item instanceof ConnectivityChangeItem) {
				ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
				if(cItem.getAction() == null || !cItem.getAction().getName().equals("TERMINATE")) {
					log.validationException("connectivity.groom.worker.invalidChangeItem", new IllegalArgumentException(), actName);
				}
				if ((!Utils.isEmpty(cItem.getSourceChildItems())) && (!Utils.isEmpty(cItem.getTargetChildItems()))) {
					if(!(cItem.getChangedEntity() instanceof Pipe)) {
						log.validationException("connectivity.groom.worker.invalidChangeItem", new IllegalArgumentException(), actName);
					}
					targetDIs.add((DeviceInterface) ((cItem.getSourceChildItems()).get(0).getChangedEntity()));
					targetDIs.add((DeviceInterface) ((cItem.getTargetChildItems()).get(0).getChangedEntity()));
				} else {
					if(!(cItem.getChangedEntity() instanceof DeviceInterface)) {
						log.validationException("insertNode.improperConnectivityItem", new IllegalArgumentException(), actName.getName(), actName.getDescription());
					}
				}
			} else {
				log.error("", new IllegalArgumentException("Not a valid item name for terminate"));
			}
		}
		// For remove node, unterminate gives four interfaces from two parents and terminate gives
		// two; since 2 < 4 nothing is removed and both far-end interfaces are returned.
		if(targetDIs.size() >= sourceDIs.size()) {
			targetDIs.removeAll(sourceDIs);
		}
		return targetDIs;
	}
	
	/**
	 * Runs the util's node-insert validation once for each edge that rides the source edge's first
	 * pipe. The device and connectivity checks are requested only on the first pass, because the
	 * flag flips to true after it; activityItemsCreated is passed through unchanged.
	 */
	private void validate(NetworkEdge sourceEdge, 
			LogicalDevice deviceToBeInserted, DeviceInterface nodeInterfaceOne, 
				DeviceInterface nodeInterfaceTwo, boolean activityItemsCreated) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing validate");
		}
		
		Pipe pipe = netMgr.getAssociatedPipesWithNetEdge(sourceEdge).iterator().next();
		List<NetworkEdge> edges = netMgr.getAssociatedNetworkEdgesForAPipe(pipe);

		boolean deviceAndConnectivityValidated = false;
		
		for(NetworkEdge impactedEdge : edges) {
			util.validateNodeInsert(impactedEdge, deviceToBeInserted, nodeInterfaceOne,
					nodeInterfaceTwo, !deviceAndConnectivityValidated, activityItemsCreated);
			deviceAndConnectivityValidated = true;
		}
	}
	
	/**
	 * Validates removing the node with device checks switched on. The device is the first one
	 * associated with the node, so a node without a device makes get(0) throw.
	 */
	private void validate(NetworkNode inputNode) throws ValidationException {
		LogicalDevice device = netMgr.getAssociatedLogicalDevicesWithNetNode(inputNode).get(0);
		netMgr.getAssociatedNetworkNodesForALogicalDevice(device);
		boolean deviceValidations = true;
		util.validateRemoveNode(inputNode, deviceValidations);
		deviceValidations =false;
	}
	
	/**
	 * Creates and persists a TDM facility with the source's specification. When the source is a
	 * NetworkConnectivity, it copies rate code, function, technology and identifier format and
	 * sets the given location codes. It computes the identifier after those values are in place,
	 * marks the facility PLANNED in both admin and object state, and flushes it.
	 */
	private NetworkConnectivity createPlannedConnectivity(Connectivity sourceConnectivity,
			String aNetworkEntityCode, String zNetworkEntityCode) throws ValidationException {
		
		TDMConnectivityManager tdmMgr = (TDMConnectivityManager)
											PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
		NetworkConnectivity newConnectivity1 = tdmMgr.makeTDMFacility(sourceConnectivity.getSpecification());
		newConnectivity1 = createEntity(newConnectivity1);

		if (sourceConnectivity instanceof NetworkConnectivity) {
			NetworkConnectivity con = (NetworkConnectivity)sourceConnectivity;
			newConnectivity1.setRateCode(con.getRateCode());
			newConnectivity1.setConnectivityFunction(con.getConnectivityFunction());
			newConnectivity1.setTechnology(con.getTechnology());
			newConnectivity1.setIdentifierFormat(con.getIdentifierFormat());
			newConnectivity1.setANetworkLocationEntityCode(aNetworkEntityCode);
			newConnectivity1.setZNetworkLocationEntityCode(zNetworkEntityCode);
		}
		String connIdOne = ConnectivityUtils.getConnectivityIdentifier(newConnectivity1);
		newConnectivity1.setConnectivityIdentifier(connIdOne);
		
		newConnectivity1.setAdminState(InventoryState.PLANNED);
		newConnectivity1.setObjectState(ObjectState.PLANNED);
		flushTransaction();
		return newConnectivity1;
	}
	
	/**
	 * For a NetworkConnectivity source with A location "X", Z location "Y" and device location
	 * "D", this returns [X to D, D to Y]. The device's own network location entity code is used
	 * when present, otherwise the network location code of its property location.
	 */
	private List<Connectivity> makeConnectivitiesForInsertNode(Connectivity sourceConnectivity,
			LogicalDevice device) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Creating Planned Connectivities for InsertNode Activity");
		}
		
		List<Connectivity> createdConnectivity = new ArrayList<Connectivity>();
		
		String nodeLocation = device.getNetworkLocationEntityCode();
		if (nodeLocation == null) {
			nodeLocation = device.getPropertyLocation().getNetworkLocationCode();
		}
		
		if (sourceConnectivity instanceof NetworkConnectivity) {
			NetworkConnectivity con = (NetworkConnectivity) sourceConnectivity;
			NetworkConnectivity newConnectivity1 = createPlannedConnectivity(con, con.getANetworkLocationEntityCode(), nodeLocation);			
			createdConnectivity.add(newConnectivity1);
			
			NetworkConnectivity newConnectivity2 = createPlannedConnectivity(con, nodeLocation, con.getZNetworkLocationEntityCode());
			createdConnectivity.add(newConnectivity2);
		}
		// The list is empty when the source is not a NetworkConnectivity, and that case is
		// reported through log.validationException.
		if (createdConnectivity.size() != 2) {
			log.validationException("", new ValidationException(), 
					"The new connectivities are not created properly. created connectivities:", createdConnectivity.size());
		}
		return createdConnectivity;
	}
	
	/**
	 * Carries the remove-node connectivity together with the interfaces at its A and Z locations,
	 * so the caller can build the terminate tree without working out the orientation again.
	 */
	private class PlannedConnectivityDetail {
		Connectivity connectivity;
		DeviceInterface aSideDI;
		DeviceInterface zSideDI;
		
		public PlannedConnectivityDetail(Connectivity con, DeviceInterface aDI, DeviceInterface zDI) {
			connectivity = con;
			aSideDI = aDI;
			zSideDI = zDI;
		}
	}
	
	/**
	 * Finds each source connectivity's far end, meaning the end not on the common device, and the
	 * far interface and location code of each. It then creates one planned connectivity between
	 * the two far locations, oriented so the lexically smaller location code is the A side.
	 */
	private PlannedConnectivityDetail createPlannedConnectivityForRemove(Connectivity source1Connectivity,
			Connectivity source2Connectivity, LogicalDevice commonDevice) throws ValidationException {
		
		NetworkConnectivity createdConnectivity = null;
		DeviceInterface aDI = null;
		DeviceInterface zDI = null;
		List<Connectivity> connectivities = new ArrayList<Connectivity>();
		connectivities.add(source1Connectivity);
		connectivities.add(source2Connectivity);
		
		if ((source1Connectivity instanceof NetworkConnectivity) && (source2Connectivity instanceof NetworkConnectivity)) {
			NetworkConnectivity firstSource = (NetworkConnectivity) source1Connectivity;
			NetworkConnectivity secondSource = (NetworkConnectivity) source2Connectivity;
			
			DeviceInterface aSideMediaInterface1 = util.getDeviceInterfaceForConnectivity(firstSource, ConnectivityEndpoint.A_ENDPOINT);
			DeviceInterface zSideMediaInterface1 = util.getDeviceInterfaceForConnectivity(firstSource, ConnectivityEndpoint.Z_ENDPOINT);
			DeviceInterface aSideMediaInterface2 = util.getDeviceInterfaceForConnectivity(secondSource, ConnectivityEndpoint.A_ENDPOINT);
			DeviceInterface zSideMediaInterface2 = util.getDeviceInterfaceForConnectivity(secondSource, ConnectivityEndpoint.Z_ENDPOINT);
			
			String commonDeviceLocation = commonDevice.getNetworkLocationEntityCode();
			if (commonDeviceLocation == null) {
				commonDeviceLocation = commonDevice.getPropertyLocation().getNetworkLocationCode();
			}
			String firstLoc = null;
			String secondLoc = null;
			// If the common device is at A of the first connectivity, its far end is Z, and the
			// reverse. If it is at neither end, firstLoc stays null and the compareTo below throws
			// NullPointerException.
			if(commonDevice.equals(aSideMediaInterface1.getParentLogicalDevice())) {
				firstLoc = firstSource.getZNetworkLocationEntityCode();
				aDI = zSideMediaInterface1;
			} else if(commonDevice.equals(zSideMediaInterface1.getParentLogicalDevice())) {
				firstLoc = firstSource.getANetworkLocationEntityCode();
				aDI = aSideMediaInterface1;
			}
			
			if (commonDevice.equals(zSideMediaInterface2.getParentLogicalDevice())) {
				secondLoc = secondSource.getANetworkLocationEntityCode();
				zDI = aSideMediaInterface2;
			} else if(commonDevice.equals(aSideMediaInterface2.getParentLogicalDevice())) {
				secondLoc = secondSource.getZNetworkLocationEntityCode();
				zDI = zSideMediaInterface2;
			}
			
			// Example: firstLoc "B" and secondLoc "A" gives "B".compareTo("A") > 0, so the code
			// skips this branch and creates A="A", Z="B", returning the interfaces swapped as
			// (zDI, aDI). Equal codes also take the swapped path.
			if (firstLoc.compareTo(secondLoc) < 0) {
				createdConnectivity = createPlannedConnectivity(source1Connectivity, firstLoc, secondLoc);
				if (createdConnectivity == null) {
					log.validationException("insertNode.invalidDeviceEntityLocation", new ValidationException(), commonDevice.getName());
				}
				return new PlannedConnectivityDetail(createdConnectivity, aDI, zDI);
			}
			
			createdConnectivity = createPlannedConnectivity(source1Connectivity, secondLoc, firstLoc);
			if (createdConnectivity == null) {
				log.validationException("insertNode.invalidDeviceEntityLocation", new ValidationException(), commonDevice.getName());
			}
			return new PlannedConnectivityDetail(createdConnectivity, zDI, aDI);
		}
		
		// Reached only when either source is not a NetworkConnectivity; every field of the detail
		// is null, which the caller's null check reports.
		return new PlannedConnectivityDetail(null, null, null);
	}
	
	/**
	 * Completes the groom with its riders, applies the edge and node changes of the activity,
	 * completes the impacted design versions and items, and makes the source network the
	 * target network with a cloned workspace network as the new source.
	 * */
	@Override
	public Activity completeActivity(Activity activity) throws ValidationException {	
		// UPDATE_TOPOLOGY is set to FALSE for the duration of completion and removed in the
		// finally block. The topology is instead updated once near the end with the old and new
		// connectivities.
		UserEnvironment userEnv = UserEnvironmentFactory.getUserEnvironment();
		try {
			userEnv.addUserData("UPDATE_TOPOLOGY", "FALSE");   	 
			activity = connect(activity);
			InsertRemoveNodeUtil util = NetworkReconfigurationActivityManagerImpl.util;
			Map<String, List<ActivityItem>> map = util.prepareItemsMapForProcessing(ActivityUtils.getParentLevelActivityItems(activity));
			
			// Only the first groom parent is used. Its source children give the old
			// connectivities: one for insert node, two for remove node.
			List<ActivityItem> groomList = map.get("GROOM");
			ActivityItem groomItem = groomList.get(0).connect();
			List<Pipe> sourceList = new ArrayList<Pipe>();
			if (groomItem instanceof ConnectivityChangeItem) {
				ConnectivityChangeItem cItem = (ConnectivityChangeItem) groomItem;
			
				if(!Utils.isEmpty(cItem.getSourceChildItems()) && !Utils.isEmpty(cItem.getTargetChildItems())) {
					for (ConnectivityChangeItem sourceItem : cItem.getSourceChildItems()) {
						Connectivity src = (Connectivity)sourceItem.getChangedEntity().connect();
						sourceList.add(src);
					}
				}
			}
			
			// Terminate parents with both kinds of children carry the new connectivities; the
			// childless interface items are skipped.
			List<ActivityItem> targetItems = map.get("TERMINATE");
			List<Pipe> tgtConnectivityList = new ArrayList<Pipe>();
			
			for (ActivityItem tgtItem: targetItems) {
				ConnectivityChangeItem cItem = (ConnectivityChangeItem) tgtItem;
				if(!Utils.isEmpty(cItem.getSourceChildItems()) && !Utils.isEmpty(cItem.getTargetChildItems())) {
					Pipe p = (Pipe)tgtItem.getChangedEntity().connect();
					tgtConnectivityList.add(p);
				}
			}
			
			// Riders are collected from the first old connectivity only and handed to the groom
			// helper along with both connectivity lists; any groom failure is wrapped in a
			// ValidationException.
			List<Pipe> ridersForFinalTxn = getPipeRidersForFinal(sourceList.get(0));
			
			try{
				new GroomActivityItemHelper().completeGroomActivityItem(groomItem, 
					ridersForFinalTxn, sourceList, tgtConnectivityList);
			} catch(Throwable t) {
				throw new ValidationException(t);
			}
			
			// Edges and nodes are switched over after the groom and before the old connectivities
			// are unterminated.
			processEndNetworkReconfiguration(map);
			MultiplexedConnectivityManagerImpl conMgr = (MultiplexedConnectivityManagerImpl)
					PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
			PipeConfigurationManager pipeConfigManager = PersistenceHelper.makePipeConfigurationManager();
			List<ActivityItem> unterminateList = map.get("UNTERMINATE");
			List<ActivityItem> bearerImpactedItemList = new ArrayList<ActivityItem>();
			// For each unterminate parent, the connectivity is unterminated together with its
			// riders. The connectivity's in-progress design version is completed when that created
			// a new version, and a completed VIEW_DESIGN impact item is recorded against that
			// design version.
			for (ActivityItem item : unterminateList) {
				bearerImpactedItemList.addAll(((ConnectivityChangeItem)item).getImpactedItems());
				if (item instanceof ConnectivityChangeItem) {					
					if(item.getChangedEntity() instanceof Connectivity) {
						ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
						
						if(!Utils.isEmpty(cItem.getSourceChildItems()) && !Utils.isEmpty(cItem.getTargetChildItems())) {
							
							Connectivity srcConnectivity = (Connectivity) cItem.getChangedEntity();
							DeviceInterface aSideDi = (DeviceInterface) (cItem.getSourceChildItems().get(0).getChangedEntity());
							DeviceInterface zSideDi = (DeviceInterface) (cItem.getTargetChildItems().get(0).getChangedEntity());
							boolean isNewVersionCreated = util.unterminateConnectivityWithRiders(srcConnectivity, aSideDi, zSideDi);
							PipeConfigurationVersion impactedEntity = ConnectivityUtils.getInProgressDesignVersion(srcConnectivity);
							Pipe con = impactedEntity.getPipe();
							if (isNewVersionCreated) {
								conMgr.completeDesignVersion((Connectivity)con);
							}
							ImpactItem impactItem = createImpactItem(item, impactedEntity);
							impactItem.setAction(ActivityUtils.findActivityItemAction("VIEW_DESIGN"));
							ActivityState state = ActivityState.COMPLETED;
							impactItem.setAdminState(state);

						}
					}
				}
			}
	
			
			// Takes the name of the first ConnectivityGap found as the first child of the first
			// transport item in an old connectivity's latest design version, and stops at the
			// first hit. If there is no gap, gapReason stays null and no gap is accepted below.
			String gapReason = null;
			PipeConfigurationItem gap;
			Connectivity oldcon;
			PipeConfigurationItem trnsptItem;
			List<PipeConfigurationItem> allPathTransportItems;
			for (ActivityItem item : unterminateList) {
				oldcon = (Connectivity)item.getChangedEntity();
			
				allPathTransportItems = PipeHelper.getAllTransportItems(GroomRehomeUtils.getLatestDesignVersion(oldcon));
				trnsptItem = allPathTransportItems.get(0);
				gap = trnsptItem.getChildConfigItems().get(0);
				if (gap.getDesignSegmentPipe() instanceof ConnectivityGap) {
					gapReason = ((ConnectivityGap)gap.getDesignSegmentPipe()).getName();
				}
				if (gapReason != null) {
					break;
				}
			}
			
			Connectivity con;
			// Each terminate item whose connectivity's design starts with a gap accepts that gap
			// with the reason found on the old connectivity.
			if (gapReason != null) {
				List<ActivityItem> terminateList = map.get("TERMINATE");
				for (ActivityItem item : terminateList) {
					item = item.connect();
					con = (Connectivity)item.getChangedEntity();
					
					PipeConfigurationItem transportItem = PipeHelper.getAllTransportItems
							(GroomRehomeUtils.getLatestCompletedOrInprogressDesignVersion(con)).get(0);
					PipeConfigurationItem gapItem = transportItem.getChildConfigItems().get(0);
					if (gapItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
						conMgr.acceptGap((ConnectivityGap)gapItem.getDesignSegmentPipe(), gapReason);
					}
						
					bearerImpactedItemList.addAll(item.getChildItems());
				}
			}
			
			flushTransaction();
			
			ConnectivityUtils.switchContext(null);
			PipeTerminationPoint aPTP = null;
			PipeTerminationPoint zPTP = null;
			PipeManagerImpl pipeManager = (PipeManagerImpl) PersistenceHelper.makePipeManager();
			// For each new connectivity, looks at both endpoints and their mapped child
			// termination points. For each one, the first PENDING_ASSIGN or ASSIGNED assignment
			// becomes its resource's current assignment.
			for (Pipe connectivity : tgtConnectivityList) {
				aPTP = ConnectivityUtils.getAEndPoint(connectivity);
				List<PipeTerminationPoint> aSideTPs = pipeManager.getChildPipeTerminationPoints
						(aPTP, PipeTPRelType.MAPPED);
			
				List<PipeTerminationPoint> zSideTPs;
				List<Assignment> assignments;
				Assignment assignment;
				if (Utils.isEmpty(aSideTPs)) {
					aSideTPs = new ArrayList<PipeTerminationPoint>();
					aSideTPs.add(aPTP);
				} else {
					aSideTPs.add(aPTP);
				}
				for (PipeTerminationPoint aSideTP : aSideTPs) {
					assignments = ConnectivityUtils.getEndPointAssignments(
							aSideTP, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED);
					if (!Utils.isEmpty(assignments)) {
						assignment = assignments.iterator().next();
						assignment.getResource().setCurrentAssignment(assignment);
					}
				}
				
				zPTP = ConnectivityUtils.getZEndPoint(connectivity);
				zSideTPs = pipeManager.getChildPipeTerminationPoints(zPTP, PipeTPRelType.MAPPED);
				if (Utils.isEmpty(zSideTPs)) {
					zSideTPs = new ArrayList<PipeTerminationPoint>();
					zSideTPs.add(zPTP);
				} else {
					zSideTPs.add(zPTP);
				}
				for (PipeTerminationPoint zSideTP : zSideTPs) {
					assignments = ConnectivityUtils.getEndPointAssignments(
							zSideTP, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED);
					if (!Utils.isEmpty(assignments)) {
						assignment = assignments.iterator().next();
						assignment.getResource().setCurrentAssignment(assignment);
					}
				}
			}
			
			flushTransaction();
			
			// Captured before the networks are swapped at the end, so the design items below are
			// tied to the network that becomes the target.
			Network network = ((NetworkReconfigurationActivity)activity).getSourceNetwork();
			
			List<ImpactItem> impactedItems = getImpactedItems(activity, -1L, -1L);
			ActivityItemAction viewDesignAction = ActivityUtils.findActivityItemAction("VIEW_DESIGN");
			List<PipeConfigurationVersion> pcvlist = new ArrayList<PipeConfigurationVersion>();
			if(!Utils.isEmpty(impactedItems)) {
				Pipe p;
				PipeConfigurationVersion pcv;
				for (ImpactItem impactedItem : impactedItems) {
					
					// Only PENDING_COMPLETE VIEW_DESIGN items on design versions are processed.
					// For connectivities, the enabling-facility items are tied to the network and
					// the version completed. Other versioned pipes are queued for approve, issue
					// and complete, in that order. Every impact item is marked COMPLETED whether
					// it matched or not.
					if(impactedItem.getAdminState().equals(ActivityState.PENDING_COMPLETE) &&
							impactedItem.getAction().equals(viewDesignAction) && 
							impactedItem.getChangedEntity() instanceof PipeConfigurationVersion) {
						pcv = (PipeConfigurationVersion)impactedItem.getChangedEntity();
						p = pcv.getPipe();
						
						if (p instanceof Connectivity) {
							updateConnectivityDVWithNetwork(network, pcv, tgtConnectivityList);
							
							conMgr.completeDesignVersion((Connectivity)p);
						} else if (p.getVersioned()){
							pcvlist.add(pcv);
						}
					}
					impactedItem.setAdminState(ActivityState.COMPLETED);
					
				}
				
				for (PipeConfigurationVersion version : pcvlist) {
					pipeConfigManager.approveConfigurationVersion(version);
					pipeConfigManager.issueConfigurationVersion(version);
					pipeConfigManager.completeConfigurationVersion(version);
				}
			}
			
			// Completes every activity item and its direct children. Child items are also visited
			// as top-level entries of this list, so they may be completed more than once, which
			// has no further effect.
			for (ActivityItem activityItem : ActivityUtils.getActivityItems(activity)){
				completeActivityItem((ConnectivityChangeItem)activityItem);
			}
			
			List<TopologyObject> topObjects = new ArrayList<TopologyObject> ();
			if (!Utils.isEmpty(sourceList)) {
				topObjects.addAll(sourceList);
			}
			if (!Utils.isEmpty(tgtConnectivityList)) {
				topObjects.addAll(tgtConnectivityList);
			}
			if (!Utils.isEmpty(topObjects)) {
				TopologyMsgHandler.updateTopology(topObjects);
			}
			
			//The current source network becomes the target; a clone of it becomes the new workspace source
			 NetworkReconfigurationActivity netReconfigActivity = 
					(NetworkReconfigurationActivity) activity.connect();
			 Network source = (Network)netReconfigActivity.getSourceNetwork().connect();
			// A fresh workspace clone becomes the new source, while the network just reconfigured
			// becomes the target.
			Network cloneWorkspace = new NetworkManagerImpl().cloneNetwork(source);
			cloneWorkspace.setIsWorkspaceNetwork(true);
			 netReconfigActivity = (NetworkReconfigurationActivity) netReconfigActivity.connect();
			 netReconfigActivity.setTargetNetwork(source);
			 netReconfigActivity.setSourceNetwork(cloneWorkspace);
			 
			flushTransaction();
			
			// The base class completes the activity only after all network and design changes are
			// flushed; percent complete is then set to 100 on the returned activity.
			super.completeActivity(activity);
			activity.setPercentComplete(100);
			return activity;
		} finally {
			userEnv.removeUserFromCache("UPDATE_TOPOLOGY");
		}
	}
	
	/**
	 * Points every configuration item in the design version that uses one of the given facilities
	 * as an enabling facility at the given network. A facility with no such item is skipped.
	 */
	private void updateConnectivityDVWithNetwork(Network network,
			PipeConfigurationVersion designVersion, List<Pipe> facilities) {
		
		ConnectivityManagerImpl connManager = new ConnectivityManagerImpl();
		
		for (Pipe facility : facilities) {
			List<PipeConfigurationItem> configItems = connManager.findEnablingFacilityItems(designVersion, facility);

			if (!Utils.isEmpty(configItems)) {
				for (PipeConfigurationItem configItem : configItems) {
					configItem.setNetwork(network);
				}
			}
		}		
	}
	/**
	 * Marks the item and its direct source and target children COMPLETED; grandchildren are not
	 * visited.
	 */
	public void completeActivityItem(ConnectivityChangeItem connectivityChangeItem){
		connectivityChangeItem.setAdminState(ActivityState.COMPLETED);
	    
	    List<ConnectivityChangeItem> sourceItems = connectivityChangeItem.getSourceChildItems();
	     
	    if (!Utils.isEmpty(sourceItems)){
	    	for (ConnectivityChangeItem sourceItem : sourceItems){
	    		sourceItem.setAdminState(ActivityState.COMPLETED);
	    	}
	     }
	     
	     List<ConnectivityChangeItem> targetItems = connectivityChangeItem.getTargetChildItems();
	     
	     if (!Utils.isEmpty(targetItems)){
	    	 for (ConnectivityChangeItem targetItem : targetItems){
	    		 targetItem.setAdminState(ActivityState.COMPLETED);
	    	 }
	     }
	 }
	
	/**
	 * This method is called by completeActivity to process the end state of the fully completed activity
	 * @param activityItemsMap
	 * @throws ValidationException
	 */
	@SuppressWarnings("unchecked")
	private void processEndNetworkReconfiguration(Map<String, List<ActivityItem>> activityItemsMap) throws ValidationException {
		// Applies the network side of a completed activity. New connectivities are taken from the
		// terminate parents. Old edges in replace-edge trees go to INSTALLED and are queued for
		// deletion, while planned new edges become active and are linked to the new connectivity
		// whose identifier matches the edge name. One impact item is recorded per network. Queued
		// edges and their pipe links are then deleted, planned insert nodes activated and
		// remove-node nodes deleted.
		List<ActivityItem> replaceEdgeList = activityItemsMap.get("REPLACE_EDGE");
		List<ActivityItem> insertNodeList = activityItemsMap.get("INSERT_NODE");
		List<ActivityItem> removeNodeList = activityItemsMap.get("REMOVE_NODE");
		List<ActivityItem> terminateList = activityItemsMap.get("TERMINATE");
		
		if(debugEnabled) {
			log.debug("", "Entered NetworkReconfigurationActivityManager.networkEndConfigurations()");
		}
		
		List<Connectivity> newConnectivityList = new ArrayList<Connectivity>();
		ConnectivityChangeItem cItem;
		for(ActivityItem item : terminateList) {
			if(item instanceof ConnectivityChangeItem) {
				// Each terminate item is refreshed before its children are checked, so the order
				// of newConnectivityList follows the order of the terminate parents.
				cItem = (ConnectivityChangeItem) item.refresh();
				if(!Utils.isEmpty(cItem.getSourceChildItems()) && !Utils.isEmpty(cItem.getTargetChildItems())) {
					newConnectivityList.add((Connectivity) cItem.getChangedEntity());
				}
			}
		}
		Set<NetworkEdge> deleteEdgeSet = new HashSet<NetworkEdge>();
		
		NetworkManagerImpl netMgr = (NetworkManagerImpl)PersistenceHelper.makeNetworkManager();
		NetworkEdge tgtEdge;
		Collection pipes;
		List<Network> impactNetworksProcessed = new ArrayList<Network>();
		if (!Utils.isEmpty(replaceEdgeList)) {
			for(ActivityItem item : replaceEdgeList) {
				ConnectivityChangeItem cItem1 = (ConnectivityChangeItem) item;
				Network changeItemNetwork = null;
				if (cItem1.getChangedEntity() instanceof Network) {
					changeItemNetwork = (Network) cItem1.getChangedEntity();
				}
				
				if(!Utils.isEmpty(cItem1.getSourceChildItems()) && !Utils.isEmpty(cItem1.getTargetChildItems())) {
					List<ConnectivityChangeItem> srcEdgeItems = cItem1.getSourceChildItems();
					List<ConnectivityChangeItem> tgtChildItems = cItem1.getTargetChildItems();
					NetworkEdge srcEdge;
					
					for(ConnectivityChangeItem srcItem : srcEdgeItems) {
						if(srcItem.getChangedEntity() instanceof NetworkEdge) {
							srcEdge = (NetworkEdge)(srcItem.getChangedEntity().connect());
							// The set prevents processing an old edge twice when several trees
							// reference it; an edge not in PENDING_REMOVE is neither restored nor
							// deleted.
							if(!deleteEdgeSet.contains(srcEdge)
									&& srcEdge.getAdminState().equals(InventoryState.PENDING_REMOVE)) {
								srcEdge.setAdminState(InventoryState.INSTALLED);
								deleteEdgeSet.add(srcEdge);
							}
						}
					}
					
					for(ConnectivityChangeItem tgtItem : tgtChildItems) {
						if(tgtItem.getChangedEntity() instanceof NetworkEdge) {
							tgtEdge = (NetworkEdge)(tgtItem.getChangedEntity().connect());
							if(tgtEdge.getAdminState().equals(InventoryState.PLANNED)) {
								netMgr.transitionNetworkEdgeFromPlannedToActive(tgtEdge);
								pipes = new ArrayList();
								// An edge named after the first new connectivity's identifier is
								// linked to it; any other planned edge is linked to the second
								// connectivity in the list.
								if(tgtEdge.getName().equals(newConnectivityList.get(0).getConnectivityIdentifier())) {
									pipes.add(newConnectivityList.get(0));
								} else {
									pipes.add(newConnectivityList.get(1));
								}
								tgtEdge.setEdgeAssocType(EdgeAssocType.CONNECTIVITY);
								netMgr.associateNetworkEdgeToPipe(tgtEdge, pipes);
							}
						}
					}
				}
				// Several trees can target the same network, but only the first one creates that
				// network's completed VIEW_DESIGN impact item.
				if (changeItemNetwork != null) {
					if (!impactNetworksProcessed.contains(changeItemNetwork)) {
						ImpactItem impactItem = createImpactItem(item, changeItemNetwork);
						impactItem.setAction(ActivityUtils.findActivityItemAction("VIEW_DESIGN"));
						impactItem.setAdminState(ActivityState.COMPLETED);
						impactNetworksProcessed.add(changeItemNetwork);
					}
				}
				netMgr.flushTransaction();
			}
		}
		
		//Edges are to be deleted only after the new Edges are created
		ConnectivityUtils.switchContext(null);
		// All pipe links of the queued edges are removed before the edges themselves are deleted.
		if(!Utils.isEmpty(deleteEdgeSet)) {
			List<NetEdgePipeRel> entireRels = new ArrayList<NetEdgePipeRel>();
			for (NetworkEdge edge : deleteEdgeSet) {
				entireRels.addAll(edge.getPipe());
			}
			if(!Utils.isEmpty(entireRels)) {
				netMgr.deleteNetEdgePipeRel(entireRels);
			}
			
			netMgr.deleteNetworkEdges(deleteEdgeSet);
		}
		
		NetworkNode insNode;
		// Planned nodes from insert-node items become active.
		if(!Utils.isEmpty(insertNodeList)) {
			for (ActivityItem item : insertNodeList) {
				if (item.getChangedEntity() instanceof NetworkNode) {
					insNode = (NetworkNode) item.getChangedEntity().connect();
					netMgr.transitionNetworkNodeFromPlannedToActive(insNode);
				}
			}
		}
		
		List<NetworkNode> deleteNodeColl = new ArrayList<NetworkNode>();
		NetworkNode remNode;
		// Nodes named by remove-node items are deleted, and the deletion is flushed right away.
		if(!Utils.isEmpty(removeNodeList)) {
			for (ActivityItem item : removeNodeList) {
				if (item.getChangedEntity() instanceof NetworkNode) {
					remNode = (NetworkNode) item.getChangedEntity().connect();
					deleteNodeColl.add(remNode);
				}
			}
		}
		
		if(!Utils.isEmpty(deleteNodeColl)) {
			netMgr.deleteNetworkNodes(deleteNodeColl);
			netMgr.flushTransaction();
		}
	}
	
	
	/**
	 * Attaches the reconnected entity to a new impact item under the given parent. The parent is
	 * also recorded as the impact item's change item, which requires the parent to be a
	 * ChangeItem.
	 */
	private ImpactItem createImpactItem(ActivityItem parentItem,
			Persistent impactedEntity) 
						throws ValidationException {
		impactedEntity = impactedEntity.connect();
		ImpactItem impactedItem = makeActivityItem(ImpactItem.class);
		impactedItem.setChangedEntity(impactedEntity);
				
		ImpactItem impactItem = createImpactedItem(parentItem, impactedItem, impactedEntity);		
		impactItem.setChangeItem((ChangeItem) parentItem);
		return impactItem;
	}

	/**
	 * With no listener, the first impact item that fails aborts the rollback, and impacted items
	 * are deleted here rather than by a worker.
	 */
	@Override
	public void rollbackActivity(Activity activity) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Entered rollbackActivity(activity,null)");
		}
		rollbackActivity(activity, null);
		if(debugEnabled) {
			log.debug("", "Exiting rollbackActivity(activity,null)");
		}
	}
		
	
	/**
	 * Runs in four stages, each opened and closed through the listener when one is supplied. Stage
	 * one runs the base rollback and reads the groom parent, the new and original connectivities
	 * and the impact items. Stage two rolls back impact items, with failures retried once. Stage
	 * three clears the new connectivities' paths, resets endpoint assignments on the originals,
	 * and swaps each new connectivity for a re-created planned one. Stage four deletes the impact
	 * items when there is no listener.
	 */
	@Override
	public void rollbackActivity(Activity activity, ActivityRollbackListener rollbackListener) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Entered NetworkReconfigurationActivityManager.ROLLBACK()");
		}
				
		PipeConfigurationManagerImpl pcvMgr = null;
		ConnectivityManager connManager = null;
		
		ConnectivityChangeItem groomItem = null;
		List<ActivityItem> newConnectivityItems = null;
		List<ActivityItem> originalConnectivityItems = null;
		List<Connectivity> newlyCreatedConn = new ArrayList<Connectivity>(2);
		List<Connectivity> originalConnectivities = new ArrayList<Connectivity>(2); 
		List<ImpactItem> allImpactedItems = null;

		try {
			if (rollbackListener != null) {
				rollbackListener.beginTransactionContext();
			}
			FeedbackProviderImpl.getFeedbackProvider().reset();
			activity = connect(activity);
			super.rollbackActivity(activity);
			InsertRemoveNodeUtil util = NetworkReconfigurationActivityManagerImpl.util;
			Map<String, List<ActivityItem>> map = util.prepareItemsMapForProcessing(ActivityUtils.getParentLevelActivityItems(activity));
			pcvMgr = (PipeConfigurationManagerImpl) PersistenceHelper.makePipeConfigurationManager();

			List<ActivityItem> groomItems = map.get("GROOM");
			if(!Utils.isEmpty(groomItems))
				groomItem = (ConnectivityChangeItem)(groomItems.get(0));
			
			newConnectivityItems =  map.get("TERMINATE");
			// Terminate parents, recognised by having child items, give the new connectivities;
			// the interface items are skipped.
			for (ActivityItem item : newConnectivityItems) {
				ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
				if (!Utils.isEmpty(cItem.getChildItems())) {
					Connectivity newConnectivity = (Connectivity) cItem.getChangedEntity();
					newlyCreatedConn.add(newConnectivity);
				}
			}
			
			originalConnectivityItems = map.get("UNTERMINATE");
			
			// The map holds only parent-level items, so every UNTERMINATE entry here targets an
			// original connectivity.
			for(ActivityItem item: originalConnectivityItems) {
				ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
				Connectivity originalConnectivity = (Connectivity)cItem.getChangedEntity();
				originalConnectivities.add(originalConnectivity);
			}
			
			allImpactedItems = getImpactedItems(activity, -1L, -1L);
			
		} finally {
			if (rollbackListener != null) {
				rollbackListener.endTransactionContext();
			}
		}
		
		List<ImpactItem> failedImpactItems = new ArrayList<ImpactItem>();
		if (!Utils.isEmpty(allImpactedItems)) {
			rollbackImpactItems(allImpactedItems, newlyCreatedConn, rollbackListener, pcvMgr, failedImpactItems);
		}
		
		
		List<ImpactItem> retriedFailureItems = new ArrayList<ImpactItem>();
		// Failed items get one more attempt with fresh feedback. Any that fail again go to
		// handleRollbackFailure, which ends by throwing, so the later stages do not run.
		if (!Utils.isEmpty(failedImpactItems)) {
			//If there is a failure reset the feedback provider.
			FeedbackProviderImpl.getFeedbackProvider().reset();
			// Retry one more time for the remaining implItems.
			rollbackImpactItems(failedImpactItems, newlyCreatedConn, rollbackListener, pcvMgr, retriedFailureItems);
			FeedbackProviderImpl.getFeedbackProvider().reset();

			if (!Utils.isEmpty(retriedFailureItems)) {
				handleRollbackFailure(allImpactedItems, retriedFailureItems, rollbackListener);
			} 
		}

		
		try {
			if (rollbackListener != null) {
				rollbackListener.beginTransactionContext();
			}
			
			// Reattached because the earlier transaction context has ended. Each connectivity gets
			// a manager for its own class, and every transport path of its in-progress design
			// version is cleared.
			newlyCreatedConn = connect(newlyCreatedConn);
			PipeConfigurationVersion designVersion;
			List<PipeConfigurationItem> allPaths;
			for (Connectivity connectivity : newlyCreatedConn) {
				connManager = PersistenceHelper.makeConnectivityManager(
						connectivity.getClass());
				
				designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivity);
				if (designVersion != null) {
					allPaths = PipeHelper.getAllTransportItems(designVersion);
					if (!Utils.isEmpty(allPaths)) {
						for (PipeConfigurationItem path : allPaths) {
							connManager.clearConnectivityPath(connectivity, path);
						}
					}
				}
			}	
			
			ConnectivityUtils.switchContext(null);
			setbackPipeTerminationPoints(originalConnectivities);
			flushTransaction();
			Connectivity plannedCon;
			// Groom target children are matched to terminate parents by iteration order, and each
			// one is repointed at the connectivity that the util re-creates with the same id.
			Iterator<ConnectivityChangeItem> tgtChildIte = groomItem.getTargetChildItems().iterator();
			for (ActivityItem item : newConnectivityItems) {	
				ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
				if(!Utils.isEmpty(cItem.getChildItems())) {
					Connectivity newConnectivity = (Connectivity) cItem.getChangedEntity();
					plannedCon = util.createConnectivityWithThisId(newConnectivity, true);
					item.setChangedEntity(plannedCon);
					
					if(tgtChildIte.hasNext()) {
						tgtChildIte.next().setChangedEntity(plannedCon);
					}
				}
			}
			
		} finally {
			if (rollbackListener != null) {
				rollbackListener.endTransactionContext();
			}
		}
		
		//With a rollback listener, the worker takes care of deleting the impacted items
		if (rollbackListener == null) {
			deleteImpactedItems(allImpactedItems);
		}
		
		if(debugEnabled) {
			log.debug("", "Ended NetworkReconfigActivityManager.rollbackActivity()");
		}
		
	}

	/**
	 * Rolls back each impact item. Without a listener, the first exception stops the loop as a
	 * ValidationException. With one, the failed item is added to failedItems, the feedback is
	 * reset and the loop carries on.
	 */
	private void rollbackImpactItems(List<ImpactItem> allImpactedItems, List<Connectivity> newlyCreatedConnList,
			ActivityRollbackListener rollbackListener, PipeConfigurationManager pcvMgr, List<ImpactItem> failedItems) 
			throws ValidationException {
		for (ImpactItem item : allImpactedItems) {
			try {
				rollbackImpactItem(item, newlyCreatedConnList, rollbackListener, pcvMgr);
			} catch (Exception ex) {
				if(rollbackListener != null){
					failedItems.add(item);
					FeedbackProviderImpl.getFeedbackProvider().reset();
					continue;
				} else {
					throw new ValidationException(ex);
				}
			}
		}
		
	}
	
	/**
	 * Deletes an impact item's design version only if three conditions hold: its pipe is not one
	 * of the new connectivities, the item is PENDING_COMPLETE or PENDING_PROCESS, and the version
	 * is still IN_PROGRESS. For example, a COMPLETED item or an issued version is left as is.
	 * Failures are logged and rethrown with the message only.
	 */
	private void rollbackImpactItem(ImpactItem item, List<Connectivity> newlyCreatedConnList,
			ActivityRollbackListener rollbackListener, PipeConfigurationManager pcvMgr)
			throws ValidationException {
		try {
			if (rollbackListener != null) {
				rollbackListener.beginTransactionContext();
			}
			Persistent changeEntity = item.getChangedEntity();
			PipeConfigurationVersion version = null;
			if(changeEntity instanceof PipeConfigurationVersion)
			{
				version = (PipeConfigurationVersion)item.getChangedEntity();
				if(!newlyCreatedConnList.contains(version.getPipe()) && 
						(item.getAdminState() == ActivityState.PENDING_COMPLETE
						|| item.getAdminState() == ActivityState.PENDING_PROCESS) &&
						version.getConfigState() == ConfigurationStatus.IN_PROGRESS)
				{	
					pcvMgr.deletePipeConfigurationVersion(version);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ValidationException(e.getMessage());
		} finally {
			if (rollbackListener != null) {
				rollbackListener.endTransactionContext();
			}
		}
		
	}

	/**
	 * Deletes the impact items that did roll back, marks the design versions of the items that
	 * failed twice as cancellable, and ends the listener's transaction context. Every path ends by
	 * logging compensation failure and throwing ValidationException. A listener is required here;
	 * the only caller passes one, since failures are collected only when a listener is present.
	 */
	private void handleRollbackFailure(List<ImpactItem> allImpactItems,
			List<ImpactItem> retriedFailureItems, ActivityRollbackListener rollbackListener)
			throws ValidationException {

		try {
			rollbackListener.beginTransactionContext();
			allImpactItems = connect(allImpactItems);
			retriedFailureItems = connect(retriedFailureItems);

			allImpactItems.removeAll(retriedFailureItems);
			deleteImpactedItems(allImpactItems);

			for (ImpactItem failedItem : retriedFailureItems) {
				Persistent changedEntity = failedItem.getChangedEntity();
				if (changedEntity instanceof PipeConfigurationVersion) {
					PipeConfigurationVersion version = (PipeConfigurationVersion) changedEntity;
					version.setIsCancellable(true);
				}
			}
		} catch (Throwable e) {
			rollbackListener.endTransactionContext();
			log.error("activity.compensationfailed");
			throw new ValidationException();
		}
		rollbackListener.endTransactionContext();
		log.error("activity.compensationfailed");
		throw new ValidationException();
	}

	/**
	 * Same endpoint pass as in completeActivity, run on the original connectivities. For each A
	 * and Z endpoint and its mapped children, the first PENDING_ASSIGN or ASSIGNED assignment
	 * becomes the resource's current assignment.
	 */
	private void setbackPipeTerminationPoints(List<Connectivity> originalConnectivities) throws ValidationException {
		PipeManagerImpl pipeManager = (PipeManagerImpl) PersistenceHelper.makePipeManager();
		PipeTerminationPoint aPTP = null;
		PipeTerminationPoint zPTP = null;
		List<PipeTerminationPoint> zSideTPs;
		List<Assignment> assignments;
		Assignment assignment;
		List<PipeTerminationPoint> aSideTPs;
		for (Pipe connectivity : originalConnectivities) {
			aPTP = ConnectivityUtils.getAEndPoint(connectivity);
			aSideTPs = pipeManager.getChildPipeTerminationPoints(aPTP, PipeTPRelType.MAPPED);
			if (Utils.isEmpty(aSideTPs)) {
				aSideTPs = new ArrayList<PipeTerminationPoint>();
				aSideTPs.add(aPTP);
			} else {
				aSideTPs.add(aPTP);
			}
			for (PipeTerminationPoint aSideTP : aSideTPs) {
				assignments = ConnectivityUtils.getEndPointAssignments(
						aSideTP, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED);
				if (!Utils.isEmpty(assignments)) {
					assignment = assignments.iterator().next();
					assignment.getResource().setCurrentAssignment(assignment);
				}
			}
			
			zPTP = ConnectivityUtils.getZEndPoint(connectivity);
			zSideTPs = pipeManager.getChildPipeTerminationPoints(zPTP, PipeTPRelType.MAPPED);
			if (Utils.isEmpty(zSideTPs)) {
				zSideTPs = new ArrayList<PipeTerminationPoint>();
				zSideTPs.add(zPTP);
			} else {
				zSideTPs.add(zPTP);
			}
			for (PipeTerminationPoint zSideTP : zSideTPs) {
				assignments = ConnectivityUtils.getEndPointAssignments(
						zSideTP, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED);
				if (!Utils.isEmpty(assignments)) {
					assignment = assignments.iterator().next();
					assignment.getResource().setCurrentAssignment(assignment);
				}
			}
		}
		
	}

	/**
	 * Keeps each rider once. Connectivities and versioned pipes are kept only while their latest
	 * design version is IN_PROGRESS; any other rider is kept unconditionally. A source with no
	 * riders gives an empty list.
	 */
	private List<Pipe> getPipeRidersForFinal(Pipe src) {
		List<Pipe> trails = getTrails(src);
		List<Pipe> ridersForFinalTxn = new ArrayList<Pipe>();
		if(!Utils.isEmpty(trails)){
			for (Pipe rider : trails){
				if (rider instanceof Connectivity || rider.getVersioned()) {
					PipeConfigurationVersion designVersion = 
							GroomRehomeUtils.getLatestDesignVersion(rider);
					if (designVersion.getConfigState().equals(ConfigurationStatus.IN_PROGRESS)) {
						if (!ridersForFinalTxn.contains(rider)) {
							ridersForFinalTxn.add(rider);
						}
					}
				} else {
					if (!ridersForFinalTxn.contains(rider)) {
						ridersForFinalTxn.add(rider);
					}
				}
			}
		}
		return ridersForFinalTxn;
	}
	
	/**
	 * Gets the riders incident on a multiplexed connectivity.
	 */
	@SuppressWarnings("unchecked")
	private List<Pipe> getTrails(Pipe connectivity) {
		// Only multiplexed facilities are queried; for any other pipe the list comes back empty.
		// Query failures are logged and whatever was gathered is returned, and the finder is
		// always closed.
		List<Pipe> pipes = new ArrayList<Pipe>();
		Finder finder = null;
		FeedbackProviderImpl.getFeedbackProvider().reset();
		if (debugEnabled) {
			log.debug("", "Entered Groom related getTrails in completeActivity");
		}
		try {
			if(connectivity.isDetached() ) {
				connectivity = connectivity.connect();
			}
			finder = PersistenceHelper.makeFinder();
			
			StringBuilder filterStr = new StringBuilder("");
			// Selects the consumers of ASSIGNED or PENDING_ASSIGN assignments made to pipes whose
			// parent pipe is this connectivity.
			if(connectivity instanceof MultiplexedFacility) {
				//Add riders whose parent is connectivity and their assignment is active or pending assign.
				filterStr.append(" select o.pipeConsumer from PipeAssignmentToPipe o" +
				" where o.pipe.entityId in ( select p.entityId from Pipe p" +
				" join p.parentPipe rel where rel.parentPipe.entityId = :pConnectivity )" +
				" AND (o.adminState = :p1 OR o.adminState= :p2) ");
				finder.addParameter("pConnectivity", connectivity.getEntityId());
				finder.addParameter("p1", AssignmentState.ASSIGNED);
				finder.addParameter("p2", AssignmentState.PENDING_ASSIGN);
				pipes.addAll(finder.findByJPQL(filterStr.toString()));
			}
			
			if (debugEnabled) {
				log.debug("", "Ended Groom related getTrails in completeActivity");
			}
				
		} catch (Throwable t){
			log.error("connectivity.getTrailsError", connectivity.getDisplayInfo());
			log.error("", t);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return pipes;
	}
}
