package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivityManagerImpl
<E extends Connectivity, 
P extends Pipe,
N extends NetworkConnectivity> 
extends BaseInvManager implements ConnectivityManager<E, P, N>
{
  private final Log log = LogFactory.getLog(ConnectivityManager.class);
  /**
   * Read once when the manager is built, so a later change to the log level does not turn debug
   * output on or off for this instance.
   */
  private final boolean isDebugEnabled = log.isDebugEnabled();

  /**
   * Returns the resources assigned at the A or Z termination of the connectivity, taken from the
   * enabled configuration items of pcv. Returns null when feedback already holds errors after
   * reattaching. Other failures are logged, and the list built so far is returned.
   */
  @SuppressWarnings("unchecked")
@Override
public List<ConsumableResource> getResourceTerminations(E connectivity,
                                                        PipeConfigurationVersion pcv, 
                                                        ConnectivityEndpoint endpoint)
  throws ValidationException
  {
    List<ConsumableResource> resources = null;
    
    // Reattach a detached connectivity
    if(connectivity.isDetached())
    {
      connectivity = (E)connect(connectivity);
    }
    
    if(FeedbackProviderImpl.hasErrors())
    {
      return null;
    }
    
    try 
    {

      BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();

      // The current business interaction is saved as secondary before switching to pcv. The
      // finally block switches back to it.
      if(pcv != null && !pcv.equals(currentBI))
      {
        UserEnvironmentFactory.setSecondaryBusinessInteraction(currentBI);
        ConnectivityUtils.switchContext(pcv);
      }

      resources = new ArrayList<ConsumableResource>();
      Collection<Assignment> assignments = new ArrayList<Assignment>();
      PipeConfigurationManager pcm = PersistenceHelper.makePipeConfigurationManager();
      PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endpoint);
      boolean isOriginatingTP = false;
      // Only A_ENDPOINT counts as originating. Any other endpoint value, null included, is treated
      // as the terminating side.
      if(ConnectivityEndpoint.A_ENDPOINT.equals(endpoint))
      {
        isOriginatingTP = true;
      }
      List<PipeConfigurationItem> items = pcm.getEnabledByTerminationConfigItems(pcv, ptp, isOriginatingTP);
      for(PipeConfigurationItem item : items)
      {
        assignments.add((Assignment)item.getToEntity());
      }
      
      for(Assignment ass : assignments)
      {
        resources.add(ass.getResource());
      }
    }
    catch(ValidationException ve)
    {
      throw ve;
    }
    catch(Throwable t)
    {
      log.error("", t);
    }
    finally
    {
      // Switch back to the original BI.
      ConnectivityUtils.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction());
    }
    return resources;
  }

  /**
   * Returns the pipes that consume this connectivity through assignments that are ASSIGNED,
   * PENDING_ASSIGN or PENDING_UNASSIGN. UNASSIGNED assignments are left out. On failure the error
   * is logged and the list comes back empty.
   */
  @SuppressWarnings("unchecked")
