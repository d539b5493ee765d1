/*
 * Validates a network configuration version before it is accepted, according to the kind of
 * network it configures. validateVirtualNetwork is the entry point. It sends packet virtual
 * networks through flow interface checks, connectivity checks and a cross-connect check on the
 * services that reference the network. It sends service networks through checks on member service
 * locations and on connectivity design versions. Each check logs a keyed warning or error and
 * returns false instead of throwing. The remaining public helpers find service configuration
 * versions by admin state, services that reference a network, and member services, and
 * validateDeReferencePVN reports nodes shared between a service network and a PVN.
 */
package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.ConfigurationReferenceSearchCriteria;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.ServiceConnectivityUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkAssignmentToService;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationReference;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkOrientedServiceType;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToService;
import oracle.communications.inventory.api.entity.PipeConfigurationReference;
import oracle.communications.inventory.api.entity.PipeConsumer;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAssignmentToService;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class VirtualNetworkValidator {
	

    private static final Log log = LogFactory.getLog(VirtualNetworkValidator.class);
    private boolean memberService = false;
    private Connectivity uniConnectivity = null;
    private PacketVirtualNetwork packetVirtualNetwork = null;
    private Service parentService = null;

    /**
     * Returns true when every check for the configurable's type passes. Any configurable that is
     * neither a PacketVirtualNetwork nor a ServiceNetwork passes without being checked.
     */
    public static boolean validateVirtualNetwork(NetworkConfigurationVersion ncv)
            throws ValidationException {
		boolean isErrorFound = false;
		Configurable network = null;
        try {
            network = ncv.getConfigurable();
            if (network instanceof PacketVirtualNetwork) {
            	PacketVirtualNetwork pvn = (PacketVirtualNetwork) network;
            	if (!validatePacketVirtualNetwork(pvn, ncv))
            		isErrorFound = true;
            }
            else if (network instanceof ServiceNetwork) {
        		ServiceNetwork serviceNetwork = (ServiceNetwork) network;
        		if (!validateServiceNetwork(serviceNetwork, ncv))
        			isErrorFound = true;
        	} 
            else {
                  return true;
            }
        }

		catch (Exception e) {
        	// Any exception raised by the checks, ValidationException included, is logged as a
        	// system error with its message and turned into a false result rather than propagated.
        	log.exception("network.systemError", new IllegalStateException(e), new Object[] {e.getMessage()});
			return false;
		
		} finally {
			// The finally block runs on every exit, including the early return for other network
			// types. It logs the validation error when a check failed and otherwise logs a debug
			// success message with the version number.
			if (isErrorFound) {
				log.error("network.validationError", new Object[] {network.getDisplayInfo()});

			} else {
	        	log.debug("network.validationSuccessful", new Object[] { network.getDisplayInfo(), 
	        			                    Integer.valueOf(ncv.getVersionNumber())});

			}
		}

		return !isErrorFound;
	}

	/**
	 * Both checks always run, even when the first fails, so every problem is logged in one pass.
	 * The referencing services are looked up before either check runs.
	 */
	public static boolean validatePacketVirtualNetwork(PacketVirtualNetwork pvn, NetworkConfigurationVersion ncv) throws ValidationException {
		
		boolean isErrorFound = false;
		Collection<Service> services = findReferencedByServices(pvn);
		
		if (!validatePacketNetwork(ncv.getNetwork(), ncv))
			isErrorFound = true;
		
		if (!validateServiceConnectivity(services))
			isErrorFound = true;
		
		if (isErrorFound)
			return false;
		else
			return true;
	}
	
	/**
	 * Because of the &&, connectivity design versions are checked only when the member service
	 * locations are valid. A location failure therefore hides connectivity warnings until it is
	 * resolved.
	 */
	public static boolean validateServiceNetwork(ServiceNetwork serviceNetwork, NetworkConfigurationVersion ncv) throws ValidationException {

		boolean isValid = true;

		isValid = verifyServiceLocationsFromService(ncv) &&
					validateConnectivityConfigurations(ncv);
		
		return isValid;
	}

	/**
	 * Asks the service configuration manager for references to this network in the
	 * pending-reference, referenced or pending-unreference states, restricted to referrers of type
	 * Service. Only network configuration references whose referrer is a Service are kept. The
	 * list is never null and is empty when nothing matches. No de-duplication is done, so a
	 * service referenced from several configuration versions appears once per reference.
	 */
	public static Collection<Service> findReferencedByServices(Network network) throws ValidationException {

		BaseConfigurationManager manager = null;
		Collection<ConfigurationReference> configRefs = null;
		Collection<Service> services = new ArrayList<Service> ();
		

		manager = PersistenceHelper.makeConfigurationManager (ServiceConfigurationVersion.class);

		ConfigurationReferenceSearchCriteria configRefCriteria = manager.makeConfigurationReferenceSearchCriteria();

		configRefCriteria.setEntity(network);
		Collection<ConfigurationReferenceState> configrefStates = new ArrayList<ConfigurationReferenceState>(3);
		configrefStates.add(ConfigurationReferenceState.PENDING_REFERENCE);
		configrefStates.add(ConfigurationReferenceState.REFERENCED);
		configrefStates.add(ConfigurationReferenceState.PENDING_UNREFERENCE);
		configRefCriteria.setConfigurationReferenceStates(configrefStates);
		configRefCriteria.setReferencedByType(Service.class);
		configRefs = manager.findConfigurationReferences(configRefCriteria);

		for (ConfigurationReference reference : configRefs) {
			if (reference instanceof NetworkConfigurationReference) {
				NetworkConfigurationReference networkReference = (NetworkConfigurationReference) reference;
				Configurable configurable = networkReference.getReferencedBy();
				
				if (configurable instanceof Service) {
					services.add((Service)configurable);
				}
			}
		}
		return services;
	}
	
	/**
	 * Returns the first configuration version, in the order the service's list gives them, whose
	 * admin state equals the given state, or null when none matches.
	 */
	public static ServiceConfigurationVersion getLatestServiceConfiguration(Service service, BusinessInteractionState businessInteractionState) throws ValidationException {
		List<ServiceConfigurationVersion> configs = service.getConfigurations();
		
		for (ServiceConfigurationVersion config: configs) {
			if (config.getAdminState().equals(businessInteractionState)) {
				return config;
			}
		}

		return null;
	}
	
	/**
	 * Only the service's in-progress configuration version is searched; a service without one
	 * yields null. Among that version's assigned connectivity items, the first one whose target is
	 * a pipe-to-service assignment of a ServiceConnectivity pipe wins. Null is returned when no
	 * item matches.
	 */
	public static ServiceConnectivity findAssignedServiceConnectivity (Service service) throws ValidationException {
		ServiceConfigurationVersion scv = VirtualNetworkValidator.getLatestServiceConfiguration(service, BusinessInteractionState.IN_PROGRESS);

		if (scv != null) {
			List<ServiceConfigurationItem> items = ServiceConnectivityUtils.findAssignedConnectivityItems(scv);
			for (ServiceConfigurationItem item: items) {
				Persistent ps =   item.getToEntity();     
                if (ps != null && ps instanceof PipeAssignmentToService)           
                {                
                    Pipe pipe =  ((PipeAssignmentToService)ps).getPipe();   
                    if (pipe instanceof ServiceConnectivity) { 
                    	return (ServiceConnectivity) pipe; 
                    }
                }              
			}
		}
		
		return null;
	}
	
	/**
	 * For each referencing service that is not in service and has assigned connectivity items,
	 * requires a ServiceConnectivity and at least one active consumer of it that is a
	 * CrossConnect. Failures are logged per service and the loop goes on, so one call reports
	 * every failing service.
	 */
	private static boolean validateServiceConnectivity(Collection<Service> services) throws ValidationException {
		boolean isErrorFound = false;
		
		for (Service service: services) {
			
			// Services already in service are skipped entirely, since their connectivity is not
			// under design in this validation.
			if (service.getAdminState() == ServiceStatus.IN_SERVICE) {
				continue;
			}
			
	    	ServiceConfigurationVersion scv = VirtualNetworkValidator.getLatestServiceConfiguration(service, BusinessInteractionState.IN_PROGRESS);

			List<ServiceConfigurationItem> items = ServiceConnectivityUtils.findAssignedConnectivityItems(scv);
			// A service with no assigned connectivity items has nothing to cross-connect and is
			// not treated as an error.
			if (Utils.isEmpty(items)) {
				continue;
			}
			
			ServiceConnectivity connectivity = VirtualNetworkValidator.findAssignedServiceConnectivity(service);
			
			if (connectivity == null) {
	        	log.warn("network.serviceConnectivityNotFound", new Object[] {service.getDisplayInfo()});
				isErrorFound = true;
				continue;
			}
			
			boolean isCrossConnectFound = false;
			
			// Only consumers in the assigned or pending-assign states count. For example, a
			// connectivity whose only cross-connect consumer is in some other assignment state
			// fails the check.
			List<PipeConsumer> consumers = ServiceConnectivityUtils.getActiveConsumers(connectivity, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			for (PipeConsumer consumer: consumers) {
				Pipe pipe = consumer.getPipe();
				if (pipe instanceof CrossConnect) {
					isCrossConnectFound = true;
				}
			}
			
			// The loop above does not stop early; all that matters is whether any consumer was a
			// CrossConnect.
			if (!isCrossConnectFound) {
	        	log.warn("network.crossConnectNotFound", new Object[] {connectivity.getDisplayInfo(), service.getDisplayInfo()});
	        	isErrorFound = true;
			}
		}
		
		return !isErrorFound;
	}
	
	/**
	 * Only ncv is read. Through the &&, connectivity design versions are checked only after every
	 * assigned flow interface passes its checks.
	 */
	public static boolean validatePacketNetwork(Network network, NetworkConfigurationVersion ncv) throws ValidationException {
		
		boolean isValid = true;

		isValid = verifyFlowInterfaceConfigurations(ncv) && 
				  validateConnectivityConfigurations(ncv);
		
		return isValid;
	}
	
	/**
	 * Gathers the property locations of the logical devices hosting the network's assigned flow
	 * interfaces. Each property location the network references must be among them. The sets
	 * remove duplicate locations, and the method returns false at the first referenced location no
	 * interface covers.
	 */
	private static boolean verifyFlowInterfacesForServiceLocations(NetworkConfigurationVersion ncv) throws ValidationException {
		
		List<FlowInterface> assignedInterfaces = NetworkUtils.getAssignedFlowInterfaces(ncv);
		Set<PropertyLocation> serviceLocations = new HashSet<PropertyLocation>();
		serviceLocations.addAll(NetworkUtils.getReferencedPropertyLocations(ncv));
		Set<PropertyLocation> infaceLocations = new HashSet<PropertyLocation>();
		
		for (FlowInterface inface: assignedInterfaces) {
			PropertyLocation pl = inface.getParentLogicalDevice().getPropertyLocation();
				
			infaceLocations.add(pl);
		}

		for (PropertyLocation refLocation : serviceLocations) {
			if (! infaceLocations.contains(refLocation)) {
		        log.error("network.pvn.FlowInterfaceNotFoundForServiceLocation", new ValidationException(), new Object[] {refLocation.getDisplayInfo()});
		        
		        return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns the last configuration version of the given device interface,
	 * or null if it has none.
	 */
	private static DeviceInterfaceConfigurationVersion
								getActiveConfigurationVersion(DeviceInterface flowinterface) {

		List<DeviceInterfaceConfigurationVersion> configsList = flowinterface.getConfigurations();
		// get the latest Configuration Verison

		return configsList.size() > 0 ? configsList.get(configsList.size() - 1) : null;
	}

	/**
	 * Checks each assigned flow interface in turn and returns false at the first failure, so at
	 * most one interface problem is logged per call. Interfaces whose latest configuration is not
	 * in progress only get the bit rate check.
	 */
	private static boolean verifyFlowInterfaceConfigurations(NetworkConfigurationVersion ncv) throws ValidationException {
		
		List<FlowInterface> assignedInterfaces = NetworkUtils.getAssignedFlowInterfaces(ncv);
		
		for (FlowInterface assignedInterface : assignedInterfaces) {
			
			TerminationType fiType = assignedInterface.getSpecification().getTerminationType();
			
			// Only access and internetwork terminations must carry both a bit rate and its unit of
			// measure. Other termination types skip this rule.
			if (TerminationType.ACCESS.equals(fiType) ||
					TerminationType.INTERNETWORK.equals(fiType)) {
				if (assignedInterface.getFlowInterfaceBitRateUoM()==null ||
						assignedInterface.getFlowInterfaceBitRate()== null) {
					log.warn("network.pvn.flowinterface.doesNotHaveBitRate", new ValidationException(), new Object[] {assignedInterface.getDisplayInfo()});
					return false;
				}
			}

			DeviceInterfaceConfigurationVersion latestVersion  = getActiveConfigurationVersion(assignedInterface);
			
			boolean isMinimumValid = true;
			
			// Minimum counts are enforced only on an in-progress configuration version; completed
			// or absent versions are not re-checked here.
			if (latestVersion != null && latestVersion.getAdminState() == BusinessInteractionState.IN_PROGRESS) {
				Map<String , Integer> minCounts = new HashMap<String, Integer>();
				
				HashMap<String, Integer> currentCounts = getCurrentCounts (latestVersion);
				
				
				// The empty map is filled by getMinCounts, which returns the same instance with
				// the whole specification tree's minimums added.
				minCounts = getMinCounts(minCounts, latestVersion.getConfigSpec());
				Set<String> keys = minCounts.keySet();
				for (String key: keys) {
					
					int min = minCounts.get(key).intValue();
					
					// Child specs with a minimum of zero are optional and ignored. For example,
					// with minimums {A:0, B:2} and current counts {B:1}, A is skipped and B fails
					// because 1 < 2.
					if (min > 0) {
						// The && keeps the flag false once any key fails, so later keys cannot
						// reset it. A required key missing from currentCounts counts as zero
						// filled items.
						isMinimumValid = isMinimumValid && (currentCounts.containsKey(key) && currentCounts.get(key).intValue() >= min);
					}
				}
				
				if (! isMinimumValid) {
					log.warn("network.pvn.flowinterfaceconfiguration.minCountIsNotSatisfied", new ValidationException(), new Object[] {assignedInterface.getDisplayInfo()});
					
					return false;
				}
			}

			
		}

		return true;
	}
	
	/**
	 * Checks each network node whose first device interface relation points to a FlowInterface.
	 * Such a node fails the check when it has edges but none of them carries a PacketConnectivity
	 * or CrossConnect pipe. Only the first interface relation of each node is inspected.
	 */
	private static boolean areFlowInterfacesConnected(NetworkConfigurationVersion ncv) throws ValidationException {
		
		// we will loop through the network nodes of the PVN
		Set<NetworkNode> networkNodeList = ncv.getNetwork().getNetworkNodes() ;
		for (NetworkNode node: networkNodeList ) {
			if (!Utils.isEmpty(node.getDeviceInterface())) {
				DeviceInterface deviceInterface = node.getDeviceInterface().iterator().next().getDeviceInterface();
				if (deviceInterface instanceof FlowInterface) {
					Set<NetNodeNetEdgeRel> edges = node.getNetworkEdges();
					if (!Utils.isEmpty(edges)){
						boolean hasConnectivityTermination = false;
						for (NetNodeNetEdgeRel rel : edges) {
							if (rel.getNetworkEdge() != null && !Utils.isEmpty(rel.getNetworkEdge().getPipe())) {
								List<NetEdgePipeRel> relList = rel.getNetworkEdge().getPipe();
								for (NetEdgePipeRel erel : relList) {
									Pipe p = erel.getPipe();
									if (p instanceof PacketConnectivity || p instanceof CrossConnect) {
										hasConnectivityTermination = true;
										// Once a connectivity or cross-connect pipe is found, both
										// this loop and the edge loop below stop, since one such
										// pipe is enough for the node.
										break;
									}
								}
								if (hasConnectivityTermination) {
									break;
								}
							}
						}
						if (!hasConnectivityTermination) {
							log.warn("network.pvn.flowinterface.nodeDoesNotHaveEdges", new ValidationException(), new Object[] {deviceInterface.getDisplayInfo()});
							return false;
						}
					} else {
						log.warn("network.pvn.flowinterface.nodeDoesNotHaveEdges", new ValidationException(), new Object[] {deviceInterface.getDisplayInfo()});
						continue;
					}
				}
			}
		}

		return true;
	}

	
	// fails if any referenced connectivity still has an in-progress design version
	private static boolean validateConnectivityConfigurations(NetworkConfigurationVersion ncv) throws ValidationException {
		
		// The lookup is filtered by PipeConfigurationReference, which is what makes the cast below
		// valid. Every item is checked and logged before returning, so all incomplete
		// connectivities are reported in one call.
		List<NetworkConfigurationItem> connectivityItems = NetworkUtils.getConfigurationReferences(ncv, PipeConfigurationReference.class);
		
		boolean success = true;
		
		for (NetworkConfigurationItem connectivityItem: connectivityItems) {

			PipeConfigurationReference connRef = (PipeConfigurationReference) connectivityItem.getReference ();
			Pipe conn = connRef.getReferencedPipe();
			
			if (ConnectivityUtils.getInProgressDesignVersion(conn) != null) {
				log.warn("network.pvn.connectivityVersionIncomplete", new ValidationException(), new Object []{conn.getDisplayInfo()});
				success = false;
			}
		}
		
		return success;
	}
	
	 /**
	  * Counts filled configuration items per configuration spec OID. An item counts when its
	  * children collection is non-null, or when it has an assignment or a reference. For example,
	  * three items of spec S with two assigned and one bare gives S a count of 2.
	  */
	 private static HashMap<String, Integer> getCurrentCounts(DeviceInterfaceConfigurationVersion latestVersion) {
		HashMap<String, Integer> currentCounts = new HashMap<String, Integer> ();
		 
		List<DeviceInterfaceConfigurationItem> configItems = latestVersion.getConfigItems();
        for (InventoryConfigurationItem configItem : configItems) {
        	String key = configItem.getConfigSpec().getOid();
        	if (configItem.getChildren()!=null || configItem.getAssignment()!= null 
        			|| configItem.getReference() != null ) {
        		if (!currentCounts.containsKey(key)) {
            		currentCounts.put(key, 1);
        		} else {
        			currentCounts.put(key, currentCounts.get(key).intValue()+1);
        		}
        	}
        }
		
		return currentCounts;
	}

	 /**
	  * Walks the specification tree depth first and maps each child spec OID to its
	  * parent-to-child minimum. The passed map is filled in place and returned. For example, a
	  * root with child A (minimum 1), where A has child B (minimum 2), yields {A:1, B:2}. When the
	  * same child spec appears under several parents, the last one visited sets the value.
	  */
	 private static Map<String, Integer> getMinCounts(Map<String, Integer> minCounts, Specification specification) {
		Set<SpecificationRel> relatedSpecs = specification.getRelatedSpecs();

		if (Utils.isEmpty(relatedSpecs)) {
			return minCounts;
		}

		for (SpecificationRel childSpecRel : relatedSpecs) {

			Specification childSpec = childSpecRel.getChild();
			String key_oid  = childSpec.getOid();
			
        	minCounts.put(key_oid, childSpecRel.getParentsToChildMin());
        	
        	minCounts = getMinCounts(minCounts, childSpec);
		}

		return minCounts;
	}
	
	/**
	 * First requires the network to have a current assignment, and for a service assignment a
	 * non-null consuming service. It then picks that service's in-progress configuration version,
	 * or its completed one. The service locations of every member service are checked against the
	 * network's referenced property locations.
	 */
	private static boolean verifyServiceLocationsFromService(NetworkConfigurationVersion ncv) throws ValidationException {

		Service parentService=null;
		Assignment assignment = ncv.getNetwork().getCurrentAssignment();
		if (assignment == null) {
			log.warn("network.sn.serviceNotFound", new ValidationException(), new Object[] {ncv.getNetwork().getDisplayInfo()});	
			return false;
		}
		
		if (assignment instanceof NetworkAssignmentToService) {
			NetworkAssignmentToService serviceAssignment = (NetworkAssignmentToService) assignment;
			parentService = serviceAssignment.getServiceConsumer();
			if (parentService == null) {
				log.warn("network.sn.serviceNotFound", new ValidationException(), new Object[] {ncv.getNetwork().getDisplayInfo()});	
				return false;
			}
		}
    	
		// prefer the in-progress configuration, falling back to a completed one
		ServiceConfigurationVersion nscv = VirtualNetworkValidator.getLatestServiceConfiguration(parentService, BusinessInteractionState.IN_PROGRESS);

		// The completed version is looked for only when the service has configurations at all;
		// with no version in either state, validation fails.
		if (nscv == null) {
			List<ServiceConfigurationVersion> serviceConfigurations = parentService.getConfigurations();
			if (!Utils.isEmpty(serviceConfigurations)) {
	    		nscv = VirtualNetworkValidator.getLatestServiceConfiguration(parentService, BusinessInteractionState.COMPLETED);
			}
		}

		if (nscv == null) {
			log.warn("network.sn.activeConfigurationNotFound", new ValidationException(), new Object[] {parentService.getDisplayInfo(), ncv.getNetwork().getDisplayInfo()});	
			return false;
		}

		List<PropertyLocation> serviceLocations = NetworkUtils.getReferencedPropertyLocations(ncv);

		boolean isValid = true;
		List<PropertyLocation> curLocations = null;

		// Members without an in-progress configuration version are skipped. The loop keeps going
		// after a failure, so each missing location and each member without locations is logged.
		List<Service> memberServices = getMemberServices(nscv);
		if (memberServices != null && !memberServices.isEmpty()) {
			for (Service member: memberServices) {

				ServiceConfigurationVersion scv = VirtualNetworkValidator.getLatestServiceConfiguration(member, BusinessInteractionState.IN_PROGRESS);

				if (scv != null) {
					List<PropertyLocation> locations = ServiceConnectivityUtils.getServiceLocations(scv);
					if (locations != null && !locations.isEmpty()) {
						for (PropertyLocation location: locations) {
							// Each location of an in-progress member must be one the network
							// references. For example, a member at two sites where the network
							// references only one fails once for the other site.
							if ( !serviceLocations.contains(location)) {
								isValid = false;
								log.warn("network.sn.missingServiceLocation", new ValidationException(), new Object []{scv.getDisplayInfo(), location.getDisplayInfo()});
							}
						}
					} else {
						log.warn("network.sn.memberServiceMissingLocation", new ValidationException(), new Object []{scv.getDisplayInfo()});
						isValid = false;
					}
				}
			}
		}

		return isValid;
	}
	
	/**
	 * Scans the configuration's items for service-to-service assignments and keeps the assigned
	 * services whose specification is network-oriented of type MEMBER. The list is never null: it
	 * is empty when there are no items or no members. The equals call on the constant side keeps
	 * services with no network-oriented type out of the list.
	 */
	public static List<Service> getMemberServices(InventoryConfigurationVersion configuration) throws ValidationException {

		List<Service> memberServices = new ArrayList<Service> ();

		List<? extends InventoryConfigurationItem> configItems = configuration.getConfigItems();

		if (!Utils.isEmpty(configItems)) {

			for (InventoryConfigurationItem configItem : configItems) {

				Persistent assignment =  configItem.getAssignment();
				if (assignment instanceof ServiceAssignmentToService) {
					ServiceAssignmentToService serviceAssignmentToService = (ServiceAssignmentToService)assignment;

					Service service = serviceAssignmentToService.getService();
					if (NetworkOrientedServiceType.MEMBER.equals(service.getSpecification().getNetworkOrientedServiceType())) {
						memberServices.add(service);
					}

				}
			}
		}

		return memberServices;
	}
	
	/**
	 * Visits every node at either end of every service network edge. For each node that also
	 * belongs to the PVN's node set, it reports cannotDeletePVN with both networks' display info
	 * through log.validationException. The loops do not stop after a match, so each shared
	 * node-edge relation reaches that call unless the call itself ends the method.
	 */
	public static void validateDeReferencePVN(Network serviceNetwork, Network pvn) throws ValidationException {
		Set<NetworkNode> snodes = serviceNetwork.getNetworkNodes();
		
		 Set<NetworkNode> pvnNodes = pvn.getNetworkNodes();
		 
		 List<NetworkEdge> snEdges = serviceNetwork.getNetworkEdges();
		 for (NetworkEdge edge: snEdges) {
			 Set<NetNodeNetEdgeRel> edgeRels = edge.getNetworkNodes();
			 for (NetNodeNetEdgeRel rel: edgeRels) {
				 NetworkNode node = rel.getNetworkNode();
				 if (pvnNodes.contains(node)) {
					 log.validationException("network.sn.cannotDeletePVN", new IllegalStateException(), new Object[] {pvn.getDisplayInfo(),
						 serviceNetwork.getDisplayInfo()});
					 
				 }
			 }
		 }
	}
}
