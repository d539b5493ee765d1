package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.TDMConnectivityManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends
        BaseInvManager implements ConnectivityManager<E, P, N> {

    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    /**
     * Read once at construction, so later changes to the logger's level are not seen by this
     * instance.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();

    protected void processDisconnectPipe(Connectivity connectivity) throws ValidationException {
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        PipeConfigurationVersion pcv = null;
        ConnectivityManager connMgr = PersistenceHelper.makeConnectivityManager();
        Connectivity connectivityReturned = connectivity;
        pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
        if (pcv == null) {
         // Performing a design to disconnect.  Create a design.
            connectivityReturned = connMgr.createDesignVersion(connectivity);
        }
        // Stop if creating the design version reported errors, since the steps below need an
        // in-progress version to work on.
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
        // Re-read from the returned connectivity, because createDesignVersion may hand back a
        // different instance. When a design already existed, this finds the same version as above.
        pcv = ConnectivityUtils.getInProgressDesignVersion(connectivityReturned);
        moveAssignmentsToPendingUnassign(pcv, connectivity); 
        List<PipeConfigurationItem> paths = PipeHelper.getAllTransportItems(pcv);
        if (!Utils.isEmpty(paths)) {
            // Gaps can sit directly under a path item or one level lower under a segment item.
            // Both levels are accepted with the reason "Disconnected", and deeper levels are not
            // visited.
            for (PipeConfigurationItem path : paths) {
                List<PipeConfigurationItem> childItems = path.getChildConfigItems();
                if (!Utils.isEmpty(childItems)) {
                    for (PipeConfigurationItem childItem : childItems) {
                        if (childItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
                            connMgr.acceptGap((ConnectivityGap) childItem.getDesignSegmentPipe(), "Disconnected");
                        }
                        List<PipeConfigurationItem> childGapItems = childItem.getChildConfigItems();
                        if (!Utils.isEmpty(childGapItems)) {
                            for (PipeConfigurationItem childGapItem : childGapItems) {
                                if (childGapItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
                                    connMgr.acceptGap(
                                            (ConnectivityGap) childGapItem.getDesignSegmentPipe(), "Disconnected");

                                }
                            }
                        }
                    }
                }
            }
        }
        // Obtain a connected instance before the state transitions below modify it.
        connectivity = (Connectivity) connect(connectivity);
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        // The business interaction captured on entry, before any design version was created, is
        // switched back in here when the current context is a design version. The disconnect
        // transitions below are then recorded against it.
        if (currentBI instanceof PipeConfigurationVersion) {
            biMgr.switchContext(bi, null); // Switch context to associate provide
            // assignment to the sub bi
        }
        // The connectivity is transitioned first, then each provided child pipe by the same rules.
        // Each child pipe is cast to Connectivity.
        transitionPipetoDisconnect(connectivity, pipeMgr);
        for (Pipe childPipe : pipeMgr.getProvideChildPipes(connectivity, null)) {
            transitionPipetoDisconnect((Connectivity) childPipe, pipeMgr);
        }

        // Topology is removed only when no step so far reported errors. Only the parent
        // connectivity is sent.
        if(!FeedbackProviderImpl.hasErrors()){
            Collection<TopologyObject> pipesToBeDisconnected = new ArrayList <TopologyObject> ();
            pipesToBeDisconnected.add(connectivity);
            TopologyMsgHandler.deleteTopology(pipesToBeDisconnected);
        }
    }

    /**
     * Clears every transport path of the design version. The manager is chosen by the runtime
     * class of the given connectivity, while the cleared entity is the version's configurable,
     * cast to Connectivity.
     */
    public void moveAssignmentsToPendingUnassign(PipeConfigurationVersion pcv, Connectivity connectivity) throws ValidationException {
        Configurable configurable =  pcv.getConfigurable();
        List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(pcv);
        for(PipeConfigurationItem pcItem : allPaths) {
            PersistenceHelper.makeConnectivityManager(connectivity.getClass()).clearConnectivityPath((Connectivity)configurable, pcItem); 
        }    
    }

    /**
     * Moves the pipe and what hangs off it to DISCONNECT: trail paths with their segment relations
     * and trail pipe relations, then each termination point. Each termination point is preceded by
     * its enabled child relations and followed by its signal termination point.
     */
    public void transitionPipetoDisconnect(Connectivity pipe, PipeManager pipeMgr) throws ValidationException{
        transition(pipe, ResourceAction.DISCONNECT);
        for (TrailPath trailPath : pipe.getTrailPaths()) {
            transition(trailPath, ResourceAction.DISCONNECT);
            for (TrailPipeRelTrailPathRel trailPipeRelTrailPathRel : trailPath.getPipeSegments()) {
                transition(trailPipeRelTrailPathRel, ResourceAction.DISCONNECT);
                transition(trailPipeRelTrailPathRel.getTrailPipeRel(), ResourceAction.DISCONNECT);
            }
        }

        // Child termination point relations of type ENABLED are disconnected before the parent
        // termination point itself.
        for (PipePipeTPRel pipePipeTPRel : pipe.getPipeTerminationPoints()) {
            List<PipeTPPipeTPRel> pipeTPRels = new ArrayList<PipeTPPipeTPRel>();
            ChildPipeTerminationPointSearchCriteria criteria = pipeMgr.makeChildPipeTerminationPointSearchCriteria();
            criteria.setParentPipeTerminationPoint(pipePipeTPRel.getPipeTerminationPoint());
            criteria.setPipeTPRelType(PipeTPRelType.ENABLED);
            pipeTPRels = pipeMgr.findChildPipeTerminationPoints(criteria);
            if (!Utils.isEmpty(pipeTPRels)) {
                for(PipeTPPipeTPRel pipeTpPipeTpRel : pipeTPRels) {
                    transition(pipeTpPipeTpRel, ResourceAction.DISCONNECT);
                }
            }
            transition(pipePipeTPRel.getPipeTerminationPoint(), ResourceAction.DISCONNECT);
            // Signal termination points that are neither trail nor connection termination points
            // are left unchanged.
            if(pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint() != null) {
                if (pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint() instanceof TrailTerminationPoint) {
                    transition((TrailTerminationPoint)pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint(), ResourceAction.DISCONNECT);
                } else if (pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint() instanceof ConnectionTerminationPoint) {
                    transition((ConnectionTerminationPoint)pipePipeTPRel.getPipeTerminationPoint().getSignalTerminationPoint(), ResourceAction.DISCONNECT);
                }
            }
        }

    }
    
    /**
     * Only NetworkConnectivity entities are handled. They are deleted through the TDM connectivity
     * manager and true is returned. Any other entity is left as is and false is returned.
     */
    @Override
    public boolean disassociateEntityFromBusinessInteraction(Persistent master)  throws ValidationException{
        if (master instanceof NetworkConnectivity){
            TDMConnectivityManager<NetworkConnectivity, Pipe, NetworkConnectivity> connMgr = 
                    (TDMConnectivityManager<NetworkConnectivity, Pipe, NetworkConnectivity>)PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
            connMgr.deleteConnectivity(Collections.singleton((NetworkConnectivity)master));
            return true;
        }   
        return false;
    }

    /**
     * Passes null for the gap item list, so the call is not treated as coming from grooming.
     */
    @Override
    public E addSegmentsToConnectivityDesignPath(E connectivityTrail, PipeConfigurationItem connectivityPath,
            PipeConfigurationItem gapParentItem, List<List<Pipe>> pathSegments) throws ValidationException {
        return addSegmentsToConnectivityDesignPath(connectivityTrail, connectivityPath, gapParentItem, pathSegments, null);
    }

    /**
     * The caller's business interaction is captured first and restored in the finally block
     * whether the method returns or throws. The request policy is also checked on every exit.
     */
    protected E addSegmentsToConnectivityDesignPath(E connectivityTrail, PipeConfigurationItem connectivityPath,
            PipeConfigurationItem gapParentItem, List<List<Pipe>> pathSegments, List<PipeConfigurationItem> newlyCreatedGapItems) throws ValidationException {
        if (isDebugEnabled)
            log.debug("", "Entered ConnectivityManager.addSegmentsToConnectivityPath()");
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment() //NOPMD
                .getBusinessInteraction();
        ConnectivityUtils.setSecondaryBusinessInteraction();
        try {
            // Validate input parameters
            if ((connectivityTrail == null) || (connectivityPath == null) || (gapParentItem == null)
                    || Utils.isEmpty(pathSegments)) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }
            // Connect the entities involved
            if (connectivityTrail.isDetached()) {
                connectivityTrail = (E) connect(connectivityTrail);
            }
            if (connectivityPath.isDetached()) {
                connectivityPath = (PipeConfigurationItem) connect(connectivityPath);
            }
            if (gapParentItem.isDetached()) {
                gapParentItem = (PipeConfigurationItem) connect(gapParentItem);
            }
            List<List<Pipe>> segments = new ArrayList<List<Pipe>>();
            for (List<Pipe> pipeList : pathSegments) {
                pipeList = (List<Pipe>) connect(pipeList);
                // Verify that @param connectivityPath's child items doesnt' already contain the facility pipes from @param pathSegments list.
                Pipe facilityPipe = null;
                // For a channel the facility is the parent of the first pipe, otherwise it is the
                // first pipe itself. An empty list yields no facility and skips the duplicate
                // check.
                if (!Utils.isEmpty(pipeList)) {
                    PipeRel pipeRel = pipeList.get(0).getParentPipe();
                    if (pipeRel != null) {
                        // Path has only channels and not gap.So parent pipe exist
                        facilityPipe = pipeRel.getParentPipe(); 
                    } else {
                        // Path has gaps or interconnections
                        facilityPipe = pipeList.get(0); 
                    }
                }
                if (facilityPipe != null) {
                   validateDuplicateFacility(connectivityPath, facilityPipe); 
                }
                segments.add(pipeList);
            }
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(),
                        connectivityTrail.getDisplayInfo());
            }

            // Verify that input parameter @param connectivityPath is part of @param designVersion
            validateConnectivityPath(designVersion, connectivityPath);
            validateGapItem(connectivityPath, gapParentItem);

            // Terminations on only one end for packet connectivity over packet
            // connectivity is not supported.
            validateTerminationsForPacketOverPacket(connectivityTrail, segments);

            // Must be read before enableConnectivityPathForVCAT adds child items to the path.
            // Otherwise the count would include the new segments and the gap would always be
            // treated as sharing the path with other segments.
            int initialSegmentCount = connectivityPath.getChildConfigItems().size();
            List<PipeConfigurationItem> segmentItems = null;
            segmentItems = enableConnectivityPathForVCAT(connectivityTrail, designVersion, connectivityPath,
                    gapParentItem, segments,newlyCreatedGapItems);

            // If the path already had other segments, replace the gap with the new segment items
            if (initialSegmentCount > 1) {
                replaceGapWithNewSegments(connectivityPath, gapParentItem, segmentItems);
            }

            // The gap and its item are deleted whether or not the gap was replaced among other
            // segments.
            deleteGapAndGapItem(gapParentItem, connectivityTrail);

            // Flushed under the design version so the changes are written against it. The finally
            // block then restores the caller's context.
            ConnectivityUtils.switchContext(designVersion);
            flushTransaction();
        } finally {
            ConnectivityUtils.switchContext(context);
            RequestPolicyHelper.checkPolicy();
            if (isDebugEnabled)
                log.debug("", "Leaving ConnectivityManager.addSegmentsToConnectivityPath()");
        }
        return connectivityTrail;
    }

    private List<PipeConfigurationItem> enableConnectivityPathForVCAT(E connectivityTrail,
            PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath,
            PipeConfigurationItem gapParentItem, List<List<Pipe>> pathSegments, List<PipeConfigurationItem> newlyCreatedGapItems) throws ValidationException {
        List<PipeConfigurationItem> segmentItems = null;
        validatePathSegments(pathSegments);
        boolean isFromGroom = false;
        // A non-null list, even an empty one, marks the call as coming from grooming, and that
        // flag is passed to resolveGap. The public overload passes null.
        if (newlyCreatedGapItems != null) {
            isFromGroom = true;
        }

        // Only the first pipe of the first list decides whether the segments are used as given or
        // resolved through resolveGap. Both that list and that pipe must therefore be present.
        boolean isGapOrInterConnection = ConnectivityUtils.isGapOrInterConnection(pathSegments.get(0).get(0));
        List<List<Pipe>> channels = pathSegments;
        PersistenceHelper.makeConfigurationManager(((PipeConfigurationItem) designVersion.getConfigItems()
                .get(0)).getClass());
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
        if (!Utils.isEmpty(channels)) {
            segmentItems = new ArrayList<PipeConfigurationItem>();
            ConnectivityUtils.switchContext(designVersion);
            List<List<Pipe>> connectivities = isGapOrInterConnection ? channels : resolveGap(
                    connectivityTrail, gapParentItem, channels, isFromGroom);
            // Orientation is prepared with contexts swapped, and the swap is undone only if it
            // actually took place.
            boolean swapped = ConnectivityUtils.swapContexts(true);
            Map<Pipe, OrientedSegment> orientationMap = null;
            // A single list that starts with an interconnection is oriented relative to the gap
            // item. Every other case is oriented from the lists alone.
            if (connectivities.size() == 1 && connectivities.get(0).get(0) instanceof InterConnection) {
                orientationMap = prepareSegmentOrientationMap(connectivities.get(0), gapParentItem);
            } else {
                orientationMap = prepareSegmentOrientationMap(connectivities);
            }
            if (swapped) {
                ConnectivityUtils.swapContexts(false);
            }
            flushTransaction();
            PipeConfigurationItem facilityItem = null;
            Pipe connectivity = null;
            List<Pipe> pipesWithCapacity = new ArrayList<Pipe>();
            // Collects the pipes whose capacity topology is refreshed below. For a packet
            // connectivity that is the pipe itself. For a channel it is the parent pipe. For other
            // pipes without a parent, the pipe is added only when it provides capacity. Gaps and
            // interconnections add nothing here.
            for (List<Pipe> vcatChannels : connectivities) {
                connectivity = vcatChannels.get(0);
                if (ConnectivityUtils.isGapOrInterConnection(connectivity)) {
                    facilityItem = enableConnectivityTrailWithGapsOrInterconnectionsForVCAT(vcatChannels,
                            designVersion, connectivityPath, orientationMap, newlyCreatedGapItems);
                    segmentItems.add(facilityItem);
                } else if (connectivity instanceof PacketConnectivity) {
                    facilityItem = enableConnectivityTrailWithPacketConnectivity(connectivityTrail,
                            connectivity, designVersion, connectivityPath, orientationMap);
                    setIPInfoOnConfigItem(facilityItem);
                    segmentItems.add(facilityItem);
                    pipesWithCapacity.add(connectivity);
                } else if (connectivity instanceof MultiplexedChannel) {
                    // The number of channels in the list must match the quantity the trail
                    // supports for the channels' rate code.
                    verifyIfChannelsCanEnableConnectivity(connectivityTrail, vcatChannels,((MultiplexedConnectivity)connectivity).getRateCode());
                    facilityItem = enableConnectivityTrailWithChannelsForVCAT(connectivityTrail, vcatChannels,
                            designVersion, connectivityPath, orientationMap);
                    setIPInfoOnConfigItem(facilityItem);
                    segmentItems.add(facilityItem);
                    Pipe parentPipe = ConnectivityUtils.getParentPipe(connectivity);
                    pipesWithCapacity.add(parentPipe);
                } else {
                    facilityItem = enableConnectivityTrailWithChannelsForVCAT(connectivityTrail, vcatChannels,
                            designVersion, connectivityPath, orientationMap);
                    setIPInfoOnConfigItem(facilityItem);
                    segmentItems.add(facilityItem);
                    Pipe parentPipe = ConnectivityUtils.getParentPipe(connectivity);
                    if (parentPipe == null) {
                        if (connectivity!=null && connectivity.getCapacityProvided() != null) {
                            pipesWithCapacity.add(connectivity);
                        }
                    }else { 
                        pipesWithCapacity.add(parentPipe);
                    }
                }
            }

            ConnectivityUtils.switchContext(designVersion);
            flushTransaction();
            // Capacity updates run with no business interaction context. The design version
            // context is set again afterwards, so the caller finds the same context as before this
            // block.
            ConnectivityUtils.switchContext(null);
            for (List<Pipe> vcatChannels : connectivities) {
                for (Pipe channel : vcatChannels) {
                    if ((!ConnectivityUtils.isGapOrInterConnection(connectivity))) {
                        pipesWithCapacity.add(connectivity);
                    }
                }
            }
            if (!Utils.isEmpty(pipesWithCapacity)) {
            	TopologyMsgHandler.updatePipeCapacity(pipesWithCapacity);
                flushTransaction();
            }
            ConnectivityUtils.switchContext(designVersion);

        }
        return segmentItems;
    }

    /**
     * Example: if the trail supports 3 channels of the selected rate code, selecting 2 or 4
     * channels is reported. A rate code the trail does not list at all is reported after the loop.
     */
    private void verifyIfChannelsCanEnableConnectivity(Connectivity connectivity, List<Pipe> segments, RateCode channelRateCode) throws ValidationException {
        List<RateCodeAndQuantity> rateCodeAndQuantityList = ConnectivityUtils.getRateCodeSupportedBy(connectivity);
        int numberOfChannelsSelected = segments.size();
        boolean validRateCodeFound = false;
        for (RateCodeAndQuantity rateCodeAndQuantity : rateCodeAndQuantityList) {
            if(rateCodeAndQuantity.getRateCode().equals(channelRateCode)){
                validRateCodeFound = true;
                int quantity = rateCodeAndQuantity.getQuantity();
                if (numberOfChannelsSelected < quantity) {
                    log.validationException("connectivity.insufficient.channelsSelected", new IllegalArgumentException(),numberOfChannelsSelected,rateCodeAndQuantity.getQuantity(),rateCodeAndQuantity.getRateCode().getName());
                    continue;
                }
                if (numberOfChannelsSelected > quantity) {
                    log.validationException("connectivity.too.many.channelsSelected", new IllegalArgumentException(),numberOfChannelsSelected,rateCodeAndQuantity.getQuantity(),rateCodeAndQuantity.getRateCode().getName());
                }
            }
        }
        if (!validRateCodeFound) {
            log.validationException("connectivity.noMatchingRateCodeFound", new IllegalArgumentException(), channelRateCode.getName());
        }
    }

}
