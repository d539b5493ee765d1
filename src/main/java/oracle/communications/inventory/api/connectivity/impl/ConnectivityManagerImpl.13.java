package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressAssignmentToDeviceInterface;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N>{
    // Log the activities of this object
    private final Log log = LogFactory.getLog(ConnectivityManager.class);

    /**
     * Validates that pathItems exist in connectivity path configuration items
     * and the order of path items matches order in connectivity path.
     *
     * @param connectivityPath Validate against this connectivity path item.
     * @param pathItems        list of path items.
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    private void validatePathItems(PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> pathItems) throws ValidationException {

        List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
        List<PipeConfigurationItem> pendingAssignAndAssignedItems = filterPendingUnassignAndUnassigned(pathSegments);

        // we are testing if pathItems appear in same order as in path and items are contiguous.
        int previousSegmentIndex = 0;
        int segmentIndex = 0;
        for (PipeConfigurationItem pathItem : pathItems) {
            boolean logError = false;
            // An item fails if it is not among the items kept by
            // filterPendingUnassignAndUnassigned, or if its target is itself a direct pipe-to-pipe
            // assignment.
            if (!pendingAssignAndAssignedItems.contains(pathItem)) {
                logError = true;
            } else if (pathItem.getToEntity() instanceof PipeAssignmentToPipe) {
                logError = true;
            }
            if (logError) {
                // log error component is invalid.
                Pipe pipe = null;
                // A direct assignment names its pipe itself; otherwise the pipe for the message is
                // read from the first child item, which is cast to PipeAssignmentToPipe.
                if (pathItem.getToEntity() instanceof PipeAssignmentToPipe) {
                    pipe = (Pipe) ((PipeAssignmentToPipe) pathItem.getToEntity()).getResource();
                } else {
                    pipe = (Pipe) ((PipeAssignmentToPipe) pathItem.getChildConfigItems().get(0).getToEntity()).getResource();
                }

                log.validationException("connectivity.invalidSegment",
                        new IllegalArgumentException(), new Object[]{pipe.getDisplayInfo()});
            }
            // indexOf gives the first position by equals, and -1 if the item is not a child of the
            // path at all.
            segmentIndex = pathSegments.indexOf(pathItem);
            // An index of 0 doubles as "no previous item", so the order test is skipped for the
            // first item and also for the item after one sitting at index 0.
            if (previousSegmentIndex != 0) {
                // The next item must sit at least two positions after the previous one, e.g. after
                // index 3 only index 5 or later passes; 3 or 4 is logged as an invalid order.
                if ((previousSegmentIndex + 2) > segmentIndex) {
                    // log error invalid order
                    log.validationException("connectivity.invalidSegmentOrder",
                            new IllegalArgumentException(), new Object[]{});
                }
            }
            previousSegmentIndex = segmentIndex;
        }
    }

    /**
     * Replaces deleted segments with gap. Also connect new segment if provided to the
     * gap.
     *
     * @param connectivityTrail  Connectivity parent entity.
     * @param connectivityPath   Connectivity Path.
     * @param designVersion      Design version being edited.
     * @param firstSegmentToAttach Fist of segment to attach.
     * @param lastSegmentToAttach Last of segment to attach.
     * @param gapToBeReplacedAt  gap to be replaced at.
     * @throws ValidationException
     */
    private void replaceDeletedSegmentsWithGap(
            final E connectivityTrail,
            PipeConfigurationItem connectivityPath,
            PipeConfigurationVersion designVersion,
            PipeConfigurationItem firstSegmentToAttach,
            PipeConfigurationItem lastSegmentToAttach,
            int gapToBeReplacedAt
    ) throws ValidationException {

        // sort the path segments into gap, unassign and assign items.
        List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
        List<PipeConfigurationItem> gapItems = new ArrayList<>();
        List<PipeConfigurationItem> assignItems = new ArrayList<>();
        List<PipeConfigurationItem> unassignItems = new ArrayList<>();

        // Tests run in this order, so a gap item is never also counted as unassigned or assigned;
        // segments matching none of the three tests land in no list.
        for (PipeConfigurationItem pathSegment : allSegments) {

            if (ConnectivityUtils.isGapItem(pathSegment)) {
                gapItems.add(pathSegment);
            } else if (ConnectivityUtils.isPendingUnassignOrUnassignedItem(pathSegment)) {
                unassignItems.add(pathSegment);
            } else if (ConnectivityUtils.isPendingAssignOrAssignedItem(pathSegment)) {
                assignItems.add(pathSegment);
            }
        }

        boolean deletedSegmentsReplacedWithGap = false;

        // lets replace deleted segments with gap.
        PipeConfigurationManagerImpl pcvMgrImpl = new PipeConfigurationManagerImpl();

        // With no pending-assign or assigned segment left, the whole path collapses to a single
        // gap with no endpoints, and no segments are attached.
        if (Utils.isEmpty(assignItems)) { // no pending assign or assigned segments are left.
            if (Utils.isEmpty(gapItems)) { // meaning all original segments to be deleted.
                PipeConfigurationItem parentGapItem = pcvMgrImpl.createPipeConfigItem(
                        false,
                        false,
                        designVersion,
                        connectivityPath,
                        true,
                        false
                );

                PipeConfigurationItem gapItem = createDefaultGapAndEnablePath(connectivityTrail, designVersion,
                        parentGapItem, null, null);
                deletedSegmentsReplacedWithGap = true;
                // now replace the segment at gapToBeReplacedAt with gapItem.
                List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();
                List<PipeConfigurationItem> newChildConfigItems = new ArrayList<>();
                // Rebuilds the children so the new gap item takes the place of the child at
                // gapToBeReplacedAt. If that index is not in range, the gap item is not inserted.
                for (PipeConfigurationItem childItem : allChildConfigItems) {
                    int childIndex = allChildConfigItems.indexOf(childItem);
                    if (gapToBeReplacedAt == childIndex) {
                        newChildConfigItems.add(gapItem);
                    } else {
                        // Any other occurrence of the gap item is skipped so it appears at most
                        // once.
                        if (childItem.equals(gapItem))
                            continue;

                        newChildConfigItems.add(childItem);
                    }
                }

                // The list object returned by getChildConfigItems is rewritten in place rather
                // than replaced.
                allChildConfigItems.clear();
                allChildConfigItems.addAll(newChildConfigItems);

            } else {
                // deletion case first delete the saved segments if any.
                deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, gapItems);
                PipeConfigurationItem parentGapItem = pcvMgrImpl.createPipeConfigItem(
                        false,
                        false,
                        designVersion,
                        connectivityPath,
                        true,
                        false
                );
                createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, null, null);
                deletedSegmentsReplacedWithGap = true;
            }
        }

        // Reached only when at least one pending-assign or assigned segment remains.
        if (!deletedSegmentsReplacedWithGap) {
            // now figure out gap endpoints

            PipeTerminationPoint gapAEndPoint = null;
            PipeTerminationPoint gapZEndPoint = null;
            List<PipeTerminationPoint> gapAEndPoints = null;
            List<PipeTerminationPoint> gapZEndPoints = null;

            // Only the first endpoint of each side is kept here. Later it serves as a flag: when
            // it is null, the gap is tied to the neighbouring device interface instead.
            if (firstSegmentToAttach != null) {
                gapAEndPoints = figureOutGapEndPoints(firstSegmentToAttach, true);
                // figureOutGapEndPoints returns null for a direct pipe assignment and may return
                // an empty list when no side matched, so both cases leave the endpoint null.
                if (!Utils.isEmpty(gapAEndPoints)) {
                    gapAEndPoint = gapAEndPoints.get(0);
                }
            }

            if (lastSegmentToAttach != null) {
                gapZEndPoints = figureOutGapEndPoints(lastSegmentToAttach, false);
                if (!Utils.isEmpty(gapZEndPoints)) {
                    // lets take the first gapZEndpoint.
                    gapZEndPoint = gapZEndPoints.get(0);
                }
            }

            PipeConfigurationItem parentGapItem = pcvMgrImpl.createPipeConfigItem(
                    false,
                    false,
                    designVersion,
                    connectivityPath,
                    true,
                    false
            );
            int sizeA = 0;
            if (!Utils.isEmpty(gapAEndPoints)) {
                sizeA = gapAEndPoints.size();
            }
            int sizeZ = 0;
            if (!Utils.isEmpty(gapZEndPoints)) {
                sizeZ = gapZEndPoints.size();
            }
            int index = 0;
            PipeTerminationPoint tempA = null;
            PipeTerminationPoint tempZ = null;
            ConnectivityGap gap = null;
            PipeConfigurationItem childGapItem = null;
            // The longer endpoint list drives the loop, giving one child gap per entry. A
            // single-entry list on the other side is paired with every entry. Longer lists are
            // paired by index. Example: three A endpoints and one Z endpoint give three gaps that
            // all end on that one Z endpoint.
            if (sizeA >= sizeZ) {
                for (; index < sizeA; index++) {
                    tempA = gapAEndPoints.get(index);
                    if (sizeZ == 0) {
                        tempZ = null;
                    } else if (sizeZ == 1) {
                        tempZ = gapZEndPoints.get(0);
                    } else {
                        tempZ = gapZEndPoints.get(index);
                    }
                    childGapItem = createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, tempA, tempZ);
                }
            } else {
                for (; index < sizeZ; index++) {
                    tempZ = gapZEndPoints.get(index);
                    if (sizeA == 0) {
                        tempA = null;
                    } else if (sizeA == 1) {
                        tempA = gapAEndPoints.get(0);
                    } else {
                        tempA = gapAEndPoints.get(index);
                    }
                    childGapItem = createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, tempA, tempZ);
                }
            }

            // With no endpoints on either side neither loop runs. One endpoint-less gap is still
            // created so the parent gap item always has a child.
            if ((childGapItem == null) && (gapAEndPoint == null) && (gapZEndPoint == null)) {  // gap item with no endpoints.
                childGapItem = createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, null, null);
            }

            List<PipeConfigurationItem> firstSegmentToAttachChildItems = null;
            if (firstSegmentToAttach != null) {
                // Flow-identifier children, one per channel, supply per-gap display info below.
                // They are matched to the gap children by position.
                firstSegmentToAttachChildItems = filterFlowIdentifierConfigItems(firstSegmentToAttach.getChildConfigItems());
            }

            List<PipeConfigurationItem> lastSegmentToAttachChildItems = null;
            if (lastSegmentToAttach != null) {
                lastSegmentToAttachChildItems = filterFlowIdentifierConfigItems(lastSegmentToAttach.getChildConfigItems());
            }

            int itemIndex = 0;
            // Runs once per child gap created above; itemIndex tracks the same position in the
            // flow-identifier lists.
            for (PipeConfigurationItem pci : parentGapItem.getChildConfigItems()) {
                // Pending changes are flushed before switching to the secondary business
                // interaction, and again after each assignment.
                flushTransaction();
                ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();
                List<DeviceInterface> diList = new ArrayList<>();
                // The first segment's Z interface is tied to the gap's A endpoint only when no A
                // endpoint was found for it.
                if (gapAEndPoint == null) {
                    if ((firstSegmentToAttach != null) && (firstSegmentToAttach.getZDeviceInterface() != null)) {
                        PipeTerminationPoint ptpA = ConnectivityUtils.getAEndPoint(pci.getDesignSegmentPipe());
                        diList.add(firstSegmentToAttach.getZDeviceInterface());
                        asignMgr.assignResourceToTerminationPoint(ptpA, diList,null, null);
                        flushTransaction();
                    }
                }

                if (gapZEndPoint == null) {
                    if ((lastSegmentToAttach != null) && (lastSegmentToAttach.getADeviceInterface() != null)) {
                        PipeTerminationPoint ptpZ = ConnectivityUtils.getZEndPoint(pci.getDesignSegmentPipe());
                        // The list is shared with the A-side assignment, so it is cleared to leave
                        // only the last segment's A interface.
                        diList.clear();
                        diList.add(lastSegmentToAttach.getADeviceInterface());
                        asignMgr.assignResourceToTerminationPoint(ptpZ, diList, null, null);
                        flushTransaction();
                    }
                }

                if (firstSegmentToAttach != null) {
                    if (!Utils.isEmpty(firstSegmentToAttachChildItems)) {
                        // Per-channel copying needs exactly one flow-identifier child per child
                        // gap. Any other count is logged as an invalid order.
                        if (firstSegmentToAttachChildItems.size() == parentGapItem.getChildConfigItems().size()) {
                            // The first segment's Z side becomes the gap's A side.
                            setDisplayInfoOnConfigItem(pci, firstSegmentToAttachChildItems.get(itemIndex), false);
                        } else {
                            log.validationException("connectivity.invalidSegmentOrder",
                                    new IllegalArgumentException(), new Object[]{});
                        }
                    } else {
                        setDisplayInfoOnConfigItem(pci, firstSegmentToAttach, false);
                    }
                }
                if (lastSegmentToAttach != null) {
                    if (!Utils.isEmpty(lastSegmentToAttachChildItems)) {
                        if (lastSegmentToAttachChildItems.size() == parentGapItem.getChildConfigItems().size()) {
                            // The last segment's A side becomes the gap's Z side.
                            setDisplayInfoOnConfigItem(pci, lastSegmentToAttachChildItems.get(itemIndex), true);
                        } else {
                            log.validationException("connectivity.invalidSegmentOrder",
                                    new IllegalArgumentException(), new Object[]{});
                        }
                    } else {
                        setDisplayInfoOnConfigItem(pci, lastSegmentToAttach, true);
                    }
                }

                itemIndex += 1;
            }

            List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();
            List<PipeConfigurationItem> newChildConfigItems = new ArrayList<>(allChildConfigItems.size());
            // Here the parent gap item is inserted before the child at gapToBeReplacedAt, which is
            // kept. Example: children S0, S1, S2 with gapToBeReplacedAt 1 become S0, gap, S1, S2.
            for (PipeConfigurationItem childItem : allChildConfigItems) {
                int childIndex = allChildConfigItems.indexOf(childItem);
                if (gapToBeReplacedAt == childIndex) {
                    newChildConfigItems.add(parentGapItem);
                    newChildConfigItems.add(childItem);

                } else {
                    // Any other occurrence of the parent gap item is skipped so it appears once.
                    if (childItem.equals(parentGapItem))
                        continue;

                    newChildConfigItems.add(childItem);
                }
            }

            allChildConfigItems.clear();
            allChildConfigItems.addAll(newChildConfigItems);
        }

        // revert back to context.
        ConnectivityUtils.switchContext(designVersion);
        // This runs on every branch, including those that never switched to the secondary business
        // interaction.
        flushTransaction();
    }

    /**
     * This method sets display info on given config item for either
     * side depending upon passed flag.
     *
     * @param pci              Config item to modify.
     * @param connectivityPCI  Config item to take the values from.
     * @param getInfoFromASide If true, values from the A end of connectivityPCI are used to set the Z end of
     *                         pci. If false, values from its Z end are used to set the A end of pci.
     */
    private void setDisplayInfoOnConfigItem(PipeConfigurationItem pci, PipeConfigurationItem connectivityPCI, boolean getInfoFromASide) {
        // The Z end of pci takes the A end of connectivityPCI, so the gap faces the segment that
        // follows it.
        if (getInfoFromASide) {
            pci.setZDeviceDisplay(connectivityPCI.getADeviceDisplay());
            pci.setZDeviceInterface(connectivityPCI.getADeviceInterface());
            pci.setZGeographicLocation(connectivityPCI.getAGeographicLocation());
            pci.setZLocationDisplay(connectivityPCI.getALocationDisplay());
            pci.setZLogicalDevice(connectivityPCI.getALogicalDevice());
            pci.setZNetworkEntityCode(connectivityPCI.getANetworkEntityCode());
            pci.setZTerminationDisplay(connectivityPCI.getATerminationDisplay());

        } else {
            pci.setADeviceDisplay(connectivityPCI.getZDeviceDisplay());
            pci.setADeviceInterface(connectivityPCI.getZDeviceInterface());
            pci.setAGeographicLocation(connectivityPCI.getZGeographicLocation());
            pci.setALocationDisplay(connectivityPCI.getZLocationDisplay());
            pci.setALogicalDevice(connectivityPCI.getZLogicalDevice());
            pci.setANetworkEntityCode(connectivityPCI.getZNetworkEntityCode());
            pci.setATerminationDisplay(connectivityPCI.getZTerminationDisplay());
        }
    }

    /**
     * Sets the interface IP addresses on the given config item from the IP address
     * assignments of its A and Z device interfaces.
     *
     * @param pci Config item to modify.
     */
    private void setIPInfoOnConfigItem(PipeConfigurationItem pci) {
        // The same search criteria object is reused for both ends; only the consumer is reset
        // between searches.
        AssignmentManager assignManager = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCriteria = assignManager.makeAssignmentSearchCrteria();
        DeviceInterface aDI = pci.getADeviceInterface();
        assignmentSearchCriteria.setConsumer(aDI);
        assignmentSearchCriteria.setResourceClass(IPAddress.class);
        try {
            List<Assignment> assignments = (List) assignManager.findAssignment(assignmentSearchCriteria);
            if (!Utils.isEmpty(assignments)) {
                // Only the first assignment found is used. If none is found, or it is not an
                // interface IP assignment, the address on pci is left as it was.
                Assignment assignmentObj = assignments.get(0);
                if (assignmentObj instanceof IPAddressAssignmentToDeviceInterface) {
                    pci.setAInterfaceIPAddress(((IPAddressAssignmentToDeviceInterface) assignmentObj).getIpAddress().getAddress());
                }
            }
        } catch (Throwable t) {
            log.error("", t, new Object[]{});
        }

        DeviceInterface zDI = pci.getZDeviceInterface();
        assignmentSearchCriteria.setConsumer(zDI);
        assignmentSearchCriteria.setResourceClass(IPAddress.class);
        try {
            List<Assignment> assignments = (List) assignManager.findAssignment(assignmentSearchCriteria);
            if (!Utils.isEmpty(assignments)) {
                Assignment assignmentObj = assignments.get(0);
                if (assignmentObj instanceof IPAddressAssignmentToDeviceInterface) {
                    pci.setZInterfaceIPAddress(((IPAddressAssignmentToDeviceInterface) assignmentObj).getIpAddress().getAddress());
                }
            }
        } catch (Throwable t) {
            log.error("", t, new Object[]{});
        }
    }

    /**
     * This method is called to figure out list of end points on which gap should be connected to.
     * A list is returned with one end point per channel of the given segment.
     *
     * @param sgementToAttach Segment to attach to gap.
     * @param isASide         is a side of the segment to attach.
     * @return End points to be used to attach gap on, or null if the segment is a pipe assignment.
     * @throws ValidationException
     */
    private List<PipeTerminationPoint> figureOutGapEndPoints(PipeConfigurationItem sgementToAttach, boolean isASide) throws ValidationException {

        PipeTerminationPoint gapAEndPoint = null;
        List<PipeTerminationPoint> gapAEndPoints = new ArrayList<>();
        Persistent persistent = sgementToAttach.getToEntity();
        List<Pipe> channels = new ArrayList<Pipe>();
        // Direct pipe-to-pipe assignments yield null rather than an empty list.
        if (persistent instanceof PipeAssignmentToPipe) {
            gapAEndPoint = null;
            gapAEndPoints = null;
        } else {
            List<PipeConfigurationItem> transportChildItems = filterFlowIdentifierConfigItems(sgementToAttach.getChildConfigItems());
            // Assumes at least one flow-identifier child whose target is a pipe assignment; the
            // first channel is the reference for side detection.
            PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) transportChildItems.get(0).getToEntity();
            for (PipeConfigurationItem item : transportChildItems) {
                channels.add(item.getDesignSegmentPipe());
            }
            // figure out if the device interface to attach is terminated to one of the channel end points.
            // if yes then gap is on that side of the channel.
            Pipe aSegmentChannel = (Pipe) assignment.getResource();

            DeviceInterface toAttachDI = null;
            // When the segment is attached on the gap's A side, the segment's Z interface faces
            // the gap, and the reverse on the other side.
            if (isASide) {
                toAttachDI = transportChildItems.get(0).getZDeviceInterface();
            } else {
                toAttachDI = transportChildItems.get(0).getADeviceInterface();
            }

            // need to switch context to provided context so we can get correct AEndPoint
            boolean swapped = ConnectivityUtils.swapContexts(true);
            // Termination point 0 is treated as the A end and 1 as the Z end, here and for every
            // channel below.
            PipeTerminationPoint aEndPoint = ((PipePipeTPRel) aSegmentChannel.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
            PipeTerminationPoint zEndPoint = ((PipePipeTPRel) aSegmentChannel.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();

            // Only interfaces in the ASSIGNED state count as terminated.
            List<DeviceInterface> aDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(aDIs)) {
                // The match order is: the reference channel's A end, then its Z end, then the
                // facility's network entity code, then its geographic location. The first match
                // wins and fills the list with that side's endpoint of every channel.
                if (aDIs.contains(toAttachDI)) {
                    gapAEndPoint = aEndPoint;
                    // one end point per channel of the segment.
                    for (Pipe p : channels) {
                        gapAEndPoints.add(((PipePipeTPRel) p.getPipeTerminationPoints().get(0)).getPipeTerminationPoint());
                    }
                }
            }

            if (gapAEndPoint == null) {
                List<DeviceInterface> zDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED);
                if (!Utils.isEmpty(zDIs)) {
                    if (zDIs.contains(toAttachDI)) {
                        gapAEndPoint = zEndPoint;
                        for (Pipe p : channels) {
                            gapAEndPoints.add(((PipePipeTPRel) p.getPipeTerminationPoints().get(1)).getPipeTerminationPoint());
                        }
                    }
                }
            }

            if (gapAEndPoint == null) {
                // next let's try figure out from facility side.
                Pipe facilityPipe = sgementToAttach.getDesignSegmentPipe();

                // The facility ends are only compared against. The returned endpoints are still
                // the channels' endpoints on the matching side.
                PipeTerminationPoint facilityAEndPoint = ((PipePipeTPRel) facilityPipe.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
                PipeTerminationPoint facilityZEndPoint = ((PipePipeTPRel) facilityPipe.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();

                // next by NEC.
                NetworkEntityCode toAttachNEC = null;
                if (isASide) {
                    toAttachNEC = sgementToAttach.getZNetworkEntityCode();
                } else {
                    toAttachNEC = sgementToAttach.getANetworkEntityCode();
                }
                if (toAttachNEC != null) {
                    if (toAttachNEC.equals(facilityAEndPoint.getNetworkEntityCode())) {
                        gapAEndPoint = aEndPoint;
                        for (Pipe p : channels) {
                            gapAEndPoints.add(((PipePipeTPRel) p.getPipeTerminationPoints().get(0)).getPipeTerminationPoint());
                        }
                    } else if (toAttachNEC.equals(facilityZEndPoint.getNetworkEntityCode())) {
                        gapAEndPoint = zEndPoint;
                        for (Pipe p : channels) {
                            gapAEndPoints.add(((PipePipeTPRel) p.getPipeTerminationPoints().get(1)).getPipeTerminationPoint());
                        }
                    }
                }

                if (gapAEndPoint == null) {
                    GeographicLocation toAttachNL = sgementToAttach.getZGeographicLocation();
                    if (isASide) {
                        toAttachNL = sgementToAttach.getZGeographicLocation();
                    } else {
                        toAttachNL = sgementToAttach.getAGeographicLocation();
                    }
                    if (toAttachNL != null) {
                        if (toAttachNL.equals(facilityAEndPoint.getPropertyLocation())) {
                            gapAEndPoint = aEndPoint;
                            for (Pipe p : channels) {
                                gapAEndPoints.add(((PipePipeTPRel) p.getPipeTerminationPoints().get(0)).getPipeTerminationPoint());
                            }
                        } else if (toAttachNL.equals(facilityZEndPoint.getPropertyLocation())) {
                            gapAEndPoint = zEndPoint;
                            for (Pipe p : channels) {
                                gapAEndPoints.add(((PipePipeTPRel) p.getPipeTerminationPoints().get(1)).getPipeTerminationPoint());
                            }
                        }
                    }
                }
            }

            if (swapped) {
                // revert back to current context.
                ConnectivityUtils.swapContexts(false);
            }
        }
        // The list is empty when no rule matched a side.
        return gapAEndPoints;
    }

}
