/*
 * Deletes custom objects together with their whole child trees after validating them. The entry
 * point attaches the objects and deletes their federation data. It then checks duplicate ids,
 * deletion rules and involvements, stopping whenever the feedback provider holds errors or
 * confirmations. Deletion is depth-first: each object's children are removed first, then the
 * object's involvements, its inventory group references and the object itself. Validation recurses
 * through children the same way, so a blocked descendant blocks its ancestor. The policy check
 * runs in a finally block on every path.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectCustomObjectRel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class CustomObjectDeleter extends CustomObjectMaintainer {

	/**
	 * Delete the list of Custom Objects.
	 * @param custObjects
	 * @throws ValidationException
	 */
	public void deleteCustomObjects(Collection<CustomObject> custObjects) throws ValidationException {
		try{
			
			if(!Utils.isEmpty(custObjects)) {
				custObjects = attach(custObjects);
			}
			
			FederationManager fm = PersistenceHelper.makeFederationManager();
			fm.deleteFederationData(custObjects);
			
			if(FeedbackProviderImpl.hasErrors()){
				return;
			}

			validateDuplicateIds(custObjects, "custom.idDuplicated");
			if(FeedbackProviderImpl.hasErrors()){
				return;
			}
			
			validateDeleteCustomObjects(custObjects);
			// Involvements are checked only after the delete rules pass. A pending confirmation
			// stops the delete just as an error does.
			if(!FeedbackProviderImpl.hasErrors()){
				validateCustomInvolvements(custObjects);
			}
			
			if(FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations()){
				return;
			}
				
			for(CustomObject co : custObjects) {
				processDeleteCustomObject(co);
			}
		} finally {
			//perform Policy checking
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	private void processDeleteCustomObject(CustomObject custObj)
			throws ValidationException {
		// Returns early for an object already reported deleted, for example a child reached
		// through its parent and again from the input list.
		if (isDeleted(custObj)) {
			return;
		}

		if(!Utils.isEmpty(custObj.getToCustomObjects())) {
			// Iterates over a copy, since the recursive deletes may change the live relationship
			// collection.
			List<CustomObjectCustomObjectRel> custObjRels = new ArrayList<CustomObjectCustomObjectRel>(custObj.getToCustomObjects());
			for(CustomObjectCustomObjectRel rel : custObjRels){
				processDeleteCustomObject(rel.getToCustomObject());
			}
		}
		
		ArrayList<CustomObject> co = new ArrayList<CustomObject>(1);
		co.add(custObj);
		deleteCustomInvolvements(co);
		PersistenceHelper.makeInventoryGroupManager().deleteInvGroupRefsForResource(custObj);
		deleteEntity(custObj);
	}
	
	/**
	 * Iterates over the list of Custom Objects and determines whether this object and all child objects
	 * can be deleted.
	 * @param custObjects
	 * @throws ValidationException
	 */
	public void validateDeleteCustomObjects(Collection<CustomObject> custObjects) throws ValidationException{

		if(Utils.isEmpty(custObjects)){
			log.validationException("custom.listIsNull", new IllegalArgumentException(), new Object[]{CustomObject.class.getName()});
		}
		
		//Make sure that the CustomObjects being deleted are not used by active consumers
		//or referenced by active configurations.
		validateActiveConsumers(custObjects);
		validateActiveConfigurationReferences(ActionType.DELETE, (Collection) custObjects);
		// Returns before the network node, network edge and party checks once the consumer or
		// configuration check has logged an error.
		if(FeedbackProviderImpl.hasErrors()){
            return;
        }

		validateCustomObjectNetworkNodes(custObjects);
		validateCustomObjectNetworkEdges(custObjects);
		for (CustomObject cObj : custObjects) {

			// can't delete anything which is party associated
			if (!Utils.isEmpty(cObj.getParty())) {
				String entityType = MessageResource.getMessage("instanceType." + cObj.getClass().getName(), new Object[]{});
				log.validationError("resource.delete.partyAssociationExists", new Object[] {entityType, cObj.getDisplayInfo()});
				// Stops at the first party-associated object, so later objects and their children
				// are not validated.
				return;
			} 
			// can validate the children object..
			if(!Utils.isEmpty(cObj.getToCustomObjects())) {
				ArrayList<CustomObject> children = new ArrayList<CustomObject>();
				for(CustomObjectCustomObjectRel rel : cObj.getToCustomObjects()) {
					children.add(rel.getToCustomObject());
				}

				// Recursion applies every check, including the consumer, configuration and network
				// checks, to each child and on down the tree.
				validateDeleteCustomObjects(children);
			}
		}
	}
}
