/*
 * Runs a network reconfiguration activity in three stages over the worker's activity items. The
 * items are first split into TERMINATE, UNTERMINATE and GROOM lists, and each item is moved to
 * SUBMITTED. The untermination items supply the source connectivities. In one transaction, each
 * termination item gets a new connectivity that takes the first source's characteristics and
 * capacity configuration, is terminated on the item's A-side and Z-side interfaces, and is
 * recorded with an impact item. The new connectivities are kept in the newconnectivityList field,
 * which the grooming stage reads as its targets. Grooming reads the riders of the first source,
 * creates versions for them and sends their groom requests in batches, one transaction per batch.
 */
package oracle.communications.inventory.api.work;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.GroomRehomeUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeConfigurationVersionCreator;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityItemAction;
import oracle.communications.inventory.api.entity.ActivityItemLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ChangeItem;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.network.InsertRemoveNodeUtil;
import oracle.communications.inventory.api.project.activity.impl.ActivityUtils;
import oracle.communications.inventory.api.project.activity.impl.GroomActivityItemHelper;
import oracle.communications.inventory.api.project.activity.impl.GroomActivityItemHelper.GroomRequest;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Activity worker that reconfigures the network: it unterminates the source connectivities, terminates newly created
 * connectivities and grooms the riders of the sources onto them.
 */
public class NetworkReconfigurationActivityItemWorker extends ActivityItemWorker
{

	protected static final Log log = LogFactory.getLog(NetworkReconfigurationActivityItemWorker.class);
	/**
	 * Captured once when the worker is built, so a later change to the log level does not change
	 * this worker's debug output.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	private InsertRemoveNodeUtil util;
	/**
	 * Filled by the termination stage and read by the grooming stage as its target list, so
	 * termination must run before grooming; the code shown here never clears it.
	 */
	private List<Pipe> newconnectivityList;

	/**
	 * Constructs the activity item worker object
	 * 
	 * @param activity
	 */
	public NetworkReconfigurationActivityItemWorker(Activity activity)
	{
		super(activity);
		util = new InsertRemoveNodeUtil();
		newconnectivityList = new ArrayList<Pipe>(2);
	}
	/**
	 * Constructs the activity item worker object
	 * 
	 * @param activityType
	 */
	public NetworkReconfigurationActivityItemWorker(ActivityType activityType)
	{
		super(activityType);
		util = new InsertRemoveNodeUtil();
		newconnectivityList = new ArrayList<Pipe>(2);
	}

	/**
	 * Initializes the worker with parameters like number of items per transaction.
	 */
	protected void initializeWorker()
	{
		super.initializeWorker();
		// Reads the grooming batch size from configuration, defaulting to five requests per
		// transaction; performMToNGrooming divides by this value, so it must be positive.
		setNumberOfItemsPerTransaction(SystemConfig.getInstance().getIntProperty("groomrehome.items.per.transaction", 5));
	}

	/**
	 * Submits all activity items and then processes the untermination, termination and grooming items.
	 * 
	 * @throws ValidationException
	 */
	public void processActivityItems() throws ValidationException
	{
		long startTime = System.currentTimeMillis();
		List<ActivityItem> activityItems = getActivityItems();
		// The split is made from the list as it stands before submission; the lists are later
		// looked up by the keys TERMINATE, UNTERMINATE and GROOM.
		Map<String, List<ActivityItem>> activityItemsMap = InsertRemoveNodeUtil
		        .prepareItemsMapForProcessing(activityItems);
		// transitioning activityItems to SUBMITTED
		TransitionManager transitionManager = PersistenceHelper.makeTransitionManager();
		// Each item is reconnected and submitted inside its own begin/end pair, and the finally
		// block ends that transaction even when the transition throws.
		for (ActivityItem item : activityItems)
		{
			String actItmStatus = null;
			try
			{
				actItmStatus = getTransactionManager().begin();
				item = item.connect();
				transitionManager.transition(item, ActivityItemLifeCycleAction.SUBMIT);
			} finally
			{
				getTransactionManager().end(actItmStatus);
			}
		}
		// Reconfiguration starts only after every item has gone through submission.
		processNetworkReconfigurationItems(activityItemsMap);
		if (debugEnabled)
		{
			long endTime = System.currentTimeMillis();
			log.debug("", "Total time spent in processing by worker : " + (endTime - startTime) + " ms");
			log.debug("", "Leaving process Items");
		}
	}

