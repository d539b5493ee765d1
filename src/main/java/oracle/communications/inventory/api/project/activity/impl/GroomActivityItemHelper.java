/*
 * Grooms riders (pipes) off source channels and onto target channels for an activity, then records
 * the resulting impact items. Each groom is captured as a GroomRequest, which holds a rider, its
 * source channels, its target channels and the owning activity item. Requests are built either
 * from a change item's child items or by matching signal addresses across facilities.
 * processGroomRequests dispatches each request: a rider virtually terminated on a source channel
 * interface goes to a rehome worker, and any other rider goes to GroomProcessor, whose response
 * createOrUpdatedImpactedItems turns into impact items and states. completeGroomActivity completes
 * pending VIEW_DESIGN impacts, retries FAILED and READY items, and can defer topology updates to a
 * single pass at the end.
 */
package oracle.communications.inventory.api.project.activity.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.GroomRehomeResponse;
import oracle.communications.inventory.api.connectivity.ImpactedConnectivity;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.GroomProcessor;
import oracle.communications.inventory.api.connectivity.impl.GroomRehomeUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.project.activity.ActivityManager;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.api.work.RehomeActivityItemWorker;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * This class is resuable class for performing each GroomActivityItem.
 *
 */
public class GroomActivityItemHelper extends BaseInvManager {

	/**
	 * Shared by every instance and used for debug output and for the groom.invalidOperation
	 * validation reports.
	 */
	protected static final Log log = LogFactory.getLog(GroomActivityItemHelper.class);
	/**
	 * Captured once per instance when it is constructed, so a later change to the log level does
	 * not affect an existing helper.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();
	
	/**
	 * Builds a groom request for each passed activity item and processes them.
	 * 
	 * @param activityItemsToBeProcressed
	 * @throws ValidationException
	 */
	public void processGroomActivityItems(List<ActivityItem> activityItemsToBeProcressed) throws ValidationException{

		// All requests are built before any is processed, so an item whose cast or lookup fails
		// stops the batch before any groom runs.
		List<GroomRequest> groomRequests = new ArrayList<GroomRequest>();

		for(ActivityItem activityItemToBeProcressed: activityItemsToBeProcressed){

			// connect() returns the attached instance, and it is reassigned so request building
			// reads the attached item. Every item must be a ConnectivityChangeItem, or the cast on
			// the next call throws ClassCastException.
			activityItemToBeProcressed = activityItemToBeProcressed.connect();

			//create GroomRequest
			GroomRequest groomRequest = createGroomRequest((ConnectivityChangeItem) activityItemToBeProcressed);
			groomRequests.add(groomRequest);
		}

		//Process
	  processGroomRequests(groomRequests);
	}

		
	/**
	 * Create groomrequest for passed activity item.
	 * @param activityItemToBeProcressed
	 * @return
	 */
	private GroomRequest createGroomRequest(ConnectivityChangeItem activityItemToBeProcressed)
	{
		// The item's changed entity is taken as the rider. The changed entities of its source and
		// target child items are taken as channels, in child-item order, so the item must be a
		// groom change item whose entities are all Pipes.
		activityItemToBeProcressed = PersistenceHelper.makePersistenceManager().connect(activityItemToBeProcressed);

		Pipe connectivity = (Pipe) activityItemToBeProcressed.getChangedEntity();
		List<ConnectivityChangeItem> sourceChildItems = activityItemToBeProcressed.getSourceChildItems();
		List<ConnectivityChangeItem> targetChildItems = activityItemToBeProcressed.getTargetChildItems();
		List<Pipe> sourceChannels = new ArrayList<Pipe>(sourceChildItems.size());
		for(ConnectivityChangeItem sourceChildItem : sourceChildItems){
			sourceChannels.add((Pipe) sourceChildItem.getChangedEntity());
		}

		List<Pipe> targetChannels = new ArrayList<Pipe>(sourceChildItems.size());
		for(ConnectivityChangeItem targetChildItem : targetChildItems){
			targetChannels.add((Pipe) targetChildItem.getChangedEntity());
		}


		// Form groomRequest
		return new GroomRequest(connectivity, sourceChannels, targetChannels, activityItemToBeProcressed);
	}

	

