package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.util.Utils;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P,N> {

    private final Log log = LogFactory.getLog(ConnectivityManager.class);

    /**
     * Read once when the instance is created, so later log level changes are not seen by this
     * instance.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();
    /**
     * Reverses the orientation of the path segments provided.<br>
     * Pre-Conditions:<br>
     * <ul>
     * <li> All the provided segments are already assigned to the connectivity path
     * <li> The 1st and last segments are already anchored with connectivity gaps
     * </ul>
     * Post-Conditions:<br>
     * <ul>
     * <li> All the PathSegment passed in the input will have their all properties
     * reverse oriented (A-Side properties will become Z-Side properties and
     * Z-Side properties will become A-Side properties)
     * <li>Thereafter all caller have to do is save the provided segments
     * </ul>
     *
     * @param connectivityPath the whole connectivity path on which the underlying segments are being
     * reverse oriented
     * @param allSegments All the segments on the connectivity path being reverse oriented
     * @param toBeReverseOrientedList the list of segments that are to be reverse-oriented
     * @throws ValidationException
     */
    private void reverseSegmentOrientation(final PipeConfigurationItem connectivityPath, final List<PipeConfigurationItem> allSegments, final List<PipeConfigurationItem> toBeReverseOrientedList) throws ValidationException {
        /**
         * Add all segments anchored to the un-anchored segment(s) to the input
         * list (of segments being reverse-oriented), then reverse them all
         */
        // reverse-orientating towards the A-side
        PipeConfigurationItem firstSegmentInList = toBeReverseOrientedList.get(0);
        // Both ends are read before the list is extended, and the list must not be empty.
        PipeConfigurationItem lastSegmentInList = toBeReverseOrientedList.get(toBeReverseOrientedList.size() - 1);


        Pipe pipeFirst = null;
        pipeFirst = firstSegmentInList.getDesignSegmentPipe();
        // An item without its own design pipe takes the pipe of its first child. The same fallback
        // resolves every segment's pipe below.
        if (pipeFirst == null && !Utils.isEmpty(firstSegmentInList.getChildConfigItems())) {
            pipeFirst = firstSegmentInList.getChildConfigItems().get(0).getDesignSegmentPipe();
        }

        if (!(pipeFirst instanceof ConnectivityGap)) {
            int firstSegmentIndex = allSegments.indexOf(firstSegmentInList);
            // A first segment already at the start of the path has nothing before it to extend
            // with. The segment is expected to be present in allSegments.
            if (firstSegmentIndex != 0) {
                PipeConfigurationItem oneBefore = allSegments.get(firstSegmentIndex - 1);
                Pipe pipe = oneBefore.getDesignSegmentPipe();
                if (pipe == null && !Utils.isEmpty(oneBefore.getChildConfigItems())) {
                    pipe = oneBefore.getChildConfigItems().get(0).getDesignSegmentPipe();
                }

                if (pipe instanceof ConnectivityGap) {
                    // The caller's list is extended in place, so it must be mutable, and on return
                    // it also holds the adjacent gap.
                    toBeReverseOrientedList.add(0, oneBefore);
                } else {
                    log.validationException("connectivity.nonUnAnchored", new IllegalArgumentException());
                }
            }
        }

        // reverse-orientating towards the Z-side
        Pipe pipeLast = null;
        pipeLast = lastSegmentInList.getDesignSegmentPipe();
        if (pipeLast == null && !Utils.isEmpty(lastSegmentInList.getChildConfigItems())) {
            pipeLast = lastSegmentInList.getChildConfigItems().get(0).getDesignSegmentPipe();
        }

        if (!(pipeLast instanceof ConnectivityGap)) {
            int lastSegmentIndex = allSegments.indexOf(lastSegmentInList);
            // Extends only when the last segment is found and is not already the final one on the
            // path.
            if (lastSegmentIndex >= 0 && lastSegmentIndex < allSegments.size() - 1) {
                PipeConfigurationItem oneAfter = allSegments.get(lastSegmentIndex + 1);
                Pipe pipe = oneAfter.getDesignSegmentPipe();
                if (pipe == null && !Utils.isEmpty(oneAfter.getChildConfigItems())) {
                    pipe = oneAfter.getChildConfigItems().get(0).getDesignSegmentPipe();
                }
                if (pipe instanceof ConnectivityGap) {
                    toBeReverseOrientedList.add(oneAfter);
                } else {
                    log.validationException("connectivity.nonUnAnchored", new IllegalArgumentException());
                }
            }
        }
        // Both ends of the extended list are cast to ConnectivityGap, directly or through their
        // first child. So each end must resolve to a gap here; any other pipe type raises
        // ClassCastException, and a null leaves nothing to read getIsAcceptable from.
        ConnectivityGap firstGap = (ConnectivityGap) toBeReverseOrientedList.get(0).getDesignSegmentPipe();
        if (firstGap == null && !Utils.isEmpty(toBeReverseOrientedList.get(0).getChildConfigItems())) {
            firstGap = (ConnectivityGap) toBeReverseOrientedList.get(0).getChildConfigItems().get(0).getDesignSegmentPipe();
        }
        ConnectivityGap lastGap = (ConnectivityGap) toBeReverseOrientedList.get(toBeReverseOrientedList.size() - 1).getDesignSegmentPipe();
        if (lastGap == null && !Utils.isEmpty(toBeReverseOrientedList.get(toBeReverseOrientedList.size() - 1).getChildConfigItems())) {
            lastGap = (ConnectivityGap) toBeReverseOrientedList.get(toBeReverseOrientedList.size() - 1).getChildConfigItems().get(0).getDesignSegmentPipe();
        }
        // An acceptable gap at either end rejects the request; only a run bounded by unacceptable
        // gaps is reversed.
        if (firstGap.getIsAcceptable() || lastGap.getIsAcceptable()) {
            /**
             * Right now, the first segment and the last segments in the list
             * are anchored and we're sure that this segment is at the extremes
             * of the path (either start or end) because the list started from
             * the 1st anchored segment and ended at the last anchored segment
             * on the path
             */
            log.validationException("connectivity.nonUnAnchored", new IllegalArgumentException());
        }

        /**
         * Reverse the entire list of segments (this has to be done under the
         * account that the first and last segments (and any segments prior to
         * and after these) are still anchored on each end of the path
         */
        Collections.reverse(toBeReverseOrientedList);

        // Reverse Orientation of segments on each list
        for (PipeConfigurationItem configItem : toBeReverseOrientedList) {
            // Reverse Orientation
            reverseOrientation(configItem);

            // Check for child segments in this parent segment (if any)
            List<PipeConfigurationItem> childConfigItems = configItem.getChildConfigItems();
            if (!Utils.isEmpty(childConfigItems)) {
                for (final PipeConfigurationItem childConfigItem : childConfigItems) {
                    reverseOrientation(childConfigItem);
                }
            }
            // Reverse A and Z End points of Connectivity Gap
            if (configItem.getDesignSegmentPipe() != null) {
                // Gap termination points are swapped only when the item has its own design pipe.
                // Child gaps are visited only when that pipe is not itself a gap.
                if (configItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
                    reverseAandZ((ConnectivityGap) configItem.getDesignSegmentPipe());
                } else if (!Utils.isEmpty(configItem.getChildConfigItems())) {
                    for (final PipeConfigurationItem item : configItem.getChildConfigItems()) {
                        if (item.getDesignSegmentPipe() instanceof ConnectivityGap) {
                            reverseAandZ((ConnectivityGap) item.getDesignSegmentPipe());
                        }
                    }
                }
            }
        }

        List<PipeConfigurationItem> childItems = connectivityPath.getChildConfigItems();
        // When the run covers the whole path, the reversed list replaces the children wholesale.
        // The path's child list must be mutable.
        if (childItems.size() == toBeReverseOrientedList.size()) {
            childItems.clear();
            childItems.addAll(toBeReverseOrientedList);
        } else {
            // Otherwise the reversed run is spliced in at the position of its first member and the
            // other segments keep their order. For example, children S1,G1,S2,S3,G2,S4 with run
            // G1,S2,S3,G2 become S1,G2,S3,S2,G1,S4. This relies on the run being contiguous in the
            // children.
            List<PipeConfigurationItem> newlyOrderedSegments = new ArrayList<PipeConfigurationItem>(childItems.size());
            boolean isReOrderedSegmentsAdded = false;
            for (PipeConfigurationItem configItem : childItems) {
                if (toBeReverseOrientedList.contains(configItem)) {
                    if (!isReOrderedSegmentsAdded) {
                        newlyOrderedSegments.addAll(toBeReverseOrientedList);
                        isReOrderedSegmentsAdded = true;
                    }
                } else {
                    newlyOrderedSegments.add(configItem);
                }
            }
            childItems.clear();
            childItems.addAll(newlyOrderedSegments);
        }
    }


    /**
     * Reverses the orientation of the segment. Switches all the property
     * information for the a-side to the z-side and vice versa.
     *
     * @param configItem {@link PipeConfigurationItem} for which a-side and
     * z-side are going to be reversed
     */
    private void reverseOrientation(final PipeConfigurationItem configItem) {
        // Swaps seven A/Z pairs. Each A value is held in a local before being overwritten, so
        // applying this twice restores the item. A new A/Z property must be added here or it stays
        // unreversed.
        String aDeviceDisplay = configItem.getADeviceDisplay();
        configItem.setADeviceDisplay(configItem.getZDeviceDisplay());
        configItem.setZDeviceDisplay(aDeviceDisplay);

        LogicalDevice aLD = configItem.getALogicalDevice();
        configItem.setALogicalDevice(configItem.getZLogicalDevice());
        configItem.setZLogicalDevice(aLD);

        DeviceInterface aDevice = configItem.getADeviceInterface();
        configItem.setADeviceInterface(configItem.getZDeviceInterface());
        configItem.setZDeviceInterface(aDevice);

        String aTermination = configItem.getATerminationDisplay();
        configItem.setATerminationDisplay(configItem.getZTerminationDisplay());
        configItem.setZTerminationDisplay(aTermination);

        GeographicLocation aLocation = configItem.getAGeographicLocation();
        configItem.setAGeographicLocation(configItem.getZGeographicLocation());
        configItem.setZGeographicLocation(aLocation);

        String aLocationDisplay = configItem.getALocationDisplay();
        configItem.setALocationDisplay(configItem.getZLocationDisplay());
        configItem.setZLocationDisplay(aLocationDisplay);

        NetworkEntityCode aNEC = configItem.getANetworkEntityCode();
        configItem.setANetworkEntityCode(configItem.getZNetworkEntityCode());
        configItem.setZNetworkEntityCode(aNEC);
    }


    /**
     * Reverses the A and Z End points for the given {@link ConnectivityGap} in
     * the {@link Pipe} designVersion.
     *
     * @param gap {@link ConnectivityGap} of which the end points should be
     * reversed
     */
    private void reverseAandZ(final ConnectivityGap gap) {
        // Assumes at least two termination points with A at index 0 and Z at index 1; fewer raises
        // IndexOutOfBoundsException. The list is rebuilt with exactly those two, swapped.
        List<PipePipeTPRel> gapTPs = gap.getPipeTerminationPoints();
        PipePipeTPRel gapATP = gapTPs.get(0);
        PipePipeTPRel gapZTP = gapTPs.get(1);
        List<PipePipeTPRel> newGapTPs = new ArrayList<PipePipeTPRel>(2);
        newGapTPs.add(gapZTP);
        newGapTPs.add(gapATP);
        gapTPs.clear();
        gapTPs.addAll(newGapTPs);
    }


    /**
     * With a null path, every transport item of the in-progress design version is checked;
     * otherwise the given path is validated against that version first. Detached entities are
     * reattached before use.
     */
    @Override
    public E checkLocationIntegrity(E connectivityTrail, PipeConfigurationItem connectivityPath) throws ValidationException {

        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.removeInterConnection()");
        }

        // The context is captured before any work so the finally block can restore it, and run the
        // policy check, on every exit.
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {
            if (connectivityTrail == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }
            if (connectivityTrail.isDetached()) {
                connectivityTrail = (E) connect(connectivityTrail);
            }
            if (connectivityPath != null && connectivityPath.isDetached()) {
                connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
            }

            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);

            if (designVersion == null) {
                log.error("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), connectivityTrail.getDisplayInfo());
            }
            if (connectivityPath != null) {
                validateConnectivityPath(designVersion, connectivityPath);
                /**
                 * Check location integrity for the a validly-existing
                 * connectivity path
                 */
                checkLocationIntegrity(designVersion, connectivityPath);

            } else {
                /**
                 * Check location integrity for all connectivity paths within
                 * this trail design
                 */
                List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(designVersion);
                if (!Utils.isEmpty(allPaths)) {
                    for (PipeConfigurationItem path : allPaths) {
                        checkLocationIntegrity(designVersion, path);
                    }
                }
            }
        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();

            if (isDebugEnabled) {
                log.debug("", "Leaving ConnectivityManager.removeInterConnection()");
            }
        }
        return connectivityTrail;
    }

    private boolean isPathContainesGoodGapOnly(List<PipeConfigurationItem> pathSegments) {

        boolean retVal = false;
        // True only for exactly one active segment whose own pipe is an acceptable gap; child
        // pipes are not consulted. Such a path needs no location check.
        if (pathSegments.size() == 1 && pathSegments.get(0).getDesignSegmentPipe() instanceof ConnectivityGap) {

            ConnectivityGap gap = (ConnectivityGap) pathSegments.get(0).getDesignSegmentPipe();
            if (gap.getIsAcceptable()) {
                retVal = true;
            }
        }
        return retVal;
    }
    private void validateUnacceptableGap(ConnectivityGap gap, Pipe trailPipe, int pathIndex) throws ValidationException {

        if (!gap.getIsAcceptable()) {
            // The path number in the message is one-based.
            log.validationError("connectivity.unacceptableGapExit",new Object[] { trailPipe.getDisplayInfo(),pathIndex + 1});
        }
    }
    private void checkLocationIntegrity(PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath) throws ValidationException {

        // The index is zero-based and shown one-based in messages, as path 1, 2 and so on.
        int pathIndex = PipeHelper.getAllTransportItems(designVersion).indexOf(connectivityPath);
        List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
        // Only segments left after filterPendingUnassignAndUnassigned take part in the chain
        // check; allSegments is not used again.
        List<PipeConfigurationItem> pathSegments = filterPendingUnassignAndUnassigned(allSegments);
        if (isPathContainesGoodGapOnly(pathSegments)) {
            return;
        }
        LogicalDevice prevLD = null;
        NetworkEntityCode prevNEC = null;
        GeographicLocation prevPL = null;
        Pipe trailPipe = designVersion.getPipe();
        PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(trailPipe);
        List<DeviceInterface> terminatedDIs = ConnectivityUtils
                .getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if (!Utils.isEmpty(terminatedDIs)) {
            // The first terminated interface's device stands for the A end. When none is assigned
            // or pending, the device check is skipped for the first segment.
            prevLD = terminatedDIs.get(0).getParentLogicalDevice();
        }
        prevNEC = aEndPoint.getNetworkEntityCode();
        prevPL = aEndPoint.getPropertyLocation();
        Pipe segment = null;
        for (PipeConfigurationItem pathSegment : pathSegments) {
            segment = pathSegment.getDesignSegmentPipe();
            LogicalDevice aSideLD = null;
            NetworkEntityCode aSideNEC = null;
            GeographicLocation aSidePL = null;
            aSideLD = pathSegment.getALogicalDevice();
            aSideNEC = pathSegment.getANetworkEntityCode();
            aSidePL = pathSegment.getAGeographicLocation();

            // Only the pipe falls back to the first child. The A-side values above are always read
            // from the parent item itself.
            if (segment == null && !Utils.isEmpty(pathSegment.getChildConfigItems())) {
                segment = pathSegment.getChildConfigItems().get(0).getDesignSegmentPipe();
            }

            if (segment instanceof ConnectivityGap) {
                validateUnacceptableGap((ConnectivityGap) segment, trailPipe, pathIndex);
            }
            boolean logError = false;
            // Device comparison takes precedence: when both devices are known and differ, only
            // their top parents decide, and NEC and location are not compared. NEC is checked only
            // when the device check does not apply, and location only when neither earlier check
            // applies.
            if (prevLD != null && aSideLD != null && !prevLD.equals(aSideLD)) {
                LogicalDevice prevLdParent = DeviceUtils.findTopParentLogicalDevice(prevLD);
                LogicalDevice asideLDParent = DeviceUtils.findTopParentLogicalDevice(aSideLD);
                if (prevLdParent != null && asideLDParent != null && !prevLdParent.equals(asideLDParent)) {
                    logError = true;
                }
            } else if (prevNEC != null && aSideNEC != null && !prevNEC.equals(aSideNEC)) {
                logError = true;
            } else if (prevPL != null && aSidePL != null && !prevPL.equals(aSidePL)) {
                logError = true;
            }
            if (logError) {
                log.error("connectivity.locationIntegrityFailed", new IllegalArgumentException(), (pathIndex + 1),
                        segment.getDisplayInfo());
            }
            // The Z side of this segment becomes the reference for the next one, even when an
            // error was just logged.
            prevLD = pathSegment.getZLogicalDevice();
            prevNEC = pathSegment.getZNetworkEntityCode();
            prevPL = pathSegment.getZGeographicLocation();
        }
        /**
         * If the path holds more than one segment and the last segment is not
         * a connectivity gap, check the integrity between the z-side of that
         * segment and the zEndPoint of the trail
         */
        if (pathSegments.size() > 1 && !(segment instanceof ConnectivityGap)) {
            LogicalDevice zSideLD = null;
            NetworkEntityCode zSideNEC = null;
            GeographicLocation zSidePL = null;
            // The Z end of the trail is checked only for paths with more than one active segment
            // whose last resolved pipe is not a gap.
            PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(trailPipe);
            terminatedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED,
                    AssignmentState.PENDING_ASSIGN);
            if (!Utils.isEmpty(terminatedDIs)) {
                zSideLD = terminatedDIs.get(0).getParentLogicalDevice();
            }
            zSideNEC = zEndPoint.getNetworkEntityCode();
            zSidePL = zEndPoint.getPropertyLocation();

            // Unlike the loop above, a NEC or location mismatch at the Z end is reported only when
            // the devices also differ and resolve to different top parents, so matching or
            // same-parent devices hide NEC and location differences here.
            if ((prevNEC != null && zSideNEC != null && !prevNEC.equals(zSideNEC))
                    || (prevPL != null && zSidePL != null && !prevPL.equals(zSidePL))) {
                if (prevLD != null && zSideLD != null && !prevLD.equals(zSideLD)) {
                    LogicalDevice prevLdParent = DeviceUtils.findTopParentLogicalDevice(prevLD);
                    LogicalDevice zsideLDParent = DeviceUtils.findTopParentLogicalDevice(zSideLD);
                    if (prevLdParent != null && zsideLDParent != null && !prevLdParent.equals(zsideLDParent)) {
                        log.error("connectivity.locationIntegrityFailed", new IllegalArgumentException(),
                                (pathIndex + 1), segment.getDisplayInfo());
                    }
                }

            }
        }
    }


    /**
     * Validate the Connectivity trail to assign Device Interface resource
     *
     * @param connectivity {@link Connectivity}
     * @throws ValidationException
     */
    private void validateConnectivity(E connectivity) throws ValidationException {
        if (connectivity == null) {
            log.validationException("connectivity.connCannotBeNull", new IllegalArgumentException());
        }
        // A detached connectivity is reattached. A failure is reported as a validation error
        // instead of being propagated, and the reattached instance stays local to this method.
        if (connectivity.isDetached()) {
            try {
                connectivity = (E) connect(connectivity);
            } catch (Exception e) {
                log.validationError("connectivity.connDoesNotExist", connectivity.getConnectivityIdentifier());
                log.error("", Boolean.FALSE, connectivity.toString());
            }
        }
    }

    /**
     * Validate the Device Interface resource to Connectivity trail
     *
     * @param di {@link DeviceInterface}
     * @throws ValidationException
     */
    private void validateDeviceInterface(DeviceInterface di) throws ValidationException {
        if (di == null) {
            log.validationException("connectivity.resourceCannotBeNull", new IllegalArgumentException());
        }
        // A failure to reattach is reported as a validation error instead of being propagated.
        if (di.isDetached()) {
            try {
                di = (DeviceInterface) connect(di);
            } catch (Exception e) {
                log.validationError("", di.getDisplayInfo());
                log.error("", Boolean.FALSE, di.toString());
            }
        }
    }

    /**
     * Validate the assignment to check if the Device Interface is sub DI in
     * case the connection's pipeTP is not at container DI level.
     *
     */
    private void validateDIHierarchy(E connectivity, DeviceInterface di, final ConnectivityEndpoint endpoint)
            throws ValidationException {
        // Top-level interfaces always pass. A sub-interface is accepted only where the end point
        // allows virtual termination.
        if (di.getParentInterface() != null) {
            PipeTerminationPoint pipeTP = ConnectivityUtils.getEndPoint(connectivity, endpoint);
            boolean isVirtualTermination = ConnectivityUtils.isVirtualTerminationAllowed(pipeTP, di);
            if (!isVirtualTermination) {
                log.validationException("connectivity.termination.subDI", new IllegalArgumentException(),
                        di.getDisplayInfo());
            }
        }
    }



    /**
     * Validate if a Device Interface Resource can be assigned the Connectivity
     * trail
     *
     * @param connectivity {@link Connectivity}
     * @param di {@link DeviceInterface}
     * @param endpoint {@link ConnectivityEndpoint} specifies which end point
     * should be validated
     * @throws ValidationException
     */
    private void validateAssignDeviceInterface(E connectivity, DeviceInterface di, final ConnectivityEndpoint endpoint) throws ValidationException {
        // Validate if Connectivity trail exists
        validateConnectivity(connectivity);

        // Validate if device interface resource exists
        validateDeviceInterface(di);


        // Flow interfaces get the flow-specific check instead of the hierarchy check.
        if (!(di instanceof FlowInterface)) {
            // Validate the Device Interface Hierarchy
            validateDIHierarchy(connectivity, di, endpoint);
        } else {
            validateFlowInterface(connectivity, di);
        }

        // Validate Rate code
        validateRateCode(connectivity, di);

        // If there are errors previously in validations then no need of further validation.
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        // Reached only with no errors recorded so far. A missing in-progress design version is
        // logged, but the end point checks still run.
        if (ConnectivityUtils.getInProgressDesignVersion(connectivity) == null) {
            log.error("connectivity.noInProgressError", connectivity.getConnectivityIdentifier());
        }

        // Validate the NEC & Property location of logical device if populated with the one being assigned to DI
        // at each connection end.
        validateNetworkEntityLocation(connectivity, di, endpoint);

        // Both assigned and pending-assign count as occupying the end point, so a pending
        // assignment blocks another one.
        final AssignmentState[] validAssignmentStates = new AssignmentState[]{AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN};

        PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endpoint);
        List<Assignment> currentAssignements = ConnectivityUtils.getEndPointAssignments(ptp, validAssignmentStates);
        if (!Utils.isEmpty(currentAssignements)) {
            // Only the first existing assignment's resource is named in the message.
            log.validationError("connectivity.tpAlreadyTerminated", connectivity.getDisplayInfo(), currentAssignements.get(0).getResource().getDisplayInfo());
        }

        /**
         * A connectivity that already carries trails cannot have its
         * termination point assigned
         */
        Collection<P> pipes = getTrails(connectivity);
        if (!Utils.isEmpty(pipes)) {
            log.validationError("connectivity.tpAssignment.hasTrails", connectivity.getConnectivityIdentifier());
        }

    }



    /**
     * Validate the NEC & Property location of logical device if populated with the one being assigned to DI
     * at each connection end.
     *
     * @param conn - connectivity
     * @param di - DeviceInterface
     * @param endpoint - end point being validated
     * @throws ValidationException
     */
    private void validateNetworkEntityLocation(Connectivity conn, DeviceInterface di, final ConnectivityEndpoint endpoint)
            throws ValidationException {

        /**
         * Validate the NEC Location of logical device if populated with the one being assigned to DI
         *
         */
        if (!ConnectivityUtils.isValidNetworkEntityCode(conn, di, endpoint)) {
            PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(conn, endpoint);
            log.validationError("connectivity.netConnInterfaceNECMismatch", conn.getConnectivityIdentifier(),
                    di.getDisplayInfo(),
                    ptp.getNetworkEntityCode().getDisplayInfo());
        } else {

            /**
             * Validate the Property Location of logical device if populated with the one being assigned to DI at each
             * connection end.
             *
             */
            if (!ConnectivityUtils.isValidPropertyLocation(conn, di, endpoint)) {
                // Reached only when the NEC matches, so one end point never reports both an NEC
                // and a location mismatch.
                PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(conn, endpoint);
                log.validationError("connectivity.netConnInterfacePropLocMismatch", conn.getConnectivityIdentifier(),
                        di.getDisplayInfo(), ptp.getPropertyLocation().getDisplayInfo());
            }
        }
    }
}
