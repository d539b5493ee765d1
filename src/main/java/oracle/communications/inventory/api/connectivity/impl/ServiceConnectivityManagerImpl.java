/*
 * Creates service connectivities, designs them against the packet UNI connectivities of a service
 * configuration, and keeps their design versions in step with service assignment life-cycle
 * callbacks. The configuration-version overload of createServiceConnectivity builds instances
 * through a ConnectivityCreator, connects them and runs autoDesignServiceConnectivity on each.
 * That method gets A and Z DesignInfoData from getDesignInfo and adds child configuration items
 * for each UNI connectivity, each cross-connect and a gap between the two trunk ends. Many methods
 * save the current business interaction, switch to a configuration or design version context, and
 * restore the saved one in a finally block. postAssignResource, postUnAssignResource and
 * postTransition react to assignment changes on services, and the instance field set by
 * setServiceNetwork overrides the service network lookup.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.impl.BusinessInteractionCanceler;
import oracle.communications.inventory.api.businessinteraction.impl.BusinessInteractionCompleter;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.ServiceConnectivityManager;
import oracle.communications.inventory.api.connectivity.internal.container.DesignInfoData;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkOrientedServiceType;
import oracle.communications.inventory.api.entity.NodeType;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToService;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAssignment;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.service.impl.ServiceConfigurationVersionComparator;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Manager to create and maintain Connectivity.
 */
public class ServiceConnectivityManagerImpl <E extends Connectivity, P extends Pipe, N extends Connectivity> extends ConnectivityManagerImpl implements ServiceConnectivityManager {

  /**
   * Reports errors through the platform feedback; many guards below report a validation problem
   * under a message key and rely on that call for what happens next.
   */
  private final Log log = LogFactory.getLog(ServiceConnectivityManagerImpl.class);

  /**
   * Shared state of this manager instance: null until setServiceNetwork stores a value, after
   * which getServiceNetwork returns it for every configuration version and skips the
   * member/network lookup.
   */
  private ServiceNetwork standaloneServiceNetwork = null; 

  /**
   * Creates specified quantity of Service Connectivity.
   * 
   * @param serviceConnectivity - ServiceConnectivity to create.
   * @param aServiceLocationName - Service Location Name - Name of the location where service assignment can be made
   * @param zNetworkLocationEntityCode - Z network location entity code
   * @param quantity - number to create
   * @param contiguousSerialAllocation - used to identify contiguous allocation for serial number bearing objects
   * @return a List of all connectivities created
   * @throws ValidationException - if exception condition(s) exist(s).
   */
  @SuppressWarnings("unchecked")
  public List createServiceConnectivity(final ServiceConnectivity serviceConnectivity,
          final String aServiceLocationName, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation) throws ValidationException {

    // save/restore business interaction context
    BusinessInteraction currentBi = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment()
    .getBusinessInteraction();

    // Stays null if creation throws before assigning it; if connect throws instead, the
    // unconnected list from the creator is what the method returns after the generic catch logs
    // the error.
    List<N> createdConnectivities = null;

    try {
      // A missing connectivity is reported under serviceConnectivity.missingServiceConnectivity;
      // control then passes on to the creator, so the outcome depends on how the log's validation
      // call behaves.
      if (Utils.checkNull(serviceConnectivity)) {
        log.validationError("serviceConnectivity.missingServiceConnectivity", new Object[0]);
      }  

      // Obtained through the overridable getConnectivityCreator, so a subclass can change how
      // instances are built without touching this method.
      ConnectivityCreator creator = getConnectivityCreator();

      // Create the ServiceConnectivity
      createdConnectivities = creator.createConnectivity(serviceConnectivity, aServiceLocationName, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, 100);
      // Feedback errors raised while creating end the call with null before anything is connected;
      // the finally block still restores the business interaction.
      if (FeedbackProviderImpl.hasErrors()){
        return null;
      }

      // Connect the Connectivity, returns the connected form of the instances
      // if persisted.
      createdConnectivities = connect(createdConnectivities);

      // Returning here gives the same connected list as the fall-through return below; in both
      // cases the finally block runs first.
      if (FeedbackProviderImpl.hasErrors()) {
        return createdConnectivities;
      }

    }
    catch (ValidationException ve) {
      // Validation failures are logged and rethrown so the caller sees them; every other exception
      // type is caught below and only logged.
      log.validationError("", ve, new Object[0]);
      throw ve;
    }
    catch (Exception e) {
      // Non-validation exceptions are swallowed after logging, so the caller gets whatever list
      // was assigned so far rather than an exception.
      log.error("connectivity.createError", new Object[0]);
      log.error("", e, new Object[0]);
    }
    finally {
      // reset business interaction context
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      // Puts back the business interaction captured at entry, whatever context the creator or
      // connect left active, and then runs the request policy check on every exit path.
      biMgr.switchContext(currentBi, null);
      RequestPolicyHelper.checkPolicy();
    }

    return createdConnectivities;
  }

  /**
   * Same as the overload above, but the given service configuration version becomes the business
   * interaction context before creation, and each created connectivity is then auto-designed using
   * the first transport item of its in-progress design version as the path.
   */
  @SuppressWarnings("unchecked")
  public List createServiceConnectivity(ServiceConfigurationVersion serviceConfigurationVersion, ServiceConnectivity serviceConnectivity,
      String aServiceLocationName, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation) throws ValidationException {

    // save/restore business interaction context
    BusinessInteraction currentBi = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment()
    .getBusinessInteraction();

    //local list to hold connectivity created.
    List<N> createdConnectivities = null;

    try {
      //validate that serviceConnectivity is valid.
      if (Utils.checkNull(serviceConnectivity)) {
        log.validationError("serviceConnectivity.missingServiceConnectivity", new Object[0]);
      }

      // A null configuration version is reported here; the connect call on the next step needs a
      // non-null instance.
      if (Utils.checkNull(serviceConfigurationVersion)) {
        log.validationError("connectivity.serviceconfigurationversion.null", new Object[0]);
      }

      //connect serviceConfigurationVersion to persistence context.
      serviceConfigurationVersion = (ServiceConfigurationVersion) serviceConfigurationVersion.connect();

      //switch the BI context to this ServiceConfigurationVersion context.
      ConnectivityUtils.switchContext(serviceConfigurationVersion);

      //get the connectivityCreator, instantiate it to help in creation of connectivity
      ConnectivityCreator creator = getConnectivityCreator();

      // Create the ServiceConnectivity
      createdConnectivities = creator.createConnectivity(serviceConnectivity, aServiceLocationName, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, 100);
      //return if any feedback errors.
      if (FeedbackProviderImpl.hasErrors()){
        // Creation errors stop the call before any design is generated.
        return null;
      }

      // Connect the Connectivity, returns the connected form of the instances
      // if persisted.
      createdConnectivities = connect(createdConnectivities);

      //for each serviceConnectivity generate design.
      for(Connectivity createdServiceConnectivity:createdConnectivities){
        //get the designVersion which is in Progress state for this connectivity.
        PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(createdServiceConnectivity);
        // Stays null when the connectivity has no in-progress design version or that version has
        // no transport items; autoDesignServiceConnectivity then receives a null path.
        PipeConfigurationItem connectivityPath = null;

        if(designVersion!=null){
          List<PipeConfigurationItem> allPaths = PipeHelper.getAllTransportItems(designVersion);
          if(!Utils.isEmpty(allPaths)){
            // Only the first transport item is used as the connectivity path; any further items
            // are not designed.
            connectivityPath = allPaths.get(0);
          }
        }
        //autoDesign the ServiceConnectivity
        autoDesignServiceConnectivity((ServiceConnectivity) createdServiceConnectivity, serviceConfigurationVersion, connectivityPath);
      }


      // Design errors recorded in the feedback still return the connected list, as the
      // fall-through return does.
      if (FeedbackProviderImpl.hasErrors()) {
        return createdConnectivities;
      }

    }catch (ValidationException ve) {
      // Validation failures from creation or design are logged and rethrown to the caller.
      log.validationError("", ve, new Object[0]);
      throw ve;
    }
    catch (Exception e) {
      // Other failures are logged under connectivity.createError and not rethrown, so the caller
      // receives the list assigned so far.
      log.error("connectivity.createError", new Object[0]);
      log.error("", e, new Object[0]);
    }
    finally {
      // reset business interaction context
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      // Restores the context saved before ConnectivityUtils.switchContext moved it to the
      // configuration version, so the caller is not left in that context.
      biMgr.switchContext(currentBi, null);
      RequestPolicyHelper.checkPolicy();
    }

    return createdConnectivities;
  }

  /**
   * @return instance of ServiceConnectivityCreator.
   */
  protected ConnectivityCreator getConnectivityCreator(){
    // Default factory hook; a new ServiceConnectivityCreator is built on each call, so no creator
    // state is shared between requests.
    return new ServiceConnectivityCreator();
  }