	/**
	 * Unterminates the sources, terminates the newly created connectivities and then grooms the riders. Grooming is
	 * attempted only after the errors of the first step have been reported.
	 * 
	 * @param activityItemsMap
	 * @throws ValidationException
	 */
	private void processNetworkReconfigurationItems(Map<String, List<ActivityItem>> activityItemsMap)
	        throws ValidationException
	{
		List<ActivityItem> terminateList = activityItemsMap.get("TERMINATE");
		List<ActivityItem> unterminateList = activityItemsMap.get("UNTERMINATE");

		// Runs first because it fills newconnectivityList, which grooming then uses as its
		// targets.
		processUnterminateSourceAndTerminateTargets(unterminateList, terminateList);

		// Errors reported to the feedback provider during the first stage are logged as a
		// validation error before grooming is attempted.
		if (FeedbackProviderImpl.hasErrors())
		{
			log.validationError(
			        "Errors in untermination of old/termination of new  connectivities", new ValidationException()); 
		}
		List<ActivityItem> groomList = activityItemsMap.get("GROOM");
		processGroomItems(groomList);
	}

	/**
	 * Unterminate source and terminate on to target on newly created connectivity
	 * 
	 * @param unterminateList
	 * @param terminateList
	 * @throws ValidationException
	 */
	private List<ImpactItem> processUnterminateSourceAndTerminateTargets(List<ActivityItem> unterminateList,
	        List<ActivityItem> terminateList) throws ValidationException
	{
		if (debugEnabled)
			log.debug("", "Executing UNTERMINATE action");

		List<ImpactItem> impactList = new ArrayList<>();
		List<Connectivity> sourceConnectivities = new ArrayList<Connectivity>();
		// Both flags are overwritten for each qualifying untermination item, so the last such item
		// decides how every impact item below is marked.
		boolean isNewVersionCreated = false;
		boolean versionCompletedInSource = false;
		String firstTransToken = null;
		try
		{
			// One transaction spans both loops, and the finally block ends it whether the stage
			// succeeds or fails.
			firstTransToken = getTransactionManager().begin();
			for (ActivityItem item : unterminateList)
			{
				if (item instanceof ConnectivityChangeItem && item.getChangedEntity() instanceof Connectivity)
				{
					ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
					// Items without both source and target child items are skipped and add no
					// source connectivity.
					if (!Utils.isEmpty(cItem.getSourceChildItems()) && !Utils.isEmpty(cItem.getTargetChildItems()))
					{
						Connectivity srcConnectivity = (Connectivity) cItem.getChangedEntity();
						DeviceInterface aSideDi = (DeviceInterface) cItem.getSourceChildItems().get(0).getChangedEntity();
						DeviceInterface zSideDi = (DeviceInterface) cItem.getTargetChildItems().get(0).getChangedEntity();
						sourceConnectivities.add(srcConnectivity);
						validateActivityState();

						boolean diInPendingAssign = false;
						if (null != aSideDi.getCurrentAssignment())
						{
							diInPendingAssign = AssignmentState.PENDING_ASSIGN.equals(aSideDi.getCurrentAssignment().getAdminState());
						}
						if (!diInPendingAssign && null != zSideDi.getCurrentAssignment())
						{
							diInPendingAssign = AssignmentState.PENDING_ASSIGN.equals(zSideDi.getCurrentAssignment().getAdminState());
						}

						// a new version is needed when no design version is in progress
						isNewVersionCreated = ConnectivityUtils.getInProgressDesignVersion(srcConnectivity) == null;
						// Example: a source with no in-progress design version sets both flags
						// true, which later gives each impact item VIEW_DESIGN and
						// PENDING_COMPLETE.
						versionCompletedInSource = isNewVersionCreated;
						validateActivityState();

					}
				}

			}
			// Termination items are handled only when at least one source was found; otherwise
			// each one is only checked with validateActivityState.
			for (ActivityItem item : terminateList)
			{
				validateActivityState();
				if (!Utils.isEmpty(sourceConnectivities))
				{
					if (item instanceof ConnectivityChangeItem && item.getChangedEntity() instanceof Connectivity)
					{
						ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
						if (!Utils.isEmpty(cItem.getSourceChildItems()) && !Utils.isEmpty(cItem.getTargetChildItems()))
						{
							Connectivity con = (Connectivity) cItem.getChangedEntity();
							// A detached connectivity is reconnected before it serves as the
							// template for the new one.
							if (con.isDetached())
							{
								con = (Connectivity) con.connect();
							}
							Connectivity newConn = util.createConnectivityWithThisId(con, false);
							// Only the first source supplies characteristics and, below, capacity
							// configuration, even when several sources were collected.
							util.copyCharactersistics(sourceConnectivities.get(0), newConn);
							newconnectivityList.add(newConn);
							item = item.connect();
							// The item is pointed at the new connectivity, so the impact item and
							// later steps refer to it rather than to the template.
							item.setChangedEntity(newConn);

							DeviceInterface aSideDi = (DeviceInterface) cItem.getSourceChildItems().get(0).getChangedEntity();
							DeviceInterface zSideDi = (DeviceInterface) cItem.getTargetChildItems().get(0).getChangedEntity();

							validateActivityState();
							util.copyCapacityConfiguration(sourceConnectivities.get(0), newConn);
							validateActivityState();
							util.terminateConnectivityOnDIs(newConn, aSideDi, zSideDi);
							validateActivityState();
							// The impact item records the latest design version of the new
							// connectivity.
							Persistent impactedEntity = util.getLatestDesignVersion(newConn);
							ImpactItem impactItem = createImpactItem(item, impactedEntity);
							// Example: if the last source had an in-progress design version the
							// flag is false, so the impact gets RESOLVE_GAP and COMPLETED;
							// otherwise it gets VIEW_DESIGN and PENDING_COMPLETE.
							String actionName = (versionCompletedInSource) ? "VIEW_DESIGN" : "RESOLVE_GAP";
							ActivityItemAction action = ActivityUtils.findActivityItemAction(actionName);
							ActivityState state = (versionCompletedInSource) ? ActivityState.PENDING_COMPLETE : ActivityState.COMPLETED;
							impactItem.setAction(action);
							impactList.add(impactItem);
							impactItem.setAdminState(state);
							validateActivityState();
						}
					}
				}
			}
		} catch (Throwable t)
		{
			// The error log takes the activity name from the first untermination item, so this
			// path expects that list to be non-empty.
			log.error("network.reconfigure.unterminationFailure", new ValidationException(t), unterminateList.get(0)
			        .getParentActivity().getName());
			// Every item in both lists is marked FAILED, whether or not it was reached;
			// termination items get the worker's error message and untermination items get the
			// throwable's message.
			for (ActivityItem activityItemToBeProcressed : terminateList)
			{
				activityItemToBeProcressed = activityItemToBeProcressed.connect();
				ActivityUtils.updateItemState(activityItemToBeProcressed, ActivityState.FAILED, getErrorMessage().toString());
			}
			for (ActivityItem activityItem : unterminateList)
			{
				ActivityUtils.updateItemState(activityItem, ActivityState.FAILED, t.getMessage());
			}
			// Rethrowing leaves processNetworkReconfigurationItems before grooming is reached.
			throw new ValidationException(t);
		} finally
		{
			getTransactionManager().end(firstTransToken);
		}
		return impactList;
	}

