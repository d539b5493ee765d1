package oracle.communications.inventory.api.networkaddress.impl;

import java.util.Collection;
import java.util.Collections;

import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This class handles functionality related to updating Network Address Domain entities. 
 *
 */
public class NetworkAddressDomainUpdater extends NetworkAddressDomainMaintainer {
    
    /**
     * Update Network Address Domain collection.
     *
     * @param networkAddressDomainCollection  the collection of network address domains to update
     * 
     * @return the updated network address domains if the operation was successful. Returns an empty collection otherwise.
     * @throws ValidationException ValidationException
     */
    public Collection<NetworkAddressDomain> updateNetworkAddressDomains(Collection<NetworkAddressDomain> networkAddressDomainCollection)
            throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", "IN Network Address Domain Updater updateNetworkAddressDomains");
        }

        //PHASE 1: Validate

        //validate Entities
        validateUpdateNetworkAddressDomains(networkAddressDomainCollection);
        // Validation reports problems through FeedbackProviderImpl. Any error returns an empty
        // list before any domain is changed.
        if (FeedbackProviderImpl.hasErrors()) {
            return Collections.EMPTY_LIST;
        }

        //PHASE 2: Pre referenced entities operation
        
        processForReferencedEntities(networkAddressDomainCollection, OperationPhase.PRE, OperationType.UPDATE);
        
        // A pending confirmation stops the update just like an error, so nothing is updated until
        // the caller resolves it.
        if (FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations()) {
            return Collections.EMPTY_LIST;
        }
        
        //PHASE 3: Processing

           // do the update
           for (NetworkAddressDomain networkAddressDomain : networkAddressDomainCollection) {
                 processUpdateNetworkAddressDomains(networkAddressDomain);
           }
        
        //PHASE 4: Post referenced entities operation
        
        processForReferencedEntities(networkAddressDomainCollection, OperationPhase.POST, OperationType.UPDATE);
        
        // By this point updateEntity has already run for every domain. An error or confirmation
        // from the POST phase still makes the caller get an empty list.
        if (FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations()) {
            return Collections.EMPTY_LIST;
        }

        // The same collection instance the caller passed in is returned.
        return networkAddressDomainCollection;
    }
    
    /**
     * Update Network Address Domain
     *
     * @param networkAddressDomain the network address domain to update
     */
    private void processUpdateNetworkAddressDomains(NetworkAddressDomain networkAddressDomain) {
        if (log.isDebugEnabled()) {
            log.debug("", "IN Network Address Domain Updater processUpdateNetworkAddressDomains");
        }
        updateEntity(networkAddressDomain, false);
        
    }
    
    /**
     * Validates the network address domains to be updated.
     *
     * @param networkAddressDomains the network address domains to validate
     * @throws ValidationException ValidationException
     */
    private void validateUpdateNetworkAddressDomains(Collection<NetworkAddressDomain> networkAddressDomains)
            throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", "IN Network Address Domain Updater validateUpdateNetworkAddressDomains");
        }

        //VALIDATION:
        // 1. The list is not empty and none of its elements are null
        if (Utils.isEmpty(networkAddressDomains)) {
            // A null or empty collection is reported under the listIsNull key.
            log.validationException("networkAddressDomain.listIsNull", new IllegalArgumentException(), NetworkAddressDomain.class.getName());
        }
        
        // The finder is closed in the finally block, so it is released even when a validation call
        // throws.
        Finder finder = PersistenceHelper.makeFinder();
        
        try {
            NetworkAddressDomain oldNetworkAddressDomain = null;
            for(NetworkAddressDomain newNetworkAddressDomain : networkAddressDomains) {
                if(newNetworkAddressDomain == null) {
                    log.validationException("networkAddressDomain.isNull", new IllegalArgumentException(), NetworkAddressDomain.class.getName());
                }

                // Loads the stored copy of the domain so its spec and name can be compared with
                // the incoming values.
                oldNetworkAddressDomain = finder.findNonManagedEntity(newNetworkAddressDomain);
                NetworkAddressDomainSpec oldSpec = oldNetworkAddressDomain.getSpecification();
                NetworkAddressDomainSpec newSpec = newNetworkAddressDomain.getSpecification();
                
                boolean checkDuplicatedDomain;
                
                // 2.  The spec cannot be changed
                if (!oldSpec.equals(newSpec)) {
                    // Changing the specification of an existing domain is never allowed.
                    log.validationException("networkAddressDomain.specCannotBeChanged", new ValidationException(), null);
                }
                
                //3.  If name is changed then validate uniqueness
                String oldNetworkAddressDomainName = oldNetworkAddressDomain.getName();
                String newNetworkAddressDomainName = newNetworkAddressDomain.getName();
                // A null new name counts as changed, because equals returns false for null.
                boolean nameIsChanged = !oldNetworkAddressDomainName.equals(newNetworkAddressDomainName);
                if (nameIsChanged) {
                    checkDuplicatedDomain = false;
                    // Both branches validate the whole collection, not just this element. A
                    // collection of n domains is therefore validated n times.
                    validateNetworkAddressDomains(networkAddressDomains, checkDuplicatedDomain);
               }else{
                    checkDuplicatedDomain = true;
                    validateNetworkAddressDomains(networkAddressDomains, checkDuplicatedDomain);
               }
            }
        } finally {
                if (finder != null) {
                    finder.close();
                }
        }
    }
}