  /**
   * Adds a child item under connectivityPath, assigns the packet (UNI) connectivity to it, records
   * the service connectivity's capacity consumption on that connectivity through the resulting
   * assignment, and fills the item's endpoint references; aSide decides which end of the item
   * faces the UNI's first termination point. Returns the new item.
   */
  private PipeConfigurationItem enableServiceConnectivityWithPacketConnectivity(DesignInfoData container, ServiceConnectivity serviceConn, Connectivity packetConnectivity,
      PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, boolean aSide) throws ValidationException{
    // All four inputs are required; a null is reported as connectivity.invalidInputParameters.
    if (serviceConn == null || packetConnectivity == null || designVersion == null || connectivityPath == null ) {
      log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
    }

    // connect service Connectivity to persistence context
    serviceConn = connect(serviceConn);

    // connect Network UNI to persistence context
    packetConnectivity = connect(packetConnectivity);

    // PSP
    PipeConfigurationManager pipeConfig = PersistenceHelper.makePipeConfigurationManager();
    // The item is created in designVersion as a child of connectivityPath; every item creation in
    // this class uses the same flag combination.
    PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
    PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, connectivityPath, true, false);

    // Adding PSP relationship to PipeConfigurationItem
    PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(facilityItem, packetConnectivity, null, null);

    // Errors left by the assignment are reported as a capacity consumption error before the
    // consumption is created from the returned assignment.
    if (FeedbackProviderImpl.hasErrors()) {
      log.validationException("pipe.capacityConsumptionCreateError", new IllegalArgumentException(), new Object[0]);
    }

