/*
 * Deletes network address domains. It reattaches the given domains with connect, checks that each
 * is non-null and found in storage, runs the PRE referenced-entity phase for DELETE, deletes each
 * through deleteEntity, then runs the POST phase. Problems are recorded in FeedbackProviderImpl,
 * and any error or confirmation after validation or the PRE phase returns before any domain is
 * deleted.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.Collection;

import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class NetworkAddressDomainDeleter extends NetworkAddressDomainMaintainer{

	
	public void deleteNetworkAddressDomains(final Collection<NetworkAddressDomain> domains) throws ValidationException 
	{
	    if (log.isDebugEnabled()) {
            log.debug("", "IN Network Address Domain Deleter deleteNetworkAddressDomains");
        }
		// connect objects if they were detached
        Collection<NetworkAddressDomain> coList = domains;
		// connect is skipped for an empty collection, which leaves validation to report the empty
		// list.
		if(!Utils.isEmpty(coList)) 
		{
			coList = connect(coList);
		}
		
		// step 1 : validate for all errors
		validateDeleteNetworkAddressDomains(coList);
		// This check turns validation findings into an early return before any domain is touched.
		if(FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations()) 
		{
			return;
		}

		// step 2 :Referenced Entities phase pre
		processForReferencedEntities(coList, OperationPhase.PRE, OperationType.DELETE );
		if(FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations()) 
		{
			return;
		}

		// step 3 : process delete of all network address domains 
		for(final NetworkAddressDomain domain : coList) 
		{
			processDeleteNetworkAddressDomain(domain);
		}
		
		// step 4 : Referenced Entities phase post
		processForReferencedEntities(coList, OperationPhase.POST, OperationType.DELETE );
		if(FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations()) 
		{
			return;
		}
	}

	/**
	 * Deletion happens one domain at a time through the inherited deleteEntity, and every domain
	 * is deleted before the POST phase runs.
	 */
	private void processDeleteNetworkAddressDomain(NetworkAddressDomain domain) throws ValidationException {
	    if (log.isDebugEnabled()) {
            log.debug("", "IN Network Address Domain Deleter processDeleteNetworkAddressDomain");
        }
		deleteEntity(domain);
	}

	private void validateDeleteNetworkAddressDomains(Collection<NetworkAddressDomain> domains) throws ValidationException {
		if (log.isDebugEnabled()) {
            log.debug("", "IN Network Address Domain Deleter validateDeleteNetworkAddressDomains");
        }
		if (Utils.isEmpty(domains)) {
			log.validationException("networkAddressDomain.listIsNull", new IllegalArgumentException(), NetworkAddressDomain.class.getName());
		}

		// One finder serves every lookup in the loop and is closed in finally, even when a lookup
		// or a report throws.
		Finder f = PersistenceHelper.makeFinder();
		try {
			for (final NetworkAddressDomain domain : domains) 
			{
				if (domain == null) {
					log.validationException("networkAddressDomain.isNull", new IllegalArgumentException(), NetworkAddressDomain.class.getName());
				}
				// The domain is looked up as a non-managed entity, and a null result is reported
				// as doesNotExist.
				NetworkAddressDomain oldDomain = f.findNonManagedEntity(domain);
				if (oldDomain == null) {
					log.validationException("networkAddressDomain.doesNotExist", new IllegalArgumentException(), NetworkAddressDomain.class.getName());
				}
			}
		}
		finally
		{
			if(f != null) {
				f.close();
			}
		}
	}	
}
