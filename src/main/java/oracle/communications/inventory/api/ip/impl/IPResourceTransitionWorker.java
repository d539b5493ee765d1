/*
 * Runs IP-specific checks and side effects before a life-cycle transition of an assignment, an IP
 * address or an IP subnet. preTransition resets three per-call fields, reattaches a detached
 * entity and passes it to the matching process method. Those methods run the activate or
 * deactivate validations, set an assignment's state expiry or auto-complete it, and record in the
 * fields whether a host count must change and in which direction. After dispatch, preTransition
 * stops if the feedback provider holds errors; otherwise it applies that host-count change to the
 * resource the process method stored. The fields are instance state, so two calls running at once
 * on one worker would overwrite each other's values.
 */
package oracle.communications.inventory.api.ip.impl;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Persistent;

public class IPResourceTransitionWorker extends BaseInvManager {

	private final transient Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Flag to signify a need to increment or decrement available host count for IPSubnet or
	 * hostCount for IPAddress. Default is no.
	 */
	boolean updateHostCount = false;
	/**
	 * The resource whose available host count preTransition adjusts. The process methods set it to
	 * the assignment's IPv4 address or to the subnet, and it is cleared at the start of each
	 * preTransition call.
	 */
	Object ipResource = null;
	
	/**
	 * Increment or decrement host count.
	 */
	boolean increment = false;
	
	private static final String COMPLETE = "COMPLETE";
	private static final String EXPIRED = "EXPIRED";

	
	/**
	 *
	 * Validate that the parent subnet and the root network
	 * of the subnet are installed.
	 * 
	 * @param subnet
	 * @throws ValidationException
	 */
	private void validateActivateSubnet(IPSubnet subnet) throws ValidationException {

		// The subnet is wrapped in a one-element list because the inherited validateActivate takes
		// a list.
		List<LifeCycleManaged> list = new ArrayList<LifeCycleManaged>(1);
		list.add(subnet);
		
		
		if(subnet != null)
		{
			if (subnet.getParentBlock() != null)
			{
				IPSubnet parent = subnet.getParentBlock();
				if(parent != null){
					// The parent check applies only to a parent that is not an IP network and has
					// an admin state. A parent in any state other than INSTALLED is reported with
					// that state as the message argument.
					if (((parent.getIsIPNetwork()) == false) && (parent.getAdminState() != null))
				    {
				    	if( !(parent.getAdminState().equals(InventoryState.INSTALLED)) )
				    	{
				    		log.validationError("ipSubnet.invalidNetworkStateForDeactivate", new Object[]{parent.getAdminState()});
				        }
					}
				}
			}
			
			// The root network is checked on its own, so a subnet under an installed parent still
			// gets an error when its root network is not INSTALLED.
			if (subnet.getRootParentBlock()!= null)
			{
				IPSubnet network = subnet.getRootParentBlock();
				if (network.getAdminState() != null ){
					if (!network.getAdminState().equals(InventoryState.INSTALLED)){
						log.validationError("ipSubnet.invalidNetworkStateForDeactivate", new Object[]{network.getAdminState()});
					}
				}
					
			}
		
		}
		// The subnet's own activation rules come from the inherited validateActivate, called after
		// the parent and root-network checks.
		super.validateActivate(list);
	
	}
	
