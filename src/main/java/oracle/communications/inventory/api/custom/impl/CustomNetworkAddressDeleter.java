package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomNetworkAddressCustomNetworkAddressRel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class CustomNetworkAddressDeleter extends CustomMaintainer {

    /**
     * Delete the custom network address
     *
     * @param custNetAddrs The list of custom network address to delete
     * @throws ValidationException
     */
    public void deleteCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddrs) throws ValidationException {
        // Federation data is removed before attach, validation and deletion. Each later stage
        // stops at the first logged error, and the policy check always runs in finally.
        try {
            FederationManager fm = PersistenceHelper.makeFederationManager();
            fm.deleteFederationData(custNetAddrs);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            // Only a non-empty list is attached. A null or empty list goes on to validation, which
            // reports it.
            if (!Utils.isEmpty(custNetAddrs)) {
            	 custNetAddrs = attach(custNetAddrs);
            }

            validateDuplicateIds(custNetAddrs, "custom.idDuplicated", "Custom Network Address");

            //if there are errors in the transaction logged in the feedback so far don't continue
            if (FeedbackProviderImpl.hasErrors()) {
                return; //Nothing to do here - return
            }

            validateDeleteCustomNetworkAddress(custNetAddrs);

            //if there are errors in the transaction logged in the feedback so far don't continue
            if (FeedbackProviderImpl.hasErrors()) {
                return; //Nothing to do here - return
            }
            for (CustomNetworkAddress custNetAddr : custNetAddrs) {
                processDeleteNetworkAddress(custNetAddr);
            }
        } finally {
        	RequestPolicyHelper.checkPolicy();
        }
    }

	/**
	 * Method delete CustomNetworkAddress.
	 *
	 * @param custNetAddr The Custom Network Address.
	 * @throws ValidationException
	 */
	private void processDeleteNetworkAddress(CustomNetworkAddress custNetAddr) throws ValidationException {
		// Already-deleted entities are skipped, so a child reached through two parents, or listed
		// in the batch and also as a child, is deleted once.
		if (isDeleted(custNetAddr)) {
			return;
		}

		// Children are deleted depth-first before their parent. The relation set is copied so the
		// loop does not walk a collection that child deletion may change.
		if(!Utils.isEmpty(custNetAddr.getToCustomNetworkAddresses())){
			List<CustomNetworkAddressCustomNetworkAddressRel> custNetAddRels = new ArrayList<CustomNetworkAddressCustomNetworkAddressRel> (custNetAddr.getToCustomNetworkAddresses());
			for(CustomNetworkAddressCustomNetworkAddressRel rel : custNetAddRels){
				processDeleteNetworkAddress(rel.getToCustomNetworkAddress());
			}
		}

		// First, delete inventory involvements
		ArrayList<CustomNetworkAddress> co = new ArrayList<CustomNetworkAddress>(1);
		// Involvements go first, then inventory group references, then the entity itself.
		co.add(custNetAddr);
		deleteCustomInvolvements(co);

		// Then delete the inventory group references
		PersistenceHelper.makeInventoryGroupManager().deleteInvGroupRefsForResource(custNetAddr);

		//Last, delete the entity
		deleteEntity(custNetAddr);
	}

    /**
     * validate if we can delete the custom network address
     *
     * @param custNetAddrs The list of custom network address to validate
	 */
    public void validateDeleteCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddrs) {
        // An empty list ends in a logged error and an early return rather than a thrown exception.
        if (Utils.isEmpty(custNetAddrs)) {
            try {
                log.validationException("custom.listIsNull", new IllegalArgumentException(), CustomNetworkAddress.class.getName());
            } catch (ValidationException e) {
                log.error("", e);
                return;
            }
        }


		// With forUpdate left false, active consumers log the delete-prohibited message.
		validateActiveConsumers(custNetAddrs);

        validateActiveConfigurationReferences(ActionType.DELETE, custNetAddrs);

        //if there are errors in the transaction logged in the feedback so far don't continue
        if (FeedbackProviderImpl.hasErrors()) {
            return; //Nothing to do here - return
        }
        
        // The network node check runs only once the consumer and configuration checks have passed.
        validateCustomNetworkAddressNetworkNode(custNetAddrs);

        for(CustomNetworkAddress custNetAddr : custNetAddrs){
        	// The first address with a party association stops validation. Later addresses and
        	// their children are not checked.
        	if(!Utils.isEmpty(custNetAddr.getParty())){
				String entityType = MessageResource.getMessage("instanceType."+custNetAddr.getClass().getName());

				log.error("resource.delete.partyAssociationExists", entityType, custNetAddr.getDisplayInfo());
                return;
        	}

			// Children are checked recursively with the same rules, so one blocked descendant
			// blocks the whole delete.
			if(!Utils.isEmpty(custNetAddr.getToCustomNetworkAddresses())){
				ArrayList<CustomNetworkAddress> children = new ArrayList<CustomNetworkAddress>();
				for(CustomNetworkAddressCustomNetworkAddressRel rel : custNetAddr.getToCustomNetworkAddresses()){
					children.add(rel.getToCustomNetworkAddress());
				}
				validateDeleteCustomNetworkAddress(children);
			}
        }


    }

    protected void validateCustomNetworkAddressNetworkNode(Collection<CustomNetworkAddress> custNetAddrs){
    	for(CustomNetworkAddress custNetAddr : custNetAddrs){
    		Collection nodeRels = new ArrayList<>();
    		nodeRels = custNetAddr.getNetworkNodes();
			// Addresses with no network nodes, null or empty, pass this check.
			if (nodeRels != null && !Utils.isEmpty(nodeRels)) {
				log.error("custom.deleteCustomNetworkAddressRelatedNetworkNodes", custNetAddr.getDisplayInfo());
			}
    	}
    }

}