	/**
	 * Get the list of riders of both source and target connectivities and perform grooming
	 * 
	 * @param groomList
	 * @throws ValidationException
	 */
	private void processGroomItems(List<ActivityItem> groomList) throws ValidationException
	{
		try
		{
			for (ActivityItem item : groomList)
			{
				// A fresh source list is built for each groom item from all of its source child
				// entities.
				List<Pipe> sourceList = new ArrayList<Pipe>();
				if (item instanceof ConnectivityChangeItem)
				{
					ConnectivityChangeItem cItem = (ConnectivityChangeItem) item;
					// Items lacking either source or target child items are skipped without error.
					if (!Utils.isEmpty(cItem.getSourceChildItems()) && !Utils.isEmpty(cItem.getTargetChildItems()))
					{
						for (ConnectivityChangeItem sourceItem : cItem.getSourceChildItems())
						{
							Connectivity src = (Connectivity) sourceItem.getChangedEntity();
							sourceList.add(src);
						}
						// Every groom item uses the same shared newconnectivityList from the
						// termination stage as its targets.
						performMToNGrooming(sourceList, newconnectivityList, cItem);
					}
				}
			}
		} catch (ValidationException ex)
		{
			// A ValidationException passes through without marking items; any other throwable
			// marks every groom item FAILED with the worker's error message and is wrapped.
			throw ex;
		} catch (Throwable t)
		{
			for (ActivityItem activityItemToBeProcressed : groomList)
			{
				activityItemToBeProcressed = activityItemToBeProcressed.connect();
				ActivityUtils.updateItemState(activityItemToBeProcressed, ActivityState.FAILED, getErrorMessage().toString());
			}
			throw new ValidationException(t);

		}
	}

