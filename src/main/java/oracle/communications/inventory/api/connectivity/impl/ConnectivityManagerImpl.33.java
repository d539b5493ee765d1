package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Implements the {@link ConnectivityManager} API by using
 * {@link BaseInvManager} as a starting point.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
		extends BaseInvManager implements ConnectivityManager<E, P, N> {

	private final Log log = LogFactory.getLog(ConnectivityManager.class);

	/**
	 * Creates a gap pipe for the given trail. Missing end points are created
	 * as new PTPs; given end points are attached to the gap.
	 */
	private static final ConnectivityGap createConnectivityGap_aroundBody18(ConnectivityManagerImpl ajc$this,
			Pipe trail, PipeTerminationPoint ptpA, PipeTerminationPoint ptpZ, JoinPoint point) {
		// Creates a gap on the given trail. Any end that is not given gets a new PTP related with
		// PROVIDES, and a given end is related with ATTACHES. The A end is handled before the Z
		// end, and callers read relation 0 as A and relation 1 as Z.
		ajc$this.log.debug("",
				"Creating gap using connectivity manager impl.............................................");
		if (trail == null) {
			ajc$this.log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
		}
		boolean swapped = false;
		boolean defaultGap = false;
		if (ptpA == null && ptpZ == null) {
			defaultGap = true;
		}
		// The context is swapped only when the current business interaction is not a configuration
		// version. The flag records whether the swap happened so that only a swapped context is
		// restored at the end.
		if (!(UserEnvironmentFactory.getBusinessInteraction() instanceof PipeConfigurationVersion)) {
			swapped = ConnectivityUtils.swapContexts(false);
		}
		ConnectivityGap gap = ajc$this.makeConnectivityGap();
		// The gap id comes from the Pipe sequence, so gaps and ordinary pipes draw ids from the
		// same series.
		String gapId = String.valueOf(PersistenceHelper.makeSequenceGenerator()
				.next(SequenceHelper.getSequenceName(Pipe.class)));
		gap.setId(gapId);
		gap.setName("Gap");
		gap.setGapPipe(true);
		if (gap != null) {
			gap = ajc$this.createEntity(gap);
			if (gap == null) {
				ajc$this.log.validationException("", new IllegalArgumentException());
			}
		}
		// The identifier joins the trail id and the gap id, so trail "T7" and gap id 42 give
		// "T7-42".
		gap.setConnectivityIdentifier(trail.getId() + "-" + gapId);
		// A null A end makes a new PTP owned by the gap (PROVIDES) instead of attaching to an
		// existing one.
		if (ptpA == null) {
			// create and attach PTP
			PipeManager pipeManager = (PipeManager) PersistenceHelper.makePipeManager();
			PipeTerminationPoint tpA = pipeManager.makePipeTerminationPoint();
			tpA = ajc$this.createEntity(tpA);
			tpA.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator()
					.next(SequenceHelper.getSequenceName(PipeTerminationPoint.class))));
			if (tpA != null) {
				PipePipeTPRel relA = pipeManager.makePipePipeTPRel();
				relA = ajc$this.createEntity(relA);
				relA.setPipe(gap);
				relA.setPipeTerminationPoint(tpA);
				relA.setPipePipeTPRelType(PipePipeTPRelType.PROVIDES);
			}
		} else {
			// attach existing PTP
			gap = ajc$this.relatePipeterminationPoint(gap, ptpA, PipePipeTPRelType.ATTACHES);
		}
		// This mirrors the A end, so a call with both ends null gives a gap with two new PTPs.
		if (ptpZ == null) {
			// create and attach PTP
			PipeManager pipeManager = (PipeManager) PersistenceHelper.makePipeManager();
			PipeTerminationPoint tpZ = pipeManager.makePipeTerminationPoint();
			tpZ = ajc$this.createEntity(tpZ);
			tpZ.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator()
					.next(SequenceHelper.getSequenceName(PipeTerminationPoint.class))));
			if (tpZ != null) {
				PipePipeTPRel relA = pipeManager.makePipePipeTPRel();
				relA = ajc$this.createEntity(relA);
				relA.setPipe(gap);
				relA.setPipeTerminationPoint(tpZ);
				relA.setPipePipeTPRelType(PipePipeTPRelType.PROVIDES);
			}
		} else {
			// attach existing PTP
			gap = ajc$this.relatePipeterminationPoint(gap, ptpZ, PipePipeTPRelType.ATTACHES);
		}
		// Restore before returning, or the swapped context would stay in place for the rest of the
		// request.
		if (swapped) {
			// restore context
			ConnectivityUtils.swapContexts(true);
		}
		return gap;
	}

	/**
	 * Runs the extension point rules around the gap creation.
	 */
	private static final Object createConnectivityGap_aroundBody19$advice(ConnectivityManagerImpl ajc$this, Pipe trail,
			PipeTerminationPoint ptpA, PipeTerminationPoint ptpZ, JoinPoint thisJoinPoint,
			SpecBasedArgumentExtension ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1,
			JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
		// When mediator setup throws, or the mediator is not valid, the body runs directly with no
		// rules. BEFORE rules run ahead of the body and mark it as already run, so AFTER does not
		// run it again. INSTEAD rules replace the result with the context's return value. AFTER
		// rules see the body's result and may replace it.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(thisJoinPoint1, ajc$aspectInstance);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(ajc$aspectInstance,
					thisJoinPoint1, thisEnclosingJoinPointStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			AroundClosure closure = ajc$aroundClosure;
			result = createConnectivityGap_aroundBody18(ajc$this, trail, ptpA, ptpZ, thisJoinPoint);
			LogUtil.logAfter(thisJoinPoint1);
			return result;
		}
		if (!mediator.isValid()) {
			AroundClosure closure = ajc$aroundClosure;
			result = createConnectivityGap_aroundBody18(ajc$this, trail, ptpA, ptpZ, thisJoinPoint);
			LogUtil.logAfter(thisJoinPoint1);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// A method-execution join point runs the body here directly. Any other kind goes
			// through the rule context.
			if ("method-execution".equals(thisJoinPoint1.getKind())) {
				AroundClosure closure = ajc$aroundClosure;
				result = createConnectivityGap_aroundBody18(ajc$this, trail, ptpA, ptpZ, thisJoinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				AroundClosure closure = ajc$aroundClosure;
				result = createConnectivityGap_aroundBody18(ajc$this, trail, ptpA, ptpZ, thisJoinPoint);
			}
			// The result is handed to the context so AFTER rules can read and override it.
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(thisJoinPoint1);
		return result;
	}

	/**
	 * Resolves a gap by relating the known and the newly selected device
	 * interfaces through an inter-connection. A new gap is created on the
	 * other side unless the selected DI already carries a gap or is the
	 * trail's opposite end.
	 */
	private static final List createInterConnectionToResolveGap_aroundBody20(ConnectivityManagerImpl ajc$this,
			Pipe trail, ConnectivityGap gap, DeviceInterface knownDI, DeviceInterface newSelectedDI,
			boolean buildInterConnectionOnGapASide, JoinPoint point) {
		// Remember the current context so it can be restored at the end
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment()
				.getBusinessInteraction();
		// The order tells the caller which side the new gap is on. A-side calls return
		// [interconnection, new gap], and Z-side calls return [new gap, interconnection]. The new
		// gap appears only when one was created.
		List returnList = new ArrayList();

		// The finally block restores the context captured above and runs the policy check, even
		// when a validation error ends the method early.
		try {
			if (trail == null) {
				ajc$this.log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
			}
			if (gap == null) {
				ajc$this.log.validationException("connectivity.gapIsNull", new IllegalArgumentException());
			}
			if (knownDI == null || newSelectedDI == null) {
				ajc$this.log.validationException("connectivity.createTrailBoundInterConnection.deviceInterfaceIsNull",
						new IllegalArgumentException());
			}
			trail = (Pipe) ajc$this.connect(trail);
			gap = (ConnectivityGap) ajc$this.connect(gap);
			knownDI = (DeviceInterface) ajc$this.connect(knownDI);
			newSelectedDI = (DeviceInterface) ajc$this.connect(newSelectedDI);
			// Adding the interconnection is validated against the trail before any interconnection
			// is looked up or created.
			ajc$this.validateAddingInterConnection(trail, newSelectedDI);
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(trail);
			InterConnection ic = ajc$this.findInterConnection(knownDI, newSelectedDI);
			// Determine if the InterConnection exists. If it is a Trail Bound
			// InterConnection, it must not be associated with a Trail that is
			// different from the given one
			if (ic != null) {
				// An existing trail-bound interconnection is reused only if it has no trails or
				// already belongs to this trail. Interconnections with any other binding are
				// reused as they are.
				if (ic.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
					List trails = ajc$this.getTrails(ic);
					if (!Utils.isEmpty(trails) && !trails.contains(trail)) {
						ajc$this.log.validationException("connectivity.trailBoundAlreadyExists",
								new IllegalArgumentException());
					}
				}
			} else {
				// Create the Trail Bound InterConnection
				ic = ajc$this.createTrailBoundInterConnection(knownDI, newSelectedDI);
			}
			// Get the Trail DIs
			PipeTerminationPoint trailPTP_A = ((PipePipeTPRel) trail.getPipeTerminationPoints().get(0))
					.getPipeTerminationPoint();
			DeviceInterface trailDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_A);
			PipeTerminationPoint trailPTP_Z = ((PipePipeTPRel) trail.getPipeTerminationPoints().get(1))
					.getPipeTerminationPoint();
			DeviceInterface trailDI_Z = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_Z);
			AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();
			List diList = new ArrayList();
			List newGapPTPs = null;
			ConnectivityGap newGap = null;
			List gapPTPs = new ArrayList<PipePipeTPRel>();
			gapPTPs = gap.getPipeTerminationPoints();
			// The gap must have both end relations. Their types are kept so that a new gap can
			// inherit the type of the end it shares.
			if (Utils.isEmpty(gapPTPs) || gapPTPs.size() < 2) {
				ajc$this.log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
			}
			PipeTerminationPoint ptpA = ((PipePipeTPRel) gapPTPs.get(0)).getPipeTerminationPoint();
			// Get GapA Type; a new gap created on this side will take this
			// type.
			PipePipeTPRelType gapPTP_A_PipePipeTPRelType = ((PipePipeTPRel) gapPTPs.get(0)).getPipePipeTPRelType();
			PipeTerminationPoint ptpZ = ((PipePipeTPRel) gapPTPs.get(1)).getPipeTerminationPoint();
			// Get GapZ Type; a new gap created on this side will take this
			// type.
			PipePipeTPRelType gapPTP_Z_PipePipeTPRelType = ((PipePipeTPRel) gapPTPs.get(1)).getPipePipeTPRelType();
			// Check whether the PTP assigned to the selected DI already
			// carries a gap pipe
			DeviceInterfaceAssignment assignment = ajc$this.getDICurrentAssignment(newSelectedDI);
			boolean hasGapOnDI = false; // will be set true if a pipe on the
										// selected DI's PTP is a gap.
			PipeTerminationPoint channelTP = null;
			// Only PTP assignments are inspected. Any other kind of assignment leaves hasGapOnDI
			// false.
			if (assignment != null && (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint)) {
				channelTP = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment)
						.getPipeTerminationPointConsumer();
				if (channelTP != null) {
					PipeManager pipeManager = (PipeManager) PersistenceHelper.makePipeManager();
					HashSet pipes = pipeManager.getPipes(channelTP);
					if (!Utils.isEmpty(pipes)) {
						for (Object obj : pipes) {
							Pipe pipe = (Pipe) obj;
							// A pipe counts as a gap when either the flag is set or it is a
							// ConnectivityGap instance.
							if (pipe.getGapPipe() || pipe instanceof ConnectivityGap) {
								hasGapOnDI = true;
								break;
							}
						}
					}
				}
			}

			// Create a new gap only if needed and assign its new PTP to the
			// selected DI. If a new gap is created, set the respective gap PTP
			// type.
			if (buildInterConnectionOnGapASide) {
				boolean attachToA = false;
				PipeTerminationPoint newGapA = null;
				// If there is already a gap on the selected DI or trailDI_Z is
				// the same as the newly selected DI, there is no need to
				// create a new gap
				if (hasGapOnDI) {
					attachToA = true;
				} else if (trailDI_Z == newSelectedDI) {
					attachToA = true;
				}
				if (!attachToA) {
					// Switch context to the design version to create the gap
					ConnectivityUtils.switchContext(designVersion);
					// The new gap gets a fresh A PTP and shares the old gap's Z point. Its Z
					// relation, which starts as ATTACHES, is then given the old gap's Z type.
					newGap = ajc$this.createConnectivityGap(trail, null, ptpZ);
					// set type of existing Z point
					((PipePipeTPRel) newGap.getPipeTerminationPoints().get(1))
							.setPipePipeTPRelType(gapPTP_Z_PipePipeTPRelType);
					// Flush while still in the design version context, so the new gap is written
					// there before the context changes.
					ajc$this.flushTransaction();
					// The PTP-to-DI assignment is made under the secondary business interaction,
					// not the design version.
					ConnectivityUtils.switchContext(
							(BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
					newGapPTPs = PipeHelper.getEndPoints(newGap);
					newGapA = (PipeTerminationPoint) newGapPTPs.get(0);
					// Assign the TP to new DI
					diList.add(newSelectedDI);
					// The new gap's A end is assigned to the selected DI, so the open side of the
					// trail now ends at that interface.
					asignMgr.assignResourceToTerminationPoint(newGapA, diList, null, null);
					ajc$this.flushTransaction();
					// Switch back to the design version context
					ConnectivityUtils.switchContext(designVersion);
				}
				returnList.add(ic);
				if (newGap != null) {
					returnList.add(newGap);
				}
			} else {
				PipeTerminationPoint newGapZ = null;
				boolean attachToZ = false;
				// If there is already a gap on the selected DI or trailDI_A is
				// the same as the newly selected DI, there is no need to
				// create a new gap
				if (hasGapOnDI) {
					attachToZ = true;
				} else if (trailDI_A == newSelectedDI) {
					attachToZ = true;
				}
				if (!attachToZ) {
					// Switch context to the design version to create the gap
					ConnectivityUtils.switchContext(designVersion);
					// The new gap keeps the old gap's A point and gets a fresh Z PTP. The shared A
					// relation takes the old gap's A type.
					newGap = ajc$this.createConnectivityGap(trail, ptpA, null);
					// Set type of existing A point
					((PipePipeTPRel) newGap.getPipeTerminationPoints().get(0))
							.setPipePipeTPRelType(gapPTP_A_PipePipeTPRelType);
					ajc$this.flushTransaction();
					ConnectivityUtils.switchContext(
							(BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
					newGapPTPs = PipeHelper.getEndPoints(newGap);
					newGapZ = (PipeTerminationPoint) newGapPTPs.get(1);
					// Assign the TP to new DI
					diList.add(newSelectedDI);
					// The new gap's Z end is assigned to the selected DI.
					asignMgr.assignResourceToTerminationPoint(newGapZ, diList, null, null);
					ajc$this.flushTransaction();
					// Switch back to the design version context
					ConnectivityUtils.switchContext(designVersion);
				}
				if (newGap != null) {
					returnList.add(newGap);
				}
				returnList.add(ic);
			}
		} finally {
			// restore context
			ConnectivityUtils.switchContext(context);
			// The policy check runs after the context is restored, whether or not the body
			// completed.
			RequestPolicyHelper.checkPolicy();
		}
		return returnList;
	}

	/**
	 * Runs the extension point rules around the gap resolution.
	 */
	private static final Object createInterConnectionToResolveGap_aroundBody21$advice(ConnectivityManagerImpl ajc$this,
			Pipe trail, ConnectivityGap gap, DeviceInterface knownDI, DeviceInterface newSelectedDI,
			boolean buildInterConnectionOnGapASide, JoinPoint thisJoinPoint,
			SpecBasedArgumentExtension ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1,
			JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
		// This is the same rule sequence as for gap creation. With BEFORE rules the body runs
		// once, INSTEAD rules replace the result, and AFTER rules see and may replace it.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(thisJoinPoint1, ajc$aspectInstance);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(ajc$aspectInstance,
					thisJoinPoint1, thisEnclosingJoinPointStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			AroundClosure closure = ajc$aroundClosure;
			result = createInterConnectionToResolveGap_aroundBody20(ajc$this, trail, gap, knownDI, newSelectedDI,
					buildInterConnectionOnGapASide, thisJoinPoint);
			LogUtil.logAfter(thisJoinPoint1);
			return result;
		}
		if (!mediator.isValid()) {
			AroundClosure closure = ajc$aroundClosure;
			result = createInterConnectionToResolveGap_aroundBody20(ajc$this, trail, gap, knownDI, newSelectedDI,
					buildInterConnectionOnGapASide, thisJoinPoint);
			LogUtil.logAfter(thisJoinPoint1);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(thisJoinPoint1.getKind())) {
				AroundClosure closure = ajc$aroundClosure;
				result = createInterConnectionToResolveGap_aroundBody20(ajc$this, trail, gap, knownDI, newSelectedDI,
						buildInterConnectionOnGapASide, thisJoinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				AroundClosure closure = ajc$aroundClosure;
				result = createInterConnectionToResolveGap_aroundBody20(ajc$this, trail, gap, knownDI, newSelectedDI,
						buildInterConnectionOnGapASide, thisJoinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(thisJoinPoint1);
		return result;
	}
}
