package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {
    private static final Log log;
    /**
     * The debug flag is read once for each instance, so later changes to the log level do not
     * affect it.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Undoes the design changes recorded under termination items. Child assignments are grouped by
     * admin state. Pending assigns are detached and deleted, pending unassigns lose their design
     * version and are reassigned, and assigned ones only lose their design version.
     */
    private void deleteTerminationItems(PipeConfigurationVersion pcv, List<PipeConfigurationItem> terminationItems)
            throws ValidationException {
        Pipe trail = pcv.getPipe();
        if (debugEnabled) {
            log.debug("", "Deleting design version of: " + trail.getDisplayInfo());
        }
        List<MultiplexedChannel> allMultiplexedChannels = null;
        if (trail instanceof MultiplexedConnectivity) {
            MultiplexedConnectivityManager connManager = (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
            allMultiplexedChannels = connManager.getMultiplexedChannels((MultiplexedConnectivity) trail);
        }
        List<Assignment> assignedAssignments = new ArrayList<Assignment>();
        List<Assignment> pendingAssignments = new ArrayList<Assignment>();
        List<Assignment> pendingUnAssignments = new ArrayList<Assignment>();
        for (PipeConfigurationItem terminationItem : terminationItems) {
            boolean isOriginating = false;
            // Only the item with exactly this name counts as originating. Any other termination
            // item is treated as the far end when channel terminations are looked up.
            if (terminationItem.getName().equals("Termination(Originating)")) {
                isOriginating = true;
            }
            List<PipeConfigurationItem> childItems = terminationItem.getChildConfigItems();
            if (!Utils.isEmpty(childItems)) {
                for (PipeConfigurationItem childTerminationItem : childItems) {
                    Persistent master = childTerminationItem.getToEntity();
                    Assignment assignment = (Assignment) master;
                    assignment = (Assignment) connect(assignment);
                    switch (assignment.getAdminState()) {
                    case ASSIGNED:
                        assignedAssignments.add(assignment);
                        break;
                    case PENDING_ASSIGN:
                        // The configuration item's link is cleared before the assignment is
                        // deleted, so the item does not keep referring to a removed entity.
                        childTerminationItem.setToEntity(null);
                        pendingAssignments.add(assignment);
                        // This runs once for every pending child assignment. Each call flushes and
                        // switches context, then leaves the context on the configuration version.
                        deleteChannelTermination(pcv, allMultiplexedChannels, isOriginating, AssignmentState.PENDING_ASSIGN);
                        break;
                    case PENDING_UNASSIGN:
                        childTerminationItem.setToEntity(null);
                        pendingUnAssignments.add(assignment);
                        deleteChannelTermination(pcv, allMultiplexedChannels, isOriginating, AssignmentState.PENDING_UNASSIGN);
                        break;
                    }
                }
            }
        }
        if (!Utils.isEmpty(pendingAssignments)) {
            for (Assignment pendingAssignment : pendingAssignments) {
                // Virtual device interface terminations leave the resource's current assignment
                // alone. All other pending assigns clear it before the resource and consumer links
                // are dropped.
                if (pendingAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint
                        && !((DeviceInterfaceAssignmentToPipeTerminationPoint) pendingAssignment).getIsVirtualTermination()) {
                    pendingAssignment.getResource().setCurrentAssignment(null);
                }
                pendingAssignment.setResource(null);
                pendingAssignment.setConsumer(null);
            }
            deleteEntity(pendingAssignments);
        }
        // The flush pushes the deletes out before the context switches that follow. It runs even
        // when nothing was deleted.
        flushTransaction();
        if (!Utils.isEmpty(pendingUnAssignments)) {
            // switch context to the configuration version
            // as we need it for versioning of pending unassigns
            ConnectivityUtils.switchContext(pcv);
            List<Assignment> versionedAssignments = new ArrayList<Assignment>();
            for (Assignment master : pendingUnAssignments) {
                // The non-transient version object is resolved in the context set just above, so
                // the context switch must come first. The versions are deleted and the master
                // assignments are kept.
                Assignment version = (Assignment) ((Versioned) master).getNonTransientVersionObject();
                versionedAssignments.add(version);
            }
            deleteEntity(versionedAssignments);
            // The context is cleared and flushed before REASSIGN, so the transition acts on the
            // master assignment and not on the version that was just deleted.
            ConnectivityUtils.switchContext(null);
            flushTransaction();
            // process assignment.
            for (Assignment master : pendingUnAssignments) {
                // REASSIGN moves each pending unassign back out of its pending state now that its
                // design version is gone.
                super.transition(master, AssignmentAction.REASSIGN);
            }
            flushTransaction();
        }
        if (!Utils.isEmpty(assignedAssignments)) {
            // switch context to the configuration version
            // as we need it for versioning of assigned assignments
            ConnectivityUtils.switchContext(pcv);
            List<Assignment> versionedAssignments = new ArrayList<Assignment>();
            for (Assignment master : assignedAssignments) {
                Assignment version = (Assignment) ((Versioned) master).getNonTransientVersionObject();
                versionedAssignments.add(version);
            }
            if (!Utils.isEmpty(versionedAssignments)) {
                deleteEntity(versionedAssignments);
            }
            ConnectivityUtils.switchContext(null);
            flushTransaction();
        }
        // The context is always left on the configuration version, whichever branches ran.
        ConnectivityUtils.switchContext(pcv);
    }

    private void deleteChannelTermination(PipeConfigurationVersion pcv, List<MultiplexedChannel> multiplexedChannels,
            boolean isOriginating, AssignmentState assignmentState) throws ValidationException {
        // With no multiplexed channels (including a null list for a trail that is not
        // multiplexed), this returns before any flush or context switch.
        if (Utils.isEmpty(multiplexedChannels)) {
            return;
        }
        flushTransaction();
        // switch context to secondary business interaction
        // as we need it for versioning of pending unassigns
        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
        List<Assignment> toBeDeletedAssignments = new ArrayList<Assignment>();
        for (MultiplexedChannel multiplexedChannel : multiplexedChannels) {
            MultiplexedConnectivity connectivity = (MultiplexedConnectivity) multiplexedChannel;
            // Only channels configured for use have their end-point assignments touched.
            if (connectivity.getIsConfiguredForUse()) {
                List<Assignment> channelTerminations = null;
                if (isOriginating) {
                    // Index 0 of the channel's termination point relations is taken as the
                    // originating (A) end and index 1 as the other end, so every channel must
                    // carry at least two relations.
                    PipeTerminationPoint aEndPoint = ((PipePipeTPRel) ((Pipe) multiplexedChannel)
                            .getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
                    channelTerminations = ConnectivityUtils.getEndPointAssignments(aEndPoint, assignmentState);
                } else {
                    PipeTerminationPoint zEndPoint = ((PipePipeTPRel) ((Pipe) multiplexedChannel)
                            .getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
                    channelTerminations = ConnectivityUtils.getEndPointAssignments(zEndPoint, assignmentState);
                }

                if (!Utils.isEmpty(channelTerminations)) {
                    for (Assignment channelTermination : channelTerminations) {
                        // In the channel termination, a pending assign has its consumable
                        // resource's current assignment updated under the DESIGN action before it
                        // is deleted. A pending unassign is put back to ASSIGNED.
                        if (channelTermination.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
                            changeCurrentAssignmentOnConsumableResource(channelTermination, AssignmentAction.DESIGN);
                            toBeDeletedAssignments.add(channelTermination);
                        } else if (channelTermination.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
                            channelTermination.setAdminState(AssignmentState.ASSIGNED);
                        }
                    }
                }
            }
        }
        if (!Utils.isEmpty(toBeDeletedAssignments)) {
            deleteEntity(toBeDeletedAssignments);
        }
        flushTransaction();
        // This restores the configuration version context the caller expects.
        ConnectivityUtils.switchContext(pcv);
    }

    /**
     * Delete the connectivity paths
     */
    private void deleteConnectivityPaths(PipeConfigurationVersion pcv, List<PipeConfigurationItem> connectivityPaths)
            throws ValidationException {
        Pipe trail = pcv.getPipe();
        ConnectivityManagerImpl connManager = (ConnectivityManagerImpl) PersistenceHelper.makeConnectivityManager();
        SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        // For a connectivity trail, version details are copied back to the connectivity under the
        // secondary business interaction before any path items are removed.
        if (trail instanceof Connectivity) {
            // switch context to secondary business interaction
            ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
            DesignVersionHelper helper = new DesignVersionHelper();
            helper.updateVersionDetailsBackToConnectivity(pcv, (Connectivity) trail);
            flushTransaction();
            ConnectivityUtils.switchContext(pcv);
        }
        for (PipeConfigurationItem connectivityPath : connectivityPaths) {
            // These six lists are rebuilt for each path, so each path's assignments are processed
            // separately.
            List<PipeAssignmentToPipe> pendingAssign_gapOrInterConnection = new ArrayList<>();
            List<PipeAssignmentToPipe> pendingUnassign_gapOrInterConnection = new ArrayList<>();
            List<PipeAssignmentToPipe> assigned_gapOrInterConnection = new ArrayList<>();
            List<PipeAssignmentToPipe> pendingAssign_facilityOrChannel = new ArrayList<>();
            List<PipeAssignmentToPipe> pendingUnassign_facilityOrChannel = new ArrayList<>();
            List<PipeAssignmentToPipe> assigned_facilityOrChannel = new ArrayList<>();
            List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
            for (PipeConfigurationItem segment : pathSegments) {
                Persistent object = segment.getToEntity();
                // object is null, the gap or interconnection items could be set
                // to entity null if it is pending assigned
                if (object == null) {
                    List<PipeConfigurationItem> gapOrInterConnectionItems = segment.getChildConfigItems();
                    if (!Utils.isEmpty(gapOrInterConnectionItems)) {
                        for (PipeConfigurationItem gapOrInterConnectionItem : gapOrInterConnectionItems) {
                            PipeAssignmentToPipe pap = (PipeAssignmentToPipe) gapOrInterConnectionItem.getToEntity();
                            if (pap.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                                pendingAssign_gapOrInterConnection.add(pap);
                                gapOrInterConnectionItem.setToEntity(null);
                            } else if (pap.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                                pendingUnassign_gapOrInterConnection.add(pap);
                            } else if (pap.getAdminState() == AssignmentState.ASSIGNED) {
                                assigned_gapOrInterConnection.add(pap);
                            }
                        }
                    }

                    continue;
                }
                if (object instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) object;

                    // Gap and interconnection assignments go into separate lists from facility or
                    // channel assignments, because they are removed in different ways below.
                    if (ConnectivityUtils.isGapOrInterConnection((Pipe) assignment.getResource())) {
                        if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                            pendingAssign_gapOrInterConnection.add(assignment);
                            segment.setToEntity(null);
                        } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                            pendingUnassign_gapOrInterConnection.add(assignment);
                        } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                            assigned_gapOrInterConnection.add(assignment);
                        }

                    } else {
                        if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                            pendingAssign_facilityOrChannel.add(assignment);
                            segment.setToEntity(null);
                        } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                            pendingUnassign_facilityOrChannel.add(assignment);
                        } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                            assigned_facilityOrChannel.add(assignment);
                        }

                    }
                    continue;
                }
                if (object instanceof Pipe) {
                    List<PipeConfigurationItem> childItems = segment.getChildConfigItems();
                    for (PipeConfigurationItem childItem : childItems) {
                        PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) childItem.getToEntity();
                        if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                            pendingAssign_facilityOrChannel.add(assignment);
                            childItem.setToEntity(null);
                        } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                            pendingUnassign_facilityOrChannel.add(assignment);
                        } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                            assigned_facilityOrChannel.add(assignment);
                        }
                    }

                }
            }
            // finish pending assignments of gap or interconnection.
            if (!Utils.isEmpty(pendingAssign_gapOrInterConnection)) {
                boolean canDeleteGapOrInterConnection = false;
                List<Pipe> finalDeleteList = new ArrayList<>();
                for (PipeAssignmentToPipe pap : pendingAssign_gapOrInterConnection) {
                    Pipe gapOrInterConnection = (Pipe) pap.getResource();
                    // This check runs while the pending assignments still exist, before they are
                    // deleted below, so it sees the gap or interconnection as still assigned to
                    // this trail.
                    canDeleteGapOrInterConnection = ConnectivityUtils.canDeleteGapOrInterConnection(trail,
                            gapOrInterConnection);
                    if (canDeleteGapOrInterConnection) {
                        finalDeleteList.add(gapOrInterConnection);
                    }
                }
                ConnectivityUtils.switchContext(pcv);
                deleteEntity(pendingAssign_gapOrInterConnection);
                flushTransaction();
                if (!Utils.isEmpty(finalDeleteList)) {

                    for (Pipe toBeDeleteConnectivity : finalDeleteList) {
                        // Connectivity gaps are removed through the connectivity manager for this
                        // trail. Other interconnections are deleted directly under the secondary
                        // business interaction, and the context then goes back to the
                        // configuration version.
                        if (toBeDeleteConnectivity instanceof ConnectivityGap) {
                            connManager.deleteConnectivityGap(trail, (ConnectivityGap) toBeDeleteConnectivity);
                        } else {
                            ConnectivityUtils
                                    .switchContext((BusinessInteraction) UserEnvironmentFactory
                                            .getSecondaryBusinessInteraction());
                            deleteEntity(toBeDeleteConnectivity);
                            ConnectivityUtils.switchContext(pcv);

                        }
                    }

                }
                flushTransaction();
            }
            // finish pending unassignments of gap or interconnection.
            if (!Utils.isEmpty(pendingUnassign_gapOrInterConnection)) {
                // switch context to versionned entities as we need
                // it for versioning of pending unassigns
                ConnectivityUtils.switchContext(pcv);
                List<Assignment> versionedAssignments = new ArrayList<Assignment>();
                List<Pipe> versionedGaps = new ArrayList<>();
                for (PipeAssignmentToPipe master : pendingUnassign_gapOrInterConnection) {
                    PipeAssignmentToPipe version = (PipeAssignmentToPipe) ((Versioned) master)
                            .getCurrentVersionObject();
                    versionedAssignments.add(version);
                    Pipe gapOrInterConnection = (Pipe) master.getResource();
                    // A gap without a current version is skipped. When one exists, its business
                    // interaction item for this configuration is removed before the version itself
                    // is deleted.
                    Pipe versionedGap = (Pipe) ((Versioned) gapOrInterConnection).getCurrentVersionObject();
                    if (versionedGap != null) {
                        versionedGaps.add(versionedGap);
                        deleteGapBIItem(versionedGap, pcv);
                    }
                }
                deleteEntity(versionedAssignments);
                if (!Utils.isEmpty(versionedGaps)) {
                    deleteEntity(versionedGaps);

                }
                ConnectivityUtils.switchContext(null);
                flushTransaction();
                for (Assignment master : pendingUnassign_gapOrInterConnection) {
                    super.transition(master, AssignmentAction.REASSIGN);
                }
                flushTransaction();
                ConnectivityUtils.switchContext(pcv);
            }
            // finish assigned assignments of gap or interconnection.
            if (!Utils.isEmpty(assigned_gapOrInterConnection)) {
                // switch context to versionned entities as we need
                // it for versioning of assigned assignments
                ConnectivityUtils.switchContext(pcv);
                List<Assignment> versionedAssignments = new ArrayList<Assignment>();
                for (Assignment master : assigned_gapOrInterConnection) {
                    Assignment version = (Assignment) ((Versioned) master).getCurrentVersionObject();
                    versionedAssignments.add(version);
                }
                if (!Utils.isEmpty(versionedAssignments)) {
                    deleteEntity(versionedAssignments);
                }
                ConnectivityUtils.switchContext(null);
                flushTransaction();
                ConnectivityUtils.switchContext(pcv);
            }
            // finish pending assignments of channel or facility.
            if (!Utils.isEmpty(pendingAssign_facilityOrChannel)) {

                for (PipeAssignmentToPipe pap : pendingAssign_facilityOrChannel) {
                    Pipe channelOrFacility = (Pipe) pap.getResource();
                    // Before the pending assign is deleted, the resource's current assignment is
                    // cleared, the CTP mapping mode is set to true, and any capacity consumption
                    // is removed.
                    channelOrFacility.setCurrentAssignment((PipeAssignment) null);
                    ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr
                            .getSignalTerminationPoint(channelOrFacility);
                    if (ctp != null) {
                        signalMgr.updateMappingMode(ctp, true);
                    }
                    if (pap.getCapacityConsumption() != null) {
                        connManager.deleteCapacityConsumption(pap);
                    }
                }
                deleteEntity(pendingAssign_facilityOrChannel);
                flushTransaction();
            }
            // finish pending unassignments of channel or facility.
            if (!Utils.isEmpty(pendingUnassign_facilityOrChannel)) {
                // switch context to versionned entities as we need it for
                // versioning of pending unassigns
                ConnectivityUtils.switchContext(pcv);
                List<Assignment> versionedAssignments = new ArrayList<Assignment>();
                for (Assignment master : pendingUnassign_facilityOrChannel) {
                    Assignment version = (Assignment) ((Versioned) master).getCurrentVersionObject();
                    versionedAssignments.add(version);
                }

                deleteEntity(versionedAssignments);
                ConnectivityUtils.switchContext(null);
                flushTransaction();
                // process assignment.
                for (Assignment master : pendingUnassign_facilityOrChannel) {
                    super.transition(master, AssignmentAction.REASSIGN);
                }
                flushTransaction();
                ConnectivityUtils.switchContext(pcv);
                // Only trails that are not connectivities get the mapping mode reset to false and
                // a capacity consumption rebuilt after the reassign.
                if (!(trail instanceof Connectivity)) {
                    for (PipeAssignmentToPipe master : pendingUnassign_facilityOrChannel) {
                        Pipe channelOrFacility = (Pipe) master.getResource();
                        ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr
                                .getSignalTerminationPoint(channelOrFacility);
                        if (ctp != null) {
                            signalMgr.updateMappingMode(ctp, false);
                        }
                        if (master.getCapacityConsumption() == null) {
                            List<PipeConsumer> consumers = PipeHelper.getActiveConsumers(channelOrFacility, trail);
                            boolean createConsumption = false;
                            // A new consumption is created when this assignment is the pipe's only
                            // active consumer, or when no other PipeAssignmentToPipe consumer
                            // already holds one. With three consumers and none holding a
                            // consumption, one is created; if any one holds a consumption, none
                            // is. An empty consumer list also falls through to creation, because
                            // the loop finds nothing.
                            if (consumers.size() == 1) {
                                createConsumption = true;
                            } else {
                                boolean hasCapacityConsumption = false;
                                for (PipeConsumer consumer : consumers) {
                                    if (consumer instanceof PipeAssignmentToPipe) {
                                        PipeAssignmentToPipe otherAssignment = (PipeAssignmentToPipe) consumer;
                                        if (otherAssignment.getCapacityConsumption() != null) {
                                            hasCapacityConsumption = true;
                                        }
                                    }
                                }
                                if (!hasCapacityConsumption) {
                                    createConsumption = true;
                                }
                            }
                            // the consumption is created on the resource's
                            // parent pipe when it has one, else on the resource.
                            if (createConsumption) {
                                // The consumption goes on the parent pipe when the resource has
                                // one, otherwise on the resource itself.
                                Pipe parentPipe = channelOrFacility;
                                if (pipeManager.getParentPipe(channelOrFacility) != null) {
                                    parentPipe = pipeManager.getParentPipe(channelOrFacility);
                                }
                                PipeHelper.createCapacityConsumption(parentPipe, trail, master, null);
                            }
                        }
                    }
                }
            }
            // finish assigned assignments of channel or facility.
            if (!Utils.isEmpty(assigned_facilityOrChannel)) {
                ConnectivityUtils.switchContext(pcv);
                List<Assignment> versionedAssignments = new ArrayList<Assignment>();
                for (Assignment master : assigned_facilityOrChannel) {
                    Assignment version = (Assignment) ((Versioned) master).getCurrentVersionObject();
                    versionedAssignments.add(version);
                }
                if (!Utils.isEmpty(versionedAssignments)) {
                    deleteEntity(versionedAssignments);
                }
                ConnectivityUtils.switchContext(null);
                flushTransaction();
                ConnectivityUtils.switchContext(pcv);

            }
        }
    }

    /**
     * Removes the business interaction item that links this configuration version to the given
     * pipe. Any failure is only logged, and the finder is always closed.
     */
    private void deleteGapBIItem(Pipe pipe, PipeConfigurationVersion pcv) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            String sql = "delete from BusinessInteractionItem where businessInteraction=" + pcv.getEntityId() + " and "
                    + "participatingEntityId=" + pipe.getId();
            finder.executeUpdateNativeSQL(sql);
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    @Override
    protected boolean cancelAssignments(InventoryConfigurationVersion configuration) throws Exception {
        boolean currentAssignmentCancelled = super.cancelAssignments(configuration);
        boolean previousAssignmentsCancelled = true;
        // Pending unassigns on the pipe are cancelled only when the base cancellation succeeded
        // and the configuration belongs to a pipe.
        if (currentAssignmentCancelled && configuration instanceof PipeConfigurationVersion) {
            Pipe pipe = ((PipeConfigurationVersion) configuration).getPipe();
            Collection<Assignment> pendingUnassignments = getPendingUnassignAssignmentsForPipe(pipe);
            if (!Utils.isEmpty(pendingUnassignments)) {
                for (Assignment assignment : pendingUnassignments) {
                    if (AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState())) {
                        // The consumable resource's current assignment is updated under the CANCEL
                        // action before the assignment itself is transitioned.
                        changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.CANCEL);
                        previousAssignmentsCancelled = super.transition(assignment, AssignmentAction.CANCEL);
                    }
                }
            }
        }

        // The method returns true only when the base cancellation succeeded and the last
        // transition above (if one ran) also succeeded.
        boolean success = currentAssignmentCancelled && previousAssignmentsCancelled;

        return success;
    }

}