	/**
	 * This method will process passed list of groom Request
	 *
	 * @param groomRequests
	 * @return
	 * @throws ValidationException
	 */
	public List<ImpactItem> processGroomRequests(List<GroomRequest> groomRequests) throws ValidationException{
        // Stays null when groomRequests is empty per Utils.isEmpty, and otherwise holds the
        // concatenated impacts, which may be an empty list. Requests run in list order, and the
        // first one that throws stops the rest, so earlier requests keep their effects.
        List<ImpactItem> impactedItems = null;
		if(!Utils.isEmpty(groomRequests)) {
			    impactedItems = new  ArrayList<>();
			for(GroomRequest groomRequest: groomRequests){
				List<ImpactItem> impactedBatch = processGroomRequest(groomRequest);
				if(!Utils.isEmpty(impactedBatch)) {
					impactedItems.addAll(impactedBatch);
				}
			}
		}
		return impactedItems;
	}

	/**
	 *
	 * @param groomRequest
	 * @return
	 * @throws ValidationException
	 */
	private List<ImpactItem> processGroomRequest(GroomRequest groomRequest) throws ValidationException{
		List<ImpactItem> impactedItems = null;
		try {
			// A virtually terminated rider sits on a device interface of a source channel, so it
			// is moved by the rehome path rather than by channel-to-channel grooming.
			if (isGroomingVirtualRider((ConnectivityChangeItem) groomRequest.activityItem)) {
				impactedItems = groomVirtualConnectivity((ConnectivityChangeItem) groomRequest.activityItem);
			} else {
				GroomProcessor groomProcessor = new GroomProcessor();
				GroomRehomeResponse groomRehomeResponse = groomProcessor.processGroom(groomRequest.rider, groomRequest.sourceConnectivities, groomRequest.targetConnectivities);
				ConnectivityChangeItem parentItem = (ConnectivityChangeItem) groomRequest.activityItem;
				//create impacted items based on GroomResponse
				impactedItems = createOrUpdatedImpactedItems(parentItem, groomRehomeResponse);
			}
		}catch(Exception e){
			// The item is marked FAILED with the error text before the rethrow, which lets
			// completeGroomActivity pick it up again and retry it later.
			ActivityUtils.updateItemState(groomRequest.activityItem, ActivityState.FAILED, e.getMessage());
			throw new ValidationException(e.getMessage());
		}
		return impactedItems;
	}

	/**
	 *
	 * @param activityItem
	 * @param groomRehomeResponse
	 * @return
	 * @throws ValidationException
	 */
	private List<ImpactItem> createOrUpdatedImpactedItems(ConnectivityChangeItem activityItem, GroomRehomeResponse groomRehomeResponse ) throws ValidationException{

		List<ImpactItem> impactedItems = null;
		// Reattached because the item is navigated to its parent activity and used as the parent
		// of new impact items.
		activityItem = (ConnectivityChangeItem)activityItem.connect();

		// The parent item's own state is rolled up only when the parent activity type name is
		// exactly GROOM. Other callers, such as completeGroomActivityItem, set the item state
		// themselves.
		boolean isGroomActivity = activityItem.getParentActivity().getActivityType().getName().equals("GROOM");


		ActivityManager activityManager = PersistenceHelper.makeActivityManager();
		List<ImpactedConnectivity> impactedConnectivities = groomRehomeResponse.getImpactedConnectivities();
		if (!Utils.isEmpty(impactedConnectivities)) {
		
			// Existing PENDING_PROCESS impacts of this item are matched first, so reprocessing an
			// item reuses its impacts instead of duplicating them.
			List<ImpactItem> existingImpactItems = GroomRehomeUtils.findExistingImpactItems(activityItem, ActivityState.PENDING_PROCESS);
		
			ImpactItem impactedItem = null;
			impactedItems = new ArrayList<>(impactedConnectivities.size());
			// Never reset inside the loop, so once one connectivity needs pending completion, it
			// and every later one become PENDING_COMPLETE. For example, with three impacted
			// connectivities where only the second has a new design version, the first is
			// COMPLETED, the second and third are PENDING_COMPLETE, and a GROOM parent is
			// PENDING_COMPLETE.
			boolean markAsPendingComplete = false;
		
			for (ImpactedConnectivity impactedConnectivitie : impactedConnectivities) {

				// Check existing activity
				impactedItem = GroomRehomeUtils.findImpactItem(existingImpactItems, impactedConnectivitie);
				if (impactedItem == null) {

					if (impactedConnectivitie.isNewDesignVersionCreated()) {
						markAsPendingComplete = true;
					}

					Persistent changedEntity = null;
					// The design context is preferred as the impact's entity.
					// completeGroomActivity later completes impacts whose entity is a
					// PipeConfigurationVersion.
					if (impactedConnectivitie.getDesignContext() != null) {
						changedEntity = impactedConnectivitie.getDesignContext();
					} else {
						changedEntity = impactedConnectivitie.getConnectivity();
					}
					
					// Create new impact item
					impactedItem= activityManager.makeActivityItem(ImpactItem.class);
					impactedItem = activityManager.createImpactedItem(activityItem, impactedItem, changedEntity);
					
				} else {
					// A reused impact means this connectivity was already in progress, so
					// completion is deferred for it and for the items after it.
					markAsPendingComplete = true;
				}
				
				// Set action
				if (impactedConnectivitie.isResultsInGap()) {
					impactedItem.setAction(ActivityUtils.findActivityItemAction("RESOLVE_GAP"));
				} else {
					impactedItem.setAction(ActivityUtils.findActivityItemAction("VIEW_DESIGN"));
				}
				
				
				// set state
				if (markAsPendingComplete) {
					impactedItem.setAdminState(ActivityState.PENDING_COMPLETE);
				} else {
					impactedItem.setAdminState(ActivityState.COMPLETED);
				}
				
				impactedItems.add(impactedItem);
				
			}
			
			// The roll-up follows the flag's final value, so the parent is PENDING_COMPLETE if any
			// impact triggered it.
			if (isGroomActivity) {
				ActivityState activityState = null;

				if (markAsPendingComplete) {
					activityState = ActivityState.PENDING_COMPLETE;
				} else {
					activityState = ActivityState.COMPLETED;
				}
				List<ActivityItem> newItemList = new ArrayList<ActivityItem>();
				newItemList.add(activityItem);
				ActivityUtils.updateItemState(newItemList, activityState);
			}
		} else {
			// A groom that impacts nothing is reported as an invalid operation for the parent
			// activity, and impactedItems stays null on this branch.
			log.validationException("connectivity.groom.invalidOperation", new IllegalArgumentException(), activityItem.getParentActivity().getName());
		}
		return impactedItems;
	}

