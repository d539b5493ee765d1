/*
 * Checks that a service configuration version has what connectivity design needs: service
 * locations, network access (UNI) connectivities, packet virtual networks and a parent service. It
 * then checks that each UNI's device can reach the networks through a trunk or internetwork flow
 * interface. validateServiceConnectivityPrerequisites first sets member mode from the
 * network-oriented service type, then runs the checks in a fixed order. The earlier checks store
 * what they find in instance fields that the later flow-interface checks read. The interfaceFound
 * flag is shared between the single-pair check and the loop over several UNIs.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkOrientedServiceType;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAssignment;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ServiceConnectivityValidator {
  private static final Log log = LogFactory.getLog(ServiceConnectivityValidator.class);
  /**
   * True when the service's network-oriented type is "MEMBER". It selects the one-UNI, one-network
   * rules over the one-or-two-location, multi-network rules used for other services.
   */
  private boolean memberService = false;
  /**
   * Set by validateNetworkAccess only when exactly one access connectivity exists, and read by the
   * member-mode flow interface check.
   */
  private Connectivity uniConnectivity = null;
  private PacketVirtualNetwork packetVirtualNetwork = null;
  private Service parentService = null;
  private List<PacketVirtualNetwork> packetVirtualNetworks = null;
  /**
   * Set by validateNetworkAccess only when exactly two access connectivities exist, and read by
   * the multi-connectivity check.
   */
  private List<PacketNetworkAccessConnectivity> uniConnectivities = null;
  /**
   * Set true by validateFlowInterfaceUNIConnectivity when a usable trunk or internetwork interface
   * is resolved. The multi-connectivity loop clears it before each UNI.
   */
  private boolean interfaceFound = false;

/**
 * All four prerequisite checks run without stopping at the first failure, so every missing
 * prerequisite is logged. The result is false if any of them failed.
 */
