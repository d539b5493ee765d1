package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.internal.container.ConnectivityGapResolvationData;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.util.Utils;

/**
 * Connectivity manager generic over the connectivity, pipe and network connectivity types it
 * handles. The method here matches one trail end point against a channel's end points while
 * resolving connectivity gaps.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
        extends  BaseInvManager implements ConnectivityManager<E, P, N> {

    /**
     * The logger is named for the ConnectivityManager interface, not for this implementation
     * class.
     */
    private final Log log = LogFactory.getLog(ConnectivityManager.class);

    /**
     * Find match point between trail points and channel points
     *
     * @param gapDataContainer  The gap resolution data
     * @param trail             The trail
     * @param fromPTPs          The trail point
     * @param channelPTP_As     The channel A points
     * @param channelPTP_Zs     The channel Z points
     * @param originalGaps      The original gaps
     * @return The found point
     */
    private PipeTerminationPoint findMatchPTP(ConnectivityGapResolvationData gapDataContainer, Pipe trail, List<PipeTerminationPoint> fromPTPs, List<PipeTerminationPoint> channelPTP_As, List<PipeTerminationPoint> channelPTP_Zs, List<ConnectivityGap> originalGaps, boolean isFromGroom) throws ValidationException {

        // Preconditions: fromPTPs and channelPTP_As must hold at least one point. channelPTP_Zs
        // may be null or empty, and then there is no Z side to match.
        if (Utils.isEmpty(fromPTPs) || Utils.isEmpty(channelPTP_As)) {
            log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
        }
        if (gapDataContainer == null) {
            log.validationException("connectivity.gapContainerInitialError", new IllegalArgumentException());
        }
        if (trail == null) {
            log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
        }
        if (Utils.isEmpty(originalGaps)) {
            log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
        }
        List<PipePipeTPRel> pipeTPs = new ArrayList<PipePipeTPRel>();
        pipeTPs = originalGaps.get(0).getPipeTerminationPoints();
        // The first original gap must have two end relations. Index 0 is taken as its A side and
        // index 1 as its Z side, and their relation types are kept for buildGaps.
        if (Utils.isEmpty(pipeTPs) || pipeTPs.size() < 2) {
            log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
        }
        PipeTerminationPoint gapPTP_A = pipeTPs.get(0).getPipeTerminationPoint();
        PipePipeTPRelType gapPTP_A_PipePipeTPRelType = pipeTPs.get(0).getPipePipeTPRelType();
        PipeTerminationPoint gapPTP_Z = pipeTPs.get(1).getPipeTerminationPoint();
        PipePipeTPRelType gapPTP_Z_PipePipeTPRelType = pipeTPs.get(1).getPipePipeTPRelType();
        PipeTerminationPoint fromPTP = null;
        // Only the first element of each list stands in for identity checks and attribute lookups.
        // Step 3 walks the full lists to pair interfaces.
        if (!Utils.isEmpty(fromPTPs)) {
            fromPTP = fromPTPs.get(0);
        }
        PipeTerminationPoint channelPTP_A = null;
        if (!Utils.isEmpty(channelPTP_As)) {
            channelPTP_A = channelPTP_As.get(0);
        }
        PipeTerminationPoint channelPTP_Z = null;
        if (!Utils.isEmpty(channelPTP_Zs)) {
            channelPTP_Z = channelPTP_Zs.get(0);
        }
        // Outputs are cleared first, so every return, including null, leaves no result from an
        // earlier call. Level 0 means no level was matched.
        gapDataContainer.setMatchedPTP(null);
        gapDataContainer.setPipe(null);
        gapDataContainer.setPipes(null);
        gapDataContainer.setLevelMatched(0);

        /**
         * fromPTP is the same as channel A/Z PTP, so no pipe is built
         */
        if (fromPTP == channelPTP_A) {
            // Comparison is by reference, so only the same point instance matches. The container
            // keeps the cleared values.
            return channelPTP_A;
        }
        if (fromPTP == channelPTP_Z) {
            return channelPTP_Z;
        }

        /**
        * 0. fromDI and channelDI
        */
        DeviceInterface channelDI_A = null;
        DeviceInterface channelDI_Z = null;
        // channelPTP_A is non-null by the precondition. The Z point may be absent, so its
        // interface is looked up only when present.
        channelDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(channelPTP_A);
        if (channelPTP_Z != null) {
            channelDI_Z = ConnectivityUtils.getTerminatedToDeviceInterface(channelPTP_Z);
        }


        /**
        * 1. LD at channel
        */
        LogicalDevice channelLD_A = null;
        LogicalDevice channelLD_Z = null;
        if (channelDI_A != null) {
            channelLD_A = channelDI_A.getParentLogicalDevice();
        }
        if (channelDI_Z != null) {
            channelLD_Z = channelDI_Z.getParentLogicalDevice();
        }


        /**
        * 1.5 PropertyLoc and networkentitycode at channel as attribute, because if LD not exist, we still can use assignment PTP's networkentitycode etc attrs.
        */
        PropertyLocation channelPropertyLoc_A = null;
        PropertyLocation channelPropertyLoc_Z = null;
        NetworkEntityCode channelEntityCode_A = null;
        NetworkEntityCode channelEntityCode_Z = null;
        //get pipe
        channelPTP_A.setIgnoreVersion(true);
        Set<PipePipeTPRel> pipePipeTPRels = channelPTP_A.getPipes();
        // The channel defaults to the first related pipe. If that is a gap, the loop takes the
        // first non-gap pipe. If every related pipe is a gap, channel ends as the last one. With
        // no relations at all, next() throws NoSuchElementException.
        Pipe channel = pipePipeTPRels.iterator().next().getPipe();
        if (channel instanceof ConnectivityGap){
            for (PipePipeTPRel pipePipeTPRel : pipePipeTPRels){
                channel = pipePipeTPRel.getPipe();
                if (!(channel instanceof ConnectivityGap)){
                    break;
                }
            }
        }
        channelPTP_A.setIgnoreVersion(false);
        // With a logical device, attributes come from the device. Without one, only a TDM channel
        // point supplies its own entity code and location. Other channel kinds leave both null.
        if (channelLD_A != null) {
            //LD/NEC exist,
            channelEntityCode_A = channelLD_A.getNetworkEntityCode();
            channelPropertyLoc_A = channelLD_A.getPropertyLocation();
        }
        else if (channel instanceof TDMChannel) {
            channelEntityCode_A = channelPTP_A.getNetworkEntityCode();
            channelPropertyLoc_A = channelPTP_A.getPropertyLocation();
        }
        
        if (channelLD_Z != null) {
            channelPropertyLoc_Z = channelLD_Z.getPropertyLocation();
            channelEntityCode_Z = channelLD_Z.getNetworkEntityCode();
        }
        else if (!Utils.isEmpty(channelPTP_Zs) && channelPTP_Zs.get(0) != null && channel instanceof TDMChannel) {
            channelEntityCode_Z = channelPTP_Z.getNetworkEntityCode();
            channelPropertyLoc_Z = channelPTP_Z.getPropertyLocation();
        }


        /**
        * 2. LD at trail
        */
        DeviceInterface fromDI = null;
        LogicalDevice fromLD = null;
        NetworkEntityCode fromEntityCode = null;
        PropertyLocation fromPropertyLoc = null;
        fromDI = ConnectivityUtils.getTerminatedToDeviceInterface(fromPTP);
        if (fromDI != null) {
            fromLD = fromDI.getParentLogicalDevice();
        }
        if (fromLD != null) {
            fromPropertyLoc = fromLD.getPropertyLocation();
            fromEntityCode = fromLD.getNetworkEntityCode();
        }
        else {
            // Without a logical device, fromPTP must have at least one pipe relation. Only its
            // first relation decides whether the point's own attributes are used.
            Pipe fromChannel = ((PipePipeTPRel)fromPTP.getPipes().iterator().next()).getPipe();
            if (fromChannel instanceof TDMChannel) {
                fromEntityCode = fromPTP.getNetworkEntityCode();
                fromPropertyLoc = fromPTP.getPropertyLocation();
            }
        }

        /**
         * only chck fromPTP to trail A/Z PTP, channelA/Z PTP do not need
         */
        DeviceInterface trailDI_A = null;

        // Applies when fromPTP is one of the gap's end points and no location was found. The
        // trail's end points then supply the attributes. The interface lookup always uses trail
        // point 0, but attributes taken from the point itself come from trail point 0 for gap A
        // and trail point 1 for gap Z.
        if (fromPropertyLoc == null && trail != null && ( fromPTP == gapPTP_A || fromPTP == gapPTP_Z)) {
            PipeTerminationPoint trailPTP_A = ((PipePipeTPRel)trail.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
            boolean isVirtuallyTerminated = false;
            // Only the first pending or assigned assignment is examined. A virtual termination
            // skips the interface lookup, and the point's own attributes are used.
            List<Assignment> diAssignments = ConnectivityUtils.getEndPointAssignments(trailPTP_A, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(diAssignments)){
                Assignment assignment = diAssignments.iterator().next();
                if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint){
                    if (((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getIsVirtualTermination()){
                        isVirtuallyTerminated = true;
                    }
                }
            }
            if (!isVirtuallyTerminated) {
                fromDI = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_A);
                if (fromDI != null) {
                    // Remembered so step 3 can still pair an interface when none of fromPTPs
                    // terminates on one.
                    trailDI_A = fromDI;
                    fromLD = fromDI.getParentLogicalDevice();
                    if (fromLD != null) {
                        fromPropertyLoc = fromLD.getPropertyLocation();
                        fromEntityCode = fromLD.getNetworkEntityCode();
                    }
                    else {
                        if (fromPTP == gapPTP_A) {
                            fromEntityCode = trailPTP_A.getNetworkEntityCode();
                            fromPropertyLoc = trailPTP_A.getPropertyLocation();
                        }
                        if (fromPTP == gapPTP_Z) {
                            fromEntityCode = ((PipePipeTPRel)trail.getPipeTerminationPoints().get(1)).getPipeTerminationPoint().getNetworkEntityCode();
                            fromPropertyLoc = ((PipePipeTPRel)trail.getPipeTerminationPoints().get(1)).getPipeTerminationPoint().getPropertyLocation();
                        }
                    }
                }
                else {
                    if (fromPTP == gapPTP_A) {
                        fromEntityCode = trailPTP_A.getNetworkEntityCode();
                        fromPropertyLoc = trailPTP_A.getPropertyLocation();
                    }
                    if (fromPTP == gapPTP_Z) {
                        fromEntityCode = ((PipePipeTPRel)trail.getPipeTerminationPoints().get(1)).getPipeTerminationPoint().getNetworkEntityCode();
                        fromPropertyLoc = ((PipePipeTPRel)trail.getPipeTerminationPoints().get(1)).getPipeTerminationPoint().getPropertyLocation();
                    }
                }
            }
            else {
                if (fromPTP == gapPTP_A) {
                    fromEntityCode = trailPTP_A.getNetworkEntityCode();
                    fromPropertyLoc = trailPTP_A.getPropertyLocation();
                }
                if (fromPTP == gapPTP_Z) {
                    fromEntityCode = ((PipePipeTPRel)trail.getPipeTerminationPoints().get(1)).getPipeTerminationPoint().getNetworkEntityCode();
                    fromPropertyLoc = ((PipePipeTPRel)trail.getPipeTerminationPoints().get(1)).getPipeTerminationPoint().getPropertyLocation();
                }
            }
        }

        DeviceInterface trailDI_Z = null;
        boolean onTrailZ = false;
        // Applies when channel A has no location and there is no Z point. Trail point 1 then
        // stands in for the channel side. If it terminates on an interface with a device, that
        // device becomes channelLD_A for the step 3 comparison. Otherwise its attributes are
        // written into the from variables and replace any set above.
        if (channelPropertyLoc_A == null && channelPTP_Z == null) {
            PipeTerminationPoint trailPTP_Z = ((PipePipeTPRel)trail.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
            boolean isVirtuallyTerminated = false;
            List<Assignment> diAssignments = ConnectivityUtils.getEndPointAssignments(trailPTP_Z, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(diAssignments)){
                Assignment assignment = diAssignments.iterator().next();
                if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint){
                    if (((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getIsVirtualTermination()){
                        isVirtuallyTerminated = true;
                    }
                }
            }
            if (!isVirtuallyTerminated) {
                channelDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(trailPTP_Z);
                if (channelDI_A != null) {
                    trailDI_Z = channelDI_A;
                    // Lets step 3 use trailDI_Z when no channel A point terminates on an
                    // interface.
                    onTrailZ = true;
                }
                if (channelDI_A != null) {
                    channelLD_A = channelDI_A.getParentLogicalDevice();
                    if (channelLD_A != null) {
                        channelPropertyLoc_A = channelLD_A.getPropertyLocation();
                        channelEntityCode_A = channelLD_A.getNetworkEntityCode();
                    }
                    else {
                        fromEntityCode = trailPTP_Z.getNetworkEntityCode();
                        fromPropertyLoc = trailPTP_Z.getPropertyLocation();
                    }
                }
                else {
                    fromEntityCode = trailPTP_Z.getNetworkEntityCode();
                    fromPropertyLoc = trailPTP_Z.getPropertyLocation();
                }
            }
            else {
                fromEntityCode = trailPTP_Z.getNetworkEntityCode();
                fromPropertyLoc = trailPTP_Z.getPropertyLocation();
            }
        }

        /**
        * Build two different candiate return value (return list of pipe and setPpipe of gapDataContainer)
        * Final return value just depends on return result.
        */
        List<Pipe> returnPipes = new ArrayList<Pipe>();
        /**
        * 3. from LD same as channel's LD. Need to create jumper/CC.
        */
        if (fromLD != null) {
            // fromDI is reassigned on each pass, so after the loop it holds the lookup for the
            // last point and may be null even when fromDIs is not empty.
            List<DeviceInterface> fromDIs = new ArrayList<DeviceInterface>();
            for(PipeTerminationPoint ptp : fromPTPs) {
                fromDI = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
                if (fromDI != null) {
                    fromDIs.add(fromDI);
                }
            }
            if (Utils.isEmpty(fromDIs) && trailDI_A != null) {
                fromDIs.add(trailDI_A);
                fromDI = trailDI_A;
            }


            List<DeviceInterface> channelDI_As = new ArrayList<DeviceInterface>();
            for(PipeTerminationPoint ptp : channelPTP_As) {
                channelDI_A = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
                if (channelDI_A != null) {
                    channelDI_As.add(channelDI_A);
                }
                // This runs inside the loop. If the first channel A point has no interface and
                // trail Z stood in above, trailDI_Z is used and the remaining points are not
                // examined.
                if (Utils.isEmpty(channelDI_As) && onTrailZ) {
                    channelDI_As.add(trailDI_Z);
                    channelDI_A = trailDI_Z;
                    break;
                }
            }


            List<DeviceInterface> channelDI_Zs = new ArrayList<DeviceInterface>();
            if (!Utils.isEmpty(channelPTP_Zs)) {
                for(PipeTerminationPoint ptp : channelPTP_Zs) {
                    channelDI_Z = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
                    if (channelDI_Z != null) {
                        channelDI_Zs.add(channelDI_Z);
                    }
                }
            }

            // Both ends sit on the same logical device, so they are joined inside it by a jumper
            // or cross-connects rather than by a gap.
            if (fromLD == channelLD_A) {
                InterConnection jumper;
                boolean createCC = true;
                // A shared parent interface means no cross-connect is built. When grooming, any
                // interface-bound interconnection on fromDI also suppresses it. createCC only
                // affects the non-root branch below.
                if (fromDI.getParentInterface() != null && channelDI_A.getParentInterface() != null && fromDI.getParentInterface().equals(channelDI_A.getParentInterface())) {
                    createCC = false;
                }
                if (isFromGroom) {
                    Set<InterConnection> ics = fromDI.getInterConnections();
                    if (!Utils.isEmpty(ics)) {
                        for (Iterator icsItrerator = ics.iterator(); icsItrerator.hasNext(); ) {
                            InterConnection ic = (InterConnection)icsItrerator.next();
                            if (InterConnectionLifeCycleBinding.INTERFACE_BOUND.equals(ic.getLifeCycleBinding())) {
                                createCC = false;
                                break;
                            }
                        }
                    }
                }
                // Two root-level interfaces on a non-packet channel get a trail-bound physical
                // jumper. An existing interconnection is reused unless it is already trail-bound,
                // which is reported. The single pipe goes to setPipe, and the level stays 0.
                if (DeviceUtils.isRootLevelDeviceInterface(fromDI) && DeviceUtils.isRootLevelDeviceInterface(channelDI_A) && !(channel instanceof PacketConnectivity)) {
                    if (fromPropertyLoc != null && fromPropertyLoc.equals(fromPropertyLoc)) {
                        if ((jumper = findInterConnection((Mappable) fromDI, (Mappable) channelDI_A)) == null) {
                            jumper = createPhysicalJumper(fromDI, channelDI_A, InterConnectionLifeCycleBinding.TRAIL_BOUND);
                        } else if (jumper.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                            log.validationException("connectivity.jumper.trailboundJumperAlreadyExists", new IllegalArgumentException(), new Object[]{ fromDI.getDisplayInfo(), channelDI_A.getDisplayInfo() });
                        }
                        gapDataContainer.setPipe(jumper);
                        return channelPTP_A;
                    }
                }
                else {
                    if (createCC) {
                        List<InterConnection> ics = null;
                        // An existing physical jumper between the root interfaces is reused unless
                        // it is trail-bound. Any other kind of interconnection, or none, leads to
                        // new cross-connects.
                        InterConnection ic = findInterConnection((Mappable) getRootDeviceInterface(fromDIs.get(0)), (Mappable) getRootDeviceInterface(channelDI_As.get(0)));
                        if (ic == null || !(ic instanceof PhysicalJumper)) {
                            ics = buildCrossConnects(trail, fromDIs, channelDI_As, fromPTP, channelPTP_A);
                        }
                        else {
                            if (ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                                log.validationException("connectivity.createJumper.duplicateJumper", new IllegalArgumentException(), new Object[]{getRootDeviceInterface(fromDI).getDisplayInfo(), getRootDeviceInterface(channelDI_A).getDisplayInfo()});
                            } else {
                                // The shared jumper is listed once per interface pair. For
                                // example, 3 from-interfaces and 2 channel interfaces give a list
                                // of 2 entries, both pointing to the same jumper.
                                int size =  fromDIs.size() > channelDI_As.size() ? channelDI_As.size() : fromDIs.size();
                                ics = new ArrayList<InterConnection>(size);
                                for (int i = 0; i < size; i++) {
                                    ics.add(ic);
                                }
                            }
                        }
                        returnPipes.addAll(ics);
                        gapDataContainer.setPipes(returnPipes);
                        // Level 1 marks a match made on the same device through interconnections.
                        gapDataContainer.setLevelMatched(1);
                        return channelPTP_As.get(0);
                    }
                }
            }
            else if (fromLD == channelLD_Z) {
                InterConnection jumper;
                boolean createCC = true;
                if (fromDI.getParentInterface() != null && channelDI_Z.getParentInterface() != null && fromDI.getParentInterface().equals(channelDI_Z.getParentInterface())) {
                    createCC = false;
                }
                if (isFromGroom) {
                    Set<InterConnection> ics = fromDI.getInterConnections();
                    if (!Utils.isEmpty(ics)) {
                        for (Iterator icsItrerator = ics.iterator(); icsItrerator.hasNext(); ) {
                            InterConnection ic = (InterConnection)icsItrerator.next();
                            if (InterConnectionLifeCycleBinding.INTERFACE_BOUND.equals(ic.getLifeCycleBinding())) {
                                createCC = false;
                                break;
                            }
                        }
                    }
                }
                if (DeviceUtils.isRootLevelDeviceInterface(fromDI) && DeviceUtils.isRootLevelDeviceInterface(channelDI_Z) && !(channel instanceof PacketConnectivity)) {
                    if (fromPropertyLoc != null && fromPropertyLoc.equals(fromPropertyLoc)) {
                        if ((jumper = findInterConnection((Mappable) fromDI, (Mappable) channelDI_Z)) == null) {
                            jumper = createPhysicalJumper(fromDI, channelDI_Z, InterConnectionLifeCycleBinding.TRAIL_BOUND);
                        } else if (jumper.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                            log.validationException("connectivity.jumper.trailboundJumperAlreadyExists", new IllegalArgumentException(), new Object[]{ fromDI.getDisplayInfo(), channelDI_Z.getDisplayInfo() });
                        }
                        gapDataContainer.setPipe(jumper);
                        return channelPTP_Z;
                    }
                }
                else {
                    if (createCC) {
                        List<InterConnection> ics = null;
                        InterConnection ic = findInterConnection((Mappable) getRootDeviceInterface(fromDIs.get(0)), (Mappable) getRootDeviceInterface(channelDI_Zs.get(0)));
                        if (ic == null || !(ic instanceof PhysicalJumper)) {
                            ics = buildCrossConnects(trail, fromDIs, channelDI_Zs, fromPTP, channelPTP_Z);
                        } else {
                            if (ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                                log.validationException("connectivity.createJumper.duplicateJumper", new IllegalArgumentException(), new Object[]{getRootDeviceInterface(fromDI).getDisplayInfo(), getRootDeviceInterface(channelDI_Z).getDisplayInfo()});
                            } else {
                                int size =  fromDIs.size() > channelDI_Zs.size() ? channelDI_Zs.size() : fromDIs.size();
                                ics = new ArrayList<InterConnection>(size);
                                for (int i = 0; i < size; i++) {
                                    ics.add(ic);
                                }
                            }
                        }
                        returnPipes.addAll(ics);
                        gapDataContainer.setPipes(returnPipes);
                        gapDataContainer.setLevelMatched(1);
                        return channelPTP_Zs.get(0);
                    }
                }
            }
        }
        /**
        * 4. from NE/property location matches the channel's. Need to create Gap.
        */
        if (fromEntityCode == null && fromPropertyLoc == null) {
            return null;
        }
        // Entity codes are compared with equals, but locations by reference. Level 2 is set
        // whenever the entity codes match, even if the locations match too. Level 3 means only the
        // location matched.
        if ((fromEntityCode != null && fromEntityCode.equals(channelEntityCode_A)) || (fromPropertyLoc != null && fromPropertyLoc == (channelPropertyLoc_A))) {
            // The direction flag is true only when fromPTP is gap A. The relation type is gap A's
            // type in that case, gap Z's type when the channel A point is gap Z, and null
            // otherwise.
            List<Pipe> newGaps = buildGaps(trail, fromPTPs, channelPTP_As, fromPTP == gapPTP_A, fromPTP == gapPTP_A? gapPTP_A_PipePipeTPRelType : (channelPTP_A == gapPTP_Z? gapPTP_Z_PipePipeTPRelType : null));
            returnPipes.addAll(newGaps);
            gapDataContainer.setPipes(returnPipes);
            if (fromEntityCode != null && fromEntityCode.equals(channelEntityCode_A)) {
                gapDataContainer.setLevelMatched(2);
            } else {
                gapDataContainer.setLevelMatched(3);
            }
            return channelPTP_As.get(0);
        } else if ((fromEntityCode != null && fromEntityCode.equals(channelEntityCode_Z)) || (fromPropertyLoc != null && fromPropertyLoc == channelPropertyLoc_Z)) {
            // For a Z-side match, gaps are always built with the flag true and gap A's relation
            // type.
            List<Pipe> newGaps = buildGaps(trail, fromPTPs, channelPTP_Zs, true, gapPTP_A_PipePipeTPRelType);
            returnPipes.addAll(newGaps);
            gapDataContainer.setPipes(returnPipes);
            if (fromEntityCode != null && fromEntityCode.equals(channelEntityCode_Z)) {
                gapDataContainer.setLevelMatched(2);
            } else {
                gapDataContainer.setLevelMatched(3);
            }
            return channelPTP_Z;
        }
        // This point is also reached when the same-device step 3 branches fall through without
        // returning. In that case the container still holds the cleared values and level 0.
        return null;
    }
}
