package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.topology.PathSegment;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Persistent;

/**
 * Manages connectivity trails: removes segments from a trail's in-progress design path, puts gaps
 * in their place, and releases end interfaces that are left without a segment.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {

    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    /**
     * Read once when the manager is built, so later changes to the debug level are not seen by
     * this instance.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();

    /**
     * Removes the assignments under a gap item. The gap comes from the item's design segment pipe
     * or, when it has none, from the first gap found for the item.
     */
    protected void deleteGapAndGapItem(final PipeConfigurationItem gapItem, final Pipe trail) throws ValidationException {
        ConnectivityGap connectivityGap = null;
        List<ConnectivityGap> gaps = new ArrayList<ConnectivityGap>();
        if (gapItem.getDesignSegmentPipe() == null) {
            gaps = ConnectivityUtils.getGaps(gapItem);
            if (!Utils.isEmpty(gaps)) {
                connectivityGap = gaps.get(0);
            }
        } else {
            connectivityGap = (ConnectivityGap) gapItem.getDesignSegmentPipe();
            gaps.add(connectivityGap);
        }

        boolean isGapShared = ConnectivityUtils.isGapShared(connectivityGap);
        // The item itself is handled when it has no children; otherwise its children are handled.
        List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
        if (Utils.isEmpty(gapItem.getChildConfigItems())) {
            items.add(gapItem);
        } else {
            items.addAll(gapItem.getChildConfigItems());
        }
        // Item i is paired with gap i, so the gap list must have at least as many entries as there
        // are items.
        int index = 0;
        List<PipeConfigurationItem> toBeDeleted = new ArrayList<PipeConfigurationItem>();
        for (PipeConfigurationItem item : items) {
            PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) item.getToEntity();
            // The gap's current assignment is cleared first, so it does not refer to an assignment
            // that is deleted or moved back to design.
            if (assignment.equals(gaps.get(index).getCurrentAssignment())) {
                gaps.get(index).setCurrentAssignment((PipeAssignment) null);
            }
            // A pending assignment is deleted outright. An assigned one is moved back to design
            // instead.
            if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                deleteEntity(assignment);
                toBeDeleted.add(item);
                // A gap shared elsewhere is kept. Only an unshared gap is deleted with its
                // assignment.
                if (!isGapShared) {
                    deleteConnectivityGap(trail, gaps.get(index));
                }
            } else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
                transition(assignment, AssignmentAction.DESIGN);
            }
            index++;
            if (index == items.size()) {
                break;
            }
        }
        // When children were handled, the parent gap item is deleted whatever their states were.
        if (!items.contains(gapItem)) {
            toBeDeleted.add(gapItem);
        }
        // Config items are deleted in one call after all assignments are handled.
        deleteEntity(toBeDeleted);
    }

    // Replace the given gap with the given list of the segments.
    private void replaceGapWithNewSegments(PipeConfigurationItem connectivityPath,
                                           PipeConfigurationItem gapItem,
                                           List<PipeConfigurationItem> newSegmentItems) {

        // Get all 'facility' children.
        List<PipeConfigurationItem> facilityItems = connectivityPath.getChildConfigItems();

        // Get index of gap.
        int gapIndex = facilityItems.indexOf(gapItem);

        // Grab all before the gap.
        List<PipeConfigurationItem> firstHalf = new ArrayList<PipeConfigurationItem>();
        List<PipeConfigurationItem> secondHalfAssigned = new ArrayList<PipeConfigurationItem>();
        List<PipeConfigurationItem> secondHalfUnassigned = new ArrayList<PipeConfigurationItem>();
        if (gapIndex != 0) {
            for (int i = 0; i < gapIndex; i++) {
                firstHalf.add(facilityItems.get(i));
            }
        }
        // This loop ends only when it reaches one of the new segment items, so they must already
        // follow the gap in the list.
        for (int i = gapIndex + 1; ; i++) {
            PipeConfigurationItem item = facilityItems.get(i);
            if (newSegmentItems.contains(item)) {
                // Put it all together.
                facilityItems.clear();
                facilityItems.addAll(firstHalf);
                facilityItems.addAll(newSegmentItems);
                facilityItems.addAll(secondHalfAssigned);
                facilityItems.addAll(secondHalfUnassigned);
                facilityItems.add(gapItem);
                break;
            }
            // Deal with gap/child item
            Persistent ps = null;
            // For an item with children, the first child's entity decides the state. Items whose
            // entity is null or not a pipe assignment are not put back.
            if (!Utils.isEmpty(item.getChildConfigItems())) {
                ps = item.getChildConfigItems().get(0).getToEntity();
            } else {
                ps = item.getToEntity();
            }
            if (ps != null) {
                if (ps instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
                    if (patp.getAdminState() != AssignmentState.PENDING_UNASSIGN && patp.getAdminState() != AssignmentState.UNASSIGNED) {
                        secondHalfAssigned.add(item);
                    } else {
                        secondHalfUnassigned.add(item);
                    }
                }
            }
        }
    }

    /**
     * Turns a path result into pipes, skipping physical jumpers and reattaching detached pipes.
     */
    private List<Pipe> getPathSegments(PathResultSet path) throws ValidationException {
        List<Pipe> segments = new ArrayList<Pipe>();
        ArrayList<PathSegment> pathSegments = path.getPathSegments();
        if (Utils.isEmpty(pathSegments)) {
            log.validationException("connectivity.invalidPathSelection", new IllegalArgumentException());
        } else {
            for (PathSegment pathSegment : pathSegments) {
                Pipe pipe = (Pipe) pathSegment.getSegment();
                if (pipe instanceof PhysicalJumper) {
                    continue;
                }
                if (pipe.isDetached()) {
                    pipe = (Pipe) connect(pipe);
                }
                segments.add(pipe);
            }
        }
        return segments;
    }

    /**
     * Returns null when the segment is first in the list or not in it.
     */
    private PipeConfigurationItem getPreviousSegment(List<PipeConfigurationItem> liveSegments, PipeConfigurationItem currentSegment) {
        PipeConfigurationItem previousSegment = null;
        int segmentIndex = liveSegments.indexOf(currentSegment);
        if (segmentIndex > 0) {
            previousSegment = liveSegments.get(segmentIndex - 1);        }
        return previousSegment;
    }

    private PipeConfigurationItem getNextSegment(List<PipeConfigurationItem> liveSegments, PipeConfigurationItem currentSegment) {
        PipeConfigurationItem nextSegment = null;
        int segmentIndex = liveSegments.indexOf(currentSegment);
        if (liveSegments.size() - 1 > segmentIndex) {
            nextSegment = liveSegments.get(segmentIndex + 1);
        }
        return nextSegment;
    }

    /**
     * Only positions strictly between the two indexes are checked. Example: 2 and 5 check 3 and 4,
     * and adjacent indexes give false. An item without its own design pipe is judged by its first
     * child.
     */
    private boolean isPipeOrTDMExistInBetween(List<PipeConfigurationItem> segments, int fromIndex, int toIndex) {
        boolean isPipeOrTDMExistInBetween = false;
        for (int i = fromIndex + 1; i < toIndex; i++) {
            PipeConfigurationItem segment = segments.get(i);
            if (segment.getDesignSegmentPipe() == null && !Utils.isEmpty(segment.getChildConfigItems())) {
                segment = segment.getChildConfigItems().iterator().next();
            }
            if (!(segment.getDesignSegmentPipe() instanceof InterConnection) && !(segment.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                isPipeOrTDMExistInBetween = true;
                break;
            }
        }
        return isPipeOrTDMExistInBetween;
    }

    @Override
    public E deleteSegmentsFromConnectivityPath(E connectivityTrail,
                                                PipeConfigurationItem connectivityPath,
                                                List<PipeConfigurationItem> segmentItems) throws ValidationException {
        // A null position list means this is not a groom call.
        return deleteSegmentsFromConnectivityPath(connectivityTrail, connectivityPath, segmentItems, null);
    }

    protected E deleteSegmentsFromConnectivityPath(E connectivityTrail,
                                                   PipeConfigurationItem connectivityPath,
                                                   List<PipeConfigurationItem> segmentItems,
                                                   List<Integer> gapCreatedPositions) throws ValidationException {

        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.deleteSegmentsFromConnectivityPath()");
        }

        // Captured so the context can be restored after switching to the design version.
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();

        try {
            if (connectivityTrail == null || connectivityPath == null || Utils.isEmpty(segmentItems)) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }

            if (connectivityTrail.isDetached()) {
                connectivityTrail = (E) connect(connectivityTrail);
            }
            if (connectivityPath.isDetached()) {
                connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
            }
            segmentItems = (List<PipeConfigurationItem>) connect(segmentItems);
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), new Object[]{connectivityTrail.getDisplayInfo()});
            }
            validateConnectivityPath(designVersion, connectivityPath);

            validatePathItems(connectivityPath, segmentItems);

            // A non-null position list marks a groom call. Groom keeps the end interfaces assigned
            // and does not pull trail-bound interconnections into a run.
            boolean isFromGroom = false;
            if (gapCreatedPositions != null) {
                isFromGroom = true;
            }
            // Flow identifier items are dropped, so positions count transport segments only.
            List<PipeConfigurationItem> allSegments = filterFlowIdentifierConfigItems(connectivityPath.getChildConfigItems());
            Map<PipeConfigurationItem, List<PipeConfigurationItem>> segmentTransportChildItemsMap = new HashMap<PipeConfigurationItem, List<PipeConfigurationItem>>();
            for (PipeConfigurationItem segmentItem : segmentItems) {
                List<PipeConfigurationItem> childTransportItems = filterFlowIdentifierConfigItems(segmentItem.getChildConfigItems());
                segmentTransportChildItemsMap.put(segmentItem, childTransportItems);
            }
            // All indexes below refer to this list. Segments that are pending unassign or
            // unassigned do not count toward positions or path ends.
            List<PipeConfigurationItem> assignedOrPendingAssignItems = filterPendingUnassignAndUnassigned(allSegments);
            boolean aSideVirtuallyTerminated = false;
            boolean zSideVirtuallyTerminated = false;
            DeviceInterface aSideDI = null;
            DeviceInterface zSideDI = null;
            // Check if end points need to be unassigned
            for (PipeConfigurationItem segmentItem : segmentItems) {
                // Removing the first or last live segment leaves that end of the trail without a
                // segment. Its interface, taken from the segment's first transport child, is
                // remembered and released after deletion. Such a segment needs at least one
                // transport child.
                int segmentIndex = assignedOrPendingAssignItems.indexOf(segmentItem);
                List<PipeConfigurationItem> transportChildSegments = segmentTransportChildItemsMap.get(segmentItem);
                if (segmentIndex == 0) {
                    aSideVirtuallyTerminated = true;
                    aSideDI = transportChildSegments.get(0).getADeviceInterface();
                }
                if (segmentIndex == assignedOrPendingAssignItems.size() - 1) {
                    zSideVirtuallyTerminated = true;
                    zSideDI = transportChildSegments.get(0).getZDeviceInterface();
                }
            }
            boolean isPathsUpdated = false;
            if (isPathsUpdated) {
                if (connectivityTrail.isDetached()) {
                    connectivityTrail = (E) connect(connectivityTrail);
                }
                if (connectivityPath.isDetached()) {
                    connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
                }
                segmentItems = (List<PipeConfigurationItem>) connect(segmentItems);
                allSegments = filterFlowIdentifierConfigItems(connectivityPath.getChildConfigItems());
                assignedOrPendingAssignItems = filterPendingUnassignAndUnassigned(allSegments);
            }

            // One contiguous run to delete. It holds the live index where the replacement gap goes
            // and the neighbours the gap attaches to. A null neighbour means the run reaches that
            // end of the path.
            class SegmentList {
                List<PipeConfigurationItem> segmentList;
                int gapToBeReplacedAt = 0;
                PipeConfigurationItem firstSegmentToAttach = null;
                PipeConfigurationItem lastSegmentToAttach = null;

                SegmentList(List<PipeConfigurationItem> segmentList,
                            int gapToBeReplacedAt,
                            PipeConfigurationItem firstSegmentToAttach,
                            PipeConfigurationItem lastSegmentToAttach) {
                    this.segmentList = segmentList;
                    this.gapToBeReplacedAt = gapToBeReplacedAt;
                    this.firstSegmentToAttach = firstSegmentToAttach;
                    this.lastSegmentToAttach = lastSegmentToAttach;
                }
            }

            List<SegmentList> groupOfLists = new ArrayList<SegmentList>();
            PipeConfigurationItem firstSegmentToAttach = null;
            PipeConfigurationItem lastSegmentToAttach = null;

            // Selected segments are grouped into runs and must be given in path order. A selection
            // joins the current run unless a pipe or TDM segment lies between it and the previous
            // one.
            Iterator<PipeConfigurationItem> segmentIterator = segmentItems.iterator();
            PipeConfigurationItem previousItem = null;
            PipeConfigurationItem nextItem = null;
            int previousIndex = 0;
            int nextIndex = 0;
            int gapToBeReplacedAt = 0;
            List<PipeConfigurationItem> toDeleteItems = null;
            SegmentList segmentList = null;
            while (segmentIterator.hasNext()) {
                if (previousItem == null) {
                    toDeleteItems = new ArrayList<PipeConfigurationItem>();
                    previousItem = segmentIterator.next();
                    previousIndex = assignedOrPendingAssignItems.indexOf(previousItem);
                    // A run that does not start the path also takes the connector just before it,
                    // and the gap goes there. Example: first selection at 4 deletes 3, puts the
                    // gap at 3 and attaches it to 2.
                    if (previousIndex != 0) {
                        PipeConfigurationItem oneBefore = assignedOrPendingAssignItems.get(previousIndex - 1);
                        gapToBeReplacedAt = previousIndex - 1;
                        if ((previousIndex - 1) != 0) {
                            firstSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex - 2);
                        }
                        // If that connector is not a gap and the item before it is a gap, or
                        // outside groom a trail-bound interconnection, that item goes too.
                        // Example: selection at 4 deletes 2 and 3, puts the gap at 2 and attaches
                        // to 1, or to nothing when 2 is the head.
                        if (!(oneBefore.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                            PipeConfigurationItem previousToOneBefore = getPreviousSegment(assignedOrPendingAssignItems, oneBefore);
                            if (previousToOneBefore != null) {
                                Pipe prevCon = previousToOneBefore.getDesignSegmentPipe();
                                if ((prevCon != null && prevCon instanceof ConnectivityGap) || (!isFromGroom && prevCon instanceof InterConnection && ((InterConnection) prevCon).getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND))) {
                                    toDeleteItems.add(previousToOneBefore);
                                    gapToBeReplacedAt = previousIndex - 2;
                                    firstSegmentToAttach = null;
                                    if (previousIndex - 2 != 0) {
                                        firstSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex - 3);
                                    }
                                }
                            }
                        }
                        toDeleteItems.add(oneBefore);
                    }
                    toDeleteItems.add(previousItem);
                    segmentList = new SegmentList(toDeleteItems, gapToBeReplacedAt, firstSegmentToAttach, null);
                    groupOfLists.add(segmentList);
                } else {
                    nextItem = segmentIterator.next();
                    nextIndex = assignedOrPendingAssignItems.indexOf(nextItem);
                    boolean pipeOrTDMExistInBetween = isPipeOrTDMExistInBetween(assignedOrPendingAssignItems, previousIndex, nextIndex);
                    // A real segment in between closes the current run with the item just after
                    // the previous selection, then opens a new run for this selection in the same
                    // way as the first one.
                    if (pipeOrTDMExistInBetween) {
                        PipeConfigurationItem oneAfter = assignedOrPendingAssignItems.get(previousIndex + 1);
                        toDeleteItems.add(oneAfter);
                        if (assignedOrPendingAssignItems.size() - 1 > previousIndex + 1) {
                            segmentList.lastSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex + 2);
                        }

                        if (!(oneAfter.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                            PipeConfigurationItem nextToOneBefore = getNextSegment(assignedOrPendingAssignItems, oneAfter);
                            if (nextToOneBefore != null && nextToOneBefore.getDesignSegmentPipe() instanceof ConnectivityGap) {
                                toDeleteItems.add(nextToOneBefore);
                                segmentList.lastSegmentToAttach = null;
                                if (assignedOrPendingAssignItems.size() - 1 > previousIndex + 2) {
                                    segmentList.lastSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex + 3);
                                }
                            }
                        }

                        // do previous operation for new next item
                        toDeleteItems = new ArrayList<PipeConfigurationItem>();
                        firstSegmentToAttach = null;
                        lastSegmentToAttach = null;
                        PipeConfigurationItem oneBefore = assignedOrPendingAssignItems.get(nextIndex - 1);
                        gapToBeReplacedAt = nextIndex - 1;
                        if ((nextIndex - 1) != 0) {
                            firstSegmentToAttach = assignedOrPendingAssignItems.get(nextIndex - 2);
                        }
                        if (!(oneBefore.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                            PipeConfigurationItem previousToOneBefore = getPreviousSegment(assignedOrPendingAssignItems, oneBefore);
                            if (previousToOneBefore != null && previousToOneBefore.getDesignSegmentPipe() instanceof ConnectivityGap) {
                                toDeleteItems.add(previousToOneBefore);
                                gapToBeReplacedAt = nextIndex - 2;
                                firstSegmentToAttach = null;
                                if (nextIndex - 2 != 0) {
                                    firstSegmentToAttach = assignedOrPendingAssignItems.get(nextIndex - 3);
                                }
                            }
                        }
                        toDeleteItems.add(oneBefore);
                        toDeleteItems.add(nextItem);
                        segmentList = new SegmentList(toDeleteItems, gapToBeReplacedAt, firstSegmentToAttach, null);
                        groupOfLists.add(segmentList);
                    } else {
                        // Otherwise everything from the previous selection through this one,
                        // including interconnections and gaps between them, joins the current run.
                        for (int i = previousIndex + 1; i <= nextIndex; i++) {
                            nextItem = assignedOrPendingAssignItems.get(i);
                            toDeleteItems.add(nextItem);
                        }
                    }
                    previousItem = nextItem;
                    previousIndex = nextIndex;
                }
            }

            // Closes the last run on the Z side: the item after the final selection is deleted
            // too, if there is one.
            if (previousItem != null && assignedOrPendingAssignItems.size() > previousIndex + 1) {
                PipeConfigurationItem oneAfter = assignedOrPendingAssignItems.get(previousIndex + 1);
                toDeleteItems.add(oneAfter);
                if (assignedOrPendingAssignItems.size() - 1 > previousIndex + 1) {
                    PipeConfigurationItem pci = assignedOrPendingAssignItems.get(previousIndex + 2);
                    // The run attaches only to an item that has a design segment pipe.
                    Pipe dsp = pci.getDesignSegmentPipe();
                    if (null != dsp) {
                        segmentList.lastSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex + 2);
                    }
                }

                // Extends the run over a following gap or trail-bound interconnection, in the same
                // way as on the A side.
                if (!(oneAfter.getDesignSegmentPipe() instanceof ConnectivityGap)) {
                    PipeConfigurationItem nextToOneAfter = getNextSegment(assignedOrPendingAssignItems, oneAfter);
                    if (nextToOneAfter != null) {
                        Pipe nextCon = nextToOneAfter.getDesignSegmentPipe();
                        if ((nextCon != null && nextCon instanceof ConnectivityGap) || (!isFromGroom && nextCon instanceof InterConnection && ((InterConnection) nextCon).getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND))) {
                            toDeleteItems.add(nextToOneAfter);
                            segmentList.lastSegmentToAttach = null;
                            if (assignedOrPendingAssignItems.size() - 1 > previousIndex + 2) {
                                segmentList.lastSegmentToAttach = assignedOrPendingAssignItems.get(previousIndex + 3);
                            }
                        }
                    }
                }
            }

            // Process the groups of segments to delete in reverse order
            Collections.reverse(groupOfLists);
            for (SegmentList toDeleteSegments : groupOfLists) {
                connectivityPath = deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, toDeleteSegments.segmentList);
                // Each run is deleted under the design version context and flushed before its
                // replacement gap is created, so the gap is built against the path as it stands
                // after deletion.
                ConnectivityUtils.switchContext(designVersion);
                flushTransaction();
                replaceDeletedSegmentsWithGap(connectivityTrail, connectivityPath, designVersion, toDeleteSegments.firstSegmentToAttach, toDeleteSegments.lastSegmentToAttach, toDeleteSegments.gapToBeReplacedAt);
                // Positions are added in processing order, so the last run on the path comes
                // first.
                if (gapCreatedPositions != null) {
                    gapCreatedPositions.add(toDeleteSegments.gapToBeReplacedAt);
                }
            }
            // Endpoints are released only after every run is replaced, and never during groom.
            if (aSideVirtuallyTerminated && aSideDI != null) {
                if (!isFromGroom) {
                    unassignDeviceInterface(connectivityTrail, aSideDI, ConnectivityEndpoint.A_ENDPOINT, false);
                }
                isPathsUpdated = true;
            }
            if (zSideVirtuallyTerminated && zSideDI != null) {
                if (!isFromGroom) {
                    unassignDeviceInterface(connectivityTrail, zSideDI, ConnectivityEndpoint.Z_ENDPOINT, false);
                }
                isPathsUpdated = true;
            }
        } finally {
            // Always puts back the caller's business interaction, which the loop switched to the
            // design version, and runs the policy check, even on failure.
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();
            if (isDebugEnabled) {
                log.debug("", "Leaving ConnectivityManager.deleteSegmentsFromConnectivityPath()");
            }
        }
        return connectivityTrail;
    }
}
