package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityConsumption;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.network.impl.NetworkUtils;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
        extends BaseInvManager
        implements ConnectivityManager<E, P, N> {

    private final Log log = LogFactory.getLog(ConnectivityManager.class);

    /**
     * Read once when the manager is created; a later change to the log level is not seen by this
     * instance.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();

    /**
     * Delete the indicated PipeConfigurationItems and all related entities from the indicated PipeConfigurationVersion.
     *
     * @param connectivityTrail the trail (path) to alter
     * @param designVersion designVersion to update
     * @param connectivityPath connectivity path item of the design version
     * @param isFromGroom true if called from the groomer process
     * @param pathSegments list of parentItems to delete
     * @return new connectivityPath item after delete operation
     * @throws ValidationException error occurs
     */
    public PipeConfigurationItem deleteSegmentsFromConnectivityPath(Connectivity connectivityTrail,
                                                PipeConfigurationVersion designVersion,
                                                PipeConfigurationItem connectivityPath,
                                                boolean isFromGroom,
                                                List<PipeConfigurationItem> pathSegments)
            throws ValidationException {
        // if there are no segments to remove, don't do anything.
        if (!Utils.isEmpty(pathSegments)) {
            ConnectivityUtils.switchContext(designVersion);
            List<PipeAssignmentToPipe> toBeDeletedAssignments = new ArrayList<>();
            List<PipeConfigurationItem> toBeDeletedConfigItems = new ArrayList<>();
            List<Pipe> toBeDeletedInterConnectionOrGap = new ArrayList<>();
            ConnectivityUtils.switchContext(designVersion);

            // Pending assignments whose consumable resource needs its current assignment updated afterwards.
            List<PipeAssignmentToPipe> updateCurrentAssignmentList = new ArrayList<>();
            List<Pipe> parentFacilities = new ArrayList<>();
            PipeAssignmentToPipe assignment = null;
            for (PipeConfigurationItem segment : pathSegments) {
                Persistent object = segment.getToEntity();

                // Segment without an entity of its own: handle the assignments held by its child items.
                if (object == null) {
                    List<PipeConfigurationItem> childItems = segment.getChildConfigItems();
                    boolean addDelete = false;
                    for (PipeConfigurationItem item : childItems) {
                        Persistent persistentObj = item.getToEntity();
                        if (persistentObj instanceof PipeAssignmentToPipe) {
                            assignment = (PipeAssignmentToPipe) persistentObj;
                            // Pending assignments are removed outright; ASSIGNED ones are moved
                            // back through the DESIGN action and kept. Other states are left
                            // alone.
                            if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                                //If PendingAssign Case
                                updateCurrentAssignmentList.add(assignment);
                                toBeDeletedAssignments.add(assignment);
                                //Adding the gap or interconnection to the delete list
                                toBeDeletedInterConnectionOrGap.add((Pipe) assignment.getResource());
                                addDelete = true;
                            } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                                transition(assignment, AssignmentAction.DESIGN);
                            }
                        }
                    }
                    // The segment item is deleted only when at least one child was pending assign;
                    // segments holding only ASSIGNED children stay in the path.
                    if (addDelete) {
                        toBeDeletedConfigItems.add(segment);
                    }
                }
                // A segment with no entity fails both instanceof checks, so it is only handled by
                // the child loop above.
                if (object instanceof PipeAssignmentToPipe) {
                    assignment = (PipeAssignmentToPipe) object;
                    if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                        updateCurrentAssignmentList.add(assignment);
                        toBeDeletedAssignments.add(assignment);
                        toBeDeletedConfigItems.add(segment);
                        toBeDeletedInterConnectionOrGap.add((Pipe) assignment.getResource());
                    } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                        transition(assignment, AssignmentAction.DESIGN);
                    }
                } else if (object instanceof Pipe) {
                    Pipe facility = (Pipe) object;
                    // Each facility is kept once, for the capacity refresh at the end.
                    if (!parentFacilities.contains(facility)) {
                        parentFacilities.add(facility);
                    }
                    List<PipeConfigurationItem> childItems = segment.getChildConfigItems();
                    boolean addSegment = false;
                    for (PipeConfigurationItem childItem : childItems) {
                        if (childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {
                            // Flow identifiers are unassigned right away rather than queued with
                            // the other deletes.
                            unassignFlowIdentifierFromConnectivity(
                                    (Connectivity) childItem.getParentConfigItem().getDesignSegmentPipe(),
                                    childItem.getParentConfigItem().getConfiguration(),
                                    ((FlowIdentifierAssignmentToPipe) childItem.getToEntity()).getFlowIdentifier(),
                                    false, connectivityPath);
                        } else if (childItem.getToEntity() instanceof PipeAssignmentToPipe) {
                            assignment = (PipeAssignmentToPipe) childItem.getToEntity();
                            Pipe channelPipe = (Pipe) assignment.getResource();
                            if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                                toBeDeletedAssignments.add(assignment);
                                updateCurrentAssignmentList.add(assignment);
                                addSegment = true;
                                // Capacity is handled while the assignment still exists, since it
                                // reads the assignment's capacity consumption; the assignment
                                // itself is deleted later.
                                handleCapacityConsumption(connectivityTrail, facility, channelPipe, assignment);
                            } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                                transition(assignment, AssignmentAction.DESIGN);
                            }
                        }
                    }
                    if (addSegment) {
                        toBeDeletedConfigItems.add(segment);
                    }
                }
            }

            List<Pipe> finalDeleteList = null;
            Set<FlowInterface> toBeDeletedFIs = new HashSet<FlowInterface>();
            if (!Utils.isEmpty(toBeDeletedInterConnectionOrGap)) {
                finalDeleteList = new ArrayList<Pipe>();
                boolean canDeleteGapOrInterConnection = false;
                // Deletability is decided before any config item or assignment in this method is
                // deleted.
                for (Pipe toBeDeleteConnectivity : toBeDeletedInterConnectionOrGap) {
                    canDeleteGapOrInterConnection = ConnectivityUtils.canDeleteGapOrInterConnection(connectivityTrail, toBeDeleteConnectivity);
                    if (canDeleteGapOrInterConnection) {
                        if (toBeDeleteConnectivity instanceof InterConnection) {
                            InterConnection ic = (InterConnection) toBeDeleteConnectivity;
                            Set<DeviceInterface> icDis = ic.getDeviceInterfaces();
                            Iterator<DeviceInterface> it = icDis.iterator();
                            while (it.hasNext()) {
                                DeviceInterface icDi = it.next();
                                // Collect only flow interfaces with at most one interconnection,
                                // the one being removed; a flow interface still shared with
                                // another interconnection stays.
                                if (icDi instanceof FlowInterface && (icDi.getInterConnections().size() <= 1)) {
                                    toBeDeletedFIs.add((FlowInterface) icDi);
                                }
                            }
                        }
                        finalDeleteList.add(toBeDeleteConnectivity);
                    }
                }
            }
            if (!Utils.isEmpty(toBeDeletedConfigItems)) {
                // Config items are deleted before the assignments they reference.
                deleteEntity(toBeDeletedConfigItems);
            }
            if (!Utils.isEmpty(toBeDeletedAssignments)) {
                deleteEntity(toBeDeletedAssignments);
            }
            // Only the groomer flushes at this point.
            if (isFromGroom) {
                flushTransaction();
            }
            // Current assignments on the consumable resources are updated in the design version
            // context.
            ConnectivityUtils.switchContext(designVersion);
            for (PipeAssignmentToPipe pp : updateCurrentAssignmentList) {
                //Updating the current assignment on the consumable resource
                changeCurrentAssignmentOnConsumableResource(pp, AssignmentAction.DESIGN);
            }

            if (!Utils.isEmpty(finalDeleteList)) {
                for (Pipe toBeDeleteConnectivity : finalDeleteList) {
                    // Gaps are deleted in the design context. Other pipes are flushed and deleted
                    // with no context, and the design context is then restored for the next entry.
                    if (toBeDeleteConnectivity instanceof ConnectivityGap) {
                        deleteConnectivityGap(connectivityTrail,
                                (ConnectivityGap) toBeDeleteConnectivity);
                    } else {
                        flushTransaction();
                        ConnectivityUtils.switchContext(null);
                        deleteEntity(toBeDeleteConnectivity);
                        ConnectivityUtils.switchContext(designVersion);
                    }
                }
            }
            flushTransaction();
            // Flow interfaces are deleted with no design context.
            ConnectivityUtils.switchContext(null);

            deleteFIsSupportingConnectivityDesign(toBeDeletedFIs);
            flushTransaction();
            // Reorder only when the path still has child items.
            if (!Utils.isEmpty(connectivityPath.getChildConfigItems())) {
                connectivityPath = sortPathItems(connectivityPath);
            }

            // Parent facility capacity is refreshed outside the design context.
            ConnectivityUtils.switchContext(null);
            if (!Utils.isEmpty(parentFacilities)) {
                // Refresh the capacity of the affected parent facilities
                TopologyMsgHandler.updatePipeCapacity(parentFacilities);

                flushTransaction();
            }

            // Leaves the design version context active, as it was set on entry.
            ConnectivityUtils.switchContext(designVersion);
        }
        // With an empty or null segment list this is the path that was passed in; otherwise it may
        // be the reconnected instance from sortPathItems.
        return connectivityPath;
    }

    private void deleteFIsSupportingConnectivityDesign(Set<FlowInterface> toBeDeletedFIs)
            throws ValidationException {

        Set<FlowInterface> finalFlowInterfacesToBeDeleted = new HashSet<FlowInterface>();
        for (FlowInterface flowInterface : toBeDeletedFIs) {
            // Only flow interfaces with no current assignment are processed; assigned ones are
            // kept as they are.
            DeviceInterfaceAssignment assignment = getDICurrentAssignment(flowInterface);
            if (assignment == null) {
                DeviceInterface parentDI = flowInterface.getParentInterface();
                // A parent pending install under the current business interaction only gets the
                // flow interface marked END_OF_LIFE and DELETED in place. A missing parent, or a
                // parent in any other state, queues it for deleteEntity. A parent pending install
                // under another interaction leaves it untouched. All of these paths still
                // dereference flow identifiers below.
                if (parentDI != null && parentDI.getAdminState().equals
                        (InventoryState.PENDING_INSTALL)) {
                    BusinessInteraction installingBI = BusinessInteractionUtils
                            .getAssociatedBusinessInteraction(parentDI);
                    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                    if (installingBI != null && installingBI.equals(currentBI)) {
                        flowInterface.setAdminState(InventoryState.END_OF_LIFE);
                        flowInterface.setObjectState(ObjectState.DELETED);
                    }

                } else {
                    finalFlowInterfacesToBeDeleted.add(flowInterface);
                }
                VirtualNetworkManager virtualNetworkManager = PersistenceHelper
                        .makeVirtualNetworkManager();
                DeviceInterfaceConfigurationVersion dcv = null;
                if (flowInterface != null && !Utils
                        .isEmpty(flowInterface.getConfigurations())) {
                    List<DeviceInterfaceConfigurationVersion>
                            diConfigVersions = flowInterface.getConfigurations();

                    // Walk the versions from newest to oldest and stop at the first one not
                    // cancelled. For [A active, B cancelled, C cancelled] this picks A. If every
                    // version is cancelled, dcv ends as the oldest (index 0) version, which is
                    // still cancelled.
                    for (int i = diConfigVersions.size() - 1; i > -1; i--) {
                        dcv = diConfigVersions.get(i);
                        if (dcv.getConfigState() != ConfigurationStatus.CANCELLED) {
                            break;
                        }
                    }
                }
                List<DeviceInterfaceConfigurationItem> referencedItems = NetworkUtils
                        .findReferencedFlowIdentifierItems(dcv);
                for (DeviceInterfaceConfigurationItem item : referencedItems) {
                    virtualNetworkManager
                            .dereferenceFlowIdentifiersFromFlowInterfaces(
                                    ((FlowIdentifierConfigurationReference) item
                                            .getReference())
                                            .getReferencedFlowIdentifier(),
                                    flowInterface);
                }
            }
        }
        // Called even when the set is empty.
        deleteEntity(finalFlowInterfacesToBeDeleted);
    }


    private PipeConfigurationItem sortPathItems
            (PipeConfigurationItem connectivityPath)
            throws ValidationException {

        // The reordering is done on the instance returned by connect, and that instance is
        // returned to the caller.
        connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
        List<PipeConfigurationItem> allItems = connectivityPath.getChildConfigItems();
        List<PipeConfigurationItem> assignedItems = new ArrayList<PipeConfigurationItem>();
        List<PipeConfigurationItem> unassignedItems = new ArrayList<PipeConfigurationItem>();
        for (PipeConfigurationItem pathItem : allItems) {
            Persistent ps = null;
            if (!Utils.isEmpty(pathItem.getChildConfigItems())) {
                // An item with children is represented by the entity of its first child.
                ps = ((PipeConfigurationItem) pathItem.getChildConfigItems().get(0)).getToEntity();
            } else {
                ps = pathItem.getToEntity();
            }

            if (ps != null) {
                if (ps instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
                    if (patp.getAdminState() == AssignmentState.PENDING_UNASSIGN
                            || patp.getAdminState() == AssignmentState.UNASSIGNED) {
                        unassignedItems.add(pathItem);
                    } else {
                        assignedItems.add(pathItem);
                    }
                }
            }
        }
        if (assignedItems.size() > 0 || unassignedItems.size() > 0) {
            // The list is rebuilt only from the items classified above, assigned or pending ones
            // first, then unassigned or pending-unassign ones, each group in its original order.
            // [U1, A1, U2, A2] becomes [A1, A2, U1, U2]. If nothing was classified, the list is
            // left as it was.
            allItems.clear();
            if (assignedItems.size() > 0) {
                allItems.addAll(assignedItems);
            }
            if (unassignedItems.size() > 0) {
                allItems.addAll(unassignedItems);
            }
        }
        return connectivityPath;
    }

    // Releases the capacity consumption of the given assignment; when the channelPipe has several active
    // consumers, the consumption is recreated for another of them
    private void handleCapacityConsumption(Pipe connectivityTrail,
                                           Pipe facility, Pipe channelPipe,
                                           PipeAssignmentToPipe assignment) throws ValidationException {

        // Service connectivity carried over packet network access connectivity only drops this
        // assignment's consumption. No termination point or other consumer is touched.
        if (connectivityTrail instanceof ServiceConnectivity
                && facility instanceof PacketNetworkAccessConnectivity
                && assignment.getPipeConsumer() instanceof ServiceConnectivity
                && assignment.getPipe() instanceof
                PacketNetworkAccessConnectivity) {
            // Service connectivity over packet network access connectivity: only drop the consumption
            deleteCapacityConsumption(assignment);
            return;
        }

        List<PipeConsumer> assignments = PipeHelper.getActiveConsumers(channelPipe, connectivityTrail);

        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
        ConnectionTerminationPoint ctp;
        boolean multiplePath = false;
        if (!Utils.isEmpty(assignments)) {
            // Single consumer: the channel's termination point mapping mode is updated, and the
            // consumption is removed unless the assignment is still ASSIGNED.
            if (assignments.size() == 1) {
                ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(channelPipe);
                if (ctp != null) {
                    signalMgr.updateMappingMode(ctp, true);
                }
                if (!assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    deleteCapacityConsumption(assignment);
                }
            } else {
                // With several active consumers, this assignment's consumption is dropped and
                // recreated for exactly one other consumer. That consumer must be a PipeAssignment
                // other than this one and not PENDING_UNASSIGN. Nothing is recreated if this
                // assignment had no consumption.
                multiplePath = true;
                PipeCapacityConsumption pcc = assignment.getCapacityConsumption();
                if (pcc != null) {
                    deleteCapacityConsumption(assignment);
                    for (PipeConsumer consumer : assignments) {
                        if (consumer instanceof PipeAssignment) {
                            PipeAssignment otherAssignment = (PipeAssignment) consumer;
                            if (!otherAssignment.equals(assignment) && otherAssignment.getAdminState() != AssignmentState.PENDING_UNASSIGN) {
                                PipeHelper.createCapacityConsumption(facility, connectivityTrail,
                                        (PipeAssignmentToPipe) otherAssignment, null);
                                break;
                            }

                        }
                    }
                }
            }
        }

        // Also reached when there are no active consumers. In the single-consumer case this second
        // deleteCapacityConsumption does nothing, because the first call already cleared the
        // consumption from the assignment.
        if (!multiplePath && assignment != null) {
            if (!assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(channelPipe);
                if (ctp != null) {
                    signalMgr.updateMappingMode(ctp, true);
                }
                deleteCapacityConsumption(assignment);
            }
        }
    }

    public void deleteCapacityConsumption(PipeAssignmentToPipe patp) throws ValidationException {
        // Null assignment or an assignment without consumption is a no-op.
        if (patp != null) {
            PipeCapacityConsumption con = patp.getCapacityConsumption();
            if (con != null) {
                con.setCapacityRequired(null);
                con.setCapacityProvided(null);
                patp.setCapacityConsumption((PipeCapacityConsumption)null);
                // The flush sits between unlinking the consumption from the assignment and
                // deleting it, so the cleared link is written first.
                flushTransaction();
                PipeHelper.deletePipeCapacityConsumption(con);
            }

        }
    }

    @Override
    public E addSegmentsToConnectivityPath(E connectivityTrail,
                                           PipeConfigurationItem connectivityPath,
                                           PipeConfigurationItem gapItem,
                                           List<Pipe> facilityPathSegments) throws ValidationException {
        // No list is passed for newly created gap items.
        return addSegmentsToConnectivityPath(connectivityTrail, connectivityPath, gapItem, facilityPathSegments, null);
    }

    /**
     * Add the given segments to the connectivity path of the in-progress design version at the given gap item.
     * Channel segments are added as given; other segments are filtered into channel segments first.
     *
     * @param connectivityTrail    the connectivity trail to which the elements are to be added.
     * @param connectivityPath     the root path PipeConfigurationItem of the design.
     * @param gapItem              the gap pipe configuration item in the path.
     * @param facilityPathSegments the segments to be added to the path.
     * @param newlyCreatedGapItems the newly created gap items
     * @return the connectivity trail
     * @throws ValidationException if the input is invalid, if there is no in-progress design version, or if the
     *                             path or gap item is invalid.
     */
    protected E addSegmentsToConnectivityPath(E connectivityTrail,
                                              PipeConfigurationItem connectivityPath,
                                              PipeConfigurationItem gapItem,
                                              List<Pipe> facilityPathSegments, List<PipeConfigurationItem> newlyCreatedGapItems) throws ValidationException {
        if (connectivityTrail == null
                || connectivityPath == null
                || gapItem == null
                || Utils
                .isEmpty(facilityPathSegments)) {
            log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
        }
        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.addSegmentsToConnectivityPath()");
        }
        // The caller's business interaction is saved so the finally block can restore it after the
        // secondary interaction is set, even when validation throws.
        BusinessInteraction context = (BusinessInteraction)
                UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        ConnectivityUtils.setSecondaryBusinessInteraction();
        try {
            if (connectivityTrail == null
                    || connectivityPath == null
                    || gapItem == null
                    || Utils
                    .isEmpty(facilityPathSegments)) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }
            // Detached inputs are reattached; from here on the connected instances are used, and
            // the connected trail is returned.
            if (connectivityTrail.isDetached()) {
                connectivityTrail = (E) connect(connectivityTrail);
            }
            if (connectivityPath.isDetached()) {
                connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
            }

            if (gapItem.isDetached()) {
                gapItem = (PipeConfigurationItem) connect(gapItem);
            }
            facilityPathSegments = (List) connect(facilityPathSegments);
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), connectivityTrail.getDisplayInfo());
            }

            validateConnectivityPath(designVersion, connectivityPath);
            validateGapItem(connectivityPath, gapItem);
            facilityPathSegments = (List) connect(facilityPathSegments);
            List<List<Pipe>> channelSegments = new ArrayList<List<Pipe>>();
            // Only the first segment is checked. If it has a parent pipe, the whole list is taken
            // as one group of channel segments; otherwise filterConnectivities groups the
            // facilities into channel segments.
            if (facilityPathSegments.get(0).getParentPipe() != null)
                channelSegments.add(facilityPathSegments);
            else
                channelSegments = filterConnectivities(connectivityTrail, designVersion, connectivityPath, facilityPathSegments, null, false);
            addSegmentsToConnectivityDesignPath
                    (connectivityTrail, connectivityPath, gapItem, channelSegments, newlyCreatedGapItems);
        } finally {
            ConnectivityUtils.switchContext(context);

            // The request policy is checked even when adding the segments failed.
            RequestPolicyHelper.checkPolicy();
            if (isDebugEnabled) {
                log.debug("", "Leaving ConnectivityManager.addSegmentsToConnectivityPath()");
            }
        }
        return connectivityTrail;
    }

    /**
     * Null or empty input gives an empty list. Items whose representative entity is not a pipe
     * assignment are dropped.
     */
    private List<PipeConfigurationItem> filterPendingUnassignAndUnassigned(List<PipeConfigurationItem> pathSegments) {
        List<PipeConfigurationItem> pendingAssignAndAssignedItems = new ArrayList<PipeConfigurationItem>();
        if (!Utils.isEmpty(pathSegments)) {
            for (PipeConfigurationItem pathSegment : pathSegments) {
                PipeAssignmentToPipe assignment;
                Persistent ps = null;
                if (!Utils.isEmpty(pathSegment.getChildConfigItems())) {
                    // An item with children is represented by its first child's entity, as in
                    // sortPathItems.
                    ps = ((PipeConfigurationItem) pathSegment.getChildConfigItems().get(0)).getToEntity();
                } else {
                    ps = pathSegment.getToEntity();
                }

                if (ps != null) {
                    if (ps instanceof PipeAssignmentToPipe) {
                        assignment = (PipeAssignmentToPipe) ps;
                        if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN
                                && assignment.getAdminState() != AssignmentState.UNASSIGNED) {
                            pendingAssignAndAssignedItems.add(pathSegment);
                        }
                    }
                }

            }
        }
        return pendingAssignAndAssignedItems;
    }

    private List<PipeConfigurationItem> filterFlowIdentifierConfigItems(List<PipeConfigurationItem> configItems) {
        List<PipeConfigurationItem> transportItems = new ArrayList<PipeConfigurationItem>();
        for (PipeConfigurationItem configItem : configItems) {
            // Exact, case-sensitive name match; a null name is kept.
            if ("Flow Identifier".equals(configItem.getName())) {
                continue;
            }

            transportItems.add(configItem);
        }
        return transportItems;
    }

    /**
     * Validates that the terminations of the given facility pipe are located on a network device.
     *
     * @param facilityPipe the facility to validate
     * @throws ValidationException is thrown when the pipe is not terminated on a network device (location).
     */
    private void validatePipeTerminationsOnNetworkDevice(Pipe facilityPipe)
            throws ValidationException {

        boolean isPipeTerminationsOnNetworkLocation = PipeHelper.isPipeTerminatedOnNetworkLocation(facilityPipe);
        if (!isPipeTerminationsOnNetworkLocation) {
            log.validationException("connectivity.pipeNotTerminOnNetworkDevice", new IllegalArgumentException(), facilityPipe.getDisplayInfo());
        }
    }
}