	/**
	 * this will hold group request informations
	 *
	 */
	public static class GroomRequest{
		/**
		 * The fields are package-visible and are read directly by processGroomRequest, which
		 * passes rider, sourceConnectivities and targetConnectivities to
		 * GroomProcessor.processGroom.
		 */
		Pipe rider;
		List<Pipe> sourceConnectivities;
		List<Pipe> targetConnectivities;
		ActivityItem activityItem;
		/**
		 * Stores the given list references as they are, so later changes to those lists show
		 * through the request.
		 */
		GroomRequest(Pipe rider,List<Pipe> sourceConnectivities,List<Pipe> targetConnectivities,ActivityItem activityItem){
			this.rider = rider;
      this.sourceConnectivities =sourceConnectivities;
			this.targetConnectivities =targetConnectivities;
			this.activityItem = activityItem;
		}
	}

	/**
	 * Create groomRequest based on rider,sourceConnectivities and target connectivities
	 * @param rider
	 * @param sourceConnectivities
	 * @param targetConnectivities
	 * @param activityItem
	 * @return
	 * @throws ValidationException
	 */
	public GroomRequest createGroomRequest(Pipe rider, List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities, ActivityItem activityItem) throws ValidationException{

		// sourceConnectivities must be non-empty, or get(0) throws. The first facility is the
		// reference: the signal addresses of the rider's enabling channels on it decide which
		// channels are sought on each target.
		Pipe firstFacility = sourceConnectivities.get(0);

		List<Pipe> firstFacilityChannels = ConnectivityUtils.getEnablingChannels(rider,firstFacility );

		// Store signal addressed of all pipe  wanted on  target side
		List<String> signalAddressList = getSignalAddress(firstFacilityChannels);
		List<Pipe> sourceChannels = new ArrayList<Pipe>();
		sourceChannels.addAll(firstFacilityChannels);

		for(Pipe sourceConnectivity : sourceConnectivities){
			// Skips the reference facility, and any entry equal to it, because its channels were
			// already added above. The result is the reference channels followed by those of each
			// other facility in list order.
			if(!firstFacility.equals(sourceConnectivity)) {
				List<Pipe> enablingChannels = ConnectivityUtils.getEnablingChannels(rider,sourceConnectivity);
				if(!Utils.isEmpty(enablingChannels)) {
					sourceChannels.addAll(enablingChannels);
				}
				else {
					// Each non-reference source facility is expected to carry enabling channels
					// for the rider, and one that carries none is reported as an invalid groom.
					log.validationException("connectivity.groom.invalidOperation", new IllegalArgumentException(), activityItem.getParentActivity().getName());
				}
			}
		}


		List<Pipe> targetChannels = new ArrayList<Pipe>();
		for(Pipe targetConnectivity : targetConnectivities){
			// Target channels are ordered by target facility, then by reference address. For
			// example, targets T1 and T2 with addresses a1 and a2 give T1/a1, T1/a2, T2/a1, T2/a2,
			// and an address with no match on a target is reported.
			for(String signalAddress : signalAddressList){
				List<Pipe> tChannels = ConnectivityUtils.findChannelBySignalAddress(targetConnectivity, signalAddress);
				if (!Utils.isEmpty(tChannels)) {
					targetChannels.addAll(tChannels);
				} else {
					log.validationException("connectivity.groom.invalidOperation", new IllegalArgumentException(), activityItem.getParentActivity().getName());
				}
			}
		}

		return new GroomRequest(rider,  sourceChannels, targetChannels, activityItem);
	}

	
	/**
	 * Returns the signal address of the passed channels
	 * @param channels
	 * @return
	 */
	public List<String> getSignalAddress( List<Pipe> channels){
			// Reads each channel's A-end signal termination point. Channels with no point or with
			// a blank address are skipped, so the result can be shorter than the input and its
			// positions need not line up with the channels.
			List<String> signalAddressList = new ArrayList<String>();
			for(Pipe channel: channels){
				SignalTerminationPoint stp = ConnectivityUtils.getAEndPoint(channel).getSignalTerminationPoint();
						if(stp!=null&&!Utils.isBlank(stp.getSignalAddress())){
							signalAddressList.add(stp.getSignalAddress());
						}
		}
		return   signalAddressList;
	}

