package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.impl.LogicalDeviceDeleter;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Connectivity operations for trails of type E. Validation failures are reported through
 * log.validationException with a message key and display arguments.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {

    private final Log log = LogFactory.getLog(ConnectivityManager.class);

    /**
     * Unassigns and deletes flow interface associated to an A-End or Z-End Termination Point, if required.
     * @param connectivity a connectivity
     * @param flowInterface a Flow Interface
     * @param endpoint a connectivity endpoint
     * @return a connectivity
     * @throws ValidationException
     */
    @Override
    public E unassignAndDeleteFlowInterface(E connectivity, FlowInterface flowInterface, ConnectivityEndpoint endpoint) throws ValidationException {

        // Both business interactions are captured before the try so the finally block can restore
        // them on every exit path, including after switchContext(null) below or an exception from
        // any unassign step.
        BusinessInteraction primaryContext = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        BusinessInteraction secondaryContext = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getSecondaryBusinessInteraction();
        try {

            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivity);

            List<PipeConfigurationItem> items = new ArrayList<>();

            // Any endpoint other than A_ENDPOINT, null included, is handled as the Z end.
            if (ConnectivityEndpoint.A_ENDPOINT.equals(endpoint)) {

                PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(connectivity);

                items = PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(designVersion, aEndPoint, true);

            } else {

                PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(connectivity);

                items = PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(designVersion, zEndPoint, false);

            }

            // A set, so a flow identifier reached through several child items is unassigned only
            // once.
            Set<FlowIdentifier> flowIdentifiers = new HashSet<>();

            // With no enabling items, no flow identifier is unassigned, but the device interface
            // is still unassigned below.
            if (!Utils.isEmpty(items)) {

                //Only the first item enabled by the termination point is inspected
                PipeConfigurationItem termItem = items.get(0);
                for (PipeConfigurationItem childItem : termItem.getChildConfigItems()) {

                    if (childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {

                        flowIdentifiers.add(((FlowIdentifierAssignmentToPipe) childItem.getToEntity()).getFlowIdentifier());
                    }
                }
            }

            //Unassign the Flow Identifiers assigned at this endpoint of the Connectivity
            for (FlowIdentifier flowIdentifier : flowIdentifiers) {

                unassignFlowIdentifierFromConnectivity(connectivity, flowIdentifier, endpoint);

            }

            // Flow identifiers at this endpoint are released first, and only then is the flow
            // interface unassigned from the endpoint.
            connectivity = unassignDeviceInterface(connectivity, flowInterface, endpoint, false);

            // The returned instance replaces the argument, and the interconnections and
            // assignments below are read from it rather than from the caller's object.
            flowInterface = (FlowInterface) flowInterface.connect();
            Set<InterConnection> interConns = flowInterface.getInterConnections();

            //If there is a Cross Connect, return the Connectivity trail without deleting the Flow Interface
            if (!Utils.isEmpty(interConns)) {
                // Only the first interconnection is checked; if it is a cross connect, the flow
                // interface is kept even when it has no assignments left.
                InterConnection ic = interConns.iterator().next();

                if (ic instanceof CrossConnect) {

                    return connectivity;
                }
            }

            // The flow interface is deleted only when nothing is still ASSIGNED or
            // PENDING_UNASSIGN on it, so any remaining consumer keeps it alive.
            List<Assignment> assignments = ConnectivityUtils.getResourceAssignments(flowInterface, AssignmentState.ASSIGNED, AssignmentState.PENDING_UNASSIGN);

            if (Utils.isEmpty(assignments)) {

                // Clears the business interaction context so the flow interface deletion below
                // runs with none set; the finally block puts the primary and secondary contexts
                // back.
                ConnectivityUtils.switchContext(null);

                // Deletion is skipped when any earlier step, such as the unassignments above, has
                // recorded error feedback; the flow interface then stays in place.
                if (!FeedbackProviderImpl.hasErrors()) {

                    LogicalDeviceDeleter logicalDeviceDeleter = new LogicalDeviceDeleter();
                    List<FlowInterface> flowInterfaces = new ArrayList<>();
                    flowInterfaces.add(flowInterface);

                    // The flag is set before deleteFlowInterface is called, so this deletion is
                    // made as a soft delete.
                    logicalDeviceDeleter.setSoftDeleteFlowInterfaces(true);

                    logicalDeviceDeleter.deleteFlowInterface(flowInterfaces);

                    // The deletion is flushed before the finally block switches the context back.
                    flushTransaction();
                }

            }

        } finally {

            ConnectivityUtils.switchContext(primaryContext);
            UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryContext);

        }

        return connectivity;
    }

    /**
     * Validates if the bit rate of two flow interfaces are the same.
     * @param fromFlowInterface
     * @param toFlowInterface
     * @throws ValidationException
     */
    private void validateFlowInterfaceBitRate(final FlowInterface fromFlowInterface, final FlowInterface toFlowInterface) throws ValidationException {

        boolean equal = isEqualFlowInterfaceBitRates(fromFlowInterface, toFlowInterface);

        if (!equal) {
            // The labels are used only in the message. intValue drops any fraction, so a rate of
            // 2.5 appears as 2, while the comparison above used the full amount.
            String fromBitRateLabel = fromFlowInterface.getFlowInterfaceBitRate().intValue() + " " + fromFlowInterface.getFlowInterfaceBitRateUoM().getId();
            String toBitRateLabel = toFlowInterface.getFlowInterfaceBitRate().intValue() + " " + toFlowInterface.getFlowInterfaceBitRateUoM().getId();
            log.validationException("connectivity.flowInterfaceBitRatesDoNotMatch", new IllegalArgumentException(), new Object[]{fromFlowInterface.getDisplayInfo(),
                        fromBitRateLabel, toFlowInterface.getDisplayInfo(), toBitRateLabel});
        }

    }

    /**
     * Checks if the bit rate of the two flow interfaces are the same.
     *
     * @param fromFlowInterface
     * @param toFlowInterface
     * @return true if the flow interface bit rates are the same, otherwise false.
     * @throws ValidationException
     */
    private boolean isEqualFlowInterfaceBitRates(final FlowInterface fromFlowInterface, final FlowInterface toFlowInterface) throws ValidationException {

        // Each amount is paired with its own unit of measure, so the comparison is made on amount
        // and unit together rather than on the raw numbers.
        CapacityAmount fromCapacityAmount = new CapacityAmount(fromFlowInterface.getFlowInterfaceBitRate(), fromFlowInterface.getFlowInterfaceBitRateUoM());
        CapacityAmount toCapacityAmount = new CapacityAmount(toFlowInterface.getFlowInterfaceBitRate(), toFlowInterface.getFlowInterfaceBitRateUoM());

        boolean equal = new CapacityUtilities().isCapacityAmountsEqual(fromCapacityAmount, toCapacityAmount);

        return equal;
    }

    /**
     * Check for any Packet over Packet connectivity in the path segments, if the connectivity is either Packet or Stand Alone Service.
     * while crossing from one packet layer to another, we need to ensure both ends of the connectivity is terminated to the Flow Interface
     * on the network devices.
     *
     * @param connectivityTrail A connectivity whose endpoints needs to be checked, if the connectivity is packet/standalone service based.
     * @param segmentList Path segments of the connectivity.
     */
    private void validateTerminationsForPacketOverPacket(E connectivityTrail, List<List<Pipe>> segmentList) throws ValidationException {

        // Only packet or stand-alone service trails are checked; any other trail returns without
        // validation.
        if (ConnectivityUtils.isPacketConnectivity(connectivityTrail) || ConnectivityUtils.isStandAloneServiceConnectivity(connectivityTrail)) {
            for (List<Pipe> segments : segmentList) {
                for (Pipe pipe : segments) {
                    if (pipe instanceof Connectivity && ConnectivityUtils.isPacketConnectivity((Connectivity) pipe)) {

                        // The endpoints depend only on the trail, so every packet pipe in the
                        // segments repeats the same check against the same two terminations.
                        PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(connectivityTrail);
                        PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(connectivityTrail);

                        List<DeviceInterface> aSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                        List<DeviceInterface> zSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);

                        // Only the first terminating interface on each side is looked at. A side
                        // with no ASSIGNED or PENDING_ASSIGN termination stays null.
                        DeviceInterface aDi = null;
                        if (!Utils.isEmpty(aSideDIs)) {
                            aDi = aSideDIs.iterator().next();
                        }

                        DeviceInterface zDi = null;
                        if (!Utils.isEmpty(zSideDIs)) {
                            zDi = zSideDIs.iterator().next();

                        }

                        // A side fails only when it is terminated on something other than a flow
                        // interface; an unterminated side passes.
                        if ((aDi != null && !(aDi instanceof FlowInterface)) || (zDi != null && !(zDi instanceof FlowInterface))) {

                            log.validationException("connectivity.notTerminatedOnFlowInterface", new IllegalArgumentException(), new Object[]{((Connectivity) pipe).getConnectivityIdentifier(), connectivityTrail.getConnectivityIdentifier()});
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether there is already a Flow Interface terminated at the selected endpoint.
     * @param di a Device Interface
     * @param connectivity a connectivity
     * @param endPoint a connectivity endpoint
     * @return a FlowInterface, or null if none exists
     * @throws ValidationException
     */
    private FlowInterface checkIfFlowInterfaceAlreadyExists(DeviceInterface di, E connectivity, ConnectivityEndpoint endPoint) throws ValidationException {

        // Two lookups are made in order: first the endpoint's current termination, then the cross
        // connects under di. Null is returned when neither finds a flow interface.
        FlowInterface flowInterface = null;
        PipeTerminationPoint ptp = null;

        if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {

            ptp = ConnectivityUtils.getAEndPoint(connectivity);

        } else {

            ptp = ConnectivityUtils.getZEndPoint(connectivity);

        }

        // PENDING_UNASSIGN is included, so a flow interface that is being released from this
        // endpoint is still returned.
        List<DeviceInterface> terminatingDis = ConnectivityUtils.getTerminatedToDeviceInterfaces(ptp, AssignmentState.PENDING_ASSIGN, AssignmentState.ASSIGNED, AssignmentState.PENDING_UNASSIGN);

        if (!Utils.isEmpty(terminatingDis)) {

            DeviceInterface deviceInterface = terminatingDis.get(0);

            // It is returned only if it is a flow interface whose parent is di. A termination on
            // any other interface falls through to the sub-interface scan.
            if (deviceInterface instanceof FlowInterface && di.equals(deviceInterface.getParentInterface())) {

                flowInterface = (FlowInterface) deviceInterface;

                return flowInterface;
            }
        }

        for (DeviceInterface subDi : di.getSubInterfaces()) {

            if (!(subDi instanceof FlowInterface)) {

                continue;
            }

            Set<InterConnection> interConns = subDi.getInterConnections();

            if (Utils.isEmpty(interConns)) {

                continue;
            }

            // Only the first interconnection of each sub-interface is inspected.
            InterConnection ic = interConns.iterator().next();

            if (!(ic instanceof CrossConnect)) {

                continue;
            }

            PipeAssignment assignment = ic.getCurrentAssignment();

            if (assignment != null && assignment instanceof PipeAssignmentToPipe) {

                PipeAssignmentToPipe pipeAssignment = (PipeAssignmentToPipe) assignment;
                Pipe pipe = pipeAssignment.getConsumer();

                // A sub-interface matches when its cross connect is currently assigned with this
                // connectivity as consumer; the first match ends the scan.
                if (pipe != null && pipe.equals(connectivity)) {

                    flowInterface = (FlowInterface) subDi;

                    break;
                }
            }
        }

        return flowInterface;
    }

    /**
     * Checks if the path segment is empty or has any mixed layers.
     * @param pathSegments List of segments of a connectivity.
     */
    private void validatePathSegments(List<List<Pipe>> pathSegments) throws ValidationException {

        if (Utils.isEmpty(pathSegments)) {

            log.validationException("connectivity.emptyPathSegments", new IllegalArgumentException());
        } else {

            boolean isGapOrInterConnection = false;
            boolean isConnectivity = false;

            for (List<Pipe> pathSegment : pathSegments) {

                // Each segment must hold at least one pipe. Its first pipe alone decides whether
                // the whole segment counts as a gap/interconnection or as connectivity.
                if (ConnectivityUtils.isGapOrInterConnection(pathSegment.get(0))) {

                    isGapOrInterConnection = true;
                } else {

                    isConnectivity = true;
                }

                //If the path contains both gaps/interconnections and actual assignable pipes, then we've got mixed layers in the path
                if (isGapOrInterConnection && isConnectivity) {

                    // This is raised on the first segment whose kind differs from an earlier one;
                    // for example, segments [gap], [connectivity] fail on the second. A list of
                    // only gaps or only connectivities passes.
                    log.validationException("connectivity.pipesAndGaps", new IllegalArgumentException());
                }
            }
        }

    }

    /**
     * Filter the connectivities from the path segments and re-assign the matching channel(s) to the connectivity path,
     * if the connectivity has facility/channel pipes as one of its layer supports.
     * And add pipes belonging to the other layers, as they are.
     *
     * @param connectivityPath connectivity path item into which the pipes eventually needs to be assigned.
     * @param pathSegments Path segments of the connectivity.
     * @return List of channels and pipes from other layers as applicable.
     */
    private List<Pipe> filterConnectivities(Connectivity connectivityTrail, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, List<Pipe> pathSegments) throws ValidationException {

        // One entry is added per accepted segment pipe, in input order. A pipe that is not
        // accepted raises a validation error instead.
        List<Pipe> channels = new ArrayList<>(pathSegments.size());

        PipeManager pipeManager = PersistenceHelper.makePipeManager();

        for (Pipe connectivity : pathSegments) {

            boolean isValidConnectivity = false;

            if (connectivity instanceof MultiplexedFacility) {

                isValidConnectivity = true;

                //check if selected facility is still not in use in the connectivity path
                validateDuplicateFacility(connectivityPath, connectivity);

                validateSameRateCode(connectivityTrail, connectivity);

                Pipe channel = null;
                List<PipeConfigurationItem> enablingFacilityItems = findEnablingFacilityItems(designVersion, connectivity);

                if (!Utils.isEmpty(enablingFacilityItems)) {

                    for (PipeConfigurationItem facilityItem : enablingFacilityItems) {

                        // The first child of each enabling facility item is expected to hold the
                        // PipeAssignmentToPipe whose resource is the channel.
                        PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) facilityItem.getChildConfigItems().get(0).getToEntity();

                        // Assignments that are PENDING_UNASSIGN or UNASSIGNED are skipped, so a
                        // channel leaving the design is not picked again; the first active one
                        // wins.
                        if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN && assignment.getAdminState() != AssignmentState.UNASSIGNED) {

                            channel = (Pipe) assignment.getResource();
                            break;
                        }
                    }

                }

                // When the design version has no active channel on this facility, this falls back
                // to a channel on the facility that matches the trail rate code.
                if (channel == null) {

                    channel = ConnectivityUtils.findMatchingChannel((Connectivity) connectivity, ConnectivityUtils.getRateCode(connectivityTrail), null);
                }

                if (channel != null) {

                    channels.add(channel);
                } else {

                    log.validationException("connectivity.noMatchingChannelFound", new IllegalArgumentException(), connectivity.getDisplayInfo());
                }

            } else if (connectivity instanceof MultiplexedChannel) {

                isValidConnectivity = true;

                // For a channel, the rate code and duplicate checks run against its parent
                // facility rather than the channel itself.
                validateSameRateCode(connectivityTrail, pipeManager.getParentPipe(connectivity));

                //check if selected channel is still not in use in the connectivity path
                validateDuplicateFacility(connectivityPath, pipeManager.getParentPipe(connectivity));

                isChannelAvailable(connectivity, connectivityTrail);

                validateChannelCapacity(connectivity, ConnectivityUtils.getRateCode(connectivityTrail));

                channels.add(connectivity);

            } else { //neither a multiplexed facility nor a multiplexed channel

                // A pipe that is neither kind is accepted only when it has a signal termination
                // point. With capacity provided it is handled like a facility, and without it like
                // a channel.
                SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();

                //is a pipe and has capacity provided
                if (!Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) != null) {

                    validatePipeTerminationsOnNetworkDevice(connectivity);

                    isValidConnectivity = true;

                    //check if selected facility is still not in use in the connectivity path
                    validateDuplicateFacility(connectivityPath, connectivity);

                    validateSameRateCode(connectivityTrail, connectivity);

                    Pipe channel = null;
                    List<PipeConfigurationItem> enablingFacilityItems = findEnablingFacilityItems(designVersion, connectivity);

                    if (!Utils.isEmpty(enablingFacilityItems)) {

                        for (PipeConfigurationItem facilityItem : enablingFacilityItems) {

                            PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) facilityItem.getChildConfigItems().get(0).getToEntity();

                            if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN && assignment.getAdminState() != AssignmentState.UNASSIGNED) {

                                channel = (Pipe) assignment.getResource();
                                break;
                            }
                        }

                    }

                    if (channel != null) {

                        channels.add(channel);
                    } else { //request Inventory to build the channels

                        //only the first capacity required entry is used
                        PipeCapacityRequired capReq = connectivityTrail.getCapacityRequired().iterator().next();

                        List<Pipe> pipeChannels = pipeManager.buildChannelPipes(connectivityTrail, connectivity, capReq.getAmountRequired(), capReq.getUnitOfMeasure(), capReq.getCapacityQuantity());

                        if (Utils.isEmpty(pipeChannels)) {

                            log.validationException("connectivity.noMatchingChannelFound", new IllegalArgumentException(), connectivity.getDisplayInfo());

                        } else {

                            // Only the first built channel is taken for this segment.
                            channels.add(pipeChannels.get(0));

                        }

                    }

                } else if (Utils.isEmpty(connectivity.getCapacityProvided()) && stpMgr.getSignalTerminationPoint(connectivity) != null) {

                    isValidConnectivity = true;

                    //check if selected channel is still not in use in the connectivity path
                    validateDuplicateFacility(connectivityPath, pipeManager.getParentPipe(connectivity));

                    validateSameRateCode(connectivityTrail, pipeManager.getParentPipe(connectivity));

                    isChannelAvailable(connectivity, connectivityTrail);

                    validateChannelCapacity(connectivity, ConnectivityUtils.getRateCode(connectivityTrail));

                    channels.add(connectivity);
                }
            }

            // A pipe with no signal termination point reaches here unaccepted and is rejected.
            if (!isValidConnectivity) {

                log.validationException("connectivity.invalidConnectivity", new IllegalArgumentException(), connectivity.getDisplayInfo());

            }

        }

        return channels;
    }

    /**
     * Validates if the user rider rate code is the same as the bearer rate code (can be a pipe or connectivity).
     *
     * @param rider A rider connectivity to check if the user provided rider rate code and bearer connectivity rate code are not the same.
     * @param bearer Bearer for the rider connectivity. (can be a pipe or connectivity.)
     * @throws ValidationException If the user rider rate code is the same as bearer rate code.
     */
    private void validateSameRateCode(Connectivity rider, Pipe bearer) throws ValidationException {

        // A rider may not use a bearer at its own rate. A connectivity bearer is compared by rate
        // code, and any other bearer by nominal bit rate against its total provided capacity. A
        // non-connectivity bearer with no provided capacity is not checked.
        RateCode riderRC = ConnectivityUtils.getRateCode(rider);

        if (bearer instanceof Connectivity) {
            if (riderRC.equals(ConnectivityUtils.getRateCode((Connectivity) bearer))) {

                log.validationException("connectivity.invalidSegment.bearerHasSameRateCode", new IllegalArgumentException(), rider.getDisplayInfo(), bearer.getDisplayInfo(), riderRC.getName());
            }

        } else if (!Utils.isEmpty(bearer.getCapacityProvided())) {

            //since a facility will have only one amount of provided capacity on it, get the first element
            PipeCapacityProvided capProv = bearer.getCapacityProvided().iterator().next();
            CapacityManager capManager = PersistenceHelper.makeCapacityManager();

            // A result of 0 means the amounts are equal; for example, a rider whose nominal rate
            // equals the facility's total provided amount in the same unit is rejected.
            if (capManager.compareUnitAmounts(riderRC.getNominalBitRate(), riderRC.getNominalBitRateUoM(), capProv.getTotalAmountProvided(), capProv.getUnitOfMeasure()) == 0) {
                log.validationException("connectivity.invalidSegment.facilityHasSameCapacity", new IllegalArgumentException(), rider.getDisplayInfo(), bearer.getDisplayInfo());

            }

        }
    }

    /**
     * Validates if the user selected channel can carry the trail rate code.
     *
     * @param channel A channel whose rate code or capacity is checked.
     * @param trailRateCode A rate code to check if it matches with the channel rate code, any rate code compatible with it, or the channel capacity.
     * @throws ValidationException If the selected channel does not match the input rate code.
     */
    private void validateChannelCapacity(Pipe channel, RateCode trailRateCode) throws ValidationException {

        SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
        RateCode channelRateCode = null;

        if (channel instanceof MultiplexedChannel) {

            channelRateCode = stpManager.getSignalTerminationPoint(channel).getRateCode();

            // A multiplexed channel with no rate code on its termination point cannot carry any
            // trail.
            if (channelRateCode == null) {
                log.validationException("connectivity.invalidChannelSelection", new IllegalArgumentException(), channel.getDisplayInfo());

            } else if (!channelRateCode.equals(trailRateCode)) {

                // A different rate code is still accepted when the trail rate code is in the
                // channel rate code's compatible list.
                List<RateCode> supportedRateCodes = TechnologyHelper.getCompatibleRateCodes(channelRateCode);

                if (Utils.isEmpty(supportedRateCodes) || !supportedRateCodes.contains(trailRateCode)) {

                    log.validationException("connectivity.invalidChannelSelection", new IllegalArgumentException(), channel.getDisplayInfo());

                }
            }

        } else { //A pipe

            // For any other pipe, the signal termination point is cast to a
            // ConnectionTerminationPoint. The trail nominal bit rate must equal its capacity unit
            // amount exactly, not merely fit within it.
            ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) stpManager.getSignalTerminationPoint(channel);

            CapacityManager capManager = PersistenceHelper.makeCapacityManager();

            if (capManager.compareUnitAmounts(trailRateCode.getNominalBitRate(), trailRateCode.getNominalBitRateUoM(), ctp.getCapacityUnitAmount(), ctp.getCapacityUnitOfMeasure()) != 0) {

                log.validationException("connectivity.invalidChannelSelection", new IllegalArgumentException(), channel.getDisplayInfo());

            }

        }

    }

    /**
     * Validates if there are any duplicate channels/facilities present in the input connectivity path.
     *
     * @param connectivityPath Connectivity path into which the pipes/channels are assigned.
     * @param facilityPipe A channel/facility to check for duplicacy.
     * @throws ValidationException If there are any duplicate channels/facilities present in the input connectivity path.
     */
    private void validateDuplicateFacility(PipeConfigurationItem connectivityPath, Pipe facilityPipe) throws ValidationException {

        List<PipeConfigurationItem> configItems = connectivityPath.getChildConfigItems();

        if (!Utils.isEmpty(configItems)) {

            for (PipeConfigurationItem configItem : configItems) {
                // A facility already in the path counts as a duplicate only while its assignment
                // is active. One that is PENDING_UNASSIGN or UNASSIGNED can be selected again.
                if (configItem.getDesignSegmentPipe() != null && configItem.getDesignSegmentPipe().equals(facilityPipe)) {
                    // The first child of a matching item is expected to hold the
                    // PipeAssignmentToPipe.
                    PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) configItem.getChildConfigItems().get(0).getToEntity();

                    if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN && assignment.getAdminState() != AssignmentState.UNASSIGNED) {

                        log.validationException("connectivity.duplicateFacility", new IllegalArgumentException(), facilityPipe.getDisplayInfo());

                        break;
                    }
                }
            }
        }
    }
}