	/**
	 * Performs M to N grooming
	 * 
	 * @param sourceConnectivities
	 * @param targetConnectivities
	 * @param activityItem
	 * @throws ValidationException
	 */
	public void performMToNGrooming(List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities, ActivityItem activityItem)
	        throws ValidationException
	{
		String tempToken;
		List<Pipe> trails = null;
		ConnectivityManager connManager = PersistenceHelper.makeConnectivityManager();
		// Only the first source's trails are read, in a short transaction that is committed at
		// once; with no sources, trails stays null and no query is made.
		if (!Utils.isEmpty(sourceConnectivities))
		{
			tempToken = getTransactionManager().begin();
			trails = connManager.getTrails((Connectivity) sourceConnectivities.get(0));
			getTransactionManager().commit(tempToken);
		}
		List<Pipe> ridersForMultiTxn = new ArrayList<Pipe>();
		List<Pipe> ridersForFinalTxn = new ArrayList<Pipe>();
		if (!Utils.isEmpty(trails))
		{
			for (Pipe rider : trails)
			{
				// Connectivities and versioned pipes are sorted by their latest design version: an
				// open one (neither COMPLETED nor CANCELLED) goes to ridersForFinalTxn and a
				// closed one to ridersForMultiTxn. Any other pipe goes to ridersForFinalTxn, and
				// the contains checks stop a rider that repeats in the trails from being added
				// twice.
				if ((rider instanceof Connectivity) || rider.getVersioned())
				{
					PipeConfigurationVersion designVersion = GroomRehomeUtils.getLatestDesignVersion(rider);
					if (!designVersion.getConfigState().equals(ConfigurationStatus.COMPLETED)
					        && !designVersion.getConfigState().equals(ConfigurationStatus.CANCELLED))
					{
						if (!ridersForFinalTxn.contains(rider))
						{
							ridersForFinalTxn.add(rider);
						}
					} else
					{
						if (!ridersForMultiTxn.contains(rider))
						{
							ridersForMultiTxn.add(rider);
						}
					}
				} else
				{
					if (!ridersForFinalTxn.contains(rider))
					{
						ridersForFinalTxn.add(rider);
					}
				}
			}
		}
		// Create all the versions in parallel.
		createVersionsInParallel(ridersForMultiTxn, activityItem);
		// Example: with 12 riders and five per transaction, batches are processed after the 5th
		// and 10th requests, and the remaining two after the loop.
		int numberOfItemsPerTransaction = getNumberOfItemsPerTransaction();
		List<GroomRequest> groomRequests = new ArrayList<GroomRequest>();
		GroomActivityItemHelper groomActivityItemHelper = new GroomActivityItemHelper();
		for (Pipe rider : ridersForMultiTxn)
		{
			GroomRequest groomRequest = groomActivityItemHelper.createGroomRequest(rider, sourceConnectivities,
			        targetConnectivities, activityItem);
			groomRequests.add(groomRequest);
			// A batch size of zero would make this modulo throw ArithmeticException.
			if (groomRequests.size() % numberOfItemsPerTransaction == 0)
			{
				processGroomRequest(groomRequests);
				groomRequests.clear();
			}
		}
		if (!Utils.isEmpty(groomRequests))
		{
			processGroomRequest(groomRequests);
		}
	}

