package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.entity.impl.PipePipeTPRelBaseDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Manager for Connectivity Service.
 */

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends
        BaseInvManager implements ConnectivityManager<E, P, N> {
    private final Log log = LogFactory.getLog(ConnectivityManager.class);

    /**
     * The debug flag is read once, when the manager is built, so later changes to the log level do
     * not affect these checks.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();

    private static JoinPoint.StaticPart ajc$tjp_9;

    private static JoinPoint.StaticPart ajc$tjp_10;

    /**
     * This method relate the gap object with a terminating equipment termination point.
     * 
     * @param gap a ConnectivityGap which is terminating the Connectivity.
     * @param ptp PipeTerminationPoint which terminate the given ConnectivityGap.
     * @param relType PipePipeTPRelType to supply relation type between ptp and ConnectivityGap.
     * @return ConnectivityGap is related with ptp, with a relatonship specified by relType.
     */
    private ConnectivityGap relatePipeterminationPoint(final ConnectivityGap gap, final PipeTerminationPoint ptp,
            final PipePipeTPRelType relType) throws ValidationException {
        if (gap == null) {
            log.validationException("connectivity.gapIsNull", new IllegalArgumentException());
        }

        if (ptp == null) {
            log.validationException("terminationPoint.terminating", new IllegalArgumentException());
        }
        if (relType == null) {
            log.validationException("connectivity.tpRelTypeMissing", new IllegalArgumentException());
        }

        final PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        PipePipeTPRel rel = pipeMgr.makePipePipeTPRel();
        // With no segment, or a segment whose specification is not a PipeSpecification, the
        // segment is treated as not shared.
        final Pipe segment = ConnectivityUtils.getPipe(ptp);
        boolean isSegmentShared = false;

        if (segment != null) {
            final Specification pipeSpec = segment.getSpecification();
            if (pipeSpec instanceof PipeSpecification) {
                isSegmentShared = ((PipeSpecification) pipeSpec)
                        .getConsumableMayBeShared();
            }
        }

        // The relation is persisted before its pipe, termination point and type are set.
        rel = createEntity(rel);
        rel.setPipe(gap);
        log.debug("", "Inside relatePipeterminationPoint **************************");

        // The termination point is only set when the relation is a PipePipeTPRelBaseDAO. If the
        // segment's specification allows its consumable to be shared, the two-argument setter is
        // called with false; otherwise the plain setter is used.
        if (rel instanceof PipePipeTPRelBaseDAO) {
            if (isSegmentShared) {
                ((PipePipeTPRelBaseDAO) rel).setPipeTerminationPoint(ptp, false);
            } else {
                rel.setPipeTerminationPoint(ptp);

            }
        }
        rel.setPipePipeTPRelType(relType);
        // The gap is returned, not the new relation.
        return gap;
    }

    /**
     * Delete existing connectivity gap in a trail.
     * <ol>
     * <li>Checks if incoming parameters should not be null</li>
     * <li>deletes use of connectivity gap in the design version.</li>
     * </ol>
     * 
     * @param trail The trail used by the <self> relationship.
     * @param gap the ConnectivityGap to delete
     * @throws oracle.communications.inventory.api.exception.ValidationException if the incoming parameter(s) are null.
     * @throws oracle.communications.inventory.api.exception.ValidationException if the current business interaction is not a design version.
     */
    @Override
    public void deleteConnectivityGap(Pipe trail, ConnectivityGap gap) throws ValidationException {
        try {
            /*Validate input parameters*/
            if (trail == null) {
                log.validationException("connectivity.trailIsNull", new IllegalArgumentException());
            }

            if (gap == null) {
                log.validationException("connectivity.gapIsNull", new IllegalArgumentException());
            }
            // Both entities are connected again before use, because they may have been passed in
            // detached.
            trail = (Pipe) connect(trail);
            gap = (ConnectivityGap) connect(gap);
            final BusinessInteraction pcv = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            // The cast to PipeConfigurationVersion below depends on this check.
            if (pcv == null || !(pcv instanceof PipeConfigurationVersion)) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), new Object[]{trail.getDisplayInfo()});
            }

            validateDeleteConnectivityGap(trail, gap);
            processDeleteConnectivityGap(gap, (PipeConfigurationVersion) pcv);
        } finally {
            // The policy check runs even when validation fails.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This method will take care of all the logic responsible to delete existing connectivity gap in a trail.
     * 
     * @param gap the ConnectivityGap to delete.
     */
    private void processDeleteConnectivityGap(final ConnectivityGap gap, final PipeConfigurationVersion pcv)
            throws ValidationException {
        // Pending changes are flushed first so the relation lookup below sees the current state of
        // the gap.
        flushTransaction();

        final List<PipePipeTPRel> rels = ConnectivityUtils.getPipePipeTPRels(gap);

        // Assignments are looked up and removed in the secondary business interaction when one
        // exists, and with no context otherwise. The context is changed twice more further down.
        final BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
        /*Switch to the secondary business interaction, if there is one.*/
        if (secondaryBi != null) {
            ConnectivityUtils.switchContext(secondaryBi);
        } else {
            ConnectivityUtils.switchContext(null);
        }

        final List<PipeTerminationPoint> tps = new ArrayList<PipeTerminationPoint>();
        final List<Assignment> tpAssignments = new ArrayList<Assignment>();
        // Only PROVIDES relations lead to a termination point being deleted. Relations of any
        // other type are just removed with the rest of the list.
        for (final PipePipeTPRel rel : rels) {
            /*Check if the relation is of type PROVIDES*/
            if (rel.getPipePipeTPRelType() == PipePipeTPRelType.PROVIDES) {

                /*Retrieve the PipeTerminationPoint of the relation*/
                final PipeTerminationPoint gapTP = rel.getPipeTerminationPoint();

                final Set<PipePipeTPRel> pipes = gapTP.getPipes();
                /* Count only the pipe ptp relations that are not marked as deleted.*/
                final List<PipePipeTPRel> filteredPipes = new ArrayList<PipePipeTPRel>();
                // Relations already marked deleted in this transaction are not counted, so a point
                // whose only other user is being removed is still cleaned up.
                if (!Utils.isEmpty(pipes)) {
                    for (Iterator<PipePipeTPRel> pptRelIterator = pipes.iterator(); pptRelIterator.hasNext(); ) {
                        final PipePipeTPRel pptRel = pptRelIterator.next();
                        if (!pptRel.isDeleted()) {
                            filteredPipes.add(pptRel);
                        }
                    }
                }
                /*A termination point shared with more than one pipe is left in place.*/
                if (filteredPipes.size() > 1) {
                    continue;
                }
                tps.add(gapTP);

                /*Now find the assignments on the termination point*/
                final List<Assignment> assignments = ConnectivityUtils.getEndPointAssignments(gapTP,
                        AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                if (!Utils.isEmpty(assignments)) {
                    for (final Assignment assignment : assignments) {
                        // The resource's current assignment is cleared before the assignment is
                        // deleted, so the resource does not keep pointing at it.
                        assignment.getResource().setCurrentAssignment(null);
                        tpAssignments.add(assignment);
                        if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                            final DeviceInterface di = ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getDeviceInterface();
                            // When the device interface is mapped to a physical port, the physical
                            // port assignments on the same termination point are released too.
                            if (di.getMappedPhysicalPort() != null) {
                                final List<Assignment> ppAssignments = ConnectivityUtils.getTPAssignments(gapTP, PhysicalPort.class,
                                        AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                                if (!Utils.isEmpty(ppAssignments)) {
                                    for (final Assignment ppAssignment : ppAssignments) {
                                        ppAssignment.getResource().setCurrentAssignment(null);
                                        tpAssignments.add(ppAssignment);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        /*Delete the collected assignments in the current context*/
        if (!Utils.isEmpty(tpAssignments)) {
            // The assignments are deleted and flushed while the assignment context is still
            // active, before the context is reset.
            deleteEntity(tpAssignments);
            flushTransaction();
        }
        // Relations and termination points are deleted with no business interaction active. Only
        // the gap itself is deleted inside the design version.
        ConnectivityUtils.switchContext(null);

        final List<PipePipeTPRel> newList = new ArrayList<PipePipeTPRel>();
        newList.addAll(rels);
        deleteEntity(newList);
        if (!Utils.isEmpty(tps)) {
            deleteEntity(tps);
        }
        // The gap is deleted in the design version passed in, so the removal is recorded in that
        // version rather than applied directly.
        ConnectivityUtils.switchContext(pcv);
        deleteEntity(gap);
        flushTransaction();

    }

    public CrossConnect createTrailBoundCrossConnect(final DeviceInterface crossConnectFromDI,
            final DeviceInterface crossConnectToDI) throws ValidationException {
        if (crossConnectFromDI == null || crossConnectToDI == null) {
            log.validationException("connectivity.createTrailBoundCrossConnect.deviceInterfaceIsNull", new IllegalArgumentException());
        }
        List<CrossConnect> ccs = new ArrayList<CrossConnect>();
        final List<DeviceInterface> fromDIs = new ArrayList<DeviceInterface>();
        fromDIs.add(crossConnectFromDI);
        final List<DeviceInterface> toDIs = new ArrayList<DeviceInterface>();
        toDIs.add(crossConnectToDI);
        ccs = createCrossConnects(fromDIs, toDIs, InterConnectionLifeCycleBinding.TRAIL_BOUND);
        CrossConnect cc = null;
        // Single-element lists are passed to the bulk creator. The first cross connect is
        // returned, or null when none was created.
        if (!Utils.isEmpty(ccs)) {
            cc = ccs.get(0);
        }
        return cc;
    }

    /**
     * This method expose public API one can call to construct a connectivity gap.
     * The call is routed through the SpecBasedArgumentExtensionImpl aspect.
     * 
     * @param trail             The trail used by the <self> relationship.
     * @param ptpA              The A side termination point which gap related to. Can be <b>null</b>.
     * @param ptpZ              The Z side termination point which gap related to. Can be <b>null</b>.
     * @return ConnectivityGap  the created connectivity gap.
     * @throws ValidationException   ValidationException raise in case of invalid input parameters.
     */
    @Override
    public ConnectivityGap createConnectivityGap(Pipe trail, PipeTerminationPoint ptpA, PipeTerminationPoint ptpZ)
            throws ValidationException {
        // The arguments are packed into the join point so the SpecBasedArgumentExtensionImpl
        // advice can inspect them before the gap is built.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[]{trail, ptpA, ptpZ});
        return (ConnectivityGap) createConnectivityGap_aroundBody19$advice(this, trail, ptpA, ptpZ, joinPoint,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_9);
    }

    /*
     * Get the inter connection for the trail matching the incoming device
     * interfaces; if not found create it as trail bound and return it. If a
     * trail bound inter connection exists that is already used by trails
     * other than the incoming trail, throw a validation error.
     * 
     * @param trail Incoming trail that cross connect would be found on.
     * @param diFrom A device interface to match
     * @param diTo A device interface to match
     * @return InterConnection An existing inter connection if found, else the
     * inter connection which was created by calling this method.
     * 
     * @throws oracle.communications.inventory.api.exception.ValidationException if the incoming device interface(s) are
     * null.
     * @throws oracle.communications.inventory.api.exception.ValidationException if an existing trail bound
     * InterConnection was already in place between the device
     * interfaces.
     */
    private InterConnection getCrossConnectForTrail(final Pipe trail, final DeviceInterface diFrom,
            final DeviceInterface diTo) throws ValidationException {
        InterConnection ic = null;
        if (diFrom == null || diTo == null) {
            log.validationException("connectivity.createTrailBoundInterConnection.deviceInterfaceIsNull",
                    new IllegalArgumentException());
        }
        // An existing inter connection that is not trail bound is returned unchanged. A
        // trail-bound one is reused only when no trails use it yet or the given trail is one of
        // them; otherwise a validation error is raised.
        ic = findInterConnection(diFrom, diTo);
        if (ic != null) {
            if (ic.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) {
                final List<Pipe> trails = (List<Pipe>) (List) getTrails((E) ic);
                if (!Utils.isEmpty(trails)) {
                    if (!trails.contains(trail)) {
                        log.validationException("connectivity.trailBoundAlreadyExists", new IllegalArgumentException());
                    }
                }
            }
        } else {
            ic = createTrailBoundInterConnection(diFrom, diTo);
        }
        return ic;
    }

    private InterConnection createTrailBoundInterConnection(final DeviceInterface diFrom, final DeviceInterface diTo)
            throws ValidationException {
        if (diFrom == null || diTo == null) {
            log.validationException("connectivity.createTrailBoundInterConnection.deviceInterfaceIsNull",
                    new IllegalArgumentException());
        }
        List<InterConnection> ics = new ArrayList<InterConnection>();
        final List<DeviceInterface> fromDIs = new ArrayList<DeviceInterface>();
        fromDIs.add(diFrom);
        final List<DeviceInterface> toDIs = new ArrayList<DeviceInterface>();
        toDIs.add(diTo);
        ics = createInterConnections(fromDIs, toDIs, InterConnectionLifeCycleBinding.TRAIL_BOUND);
        InterConnection ic = null;
        // The first inter connection created is returned, or null when the list is empty.
        if (!Utils.isEmpty(ics)) {
            ic = ics.get(0);
        }
        return ic;
    }

    /*
     * Requests to create InterConnection provisioning pipes for the given parameters.
     * The call is routed through the SpecBasedArgumentExtensionImpl aspect.
     * 
     * @param trail as existing connectivity trail where from this InterConnection should be created.
     * @param gap as existing ConnectivityGap which is associated with above connectivity trail.
     * @param knownDI as one of the DeviceInterface of the InterConnection.
     * @param newSelectedDI as another new DeviceInterface of the InterConnection.
     * @param buildInterConnectionOnGapASide as boolean, which specify whether the InterConnection is built on the A side of the gap.
     * 
     * @return List<Pipe> as created new InterConnection provisioning pipes.
     * 
     * @throws oracle.communications.inventory.api.exception.ValidationException raise in case of invalid input parameters.
     */
    @Override
    public List<Pipe> createInterConnectionToResolveGap(final Pipe trail, final ConnectivityGap gap,
            final DeviceInterface knownDI, final DeviceInterface newSelectedDI, final boolean buildInterConnectionOnGapASide)
            throws ValidationException {
        // The boolean is boxed because the join point argument array holds only objects.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[]{trail, gap, knownDI,
                newSelectedDI, Conversions.booleanObject(buildInterConnectionOnGapASide)});
        return (List<Pipe>) createInterConnectionToResolveGap_aroundBody21$advice(this, trail, gap, knownDI,
                newSelectedDI, buildInterConnectionOnGapASide, joinPoint, SpecBasedArgumentExtensionImpl.aspectOf(),
                null, joinPoint, ajc$tjp_10);
    }

    /**
     * Create the Connectivity Path for the given connectivity trail.
     *
     * @param connectivityTrail Trail for which connectivity path to be created.
     * @param pathSegments List of segments over which connectivity path will be created. Currently this parameter is ignored and reserved for future.
     * 
     * @return PipeConfigurationItem object for the connectivity path created.
     */
    @Override
    public PipeConfigurationItem createConnectivityPath(E connectivityTrail, List<Pipe> pathSegments) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.createConnectivityPath()");
        }
        PipeConfigurationItem connectivityPath = null;
        // The caller's context is captured here and put back in the finally block, even when
        // validation fails.
        final BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {
            if (connectivityTrail == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }

            // Any segments passed in are discarded here, so the connect step below never runs and
            // the gap-only branch further down is always taken.
            pathSegments = null; // Setting null as currently not using any segment. segment parameter // reserved for future.

            //If not attached, Just connect to have the attached object
            if (connectivityTrail.isDetached()) {
                connectivityTrail = (E) connect(connectivityTrail);
            }
            if (!Utils.isEmpty(pathSegments)) {
                pathSegments = (List<Pipe>) connect(pathSegments);
            }

            // Get in progress design version to create the connectivity path.
            final PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(),
                                    new Object[]{connectivityTrail.getDisplayInfo()});
            }
            ConnectivityUtils.switchContext(designVersion);

            if (Utils.isEmpty(pathSegments)) {
                //no pathSegments, just create connectivity gap, keep segments undefined
                connectivityPath = ConnectivityUtils.createGroupItem(designVersion, "Transport");
                // The configuration manager is chosen from the class of the first config item, so
                // the design version must already hold at least one item; an empty list makes
                // get(0) throw IndexOutOfBoundsException.
                final BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(((PipeConfigurationItem) designVersion.getConfigItems().get(0)).getClass());
                //create connectivity gap now
                final ConnectivityGap gap = createConnectivityGap(connectivityTrail, null, null);
                final PipeConfigurationItem gapItem = new PipeConfigurationManagerImpl().createPipeConfigItem(true, false, designVersion, connectivityPath, true, false);
                gapItem.setDesignSegmentPipe(gap);
                final PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, gap, null, null);
                if (psp == null) {
                    log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException());
                }
            }

            // The design version is set as the context again before flushing, whatever context the
            // calls above left active.
            ConnectivityUtils.switchContext(designVersion);

            flushTransaction();

        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();
            if (isDebugEnabled) {
                log.debug("","Leaving ConnectivityManager.createConnectivityPath()");
            }
        }
        return connectivityPath;
    }

    /*
     * Utility method that checks if list of segments has a ConnectivityGap
     * either first or last place
     * 
     * @param segments List of segments.
     * @ return true if first or last segment is Gap else false
     */
    private boolean segmentsStartingOrEndingWithGap(final List<Pipe> segments) {
        boolean retVal = false;

        // The list must not be empty, because get(0) on an empty list throws
        // IndexOutOfBoundsException. A list with one element is checked against the same element
        // twice.
        if (segments.get(0) instanceof ConnectivityGap) {
            retVal = true;
        } else if (segments.get(segments.size() - 1) instanceof ConnectivityGap) {
            retVal = true;
        }

        return retVal;
    }

    // Create PipeConfigurationItem weak references for each OrientedSegment populated into it.
    private void createWeakReferenceOnPCI(final PipeConfigurationItem configItem, final OrientedSegment orientedSegment) throws ValidationException {
        // A null oriented segment is rejected. Otherwise the A and Z ends, the design segment and
        // its network are copied onto the config item.
        if (orientedSegment != null) {
            configItem.setADeviceInterface(orientedSegment.aDeviceInterface);
            configItem.setAGeographicLocation(orientedSegment.aPropertyLocation);
            configItem.setALogicalDevice(orientedSegment.aLogicalDevice);
            configItem.setANetworkEntityCode(orientedSegment.aNetworkEntityCode);
            configItem.setZDeviceInterface(orientedSegment.zDeviceInterface);
            configItem.setZGeographicLocation(orientedSegment.zPropertyLocation);
            configItem.setZLogicalDevice(orientedSegment.zLogicalDevice);
            configItem.setZNetworkEntityCode(orientedSegment.zNetworkEntityCode);
            configItem.setDesignSegmentPipe(orientedSegment.segment);
            configItem.setNetwork(ConnectivityUtils.findNetwork(orientedSegment.segment));
        } else {
            log.validationException("connectivity.invalidEnablement", new IllegalArgumentException());
        }
    }

    @Override
    public E autoCreateAndAssignFlowInterface(E connectivity, final DeviceInterface di, final ConnectivityEndpoint endpoint) throws ValidationException {
        // The helpers below change the context, so the primary business interaction is restored in
        // the finally block.
        final BusinessInteraction primaryContext = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {

        // An existing flow interface for this interface and endpoint is reused. A new one is
        // created only when none is found.
        FlowInterface flowInterface = checkIfFlowInterfaceAlreadyExists(di, connectivity, endpoint);
        if (flowInterface == null) {
            flowInterface = createFlowInterface(connectivity, di, connectivity.getTechnology());
        }
        connectivity = assignDeviceInterface(connectivity, flowInterface, endpoint);
        } finally {
            ConnectivityUtils.switchContext(primaryContext);
        }

        return connectivity;

    }

    /*
     * Create Flow Interface
     */
    private FlowInterface createFlowInterface(final Connectivity connectivity, final DeviceInterface di, final Technology technology)
            throws ValidationException {
        FlowInterface flowInterface;
        final BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {
            //creating Flow Interface with no business interaction context
            ConnectivityUtils.switchContext(null);
            final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);

            flowInterface = ConnectivityUtils.getFlowInterfaceSupportingConnectivityDesign(pcv, di);
            if (flowInterface != null) {
                return flowInterface;
            }

            BigDecimal flowInterfaceBitRate = null;
            UnitOfMeasure flowInterfaceBitRateUom = null;
            // The bit rate comes from the rate code when there is one, otherwise from the
            // committed information rate of a service connectivity; in all other cases both rate
            // and unit stay null.
            if (connectivity.getRateCode() != null) {
                flowInterfaceBitRate = connectivity.getRateCode().getNominalBitRate();
                flowInterfaceBitRateUom = connectivity.getRateCode().getNominalBitRateUoM();
            } else if (connectivity instanceof ServiceConnectivity) {
                flowInterfaceBitRate = ((ServiceConnectivity) connectivity).getCommittedInformationRate();
                flowInterfaceBitRateUom = ((ServiceConnectivity) connectivity).getCommittedInformationRateUoM();
            }

            final List<DeviceInterface> deviceInterfaces = new ArrayList<DeviceInterface>();
            deviceInterfaces.add(di);

            final VirtualNetworkManager virtualNetworkManager = PersistenceHelper.makeVirtualNetworkManager();
            final List<FlowInterface> flowInterfaces = virtualNetworkManager.createPacketRiderFlowInterface(deviceInterfaces,
                    flowInterfaceBitRate, flowInterfaceBitRateUom, technology);
            flushTransaction();

            // Only one device interface is passed, so the first created flow interface is taken.
            // An empty result makes get(0) throw IndexOutOfBoundsException.
            flowInterface = flowInterfaces.get(0);
        } finally {
            ConnectivityUtils.switchContext(context);
        }
        return flowInterface;

    }

    /* Valdiates the flow interface termination
     * 
     * A flow interface assignment is not allowed to a circuit which is defined as MULTIPLEXED
     */
    private void validateFlowInterface(final E connectivity, final DeviceInterface di) throws ValidationException {
        final ConnectivityClassificationType connetivityClassification = connectivity.getSpecification().getConnectivityClassification();
        // The classification must not be null, because equals is called on it. A flow interface
        // may not terminate a MULTIPLEXED connectivity.
        if (connetivityClassification.equals(ConnectivityClassificationType.MULTIPLEXED) && (di instanceof FlowInterface)) {
            log.validationException("connectivity.termination.flowInterface", new IllegalArgumentException());
        }
    }

}
