/*
 * Creates network address domains in a fixed order. It validates them all, runs the PRE
 * referenced-entity phase for CREATE, creates each domain through createEntity, then runs the POST
 * phase. After validation it stops on errors only, and after each referenced-entity phase it stops
 * on errors or confirmations from FeedbackProviderImpl, returning an empty list.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;

public class NetworkAddressDomainCreator extends NetworkAddressDomainMaintainer {
	
	public List<NetworkAddressDomain> createNetworkAddressDomains(final Collection<NetworkAddressDomain> domains) throws ValidationException 
	{	
	    if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Domain Creator createNetworkAddressDomains" );
		}
		// validate for all initial errors
	    validateNetworkAddressDomains(domains, false);
		if (FeedbackProviderImpl.hasErrors()) 
		{
			return Collections.emptyList();
		}
		
		// Referenced Entities phase pre
		processForReferencedEntities(domains, OperationPhase.PRE, OperationType.CREATE );
        // Confirmations halt here as well as errors, so nothing is created until the caller
        // resolves them.
        if(FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations()) 
        {
        	return Collections.emptyList();
        } 
	    
        // process create
	    List<NetworkAddressDomain> returnColl = processCreateNetworkAddressDomains(domains);
	    
	    // Referenced Entities phase post
	    processForReferencedEntities(domains, OperationPhase.POST, OperationType.CREATE );
        // The domains have already been created by this point, yet an error or confirmation from
        // the POST phase still returns an empty list rather than the created domains.
        if(FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations()) 
        {
        	return Collections.emptyList();
        } 
        
	    return returnColl; 
	}

	private List<NetworkAddressDomain> processCreateNetworkAddressDomains(final Collection<NetworkAddressDomain> domains) {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Domain Creator processCreateNetworkAddressDomains" );
		}
		// The result keeps the input order, with one created entity per domain.
		final List<NetworkAddressDomain> newObjs = new ArrayList<NetworkAddressDomain>(domains.size());
		for(final NetworkAddressDomain domain : domains) 
		{
			newObjs.add(createEntity(domain));
		}
		return newObjs;
	}
	
}
