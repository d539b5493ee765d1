package oracle.communications.inventory.api.connectivity.impl;

import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Duplicates and deletes connectivity paths inside a trail's in-progress design version. The
 * caller's business interaction context is restored when each operation ends.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
        extends BaseInvManager implements ConnectivityManager<E, P, N> {

    /**
     * The log category is the ConnectivityManager interface, not this implementation class.
     */
    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    /**
     * The debug flag is read once, when the manager is constructed. A later change of log level
     * does not affect this instance.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();

    @Override
    public PipeConfigurationItem duplicateConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath) throws ValidationException {
        // this flag is used to avoid extra performance logs
        if (isDebugEnabled) {
            log.debug("", new Object[]{"Entered ConnectivityManager.duplicateConnectivityPath()"});
        }

        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        PipeConfigurationItem newConnectivityPath = null;
        try {
            if (connectivityTrail == null || connectivityPath == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
            }

            // connect entity, if it is detached
            if (connectivityTrail.isDetached()) {
                // From here on, the attached instance returned by connect is used, not the
                // caller's reference.
                connectivityTrail = (E) connect(connectivityTrail);
            }

            if (connectivityPath.isDetached()) {
                connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
            }

            // get the in-progress design version for eConnect trail
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            BusinessInteraction associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(designVersion);

            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), new Object[]{connectivityTrail.getDisplayInfo()});
            } else if (context != null && associatedBI != null && !associatedBI.equals(context)) {
                log.validationException("connectivity.differentContext", new IllegalArgumentException(), new Object[]{context.getDisplayInfo()});
            }

            // validate the connectivity path
            validateConnectivityPath(designVersion, connectivityPath);

            // The design version's context is in force while items are created. The finally block
            // restores the caller's context, even when an exception propagates.
            ConnectivityUtils.switchContext(designVersion);

            // create group item for transport tree
            newConnectivityPath = ConnectivityUtils.createGroupItem(designVersion, "Transport");

            // The new group item is flushed before any segment item is created beneath it.
            flushTransaction();

            // get configuration managers
            BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(designVersion.getConfigItems().get(0).getClass());
            PipeConfigurationManager pipeConfigMgr = PersistenceHelper.makePipeConfigurationManager();
            List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
            if (!Utils.isEmpty(pathSegments)) {
                // get pipe configuration manager impl
                PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
                // Create parent group item for a ConnectivityGap
                PipeConfigurationItem parentGapItem = null;

                // segments loop
                for (PipeConfigurationItem segment : pathSegments) {
                    Persistent object = segment.getToEntity();
                    // A null or pipe-assignment target marks a gap segment and a Pipe target marks
                    // a facility segment. Any other target copies nothing but still reaches the
                    // flush at the end of the loop.
                    if (object == null || object instanceof PipeAssignmentToPipe) {
                        // Now this is case of gap
                        List<PipeConfigurationItem> childItems = segment.getChildConfigItems();
                        // Check to create gap item or not
                        if (!Utils.isEmpty(childItems)) {
                            // Only the first child's admin state decides whether a parent gap item
                            // is created for this segment. The later children are checked one by
                            // one in the loop below.
                            object = childItems.get(0).getToEntity();
                            if (object instanceof PipeAssignmentToPipe) {
                                PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) object;
                                AssignmentState currentState = assignment.getAdminState();
                                // If child is in current assigned state then only create the gap item
                                if (currentState != AssignmentState.PENDING_UNASSIGN
                                        && currentState != AssignmentState.UNASSIGNED) {
                                    // Create parent group item for a ConnectivityGap
                                    parentGapItem = pipeConfigMgrImpl.createPipeConfigItem(false, false, designVersion, newConnectivityPath, true, false);
                                    copyDeNormalizedWeakReferences(segment, parentGapItem);
                                }
                            }
                        } else {
                            // case of creating just new gap in tree, gap from the existing gaps
                            PipeConfigurationItem gapItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, newConnectivityPath, true, false);
                            // With no children, the segment becomes one gap item directly under
                            // the new path. It keeps the segment's name and is assigned the
                            // segment's design segment pipe.
                            gapItem.setName(segment.getName());
                            Pipe jumper = segment.getDesignSegmentPipe();
                            PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, jumper, null, null);
                            if (psp == null) {
                                log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
                            }

                            copyDeNormalizedWeakReferences(segment, gapItem);
                        }

                        // Loop to create segments
                        for (PipeConfigurationItem childItem : childItems) {
                            object = childItem.getToEntity();
                            if (object instanceof PipeAssignmentToPipe) {
                                PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) object;
                                AssignmentState currentState = assignment.getAdminState();
                                // Children pending unassignment or already unassigned are left
                                // out, so only current assignments are copied.
                                if (currentState != AssignmentState.PENDING_UNASSIGN
                                        && currentState != AssignmentState.UNASSIGNED) {
                                    // Get links for  Gap
                                    boolean isGap = false;
                                    Pipe gapOrInterConnection = childItem.getDesignSegmentPipe();

                                    // if detached, connect it
                                    if (gapOrInterConnection.isDetached()) {
                                        // A detached segment pipe is attached before its class and
                                        // termination points are read.
                                        gapOrInterConnection = (Pipe) this.connect(gapOrInterConnection);
                                    }

                                    // the entity will be a gap or an interconnection.
                                    // if the entity is an instance of gap, then a new gap is created
                                    // between the original gap's termination points, and only then added to the PC item.
                                    // else, for interconnection, the resource is just added to the PC item.

                                    if (gapOrInterConnection instanceof ConnectivityGap) {
                                        isGap = true;
                                        PipeTerminationPoint aEndPoint = null, zEndPoint = null;
                                        PipePipeTPRelType aRelType = null, zRelType = null;
                                        // get the a end, z end ptps and also get the relation types
                                        List<PipePipeTPRel> pipeTPs = gapOrInterConnection.getPipeTerminationPoints();
                                        // The first relation becomes the A end and every later one
                                        // overwrites the Z end. For relations [r1, r2] this gives
                                        // A=r1 and Z=r2; with three relations Z is r3; with one
                                        // relation the Z end and its type stay null.
                                        if (!Utils.isEmpty(pipeTPs)) {
                                            for (PipePipeTPRel rel : pipeTPs) {
                                                if (aEndPoint == null) {
                                                    aEndPoint = rel.getPipeTerminationPoint();
                                                    aRelType = rel.getPipePipeTPRelType();
                                                } else {
                                                    zEndPoint = rel.getPipeTerminationPoint();
                                                    zRelType = rel.getPipePipeTPRelType();
                                                }
                                            }
                                        }

                                        // A new gap is created between the same termination
                                        // points, so the duplicated path never shares a gap entity
                                        // with the source path.
                                        ConnectivityGap newGap = createConnectivityGap(connectivityTrail, aEndPoint, zEndPoint);
                                        // copy name and acceptable flag from the old gap to the new one
                                        newGap.setName(gapOrInterConnection.getName());
                                        newGap.setIsAcceptable(((ConnectivityGap) gapOrInterConnection).getIsAcceptable());

                                        // set the relation type
                                        if (aEndPoint != null && aRelType != null) {
                                            // Index 0 of the new gap's termination points is taken
                                            // as the A end and index 1 as the Z end. The relation
                                            // type is written only when it differs from the one
                                            // createConnectivityGap set.
                                            if (newGap.getPipeTerminationPoints().get(0).getPipePipeTPRelType() != aRelType) {
                                                newGap.getPipeTerminationPoints().get(0).setPipePipeTPRelType(aRelType);
                                            }
                                        }

                                        if (zEndPoint != null && zRelType != null) {
                                            // This needs at least two termination points on the
                                            // new gap, or get(1) throws IndexOutOfBoundsException.
                                            if (newGap.getPipeTerminationPoints().get(1).getPipePipeTPRelType() != zRelType) {
                                                newGap.getPipeTerminationPoints().get(1).setPipePipeTPRelType(zRelType);
                                            }
                                        }

                                        // save the new gap in the gapOrInterConnection object so we don't have to branch further below.
                                        gapOrInterConnection = newGap;
                                    }

                                    // Children hang under parentGapItem, which is set only when
                                    // the first child was in a current state. Otherwise the value
                                    // left from an earlier segment, or null, is used here.
                                    PipeConfigurationItem gapItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, parentGapItem, true, false);

                                    gapItem.setName(childItem.getName());
                                    PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, gapOrInterConnection, null, null);

                                    if (psp == null) {
                                        log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
                                    }

                                    // The copy also sets the old design segment pipe. For a gap it
                                    // must run before the two lines below, which replace it with
                                    // the new gap and clear the display text.
                                    copyDeNormalizedWeakReferences(childItem, gapItem);
                                    if (isGap) {
                                        gapItem.setDesignSegmentPipe(gapOrInterConnection);
                                        gapItem.setDesignSegmentDisplay(null);
                                    }
                                }
                            }
                        }
                    } else if (object instanceof Pipe) {
                        Pipe facility = (Pipe) object;
                        List<PipeConfigurationItem> childConfigItems = segment.getChildConfigItems();

                        // check the assignment state of the first child
                        PipeConfigurationItem childConfigItem = childConfigItems.get(0);
                        PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) childConfigItem.getToEntity();
                        AssignmentState currentState = assignment.getAdminState();
                        if (currentState != AssignmentState.PENDING_UNASSIGN
                                && currentState != AssignmentState.UNASSIGNED) {
                            // The facility item only refers to the facility pipe, while each
                            // channel below gets a new assignment. Only the children consume
                            // capacity on the copy.
                            PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false, false, designVersion, newConnectivityPath, true, false);
                            //copy denormalized weak references
                            copyDeNormalizedWeakReferences(segment, facilityItem);
                            // refer the facility pipe from the new item
                            pipeConfigMgr.referResource(facilityItem, facility);

                            for (PipeConfigurationItem item : childConfigItems) {
                                // children are pipe assignments or flow identifier assignments
                                if (item.getToEntity() instanceof PipeAssignmentToPipe) {
                                    PipeAssignmentToPipe pipeAssignment = (PipeAssignmentToPipe) item.getToEntity();

                                    // get child resource
                                    Pipe channelPipe = (Pipe) pipeAssignment.getResource();
                                    PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, facilityItem, true, false);

                                    PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfigMgr.assignResource(channelItem, channelPipe, null, null);
                                    if (psp == null) {
                                        log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
                                    }

                                    // copy denormalized weak references
                                    copyDeNormalizedWeakReferences(item, channelItem);
                                } else if (item.getToEntity() instanceof FlowIdentifierAssignmentToPipe){
                                    FlowIdentifierAssignmentToPipe flowIdentifierAssignmentToPipe = (FlowIdentifierAssignmentToPipe) item.getToEntity();
                                    AssignmentState configItemAssignmentState = flowIdentifierAssignmentToPipe.getAdminState();
                                    // If child is in current assigned state then only create the flow identifier pipe config item item
                                    if (configItemAssignmentState != AssignmentState.PENDING_UNASSIGN
                                            && configItemAssignmentState != AssignmentState.UNASSIGNED) {
                                        // Flow identifier items reuse the existing assignment
                                        // object as their to-entity instead of creating a new
                                        // assignment.
                                        PipeConfigurationItem flowIdentifierItem = new PipeConfigurationManagerImpl().createFlowIdentifierPipeConfigItem(true, false, designVersion, facilityItem);
                                        flowIdentifierItem.setToEntity(flowIdentifierAssignmentToPipe);
                                    }
                                }
                            }

                        }

                    }
                    // after each segment, switch context to the design version and flush
                    ConnectivityUtils.switchContext(designVersion);
                    // Each segment's items are flushed before the next segment is processed.
                    flushTransaction();
                }
            }
        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();

            // this flag is used to avoid extra performance logs
            if (isDebugEnabled) {
                log.debug("", new Object[]{"Leaving ConnectivityManager.duplicateConnectivityPath()"});
            }
        }

        // When the source path has no segments, this is an empty Transport group item.
        return newConnectivityPath;
    }

    /**
     * Every field below is overwritten on newItem, including with null. It copies A and Z end
     * references and display text, the design segment pipe and the network.
     */
    protected static void copyDeNormalizedWeakReferences(PipeConfigurationItem oldItem, PipeConfigurationItem newItem) {
        newItem.setADeviceInterface(oldItem.getADeviceInterface());
        newItem.setATerminationDisplay(oldItem.getATerminationDisplay());
        newItem.setAGeographicLocation(oldItem.getAGeographicLocation());
        newItem.setALocationDisplay(oldItem.getALocationDisplay());
        newItem.setALogicalDevice(oldItem.getALogicalDevice());
        newItem.setADeviceDisplay(oldItem.getADeviceDisplay());
        newItem.setANetworkEntityCode(oldItem.getANetworkEntityCode());

        newItem.setZDeviceInterface(oldItem.getZDeviceInterface());
        newItem.setZTerminationDisplay(oldItem.getZTerminationDisplay());
        newItem.setZGeographicLocation(oldItem.getZGeographicLocation());
        newItem.setZLocationDisplay(oldItem.getZLocationDisplay());
        newItem.setZLogicalDevice(oldItem.getZLogicalDevice());
        newItem.setZDeviceDisplay(oldItem.getZDeviceDisplay());
        newItem.setZNetworkEntityCode(oldItem.getZNetworkEntityCode());

        newItem.setDesignSegmentPipe(oldItem.getDesignSegmentPipe());
        newItem.setDesignSegmentDisplay(oldItem.getDesignSegmentDisplay());

        newItem.setNetwork(oldItem.getNetwork());
        newItem.setNetworkDisplay(oldItem.getNetworkDisplay());
    }

    @Override
    public E deleteConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath) throws ValidationException {
        // this flag is used to avoid extra performance logs
        if (isDebugEnabled) {
            log.debug("", new Object[]{"Entered ConnectivityManager.deleteConnectivityPath()"});
        }

        // The caller's context is captured before any switching so the finally block can restore
        // it.
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        try {
            if (connectivityTrail == null || connectivityPath == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
            }

            // connect entity, if it is detached
            if (connectivityTrail.isDetached()) {
                connectivityTrail = (E) connect(connectivityTrail);
            }

            if (connectivityPath.isDetached()) {
                connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
            }

            // get the in-progress design version for eConnect trail
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);

            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), new Object[]{connectivityTrail.getDisplayInfo()});
            }

            // validate the connectivity path
            validateConnectivityPath(designVersion, connectivityPath);

            // get all items in transport tree
            List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(designVersion);
            // When the transport tree holds a single item and the trail is not a
            // ServiceConnectivity, the whole path is cleared. A ServiceConnectivity always goes
            // through segment deletion.
            if (transportItems.size() == 1 && !(connectivityTrail instanceof ServiceConnectivity)) {
                clearConnectivityPath(connectivityTrail, connectivityPath, designVersion);
            } else {
                // find segments that needs to be deleted
                List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
                // The helper's return value replaces the path, and the emptiness check below uses
                // that returned item.
                connectivityPath = deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, pathSegments);

                // check if the path has any segments left, if not delete the connectivity path
                if (Utils.isEmpty(connectivityPath.getChildConfigItems())) {
                    // The path item itself is deleted only after its last segment is gone.
                    deleteEntity(connectivityPath);
                }
                flushTransaction();
            }
        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();

            // this flag is used to avoid extra performance logs
            if (isDebugEnabled) {
                log.debug("", new Object[]{"Leaving ConnectivityManager.deleteConnectivityPath()"});
            }
        }
        // This may be the attached instance from connect rather than the object passed in.
        return connectivityTrail;
    }

    protected PipeConfigurationItem deleteSegmentsFromConnectivityPath(Connectivity connectivityTrail, PipeConfigurationVersion designVersion,
            PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> pathSegments) throws ValidationException {
        // This overload always passes false as the boolean argument of the five-argument form.
        return deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, false, pathSegments);
    }

}