	/**
	 * Complete Groom Activity
	 * @param activity
	 * @throws ValidationException
	 */
	public void completeGroomActivity(Activity activity) throws ValidationException {

		UserEnvironment userEnv = UserEnvironmentFactory.getUserEnvironment();
		// Defaults to true when the groom.optimize.topology property is not set.
		boolean optimizeTopology = SystemConfig.getInstance().getBooleanProperty("groom.optimize.topology", true);

		try {
			if(optimizeTopology) {
				// Set to FALSE for the whole completion, and paired with the finally block and the
				// single updateTopology call at the end.
				userEnv.addUserData("UPDATE_TOPOLOGY", "FALSE");
			}

			// Complete Pending activities
			GroomRehomeActivityManagerImpl activityManager = new GroomRehomeActivityManagerImpl();
			// Runs before the impact scan below, which reads the impact items only after this
			// step.
			activityManager.completeLivePipeRedesign(activity);


			List<ImpactItem> pendingItems = activityManager.getImpactedItems(activity, -1L, -1L);
			if(!Utils.isEmpty(pendingItems)) {
				ConnectivityManager connectivityManager = PersistenceHelper.makeConnectivityManager();
				PipeConfigurationManager pipeConfigManager = PersistenceHelper.makePipeConfigurationManager();

				for(ImpactItem changeitem : pendingItems) {
					// Only PENDING_COMPLETE impacts with the VIEW_DESIGN action whose entity is a
					// PipeConfigurationVersion are completed. A Connectivity completes its design
					// version through ConnectivityManager, while another pipe's configuration is
					// approved, issued and completed in that order, and only when the pipe is
					// versioned.
					if(changeitem.getAdminState() == ActivityState.PENDING_COMPLETE) {
						if(changeitem.getAction().getName().equals("VIEW_DESIGN")) {
							// Complete VIEW DESIGN
							Persistent object = changeitem.getChangedEntity();
							if (object instanceof PipeConfigurationVersion) {
								PipeConfigurationVersion pcv = (PipeConfigurationVersion) object;
								Pipe pipe = pcv.getPipe();
								if (pipe instanceof Connectivity) {
									connectivityManager.completeDesignVersion((Connectivity) pipe);
								} else {
									if (pipe.getVersioned()) {
										pipeConfigManager.approveConfigurationVersion(pcv);
										pipeConfigManager.issueConfigurationVersion(pcv);
										pipeConfigManager.completeConfigurationVersion(pcv);
									}
								}
							}
						} 
					}
				}
			}


		
			// Try to process FAILED and READY activity items 
			List<ActivityItem> failedItems = ActivityUtils.getActivityItems(activity, ActivityState.FAILED);
			// FAILED items are moved to READY so they are processed again.
			ActivityUtils.updateItemState(failedItems, ActivityState.READY);
			
			// Both states are read after the update, so the lists reflect the states as stored
			// now.
			failedItems = ActivityUtils.getActivityItems(activity, ActivityState.FAILED);
			List<ActivityItem> readyItems = ActivityUtils.getActivityItems(activity, ActivityState.READY);
			
			
			List<ActivityItem> itemsToBeProcessed = new ArrayList<ActivityItem>();
			if(!Utils.isEmpty(readyItems)){
				// READY items come before FAILED ones, and each group is refreshed before it is
				// processed.
				itemsToBeProcessed.addAll(refresh(readyItems));
			}
			if(!Utils.isEmpty(failedItems)) {
				itemsToBeProcessed.addAll(refresh(failedItems));
			}

			if(!Utils.isEmpty(itemsToBeProcessed)) {
				// A failure here marks the failing item FAILED and propagates, so the topology
				// update below is skipped for this call.
				processGroomActivityItems(itemsToBeProcessed);
			}
			
			// Update Topology 
			if(optimizeTopology) {
				// Runs only when the per-change setting was switched off above, so the touched
				// topology is updated once at the end.
				updateTopology(activity);
			}
		} finally {
			// Placed in finally so it runs whether or not completion threw.
			if(optimizeTopology) {
				userEnv.removeUserFromCache("UPDATE_TOPOLOGY");
			}
		}
	}
	