	/**
	 * Creates a new version on each of the riders in parallel, if parallel version creation is enabled.
	 * 
	 * @param completedPipeOrConnectivityRiders
	 * @param activityItemToBeProcressed
	 */
	private void createVersionsInParallel(List<Pipe> completedPipeOrConnectivityRiders, ActivityItem activityItemToBeProcressed)
	{
		// Both settings are read on each call; parallel creation is enabled by default with 20
		// versions per thread, and when it is disabled this method does nothing.
		boolean createVersionsInParallel = SystemConfig.getInstance().getBooleanProperty(
		        "insert.remove.node.enable.parallel.version.creation", true);
		int versionsPerThread = SystemConfig.getInstance().getIntProperty(
		        "insert.remove.node.parallel.versions.per.thread", 20);
		if (createVersionsInParallel)
		{
			PipeConfigurationVersionCreator versionCreator = new PipeConfigurationVersionCreator();
			try
			{
				versionCreator.setParams(completedPipeOrConnectivityRiders, activityItemToBeProcressed, versionsPerThread, true);
				versionCreator.createVersions();
			} finally
			{
				// Shutdown runs in finally, so the creator is shut down even when version creation
				// throws.
				versionCreator.shutdown();
			}
		}
	}

	/**
	 * Processes the given groom requests in one transaction, rolling it back on failure.
	 * 
	 * @param groomRequests
	 * @throws ValidationException
	 */
	private void processGroomRequest(List<GroomRequest> groomRequests) throws ValidationException
	{
		String txToken = null;
		try
		{
			// Each batch gets its own transaction, so a failure rolls back only the current batch
			// while earlier batches stay committed.
			txToken = getTransactionManager().begin();
			// The activity state is checked inside the transaction before any groom request is
			// processed.
			validateActivityState();
			GroomActivityItemHelper groomHelper = new GroomActivityItemHelper();
			groomHelper.processGroomRequests(groomRequests);
			getTransactionManager().commit(txToken);
		} catch (Exception e)
		{
			// Any Exception rolls back the batch and is rethrown wrapped in a ValidationException.
			getTransactionManager().rollback(txToken);
			throw new ValidationException(e);
		}
	}

	/**
	 * Creates an ImpactItem for the given parent.
	 * 
	 * @param parentItem
	 * @param impactedEntity
	 * @throws ValidationException
	 */
	private ImpactItem createImpactItem(ActivityItem parentItem, Persistent impactedEntity) throws ValidationException
	{
		// The entity is reconnected first, so the new impact item refers to the connected object.
		impactedEntity = impactedEntity.connect();
		ImpactItem impactedItem = getActivityManager().makeActivityItem(ImpactItem.class);
		impactedItem.setChangedEntity(impactedEntity);
		ImpactItem impactItem = getActivityManager().createImpactedItem(parentItem, impactedItem, impactedEntity);
		// The parent must be a ChangeItem; any other ActivityItem makes this cast throw
		// ClassCastException.
		impactItem.setChangeItem((ChangeItem) parentItem);
		return impactItem;
	}

	@Override
	public ActivityRollbackListener getRollbackListener()
	{
		// A new listener instance is returned on every call.
		return new GroomRehomeActivityRollbackListener();
	}

	/**
	 * After the default compensation failure handling, marks all impacted designs of the activity as cancellable.
	 */
	public void handleCompensationFailure()
	{
		// The default handling runs first; a failure to mark designs is only logged, so this
		// method does not throw ValidationException.
		super.handleCompensationFailure();
		try
		{
			GroomRehomeUtils.markAllImpactedDesignsAsCancellable(getActivity());
		} catch (ValidationException e)
		{
			log.error("activity.failToMarkCancellable", e);
		}
	}

}