	/**
	 *
	 * Validate that the parent subnet and the root network
	 * of the address are installed.
	 * 
	 * @param ipList
	 * @throws ValidationException
	 */
	private void validateActivateIPAddress(List<IPAddress> ipList) throws ValidationException {

		IPAddress ipAddress = null;
		
		// The hierarchy checks run only when the list holds exactly one address. An empty list, or
		// one with two or more addresses, skips them and goes straight to the inherited
		// validateActivate.
		if (!Utils.isEmpty(ipList)  && ipList.size() == 1){
			ipAddress = ipList.get(0);
		}
		
		if(ipAddress != null)
		{
			if (ipAddress.getParentBlock() != null)
			{
				IPSubnet parent = ipAddress.getParentBlock();
				if(parent != null){
					if (((parent.getIsIPNetwork()) == false) && (parent.getAdminState() != null))
				    {
				    	if( !(parent.getAdminState().equals(InventoryState.INSTALLED)) )
				    	{
				    		log.validationError("ipAddress.invalidNetworkStateForDeactivate", new Object[]{parent.getAdminState()});
				        }
					}
				}
			}
			
			// The root network is reached through the address's parent block, so an address with
			// no parent gets no root-network check.
			if (ipAddress.getParentBlock() != null && ipAddress.getParentBlock().getRootParentBlock()!= null)
			{
				IPSubnet network = ipAddress.getParentBlock().getRootParentBlock();
				if (network.getAdminState() != null ){
					if (!network.getAdminState().equals(InventoryState.INSTALLED)){
						log.validationError("ipAddress.invalidNetworkStateForDeactivate", new Object[]{network.getAdminState()});
					}
				}
					
			}
		
		}
		super.validateActivate(ipList);
	}

	
	private void validateDeActivateSubnet(IPSubnet subnet) throws ValidationException {
		
		List<LifeCycleManaged> list = new ArrayList<LifeCycleManaged>(1);
		list.add(subnet);
		// The inherited deactivation check runs first. After it, an IP network gets the
		// network-wide host and subnet checks, and any other subnet gets the partition and host
		// checks.
		super.validateDeactivate(list, true);
		
		if (subnet.getIsIPNetwork() == true) {
			validateDeActivateIPNetwork(subnet);
		} 
		else
			validateDeActivateIPSubnet(subnet);
		
	}
	
	
	/**
	*
	* Validate subnets not partitioned 
	* Validate hosts not assigned or reserved
	* 
	* @param subnet
	* @throws ValidationException
	*/
	private void validateDeActivateIPSubnet(IPSubnet subnet) throws ValidationException {

		/* Subnet cannot be partitioned */
		if (IPv4AddressUtils.isPartitionedSubnet(subnet)) 
			log.validationException("ipsubnet.subnetsPartitioned",new ValidationException(), new Object[] {subnet.getAddressRange().getLowerValue() + "/" + subnet.getPrefixLength() });
			
		/* No hosts can be assigned */
		if (IPv4AddressUtils.hasAssignedHostsUnderSubnet(subnet)) 
			log.validationException("ipsubnet.hostsAssigned",new ValidationException(), new Object[] {subnet.getAddressRange().getLowerValue() + "/" + subnet.getPrefixLength() });
		
		 /* No hosts can be reserved */
		if (IPv4AddressUtils.hasReservedHostsUnderSubnet(subnet)) 
			log.validationException("ipsubnet.hostsReserved",new ValidationException(), new Object[] {subnet.getAddressRange().getLowerValue() + "/" + subnet.getPrefixLength() });
		
	}
	
	/**
	*
	* Validate hosts not assigned or reserved 
	* Validate subnets not assigned or reserved
	* 
	* @param subnet
	* @throws ValidationException
	*/
	private void validateDeActivateIPNetwork(IPSubnet subnet) throws ValidationException {

		/* No hosts can be assigned */
		if (IPv4AddressUtils.hasAssignedHostsUnderIPNetwork(subnet)) 
			log.validationException("ipsubnet.hostsAssignedUnderNetwork",new ValidationException(), new Object[] {subnet.getAddressRange().getLowerValue() + "/" + subnet.getPrefixLength() });
		
		 /* No hosts can be reserved */
		if (IPv4AddressUtils.hasReservedHostsUnderIPNetwork(subnet))
			log.validationException("ipsubnet.hostsReservedUnderNetwork",new ValidationException(), new Object[] {subnet.getAddressRange().getLowerValue() + "/" + subnet.getPrefixLength() });
		
		/* No subnets can be assigned */
		if (IPv4AddressUtils.hasAssignedSubnetsUnderIPNetwork(subnet)) 
			log.validationException("ipsubnet.subnetsAssignedUnderNetwork",new ValidationException(), new Object[] {subnet.getAddressRange().getLowerValue() + "/" + subnet.getPrefixLength() });
		
		/* No subnets can be reserved */
		if (IPv4AddressUtils.hasReservedSubnetsUnderIPNetwork(subnet)) 
			log.validationException("ipsubnet.subnetsReservedUnderNetwork",new ValidationException(), new Object[] {subnet.getAddressRange().getLowerValue() + "/" + subnet.getPrefixLength() });
		
	}

	
	

