package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {

	private final Log log = LogFactory.getLog(ConnectivityManager.class);

	/**
	 * Passes when the parent rate code is the rate code itself with quantity 1, or when a
	 * supported-by entry matches both the parent rate code and the quantity. Anything else reports
	 * a validation exception.
	 */
	private void validateSupportedByRateCode(final RateCode rateCode, final RateCode supportedByRateCode, final int supportedByQuantity) throws ValidationException {
		// simple check that rateCode is in sync w/ expected parent rate code
		if (supportedByRateCode == rateCode && supportedByQuantity == 1) return;
		List<RateCodeAndQuantity> rateCodeAndQuantityList = ConnectivityUtils.getRateCodeSupportedBy(rateCode);
		// check rate code exists that should be parent
		if (!rateCodeAndQuantityList.isEmpty()) {
			RateCode rateCodeEntry = null;
			int quantity = 1;
			for (RateCodeAndQuantity rateCodeAndQuantity : rateCodeAndQuantityList) {
				// return if there is match on parent
				rateCodeEntry = rateCodeAndQuantity.getRateCode();
				quantity = rateCodeAndQuantity.getQuantity();
				// Null entries are skipped and the quantity must match exactly. For example, an
				// entry with quantity 4 does not accept a supportedByQuantity of 2.
				if (rateCodeEntry != null && rateCodeEntry.equals(supportedByRateCode) && quantity == supportedByQuantity) return;
			}
		}
		// must reflect absence of rate code definition
		log.validationException("connectivity.rateCodeSupportedByNotDefined", new IllegalArgumentException());
	}

	@Override
	public List<List<Pipe>> createInterConnectionsToResolveGap(Pipe trail, PipeConfigurationItem gapItem,
			List<DeviceInterface> knownDIs, List<DeviceInterface> newSelectedDIs, boolean buildInterConnectionOnGapASide) throws ValidationException {
		// get the concerned/subject gap's DeviceInterfaces
		DeviceInterface aGapDi = null;
		DeviceInterface zGapDi = null;
		// Only the first child item is read. With no children, aGapDi and zGapDi stay null and the
		// gap-DI equality checks below cannot match.
		if (!Utils.isEmpty(gapItem.getChildConfigItems())) {
			// expecting only one child item for this lookup purpose
			PipeConfigurationItem configItem = (PipeConfigurationItem) gapItem.getChildConfigItems().get(0);
			aGapDi = configItem.getADeviceInterface();
			zGapDi = configItem.getZDeviceInterface();
		}

		List<List<Pipe>> returnList = new ArrayList<List<Pipe>>();
		// The caller's interaction is captured before the try so the finally block can restore it
		// even when validation fails or a gap step throws.
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		try {
			if (trail == null) log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
			if (gapItem == null) log.validationException("connectivity.gapIsNull", new IllegalArgumentException());
			// Both DI lists must hold at least one entry.
			if (Utils.isEmpty(knownDIs) || Utils.isEmpty(newSelectedDIs)) log.validationException("connectivity.createTrailBoundInterConnection.deviceInterfaceIsNull", new IllegalArgumentException());
			// connect the input entities
			trail = (Pipe) connect(trail);
			// Later code works on the returned instances, not on the original arguments.
			gapItem = (PipeConfigurationItem) connect(gapItem);
			knownDIs = (List) connect(knownDIs);
			newSelectedDIs = (List) connect(newSelectedDIs);
			// variables needed for the interConnections that are to be created
			DeviceInterface knownDI = null;
			DeviceInterface newSelectedDI = null;
			// these FIs can be created and used in place of the corresponding DI in the subsequent create connection call
			List<DeviceInterface> replacedKnownDIs = new ArrayList<DeviceInterface>();
			List<DeviceInterface> replacedSelectedDIs = new ArrayList<DeviceInterface>();
			int knownDISize = knownDIs.size();
			int newSelectedDISize = newSelectedDIs.size();
			List<InterConnection> ics = new ArrayList<InterConnection>();
			//VCAT Pre-Check, if both sides have more than one DI and the counts differ
			//then throw exception. Because the operation is valid only with same number of AEs at both the sides.

			if (!(knownDISize <= 1 || newSelectedDISize <= 1 || knownDISize == newSelectedDISize)) {
				log.validationException("connectivity.notSupportedInterfaceSize", new IllegalArgumentException());
			}

			// reference the gap entity
			List<ConnectivityGap> gaps = ConnectivityUtils.getGaps(gapItem);
			// process DIs: create flow interfaces if necessary and gather references
			createFIsForKnownAndSelectedDIs(trail, knownDIs, newSelectedDIs, replacedKnownDIs, replacedSelectedDIs, aGapDi, zGapDi);
			// device already assigned too trail gap? not expected for outstanding DI to already be assigned
			for (DeviceInterface di : replacedSelectedDIs) {
				validateAddingInterConnection(trail, di);
			}
			// design version in progress on the trail
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(trail);
			// index used to obtain elements from lists
			int index = 0;
			// Sizes are recounted from the replaced lists, since the flow-interface step may
			// change which entries are paired.
			knownDISize = replacedKnownDIs.size();
			newSelectedDISize = replacedSelectedDIs.size();
			// equal numbers of known and selected DIs: pair them one to one
			if (knownDISize == newSelectedDISize) {
				// collect trail-bound interconnets: they reflect (bridge) the connections across the trail that require gap resolution
				while (index < newSelectedDISize) {
					// Pairing is by position: the i-th known DI is joined to the i-th selected DI,
					// giving one interconnection per index.
					knownDI = replacedKnownDIs.get(index);
					newSelectedDI = replacedSelectedDIs.get(index);
					//Check for the existence of interconnection.
					InterConnection ic = this.findInterConnection(knownDI, newSelectedDI);
					// An existing interconnection is reused. If it is trail-bound, it is rejected
					// only when it already belongs to trails that do not include this one.
					if (ic != null) {
						//An existing trail-bound interconnection must not belong to another trail.
						if (ic.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
							List<Pipe> trails = (List<Pipe>) (List) this.getTrails((E) ic);
							if (!Utils.isEmpty(trails) && !trails.contains(trail)) log.validationException("connectivity.trailBoundAlreadyExists", new IllegalArgumentException());
						}
					}
					else {
						//Create the interconnection
						ic = this.createTrailBoundInterConnection(knownDI, newSelectedDI);
					}
					index++;
					ics.add(ic);
				}
			}
			else {// VCAT otherwise
				ics = createInterConnectionsForVCAT(trail, knownDIs, newSelectedDIs, InterConnectionLifeCycleBinding.TRAIL_BOUND);
			}

			// At least one interconnection is required before any gap is rebuilt.
			if (Utils.isEmpty(ics)) log.validationException("connectivity.interConnectionIsNull", new IllegalArgumentException());

			//Trail PTP A and Z
			PipeTerminationPoint trailPTP_A = trail.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
			// Index 0 of the PTP relations is taken as the A end and index 1 as the Z end. The gap
			// lists below use the same convention.
			DeviceInterface trailDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_A);
			PipeTerminationPoint trailPTP_Z = trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
			DeviceInterface trailDI_Z = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_Z);

			AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();

			List<DeviceInterface> diList = new ArrayList<DeviceInterface>();
			List<PipeTerminationPoint> newGapPTPs = null;
			ConnectivityGap newGap = null;

			List<PipeTerminationPoint> gapptpAs = new ArrayList<PipeTerminationPoint>();
			List<PipeTerminationPoint> gapptpZs = new ArrayList<PipeTerminationPoint>();

			// gapptpAs and gapptpZs stay aligned by index, one A and one Z PTP per gap.
			for (Pipe gap : gaps) {
				gapptpAs.add(gap.getPipeTerminationPoints().get(0).getPipeTerminationPoint());
				gapptpZs.add(gap.getPipeTerminationPoints().get(1).getPipeTerminationPoint());
			}

			List<PipePipeTPRel> gapPTPRels = new ArrayList<PipePipeTPRel>();
			gapPTPRels = gaps.get(0).getPipeTerminationPoints();

			if (Utils.isEmpty(gapPTPRels) || gapPTPRels.size() < 2) log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());

			// The relation types come from the first gap only. They are copied onto the kept end
			// of every new gap.
			PipePipeTPRelType gapPTP_A_PipePipeTPRelType = gapPTPRels.get(0).getPipePipeTPRelType();
			PipePipeTPRelType gapPTP_Z_PipePipeTPRelType = gapPTPRels.get(1).getPipePipeTPRelType();

			// Only the first selected DI decides hasGapOnDI. When it has no current assignment and
			// is a flow interface, its parent interface and then its media interface are tried in
			// turn.
			DeviceInterfaceAssignment assignment = getDICurrentAssignment(replacedSelectedDIs.get(0));
			// If assignment is null then check FLOW DI's parent and then parent's parent.
			if (assignment == null && replacedSelectedDIs.get(0) instanceof FlowInterface) {
				DeviceInterface parentInterface = replacedSelectedDIs.get(0).getParentInterface();
				assignment = getDICurrentAssignment(parentInterface);
				if (assignment == null) {
					DeviceInterface parentDeviceInterface = DeviceUtils.getMediaInterface((FlowInterface) replacedSelectedDIs.get(0));
					assignment = getDICurrentAssignment(parentDeviceInterface);
				}
			}

			boolean hasGapOnDI = false;
			PipeTerminationPoint channelTP = null;
			// hasGapOnDI becomes true only when the assignment's consuming PTP lies on a gap pipe
			// that is one of the gaps being resolved here.
			if (assignment != null && assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
				channelTP = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getPipeTerminationPointConsumer();
				if (channelTP != null) {
					PipeManager pipeManager = PersistenceHelper.makePipeManager();
					@SuppressWarnings("unchecked")
					HashSet<Pipe> pipes = pipeManager.getPipes(channelTP);

					if (!Utils.isEmpty(pipes)) {
						for (Pipe pipe : pipes) {
							// A pipe counts only if it is flagged as a gap pipe or is a
							// ConnectivityGap, and it must also be one of this item's gaps.
							if (pipe.getGapPipe() || pipe instanceof ConnectivityGap) {
								if (gaps.contains(pipe)) {
									hasGapOnDI = true;
									break;
								}
							}
						}
					}
				}
			}

			// When no assignment links the DI to the gap, a match is also accepted through the
			// gap's A or Z DI. This covers the DI itself, its media interface, or a shared media
			// interface when both are flow interfaces.
			if (!hasGapOnDI) {
				DeviceInterface selectedDI = replacedSelectedDIs.get(0);

				// selectedDI is FLOW and its media interface is one of the gap's DIs
				if (selectedDI instanceof FlowInterface && (DeviceUtils.getMediaInterface((FlowInterface) selectedDI).equals(aGapDi)
						|| DeviceUtils.getMediaInterface((FlowInterface) selectedDI).equals(zGapDi))) {
					hasGapOnDI = true;
				} // selectedDI is FLOW and A DI is also FLOW on the same media interface
				else if (selectedDI instanceof FlowInterface && aGapDi instanceof FlowInterface
						&& DeviceUtils.getMediaInterface((FlowInterface) selectedDI).equals(DeviceUtils.getMediaInterface((FlowInterface) aGapDi))) {
					hasGapOnDI = true;
				} // selectedDI is FLOW and Z DI is also FLOW
				else if (selectedDI instanceof FlowInterface && zGapDi instanceof FlowInterface
						&& DeviceUtils.getMediaInterface((FlowInterface) selectedDI).equals(DeviceUtils.getMediaInterface((FlowInterface) zGapDi))) {
					hasGapOnDI = true;
				}
				// selectedDI is itself one of the gap's DIs
				else if (replacedSelectedDIs.get(0).equals(aGapDi) || replacedSelectedDIs.get(0).equals(zGapDi)) {
					hasGapOnDI = true;
				}
			}

			List<ConnectivityGap> newGaps = new ArrayList<ConnectivityGap>();

			// On the A side no new gap is made when hasGapOnDI is set or the first selected DI is
			// the trail's Z-end DI, directly or as the media interface of a Z-end flow interface.
			// Only the interconnections are then returned.
			if (buildInterConnectionOnGapASide) { // interconnect on gap A side
				PipeTerminationPoint newGapA = null;
				boolean attachToA = false;
				//VCAT-Fix,checking if DI's are already associated with one of the trail PTP.
				//so that gap wont be created from this end.
				if (hasGapOnDI) {
					attachToA = true;
				}
				else {
					DeviceInterface replacedSelectedDI = replacedSelectedDIs.get(0);
					if (trailDI_Z != null && (trailDI_Z.equals(replacedSelectedDI) || (trailDI_Z instanceof FlowInterface
							&& DeviceUtils.getMediaInterface((FlowInterface) trailDI_Z).equals(replacedSelectedDI)))) {
						attachToA = true;
					}
				}

				if (!attachToA) {
					ConnectivityUtils.switchContext(designVersion);
					// Three layouts are handled. With equal counts, the i-th selected DI goes with
					// the i-th gap Z PTP. With one gap, there is one new gap per selected DI, all
					// on the same Z PTP. With one DI, there is a single new gap. Any other mix
					// creates no gap and returns only the interconnections.
					if (replacedSelectedDIs.size() == gapptpZs.size()) {
						// VCAT Break trail and attach interconnect to A Side Device Interface
						//Create Gap for Each Z side of the trail.
						index = 0;
						for (PipeTerminationPoint ptpZ : gapptpZs) {
							//Create gap for Z side of the trail PTP
							newGap = createConnectivityGap(trail, null, ptpZ);
							// The gap is flushed in the design version before the context moves to
							// the secondary interaction, where its end points are read and the DI
							// is assigned. The context then returns to the design version for the
							// next gap.
							flushTransaction();

							//TODO to verify is there i can get associated secondary BI without switching
							ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
							newGapPTPs = PipeHelper.getEndPoints(newGap);
							newGapA = newGapPTPs.get(0);

							diList.add(replacedSelectedDIs.get(index));
							//Assign each Eth to New Entities A side
							asignMgr.assignResourceToTerminationPoint(newGapA, diList, null, null);

							//Set Gap PTP Type on New Gaps Z Side PTP 
							newGap.getPipeTerminationPoints().get(1).setPipePipeTPRelType(gapPTP_Z_PipePipeTPRelType);
							// The new gap's Z end takes the original gap's Z relation type, so the
							// replacement keeps the same end role.
							newGaps.add(newGap);
							index++;
							flushTransaction();

							ConnectivityUtils.switchContext(designVersion);
						}
					}
					else if (gapptpZs.size() == 1) {
						// VCAT Break trail and attach interconnect to A Side Device Interface
						PipeTerminationPoint ptpZ = gapptpZs.get(0);
						//Create gap for Z side of the trail PTP
						for (DeviceInterface newDI : replacedSelectedDIs) {

							newGap = createConnectivityGap(trail, null, ptpZ);
							flushTransaction();

							//TODO to verify is there i can get associated secondary BI without switching
							ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
							newGapPTPs = PipeHelper.getEndPoints(newGap);
							newGapA = newGapPTPs.get(0);

							diList.add(newDI);
							//Assign each Eth to New Entities A side
							asignMgr.assignResourceToTerminationPoint(newGapA, diList, null, null);

							//Set Gap PTP Type on New Gaps Z Side PTP 
							newGap.getPipeTerminationPoints().get(1).setPipePipeTPRelType(gapPTP_Z_PipePipeTPRelType);
							newGaps.add(newGap);
							//to update the gap in DB
							flushTransaction();

							ConnectivityUtils.switchContext(designVersion);
						}
					}
					else if (replacedSelectedDIs.size() == 1) {
						//Create gap for Z side of the trail PTP
						newGap = createConnectivityGap(trail, null, gapptpZs.get(0));
						flushTransaction();

						//TODO to verify is there i can get associated secondary BI without switching
						ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
						newGapPTPs = PipeHelper.getEndPoints(newGap);
						newGapA = newGapPTPs.get(0);

						diList.add(replacedSelectedDIs.get(0));

						asignMgr.assignResourceToTerminationPoint(newGapA, diList, null, null);

						newGap.getPipeTerminationPoints().get(1).setPipePipeTPRelType(gapPTP_Z_PipePipeTPRelType);
						newGaps.add(newGap);
						//to update the gap in DB
						flushTransaction();
						ConnectivityUtils.switchContext(designVersion);
					}
				}
				{
					// On the A side the interconnections come first, then the new gaps if any were
					// made. Callers reading by index must allow for the second list being absent.
					List<Pipe> list1 = new ArrayList<Pipe>();
					list1.addAll(ics);
					returnList.add(list1);
					if (!Utils.isEmpty(newGaps)) {
						List<Pipe> list2 = new ArrayList<Pipe>();
						list2.addAll(newGaps);
						returnList.add(list2);
					}
				}
			} // building interconnect on gap Z side
			else {

				// This mirrors the A side: no new gap is made when hasGapOnDI is set or the first
				// selected DI matches the trail's A-end DI, directly or through a flow interface's
				// media interface.
				PipeTerminationPoint newGapZ = null;
				boolean attachToZ = false;
				//VCAT-Fix,checking if DI's are already associated with of of the trail PTP.
				//so that gap wont be created from this end.
				//Selected is already assigned to channelized AE, no need to create the gap on Z side
				if (hasGapOnDI) {
					attachToZ = true;
				}
				else {
					DeviceInterface replacedSelectedDI = replacedSelectedDIs.get(0);
					if (trailDI_A != null && (trailDI_A.equals(replacedSelectedDI) || (trailDI_A instanceof FlowInterface
							&& DeviceUtils.getMediaInterface((FlowInterface) trailDI_A).equals(replacedSelectedDI)))) {
						attachToZ = true;
					}
				}

				if (!attachToZ) {
					//Switching User Context from secondary bi to design version
					ConnectivityUtils.switchContext(designVersion);
					//VCAT Break trail and create corresponding new gaps on A side 
					if (replacedSelectedDIs.size() == gapptpAs.size()) {
						//Create Gap for each of A side PTP of the Trail .
						index = 0;
						for (PipeTerminationPoint ptpA : gapptpAs) {
							//Gap Creation
							newGap = createConnectivityGap(trail, ptpA, null);
							flushTransaction(); // Persist the new Gap.
							ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
							newGapPTPs = PipeHelper.getEndPoints(newGap);
							newGapZ = newGapPTPs.get(1);

							diList.add(replacedSelectedDIs.get(index));
							asignMgr.assignResourceToTerminationPoint(newGapZ, diList, null, null);
							//Set Gap PTP Type on New Gaps A Side PTP 
							newGap.getPipeTerminationPoints().get(0).setPipePipeTPRelType(gapPTP_A_PipePipeTPRelType);
							newGaps.add(newGap);
							index++;
							flushTransaction(); // Persist the new Gap.
							ConnectivityUtils.switchContext(designVersion);
						}
					}
					else if (gapptpAs.size() == 1) {
						// VCAT Create new gap on A Side for bigger AE 
						PipeTerminationPoint ptpA = gapptpAs.get(0);
						//Create gap for A side of the trail PTP
						for (DeviceInterface newDI : replacedSelectedDIs) {
							newGap = createConnectivityGap(trail, ptpA, null);
							flushTransaction(); // Persist the new Gap..
							ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
							newGapPTPs = PipeHelper.getEndPoints(newGap);
							newGapZ = newGapPTPs.get(1);

							diList.add(newDI);
							asignMgr.assignResourceToTerminationPoint(newGapZ, diList, null, null);
							//Set Gap PTP Type on New Gaps A Side PTP 
							newGap.getPipeTerminationPoints().get(0).setPipePipeTPRelType(gapPTP_A_PipePipeTPRelType);
							newGaps.add(newGap);
							flushTransaction(); // Persist the new Gap.
							ConnectivityUtils.switchContext(designVersion);
						}
					}
					else if (replacedSelectedDIs.size() == 1) {
						newGap = createConnectivityGap(trail, gapptpAs.get(0), null);
						flushTransaction(); // Persist the new Gap.
						ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
						newGapPTPs = PipeHelper.getEndPoints(newGap);
						newGapZ = newGapPTPs.get(1);

						diList.add(replacedSelectedDIs.get(0));
						asignMgr.assignResourceToTerminationPoint(newGapZ, diList, null, null);
						//Set Gap PTP Type on the new gap's A Side PTP 
						newGap.getPipeTerminationPoints().get(0).setPipePipeTPRelType(gapPTP_A_PipePipeTPRelType);
						newGaps.add(newGap);
						flushTransaction(); // Persist the new Gap.
						ConnectivityUtils.switchContext(designVersion);
					}

					// The gap list is added only when at least one gap was created, so a Z-side
					// result may hold just the interconnections.
					if (!Utils.isEmpty(newGaps)) {
						List<Pipe> list1 = new ArrayList<Pipe>();
						list1.addAll(newGaps);
						returnList.add(list1);
					}
				}
				{
					// On the Z side the order is reversed: any new gaps come first and the
					// interconnections always come last.
					List<Pipe> list2 = new ArrayList<Pipe>();
					list2.addAll(ics);
					returnList.add(list2);
				}

			} // end of Gap Z interconnect side
		}
		finally {
			//switch back to user context and reset context's BI
			ConnectivityUtils.switchContext(context);
			// Runs on success and failure alike, after the context is restored.
			RequestPolicyHelper.checkPolicy();
		}
		return returnList;
	}/* end of createInterConnectionsToResolveGap() */

}