	/**
	 * Every activity item is cast to ConnectivityChangeItem. Its changed entity and those of its
	 * source and target child items are gathered, and a HashSet removes duplicates so each
	 * connectivity is updated once.
	 */
	private void updateTopology(Activity activity) throws ValidationException {

		List<ActivityItem> activityItems = ActivityUtils.getActivityItems(activity);

		Set<TopologyObject> connectivities = new HashSet<TopologyObject>();

		Pipe connectivity = null;
		if (!Utils.isEmpty(activityItems)) {

			for (ActivityItem changeItem : activityItems) {

				ConnectivityChangeItem connItem = (ConnectivityChangeItem) changeItem;
				Persistent changeEntity = connItem.getChangedEntity();
				if (changeEntity != null && changeEntity instanceof Pipe) {
					connectivity = (Pipe) changeEntity;
					// A pipe with a parent is replaced by its parent's parent. For example, a
					// channel C whose parent is P, where P's parent is R, contributes R and not C.
					// The source and target loops below apply the same rule.
					if (connectivity.getParentPipe() != null) {
						connectivity = connectivity.getParentPipe().getParentPipe();
					}
					connectivities.add(connectivity);
				}

				List<ConnectivityChangeItem> sourceItems = connItem.getSourceChildItems();
				if (!Utils.isEmpty(sourceItems)) {
					for (ConnectivityChangeItem sourceItem : sourceItems) {
						changeEntity = sourceItem.getChangedEntity();
						if (changeEntity != null && changeEntity instanceof Pipe) {
							connectivity = (Pipe) changeEntity;
							if (connectivity.getParentPipe() != null) {
								connectivity = connectivity.getParentPipe().getParentPipe();
							}
							connectivities.add(connectivity);
						}
					}
				}

				List<ConnectivityChangeItem> targetItems = connItem.getTargetChildItems();
				if (!Utils.isEmpty(targetItems)) {
					for (ConnectivityChangeItem targetItem : targetItems) {
						changeEntity = targetItem.getChangedEntity();
						if (changeEntity != null && changeEntity instanceof Pipe) {
							connectivity = (Pipe) changeEntity;
							if (connectivity.getParentPipe() != null) {
								connectivity = connectivity.getParentPipe().getParentPipe();
							}
							connectivities.add(connectivity);
						}
					}
				}
			}
		}

		if (!Utils.isEmpty(connectivities)) {
			// Skipped when no Pipe entities were found, so TopologyMsgHandler is not called with
			// an empty set.
			TopologyMsgHandler.updateTopology(connectivities);
		}
	}

	
	/**
	 * Completes passed GroomActivityItem
	 * @param activityItem
	 * @param riders
	 * @param sourceConnectivities
	 * @param targetConnectivities
	 * @throws ValidationException
	 */
	public void completeGroomActivityItem(ActivityItem activityItem, List<Pipe> riders,
													List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities) throws ValidationException {

		// One request is built per rider, and all of them share the same source facilities, target
		// facilities and activity item.
		if (!Utils.isEmpty(riders)) {
			List<GroomRequest> groomRequests = new ArrayList<>();
			for (Pipe rider : riders) {
				rider = rider.connect();
				// Form groomRequest
				GroomRequest groomRequest = createGroomRequest(rider, sourceConnectivities, targetConnectivities, activityItem);
				groomRequests.add(groomRequest);
			}

			//Process
			processGroomRequests(groomRequests);
		}
		// Also reached when riders is empty. If processing throws, this line is not reached, and
		// the item keeps the FAILED state set by processGroomRequest.
		activityItem.setAdminState(ActivityState.COMPLETED);
	}


