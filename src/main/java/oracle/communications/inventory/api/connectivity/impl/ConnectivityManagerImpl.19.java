package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.internal.container.ConnectivityGapResolvationData;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Default implementation of the ConnectivityManager
 * 
 */
@SuppressWarnings("deprecation")
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
		extends BaseInvManager implements ConnectivityManager<E, P, N> {

	/**
	 * Logger
	 */
	private final Log log = LogFactory.getLog(ConnectivityManager.class);

	/**
	 * Returns the trail's segments in order, with gap pipes placed between facility channels
	 * wherever no direct link is found. Each inner list is one segment.
	 */
	@SuppressWarnings("unchecked")
	public List<List<Pipe>> resolveGap(Pipe trail, PipeConfigurationItem gapParentItem,
			List<List<Pipe>> facilityChannels, boolean isFromGroom)
			throws ValidationException {
		List<List<Pipe>> returnListOfSegment = new ArrayList<>();

		// Check the inputs
		if (trail == null || gapParentItem == null
				|| Utils.isEmpty(facilityChannels)) {
			log.validationException(
					"connectivity.resolveGapInputError",
					new IllegalArgumentException());
		}
		// The returned flag decides whether the context is swapped back before returning.
		boolean swapped = ConnectivityUtils.swapContexts(true);
		// Start algorithm
		List<PipePipeTPRel> gapPTPs = new ArrayList<>();
		List<ConnectivityGap> gapList = new ArrayList<ConnectivityGap>();
		gapList = ConnectivityUtils.getGaps(gapParentItem);
		ConnectivityGap gap = null;
		if (Utils.isEmpty(gapList)) {
			log.validationException("connectivity.segmentPTPListIsNull",
					new IllegalArgumentException());
		}

		PipePipeTPRelType gapPTP_A_PipePipeTPRelType = null;
		PipePipeTPRelType gapPTP_Z_PipePipeTPRelType = null;
		int sizeList = facilityChannels.size();
		PipeTerminationPoint fromPTP_A = null;
		int index = 0;
		Pipe channel = null;
		List<PipeTerminationPoint> channelPTPs = null;
		PipeTerminationPoint channelPTP_A = null;
		PipeTerminationPoint channelPTP_Z = null;

		ConnectivityGapResolvationData gapDataContainer = new ConnectivityGapResolvationData();
		List<PipeTerminationPoint> gapPTP_As = new ArrayList<>();
		List<PipeTerminationPoint> gapPTP_Zs = new ArrayList<>();
		int row = 1;
		PipeTerminationPoint gapPTP_A = null;
		PipeTerminationPoint gapPTP_Z = null;
		// getEndPoints must give at least two points, read as A at 0 and Z at 1. Only the first
		// gap sets gapPTP_A and gapPTP_Z.
		for (ConnectivityGap gapConn : gapList) {
			List<PipeTerminationPoint> gapPoints = PipeHelper
					.getEndPoints(gapConn);
			if (Utils.isEmpty(gapPoints)
					|| !Utils.isEmpty(gapPoints) && gapPoints.size() < 2) {
				log.validationException("connectivity.segmentPTPListIsNull",
						new IllegalArgumentException());
			}
			// Save the PTP's from the Gap objects
			PipeTerminationPoint fromA = gapPoints.get(0);
			PipeTerminationPoint fromZ = gapPoints.get(1);
			gapPTP_As.add(fromA);
			gapPTP_Zs.add(fromZ);
			if (row == 1) {
				gapPTP_A = fromA;
				gapPTP_Z = fromZ;
				gapPTPs = gapConn.getPipeTerminationPoints();
				// Relationship types come only from the first gap. The A type is used for gaps
				// built at the start, the Z type for the closing gap.
				gapPTP_A_PipePipeTPRelType = gapPTPs.get(0)
						.getPipePipeTPRelType();
				gapPTP_Z_PipePipeTPRelType = gapPTPs.get(1)
						.getPipePipeTPRelType();
			}
			row++;
		}

		PipeTerminationPoint fromPTP = gapPTP_A;
		PipeTerminationPoint toPTP = null;
		List<PipeTerminationPoint> fromPTPs = new ArrayList<>();
		fromPTPs.addAll(gapPTP_As);
		List<PipeTerminationPoint> toPTPs = new ArrayList<>();
		Pipe nextChannel = null;
		boolean gapPTP_Z_checked = false;
		List<Pipe> pipeTemps = null;
		int extraOne = 0;
		PipeTerminationPoint newFromPTP = null;
		List<PipeTerminationPoint> newFromPTPs = new ArrayList<>();
		List<PipeTerminationPoint> channelPTP_As = new ArrayList<>();
		List<PipeTerminationPoint> channelPTP_Zs = new ArrayList<>();
		// index advances by 1, or by 2 when the next channel was linked directly.
		while (index < sizeList) {
			extraOne = 0;
			row = 1;
			// With more than one gap, every facility entry must hold as many channels as there are
			// gaps. The only exception is an entry made of a single PacketConnectivity. Example: 2
			// gaps accept an entry of 2 channels or of 1 PacketConnectivity, but not one of 3
			// channels.
			if (gapList.size() > 1 && gapList.size() != facilityChannels.get(index).size()) {
				if (!(gapList.size() != 1 && facilityChannels.get(index).size() == 1 && 
						facilityChannels.get(index).get(0) instanceof PacketConnectivity)) {
					log.validationException("connectivity.notSupportedConnectionSize",
							new IllegalArgumentException(), gapList.size(), facilityChannels.get(index).size());
				}
			}
			// Collect the end points of the current channels
			for (Pipe pipe : facilityChannels.get(index)) {
				channelPTPs = PipeHelper.getEndPoints(pipe);
				if (Utils.isEmpty(channelPTPs)
						|| !Utils.isEmpty(channelPTPs)
						&& channelPTPs.size() < 2) {
					log.validationException(
							"connectivity.segmentPTPListIsNull",
							new IllegalArgumentException());
				}
				// Save the PTP's from the first channel
				PipeTerminationPoint aPoint = channelPTPs.get(0);
				PipeTerminationPoint zPoint = channelPTPs.get(1);
				channelPTP_As.add(aPoint);
				channelPTP_Zs.add(zPoint);
				if (row == 1) {
					channelPTP_A = aPoint;
					channelPTP_Z = zPoint;
				}
				row++;
			}

			// Check if FromPTP's match Channel PTP's.
			// If FromPTP matches a channelPTP, that means Trail comes via this
			// channel
			// FromPTP = Gap's a or z, channelPTP = channel's a or z termination
			PipeTerminationPoint matchedPTP = findMatchPTP(gapDataContainer,
					trail, fromPTPs, channelPTP_As, channelPTP_Zs, gapList, isFromGroom);
			
			if (matchedPTP != null) {

				// Add the pipes found by the match, then continue from the
				// other side of the matched channel
				if (!Utils.isEmpty(gapDataContainer.getPipes())) {
					returnListOfSegment.add(gapDataContainer.getPipes());
				}
				// The comparison is by reference against the first pipe's A point. Any other
				// matched point makes the walk continue from the A ends.
				if (matchedPTP == channelPTP_A) {
					newFromPTP = channelPTP_Z;
					newFromPTPs.clear();
					newFromPTPs.addAll(channelPTP_Zs);
				} else {
					newFromPTP = channelPTP_A;
					newFromPTPs.clear();
					newFromPTPs.addAll(channelPTP_As);
				}
			//No match of gap and pipe end points, means 
			//need to use the next pipe/channel pipe to check
			} else {
				if (index < sizeList - 1) {

					List<Pipe> nextChannels = new ArrayList<Pipe>();
					nextChannels = facilityChannels.get(index + 1);
					PipeTerminationPoint nextChannelPTP_A = null;
					PipeTerminationPoint nextChannelPTP_Z = null;
					List<PipeTerminationPoint> nextChannelPTP_As = new ArrayList<>();
					List<PipeTerminationPoint> nextChannelPTP_Zs = new ArrayList<>();
					row = 1;
					for (Pipe pipe : nextChannels) {
						channelPTPs = PipeHelper.getEndPoints(pipe);
						if (Utils.isEmpty(channelPTPs)
								|| !Utils.isEmpty(channelPTPs)
								&& channelPTPs.size() < 2) {
							log.validationException(
									"connectivity.segmentPTPListIsNull",
									new IllegalArgumentException());
						}
						// Save the PTP's from the next channel
						PipeTerminationPoint aPoint = channelPTPs.get(0);
						PipeTerminationPoint zPoint = channelPTPs.get(1);
						nextChannelPTP_As.add(aPoint);
						nextChannelPTP_Zs.add(zPoint);
						if (row == 1) {
							nextChannelPTP_A = aPoint;
							nextChannelPTP_Z = zPoint;
						}
						row++;
					}
					// Check if channelPTP_A/Z match next Channel PTP_A/Z
					// The A side of the current channel is checked first,
					// then the Z side
					matchedPTP = findMatchPTP(gapDataContainer, trail, channelPTP_As, nextChannelPTP_As,
									nextChannelPTP_Zs, gapList, isFromGroom);
					// Level of the A side match, read now because the Z side check below
					// overwrites the container.
					int level = gapDataContainer.getLevelMatched();
					// There is a match of channel to next channel
					if (matchedPTP != null) {
						// The current channel's end opposite the one linked to the next channel
						// faces the from side, so the gap is built up to it. extraOne marks that
						// the next channel is used up in this pass.
						toPTP = channelPTP_Z;
						toPTPs.clear();
						toPTPs.addAll(channelPTP_Zs);
						extraOne = 1;
						pipeTemps = gapDataContainer.getPipes();
						if (matchedPTP == nextChannelPTP_A) {
							newFromPTP = nextChannelPTP_Z;
							newFromPTPs.clear();
							newFromPTPs.addAll(nextChannelPTP_Zs);
						} else {
							newFromPTP = nextChannelPTP_A;
							newFromPTPs.clear();
							newFromPTPs.addAll(nextChannelPTP_As);
						}

						// Prefer the Z side if it matches on a lower level
						if (level > 1) {
									// The Z side result replaces the A side one only when it
									// matches on a strictly lower level. A level 1 match is never
									// retried.
									matchedPTP = findMatchPTP(gapDataContainer,
											trail, channelPTP_Zs,
											nextChannelPTP_As,
											nextChannelPTP_Zs, gapList, isFromGroom);
								if (matchedPTP != null
									&& gapDataContainer.getLevelMatched() < level) {
								toPTP = channelPTP_A;
								toPTPs.clear();
								toPTPs.addAll(channelPTP_As);
								extraOne = 1;
								pipeTemps = gapDataContainer.getPipes();
								if (matchedPTP == nextChannelPTP_A) {
									newFromPTP = nextChannelPTP_Z;
									newFromPTPs.clear();
									newFromPTPs.addAll(nextChannelPTP_Zs);
								} else {
									newFromPTP = nextChannelPTP_A;
									newFromPTPs.clear();
									newFromPTPs.addAll(nextChannelPTP_As);
								}
							}
						}
					// No match from the A side, check the Z side of the
					// current channel with the next channel
					} else {
						matchedPTP = findMatchPTP(gapDataContainer, trail, channelPTP_Zs,
								nextChannelPTP_As, nextChannelPTP_Zs, gapList, isFromGroom);
						if (matchedPTP != null) {
							toPTP = channelPTP_A;
							toPTPs.clear();
							toPTPs.addAll(channelPTP_As);
							extraOne = 1;
							pipeTemps = gapDataContainer.getPipes();
							if (matchedPTP == nextChannelPTP_A) {
								newFromPTP = nextChannelPTP_Z;
								newFromPTPs.clear();
								newFromPTPs.addAll(nextChannelPTP_Zs);
							} else {
								newFromPTP = nextChannelPTP_A;
								newFromPTPs.clear();
								newFromPTPs.addAll(nextChannelPTP_As);
							}
						} else {
							// Neither end links to the next channel, so the default orientation
							// applies: the gap goes up to the A ends and the walk continues from
							// the Z ends.
							toPTP = channelPTP_A;
							toPTPs.clear();
							toPTPs.addAll(channelPTP_As);
							newFromPTP = channelPTP_Z;
							newFromPTPs.clear();
							newFromPTPs.addAll(channelPTP_Zs);
						}
					}

				} else {
					// Clean up the rest
					matchedPTP = findMatchPTP(gapDataContainer, trail,
							gapPTP_Zs, channelPTP_As, channelPTP_Zs, gapList, isFromGroom);
					// On the last channel, a link to the gap Z points means no closing gap is
					// built later. The gap from the from side then goes to the channel's other
					// end.
					if (matchedPTP != null) {
						gapPTP_Z_checked = true;
						pipeTemps = gapDataContainer.getPipes();
						if (matchedPTP == channelPTP_A) {
							toPTP = channelPTP_Z;
							toPTPs.clear();
							toPTPs.addAll(channelPTP_Zs);
						} else {
							toPTP = channelPTP_A;
							toPTPs.clear();
							toPTPs.addAll(channelPTP_As);
						}
					} else {
						toPTP = channelPTP_A;
						toPTPs.clear();
						toPTPs.addAll(channelPTP_As);
						newFromPTP = channelPTP_Z;
						newFromPTPs.clear();
						newFromPTPs.addAll(channelPTP_Zs);
					}
				}
				// The flag is true only while the walk still starts at the first gap's A point.
				// Gap pipes are added before the channel they lead to.
				List<Pipe> gapPipes = buildGaps(trail, fromPTPs, toPTPs,
						fromPTP == gapPTP_A, gapPTP_A_PipePipeTPRelType);
				if (!Utils.isEmpty(gapPipes)) {
					returnListOfSegment.add(gapPipes);
				}
			}
			returnListOfSegment.add(facilityChannels.get(index));
			// Closing step: link the last free ends to the gap Z points, or else build a closing
			// gap with the Z relationship type.
			if (index == sizeList - 1) {
				// Cleanup
				if (!gapPTP_Z_checked) {
					matchedPTP = findMatchPTP(gapDataContainer, trail,
							newFromPTPs, gapPTP_Zs, null, gapList, isFromGroom);
					if (matchedPTP != null) {
						gapPTP_Z_checked = true;
						pipeTemps = gapDataContainer.getPipes();
					}
				
					if (!gapPTP_Z_checked) {
						pipeTemps = buildGaps(trail, newFromPTPs, gapPTP_Zs,
								false, gapPTP_Z_PipePipeTPRelType);
					}
				}
				if (!Utils.isEmpty(pipeTemps)) {
					returnListOfSegment.add(pipeTemps);
				}
				break;
			}
			// Order in the result is the pipes linking the two channels, then the next channel.
			if (extraOne > 0) {
				returnListOfSegment.add(pipeTemps);
				pipeTemps = null;
				returnListOfSegment.add(facilityChannels.get(index + 1));
			}

			// After a two-channel step, the next channel may have been the last one. Example: with
			// 2 entries, index 0 and extraOne 1 give 0 == 2 - 1 - 1, so the trail is closed to the
			// gap Z points here. With 3 entries and extraOne 0, index moves on to 1.
			if (index != sizeList - 1 - extraOne) {
				// Keep the order and continue to next channel

				index = index + 1 + extraOne;
				fromPTP = newFromPTP;
				fromPTPs.clear();
				fromPTPs.addAll(newFromPTPs);
				// These lists grow once per pipe and are reset only when moving to another entry.
				channelPTP_As.clear();
				channelPTP_Zs.clear();
			} else {
				// Clean up the rest
				matchedPTP = findMatchPTP(gapDataContainer, trail,
						newFromPTPs, gapPTP_Zs, null, gapList, isFromGroom);
				if (matchedPTP != null) {
					gapPTP_Z_checked = true;
					pipeTemps = gapDataContainer.getPipes();
				}
				
				if (!gapPTP_Z_checked) {
					pipeTemps = buildGaps(trail, newFromPTPs, gapPTP_Zs,
							false, gapPTP_Z_PipePipeTPRelType);
				}
				if (!Utils.isEmpty(pipeTemps)) {
							returnListOfSegment.add(pipeTemps);
						}
						
					
				break;
			}
		}
		// Restore the original context
		if (swapped) {
			ConnectivityUtils.swapContexts(false);
		}
		return returnListOfSegment;
	}


	/**
	 * Needs a non-empty segment list whose first and last segments are non-empty. Only the first
	 * pipe of each of those segments is tested.
	 */
	private boolean segmentsStartingOrEndingWithGapVCAT(
			List<List<Pipe>> segments) {
		boolean retVal = false;
		if (segments.get(0).get(0) instanceof ConnectivityGap) {
			retVal = true;
		} else if (segments.get(segments.size() - 1).get(0) instanceof ConnectivityGap) {
			retVal = true;
		}
		return retVal;
	}


	/**
	 * Builds one facility item under connectivityPath and one assigned child item per channel.
	 */
	private PipeConfigurationItem enableConnectivityTrailWithChannelsForVCAT(
			Connectivity connectivityTrail, List<Pipe> channelPipes,
			PipeConfigurationVersion designVersion,
			PipeConfigurationItem connectivityPath,
			Map<Pipe, OrientedSegment> orientationMap) throws ValidationException {

		PipeConfigurationManager pipeConfig = PersistenceHelper
				.makePipeConfigurationManager();
		PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();

		// ignoreVersion is set only for the parent lookup and is reset right after it.
		channelPipes.get(0).setIgnoreVersion(true); //Make sure it will be able to find the facility
		Pipe facilityPipe = ConnectivityUtils.getParentPipe(channelPipes.get(0));
		channelPipes.get(0).setIgnoreVersion(false);
		// Without a parent, a non-multiplexed channel is its own facility. A MultiplexedChannel
		// leaves facilityPipe null.
		if(facilityPipe == null) {
			if(!(channelPipes.get(0) instanceof MultiplexedChannel)) {
				facilityPipe = channelPipes.get(0);
			}
		}
		//Create PCI referring to facility
		PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false,
				false, designVersion, connectivityPath, true, false);
		pipeConfig.referResource(facilityItem, facilityPipe);
		createWeakReferenceOnPCI(facilityItem,
				orientationMap.get(facilityPipe));


		//create PCI's referring to channels and assign
		for(Pipe channelPipe : channelPipes) {
			// Read before this pass assigns the channel, so capacity consumption is created only
			// when the trail did not already consume it in ASSIGNED or PENDING_ASSIGN state.
			boolean isPipeConsumed = PipeHelper.isPipeCosumedForTrail(channelPipe, connectivityTrail,
					AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			
			PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true,
					false, designVersion, facilityItem, true, false);
			PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(channelItem, channelPipe, null, null);
			if(psp == null) {
				log.exception("pipe.pipeUpdateFailed",new IllegalArgumentException());
			}

			//flush transaction so that context switch is possible
			flushTransaction();
			ConnectivityUtils.switchContext(designVersion);
			
			//create pipe consumption from facility to channel if not already exists
			if (!isPipeConsumed) {
		        PipeHelper.createCapacityConsumption(facilityPipe, connectivityTrail, psp, channelPipe);
			}

			SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
			
			//update the mapping mode of the channel's ctp
			ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) stpManager.getSignalTerminationPoint(channelPipe);
			stpManager.updateMappingMode(ctp, false);

			createWeakReferenceOnPCI(channelItem, orientationMap.get(channelPipe));
		}
		return facilityItem;
	}

	
	/**
	 * Physical jumpers are assigned straight to the facility item; every other pipe gets its own
	 * child item.
	 */
	private PipeConfigurationItem enableConnectivityTrailWithGapsOrInterconnectionsForVCAT(
			List<Pipe> pipes, PipeConfigurationVersion designVersion,
			PipeConfigurationItem connectivityPath,
			Map<Pipe, OrientedSegment> orientationMap,
			List<PipeConfigurationItem> newlyCreatedGapItems) throws ValidationException {
		
		PipeConfigurationManager pipeConfig = PersistenceHelper
				.makePipeConfigurationManager();
		PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
		
		//physical jumpers are assigned to the facility PCI,
		//other pipes get a child PCI each
		
		//create facilityPCI
		PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false,
				false, designVersion, connectivityPath, true, false);
		
		for(Pipe pipe : pipes) {
			if(pipe instanceof PhysicalJumper) {
				PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(facilityItem, pipe, null, null);
				if(psp == null) {
					log.exception("pipe.pipeUpdateFailed",new IllegalArgumentException());
				}
				ConnectivityUtils.switchContext(designVersion);
				
				createWeakReferenceOnPCI(facilityItem,
						orientationMap.get(pipe));
			} else {
				PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true,
						false, designVersion, facilityItem, true, false);
				PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(channelItem, pipe, null, null);
				if(psp == null) {
					log.exception("pipe.pipeUpdateFailed",new IllegalArgumentException());
				}
				ConnectivityUtils.switchContext(designVersion);

				createWeakReferenceOnPCI(channelItem,
						orientationMap.get(pipe));
				
				// The facility item, not the child, is recorded once per gap pipe, so several gaps
				// add the same item again.
				if(pipe instanceof ConnectivityGap && newlyCreatedGapItems != null) {
					newlyCreatedGapItems.add(facilityItem);
				}
			}
		}
		
		return facilityItem;
	}
	
	public void validateSupportedByRateCode(
			List<DeviceInterface> fromDeviceInterfaceList,
			List<DeviceInterface> toDeviceInterfaceList) throws ValidationException {

		if (Utils.isEmpty(fromDeviceInterfaceList)
				|| Utils.isEmpty(toDeviceInterfaceList)) {
			log.validationException(
					"connectivity.createInterConnection.deviceInterfaceListIsNull",
					new IllegalArgumentException());
		}

		// With equal sizes only the first interface of each list is checked. The check uses
		// "jumper" when both are root level and "crossconnect" otherwise.
		if (fromDeviceInterfaceList.size() == toDeviceInterfaceList.size()) {
			if (DeviceUtils.isRootLevelDeviceInterface(fromDeviceInterfaceList.get(0)) &&
					DeviceUtils.isRootLevelDeviceInterface(toDeviceInterfaceList.get(0))) {
				validateInterConnectionRateCode(fromDeviceInterfaceList.get(0),
						toDeviceInterfaceList.get(0), "jumper");
			} else {
				validateInterConnectionRateCode(fromDeviceInterfaceList.get(0),
						toDeviceInterfaceList.get(0), "crossconnect");
			}
		} else {
			DeviceInterface singleDeviceInterface = null;
			List<DeviceInterface> multipleDeviceInterafce = null;

			// One side must hold exactly one interface. Its rate code is checked against the first
			// interface of the other side, together with that side's count. Example: 1 from and 4
			// to interfaces check from[0] against to[0] with size 4.
			if (fromDeviceInterfaceList.size() == 1) {
				singleDeviceInterface = fromDeviceInterfaceList
						.get(0);
				multipleDeviceInterafce = toDeviceInterfaceList;
			}
			
			else if (toDeviceInterfaceList.size() == 1) {
				singleDeviceInterface = toDeviceInterfaceList.get(0);
				multipleDeviceInterafce = fromDeviceInterfaceList;
			}
			

			else {
				log.validationException(
						"connectivity.notSupportedInterfaceSize",
						new IllegalArgumentException());
			}

			// When both sides hold several interfaces, nothing is set here and the rate check is
			// skipped.
			if (singleDeviceInterface != null) {
				RateCode singleRateCode = singleDeviceInterface.getRateCode();

				int size = multipleDeviceInterafce.size();
				RateCode rateCodeFromList = multipleDeviceInterafce.get(0).getRateCode();
				validateSupportedByRateCode(singleRateCode, rateCodeFromList, size);

			}
		}

	}
}