	/**
	 * Returns false on every path. Callers learn of a failed validation through
	 * FeedbackProviderImpl or a thrown LifeCycleConstraintViolationException. businessAction is
	 * cast to AssignmentAction for assignments and to ResourceAction for addresses, so it must
	 * match the entity type.
	 */
	public boolean preTransition(LifeCycleManaged entity, Object businessAction) {
		boolean result = false;		
		
		// These fields carry state from the process methods to the host-count step below.
		// Resetting them on each call keeps a previous transition's flags from applying to this
		// one.
		updateHostCount = false;
		ipResource = null;
		increment = false;
		
		 try
		 {

		 	if(entity == null){
		 		log.validationException("lifeCycle.invalidEntity",new IllegalArgumentException(), new Object[] {});
		 	}
		 	
		 	if(businessAction==null){
		 		log.validationException("lifeCycle.businessActionRequired",new IllegalArgumentException(), new Object[] {});
		 	}
		 	
		 	// A detached entity is replaced by its connected copy before any type checks, so the
		 	// process methods work on the connected object.
		 	if (isDetached(entity)) {
		 		entity=(LifeCycleManaged) connect((Persistent) entity);
		 	}
		 
		 	
		 	// An entity that is none of the three types gets no processing and no host-count
		 	// change.
		 	if (entity instanceof Assignment)
		 	{
		 		processIPResourceAssignment((Assignment) entity, businessAction);
		 	}
		 	else if (entity instanceof IPAddress)
			{
		 		processIPAddress((IPAddress) entity, businessAction);
			}
			else if (entity instanceof IPSubnet)
				{
				processIPSubnet((IPSubnet)entity, businessAction);
			}
			
			

		 	// Errors recorded by any validation end the call here, before any host count is
		 	// touched.
		 	if (FeedbackProviderImpl.hasErrors())
			{
				/* Return now before updating host count */
			 	return result;
			 }
		 	
		 	// Of the paths shown, only the IPv4 assignment path sets updateHostCount, so
		 	// ipResource is then an IPv4Address. Its available count goes up when increment is
		 	// true, which is the case for an address freed by cancel, expiry or completion.
		 	if (updateHostCount)
			 {
		 		//Update available host count
		 		if (ipResource instanceof IPv4Address){
					IPv4Address v4Address = (IPv4Address) ipResource;
					IPv4AddressUtils.updateAvailableHostCount(v4Address, increment);
					
				} else if(ipResource instanceof IPSubnet) {
					IPSubnet updatedSubnet = (IPSubnet)ipResource;
					// For a subnet, the subnet's maximum host count from getMaxHost is passed as a
					// decimal string. A null maximum leaves the count unchanged.
					BigInteger factor = IPNetworkManagerImpl.getMaxHost(updatedSubnet);
					
					if (factor != null)
						IPv4AddressUtils.updateAvailableHostCount(updatedSubnet, increment, factor.toString());
					
				}
			 }
			
		 }catch(LifeCycleConstraintViolationException lccve){
			 // Constraint violations propagate so the caller can block the transition. Any other
			 // exception is only logged, and the method returns false.
			 throw lccve;
		 }catch(Exception e){
			 log.error("",e, new Object[] {});
		 }
		
		return result;
		
	}
	
	
	private void processIPResourceAssignment(Assignment asmt, Object businessAction) throws Exception {

	 	 /*
	 	 Identify if transition frees the address, so the available host count goes up
	 	 */
		 ConsumableResource resource = asmt.getResource();
		
		 if (resource instanceof IPv4Address) {	
			 IPv4Address address  = (IPv4Address) resource;
			 ipResource = (ConsumableResource) address; 

			 // The address counts as freed in three cases: a pending assignment is cancelled, a
			 // transitional assignment expires, or a pending unassignment completes for a consumer
			 // that is not a Service. For a Service consumer, COMPLETE changes no count; the
			 // switch below sets a state expiry instead.
			 if (
				((AssignmentState.PENDING_ASSIGN.equals(asmt.getAdminState())) && (AssignmentAction.CANCEL.equals(businessAction)))
				|| ((AssignmentState.TRANSITIONAL.equals(asmt.getAdminState())) && (AssignmentAction.EXPIRE.equals(businessAction)))
				|| ((AssignmentState.PENDING_UNASSIGN.equals(asmt.getAdminState())) && (AssignmentAction.COMPLETE.equals(businessAction))
				&&
					(!(asmt.getConsumer() instanceof Service)))
				)
				{
				updateHostCount = true;
				increment = true;
				 
			 }
		 }
		 // && binds tighter than ||, so this block runs for any IPAddress, or for an IPSubnet that
		 // is not an IP network.
		 if (resource instanceof IPAddress || resource instanceof IPSubnet && !((IPSubnet) resource).getIsIPNetwork()) {
			 switch ((AssignmentAction) businessAction) {
				// The case labels are AssignmentAction constants, not this class's String fields
				// of the same names.
				case COMPLETE:	
					if(asmt.getConsumer() instanceof Service) {
						GregorianCalendar stateExpiry = new GregorianCalendar();
						// The expiry is the current time plus the configured number of days, with
						// 30 as the fallback. For example, a completion at noon with the fallback
						// expires at noon 30 days later, since adding to DATE keeps the time of
						// day.
						int durationInDays = SystemConfig.getInstance().getIntProperty("ip.defaultTransitionalStateExpiry", 30);
						stateExpiry.add(GregorianCalendar.DATE, durationInDays);
						asmt.setStateExpiry(stateExpiry.getTime());
					}  
					break;
				case EXPIRE:
					/* Auto complete on expiration */
					changeCurrentAssignmentOnConsumableResource(asmt, AssignmentAction.COMPLETE);
					break;
				default: 
					break;		
			 }
		 }
	}
	
