package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager
        implements ConnectivityManager<E, P, N> {

    /**
     * The debug flag is read once when the instance is created. Later log-level changes are not
     * seen by this instance.
     */
    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    private final boolean isDebugEnabled = log.isDebugEnabled();


    /**
     * Returns null when the segment's own to-entity is already a PipeAssignmentToPipe. Otherwise
     * it returns the channel's A or Z termination point that the gap should attach to, or null
     * when no rule matches. It tries three checks in order: device interfaces, then network entity
     * code, then geographic location.
     */
    private PipeTerminationPoint figureOutGapEndPoint(PipeConfigurationItem sgementToAttach, boolean isASide) throws ValidationException {
        // Determine if we can attach gap to aEnd or zEnd of connectivity
        // First check if segment's toEntity is an assignment
        PipeTerminationPoint gapAEndPoint = null;
        Persistent persistent = sgementToAttach.getToEntity();
        if (persistent instanceof PipeAssignmentToPipe) {
            gapAEndPoint = null;
        } else {
            // Precondition: the segment has at least one child item, and the first child's
            // to-entity is a PipeAssignmentToPipe. Its resource is the channel pipe.
            PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)((PipeConfigurationItem)sgementToAttach.getChildConfigItems().get(0)).getToEntity();
            Pipe aSegmentChannel = (Pipe)assignment.getResource();
            DeviceInterface toAttachDI = null;
            //
            // Is gap to be attached to aEnd or zEnd of connectivity???
            //
            if (isASide) {
                 toAttachDI = sgementToAttach.getZDeviceInterface();
            } else {
                 toAttachDI = sgementToAttach.getADeviceInterface();
            }
            //
            // Check if gap can be attached to aEnd of connectivity.  If not, check if it can be connected to zEnd.
            // Because A_END is not well defined certain cases we use service contexts to determine
            // If A or Z A_END
            //
            boolean isSwapped = ConnectivityUtils.swapContexts(true);
            // Index 0 is read as A and index 1 as Z while contexts are swapped. The channel must
            // have at least two termination point relations.
            PipeTerminationPoint aEndPoint = ((PipePipeTPRel) aSegmentChannel.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
            PipeTerminationPoint zEndPoint = ((PipePipeTPRel) aSegmentChannel.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
            // Swap back only if this call did the swap. A context that was already swapped on
            // entry is left as it was.
            if (isSwapped) {
                ConnectivityUtils.swapContexts(false);
            }
            // Only ASSIGNED terminations count here. PENDING_ASSIGN interfaces cannot pick the
            // end.
            List<DeviceInterface> aDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED);
            if (!Utils.isEmpty(aDIs) && aDIs.contains(toAttachDI)) {
                gapAEndPoint = aEndPoint;
            }
            // if gap can't be attached to aEndPoint check zPointPoint
            if (gapAEndPoint == null) {
                List<DeviceInterface> zDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED);
                if (!Utils.isEmpty(zDIs) && zDIs.contains(toAttachDI)) {
                       gapAEndPoint = zEndPoint;
                }
            }
            // If DI check does not indicate if we are A or Z going to try location or NEC
            if (gapAEndPoint == null) {
                Pipe facilityPipe = sgementToAttach.getDesignSegmentPipe();
                isSwapped = ConnectivityUtils.swapContexts(true);
                // The NEC and location checks compare against the facility pipe's ends, but the
                // result is still the channel's aEndPoint or zEndPoint. The facility's index 0 and
                // 1 are taken to line up with the channel's A and Z ends.
                PipeTerminationPoint facilityAEndPoint = ((PipePipeTPRel) facilityPipe.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
                PipeTerminationPoint facilityZEndPoint = ((PipePipeTPRel) facilityPipe.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
                if (isSwapped) {
                    ConnectivityUtils.swapContexts(false);
                }

                // check if gap can be attached to a_end or z_end of connectivity based on nec
                NetworkEntityCode toAttachNEC = null;
                if (isASide) {
                    toAttachNEC = sgementToAttach.getZNetworkEntityCode();
                } else {
                    toAttachNEC = sgementToAttach.getANetworkEntityCode();
                }
                if (toAttachNEC != null) {
                    if (toAttachNEC.equals(facilityAEndPoint.getNetworkEntityCode())) {
                        // found A_END
                        gapAEndPoint = aEndPoint;
                    } else if (toAttachNEC.equals(facilityZEndPoint.getNetworkEntityCode())) {
                        // found Z_END
                        gapAEndPoint = zEndPoint;
                    }
                }

                // if gap can't be attached to aEndPoint or zEndPoint based on nec check geographic location
                if (gapAEndPoint == null) {
                    GeographicLocation toAttachNL =  sgementToAttach.getZGeographicLocation();
                    if (isASide) {
                        toAttachNL = sgementToAttach.getZGeographicLocation();
                    }  else {
                        toAttachNL = sgementToAttach.getAGeographicLocation();
                    }
                    if (toAttachNL != null) {
                        if (toAttachNL.equals(facilityAEndPoint.getPropertyLocation())) {
                           // found A_END
                           gapAEndPoint = aEndPoint;
                        }  else if (toAttachNL.equals(facilityZEndPoint.getPropertyLocation())) {
                            // found Z_END
                           gapAEndPoint = zEndPoint;
                        }
                    }
                }
            }
        }

        return gapAEndPoint;
    }



    @Override
    public E clearConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath) throws ValidationException {
        if (isDebugEnabled) {
            log.debug("", "Entered ConnectivityManager.clearConnectivityPath()");
        }

        // The caller's business interaction is captured so the finally block can switch back to it
        // after any context swaps below.
        BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();

        try {
            //
            // Validate input parameters
            //
            if (connectivityTrail == null || connectivityPath == null) {
                log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
            }


            // connect to connectivityTrail and configItem
            if (connectivityTrail.isDetached()) {
                connectivityTrail = connect(connectivityTrail);
            }

            if (connectivityPath.isDetached()) {
                connectivityPath = connect(connectivityPath);
            }

            // Get in progress design version
            PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(connectivityTrail);
            // Clearing needs an in-progress design version of the trail.
            if (designVersion == null) {
                log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), connectivityTrail.getDisplayInfo());
            }

            validateConnectivityPath(designVersion, connectivityPath);
            // Unassign flowIdentifiers from connectivity for a trail if that trail is not routed
            List<PipeConfigurationItem> paths = PipeHelper.getAllTransportItems(designVersion);
            // Flow identifiers are unassigned here only when the design version has exactly one
            // transport item.
            if (!Utils.isEmpty(paths) && paths.size() == 1) {
                // Iterate over a copy, so the loop is not disturbed if unassigning changes the
                // live child list.
                List<PipeConfigurationItem> childConfigItems = new ArrayList<>();
                if (!Utils.isEmpty(connectivityPath.getChildConfigItems())) {
                    childConfigItems.addAll(connectivityPath.getChildConfigItems());
                }

                for (PipeConfigurationItem configItem : childConfigItems) {
                    List<PipeConfigurationItem> grandChildConfigItems = new ArrayList<>();
                    if (!Utils.isEmpty(configItem.getChildConfigItems())) {
                        grandChildConfigItems.addAll(configItem.getChildConfigItems());
                    }
                    
                    for (PipeConfigurationItem childItem : grandChildConfigItems) {
                        // Only Flow Identifier items that sit under a Transport item are handled.
                        if ("Flow Identifier".equals(childItem.getName()) && "Transport".equals(configItem.getName())
                                && childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {
                            FlowIdentifierAssignmentToPipe assignment = (FlowIdentifierAssignmentToPipe) childItem.getToEntity();
                            // Assignments in any state other than ASSIGNED or PENDING_ASSIGN are
                            // left alone.
                            if (!(assignment.getAdminState().equals(AssignmentState.ASSIGNED) || assignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN))) {
                                continue;
                            }
                            unassignFlowIdentifierFromConnectivity((Connectivity) childItem.getParentConfigItem().getDesignSegmentPipe(),
                                    childItem.getParentConfigItem().getConfiguration(), assignment.getFlowIdentifier(), false, connectivityPath);
                        }
                    }
                }
            }

            // Segments are cleared first. End-point flow identifiers and interfaces are unassigned
            // only afterwards.
            clearConnectivityPath(connectivityTrail, connectivityPath, designVersion);

            //
            // Before we get DI's for current connectivity we need to add A_END and Z_END to context
            //
            
            // Unassign flowIdentifiers from originating connections
        	boolean isSwapped = ConnectivityUtils.swapContexts(true);
            PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(connectivityTrail);
            PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(connectivityTrail);
            if (isSwapped) {
                ConnectivityUtils.swapContexts(false);
            }
            
			// Only the first enabled-by-termination item is used. The flag is true for the
			// originating A end and false for the terminating Z end.
			List<PipeConfigurationItem> items = PersistenceHelper.makePipeConfigurationManager().
			getEnabledByTerminationConfigItems(designVersion, aEndPoint, true);
			
			 if (!Utils.isEmpty(items)) {
				 PipeConfigurationItem originatingItem = items.get(0);
				 List<PipeConfigurationItem> childItems = new ArrayList<>();
				 if (!Utils.isEmpty(originatingItem.getChildConfigItems())) {
					 childItems.addAll(originatingItem.getChildConfigItems());
				 }
				 
				 for (PipeConfigurationItem childItem : childItems) {
					 if (childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {
						 unassignFlowIdentifierFromConnectivity(connectivityTrail, ((FlowIdentifierAssignmentToPipe) childItem.getToEntity()).getFlowIdentifier(),
		                     ConnectivityEndpoint.A_ENDPOINT);
					 }
                 }
			 }
			 
			 // Unassign flowIdentifiers from terminating connections
			 items = PersistenceHelper.makePipeConfigurationManager().
			 getEnabledByTerminationConfigItems(designVersion, zEndPoint, false);
				
			if (!Utils.isEmpty(items)) {
			     PipeConfigurationItem terminatingItem = items.get(0);
				 List<PipeConfigurationItem> childItems = new ArrayList<>();
			     if (!Utils.isEmpty(terminatingItem.getChildConfigItems())) {
					 childItems.addAll(terminatingItem.getChildConfigItems());
			     }
				    
			     for (PipeConfigurationItem childItem : childItems) {
			    	 if (childItem.getToEntity() instanceof FlowIdentifierAssignmentToPipe) {
			    	     unassignFlowIdentifierFromConnectivity(connectivityTrail, ((FlowIdentifierAssignmentToPipe) childItem.getToEntity()).getFlowIdentifier(),
			    	            ConnectivityEndpoint.Z_ENDPOINT);
			    	 }
			     }
			 }   
            
            
            //
            // Now we get DI's for current connectivity to be unassigned.
            //
            List<DeviceInterface> aSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED,
                                                                                                           AssignmentState.PENDING_ASSIGN);
            List<DeviceInterface> zSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED,
                                                                                                           AssignmentState.PENDING_ASSIGN);
            
            
            
            if (!Utils.isEmpty(aSideDIs)) {
                // Unassign in forward order.
                for (DeviceInterface aSideDI: aSideDIs) {
                    // Flow interfaces are unassigned and deleted. Other interface types are only
                    // unassigned.
                    if (aSideDI instanceof FlowInterface) {
                        unassignAndDeleteFlowInterface(connectivityTrail, (FlowInterface) aSideDI, ConnectivityEndpoint.A_ENDPOINT);
                    } else {
                        unassignDeviceInterface(connectivityTrail, aSideDI, ConnectivityEndpoint.A_ENDPOINT);
                    }
                }
            }

            if (!Utils.isEmpty(zSideDIs)) {
                // Unassign in forward order.
                for (DeviceInterface zSideDI: zSideDIs) {
                    if (zSideDI instanceof FlowInterface) {
                        unassignAndDeleteFlowInterface(connectivityTrail, (FlowInterface) zSideDI, ConnectivityEndpoint.Z_ENDPOINT);
                    } else {
                        unassignDeviceInterface(connectivityTrail, zSideDI, ConnectivityEndpoint.Z_ENDPOINT);
                    }
                }

            }


        } finally {

            ConnectivityUtils.switchContext(context);

            // The policy check runs on both normal and exceptional exit.
            RequestPolicyHelper.checkPolicy();


            if (isDebugEnabled) {
                log.debug("", "Leaving ConnectivityManager.clearConnectivityPath()");
            }

        }
        return connectivityTrail;
    }

    private E clearConnectivityPath(E connectivityTrail, PipeConfigurationItem connectivityPath, PipeConfigurationVersion designVersion) throws ValidationException {
        //
        // We assume that connectivityPath is valid revised paht in designVersion and
        // designVersion is valid for connectivityTrail.
        //

         // Current context, restored when done.
          BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();

        try {
             // connectivityPath could have been revised so the ACCEPTED(defaulted) gap has been duplicated causing more
             // than one defaulted-gap path segment.
             // Unassign assigned path segments and get accepted gap and reverse it.
             List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
             if (!Utils.isEmpty(pathSegments)) {
                 List<PipeConfigurationItem> gapItems = new ArrayList<>();
                 List<PipeConfigurationItem> assignItems = new ArrayList<>();

                 // Get ACCEPTED gap path segment or pending edited gap segment
                 for (PipeConfigurationItem pathSegment : pathSegments) {
                     if (ConnectivityUtils.isGapItem(pathSegment)) {
                         gapItems.add(pathSegment);
                     } else if (ConnectivityUtils.isPendingAssignOrAssignedItem(pathSegment)) {
                         assignItems.add(pathSegment);
                     }
                 }

                 // Reverse revise gap
                 if (Utils.isEmpty(assignItems)) {
                     if (!Utils.isEmpty(gapItems) && gapItems.size() > 1) {
                         List<PipeAssignmentToPipe> toDeleteAssignments = new ArrayList<>();
                         List<PipeConfigurationItem> toDeleteItems = new ArrayList<>();
                         List<Pipe> gaps = new ArrayList<>();
                         boolean canDeleteGapOrInterConnection = false;
                         // Start at 1 so the first gap item survives. With three gap items,
                         // indices 1 and 2 are removed and index 0 stays.
                         for (int i = 1; i < gapItems.size(); i++) {
                             PipeConfigurationItem gapItem = gapItems.get(i);
                             toDeleteItems.add(gapItem);
                             PipeAssignmentToPipe assignment = (PipeAssignmentToPipe)(gapItem.getToEntity());
                             toDeleteAssignments.add(assignment);
                             Pipe gapOrIC = (Pipe)(assignment.getResource());
                             canDeleteGapOrInterConnection = ConnectivityUtils.canDeleteGapOrInterConnection(connectivityTrail, gapOrIC);
                             if (canDeleteGapOrInterConnection) {
                                  gaps.add(gapOrIC);
                             }
                         }
                         // Deletion order is assignments, then config items, then gap pipes. Only
                         // gaps that canDeleteGapOrInterConnection allowed are removed.
                         deleteEntity(toDeleteAssignments);
                         deleteEntity(toDeleteItems);
                         if (!Utils.isEmpty(gaps)) {
                             deleteEntity(gaps);
                         }
                     } else {
                          PipeConfigurationItem gapItem = gapItems.get(0);
                          ConnectivityGap gap = (ConnectivityGap) gapItem.getDesignSegmentPipe();
                          // A null design segment pipe marks a gap segment that was edited. The
                          // accepted gaps sit on its child items, and each one is reversed.
                          if (gap == null) {
                               // Gap segment was editied so parent is pending edit gap segment
                               List<PipeConfigurationItem> childItems = gapItem.getChildConfigItems();
                               for (PipeConfigurationItem childItem: childItems) {
                                   gap = (ConnectivityGap)childItem.getDesignSegmentPipe();
                                   reverseAcceptedGap(gap);
                               }

                          } else {
                              reverseAcceptedGap(gap);
                          }
                     }

                 } else {
                     // Assigned tree segments were found.

                     // Add Gaps in case they were accepted we can deletetem after deleting all assigned tree segments
                     assignItems.addAll(gapItems);

                     // Just delete pathSegments as their children should also be deleted.
                     deleteSegmentsFromConnectivityPath(connectivityTrail, designVersion, connectivityPath, assignItems);

                     // Flush updates in the design version context and reconnect
                     ConnectivityUtils.switchContext(designVersion);
                     flushTransaction();
                     connectivityTrail = connect(connectivityTrail);
                     connectivityPath = connect(connectivityPath);
                     designVersion = connect(designVersion);

                     // Make revised segment a gap and revisedSegment pipe
                     PipeConfigurationManagerImpl pcvMgrImpl = new PipeConfigurationManagerImpl();
                     // The path is rebuilt as a new parent item that holds one default gap. Null
                     // endpoints are passed for its A and Z ends.
                     PipeConfigurationItem parentGapItem = pcvMgrImpl.createPipeConfigItem(false, false, designVersion, connectivityPath, true, false);
                     createDefaultGapAndEnablePath(connectivityTrail, designVersion, parentGapItem, null, null);

                 }


             }

           // Flush updates in the design version context
           ConnectivityUtils.switchContext(designVersion);
            flushTransaction();
       } finally {
            ConnectivityUtils.switchContext(context);
       }
       return connectivityTrail;
    }


    private PipeConfigurationItem createDefaultGapAndEnablePath(E connectivityTrail, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, PipeTerminationPoint aEndPoint, PipeTerminationPoint zEndPoint) throws ValidationException {
        // Now add the default gap for current connectivity
        BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(((PipeConfigurationItem) designVersion.getConfigItems().get(0)).getClass());
        ConnectivityGap gap = createConnectivityGap(connectivityTrail, aEndPoint, zEndPoint);
        PipeConfigurationItem gapItem = new PipeConfigurationManagerImpl().createPipeConfigItem(true, false, designVersion, connectivityPath, true, false);
        gapItem.setDesignSegmentPipe(gap);
        PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, gap, null, null);
        // A null assignment is reported as pipe.pipeUpdateFailed.
        if (psp == null) {
            log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException());
        }
        return gapItem;
    }
    
    /**
     * Delegates to the four-argument overload with the flag set to false.
     */
    @Override    
    public E removeInterConnection(E connectivityTrail, PipeConfigurationItem connectivityPath, PipeConfigurationItem interConnectionItem) throws ValidationException {
    	return removeInterConnection(connectivityTrail, connectivityPath, interConnectionItem, false);
    }
}
