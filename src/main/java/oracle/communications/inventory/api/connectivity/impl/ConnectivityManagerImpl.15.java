package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {
    /**
     * The logger is keyed by the interface class, not this implementation.
     */
    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    /**
     * The debug flag is read once when the manager is created, so later log level changes are not
     * seen here.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();
	E removeInterConnection(E connectivityTrail,
			PipeConfigurationItem connectivityPath,
			PipeConfigurationItem interConnectionItem, boolean skipValidation) throws ValidationException {
		if (isDebugEnabled) log.debug("", new Object[]{"Entered ConnectivityManager.removeInterConnection()"});
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		try {
			// Validate the input parameters
			if (connectivityTrail == null || connectivityPath == null || interConnectionItem == null){
				log.validationException("connectivity.invalidInputParameters",new IllegalArgumentException());
			}

			// Connect the entities if they are detached.
			if (connectivityTrail.isDetached()) {
				connectivityTrail = (E) connect(connectivityTrail);
			}
			if (connectivityPath.isDetached()) {
				connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
			}
			if (interConnectionItem.isDetached()) {
				interConnectionItem = (PipeConfigurationItem) connect(interConnectionItem);
			}

			// Validate Connectivity Trail and Connectivity Path 
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
			if (designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion",new IllegalArgumentException(),connectivityTrail.getDisplayInfo());
			}
			validateConnectivityPath(designVersion, connectivityPath);
			// Skipping bypasses only the inter-connection checks. The design version and path are
			// always validated.
			if(!skipValidation){
				validateInterConnection(connectivityPath, interConnectionItem);
			}
			
			// capture all the items to be deleted in a list
			// add the inter-connection item to the list
			List<PipeConfigurationItem> itemsToBeDeleted = new ArrayList<PipeConfigurationItem>();
			
			// now find the previous and next assigned segment to the inter-connection item. This 
			// is required to recreate the connections placeholder after deleting the item
			// and then associating the existing segments. We only want to create connections if
			// items before or after are not in the "Pending Unassign" phase.
			List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
			List<PipeConfigurationItem> assignedOrPendingAssignItems = filterPendingUnassignAndUnassigned(allSegments);
			int indexOfInterConnection = assignedOrPendingAssignItems.indexOf(interConnectionItem);
			
			// when looking to add a connection placeholder after removing the inter-connection
			// save the index. it will be used later.
			int replaceIndex = indexOfInterConnection;

			PipeConfigurationItem firstSegmentToAttach = null;
			PipeConfigurationItem lastSegmentToAttach = null;
			// Positions are counted in the filtered list, so unassigned and pending-unassign
			// children are skipped. A gap next to the inter-connection is deleted with it, and the
			// attach point moves one further out. For example, [F0, G1, I2, G3, F4] with I2
			// removed deletes G1, I2 and G3, attaches F0 to F4, and sets replaceIndex to 1.
			if (indexOfInterConnection > 0) {
				PipeConfigurationItem itemBeforeInterConnection = assignedOrPendingAssignItems.get(indexOfInterConnection - 1);
				if (ConnectivityUtils.isGapItem(itemBeforeInterConnection)) {
					itemsToBeDeleted.add(itemBeforeInterConnection);
					// if a gap placeholder is deleted then we should not add any previous
					// connection placeholders
					replaceIndex = indexOfInterConnection-1;
					if(indexOfInterConnection-2>=0){
						firstSegmentToAttach = assignedOrPendingAssignItems.get(indexOfInterConnection-2);
					}
				} else {
					firstSegmentToAttach = itemBeforeInterConnection;
				}
			}
			// The delete list keeps path order: the gap before, then the item, then the gap after.
			itemsToBeDeleted.add(interConnectionItem);
			if (indexOfInterConnection < assignedOrPendingAssignItems.size() - 1) {
				PipeConfigurationItem itemAfterInterConnection = assignedOrPendingAssignItems.get(indexOfInterConnection + 1);
				if (ConnectivityUtils.isGapItem(itemAfterInterConnection)) {
					itemsToBeDeleted.add(itemAfterInterConnection);
					// This bound keeps index+2 inside the filtered list, so a gap at the very end
					// leaves no item to attach after it.
					if(indexOfInterConnection+2<=assignedOrPendingAssignItems.size()-1){
						lastSegmentToAttach = assignedOrPendingAssignItems.get(indexOfInterConnection+2);
					}
				} else {
					lastSegmentToAttach = itemAfterInterConnection;
				}
			}
			PipeTerminationPoint gapAEndPoint=null;
			PipeTerminationPoint gapZEndPoint=null;
			DeviceInterface aDI=null;
			DeviceInterface zDI=null;
			List<DeviceInterface> aDIs = new ArrayList<DeviceInterface>();
			List<DeviceInterface> zDIs = new ArrayList<DeviceInterface>();
			List<PipeTerminationPoint> gapAEndPoints = new ArrayList<PipeTerminationPoint>();
			List<PipeTerminationPoint> gapZEndPoints = new ArrayList<PipeTerminationPoint>();
			if(firstSegmentToAttach != null){
				if(ConnectivityUtils.isInterConnectionItem(firstSegmentToAttach) != null){
					// An inter-connection holding its pipe directly gives one interface. Otherwise
					// each child gives one, so the list has one entry per child.
					if(firstSegmentToAttach.getDesignSegmentPipe() != null){
						aDI = firstSegmentToAttach.getZDeviceInterface();
						aDIs.add(aDI);
					}else{
						List<PipeConfigurationItem> childConfigItems = firstSegmentToAttach.getChildConfigItems();
						if(!Utils.isEmpty(childConfigItems)){
							for (PipeConfigurationItem pci: childConfigItems) {
								aDI = pci.getZDeviceInterface();
								aDIs.add(aDI);
							}
						}
					}
				}else{
					List<PipeConfigurationItem> childConfigItems = filterFlowIdentifierConfigItems(firstSegmentToAttach.getChildConfigItems());
					if(!Utils.isEmpty(childConfigItems)){
						for (PipeConfigurationItem pci: childConfigItems) {
							// This starts from termination point 1 and switches to point 0 when
							// point 1 ends on a different interface than the item's Z side. The
							// end point chosen is therefore the one facing the removed item. At
							// least two termination points are required.
							gapAEndPoint = pci.getDesignSegmentPipe().getPipeTerminationPoints().get(1).getPipeTerminationPoint();
							DeviceInterface di = ConnectivityUtils.getTerminatedDeviceInterface(gapAEndPoint);
							DeviceInterface zDIonItem = pci.getZDeviceInterface();
							if(di != null && zDIonItem !=null && !di.equals(zDIonItem)){
								gapAEndPoint = pci.getDesignSegmentPipe().getPipeTerminationPoints().get(0).getPipeTerminationPoint();
							}
							gapAEndPoints.add(gapAEndPoint);
						}
					}
				}
			}
			if(lastSegmentToAttach != null){
				if(ConnectivityUtils.isInterConnectionItem(lastSegmentToAttach) != null){
					if(lastSegmentToAttach.getDesignSegmentPipe() != null){
						zDI = lastSegmentToAttach.getADeviceInterface();
						zDIs.add(zDI);
					}else{
						List<PipeConfigurationItem> childConfigItems = lastSegmentToAttach.getChildConfigItems();
						if(!Utils.isEmpty(childConfigItems)){							
							for (PipeConfigurationItem pci: childConfigItems) {
								zDI = pci.getADeviceInterface();
								zDIs.add(zDI);
							}
						}
					}			
				}else{
					List<PipeConfigurationItem> childConfigItems = filterFlowIdentifierConfigItems(lastSegmentToAttach.getChildConfigItems());
					if(!Utils.isEmpty(childConfigItems)){
						for (PipeConfigurationItem pci: childConfigItems) {
							// This mirrors the A-side rule. It starts from point 0 and switches to
							// point 1 when point 0 does not end on the item's A interface.
							gapZEndPoint = pci.getDesignSegmentPipe().getPipeTerminationPoints().get(0).getPipeTerminationPoint();
							DeviceInterface di = ConnectivityUtils.getTerminatedDeviceInterface(gapZEndPoint);
							DeviceInterface zDIonItem = pci.getADeviceInterface();
							if(di != null && zDIonItem !=null && !di.equals(zDIonItem)){
								gapZEndPoint = pci.getDesignSegmentPipe().getPipeTerminationPoints().get(1).getPipeTerminationPoint();
							}
							gapZEndPoints.add(gapZEndPoint);
						}
					}
				}		
			}
			// Delete the segments to remove the inter-connection from Connectivity Trail.
			deleteSegmentsFromConnectivityPath(connectivityTrail,designVersion,connectivityPath, itemsToBeDeleted);
			// Connect the segments together if they were not in the pending unassign phase
			ConnectivityUtils.switchContext(designVersion);
			flushTransaction();
			List<Connectivity> toBeReplacedConnectivities = connectTwoSegmentsWithConnectivities(connectivityTrail,gapAEndPoints,aDIs,gapZEndPoints,zDIs);
			
			// No placeholder is needed when nothing was created or the created ones are inter-connections
			if(Utils.isEmpty(toBeReplacedConnectivities)){
				return connectivityTrail;
			}
			
			// Only the first created connectivity is inspected. The list is treated as either all
			// inter-connections or none.
			if(toBeReplacedConnectivities.get(0) instanceof InterConnection){
				return connectivityTrail;
			}
			BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(
	                designVersion.getConfigItems().get(0).getClass());
			PipeConfigurationItem gapItem  = new PipeConfigurationManagerImpl().createPipeConfigItem(false,false,designVersion, connectivityPath, true,false);
			PipeAssignmentToPipe psp = null;
			PipeConfigurationItem gapChildItem = null;
			int index = 0;
			for(Connectivity toBeReplacedConnectivity: toBeReplacedConnectivities){
				// One placeholder child is created per created connectivity, all under the single
				// gap item.
				gapChildItem = new PipeConfigurationManagerImpl().createPipeConfigItem(true,false,designVersion, gapItem, true,false);
				psp = (PipeAssignmentToPipe) configManager.assignResource(gapChildItem, toBeReplacedConnectivity, null, null);
				// A failed assignment ends the call with a validation exception, so no partly
				// linked child is kept.
				if(psp == null){
	                log.validationException("pipe.pipeUpdateFailed",new IllegalArgumentException());
				}
				gapChildItem.setDesignSegmentPipe(toBeReplacedConnectivity);
				
				PipeConfigurationItem facilityOrChannelItem = null;
				
				if(firstSegmentToAttach != null){
					
					facilityOrChannelItem = firstSegmentToAttach;
					if(!Utils.isEmpty( firstSegmentToAttach.getChildConfigItems())){
						// The neighbour's child at the same position as the created connectivity
						// supplies the end details. The neighbour needs at least as many children
						// as connectivities were created.
						facilityOrChannelItem = firstSegmentToAttach.getChildConfigItems().get(index);
					}else{
						facilityOrChannelItem = firstSegmentToAttach;
					}					
					// The preceding item's Z side becomes the placeholder's A side. Likewise, the
					// following item's A side becomes its Z side.
					gapChildItem.setADeviceDisplay(facilityOrChannelItem.getZDeviceDisplay());
					gapChildItem.setADeviceInterface(facilityOrChannelItem.getZDeviceInterface());
					gapChildItem.setAGeographicLocation(facilityOrChannelItem.getZGeographicLocation());
					gapChildItem.setALocationDisplay(facilityOrChannelItem.getZLocationDisplay());
					gapChildItem.setALogicalDevice(facilityOrChannelItem.getZLogicalDevice());
					gapChildItem.setANetworkEntityCode(facilityOrChannelItem.getZNetworkEntityCode());
					gapChildItem.setATerminationDisplay(facilityOrChannelItem.getZTerminationDisplay());
				}
				
				if(lastSegmentToAttach != null){
					
					facilityOrChannelItem = lastSegmentToAttach;
					if(!Utils.isEmpty(lastSegmentToAttach.getChildConfigItems())){
						facilityOrChannelItem = lastSegmentToAttach.getChildConfigItems().get(index);
					}else{
						facilityOrChannelItem = lastSegmentToAttach;
					}
					gapChildItem.setZDeviceDisplay(facilityOrChannelItem.getADeviceDisplay());
					gapChildItem.setZDeviceInterface(facilityOrChannelItem.getADeviceInterface());
					gapChildItem.setZGeographicLocation(facilityOrChannelItem.getAGeographicLocation());
					gapChildItem.setZLocationDisplay(facilityOrChannelItem.getALocationDisplay());
					gapChildItem.setZLogicalDevice(facilityOrChannelItem.getALogicalDevice());
					gapChildItem.setZNetworkEntityCode(facilityOrChannelItem.getANetworkEntityCode());
					gapChildItem.setZTerminationDisplay(facilityOrChannelItem.getATerminationDisplay());
				}
							
				index++;
			}	
			
			
			// If inter-connection was at start or end then there will be only one connection place holder
			// which would be added at the end and it should be moved at correct place
			// The checks are done using replaceIndex which contains the index of the removed item
			List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();
			// The placeholder is appended at the end of the path's children when it is created.
			// This pass rebuilds the list so that it sits just before the child at replaceIndex,
			// and the appended copy is dropped. For example, children [F0, F4, GAP] with
			// replaceIndex 1 become [F0, GAP, F4].
			List<PipeConfigurationItem> newChildConfigItems = new ArrayList<PipeConfigurationItem> (allChildConfigItems.size());
			int childIndex;
			for (PipeConfigurationItem childItem:allChildConfigItems){
				// indexOf returns the first match, so this position is only correct while no child
				// appears twice in the list.
				childIndex = allChildConfigItems.indexOf(childItem);
				if(replaceIndex == childIndex){
					newChildConfigItems.add(gapItem);				
					newChildConfigItems.add(childItem);
				}else{
					 if(!childItem.equals(gapItem)){
						newChildConfigItems.add(childItem);
					}
				}
			}
			 
			// change the context to design version(IN_PROGRESS) because Connectivity Trail 
			// will get update with design segments pipe
			allChildConfigItems.clear();
			allChildConfigItems.addAll(newChildConfigItems);
			ConnectivityUtils.switchContext(designVersion);
			flushTransaction();

		} finally {
			// Whatever path the call takes, the caller's business interaction context is restored
			// and the request policy checked.
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) log.debug("", new Object[]{"Leaving ConnectivityManager.removeInterConnection()"});
		}

		return connectivityTrail;

	}
	
	/**
	 *  Validates Inter-connection item. This would fail if
	 *  - Inter-connection is not assigned to this connectivity path
	 *  - The segments of Inter-connection are not in Assigned or Pending Assigned state
	 *  - The item does not point to a trail bound Inter-connection
	 *  
	 *  @param connectivityPath is the Connectivity Path
	 *  @param interConnectionItem is the item that points to Inter-connection
	 *  
	 * @throws ValidationException
	 * 
	 *  
	 */
	private void validateInterConnection(PipeConfigurationItem connectivityPath,PipeConfigurationItem interConnectionItem) throws ValidationException {
		List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
		List<PipeConfigurationItem> pendingAssignAndAssignedItems = filterPendingUnassignAndUnassigned(pathSegments);
		
		boolean logError = false;
		Pipe interConnection = null;
		
		if(!pendingAssignAndAssignedItems.contains(interConnectionItem)){
			logError = true;
		}
		if(!logError){
			// An item holding its own assignment is checked directly. Otherwise only its first
			// child's pipe is checked.
			if(interConnectionItem.getToEntity() != null){
				interConnection = interConnectionItem.getDesignSegmentPipe();
			}else if(!Utils.isEmpty(interConnectionItem.getChildConfigItems())){
				interConnection = interConnectionItem.getChildConfigItems().get(0).getDesignSegmentPipe();
			}
			if(!(interConnection instanceof InterConnection) ||
				 !((InterConnection)interConnection).getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)){
				logError = true;
			}
		}
		if(logError){
			// The display info is null when no pipe could be resolved from the item.
			log.validationException("connectivity.invalidInterConnection",new IllegalArgumentException(),interConnection != null ? interConnection.getDisplayInfo() : null);	
		}
	}
	
	
	@Override
	public E reverseSegmentsOrientation(E connectivityTrail, PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> segmentItems) throws ValidationException {
		if (isDebugEnabled) log.debug("", new Object[]{"Entered ConnectivityManager.reverseSegmentsOrientation()"});
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		try {
			//check if input parameter are null
			if (connectivityTrail == null || connectivityPath == null || Utils.isEmpty(segmentItems)){
				log.validationException("connectivity.invalidInputParameters",new IllegalArgumentException());
			}
			
			//If detached entities then connect/merge with session
			if (connectivityTrail.isDetached()) {
				connectivityTrail = (E) connect(connectivityTrail);
			}
			if (connectivityPath.isDetached()) {
				connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
			}
			// The segment list is connected as a whole, whether or not its items are detached.
			segmentItems = (List<PipeConfigurationItem>) connect(segmentItems);
			
			//Get design version
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
			if (designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion",new IllegalArgumentException(), connectivityTrail.getDisplayInfo());
			}
			
			// Validates Connectivity Path and Segments 
			validateConnectivityPath(designVersion,connectivityPath);
			validatePathItemsAndContinuity(connectivityPath,segmentItems);

			// collect the contiguous segments together with their neighbouring items,
			// ignoring items in the "Pending Unassign" or "Unassigned" phase
			List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
			List<PipeConfigurationItem> assignedOrPendingAssignItems = filterPendingUnassignAndUnassigned(allSegments);
			int segmentIndex = 0;
			int previousIndex = 0;
			List<PipeConfigurationItem> segmentsList = new ArrayList<PipeConfigurationItem>();

			// This collects each contiguous segment with its neighbours. The first segment brings
			// the items before and after it, and each following segment two places later brings
			// itself and the item after. For example, [F0, S1, F2, S3, F4] with S1 and S3 yields
			// all five.
			for (PipeConfigurationItem segmentItem : segmentItems) {
				segmentIndex = assignedOrPendingAssignItems.indexOf(segmentItem);
				// A previous index of 0 marks that no segment has been seen yet.
				if(previousIndex == 0){
					previousIndex = segmentIndex;
					// In order to recreate connectivities between reverse oriented segments
					// and it's previous and next non-segments items(facilities), they should be added
					// So that, individual reverse method could use to split and attach gap items
					// and take care of items placement in non-segments list
					segmentsList.add(assignedOrPendingAssignItems.get(segmentIndex-1));
					segmentsList.add(segmentItem);
					segmentsList.add(assignedOrPendingAssignItems.get(segmentIndex+1));
					
				}else if(previousIndex+2 == segmentIndex){
					// add only those segment and it's least/high facility which are contiguous
					// otherwise ignore previous or successive segment
					segmentsList.add(segmentItem);
					segmentsList.add(assignedOrPendingAssignItems.get(segmentIndex+1));
				}
				previousIndex = segmentIndex;
				
			}
			// Reverse the Pipe Configuration
			reverseSegmentOrientation(connectivityPath, allSegments, segmentsList);
			
			// Switch back the context to Design Version
			ConnectivityUtils.switchContext(designVersion);
			flushTransaction();
			
		}finally {
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) log.debug("", new Object[]{"Leaving ConnectivityManager.reverseSegmentsOrientation()"});
		}
		return connectivityTrail;
	}


	/**
	 * validate Segments for orientation
	 * - Segment is not part of an inter-connection
	 * - The segments are in Assigned or Pending Assigned state
	 * - Are contiguous or not
	 * 
	 * @param connectivityPath
	 * @param pathItems
	 * @throws ValidationException 
	 */
	private void validatePathItemsAndContinuity(PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> pathItems) throws ValidationException {
		List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
		List<PipeConfigurationItem> pendingAssignAndAssignedItems = filterPendingUnassignAndUnassigned(pathSegments);
		//Validates Segments of Connectivity path is part of inter-connection and what phase, they are.
		int previousSegmentIndex=0;
		int segmentIndex=0;
		for(PipeConfigurationItem pathItem:pathItems){
			boolean logError = false;
			// Segments are part of Inter-connection
			if(!pendingAssignAndAssignedItems.contains(pathItem)){
				logError = true;
			}else if(pathItem.getToEntity() instanceof PipeAssignmentToPipe){
				logError = true;
			}
			if(logError){
				Pipe pipe = null;
				if(pathItem.getToEntity() instanceof PipeAssignmentToPipe){
					pipe = (Pipe) ((PipeAssignmentToPipe)pathItem.getToEntity()).getResource();
				}else{
					// The error names either the item's own pipe or its first child's pipe.
					pipe = (Pipe) ((PipeAssignmentToPipe) pathItem.getChildConfigItems().get(0).getToEntity()).getResource();
				}
				log.validationException("connectivity.invalidSegment",new IllegalArgumentException(), pipe.getDisplayInfo());	
			}

			// Segments are contiguous or not
			int testIndex = 2;
			// This index counts all children of the path, including unassigned ones.
			segmentIndex = pathSegments.indexOf(pathItem); 
			if(previousSegmentIndex !=0 && previousSegmentIndex + testIndex != segmentIndex){
				log.validationException("connectivity.reverseOrientation.notContiguous",new IllegalArgumentException());	
			}
			previousSegmentIndex = segmentIndex;
		}
	}

}