	/**
	 * Returns true if the rider is virtually terminated and terminated on a device interface of the source channels.
	 * @param changeItem
	 * @return
	 * @throws ValidationException
	 */
	public boolean isGroomingVirtualRider(ConnectivityChangeItem changeItem) throws ValidationException {

		// Returns true only when the rider is virtually terminated and ConnectivityUtils also
		// finds it terminated on a device interface of one of the source channels.
		boolean isGroomingVirtualRider = false;
		Pipe connectivity = (Pipe) changeItem.getChangedEntity();
		List<ConnectivityChangeItem> sourceChildItems = changeItem.getSourceChildItems();
		List<Pipe> sourceChannels = new ArrayList<>(sourceChildItems.size());
		for(ConnectivityChangeItem sourceChildItem : sourceChildItems){
			sourceChannels.add((Pipe) sourceChildItem.getChangedEntity());
		}


		// First check virtually terminated channel
		if (ConnectivityUtils.isVirtuallyTerminated(connectivity)) {
			isGroomingVirtualRider = ConnectivityUtils.isConnectivityVirtuallyTerminatedOnSourceChannelDI(connectivity, sourceChannels);
		}
		return isGroomingVirtualRider;
	}
	

	/**
	 * This method will process Groom request for Virtually terminated rider.
	 *
	 * @param changeItem
	 * @return
	 * @throws ValidationException
	 */
	public List<ImpactItem> groomVirtualConnectivity(ConnectivityChangeItem changeItem) throws ValidationException {
		List<ImpactItem> impactedItems = null;
		try {

			Pipe connectivity = (Pipe) changeItem.getChangedEntity();
			List<ConnectivityChangeItem> sourceChildItems = changeItem.getSourceChildItems();
			List<ConnectivityChangeItem> targetChildItems = changeItem.getTargetChildItems();
			List<Pipe> sourceChannels = new ArrayList<>(sourceChildItems.size());
			for (ConnectivityChangeItem sourceChildItem : sourceChildItems) {
				sourceChannels.add((Pipe) sourceChildItem.getChangedEntity());
			}

			List<Pipe> targetChannels = new ArrayList<>(sourceChildItems.size());
			for (ConnectivityChangeItem targetChildItem : targetChildItems) {
				targetChannels.add((Pipe) targetChildItem.getChangedEntity());
			}

			DeviceInterface sourceADeviceInterface = null;
			DeviceInterface sourceZDeviceInterface = null;
			DeviceInterface targetADeviceInterface = null;
			DeviceInterface targetZDeviceInterface = null;
			LogicalDevice sourceADevice = null;
			LogicalDevice sourceZDevice = null;
			PipeConfigurationItem virtuallyTerminatedPath = null;
			

			// The rider's own A-end and Z-end device interfaces become the source-side interfaces
			// when its path is found to ride a source channel.
			DeviceInterface aDI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getAEndPoint(connectivity));
			DeviceInterface zDI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getZEndPoint(connectivity));

			// Uses the latest completed or in-progress design version of the rider. Each transport
			// item is a path, and the path's children are its segments.
			List<PipeConfigurationItem> connectivityPaths = PipeHelper.getAllTransportItems(GroomRehomeUtils.getLatestCompletedOrInprogressDesignVersion(connectivity));