	/**
	 * A business action other than ACTIVATE or DEACTIVATE, including any AssignmentAction, leaves
	 * the subnet unvalidated, but it is still stored as ipResource.
	 */
	private void processIPSubnet(IPSubnet subnet, Object businessAction) throws Exception {

		 /*
		 Validate activation or deactivation of the subnet
		 */
		
		 ipResource = (ConsumableResource) subnet;
	
		 if (businessAction instanceof ResourceAction && ((ResourceAction) businessAction == ResourceAction.ACTIVATE
		 	|| (ResourceAction) businessAction == ResourceAction.DEACTIVATE)) {
		 	 
			 if ((ResourceAction) businessAction == ResourceAction.ACTIVATE) {
						
				 validateActivateSubnet(subnet);
				 
				 // Returning on errors leaves the flags as preTransition reset them.
				 if (FeedbackProviderImpl.hasErrors())
				{
					 return;
				 }
				 
				 // updateHostCount stays false, so preTransition makes no host-count change for an
				 // activated subnet; increment only records the direction.
				 this.updateHostCount = false;
				 this.increment = true;
				
			 } else {
				 validateDeActivateSubnet(subnet);
			
				 if (FeedbackProviderImpl.hasErrors())
				 {
					 return;
				 }
				
				 if (!FeedbackProviderImpl.hasErrors())	{
					// A subnet with no available host count keeps the reset flags. Either way
					// updateHostCount ends false, and preTransition skips the host-count step.
					if (subnet.getAvailableHostCount() != null) {
						this.updateHostCount = false;
						this.increment = false;
		}
		}
			 }
		 }
	
	}
	
	
	/**
	 * Sets no host-count flags, so IP address transitions never change a count. businessAction is
	 * cast to ResourceAction without a type check, so it must be one.
	 */
	private void processIPAddress(IPAddress address, Object businessAction) throws Exception{

		/* Validations are applicable only for IP Address - network / subnet validations */
		 if (address instanceof IPAddress){
			 if ((ResourceAction) businessAction == ResourceAction.ACTIVATE
					 	|| (ResourceAction) businessAction == ResourceAction.DEACTIVATE) {
				
			 
				 List<IPAddress> list = new ArrayList<IPAddress>(1);
				 list.add(address);		
			 
			 	if ((ResourceAction) businessAction == ResourceAction.ACTIVATE) {
			 		validateActivateIPAddress(list);
			 				if (FeedbackProviderImpl.hasErrors())
					 			return;
			 	} else {
			 		// Deactivating an address uses only the inherited check. No parent or network
			 		// state is examined.
			 		super.validateDeactivate(list, true);
			 	}
			 	
			 }
		 }
		 
	
	}
	
}