@Override
public List<P> getTrails(E connectivity)
  {
    List<P> pipes = new ArrayList<P>();
    Finder finder = null;
    if(isDebugEnabled) log.debug("", "Entered ConnectivityManager.getTrails");
    try 
    {
      // Reattach a detached connectivity
      if(connectivity.isDetached())
      {
        connectivity = (E)connect(connectivity);
      }
      finder = PersistenceHelper.makeFinder();
      StringBuilder filterStr = new StringBuilder("");
      if (connectivity instanceof MultiplexedFacility) {
          // get the trails using content connectivity
          filterStr.append(" select o.pipeConsumer from PipeAssignmentToPipe o" + " where o.pipe.entityId in "
              + "( select p.entityId from Pipe p join p.parentPipe rel where rel.parentPipe = :pConnectivity ) "
              + " AND (o.adminState = :p1 OR o.adminState= :p2 OR o.adminState= :p3) ");
      } else {
          filterStr.append(" select o.pipeConsumer from PipeAssignmentToPipe o" + " where o.pipe =:pConnectivity"
              + " AND (o.adminState = :p1 OR o.adminState= :p2 OR o.adminState= :p3)");
      }
      finder.addParameter("pConnectivity", connectivity);
      finder.addParameter("p1", AssignmentState.ASSIGNED);
      finder.addParameter("p2", AssignmentState.PENDING_ASSIGN);
      finder.addParameter("p3", AssignmentState.PENDING_UNASSIGN);
      pipes.addAll(finder.findByJPQL(filterStr.toString()));
      if(isDebugEnabled) log.debug("", "Entered ConnectivityManager.getTrails");
    } 
    catch (Throwable t) 
    {
      log.error("connectivity.getTrailsError", connectivity.getConnectivityIdentifier());
      log.error("", t);
    } 
    finally 
    {
      // The finder is closed on every path, including when the query fails.
      if (finder != null) 
      {
        finder.close();
      }
    }
    return pipes;
  }

  /**
   * Returns the property location of each termination point. A connectivity with no end points
   * gives an empty list. Other failures are logged and null is returned, and the policy check
   * still runs.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<PropertyLocation> getLocations(Connectivity connectivity)
      throws ValidationException
  {
    List<PropertyLocation> locations = null;

    try
    {
      if(isDebugEnabled) log.debug("", "Entered ConnectivityManager.getLocations");
      validateConnectivity((E)connectivity);
      // Sized for the usual two end points, A and Z.
      locations = new ArrayList<PropertyLocation>(2);

      List<PipeTerminationPoint> endPoints = ConnectivityUtils.getEndPoints(connectivity);

      if(!Utils.isEmpty(endPoints))
      {
        for(PipeTerminationPoint ptp : endPoints)
        {
          locations.add(ptp.getPropertyLocation());
        }
      }
      if(isDebugEnabled) log.debug("", "Leaving ConnectivityManager.getLocations");
    }
    catch(ValidationException ve)
    {
      throw ve;
    }
    catch (Throwable t)
    {
      log.error("", t);
    }
    finally
    {
      RequestPolicyHelper.checkPolicy();
    }

    return locations;
  }

  @Override
  public void validateTrail(Connectivity trail)
  {
  }

  @Override
  public Connectivity makeConnectivity()
  {
    return null;
  }


  /**
   * Creates a normal design version when any existing version is COMPLETED. Otherwise, including
   * when there are no versions, it creates the default design version. A null connectivity is
   * returned as null.
   */
  @Override
  public Connectivity createDesignVersion(Connectivity connectivity)
    throws ValidationException
  {
    //Get and cache required managers
    BusinessInteractionManager biMgr = 
        PersistenceHelper.makeBusinessInteractionManager();
    
    try
    {
      if(connectivity != null)
      {
        if(connectivity.isDetached())
        {
          connectivity = (Connectivity)connect(connectivity);
        }
        
        DesignVersionHelper designHelper = new DesignVersionHelper();
        
        if (connectivity.getConfigurations() != null && connectivity.getConfigurations().size() > 0)
        {
          boolean hasCompletedVersions = false;
          for (PipeConfigurationVersion pcv : connectivity.getConfigurations()) 
          {
            if (ConfigurationStatus.COMPLETED.equals(pcv.getConfigState())) 
            {
              hasCompletedVersions = true;
              break;
            }
          }
          
          if (hasCompletedVersions)
          {
            // Inside this branch hasCompletedVersions is true, so the second argument is always
            // false.
            designHelper.createDesignVersion(connectivity, !hasCompletedVersions);
          }
          else
          {
            designHelper.createDefaultDesignVersion(connectivity);
          }
        }
        else
        {
          // Create Default Version
          designHelper.createDefaultDesignVersion(connectivity);
        }
        
        // Flush transaction.
        flushTransaction();
        
        // Reattached after the flush so the returned connectivity is attached.
        if(isDetached(connectivity))
        {
          connectivity = (Connectivity)connect(connectivity);
        }
      }
    }
    catch(ValidationException ve)
    {
      throw ve;
    }
    catch(Throwable t)
    {
      log.error("connectivity.designVersionCreateError", connectivity);
      log.error("", t);
    }
    finally
    {
      // Runs even when connectivity is null or an error was logged, and switches back to the
      // secondary business interaction.
      biMgr.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
      RequestPolicyHelper.checkPolicy();
    }
    return connectivity;
  }

  /**
   * Approves, issues and completes the in-progress design version, then runs the post-completion
   * steps. Returns false when validation adds errors, when no version is found, or when a
   * non-validation error is logged.
   */
  @Override
  public boolean completeDesignVersion(Connectivity connectivity)
    throws ValidationException
  {
    boolean success = false;
    DesignVersionHelper desHelper = new DesignVersionHelper();
    final UserEnvironment userEnv = UserEnvironmentFactory.
      getUserEnvironment();
    final Object updateTopologyValue =
                        userEnv.getUserData("UPDATE_TOPOLOGY");
    // A missing UPDATE_TOPOLOGY value counts as "TRUE". Boolean.valueOf ignores case, so only a
    // string equal to "true" in any case enables the topology update; any other string disables
    // it.
    final Boolean updateTopology = Boolean.
                    valueOf((updateTopologyValue != null)?(String)updateTopologyValue:"TRUE");
    try
    {
      if(connectivity != null)
      {
        if(connectivity.isDetached())
        {
          connectivity = (Connectivity)connect(connectivity);
        }
        
        PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
        
        // With no in-progress version, the last version in the list is used and validation is
        // skipped. That version still goes through the post-completion and denormalization steps
        // below.
        if(Utils.checkNull(pcv))
        {
          List<PipeConfigurationVersion> designVersions = connectivity.getConfigurations();
          pcv = designVersions.get(designVersions.size() - 1);
        }
        else
        {
          ConnectivityUtils.switchContext(pcv);
          validateCompleteDesignVersion(pcv);

          // Validation reports through feedback rather than by throwing, so errors are checked
          // here and the method stops before any state change.
          if(FeedbackProviderImpl.hasErrors())
          {
            return false;
          }
        }
        
        List<Pipe> pendingEnablingFacilities = null;   
        final PipeConfigurationManager pcm = new PipeConfigurationManagerImpl();
        
        //Approve, Issue and Complete the pipe configuration version
        if(pcv != null)
        {
          // An ISSUED version skips the approve, issue and complete steps. In that case no pending
          // enabling facilities are collected, so the topology update further down does nothing.
          if(!pcv.getConfigState().equals(ConfigurationStatus.ISSUED))
          {
            if (updateTopology)
            {
              // Collected before the version is approved, issued and completed, while these
              // facilities are still pending. The list is kept until after the flush so the
              // topology update can use it.
              pendingEnablingFacilities =
                ConnectivityUtils.
                  getPendingEnablingFacilities(connectivity);
            }
            pcm.approveConfigurationVersion(pcv);
            pcm.issueConfigurationVersion(pcv);
            pcm.completeConfigurationVersion(pcv);
          }
            
          // Runs after completion so that assignments and capacity reflect the completed version.
          afterCompleteDesignVersion(pcv);
          
          updateDenormalizedAttributesOnPCIs(pcv);
          
          desHelper.updateVersionWithConnectivityDetails(pcv, connectivity);
          
          // Flushed so the completed state is written before the topology is updated.
          flushTransaction();
          
          //Update the pending enabling facilities in the topology
          if (updateTopology &&
              !Utils.isEmpty(pendingEnablingFacilities))
          {
            final List<TopologyObject> topObject = new 
                                            ArrayList<TopologyObject>();
            topObject.addAll(pendingEnablingFacilities);
            TopologyMsgHandler.updateTopology(topObject);
          }
          
          success = true;
        }
      }
    }
    catch(ValidationException ve)
    {
      throw ve;
    }
    catch(Throwable t)
    {
      String cid = null;
      if(connectivity.getConnectivityIdentifier() != null)
      {
        cid = connectivity.getConnectivityIdentifier();
      }
      log.error("connectivity.designVersionCompleteError", cid);
      log.error("", false, t);
    }
    finally
    {
      ConnectivityUtils.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction());
      RequestPolicyHelper.checkPolicy();
    }
    return success;
  }
  
  /*
   * Post Design completion activities. 
   * 
   * For a multiplexed connectivity, pending assignments on the end points of its channels are completed
   * and their admin state is set.
   * 
   * Capacity is handled for facility assignments that are pending unassign or unassigned.
   * Flow interfaces are completed and removed for packet and stand alone service connectivity.
   */
  
  private void afterCompleteDesignVersion(PipeConfigurationVersion designVersion)
  throws ValidationException
  {
    // Pending changes are flushed in the design version's context before switching back to the
    // business interaction saved as secondary.
    flushTransaction();
    ConnectivityUtils.switchContext((BusinessInteraction)UserEnvironmentFactory.getSecondaryBusinessInteraction());
    Pipe connectivity = designVersion.getPipe();
    
    // Changing dry pair assignment admin states for multiplexed cables
    // If there are pending cable pair assignments for the multiplexed cable the assignments are completed to set the admin state.
    // a-side and z-side both
    if (connectivity instanceof MultiplexedConnectivity) {
      MultiplexedConnectivityManager manager = 
        (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
      List <MultiplexedChannel> multiplexedChannels = manager.getMultiplexedChannels(
          (MultiplexedConnectivity)connectivity);
      if(!Utils.isEmpty(multiplexedChannels)){
        for(MultiplexedChannel multiplexedChannel : multiplexedChannels){
          // Changing dry pair assignment admin states for a-side
          PipeTerminationPoint aTP = ConnectivityUtils.getAEndPoint((Pipe)multiplexedChannel);
          List<Assignment> aSideDIAssignments = new ArrayList<Assignment>();
          if(aTP != null){
            aSideDIAssignments = ConnectivityUtils.getEndPointAssignments(aTP, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
          }
          if(!Utils.isEmpty(aSideDIAssignments)){
            for(Assignment aSideDIAssignment: aSideDIAssignments){
              // Each pending assignment is completed on its consumable resource first, and only
              // then given its final admin state. PENDING_ASSIGN becomes ASSIGNED and
              // PENDING_UNASSIGN becomes UNASSIGNED. The z-side loop below applies the same rule.
              if(aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)){
                changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.COMPLETE); 
                aSideDIAssignment.setAdminState(AssignmentState.ASSIGNED);
              }else if(aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)){
                changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.COMPLETE); 
                aSideDIAssignment.setAdminState(AssignmentState.UNASSIGNED);
              }
            }
          }

          // Changing dry pair assignment admin states for z-side
          PipeTerminationPoint zTP = ConnectivityUtils.getZEndPoint((Pipe)multiplexedChannel);
          List<Assignment> zSideDIAssignments = new ArrayList<Assignment>();
          if(zTP != null){
            zSideDIAssignments = ConnectivityUtils.getEndPointAssignments(zTP, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
          }
          if(!Utils.isEmpty(zSideDIAssignments)){
            for(Assignment zSideDIAssignment: zSideDIAssignments){
              if(zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)){
                changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.COMPLETE); 
                zSideDIAssignment.setAdminState(AssignmentState.ASSIGNED);
              }else if(zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)){
                changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.COMPLETE); 
                zSideDIAssignment.setAdminState(AssignmentState.UNASSIGNED);
              }
            }
          }
        }
      }
    }
    
    //End dry pair assignment admin state changes

    List<PipeConfigurationItem> connectivityPaths = PipeHelper.getAllTransportItems(designVersion);
    
    if(!Utils.isEmpty(connectivityPaths))
    {
      for(PipeConfigurationItem connectivityPath : connectivityPaths)
      {
        //Child config items contain the facilities and the corresponding pipe assignment to pipe.
        List<PipeConfigurationItem> segments = connectivityPath.getChildConfigItems();
        
        if(!Utils.isEmpty(segments))
        {
          for(PipeConfigurationItem pci : segments)
          {
            Pipe trail = connectivity;
            Pipe channelPipe = null;
            Pipe facility = null;
            PipeAssignmentToPipe pipeAssignmentToPipe = null;
            
            if(pci.getToEntity() instanceof Pipe)
            {
              facility = (Pipe)pci.getToEntity();
              // Gap and interconnection facilities take no capacity handling.
              if(ConnectivityUtils.isGapOrInterConnection(facility)){
                continue;
              }

              //Facility config items contain the assignments to pipes as their child config items.
              List<PipeConfigurationItem> segmentPipeAssignments = pci.getChildConfigItems();
              
              // pipeAssignmentToPipe and channelPipe keep the last PipeAssignmentToPipe seen in
              // this segment. A child of any other type is checked against that earlier
              // assignment.
              for(PipeConfigurationItem childPci : segmentPipeAssignments)
              {
                if(childPci.getToEntity() instanceof PipeAssignmentToPipe)
                {
                  pipeAssignmentToPipe = (PipeAssignmentToPipe)childPci.getToEntity();
                  channelPipe = pipeAssignmentToPipe.getPipe();
                }
                
                //Handle pending unassignment and unassigned states.
                if(pipeAssignmentToPipe.getAdminState().equals(AssignmentState.PENDING_UNASSIGN) ||
                    pipeAssignmentToPipe.getAdminState().equals(AssignmentState.UNASSIGNED))
                {
                  // Capacity is handled only for assignments that are leaving the facility,
                  // meaning PENDING_UNASSIGN or UNASSIGNED.
                  handleCapacityConsumption(trail, facility, channelPipe, pipeAssignmentToPipe);
                }
              }
            }
            //Handle pending unassignment and unassigned states for pairs.
            else if(pci.getToEntity() instanceof PipeAssignmentToPipe){
              pipeAssignmentToPipe = (PipeAssignmentToPipe)pci.getToEntity();
              facility = pipeAssignmentToPipe.getPipe();
              if(!ConnectivityUtils.isGapOrInterConnection(facility) && (pipeAssignmentToPipe.getAdminState().equals(AssignmentState.PENDING_UNASSIGN) ||
                  pipeAssignmentToPipe.getAdminState().equals(AssignmentState.UNASSIGNED))){
                handleCapacityConsumption(trail, facility, channelPipe, pipeAssignmentToPipe);
              }
            }
          }
        }
      }
    }
    // Capacity changes are flushed before the flow interface configurations are completed and
    // deleted.
    flushTransaction();
    
    //Complete the flow interface config items and remove the flow interfaces for stand alone service connectivity and packet connectivity
    if((connectivity instanceof PacketConnectivity) || ((connectivity instanceof ServiceConnectivity) && ConnectivityUtils.isStandAloneServiceConnectivity((ServiceConnectivity)connectivity)))
    {
      DesignVersionHelper helper = new DesignVersionHelper();
      helper.completeFlowInterfaceConfigurations(designVersion);
      helper.deleteFlowInterfaces(designVersion, ConfigAction.COMPLETE);
    }
  }

  /**
   * Copies display values from related entities onto each child item of every transport item. A
   * related entity that is null leaves its display field unchanged.
   */
  private void updateDenormalizedAttributesOnPCIs(PipeConfigurationVersion pcv)
  {
    // Only update denormalized attributes for design versions 2 or greater. 
    if (pcv.getVersionNumber() > 1)
    {
      // Get the transport items from the design version.
      List<PipeConfigurationItem> transportItems =
        PipeHelper.getAllTransportItems(pcv);
        
      if(!Utils.isEmpty(transportItems))
      {
        for(PipeConfigurationItem transportItem : transportItems)
        {
          List<PipeConfigurationItem> childItems =
            PipeHelper.getChildConfigItems(transportItem);
          
          // Update denormalized attributes for each child item
          for(PipeConfigurationItem item : childItems)
          {
            if(item.getADeviceInterface() != null)
            {
              item.setATerminationDisplay(
                  item.getADeviceInterface().getDisplayInfo());
            }
            if(item.getZDeviceInterface() != null)
            {
              item.setZTerminationDisplay(
                  item.getZDeviceInterface().getDisplayInfo());
            }
            if(item.getALogicalDevice() != null)
            {
              item.setADeviceDisplay(
                  item.getALogicalDevice().getDeviceIdentifier());
            }
            if(item.getZLogicalDevice() != null)
            {
              item.setZDeviceDisplay(
                  item.getZLogicalDevice().getDeviceIdentifier());
            }
            if(item.getDesignSegmentPipe()!= null)
            {
              // A network connectivity segment also fills the A and Z location displays from its
              // network location entity codes. Any other pipe sets only its display info.
              if (item.getDesignSegmentPipe() instanceof NetworkConnectivity)
              {
                NetworkConnectivity nc = (NetworkConnectivity)item.getDesignSegmentPipe();
                item.setDesignSegmentDisplay(nc.getConnectivityIdentifier());
                item.setALocationDisplay(nc.getANetworkLocationEntityCode());
                item.setZLocationDisplay(nc.getZNetworkLocationEntityCode());
              }
              else
              {
                item.setDesignSegmentDisplay(
                item.getDesignSegmentPipe().getDisplayInfo());
              }
            }
            if(item.getNetwork() != null)
            {
              item.setNetworkDisplay(item.getNetwork().getDisplayInfo());
            }
          }
        }
      }
    }
  }

}