			if (!Utils.isEmpty(connectivityPaths)) {
				for (PipeConfigurationItem connectivityPath : connectivityPaths) {

					List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
					// Pending-unassign and unassigned segments are dropped, so only live segments
					// decide which ends sit on source channels.
					List<PipeConfigurationItem> pathSegments = ConnectivityUtils.filterPendingUnassignAndUnassigned(allSegments);
					
					Pipe enablingChannel = null;
					// A path with one segment covers both ends. If that segment is neither a gap
					// nor an interconnection and its first child pipe is a source channel, both
					// the A and Z interfaces are taken as source ends.
					if (pathSegments.size() == 1) {
						Pipe parentPipe = pathSegments.get(0).getDesignSegmentPipe();
						if(!ConnectivityUtils.isGapOrInterConnection(parentPipe)) {
							if(!Utils.isEmpty(pathSegments.get(0).getChildConfigItems())) {
								enablingChannel = pathSegments.get(0).getChildConfigItems().get(0).getDesignSegmentPipe();
								if (sourceChannels.contains(enablingChannel)) {
									sourceADeviceInterface = aDI;
									sourceADevice = aDI.getParentLogicalDevice();
		
									sourceZDeviceInterface = zDI;
									sourceZDevice = zDI.getParentLogicalDevice();
								}
							}
						}
					} else if (pathSegments.size() > 1) {
						//Check A DI
						PipeConfigurationItem firstItem = pathSegments.get(0);
						if(!ConnectivityUtils.isGapOrInterConnection(firstItem.getDesignSegmentPipe())) {
							if(!Utils.isEmpty(firstItem.getChildConfigItems())) {
								enablingChannel = firstItem.getChildConfigItems().get(0).getDesignSegmentPipe();
								if (sourceChannels.contains(enablingChannel)) {
									sourceADeviceInterface = aDI;
									sourceADevice = aDI.getParentLogicalDevice();
								}
							}
						}
									
						PipeConfigurationItem lastItem = pathSegments.get(pathSegments.size() - 1);
						//Check Z DI
						if(!ConnectivityUtils.isGapOrInterConnection(lastItem.getDesignSegmentPipe())) {
							if(!Utils.isEmpty(lastItem.getChildConfigItems())) {
								enablingChannel = lastItem.getChildConfigItems()
										.get(0)
										.getDesignSegmentPipe();
								if (sourceChannels.contains(enablingChannel)) {
		
									sourceZDeviceInterface = zDI;
									sourceZDevice = zDI.getParentLogicalDevice();
		
								}
							}
						}
					}

					// The first path with a match wins, and later paths are not examined. Both
					// interfaces start as null and are set only on a match, so nothing carries
					// over from earlier paths.
					if (sourceADeviceInterface != null || sourceZDeviceInterface != null) {

						virtuallyTerminatedPath = connectivityPath;
						break;
					}
		
				}
			}

