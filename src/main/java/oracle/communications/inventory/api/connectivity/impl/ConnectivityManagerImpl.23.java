package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.List;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Implementation of the connectivity manager API.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {

	private final Log log = LogFactory.getLog(ConnectivityManager.class);
	/**
	 * Read once when the manager is created, so later changes to the log level do not affect this
	 * instance.
	 */
	private final boolean	isDebugEnabled	= log.isDebugEnabled();

	@Override
	public E addSegmentsToConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath,
			PipeConfigurationItem gapItem, PathResultSet path) throws ValidationException {
		
		if (isDebugEnabled) {
			log.debug("", "Entered ConnectivityManager.addSegmentsToConnectivityPath()");
		}
		
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		
		ConnectivityUtils.setSecondaryBusinessInteraction();
		
		try {
			if ((connectivityTrail == null) || (connectivityPath == null) || (gapItem == null) || (path == null)) {
				log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
			}

			// Detached entities are reconnected and the parameters reassigned, so every later call
			// works on the connected instances.
			if (connectivityTrail.isDetached()) {
				connectivityTrail = (E) connect(connectivityTrail);
			}
			if (connectivityPath.isDetached()) {
				connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
			}
			if (gapItem.isDetached()) {
				gapItem = (PipeConfigurationItem) connect(gapItem);
			}

			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
			if (designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(),
						connectivityTrail.getDisplayInfo());
			}

			
			validateConnectivityPath(designVersion, connectivityPath);
			validateGapItem(connectivityPath, gapItem);
			ConnectivityGap gap = (ConnectivityGap) gapItem.getDesignSegmentPipe();

			//find rate code and quantity of the channels
			RateCodeAndQuantity rateCodeAndQuantity = null;
			rateCodeAndQuantity = path.getRateCodeAndQuantity();
			
			boolean contiguousChannelRequired = false;
			contiguousChannelRequired = path.isContiguousChannelsRequired();
			
			// With no rate code from the path, a network connectivity falls back to its own rate
			// code with a quantity of 1.
			if (rateCodeAndQuantity == null && connectivityTrail instanceof NetworkConnectivity) {
				RateCode rateCode = ((NetworkConnectivity) connectivityTrail).getRateCode();
				if(rateCode != null) {
					rateCodeAndQuantity = new RateCodeAndQuantity();
					rateCodeAndQuantity.setQuantity(1);
					rateCodeAndQuantity.setRateCode(rateCode);
				}
			}
			
			// Yields one channel list per path segment that produced channels, in path order,
			// which the VCAT assignment step consumes.
			List<List<Pipe>> channelsSegments = filterConnectivities(connectivityTrail, designVersion, connectivityPath,
					getPathSegments(path), rateCodeAndQuantity, contiguousChannelRequired);

			//add "assignments"
			List<PipeConfigurationItem> segmentItems = this.enableConnectivityPathForVCAT(connectivityTrail, designVersion,
					connectivityPath, gapItem, channelsSegments, null);


			//replace gap with new segments
			replaceGapWithNewSegments(connectivityPath, gapItem, segmentItems);

			//delete items
			deleteGapAndGapItem(gapItem, connectivityTrail);

			// switch to design version context
			ConnectivityUtils.switchContext(designVersion);
			// Flushes while still in the design version context, so pending changes are written
			// under that version before the finally block switches back.
			flushTransaction();
			
			return connectivityTrail;

		} finally {
			// Always restores the business interaction captured on entry, undoing both the
			// secondary interaction set before the try and the switch to the design version, even
			// when validation fails.
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) {
				log.debug("", "Leaving ConnectivityManager.addSegmentsToConnectivityPath()");
			}
		}

	}

	private List<List<Pipe>> filterConnectivities(Connectivity connectivityTrail,
			PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, List<Pipe> pathSegments,
			RateCodeAndQuantity rateCodeSupportedBy, boolean contiguousChannelRequired)
			throws ValidationException {
		
		// The size is only an initial capacity; segments that produce no channels add no entry.
		List<List<Pipe>> channelsSegments = new ArrayList<List<Pipe>> (pathSegments.size());

		// Quantity defaults to 1 and may be raised later from the assigned or free channels found
		// on a facility.
		int quantity = 1;
		RateCode rateCode = null;
		//Find channel rate code and required quantity
		if (rateCodeSupportedBy != null) {
			rateCode = rateCodeSupportedBy.getRateCode();
			quantity = rateCodeSupportedBy.getQuantity();
			
		} else {
			rateCode = connectivityTrail.getRateCode();
			quantity = 1;
		}
		
		PipeManager pipeManager = PersistenceHelper.makePipeManager();
		//find all required facilities and channels
		for (Pipe connectivity : pathSegments) {

			boolean isValidConnectivity = false;
			if (connectivity instanceof MultiplexedFacility) {
				isValidConnectivity = true;
				validateDuplicateFacility(connectivityPath, connectivity);
				validateSameRateCode(connectivityTrail, connectivity);

				Pipe channel = null;
				List<PipeConfigurationItem> enablingFacilityItems = findEnablingFacilityItems(designVersion, connectivity);
				List<Pipe> tempChannels = new ArrayList<Pipe>();
				if (!Utils.isEmpty(enablingFacilityItems)) {
					boolean checked = false;
					for (PipeConfigurationItem facilityItem : enablingFacilityItems) {
						List<PipeConfigurationItem> childItems = facilityItem.getChildConfigItems();

						int rowCount = 0;
						int reCalculatedQuantity = 0;						
						for (PipeConfigurationItem item : childItems) {
							rowCount++;
							PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) item.getToEntity();

							if ((assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN)
									&& (assignment.getAdminState() != AssignmentState.UNASSIGNED)) {
								channel = (Pipe) assignment.getResource();
								tempChannels.add(channel);
								
								//Recalculate the required quantity from the assigned channel
								if(reCalculatedQuantity == 0) {
									reCalculatedQuantity = ConnectivityUtils.calculateRequiredQuantity((TDMChannel)channel, connectivityTrail);
								} else if (reCalculatedQuantity > 0 && reCalculatedQuantity != 1 && quantity == 1) {
									quantity = reCalculatedQuantity;
								} 
							}
							// A facility's channels are accepted only when exactly quantity rows
							// were scanned and every one was active. Example: quantity 2 with rows
							// active then unassigned gives rowCount 2 but one channel, so no
							// match. tempChannels is not cleared between facility items.
							if ((rowCount == quantity) && (quantity == tempChannels.size()) && !Utils.isEmpty(tempChannels)) {
								channelsSegments.add(tempChannels);
								checked = true;
								break;
							}
						}
						if(checked) {
							break;
						}
					}
				}
				//consider fresh (non assigned) facility
				List<Pipe> channelList =new ArrayList<Pipe> ();
				// Free channels are looked up only when no active assigned channel was found on
				// any enabling facility item.
				if (Utils.isEmpty(tempChannels)) {
					//Find and return the specified quantity of contiguous channel pipes for a facility with the specified rate code 
					channelList = getContiguousChannels(connectivity, rateCode, quantity,
							contiguousChannelRequired);
					if(!Utils.isEmpty(channelList)) {
						// The rate of the first returned channel may imply more channels than
						// requested. Example: one channel returned and a calculated quantity of 3
						// triggers a second lookup for 3.
						quantity = ConnectivityUtils.calculateRequiredQuantity((TDMChannel)channelList.get(0), connectivityTrail);
						if(channelList.size() == 1 && quantity > 1) {
							channelList = getContiguousChannels(connectivity, rateCode, quantity,
									contiguousChannelRequired);
						}
						channelsSegments.add(channelList);
					}
				} 
				// Checks the accumulated list for all segments, so it only fires when no earlier
				// segment produced channels either.
				if (Utils.isEmpty(channelsSegments)) {
					log.validationException("connectivity.noMatchingChannelFound", new IllegalArgumentException(),
							connectivity.getDisplayInfo());
				}

			} else if (connectivity instanceof MultiplexedChannel) {
				isValidConnectivity = true;
				// For a channel, rate code and duplicate checks are made against its parent
				// facility.
				validateSameRateCode(connectivityTrail, pipeManager.getParentPipe(connectivity));
				validateDuplicateFacility(connectivityPath, pipeManager.getParentPipe(connectivity));
				isChannelAvailable(connectivity, connectivityTrail);
				validateChannelCapacity(connectivity, ConnectivityUtils.getRateCode(connectivityTrail));

				List<Pipe> channels = new ArrayList<Pipe>();
				channels.add(connectivity);
				channelsSegments.add(channels);

			} else if(connectivity instanceof PacketConnectivity) {
				isValidConnectivity = true;
				validateDuplicateFacility(connectivityPath, connectivity);
				validateAvailableCapacity(connectivity, connectivityTrail);
				List<Pipe> pipes = new ArrayList<Pipe>();
				pipes.add(connectivity);
				channelsSegments.add(pipes);

			} else { //MultiplexedSignalFacility and Channel
				SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();
				// Signal facilities have provided capacity and a signal termination point,
				// channels have the termination point but no provided capacity, and pipes with
				// capacity but no termination point are added as they are.
				if (!Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) != null ) {//MultiplexedSignalFacility
					
					//Validate the pipe terminations on the network device
					validatePipeTerminationsOnNetworkDevice(connectivity);
					isValidConnectivity = true;
					validateDuplicateFacility(connectivityPath, connectivity);					
					validateSameRateCode(connectivityTrail, connectivity);

					Pipe channel = null;
					List<PipeConfigurationItem> enablingFacilityItems = findEnablingFacilityItems(designVersion, connectivity);
					List<Pipe> pipeChannels = new ArrayList<Pipe>();
					boolean checked = false;
					if (!Utils.isEmpty(enablingFacilityItems)) {						
						for (PipeConfigurationItem facilityItem : enablingFacilityItems) {
							List<PipeConfigurationItem> childItems = facilityItem.getChildConfigItems();
							int rowCount = 0;
							for (PipeConfigurationItem item : childItems) {
								rowCount++;
								PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) item.getToEntity();
								if ((assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN)
										&& (assignment.getAdminState() != AssignmentState.UNASSIGNED)) {
									channel = (Pipe) assignment.getResource();
									pipeChannels.add(channel);
								}
								// Unlike the TDM facility branch, quantity is not recalculated
								// from the assigned channels here.
								if ((rowCount == quantity) && !Utils.isEmpty(pipeChannels) && (quantity == pipeChannels.size())) {
									channelsSegments.add(pipeChannels);
									checked = true;
									break;
								}
							}
							if(checked) {
								break;
							}
						}
					}
					if(!checked) {
						// Only the first capacity-required entry is used; an empty collection
						// makes next() throw NoSuchElementException.
						PipeCapacityRequired capReq = (PipeCapacityRequired) connectivityTrail.getCapacityRequired().iterator().next();
						//Build Channel Pipes from available capacity
						pipeChannels = pipeManager.buildChannelPipes(connectivityTrail, connectivity, capReq.getAmountRequired(), capReq.getUnitOfMeasure(), capReq.getCapacityQuantity());
						if (Utils.isEmpty(pipeChannels)) {
							//No matching channel available log the exception.
							log.validationException("connectivity.noMatchingChannelFound", new IllegalArgumentException(),
									connectivity.getDisplayInfo());
						} else {
							channelsSegments.add(pipeChannels);
						}
					}

				} else if (Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) != null ) {//Channel
					isValidConnectivity = true;
					validateDuplicateFacility(connectivityPath, pipeManager.getParentPipe(connectivity));
					validateSameRateCode(connectivityTrail, pipeManager.getParentPipe(connectivity));
					isChannelAvailable(connectivity, connectivityTrail);
					validateChannelCapacity(connectivity, ConnectivityUtils.getRateCode(connectivityTrail));
					List<Pipe> channels = new ArrayList<Pipe>();
					channels.add(connectivity);
					channelsSegments.add(channels);
				} else if (!Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) == null) {
					isValidConnectivity = true;
					List<Pipe> channels = new ArrayList<Pipe>();
					channels.add(connectivity);
					channelsSegments.add(channels);
				}
			}
			// A segment that matches none of the branches above, including a signal pipe with
			// neither capacity nor termination point, is rejected.
			if (!isValidConnectivity) {
				log.validationException("connectivity.invalidConnectivity", new IllegalArgumentException(),
					connectivity.getDisplayInfo());
			}
		} //end of for loop
		return channelsSegments;
	}
	
	private void validateGapItem(PipeConfigurationItem connectivityPath, PipeConfigurationItem gapItem)
			throws ValidationException {

		// must be child of connectivity path
		List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
		// The gap item must be a current child of the path, meaning one that is neither pending
		// unassign nor unassigned.
		List<PipeConfigurationItem> pendingAssignAndAssignedItems = filterPendingUnassignAndUnassigned(pathSegments);
		if (!pendingAssignAndAssignedItems.contains(gapItem)) {
			log.validationException("connectivity.invalidGap", new IllegalArgumentException());
		}

		// assigned to gap
		Persistent persistent = gapItem.getToEntity();
		// The gap assignment can sit on the gap item itself or on its first child item.
		if (persistent == null) {
			List<PipeConfigurationItem> childItems = gapItem.getChildConfigItems();
			if (!Utils.isEmpty(childItems)) {
				persistent = childItems.get(0).getToEntity();
			}
		}
		// Anything other than an assignment to a ConnectivityGap, including no assignment at all,
		// is reported as an invalid gap.
		if ((persistent != null) && (persistent instanceof PipeAssignmentToPipe)) {
			ConsumableResource gap = ((PipeAssignmentToPipe) persistent).getResource();
			if (!(gap instanceof ConnectivityGap)) {
				log.validationException("connectivity.invalidGap", new IllegalArgumentException());
			}
		} else {
			log.validationException("connectivity.invalidGap", new IllegalArgumentException());
		}

	}


}