public boolean validateServiceConnectivityPrerequisites(ServiceConfigurationVersion scv) throws ValidationException{
	boolean isErrorFound = false;
	try{
  		NetworkOrientedServiceType nosType = scv.getService().getSpecification().getNetworkOrientedServiceType();
  		if(nosType != null && nosType.getValue().equals("MEMBER")){
    		setMemberService(true);
    	}
		if(!validateServiceLocation(scv)){
			isErrorFound=true;
		}
		if(!validateNetworkAccess(scv)){
			isErrorFound=true;
		}
		if(!validatePacketVirtualNetwork(scv)){
			isErrorFound=true;
		}
		if(!validateParentService(scv)){
			isErrorFound=true;
		}
		// This step runs only when earlier checks stored both values, so a failed lookup never
		// reaches the flow interface check with nulls.
		if(isMemberService()){
			if(getPacketVirtualNetwork() != null && getUniConnectivity() != null){
				if(!validateFlowInterfaceUNIConnectivity(getUniConnectivity(), getPacketVirtualNetwork())){
					isErrorFound=true;
				}
			}
		}else{
			// uniConnectivities is stored only for exactly two access connectivities. A non-member
			// service with one UNI therefore skips this step.
			if(getPacketVirtualNetworks() != null && getUniConnectivities() != null){
				if(!validateFlowInterfaceMultiConnectivity(getUniConnectivities(), getPacketVirtualNetworks())){
					isErrorFound=true;
				}
			}
		}
		
	}catch(Exception e){
		log.exception("serviceConnectivity.systemError", new IllegalArgumentException(e), new Object[]{e});
	}
	if(isErrorFound){
		if(isMemberService()){
			log.error("serviceConnectivity.memberPrerequisiteError", new Object[0]);
		}else{
			log.error("serviceConnectivity.prerequisiteError", new Object[0]);
		}

		return false;
	}
  
	return true;
  }
  
  /**
   * Takes the device interface that the UNI's second termination point terminates on. It then
   * collects the trunk and internetwork flow interfaces from the network's in-progress
   * configuration that sit on the same logical device or share its top-level parent. One interface
   * of either kind counts as found, and more than one needs a supporting cross-connect to an
   * access interface.
   */
  private boolean validateFlowInterfaceUNIConnectivity(Connectivity uniConnectivity, PacketVirtualNetwork pvn) throws ValidationException{ 
	  FlowInterface returnFDI = null;
	  DeviceInterface mediaInterface = null;
	  PipeTerminationPoint pipePTP = null;
	  FlowInterface fdi = null;
	  // Index 1 is the second termination point, so the connectivity must have at least two.
	  pipePTP = uniConnectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
	  // Only assigned or pending-assign terminations count, and the first one returned is used as
	  // the media interface.
	  List<DeviceInterface> deviceInterface_tempList = ConnectivityUtils.getTerminatedToDeviceInterfaces(pipePTP, 
			  AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	  if(!Utils.isEmpty(deviceInterface_tempList)){
		  mediaInterface = deviceInterface_tempList.get(0);
	  }else{
		  log.warn("serviceConnectivity.deviceInterfaceNotFound", new Object[]{uniConnectivity.getConnectivityIdentifier()});
		  return false;
	  }


	VirtualNetworkManager manager = PersistenceHelper.makeVirtualNetworkManager();
	NetworkConfigurationVersion ncv = manager.getConfiguration(pvn, BusinessInteractionState.IN_PROGRESS);
	if(ncv == null) log.validationException("network.configurationNotFound", new IllegalArgumentException(), new Object[]{pvn.getName()});
	LogicalDevice parentDevice = mediaInterface.getLogicalDevice();
	List<FlowInterface> interfaces = manager.findFlowInterfaces(ncv);
	List<FlowInterface> trunkInterfaces = new ArrayList<FlowInterface>();
	List<FlowInterface> interNetworkInterfaces = new ArrayList<FlowInterface>();
	// For example, a media interface and a flow interface on two different child devices under the
	// same top-level device still match, because their top parents are equal.
	for(FlowInterface f : interfaces) {
		//if parentDevices don't match, make sure their top level parents equal each other
		if(!parentDevice.equals(f.getParentLogicalDevice())) {
			LogicalDevice accessInterfaceLdParent = DeviceUtils.findTopParentLogicalDevice(parentDevice);
			if(accessInterfaceLdParent != null) {
				LogicalDevice networkFILdParent = DeviceUtils.findTopParentLogicalDevice(f.getParentLogicalDevice());
				if(networkFILdParent != null && accessInterfaceLdParent.equals(networkFILdParent)) {
					if(TerminationType.TRUNK.equals(f.getSpecification().getTerminationType()))
						trunkInterfaces.add(f);
					if(TerminationType.INTERNETWORK.equals(f.getSpecification().getTerminationType()))
						interNetworkInterfaces.add(f);
				}
			}
		} else {
			if(TerminationType.TRUNK.equals(f.getSpecification().getTerminationType()))
				trunkInterfaces.add(f);
			if(TerminationType.INTERNETWORK.equals(f.getSpecification().getTerminationType()))
				interNetworkInterfaces.add(f);
		}
	}

	// For example, one trunk and three internetwork interfaces counts as found through the single
	// trunk. The internetwork branch below is skipped because the trunk count is not zero.
	if (trunkInterfaces.size() == 1 || interNetworkInterfaces.size() == 1) {
	  setInterfaceFound(true);
	}
	// More than one trunk takes precedence: internetwork interfaces are only checked for a
	// cross-connect when no trunk exists.
	if (trunkInterfaces.size() > 1) {
	  if(!validateSupportingCrossConnect(trunkInterfaces)){
		  log.warn("serviceConnectivity.multipleTrunksFound", new Object[]{parentDevice.getDisplayInfo(), pvn.getDisplayInfo()});
		return false;
	  }else{
		setInterfaceFound(true);
	  }
	} else if (trunkInterfaces.size() == 0 && interNetworkInterfaces.size() > 1) {
	  if(!validateSupportingCrossConnect(interNetworkInterfaces)){
	    log.warn("serviceConnectivity.multipleInternetworksFound",new Object[]{parentDevice.getDisplayInfo(), pvn.getDisplayInfo()});
	    return false;
	  }else{
	    setInterfaceFound(true);
	  }
	}
	// Finding nothing fails here only for member services. In multi-UNI mode the caller catches it
	// through interfaceFound being false.
	if(trunkInterfaces.size() == 0 && interNetworkInterfaces.size() == 0 && isMemberService()){
	    log.warn("serviceConnectivity.trunkInterfaceNotFound", new Object[]{pvn.getDisplayInfo(),parentDevice.getDisplayInfo()});
	    return false;
	}
    return true;
  }
  
  /**
   * A member service needs at least one referenced location, and any other service needs one or
   * two. For example, three locations fail for a non-member service but pass for a member.
   */
  private boolean validateServiceLocation(ServiceConfigurationVersion scv) throws ValidationException {
	  List<PropertyLocation> locations = ServiceConnectivityUtils.getReferencedServiceLocations(scv);
	  if(isMemberService() && locations.size() == 0){
		log.warn("serviceConnectivity.serviceLocationRequired", new Object[0]);
		return false ;
	  }else if(!isMemberService() && (locations.size() < 1||locations.size() > 2)){
		log.warn("serviceConnectivity.oneOrTwoServiceLocationRequired", new Object[0]);
		return false;
	  }
	  return true; 
  }
  
  /**
   * At least one access connectivity is required, and a member service allows only one. With
   * three, a non-member service passes but neither field is set, so the flow interface check is
   * later skipped.
   */
  private boolean validateNetworkAccess(ServiceConfigurationVersion scv) throws ValidationException {
	  List<PacketNetworkAccessConnectivity> accessConnectivities = ServiceConnectivityUtils.getNetworkAccessConnectivities(scv);
	  if(accessConnectivities.size() == 0){
		log.warn("serviceConnectivity.uniRequired", new Object[0]);
		return false;
	  }
	  if(isMemberService() && accessConnectivities.size() > 1){
		log.warn("serviceConnectivity.oneUniRequired", new Object[0]);
		return false;
	  }
	  if(accessConnectivities.size() == 1){
		setUniConnectivity(accessConnectivities.get(0));
	  }
	  if(accessConnectivities.size() == 2){
		setUniConnectivities(accessConnectivities);
	  }	  
	  return true; 
  }
  
  /**
   * A member service needs the single referenced network. Other services need a non-null,
   * non-empty list of networks.
   */
  private boolean validatePacketVirtualNetwork(ServiceConfigurationVersion scv) throws ValidationException {
	  boolean isNetworkFound = false;
	  if(isMemberService()){
		PacketVirtualNetwork pvn = ServiceConnectivityUtils.getReferencedPacketVirtualNetwork(scv);
		if(pvn == null){
			log.warn("serviceConnectivity.pvnRequired", new Object[0]);
			return false;
		}else{
			setPacketVirtualNetwork(pvn);
		}
	  }else{
		  List<PacketVirtualNetwork> pvns = ServiceConnectivityUtils.getReferencedPacketVirtualNetworks(scv);
		  if(pvns == null || pvns.size() == 0){
			  log.warn("serviceConnectivity.pvnRequired", new Object[0]);
			  return false;
		  }else{
			  setPacketVirtualNetworks(pvns);
		  }
	  }
	  
	  
	  return true; 
  }
  
  /**
   * The parent is the consumer of the service's current assignment. For a member service it must
   * exist, and if it is a Service, its network-oriented type must be "NETWORK". Non-member
   * services never fail here but still record a Service parent.
   */
  private boolean validateParentService(ServiceConfigurationVersion scv) throws ValidationException {
	  ServiceAssignment assignment = scv.getService().getCurrentAssignment();
	  Persistent parent = null;
    if(assignment != null){
      parent = scv.getService().getCurrentAssignment().getConsumer();
	  if(parent != null && parent instanceof Service){
		  setParentService((Service)parent);
		  NetworkOrientedServiceType serviceType = parentService.getSpecification().getNetworkOrientedServiceType();
	      if(isMemberService() && (serviceType == null || !serviceType.getValue().equals("NETWORK"))){
				log.warn("serviceConnectivity.parentServiceNotNetwork", new Object[]{parentService.getName()});
				return false;
	      }
	  }
    }
	if(isMemberService() && (assignment == null || parent == null)){
		log.warn("serviceConnectivity.parentServiceNotFound", new Object[0]);
		return false;
	}
	return true; 
  }

	public void setMemberService(boolean memberService) {
		this.memberService = memberService;
	}

	public boolean isMemberService() {
		return memberService;
	}

	public void setUniConnectivity(Connectivity uniConnectivity) {
		this.uniConnectivity = uniConnectivity;
	}

	public Connectivity getUniConnectivity() {
		return uniConnectivity;
	}

	public void setPacketVirtualNetwork(PacketVirtualNetwork packetVirtualNetwork) {
		this.packetVirtualNetwork = packetVirtualNetwork;
	}

	public PacketVirtualNetwork getPacketVirtualNetwork() {
		return packetVirtualNetwork;
	}

	public void setParentService(Service parentService) {
		this.parentService = parentService;
	}

	public Service getParentService() {
		return parentService;
	}

	public void setPacketVirtualNetworks(List<PacketVirtualNetwork> packetVirtualNetworks) {
		this.packetVirtualNetworks = packetVirtualNetworks;
	}

	public List<PacketVirtualNetwork> getPacketVirtualNetworks() {
		return packetVirtualNetworks;
	}

	public void setUniConnectivities(
			List<PacketNetworkAccessConnectivity> uniConnectivities) {
		this.uniConnectivities = uniConnectivities;
	}

	public List<PacketNetworkAccessConnectivity> getUniConnectivities() {
		return uniConnectivities;
	}
	/**
	 * Each UNI is checked against every network, with interfaceFound cleared first so an interface
	 * found for one UNI does not count for the next. A UNI passes if any network yields an
	 * interface and no pair fails, and the loop stops at the first UNI that does not.
	 */
	private boolean validateFlowInterfaceMultiConnectivity(List<PacketNetworkAccessConnectivity> uniConnectivities, List<PacketVirtualNetwork> pvns) throws ValidationException{
		boolean isValid = true;
		for(Connectivity uni : uniConnectivities){
			setInterfaceFound(false);
			for(PacketVirtualNetwork pvn: pvns){
				boolean isUNIValid = validateFlowInterfaceUNIConnectivity(uni, pvn);
				if(!isUNIValid){
					isValid = false;
				}
			}
			if(!isValid){
				return false;
			}
			if(!interfaceFound){
				log.warn("serviceConnectivity.interfaceNotFound", new Object[]{uni.getDisplayInfo()});
				return false;
			}
		}
		return isValid;
	}
	
	public void setInterfaceFound(boolean interfaceFound) {
		this.interfaceFound = interfaceFound;
	}

	public boolean isInterfaceFound() {
		return interfaceFound;
	}

	/**
	 * Returns true as soon as any interface's first interconnection is an unassigned cross-connect
	 * that also joins an access-type flow interface. Only the first element of each
	 * interconnection set is examined, so the set's iteration order decides which one that is.
	 */
	public boolean validateSupportingCrossConnect(List<FlowInterface> interfaces){
		for(FlowInterface fi : interfaces){
			Set<InterConnection> interConns = fi.getInterConnections();
			CrossConnect cc = null;
			if(!Utils.isEmpty(interConns)){
				InterConnection ic = interConns.iterator().next();
				if((ic instanceof CrossConnect) && (ic.getCurrentAssignment() == null)){
					Set<DeviceInterface> dis = ic.getDeviceInterfaces();
					for(DeviceInterface di : dis){
						if(di instanceof FlowInterface){
							TerminationType type = ((FlowInterface)di).getSpecification().getTerminationType();
							if(TerminationType.ACCESS.equals(type)){
								return true;
							}
						}
					}
				}
			}		
		}
		return false;
	}
}