			// Virtually terminated rider matched with source channels
			// now find rehome enddevices/deviceinterfaces for target side
			// Note: here we are findout virtual rider tied to first channel and/pr last channel with source channels
			if (sourceADeviceInterface != null || sourceZDeviceInterface != null) {

				GroomProcessor groomProcessor = new GroomProcessor();
			
				// Source channels are grouped by facility, so the path's enabling items can be
				// ordered facility by facility. The target channels are then reordered to follow
				// the rider's path.
				Map<Pipe, List<Pipe>> fromFacilityChannelMap = GroomRehomeUtils.prepareFacilityChannelMap( sourceChannels);
				Set<Pipe> fromFacilities = fromFacilityChannelMap.keySet();

				List<PipeConfigurationItem> orderedFromFacilityItems = groomProcessor.findOrderedEnablingItems(virtuallyTerminatedPath, fromFacilities, fromFacilityChannelMap);
				List<Pipe> orderedTargetChannels = groomProcessor.reOrderToChannels(connectivity, targetChannels, virtuallyTerminatedPath, orderedFromFacilityItems);

				DeviceInterface targetADI = null;
				DeviceInterface targetZDI = null;
				// A single target channel supplies both ends itself. With more channels, each end
				// comes from the interface getUnCommonInterface picks from the outermost pair,
				// falling back to that end channel's own end point. An empty target list throws at
				// get(0), which the catch turns into FAILED.
				if (orderedTargetChannels.size() == 1) {
					Pipe targetChannel = orderedTargetChannels.get(0);
					targetADI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getAEndPoint(targetChannel));
					targetZDI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getZEndPoint(targetChannel));
				} else {
					Pipe firstChannel = orderedTargetChannels.get(0);
					Pipe secondChannel = orderedTargetChannels.get(1);
					targetADI = ConnectivityUtils.getUnCommonInterface(firstChannel, secondChannel);
					if (targetADI == null) {
						targetADI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getAEndPoint(firstChannel));
					}

					Pipe lastChannel = orderedTargetChannels.get(orderedTargetChannels.size() - 1);
					Pipe lastButOneChannel = orderedTargetChannels.get(orderedTargetChannels.size() - 2);
					targetZDI = ConnectivityUtils.getUnCommonInterface(lastChannel, lastButOneChannel);
					if (targetZDI == null) {
						targetZDI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getZEndPoint(lastChannel));
					}

				}

				// Now start adding target device interface

				if (sourceADeviceInterface != null) {
					if (targetADI.getParentLogicalDevice().equals(sourceADevice)) {

						//SourceADevice
						targetADeviceInterface = targetADI;
						targetZDeviceInterface = targetZDI;

					} else if (targetZDI.getParentLogicalDevice().equals(sourceADevice)) {

						targetADeviceInterface = targetZDI;
						targetZDeviceInterface = targetADI;

					} else if (targetADI.getParentLogicalDevice().getNetworkEntityCode().equals(sourceADevice.getNetworkEntityCode())) {

						targetADeviceInterface = targetADI;
						targetZDeviceInterface = targetZDI;

					} else if (targetZDI.getParentLogicalDevice().getNetworkEntityCode().equals(sourceADevice.getNetworkEntityCode())) {

						targetADeviceInterface = targetZDI;
						targetZDeviceInterface = targetADI;

					} else if(targetADI.getParentLogicalDevice().getPropertyLocation().equals(sourceADevice.getPropertyLocation())) {

						targetADeviceInterface = targetADI;
						targetZDeviceInterface = targetZDI;

					} else if(targetZDI.getParentLogicalDevice().getPropertyLocation().equals(sourceADevice.getPropertyLocation())) {

						targetADeviceInterface = targetZDI;
						targetZDeviceInterface = targetADI;

					} else {

						targetADeviceInterface = targetADI;
						targetZDeviceInterface = targetZDI;
					}

				}

				// The same matching is done for the Z end. It runs after the A block, so when both
				// source ends matched, its choice replaces the A block's choice.
				if (sourceZDeviceInterface != null) {
					if (targetZDI.getParentLogicalDevice().equals(sourceZDevice)) {

						targetADeviceInterface = targetADI;
						targetZDeviceInterface = targetZDI;

					} else if (targetADI.getParentLogicalDevice().equals(sourceZDevice)) {

						targetADeviceInterface = targetZDI;
						targetZDeviceInterface = targetADI;
						
					}  else if (targetZDI.getParentLogicalDevice().getNetworkEntityCode().equals(sourceZDevice.getNetworkEntityCode())) {

						targetADeviceInterface = targetADI;
						targetZDeviceInterface = targetZDI;

					} else if (targetADI.getParentLogicalDevice().getNetworkEntityCode().equals(sourceZDevice.getNetworkEntityCode())) {

						targetADeviceInterface = targetZDI;
						targetZDeviceInterface = targetADI;

					} else if (targetZDI.getParentLogicalDevice().getPropertyLocation().equals(sourceZDevice.getPropertyLocation())) {

						targetADeviceInterface = targetADI;
						targetZDeviceInterface = targetZDI;

					} else if(targetADI.getParentLogicalDevice().getPropertyLocation().equals(sourceZDevice.getPropertyLocation())) {

						targetADeviceInterface = targetZDI;
						targetZDeviceInterface = targetADI;

						}else {

						targetADeviceInterface = targetADI;
						targetZDeviceInterface = targetZDI;
					}
				}
				
				

				// Now call rehome logic
			
				if (isDebugEnabled) {

					log.debug("","Calling Rehome logic from groom for virtually terminated connectivity");
					log.debug("changeItem: ",changeItem);
					log.debug("sourceChannels: ",sourceChannels);
					log.debug("targetChannels: ",targetChannels);
					log.debug("sourceADeviceInterface: ",sourceADeviceInterface);
					log.debug("sourceZDeviceInterface: ",sourceZDeviceInterface);
					log.debug("targetADeviceInterface: ",targetADeviceInterface);
					log.debug("targetZDeviceInterface: ",targetZDeviceInterface);
				}
				
				// The worker is chosen for this connectivity and given the parent activity before
				// processRehome runs, and processRehome supplies the impact items returned.
				RehomeActivityItemWorker rehomeWorker = GroomRehomeUtils.getRehomeWorker(connectivity);
				rehomeWorker.setActivity(changeItem.getParentActivity());
				impactedItems = rehomeWorker.processRehome(changeItem, sourceChannels, targetChannels, sourceADeviceInterface, sourceZDeviceInterface, targetADeviceInterface, targetZDeviceInterface);
			}

		} catch (Exception e) {
			// This mirrors processGroomRequest: the change item is marked FAILED with the message
			// and the error is rethrown as ValidationException.
			ActivityUtils.updateItemState(changeItem, ActivityState.FAILED, e.getMessage());
			throw new ValidationException(e.getMessage());
		}
		return impactedItems;
	}
}