    // Create CapacityConsumption between PSP and ServiceConnectivity
    PipeHelper.createCapacityConsumption(packetConnectivity, serviceConn, psp, null);
    // create weak reference of packet connectivity on PCI
    createPacketConnectivityWeakReferenceOnPCI(container, facilityItem, packetConnectivity, aSide);
    // The returned item now carries the packet connectivity as its design segment and both
    // endpoint sets.
    return facilityItem;
  }

  /**
   * Always creates a child item under connectivityPath, but assigns the cross-connect and fills
   * the item's endpoints only when the cross-connect has no current assignment; an already
   * assigned cross-connect leaves the new item without a resource. aSide decides whether the
   * access or the trunk interface becomes the A end.
   */
  private PipeConfigurationItem enableServiceConnectivityPathWithCrossConnect(DesignInfoData container, CrossConnect crossconnect, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, boolean aSide) 
  throws ValidationException{
    // The cross-connect, design version and path are required; a null is reported as
    // connectivity.invalidInputParameters.
    if (crossconnect == null || designVersion == null || connectivityPath == null ) {
      log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
    }

    PipeConfigurationManager pipeConfig = PersistenceHelper.makePipeConfigurationManager();
    PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
    PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, connectivityPath, true, false);

    // Adding PSP relationship to PipeConfigurationItem
    if(crossconnect.getCurrentAssignment()==null){
      // Assigns the cross-connect to the new item through the configuration manager.
      PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfig.assignResource(facilityItem, crossconnect, null, null);
      // A null assignment is reported as pipe.pipeUpdateFailed before the endpoints are written.
      if (psp == null) {
        log.validationException("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
      }

      // switch the context to design version
      ConnectivityUtils.switchContext(designVersion);

      // get all weak references on PCI and create it for this new PCI
      createCrossConnectWeakReferenceOnPCI(container, facilityItem, crossconnect, aSide);
    }
    // Returned whether or not the cross-connect was assigned.
    return facilityItem;
  }

  /**
   * Rebuilds the design under connectivityPath: deletes any existing gap item, collects A and Z
   * design data, then creates items in this order: A-side UNI, A-side cross-connect, the gap,
   * Z-side cross-connect, Z-side UNI. The finally block restores the business interaction, runs
   * the policy check and pushes capacity updates for the UNI connectivities linked so far.
   * connectivityPath must be non-null.
   */
  public ServiceConnectivity autoDesignServiceConnectivity(ServiceConnectivity serviceConn, ServiceConfigurationVersion serviceConfigVersion, PipeConfigurationItem connectivityPath) 
  throws ValidationException{
    BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment()
    .getBusinessInteraction();

    // Collects each UNI connectivity on which capacity was consumed; since it is read in the
    // finally block, an exception part-way through still updates the capacity of the ones added
    // before it.
    List<Pipe> parentConnectivities = new ArrayList<Pipe>();// take the reference of parent connectivity
    try{
      // The design version comes from the service connectivity itself; gap deletion and all new
      // items are placed in it.
      PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(serviceConn);
      List<DesignInfoData> containers = new ArrayList<DesignInfoData>();

      // retrieve existing facilityItem from design version    
      // facility item contains network connectivity and PSP
      List<PipeConfigurationItem> facilityItems = connectivityPath.getChildConfigItems();
      // When the path already has children, only the first child is treated as the gap item; it
      // and its gap are deleted in the design version context and the deletion is flushed before
      // new items are created.
      if(!Utils.isEmpty(facilityItems)){
        PipeConfigurationItem gapItem = facilityItems.get(0);
        ConnectivityUtils.switchContext(designVersion);
        deleteGapAndGapItem(gapItem, serviceConn);
        flushTransaction();
      }

      // get A and Z end's connectivity and its crossconnect
      containers = getDesignInfo(serviceConn, serviceConfigVersion);

      // Kept outside the block so the Z-side gap creation below can read the A-side trunk
      // interface.
      DesignInfoData dataA = null;
      if(!Utils.isEmpty(containers)){
        dataA = containers.get(0);
        Connectivity connectivity = dataA.getConnectivity();
        if (connectivity != null) {
          enableServiceConnectivityWithPacketConnectivity(dataA ,serviceConn, connectivity, designVersion, connectivityPath, true);

          // Only UNI connectivities actually linked are recorded for the capacity update.
          parentConnectivities.add(connectivity); 
        }
        CrossConnect crossconnect = dataA.getCrossConnect();
        if (crossconnect != null) {
          enableServiceConnectivityPathWithCrossConnect(dataA ,crossconnect,  designVersion, connectivityPath, true);
        }
      }

      // When getDesignInfo returns normally it has added exactly two containers, A then Z, so this
      // branch runs on that path.
      if (containers.size() == 2){
        DesignInfoData dataZ = containers.get(1);
        CrossConnect crossconnect = dataZ.getCrossConnect();
        if (crossconnect != null) {
          // A gap is created only when the Z side has a cross-connect; it joins the A and Z trunk
          // interfaces, both of which must have been found by getDesignInfo.
          createGapConfigItem(serviceConn, designVersion, connectivityPath, dataA, dataZ);

          enableServiceConnectivityPathWithCrossConnect(dataZ ,crossconnect,  designVersion, connectivityPath, false);
        }
        Connectivity connectivity = dataZ.getConnectivity();
        if (connectivity != null) {
          enableServiceConnectivityWithPacketConnectivity(dataZ ,serviceConn, connectivity, designVersion, connectivityPath, false);

          parentConnectivities.add(connectivity);            
        }
      }
    }finally{
      // reset business interaction.
      ConnectivityUtils.switchContext(context);
      RequestPolicyHelper.checkPolicy();

      // The capacity update is sent only when at least one UNI connectivity was linked.
      if(!parentConnectivities.isEmpty()) {
        TopologyMsgHandler.updatePipeCapacity(parentConnectivities);
      }
    }
    // Returns the argument as passed in; the connected form used inside the helper methods is not
    // handed back.
    return serviceConn;
  }

  /**
   * This method creates  gap configuration item in the design of the given Service Connectivity.
   * @param serviceConn
   * @param designVersion
   * @param connectivityPath
   * @param dataA
   * @param dataZ
   * @throws ValidationException
   */
  private void createGapConfigItem(ServiceConnectivity serviceConn, PipeConfigurationVersion designVersion,
      PipeConfigurationItem connectivityPath, DesignInfoData dataA, DesignInfoData dataZ) throws ValidationException{
    // create a dummy connectivity gap entity Code 
    ConnectivityGap gap = createConnectivityGap(serviceConn, null, null);
    // The configuration manager is picked from the class of the design version's first item, so
    // the version must already hold at least one item or get(0) throws.
    BaseConfigurationManager configManager = PersistenceHelper.makeConfigurationManager(designVersion.getConfigItems().get(0).getClass());
    // The gap item is another child of connectivityPath in the same design version.
    PipeConfigurationItem gapItem = new PipeConfigurationManagerImpl().createPipeConfigItem(true, false, designVersion,
        connectivityPath, true, false);

    PipeAssignmentToPipe psp = (PipeAssignmentToPipe) configManager.assignResource(gapItem, gap, null, null);

    // Set GeographicLocation A and Z
    DeviceInterface aDeviceInterface = dataA.getTrunkFlowInterface();
    // Both containers need a trunk flow interface with a parent logical device; getDesignInfo sets
    // it only when the cross-connect holds a second flow interface.
    LogicalDevice aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
    NetworkEntityCode aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
    PropertyLocation aPropertyLocation = aLogicalDevice.getPropertyLocation();

    DeviceInterface zDeviceInterface = dataZ.getTrunkFlowInterface();
    LogicalDevice zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
    NetworkEntityCode zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
    PropertyLocation zPropertyLocation = zLogicalDevice.getPropertyLocation();

    //set interface endpoint to connectivityGapItem.
    gapItem.setADeviceInterface(aDeviceInterface);
    // The gap spans from the A-side trunk device to the Z-side trunk device, taking each end's
    // location and entity code from that device.
    gapItem.setAGeographicLocation(aPropertyLocation);
    gapItem.setALogicalDevice(aLogicalDevice);
    gapItem.setANetworkEntityCode(aNetworkEntityCode);

    gapItem.setZDeviceInterface(zDeviceInterface);
    gapItem.setZGeographicLocation(zPropertyLocation);
    gapItem.setZLogicalDevice(zLogicalDevice);
    gapItem.setZNetworkEntityCode(zNetworkEntityCode);


    // The gap is accepted only after the item refers to it and the transaction has been flushed.
    gapItem.setDesignSegmentPipe(gap);
    //flush
    flushTransaction();
    //accept Gap
    acceptGap(gap, "Network Transport");
  }

  /**
   * Writes the endpoint references of a UNI connectivity item. With aSide true the A end is the
   * device side of the UNI's first termination point and the Z end is the container's access flow
   * interface, or the UNI's second termination point when there is none; with aSide false the ends
   * are mirrored. Also sets the design segment, the service network and the level 1 flow
   * identifiers.
   */
  private void createPacketConnectivityWeakReferenceOnPCI(DesignInfoData container, PipeConfigurationItem configItem, Connectivity connectivity, boolean aSide) throws ValidationException{

    // Item and connectivity are required; the container is also read below and must be non-null.
    if (configItem == null || connectivity == null) {
      log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
    }

    DeviceInterface aDeviceInterface = null;
    DeviceInterface zDeviceInterface = null;
    PropertyLocation aPropertyLocation = null;
    PropertyLocation zPropertyLocation = null;

    LogicalDevice aLogicalDevice = null;
    LogicalDevice zLogicalDevice = null;

    NetworkEntityCode aNetworkEntityCode = null;
    NetworkEntityCode zNetworkEntityCode = null;

    // The termination points are read with swapContexts(true) in effect, which is undone only when
    // that call returned true.
    boolean isSwapped = ConnectivityUtils.swapContexts(true);

    //get Pipe Termination Point from Connectivity
    PipeTerminationPoint pipePTPA = connectivity.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
    PipeTerminationPoint pipePTPZ = connectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

    if(isSwapped){
      ConnectivityUtils.swapContexts(false);
    }

    // Of the interfaces terminated at the A end in ASSIGNED or PENDING_ASSIGN state, only the
    // first is used.
    List<DeviceInterface> aDeviceInterface_tempList = ConnectivityUtils.getTerminatedToDeviceInterfaces(pipePTPA, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);

    // get Device interface A 
    if(!Utils.isEmpty(aDeviceInterface_tempList)){
      aDeviceInterface = aDeviceInterface_tempList.get(0);
    }

    // get Logical device A and property location A from aDeviceInterface
    if(aDeviceInterface!=null){
      aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
      // A found interface must have a parent logical device; its location and entity code are
      // preferred.
      aPropertyLocation = aLogicalDevice.getPropertyLocation();
      aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
    }

    //if there is no Device Interface get the property location and network entityCode from PipePTPA.
    if(aPropertyLocation==null && pipePTPA!=null){
      aNetworkEntityCode = pipePTPA.getNetworkEntityCode();
      aPropertyLocation = pipePTPA.getPropertyLocation();
    }

    // get Z Interface from Connectivity ConnectionEndPoint B
    List<DeviceInterface> zDeviceInterface_tempList = ConnectivityUtils.getTerminatedToDeviceInterfaces(pipePTPZ, 
        AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);

    // Unlike the A side, the Z-side fallback applies only when no interface is found; a found
    // interface's device values are used even if its location is null.
    if(!Utils.isEmpty(zDeviceInterface_tempList)){
      zDeviceInterface = zDeviceInterface_tempList.get(0);
      // set Logical device Z and property location Z from zDeviceInterface
      zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
      zPropertyLocation = zLogicalDevice.getPropertyLocation();
      zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
    }else{

      // get the property location and network entityCode from PipePTPZ.
      zNetworkEntityCode = pipePTPZ.getNetworkEntityCode();
      zPropertyLocation = pipePTPZ.getPropertyLocation();
    }

    // access device interface
    DeviceInterface accessDI = null;
    // getDesignInfo sets the access flow interface only when a cross-connect was found for the
    // UNI, so this may be null.
    accessDI = container.getAccessFlowInterface();

    // get access interface's parent logical device and other data.
    LogicalDevice accessLD = null;
    PropertyLocation accessLoc = null;
    NetworkEntityCode accesEntityCode = null;


    if(accessDI!= null){
      accessLD = accessDI.getParentLogicalDevice();
      accessLoc = accessLD.getPropertyLocation();
      accesEntityCode = accessLD.getNetworkEntityCode();
    }

    // Example: for the A container the item runs from the UNI's A-end device to the access flow
    // interface; for the Z container it runs from the access flow interface to the UNI's A-end
    // device, so the UNI's first end always sits at the outer end.
    if (aSide) {
      configItem.setADeviceInterface(aDeviceInterface);
      configItem.setAGeographicLocation(aPropertyLocation);
      configItem.setALogicalDevice(aLogicalDevice);
      configItem.setANetworkEntityCode(aNetworkEntityCode);

      if(accessDI!= null){
        configItem.setZDeviceInterface(accessDI);
        configItem.setZGeographicLocation(accessLoc);
        configItem.setZLogicalDevice(accessLD);
        configItem.setZNetworkEntityCode(accesEntityCode);
      }else{
        configItem.setZDeviceInterface(zDeviceInterface);
        configItem.setZGeographicLocation(zPropertyLocation);
        configItem.setZLogicalDevice(zLogicalDevice);
        configItem.setZNetworkEntityCode(zNetworkEntityCode);
      }
    } else {
      if(accessDI!= null){
        configItem.setADeviceInterface(accessDI);
        configItem.setAGeographicLocation(accessLoc);
        configItem.setALogicalDevice(accessLD);
        configItem.setANetworkEntityCode(accesEntityCode);
      }else{
        configItem.setADeviceInterface(zDeviceInterface);
        configItem.setALogicalDevice(zLogicalDevice);
        configItem.setANetworkEntityCode(zNetworkEntityCode);
        configItem.setAGeographicLocation(zPropertyLocation);
      }
      // On the Z side the UNI's first termination point data becomes the item's Z end.
      configItem.setZDeviceInterface(aDeviceInterface);
      configItem.setZGeographicLocation(aPropertyLocation);
      configItem.setZLogicalDevice(aLogicalDevice);
      configItem.setZNetworkEntityCode(aNetworkEntityCode);
    }

    configItem.setDesignSegmentPipe(connectivity);
    // Uses the service network (the network of a member's parent network service), not the PVN
    // that createCrossConnectWeakReferenceOnPCI sets on cross-connect items.
    configItem.setNetwork(container.getServiceNetwork());

    // getDesignInfo sets level 1 flow identifiers only on the A container.
    List<FlowIdentifier> flowIdentifiers = container.getLevel1FlowIdentifiers();
    configItem.setFlowIdentifiers(flowIdentifiers);
  }

  /**
   * Adds a child item under connectivityPath that carries only the given network; both arguments
   * are required and reported as invalid parameters when null.
   */
  private void createServiceNetworkConfigItem(PipeConfigurationVersion designVersion, Network serviceNetwork, PipeConfigurationItem connectivityPath) throws ValidationException{

    if (connectivityPath == null || serviceNetwork==null) {
      log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
    }

    if(serviceNetwork != null){
      PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
      PipeConfigurationItem item = 
        pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, connectivityPath, true, false);

      item.setNetwork(serviceNetwork);

    }
  }

  /**
   * Writes the endpoint references of a cross-connect item from the container's access and trunk
   * flow interfaces. With aSide true the access interface is the A end and the trunk interface the
   * Z end; with aSide false they swap. The item's network is the PVN consuming the access flow
   * interface and its design segment is the cross-connect.
   */
  private void createCrossConnectWeakReferenceOnPCI(DesignInfoData container, 
      PipeConfigurationItem  configItem, CrossConnect connectivity, boolean aSide) throws ValidationException{


    // Item and cross-connect are required; the container is read below and must be non-null.
    if(configItem == null || connectivity == null){
      log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
    }

    DeviceInterface aDeviceInterface = null;
    DeviceInterface zDeviceInterface = null;

    PropertyLocation aPropertyLocation = null;
    PropertyLocation zPropertyLocation = null;

    PropertyLocation accessPropertyLocation = null;
    PropertyLocation trunkPropertyLocation = null;

    LogicalDevice aLogicalDevice = null;
    LogicalDevice zLogicalDevice = null;

    LogicalDevice accessLD = null;
    LogicalDevice trunkLD = null;

    NetworkEntityCode aNetworkEntityCode = null;
    NetworkEntityCode zNetworkEntityCode = null;

    NetworkEntityCode accessEntityCode = null;
    NetworkEntityCode trunkEntityCode = null;

    DeviceInterface accessDI = container.getAccessFlowInterface();

    // get Access device interface data
    if(accessDI!= null){
      // Each interface present must have a parent logical device, which supplies its entity code
      // and location.
      accessLD = accessDI.getParentLogicalDevice();

      accessEntityCode = accessLD.getNetworkEntityCode();
      accessPropertyLocation = accessLD.getPropertyLocation();

      accessDI.getCurrentAssignment();

    }

    DeviceInterface trunkDI = container.getTrunkFlowInterface();

    // get Trunk device interface data
    if(trunkDI!=null){
      // The trunk side is optional; when absent the matching end of the item is left null.
      trunkLD = trunkDI.getParentLogicalDevice();

      trunkEntityCode = trunkLD.getNetworkEntityCode();
      trunkPropertyLocation = trunkLD.getPropertyLocation();
    }

    // orient the access and trunk ends by side
    if(aSide){
      aDeviceInterface = accessDI;  
      aLogicalDevice = accessLD;
      aNetworkEntityCode = accessEntityCode;
      aPropertyLocation = accessPropertyLocation;

      zDeviceInterface = trunkDI;
      zLogicalDevice = trunkLD;  
      zNetworkEntityCode = trunkEntityCode;
      zPropertyLocation = trunkPropertyLocation;
    } else {
      aDeviceInterface = trunkDI;  
      aLogicalDevice = trunkLD;
      aNetworkEntityCode = trunkEntityCode;
      aPropertyLocation = trunkPropertyLocation;

      zDeviceInterface = accessDI;
      zLogicalDevice = accessLD;      
      zNetworkEntityCode = accessEntityCode;
      zPropertyLocation = accessPropertyLocation;
    }

    // set all A and Z interfaces data
    configItem.setADeviceInterface(aDeviceInterface);
    configItem.setAGeographicLocation(aPropertyLocation);
    configItem.setALogicalDevice(aLogicalDevice);
    configItem.setANetworkEntityCode(aNetworkEntityCode);
    configItem.setZDeviceInterface(zDeviceInterface);
    configItem.setZGeographicLocation(zPropertyLocation);
    configItem.setZLogicalDevice(zLogicalDevice);
    configItem.setZNetworkEntityCode(zNetworkEntityCode);
    // set other details
    configItem.setNetwork(container.getNetwork());
    configItem.setDesignSegmentPipe(connectivity);

  } 

  /**
   * Description : for a ServiceConnectivity, using UNIConnectivities get the device interface and other important
   *                details.
   * @param serviceConn
   * @param serviceConfigVersion
   * @return
   * @throws ValidationException
   */
  private List<DesignInfoData> getDesignInfo(ServiceConnectivity serviceConn, ServiceConfigurationVersion serviceConfigVersion) 
  throws ValidationException{

    // Builds exactly two containers, A then Z, keyed to the service connectivity's first and
    // second termination point locations, matches the configuration's UNI connectivities to those
    // ends, and for each matched UNI finds or creates a flow interface with a cross-connect and
    // records the access interface, trunk interface, cross-connect and networks.
    List<DesignInfoData> containers = new ArrayList<DesignInfoData>();

    PropertyLocation serviceConnALoc = null;
    PropertyLocation serviceConnZLoc = null;

    //get Pipe Termination Point from ServiceConnectivity
    PipeTerminationPoint facilityAEndPoint = serviceConn.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
    PipeTerminationPoint facilityZEndPoint = serviceConn.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

    // get serviceConnectivity's A and Z locations
    serviceConnALoc = facilityAEndPoint.getPropertyLocation();
    serviceConnZLoc = facilityZEndPoint.getPropertyLocation();

    //find UNIs
    List<PacketNetworkAccessConnectivity> unis = 
      ServiceConnectivityUtils.getNetworkAccessConnectivities(serviceConfigVersion);

    // A configuration with no UNI connectivities is reported as
    // serviceConnectivity.missingUNIConnectivity.
    if(Utils.isEmpty(unis)){
      log.validationException("serviceConnectivity.missingUNIConnectivity", new IllegalArgumentException(), new Object[0]);
    }


    // uniConn1 is the UNI for the A container and uniConn2 the one for the Z container.
    Pipe uniConn1=null,uniConn2=null;

    boolean isSwapped = ConnectivityUtils.swapContexts(true);

    // A single UNI is matched by the location of its first termination point; if it matches
    // neither end, both stay null and the containers get only their service locations.
    if (unis.size()==1)
    {
      if(serviceConnALoc.equals(unis.get(0).getPipeTerminationPoints().get(0).
          getPipeTerminationPoint().getPropertyLocation())) {
        uniConn1 = unis.get(0);
      }
      else if(serviceConnZLoc.equals(unis.get(0).getPipeTerminationPoints().get(0).
          getPipeTerminationPoint().getPropertyLocation())) {
        uniConn2= unis.get(0);
      }

    } else
    {


      // With two or more UNIs only the first two are used and the first one decides: if unis[0]
      // sits at the Z location, unis[1] goes to A and unis[0] to Z; if it matches neither end, a
      // location mismatch is reported.
      if(serviceConnALoc.equals(unis.get(0).getPipeTerminationPoints().get(0).
          getPipeTerminationPoint().getPropertyLocation())) {
        uniConn1=unis.get(0);
        uniConn2=unis.get(1);
      } else if(serviceConnZLoc.equals(unis.get(0).getPipeTerminationPoints().get(0).
          getPipeTerminationPoint().getPropertyLocation())) {
        uniConn1=unis.get(1);
        uniConn2=unis.get(0);
      } else
      {
        log.validationException("serviceConnectivity.mismatchServiceLocation",new IllegalArgumentException(), new Object[0]);
      }

    }

    // Undoes the swap only when swapContexts(true) reported that it swapped.
    if(isSwapped){
      ConnectivityUtils.swapContexts(false);
    }

    //find Logical device for the UNIs
    ServiceConnectivityUtils.getLogicalDevices(serviceConfigVersion);
    //find Networks
    List<Network> networks = ServiceConnectivityUtils.getNetworks(serviceConfigVersion);


    //create containerA
    List<FlowIdentifier> level1FlowIdentifiers=null;
    // Only the A container receives the level 1 flow identifiers of the configuration.
    DesignInfoData containerA = new DesignInfoData();

    if(uniConn1!=null){
      containerA.setConnectivity((Connectivity)uniConn1);
    }
    containerA.setServiceLocation(serviceConnALoc);
    level1FlowIdentifiers = ServiceConnectivityUtils.getLevel1FlowIdentifiers(serviceConfigVersion);
    containerA.setLevel1FlowIdentifiers(level1FlowIdentifiers);
    containers.add(containerA);

    // create containerZ
    DesignInfoData containerZ = new DesignInfoData();
    if(uniConn2!=null){
      containerZ.setConnectivity((Connectivity)uniConn2);
    }
    containerZ.setServiceLocation(serviceConnZLoc);
    containers.add(containerZ);

    // index follows the loop so containers.get(index) is the same object as container.
    int index = 0;
    for(DesignInfoData container:containers){
      if(container.getConnectivity()!=null){
        // Finds or creates a flow interface on the UNI's media interface at the service
        // connectivity's committed information rate.
        FlowInterface flowInterface = findFlowInterfaceForUNIConnectivity(serviceConn, container.getConnectivity(), networks);
        if(flowInterface!=null){
          // A container is filled only when the flow interface has a cross-connect; otherwise it
          // keeps just its UNI and location, and autoDesignServiceConnectivity links the UNI
          // without any cross-connect or gap.
          CrossConnect crossConnect = getFlowInterfaceCrossConnect(flowInterface);
          if(crossConnect!=null){
            containers.get(index).setCrossconnect(crossConnect);
            containers.get(index).setAccessFlowInterface(flowInterface);

            Assignment fdiAssignment = flowInterface.getCurrentAssignment();
            // The network and service network are recorded only when the flow interface's current
            // assignment is to a packet virtual network.
            if (fdiAssignment instanceof DeviceInterfaceAssignmentToPacketVirtualNetwork) {
              Network network = ((DeviceInterfaceAssignmentToPacketVirtualNetwork) fdiAssignment).getConsumer();
              containers.get(index).setNetwork(network);

              Network serviceNetwork = getServiceNetwork(serviceConfigVersion);

              if(serviceNetwork != null){
                containers.get(index).setServiceNetwork(serviceNetwork);
              }

            }

            // The trunk interface is any flow interface of the cross-connect other than the access
            // one; if several exist, the last one in the set's iteration order is kept.
            Set<DeviceInterface> set = crossConnect.getDeviceInterfaces();
            if(!Utils.isEmpty(set)){
              for(DeviceInterface di:set){
                if(di instanceof FlowInterface && !(di.equals(flowInterface))){
                  container.setTrunkFlowInterface((FlowInterface)di);
                }
              }
            }
          }
        }
      }
      index++;
    }

    return containers;
  }

  /**
   * Uses the service connectivity's committed information rate and its unit as the required flow
   * interface bit rate.
   */
  private FlowInterface findFlowInterfaceForUNIConnectivity(ServiceConnectivity serviceConnectivity, Connectivity uniConnectivity, List<Network> networks ) throws ValidationException{
    BigDecimal rate = serviceConnectivity.getCommittedInformationRate();
    UnitOfMeasure uom = serviceConnectivity.getCommittedInformationRateUoM();

    return findFlowInterfaceForUNIConnectivity(rate, uom, uniConnectivity, networks);
  }

  /**
   * Looks at the first interface terminated at the UNI's second termination point (the media
   * interface) and returns null when there is none. It reuses a child flow interface with a
   * cross-connect, assigned to one of the given networks, whose bit rate compares equal to the
   * rate, and whose cross-connect has no current assignment; otherwise it creates one on the
   * supporting PVN.
   */
  private FlowInterface findFlowInterfaceForUNIConnectivity(BigDecimal rate, UnitOfMeasure uom, Connectivity uniConnectivity, List<Network> networks ) throws ValidationException{

    FlowInterface returnFDI =null;

    if(uniConnectivity == null){
      log.validationException("serviceConnectivity.missingUNIConnectivity", new IllegalArgumentException(), new Object[0]);
    }

    // The network list must be non-empty, since both steps match against it.
    if(Utils.isEmpty(networks)){
      log.validationException("serviceConnectivity.missingNetwork", new IllegalArgumentException(), new Object[0]);
    }

    DeviceInterface mediaInterface = null;
    PipeTerminationPoint pipePTP=null;
    FlowInterface fdi = null;
    pipePTP = uniConnectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

    List<DeviceInterface> deviceInterface_tempList = ConnectivityUtils.getTerminatedToDeviceInterfaces(pipePTP, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
    if(Utils.isEmpty(deviceInterface_tempList)){
      return returnFDI;
    }
    mediaInterface = deviceInterface_tempList.get(0);

    // Step 1 scans the media interface's sub-interfaces in list order and stops at the first
    // match.
    List<DeviceInterface> childDIs = mediaInterface.getSubInterfaces();
    //step 1 Assume that UNIs have prior existing Flow interface connected, to trunk flow interface. 
    for(DeviceInterface di : childDIs){
      if(di instanceof FlowInterface){
        fdi = (FlowInterface) di;
        CrossConnect cc =getFlowInterfaceCrossConnect(fdi);
        // A flow interface without a cross-connect is skipped.
        if(cc==null){
          continue;
        }
        PipeAssignment ccAssignment = cc.getCurrentAssignment();
        Assignment fdiAssignment = fdi.getCurrentAssignment();
        if (fdiAssignment instanceof DeviceInterfaceAssignmentToPacketVirtualNetwork) {
          Network nw = ((DeviceInterfaceAssignmentToPacketVirtualNetwork) fdiAssignment).getConsumer();
          // Flow interfaces assigned to a network outside the configuration's list are skipped.
          if(!networks.contains(nw)){
            continue;
          }
          CapacityManager capManager = PersistenceHelper.makeCapacityManager();
          int compareReturnCode = capManager.compareUnitAmounts(fdi.getFlowInterfaceBitRate(), fdi.getFlowInterfaceBitRateUoM(), rate, uom);

          // Needs equal rates and an unassigned cross-connect: for example a 50 flow interface
          // against a CIR of 100 in the same unit gives a non-zero compare result and is passed
          // over.
          if(compareReturnCode==0 && ccAssignment==null){
            returnFDI = fdi;
            break;
          }
        }
      }
    }

    //Step 2 Create Flow Interface and assign to this UNI media interface.
    if(returnFDI==null){
      // Step 2 runs only when no existing flow interface matched.
      VirtualNetworkManager networkManager =  PersistenceHelper.makeVirtualNetworkManager();
      Network pvn = findSupportingPVNforUNI(mediaInterface, networks);

      // Without a supporting PVN no flow interface can be created; the UNI's display info goes
      // into the report.
      if(pvn==null){
        log.validationException("network.supportingPvnNotFound", new IllegalStateException(),uniConnectivity.getDisplayInfo());
      }

      List<DeviceInterface> mediaInterfaces = new ArrayList<DeviceInterface>();
      mediaInterfaces.add(mediaInterface);
      List<FlowInterface> flowInterfaces = new ArrayList<FlowInterface>();
      try {
        // Creates an access-type flow interface at the required rate on the media interface, using
        // the PVN specification's technology.
        flowInterfaces = networkManager.createAndAssignNetworkFlowInterface(pvn, mediaInterfaces, rate, uom,TerminationType.ACCESS, pvn.getSpecification().getTechnology(), null);
      } catch(ValidationException e) {
        // Clears the feedback so the creation error is replaced by
        // serviceConnectivity.flowInterfaceCreationProblem, carrying the rate, the unit id and the
        // original message minus its last character; that message must be non-empty for the
        // substring call.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // drop the last character of the message
        String message = e.getMessage();
        message = message.substring(0, message.length() - 1);
        log.validationException("serviceConnectivity.flowInterfaceCreationProblem",new IllegalArgumentException(), rate, uom.getId(),message);
      }
      // When creation returns no interfaces the result stays null, and getDesignInfo then leaves
      // that container without a cross-connect.
      if(flowInterfaces != null && flowInterfaces.size() > 0) {
        returnFDI = flowInterfaces.get(0);
      }
    }
    return returnFDI;
  } 


  /**
   * Only the first interconnection in the set's iteration order is inspected; null is returned
   * when it is not a CrossConnect, even if a later one would be.
   */
  private CrossConnect getFlowInterfaceCrossConnect(FlowInterface flowInterface) throws ValidationException{	
    // Get Cross Connect (CC) on network flow interface.
    Set<InterConnection> interConns = flowInterface.getInterConnections();
    CrossConnect cc = null;

    if(!Utils.isEmpty(interConns)){
      InterConnection ic = interConns.iterator().next();
      if(ic instanceof CrossConnect){
        return (CrossConnect) ic;
      }
    }
    return cc;
  }

  /**
   * Builds an id from the first two characters of the entity type's simple name, the entity id and
   * the version number: a type named Pipe with id 42 and version 3 gives Pi_42_3. The simple name
   * must have at least two characters; a null entity gives null.
   */
  private String getEntityConfigurationVersionId(Configurable configurableEntity, int versionNumber) { 
    if (configurableEntity == null)
      return null;
    return configurableEntity.getEntityType().getSimpleName().substring(0,2) + "_" + configurableEntity.getId() + "_" + versionNumber;
  }// This method is to match two locations
  /**
   * Returns false when the first location is null, otherwise the result of equals against the
   * second.
   */
  private boolean locationMatch(PropertyLocation serviceLoc1, PropertyLocation serviceLoc2)
  {
    boolean returnVal = false;
    if (serviceLoc1 != null && serviceLoc1!=null)
    {
      if (serviceLoc1.equals(serviceLoc2))
      {
        returnVal = true;
      }
      else
      {
        returnVal = false;
      }
    }
    return (returnVal);
  }


  /**
   * Adds a new child item under connectivityPath and, when the path's first child is a packet
   * connectivity, classifies the cross-connect's interfaces into access and trunk flow interfaces
   * and writes them onto connectivityPath itself with A-side orientation, then changes its child
   * list and flushes in the design version context.
   */
  private void addFlowInterfaceCrossConnectToDesign(PipeConfigurationVersion designVersion, 
      PipeConfigurationItem  connectivityPath, 
      CrossConnect crossconnect) 
  throws ValidationException{

    // Path and cross-connect are required; a null is reported as invalid parameters.
    if( connectivityPath == null || crossconnect == null) {
      log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException(), new Object[0]);
    }

    PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
    PipeConfigurationItem item = 
      pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, connectivityPath, true, false);

    DesignInfoData dataA = new DesignInfoData();

    Set<DeviceInterface> deviceInterfaces = crossconnect.getDeviceInterfaces();

    List<PipeConfigurationItem> allChildConfigItems = connectivityPath.getChildConfigItems();

    if(!Utils.isEmpty(allChildConfigItems)){

      Pipe pipe = allChildConfigItems.get(0).getDesignSegmentPipe();

      if(pipe!=null && pipe instanceof PacketConnectivity){

        // The media interface is the first interface terminated at the packet connectivity's first
        // termination point, in ASSIGNED or PENDING_ASSIGN state.
        PipeTerminationPoint pipePTPA = pipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
        pipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

        List<DeviceInterface> aDeviceInterface_tempList = ConnectivityUtils.getTerminatedToDeviceInterfaces(pipePTPA, 
            AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        DeviceInterface mediaInterface = null;
        if(!Utils.isEmpty(aDeviceInterface_tempList)){
          mediaInterface = aDeviceInterface_tempList.get(0);
        }

        FlowInterface flowInterface_A=null, flowInterface_Z=null;

        for(DeviceInterface di : deviceInterfaces){
          // An interface whose parent is the media interface is the access flow interface; any
          // interface with another parent is cast to FlowInterface as the trunk. Every interface
          // must have a non-null parent interface.
          if(di.getParentInterface().equals(mediaInterface) && di instanceof FlowInterface){
            flowInterface_A = (FlowInterface)di;
          }else if(!(di.getParentInterface().equals(mediaInterface))){
            flowInterface_Z = (FlowInterface)di;
          }
        }

        dataA.setAccessFlowInterface(flowInterface_A);
        dataA.setTrunkFlowInterface(flowInterface_Z);
        dataA.setCrossconnect(crossconnect);

        // With aSide true the access interface becomes the A end and the trunk interface the Z end
        // of the path item.
        createCrossConnectWeakReferenceOnPCI(dataA, connectivityPath, crossconnect, true);

        List<PipeConfigurationItem> newChildConfigItems = new ArrayList<PipeConfigurationItem>(allChildConfigItems.size());

        allChildConfigItems.clear();

        allChildConfigItems.add(item);

        allChildConfigItems.addAll(newChildConfigItems);

        // switch the context to design version
        ConnectivityUtils.switchContext(designVersion);
        // The flush runs in the design version context so the item changes are written there.
        flushTransaction();
      }
    }
  }

  /**
   * Returns the serviceNetwork.
   */
  public ServiceNetwork getServiceNetwork(ServiceConfigurationVersion scv) throws ValidationException{

    // A network stored by setServiceNetwork wins over the lookup for any configuration version.
    if(standaloneServiceNetwork != null){
      return standaloneServiceNetwork;
    }else{
      NetworkOrientedServiceType nosType = scv.getService().getSpecification().getNetworkOrientedServiceType();
      // Only services whose specification is of type MEMBER have a service network; the value is
      // compared by its string form.
      if(nosType==null || !nosType.getValue().equals("MEMBER")){
        return null;
      }    
      else{//get network service configuration
        // For a member the network comes from the parent network service's latest in-progress or
        // completed configuration.
        ServiceConfigurationVersion networkScv = getNetworkServiceConfiguration(scv);

        if(networkScv!= null){
          return ServiceConnectivityUtils.getAssignedServiceNetwork(networkScv); 
        }else{
          return null;
        }

      }

    }

  }//end getServiceNetwork

  /**
   * Finds the configuration of the network service that consumes the member's current assignment.
   * The parent must be a Service whose specification type is NETWORK, or it is reported as not a
   * network. Configurations are scanned from last to first and the first IN_PROGRESS or COMPLETED
   * one is returned: for [v1 completed, v2 in progress, v3 cancelled] that is v2.
   */
  private ServiceConfigurationVersion getNetworkServiceConfiguration(ServiceConfigurationVersion memberScv) throws ValidationException{

    ServiceConfigurationVersion designVersion = null;
    ServiceAssignment assignment = memberScv.getService().getCurrentAssignment();
    Persistent parent = null;

    if(assignment != null){
      parent = memberScv.getService().getCurrentAssignment().getConsumer();
      if(parent != null && parent instanceof Service){

        Service parentService = (Service) parent;


        NetworkOrientedServiceType serviceType = parentService.getSpecification().getNetworkOrientedServiceType();

        if (serviceType==null || !serviceType.getValue().equals("NETWORK"))
        {
          log.validationException("serviceConnectivity.parentServiceNotNetwork", new IllegalStateException(), 
              parentService.getName());
        }

        List<ServiceConfigurationVersion> configurations = parentService.getConfigurations();

        // The list is scanned in the order getConfigurations returns it; it is not sorted here,
        // unlike in getLastServiceConfigurationVersion.
        for (int i=configurations.size()-1; i >=0 ; i--) {

          designVersion = configurations.get(i);
          if (designVersion.getConfigState() == ConfigurationStatus.IN_PROGRESS ||
              designVersion.getConfigState() == ConfigurationStatus.COMPLETED) {

            return designVersion;
          }
        }
      }
    }
    // Reached when there is no assignment, the consumer is not a Service, or no configuration is
    // in progress or completed.
    log.validationException("serviceConnectivity.parentServiceNotFound", new IllegalStateException());
    return null;
  } 

  /**
   * Extension point; the SpecBasedArgumentExtension rules are applied around this method.
   *
   * @param connectivity
   * @param serviceConfig
   * @return the Connectivity with the default Characteristic Values.
   */
  public Connectivity setDefaultCharsForConnectivity(Connectivity connectivity, ServiceConfigurationVersion serviceConfig)
  throws ValidationException{
    // The body passed to the extension yields null, so a Connectivity is returned only when a spec
    // rule provides one.
    return (Connectivity) aroundSpecBasedArgument(defaultCharsPart, null, connectivity, serviceConfig);
  }


  /**
   * This callback can be used to add information about a newly created resource. For example, a
   * ServiceConfigurationVersion may want to maintain information on services, logical devices and resources
   * assigned to the subject and would want a record available after the assignment has been created Other callbacks
   * are also possible assuming a mutual referential integrity exists between the two objects.
   * 
   * @param consumer - the entity to which the ConsumableResource is assigned.
   * @param resource - the resource which is assigned.
   * @throws ValidationException - if problems occur.
   */
  public void postAssignResource(EntityConsumer consumer, ConsumableResource resource) throws ValidationException {

    // Debug trace of entry only.
    if (log.isDebugEnabled())
      log.debug("", "IN BaseInvManager.postAssignResource"); //$NON-NLS-1$ 

    // save the original BI context, and save the configuration BI as the
    // secondary context for the imported entities
    BusinessInteraction currentBi = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
    // Both the primary and secondary business interactions are saved because the secondary one is
    // replaced below and restored in the finally block.
    BusinessInteraction secondaryBI = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getSecondaryBusinessInteraction();
    try{
      // Acts only when a Service receives a ServiceConnectivity that is controlled by a service
      // configuration; other assignments do nothing here.
      if (consumer instanceof Service && resource instanceof ServiceConnectivity && ConnectivityUtils.isServiceConfigurationControlledServiceConnectivity((Connectivity)resource)) {
        // The latest configuration by ServiceConfigurationVersionComparator; the service must have
        // at least one configuration.
        ServiceConfigurationVersion latestConfigVersion = getLastServiceConfigurationVersion((Service)consumer);

        BusinessInteraction associatedBi = ConfigurationUtils.getAssociatedBusinessInteraction(latestConfigVersion);
        // The configuration's business interaction becomes the secondary context only when one
        // exists; otherwise the previous secondary context stays in place.
        if (associatedBi!= null) {
          UserEnvironmentFactory.setSecondaryBusinessInteraction(associatedBi);
        }

        Service memberService = (Service)consumer;
        NetworkOrientedServiceType serviceType = memberService.getSpecification().getNetworkOrientedServiceType();

        // Only member services import the connectivity into their virtual network.
        if (serviceType != null && serviceType.equals(NetworkOrientedServiceType.MEMBER)) {    
          VirtualNetworkManager virtualManager = PersistenceHelper.makeVirtualNetworkManager();
          virtualManager.importServiceConnectivity(memberService, (ServiceConnectivity)resource);
        }
      }
    }finally {
      // reset business interaction
      ConnectivityUtils.switchContext(currentBi);
      // Restores the secondary context saved at entry, even if the import failed.
      UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBI);
    }
  }

  /**
   * Extension point; the SpecBasedArgumentExtension rules are applied around this method.
   *
   * @param serviceConfig
   * @return service Connectivity custom Characteristic valueMap for auto injection spec rules.
   */
  public Map getServiceConnectivityCharValueMap(ServiceConfigurationVersion serviceConfig) throws ValidationException{
    // The body yields a fresh empty HashMap per call, which spec rules can fill or replace.
    return (Map) aroundSpecBasedArgument(charValueMapPart, new HashMap(), serviceConfig);
  }

  /**
   * Static descriptions of the two hook methods that SpecBasedArgumentExtensionImpl.around
   * receives; each signature string names the method, its declaring class, parameter types and
   * names, declared exception and return type, and must be kept in step with the method if it is
   * renamed or its parameters change.
   */
  private static final JoinPoint.StaticPart defaultCharsPart;
  private static final JoinPoint.StaticPart charValueMapPart;

  static {
    // Runs once at class loading, after the static fields above are declared, so both descriptors
    // exist before any hook is called.
    Factory factory = new Factory("ServiceConnectivityManagerImpl.java", ServiceConnectivityManagerImpl.class);
    defaultCharsPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-setDefaultCharsForConnectivity-"
        + ServiceConnectivityManagerImpl.class.getName() + "-" + Connectivity.class.getName() + ":" + ServiceConfigurationVersion.class.getName()
        + ":-connectivity:serviceConfig:-" + ValidationException.class.getName() + ":-" + Connectivity.class.getName() + "-"), 1109);
    charValueMapPart = factory.makeSJP("method-execution", factory.makeMethodSig("1-getServiceConnectivityCharValueMap-"
        + ServiceConnectivityManagerImpl.class.getName() + "-" + ServiceConfigurationVersion.class.getName()
        + ":-serviceConfig:-" + ValidationException.class.getName() + ":-" + Map.class.getName() + "-"), 1169);
  }

  /**
   * The spec based argument extension around a hook: the rule sets of the specification of the
   * hook's arguments run before, instead of or after the hook, whose own body gives result.
   */
  private Object aroundSpecBasedArgument(JoinPoint.StaticPart part, final Object result, Object... args) {
    // Passes this manager and the hook's arguments; the lambda supplies the fixed result that
    // stands for the hook's own body.
    return SpecBasedArgumentExtensionImpl.around(part, this, args, () -> result);
  }

  /**
   * Disconnects or deletes the unassigned service connectivity in the context of the latest service configuration.
   */
  @SuppressWarnings("unchecked")
  public void postUnAssignResource(EntityConsumer consumer, ConsumableResource resource) {

    // save the original BI context
    BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
    // Saved so both contexts can be restored in the finally block after the switches below.
    BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();

    try{
    // Acts only on a service-configuration-controlled ServiceConnectivity unassigned from a
    // Service; all errors are logged, never thrown to the caller.
    if ((consumer instanceof Service && resource instanceof ServiceConnectivity && ConnectivityUtils.isServiceConfigurationControlledServiceConnectivity((Connectivity)resource))) {
      Service service = (Service)consumer;
      ServiceConnectivity serviceConnectivity = (ServiceConnectivity)resource;
      if (!Utils.isEmpty(service.getConfigurations())) {
        ServiceConfigurationVersion latestConfigVersion = getLastServiceConfigurationVersion(service);
        // When the latest configuration is a DISCONNECT action nothing is done here.
        if (!ConfigurationAction.DISCONNECT.equals(latestConfigVersion.getAction())) {

          BusinessInteraction associatedBi = ConfigurationUtils.getAssociatedBusinessInteraction(latestConfigVersion);
          if (associatedBi!= null) {
            // The configuration's own business interaction is preferred as secondary context; the
            // configuration version itself is used when there is none.
            UserEnvironmentFactory.setSecondaryBusinessInteraction(associatedBi);
          } else {
            UserEnvironmentFactory.setSecondaryBusinessInteraction(latestConfigVersion);
          }

          ConnectivityUtils.switchContext(latestConfigVersion);
          flushTransaction();
          // Refreshed after the flush so the admin state checked next is the current one.
          serviceConnectivity = (ServiceConnectivity) serviceConnectivity.refresh();
          // Admin states are compared by localized value. A pending-install connectivity is
          // disconnected, unassigned and deleted; any other state is only disconnected.
          if (serviceConnectivity.getAdminState().getLocalizedValue().equals(InventoryState.PENDING_INSTALL.getLocalizedValue())) {
            // disconnect service connectivity
            processDisconnectPipe(serviceConnectivity);            
            flushTransaction();
            // The member unassignment runs with no primary context and with the configuration
            // version itself as secondary context, then the configuration context is restored for
            // the delete.
            ConnectivityUtils.switchContext(null);
            // unassign network connectivity from service connectivity
            UserEnvironmentFactory.setSecondaryBusinessInteraction(latestConfigVersion);
            unassignServiceConnectivity(service, serviceConnectivity);
            //now switch the context again and delete the serviceConnectivity.
            if (associatedBi!= null) {
              UserEnvironmentFactory.setSecondaryBusinessInteraction(associatedBi);
            } else {
              UserEnvironmentFactory.setSecondaryBusinessInteraction(latestConfigVersion);
            }
            ConnectivityUtils.switchContext(latestConfigVersion);
            // delete service connectivity
            List<Connectivity> deleteConnectivities = new ArrayList();
            deleteConnectivities.add(serviceConnectivity);
            deleteConnectivity(deleteConnectivities);
          }else {
            List<Connectivity> connectivities = new ArrayList();
            connectivities.add(serviceConnectivity);
            //now just disconnect.
            disconnectConnectivity(connectivities);
          }
        }
      }
    }
    }catch( Exception e) {
      // Any failure, validation or not, is only logged.
      log.error("", e, new Object[0]);
    } finally {
    // reset business interaction
    try {
    ConnectivityUtils.switchContext(context); 
    // The restore has its own try so a failure while switching back is logged instead of escaping
    // the callback.
    UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
    }catch (ValidationException e) {
      log.error("", e, new Object[0]);
    }
    }
  }

  /**
   * After transition callback: transitions the design version of the assigned service connectivity
   * according to the business action.
   */
  public void postTransition(final LifeCycleManaged entity, final Object businessAction){    
    //save identify context
    BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
    // Both contexts are saved before the early returns, although only the try path changes them.
    BusinessInteraction secondaryContext = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getSecondaryBusinessInteraction();

    // only Assignment is supported
    if (!(entity instanceof PipeAssignmentToService)){
      return;
    }
    PipeAssignmentToService pipeAssignmentToService = (PipeAssignmentToService) entity;
    // The assignment's pipe must be a ServiceConnectivity; the cast runs outside the try block.
    Connectivity connectivity = (Connectivity)((ServiceConnectivity)pipeAssignmentToService.getPipe());

    // Standalone service connectivities have no service configuration to follow and are left
    // alone.
    if (ConnectivityUtils.isStandAloneServiceConnectivity(connectivity)){
      return;
    }
    try{

      // get the service consuming the connectivity
      Service service = pipeAssignmentToService.getServiceConsumer();

      // Services without configurations are ignored.
      if (!Utils.isEmpty(service.getConfigurations())) {
        ServiceConfigurationVersion latestConfigVersion = getLastServiceConfigurationVersion(service);
        
        // set the secondary Context 
        BusinessInteraction associatedBi = ConfigurationUtils.getAssociatedBusinessInteraction(latestConfigVersion);
        if (associatedBi!= null) {
          // The configuration's business interaction is preferred as secondary context, falling
          // back to the configuration version itself.
          UserEnvironmentFactory.setSecondaryBusinessInteraction(associatedBi);
        } else {
          UserEnvironmentFactory.setSecondaryBusinessInteraction(latestConfigVersion);
        }
        // switch context 
        ConnectivityUtils.switchContext(latestConfigVersion);
        // now transition the design version
        if (BusinessInteractionState.IN_PROGRESS.equals(latestConfigVersion.getAdminState()) && ConfigurationAction.DISCONNECT.equals(latestConfigVersion.getAction())) {
          // Runs for any business action when the latest configuration is an in-progress
          // DISCONNECT, before the action branches below; the flush precedes the disconnect.
          flushTransaction();
          List<Connectivity> connectivities = new ArrayList<Connectivity>();
          connectivities.add(connectivity);
          disconnectConnectivity(connectivities);
        }
        // handle complete, cancel and reassign actions
        if (AssignmentAction.COMPLETE.equals(businessAction) && (ServiceStatus.PENDING_DISCONNECT.equals(service.getAdminState()) || AssignmentState.UNASSIGNED.equals(pipeAssignmentToService.getAdminState()))) {  
          // A completion that ends the assignment (service pending disconnect or assignment
          // unassigned) updates the versioned connectivity, completes its design versions, and
          // then clears both contexts before unassigning from the member.
          new BusinessInteractionCompleter().transitionUpdateVersioned(connectivity); 
          // complete the design version for all existing configuration sessions
          completeDesignVersion(connectivity);

          UserEnvironmentFactory.setSecondaryBusinessInteraction(null);
          ConnectivityUtils.switchContext(null);
          // unassign network connectivity from service connectivity
          unassignServiceConnectivity(service, (ServiceConnectivity)connectivity);
        }else if (AssignmentAction.COMPLETE.equals(businessAction)) {
          // A plain completion completes the versioned connectivity and its design versions
          // without unassigning.
          new BusinessInteractionCompleter().transitionVersionedComplete(connectivity);
          // complete the design version for all existing configuration sessions
          completeDesignVersion(connectivity);
        }else if (AssignmentAction.CANCEL.equals(businessAction)) {

          connectivity.getAdminState();
          // On cancel a pending-install connectivity is moved to END_OF_LIFE before the versioned
          // cancel runs.
          if(connectivity.getAdminState().equals(InventoryState.PENDING_INSTALL)){
            connectivity.setAdminState(InventoryState.END_OF_LIFE);
          }
          new BusinessInteractionCanceler().transitionVersionedCancel(connectivity);

          UserEnvironmentFactory.setSecondaryBusinessInteraction(latestConfigVersion);
          // Cancel the design version for all existing configuration sessions
          cancelDesignVersion(connectivity);
          // unassign only after the design version has been cancelled
          if(InventoryState.PENDING_INSTALL.equals(connectivity.getAdminState())) {
            ConnectivityUtils.switchContext(null);
            unassignServiceConnectivity(service, (ServiceConnectivity)connectivity);
          }
        } else if (AssignmentAction.REASSIGN.equals(businessAction)) {             
          // Reassignment undoes the versioned changes and then cancels, recreates and completes
          // the design versions in that order.
          new BusinessInteractionCanceler().transitionVersionedUndo(connectivity);
          UserEnvironmentFactory.setSecondaryBusinessInteraction(latestConfigVersion);
          // Cancel the design version for all existing configuration sessions  
          cancelDesignVersion(connectivity);
          // Create the design version for all existing configuration sessions  
          createDesignVersion(connectivity);
          // complete the design version for all existing configuration sessions  
          completeDesignVersion(connectivity);
        }
      }
    }catch(Exception e){
      // Errors are logged and not thrown, so the transition itself is not rolled back by this
      // callback.
      log.error("", e, new Object[0]);
    }finally{ // reset business interaction and secondary Context
      try {
        ConnectivityUtils.switchContext(context);
        // Restores both contexts inside its own try so a restore failure is only logged.
        UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryContext);
      }catch (ValidationException e) {
        log.error("", e, new Object[0]);
      }
    }
  }

  /**
   * Sorts the list that getConfigurations returns with ServiceConfigurationVersionComparator and
   * returns its last element; the service must have at least one configuration, which
   * postUnAssignResource and postTransition check before calling.
   */
  private ServiceConfigurationVersion getLastServiceConfigurationVersion(Service service) {
    List<ServiceConfigurationVersion> serviceConfigVersions = service.getConfigurations();
    Collections.sort(serviceConfigVersions, new ServiceConfigurationVersionComparator());
    return serviceConfigVersions.get(serviceConfigVersions.size()-1);
  }

  private void unassignServiceConnectivity(Service memberService, ServiceConnectivity serviceConnectivity) throws ValidationException {
    NetworkOrientedServiceType serviceType = memberService.getSpecification().getNetworkOrientedServiceType();

    // Only member services are unassigned through the virtual network manager; other types are
    // left as they are.
    if (NetworkOrientedServiceType.MEMBER.equals(serviceType)) {
      VirtualNetworkManager virtualManager = PersistenceHelper.makeVirtualNetworkManager();
      // unassign the service connectivity from the member service
      virtualManager.unassignServiceConnectivity(memberService , serviceConnectivity);
    }
  }

  /**
   * Find the Pakcet Virtual Network supporting the deviceInterface
   * @param deviceInterface 
   * @param networks
   * @return
   * @throws ValidationException 
   */
  private Network findSupportingPVNforUNI(DeviceInterface deviceInterface, List<Network> networks ) throws ValidationException
  {
    // Searches the networks in list order, considering only packet virtual networks: first by
    // trunk flow interface nodes on the interface's logical device, then by internetwork nodes,
    // then by top parent logical device against internetwork node devices, and finally against
    // trunk node devices. Returns null when every stage fails.
    VirtualNetworkManager manager = PersistenceHelper.makeVirtualNetworkManager();
    Network supportingPVN = null;
    //first look for trunk flow interface supporting deviceInterface
    for(Network network : networks)
    {
      if (network instanceof PacketVirtualNetwork)
      {  
        Map<LogicalDevice, NetworkNode> logicalDeviceToFIMap =
          manager.findAllNetworkNodesInNetwork(NodeType.FLOW_INTERFACE_TRUNK, network);
        //Check for Cloud
        if (logicalDeviceToFIMap.containsKey(deviceInterface.getLogicalDevice())){
          supportingPVN = network;
          break;
        }
      }
    }
    //if no supporting pvn has been found look for an internetwork flow interface or a parent/child relationship
    if (supportingPVN == null)
    {
      for(Network network : networks)
      {
        if (network instanceof PacketVirtualNetwork)
        {
          Map<LogicalDevice, NetworkNode> logicalDeviceToFIMap =
            manager.findAllNetworkNodesInNetwork(
                NodeType.FLOW_INTERFACE_INTERNETWORK, network);
          //Check for Cloud
          if (logicalDeviceToFIMap.containsKey(deviceInterface.getLogicalDevice()))
          {
            supportingPVN = network;
            break;
          }
        }
      }
      // An internetwork match is returned at once, before any parent-device comparison.
      if (supportingPVN != null)
      {
        return supportingPVN;
      }
      //		If not, compare interface LD's parent with existing PVN's LD's parent (internet and trunk)
      LogicalDevice diParentLogicalDevice = DeviceUtils.findTopParentLogicalDevice(deviceInterface.getLogicalDevice());
      // The parent-device stages run only when the interface's device has a top parent.
      if (diParentLogicalDevice != null)
      {
        supportingPVN = 
          findPVNWithSameParentLogicalDevice(networks, manager,
              diParentLogicalDevice, NodeType.FLOW_INTERFACE_INTERNETWORK);
        if (supportingPVN != null)
        {
          return supportingPVN;
        }
        //		    otherwise check the trunk flow interfaces
        supportingPVN = findPVNWithSameParentLogicalDevice(networks, manager,
            diParentLogicalDevice, NodeType.FLOW_INTERFACE_TRUNK);

      }
    }
    return supportingPVN;

  }    
  /**
   * Returns a packet virtual network having a node of the given type whose device's top parent is
   * the same object as diParentLogicalDevice; the break ends only the scan of the current
   * network's devices, so the outer loop goes on and the last matching network in the list is
   * returned.
   */
  private Network findPVNWithSameParentLogicalDevice(List<Network> networks, VirtualNetworkManager manager,
      LogicalDevice diParentLogicalDevice, NodeType nodeType) throws ValidationException
      {
    Network supportingPVN = null;
    for (Network network : networks)
    {
      if (network instanceof PacketVirtualNetwork)
      {
        Map<LogicalDevice, NetworkNode> logicalDeviceToFIMap =
          manager.findAllNetworkNodesInNetwork(nodeType, network);
        for (LogicalDevice logicalDevice : logicalDeviceToFIMap.keySet())
        {
          LogicalDevice networkLdParent = DeviceUtils.findTopParentLogicalDevice(logicalDevice);
          if (networkLdParent != null)
          {
            // Parents are compared by reference, not by equals.
            if(diParentLogicalDevice == networkLdParent){
              supportingPVN = network;
              break;
            }
          }               
        }
      }
    }
    return supportingPVN;
      }

  /**
   * Disassociate the entity from the business interaction for versioned entity.
   *
   * @param master the entity.
   * @return true if successful, false if no behavior was defined.
   * @throws ValidationException
   */
  public boolean disassociateEntityFromBusinessInteraction(Persistent master)
  throws ValidationException
  {   
    // Only ServiceConnectivity entities have a behavior here: they are deleted through the
    // connectivity manager made for that class and true is returned; any other entity gives false
    // without change.
    boolean disassociateSuccess = false; 
    if (master instanceof ServiceConnectivity) {
      ServiceConnectivityManager connMgr = (ServiceConnectivityManager)PersistenceHelper.makeConnectivityManager(ServiceConnectivity.class);
      connMgr.deleteConnectivity(Collections.singleton(master));
      disassociateSuccess = true;
    }
    return (disassociateSuccess);
  }

  /**
   * Stores the network on this instance; later getServiceNetwork calls return it for any
   * configuration version until another call replaces it, and passing null brings back the
   * member/network lookup.
   */
  @Override
  public void setServiceNetwork(ServiceNetwork serviceNetwork) throws ValidationException {
    standaloneServiceNetwork = serviceNetwork;
  }

}
