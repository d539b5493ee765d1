/*
 * Helpers for groom and rehome work: they pick a pipe's current design version, group channels
 * under their grandparent facility, clear or test the source and target network workspaces of a
 * GroomRehomeActivity, and find or flag impact items. The methods are static and hold no state of
 * their own, and each gets its managers and finders from PersistenceHelper on every call.
 * Workspace clearing removes edges before nodes, and in each case it deletes the relation rows
 * (edge to pipe, node to logical device) before the edges or nodes themselves. getRehomeWorker and
 * createNewDesignVersionIfRequired both start from a latest design version chosen by the two
 * version helpers.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.ImpactedConnectivity;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.GroomRehomeActivity;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetNodeLogicalDeviceRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.project.activity.impl.ActivityRetriever;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.api.work.ActivityItemWorkerFactory;
import oracle.communications.inventory.api.work.RehomeActivityItemWorker;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class GroomRehomeUtils {

	public static final Log log = LogFactory.getLog(GroomRehomeUtils.class);

	/**
	 * Get the latest design version (not necessarily design state)
	 */
	public static PipeConfigurationVersion getLatestDesignVersion(Pipe pipe) {
		PipeConfigurationVersion pcv = null;
		if (pipe != null && !Utils.isEmpty(pipe.getConfigurations())) {
			List<PipeConfigurationVersion> pipeConfigVersions = pipe
					.getConfigurations();
			// The last entry of the configuration list is treated as the latest version whatever
			// its state, so a CANCELLED version can be returned; null comes back for a null pipe
			// or one with no versions.
			pcv = pipeConfigVersions.get(pipeConfigVersions.size() - 1);
		}
		return pcv;
	}

	/**
	 * Get the latest design version that is not cancelled; if all are
	 * cancelled, the first version is returned.
	 */
	public static PipeConfigurationVersion getLatestCompletedOrInprogressDesignVersion(
			Pipe pipe) {
		PipeConfigurationVersion pcv = null;
		if (pipe != null && !Utils.isEmpty(pipe.getConfigurations())) {
			List<PipeConfigurationVersion> pipeConfigVersions = pipe
					.getConfigurations();
			// Walks from the newest entry back and stops at the first one that is not CANCELLED,
			// so for states [COMPLETED, COMPLETED, CANCELLED] the loop skips index 2 and returns
			// index 1.
			for (int i = pipeConfigVersions.size() - 1; i > -1; i--) {
				pcv = pipeConfigVersions.get(i);
				if (pcv.getConfigState() != ConfigurationStatus.CANCELLED) {
					break;
				}
			}
		}
		return pcv;
	}

	/**
	 * Groups channels by their grandparent facility, which is the parent of the channel's parent
	 * pipe. Channels C1 and C2 under the same facility F give one entry F -> [C1, C2], in input
	 * order. The HashMap gives no order among keys.
	 */
	public static Map<Pipe, List<Pipe>> prepareFacilityChannelMap(
			List<Pipe> channels) {
		Map<Pipe, List<Pipe>> fromFacilityChannelMap = new HashMap();

		for (Pipe fromChannel : channels) {

			// a channel without a parent pipe is mapped to itself
			if (fromChannel.getParentPipe() == null) {
				List<Pipe> channelList = new ArrayList(1);
				channelList.add(fromChannel);
				fromFacilityChannelMap.put(fromChannel, channelList);
			} else {
				// The grandparent is cast to Connectivity before it is used as the key, and
				// channels that share it are appended to one list.
				Connectivity fromFacility = (Connectivity) fromChannel
						.getParentPipe().getParentPipe();
				List<Pipe> channelList = (List) fromFacilityChannelMap
						.get(fromFacility);
				if (channelList == null) {
					channelList = new ArrayList();
					fromFacilityChannelMap.put(fromFacility, channelList);
				}
				channelList.add(fromChannel);
			}
		}

		return fromFacilityChannelMap;
	}

	/**
	 * Returns the distinct grandparent pipes of the channels in first-seen order, deduplicated
	 * with a linear contains check; unlike prepareFacilityChannelMap, each channel is expected to
	 * have a parent pipe here.
	 */
	public static List<Pipe> prepareFacilityList(List<Pipe> channels) {
		List<Pipe> fromFacilityList = new ArrayList();
		for (Pipe fromChannel : channels) {
			Pipe fromFacility = fromChannel.getParentPipe().getParentPipe();
			if (!fromFacilityList.contains(fromFacility)) {
				fromFacilityList.add(fromFacility);
			}
		}
		return fromFacilityList;
	}

	public static void clearGroomRehomeWorkSpace(Activity activity,
			String sourceOrTarget) throws ValidationException {
		activity = PersistenceHelper.makePersistenceManager()
				.connect(activity);
		Network sourceWorkspace = null;
		Network targetWorkspace = null;
		if (activity instanceof GroomRehomeActivity) {
			sourceWorkspace = ((GroomRehomeActivity) activity)
					.getSourceNetwork();
			targetWorkspace = ((GroomRehomeActivity) activity)
					.getTargetNetwork();
		}
		// Edge lists are copied into new ArrayLists before any deletion starts, so the deletes
		// below work from a snapshot rather than from the workspace's own collection.
		List<NetworkEdge> allEdgesInSourceNetwork = new ArrayList(
				sourceWorkspace.getNetworkEdges());
		List<NetworkEdge> allEdgesInTargetNetwork = new ArrayList(
				targetWorkspace.getNetworkEdges());
		Set<NetworkNode> allNodesInSourceNetwork = sourceWorkspace
				.getNetworkNodes();
		Set<NetworkNode> allNodesInTargetNetwork = targetWorkspace
				.getNetworkNodes();
		// Only the exact string SOURCE_NETWORK clears the source workspace alone. Any other
		// non-null value clears only the target. Null clears the target here and then the source
		// in the block below.
		if (sourceOrTarget != null
				&& sourceOrTarget.equals("SOURCE_NETWORK")) {
			unAssociateAndDeleteEdges(allEdgesInSourceNetwork);
			unAssociateAndDeleteNodes(allNodesInSourceNetwork);
		} else {
			unAssociateAndDeleteEdges(allEdgesInTargetNetwork);
			unAssociateAndDeleteNodes(allNodesInTargetNetwork);
		}
		if (sourceOrTarget == null) {
			unAssociateAndDeleteEdges(allEdgesInSourceNetwork);
			unAssociateAndDeleteNodes(allNodesInSourceNetwork);
		}
	}

	/**
	 * For each edge, its edge-to-pipe relations are deleted first, with a copy of the relation
	 * list passed in. Only then are all edges deleted in one call. The method returns at once when
	 * Utils.isEmpty reports the list empty.
	 */
	public static void unAssociateAndDeleteEdges(List<NetworkEdge> edges)
			throws ValidationException {
		if (Utils.isEmpty(edges)) {
			return;
		}
		NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
		for (NetworkEdge edge : edges) {
			List<NetEdgePipeRel> associatedPipes = edge.getPipe();
			netMgr.deleteNetEdgePipeRel(new ArrayList(associatedPipes));
		}
		netMgr.deleteNetworkEdges(edges);
	}

	/**
	 * Follows the same order as for edges: each node's logical-device relations go first, then the
	 * node set is copied into a list and deleted in one call.
	 */
	public static void unAssociateAndDeleteNodes(Set<NetworkNode> netNodes)
			throws ValidationException {
		if (Utils.isEmpty(netNodes)) {
			return;
		}
		NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
		for (NetworkNode node : netNodes) {
			List<NetNodeLogicalDeviceRel> associatedLds = node
					.getLogicalDevice();
			netMgr.deleteNetNodeLogicalDeviceRel(associatedLds);
		}
		netMgr.deleteNetworkNodes(new ArrayList(netNodes));
	}

	/**
	 * Reports true for any activity that is not a GroomRehomeActivity. SOURCE_NETWORK selects the
	 * source workspace, but unlike clearGroomRehomeWorkSpace, null or any other value checks only
	 * the target. A workspace counts as empty only when it has neither edges nor nodes.
	 */
	public static boolean isWorkSpaceEmpty(Activity activity,
			String sourceOrTarget) {
		activity = PersistenceHelper.makePersistenceManager()
				.connect(activity);
		Network sourceWorkspace = null;
		Network targetWorkspace = null;
		if (activity instanceof GroomRehomeActivity) {
			sourceWorkspace = ((GroomRehomeActivity) activity)
					.getSourceNetwork();
			targetWorkspace = ((GroomRehomeActivity) activity)
					.getTargetNetwork();
		} else {
			return true;
		}
		List<NetworkEdge> allEdgesInSourceNetwork = sourceWorkspace
				.getNetworkEdges();
		List<NetworkEdge> allEdgesInTargetNetwork = targetWorkspace
				.getNetworkEdges();
		Set<NetworkNode> allNodesInSourceNetwork = sourceWorkspace
				.getNetworkNodes();
		Set<NetworkNode> allNodesInTargetNetwork = targetWorkspace
				.getNetworkNodes();
		if (sourceOrTarget != null
				&& sourceOrTarget.equals("SOURCE_NETWORK")) {
			return (Utils.isEmpty(allEdgesInSourceNetwork))
					&& (Utils.isEmpty(allNodesInSourceNetwork));
		}
		return (Utils.isEmpty(allEdgesInTargetNetwork))
				&& (Utils.isEmpty(allNodesInTargetNetwork));
	}

	/**
	 * Looks up an ActivityType by name and returns the first match in the finder's result; the
	 * finder is closed in the finally block even when the lookup throws.
	 */
	public static ActivityType getActivityType(String activityTypeStr) {
		Finder finder = null;
		ActivityType activityType = null;
		try {
			finder = PersistenceHelper.makeFinder();
			activityType = finder
					.findByName(ActivityType.class, activityTypeStr).iterator()
					.next();
		} finally {
			if (finder != null)
				finder.close();
		}
		return activityType;
	}

	/**
	 * Takes the newest non-cancelled design version. Only when that version is COMPLETED is the
	 * REHOME activity-type lookup wrapped in a transaction begun and committed here; otherwise the
	 * lookup runs without a new transaction. The worker comes from ActivityItemWorkerFactory for
	 * that type and is cast to RehomeActivityItemWorker.
	 */
	public static RehomeActivityItemWorker getRehomeWorker(Pipe connectivity) {
		RehomeActivityItemWorker rehomeWorker = null;

		PipeConfigurationVersion designVersion = getLatestCompletedOrInprogressDesignVersion(connectivity);
		boolean isCompleted = false;
		if (designVersion.getConfigState() == ConfigurationStatus.COMPLETED) {
			isCompleted = true;
		} else {
			isCompleted = false;
		}

		String txnToken = null;
		TransactionManager txnMgr = null;
		if (isCompleted) {
			// create txn
			txnMgr = PersistenceHelper.makeTransactionManager();
			txnToken = txnMgr.begin();
		}

		ActivityType activityType = getActivityType("REHOME");
		if (isCompleted) {
			txnMgr.commit(txnToken);
		}

		rehomeWorker = (RehomeActivityItemWorker) ActivityItemWorkerFactory
				.getActivityItemWorker(activityType);

		return rehomeWorker;

	}

	/**
	 * Returns false with no changes when the trail has no versions. A new design version is made
	 * only when the latest one is COMPLETED or CANCELLED: through ConnectivityManager for a
	 * Connectivity, and by building the version by hand for any other pipe.
	 */
	public static boolean createNewDesignVersionIfRequired(
			Pipe connectivityTrail) throws ValidationException {

		connectivityTrail = connectivityTrail.connect();

		PipeConfigurationVersion designVersion = getLatestDesignVersion(connectivityTrail);
		boolean newDesignVersionCreated = false;
		if (designVersion == null) {
			return newDesignVersionCreated;
		}

		if ((designVersion.getConfigState() == ConfigurationStatus.COMPLETED)
				|| (designVersion.getConfigState() == ConfigurationStatus.CANCELLED)) {
			if (connectivityTrail instanceof Connectivity) {
				ConnectivityManager connManager = PersistenceHelper
						.makeConnectivityManager();
				connectivityTrail = connManager.createDesignVersion(
						(Connectivity) connectivityTrail);
				newDesignVersionCreated = true;
			} else {
				PipeConfigurationManager pipeConfigManager = PersistenceHelper
						.makePipeConfigurationManager();
				// The version number is one more than the current count, so a pipe with 2 versions
				// gets number 3, with id and name "Pi_" + pipe id + "_3"; a null configuration
				// list falls back to 1.
				int versionNumber = 1;
				if (connectivityTrail.getConfigurations() != null) {
					versionNumber = connectivityTrail.getConfigurations()
							.size() + 1;
				}
				PipeConfigurationVersion pcv = (PipeConfigurationVersion) pipeConfigManager
						.makeConfigurationVersion(connectivityTrail);
				pcv.setId("Pi_" + connectivityTrail.getId() + "_"
						+ versionNumber);
				pcv.setName("Pi_" + connectivityTrail.getId() + "_"
						+ versionNumber);
				pcv.setVersionNumber(Integer.valueOf(versionNumber));
				pcv.setEffDate(new Date());
				pipeConfigManager.createConfigurationVersion(
						connectivityTrail, pcv);
				newDesignVersionCreated = true;
			}
		}

		// Reached whenever a latest version exists, whether or not a new one was made, so the
		// context is reset to null on both paths.
		ConnectivityUtils.switchContext(null);

		return newDesignVersionCreated;
	}

	/**
	 * Runs a JPQL query for items of the parent's activity that have the given admin state and the
	 * given parent item, ordered by entityId ascending. It keeps only the ImpactItem instances,
	 * and the finder is closed in finally.
	 */
	public static List<ImpactItem> findExistingImpactItems(
			ActivityItem parentActivityItem, ActivityState activityState) {
		List<ImpactItem> existingImpactItems = new ArrayList();
		Finder finder = PersistenceHelper.makeFinder();
		try {

			finder.addParameter("pActivity",
					parentActivityItem.getParentActivity());
			finder.addParameter("pAdminState", activityState);
			finder.addParameter("pParentItem", parentActivityItem);
			List<ActivityItem> result = (List<ActivityItem>) finder
					.findByJPQL(
							" select o from ActivityItem o where o.parentActivity = :pActivity and o.adminState = :pAdminState and o.parentItem=:pParentItem order by o.entityId asc");
			if (!Utils.isEmpty(result)) {
				Iterator<ActivityItem> items = result.iterator();
				while (items.hasNext()) {
					ActivityItem item = items.next();
					if ((item instanceof ImpactItem)) {
						existingImpactItems.add((ImpactItem) item);
					}
				}
			}
		}

		finally {
			finder.close();
		}
		return existingImpactItems;
	}

	/**
	 * Returns the first item, in list order, whose changed entity equals either the impacted
	 * connectivity's design context or the connectivity itself. Items with a null changed entity
	 * are skipped, and null comes back when nothing matches or the list is empty.
	 */
	public static ImpactItem findImpactItem(
			List<ImpactItem> existingImpactItems,
			ImpactedConnectivity impactedConnectivitie) {
		ImpactItem existingImpactItem = null;
		if (!Utils.isEmpty(existingImpactItems)) {
			Iterator<ImpactItem> it = existingImpactItems.iterator();
			while (it.hasNext()) {
				ImpactItem impactItem = it.next();
				if ((impactItem.getChangedEntity() != null)
						&& ((impactItem.getChangedEntity().equals(impactedConnectivitie
								.getDesignContext())) || (impactItem
								.getChangedEntity().equals(
										impactedConnectivitie.getConnectivity())))) {
					existingImpactItem = impactItem;
					break;
				}
			}
		}

		return existingImpactItem;
	}

	/**
	 * Only a ConnectivityChangeItem is searched, and only among its child impact items in
	 * PENDING_PROCESS state; any other item type yields null.
	 */
	public static ImpactItem findImpactItem(ActivityItem activityItem,
			ImpactedConnectivity impactedConnectivitie) {

		ImpactItem existingImpactItem = null;
		if ((activityItem instanceof ConnectivityChangeItem)) {
			List<ImpactItem> existingImpactItems = findExistingImpactItems(
					activityItem, ActivityState.PENDING_PROCESS);
			existingImpactItem = findImpactItem(existingImpactItems,
					impactedConnectivitie);
		}

		return existingImpactItem;
	}

	/**
	 * Sets the cancellable flag on each impacted item's changed entity that is a
	 * PipeConfigurationVersion; changed entities of other types are left untouched.
	 */
	public static void markAllImpactedDesignsAsCancellable(Activity activity)
			throws ValidationException {
		List<ImpactItem> pendingCompleteImpactedItems = null;
		ActivityRetriever retriever = new ActivityRetriever();
		pendingCompleteImpactedItems = retriever.getImpactedItems(activity, -1L,
				-1L);
		for (ImpactItem item : pendingCompleteImpactedItems) {
			Persistent changedEntity = item.getChangedEntity();
			if ((changedEntity instanceof PipeConfigurationVersion)) {
				((PipeConfigurationVersion) changedEntity).setIsCancellable(true);
			}
		}
	}
}
