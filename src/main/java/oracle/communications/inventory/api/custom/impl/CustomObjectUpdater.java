/*
 * Updates existing custom objects and changes the held-by links between them. An update first runs
 * federation processing, then validates each object against its stored copy, and then writes each
 * object with every descendant reached through its child relations. Adding or removing children
 * refreshes the inputs and validates every child before it changes any relation. Problems are
 * recorded through the logger rather than thrown, and each public method checks
 * FeedbackProviderImpl.hasErrors before it goes on to write anything.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectCustomObjectRel;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class CustomObjectUpdater extends CustomObjectMaintainer {
	
	/**
	 * Returns null as soon as the federation step or validation has recorded errors, so nothing is
	 * written unless both pass. On success it returns the same collection after writing every
	 * object. The policy check in the finally block runs on every exit, including exceptions.
	 */
	public Collection<CustomObject> updateCustomObjects(Collection<CustomObject> custObjects) throws ValidationException {
		try {
			FederationManager fm = PersistenceHelper.makeFederationManager();
			fm.updateFederationData(custObjects);
			if (FeedbackProviderImpl.hasErrors())
				return null;
			validateUpdateCustomObjects(custObjects);
			if (FeedbackProviderImpl.hasErrors())
				return null;
			// Each object is written together with its whole subtree of children; see
			// processUpdateCustomObjects.
			for (CustomObject co : custObjects)
				processUpdateCustomObjects(co);
			return custObjects;
		} finally {
			RequestPolicyHelper.checkPolicy();		
		}
	}
	
	/**
	 * When the input is non-empty it is replaced by refreshed copies, and federation pre-update
	 * validation then runs on those copies. Returns null if that validation recorded errors,
	 * otherwise the refreshed collection.
	 */
	public Collection<CustomObject> validatePreUpdateCustomObjects(Collection<CustomObject> custObjects) throws ValidationException {
		try {
			//refresh objects
			if (!Utils.isEmpty(custObjects)) {
				custObjects = this.refresh(custObjects);
			}
			FederationManager fm = PersistenceHelper.makeFederationManager();
			fm.validatePreUpdateFederationData(custObjects);
			if (FeedbackProviderImpl.hasErrors())
				return null;
			return custObjects;
		}finally {
			RequestPolicyHelper.checkPolicy();		
		}
	}
	/**
	 * Walks child relations depth first. Each child takes its parent's validity period before it
	 * is visited, so the whole subtree ends up with the top object's period, and each child is
	 * written before its parent. For A holding B holding C, B and C both take A's period and the
	 * writes go C, B, A.
	 */
	private void processUpdateCustomObjects(CustomObject custObj) {
		for (CustomObjectCustomObjectRel rel : custObj.getToCustomObjects()) {
			CustomObject chObj = rel.getToCustomObject();
			chObj.setValidFor(custObj.getValidFor());
			processUpdateCustomObjects(chObj);	
		}
		updateEntity(custObj, false);
	}
	
	/**
	 * Compares each incoming object with its stored non-managed copy, loaded through the Finder. A
	 * missing id, an unknown id or a changed specification is reported and ends validation at
	 * once, so later objects in the collection are not checked. Otherwise characteristics are
	 * validated, the specification is swapped for a refreshed instance, and the held-by parents
	 * are compared.
	 */
	public void validateUpdateCustomObjects(Collection<CustomObject> custObjects) throws ValidationException {

		if (Utils.isEmpty(custObjects)) {
			log.validationException("custom.listIsNull", 
					new IllegalArgumentException(), new Object [] { CustomObject.class.getName() });
		}
		Finder f = PersistenceHelper.makeFinder();
		CustomObject oldCustObj = null;
		try {
			for (CustomObject neuCustObj : custObjects) {
				if (neuCustObj == null) {
					log.validationException("custom.isNull", 
							new IllegalArgumentException(), new Object [] { CustomObject.class.getName() });			
				}
				if (Utils.isEmpty(neuCustObj.getId())) {
					log.validationError("custom.idRequired", new Object[] { "Custom Object" });
					return;
				}
				oldCustObj = f.findNonManagedEntity(neuCustObj);
				if (oldCustObj == null) {
					log.validationError("custom.notFoundById", new Object[] { "Custom Object", neuCustObj.getId() });			
					return;
				}
				if (!oldCustObj.getId().equals(neuCustObj.getId()))
					log.validationError("custom.idImmutable", new Object[] { oldCustObj.getId(), "Custom Object" });
				// These names are used only in the error messages; the checks below compare the
				// specification objects themselves.
				String oldSpecName = (oldCustObj.getSpecification() == null) ? null : oldCustObj.getSpecification().getName();
				String neuSpecName = (neuCustObj.getSpecification() == null) ? null : neuCustObj.getSpecification().getName();

				// A specification can be neither added nor removed, so exactly one side being null
				// is rejected.
				if ((oldCustObj.getSpecification() == null && neuCustObj.getSpecification() != null) ||
					(oldCustObj.getSpecification() != null && neuCustObj.getSpecification() == null)) {
					log.validationError("custom.specUpdateProhibited", 
							new Object[] { oldSpecName, neuSpecName, neuCustObj.getDisplayInfo() });
					return;	
				}							
				// When both sides have a specification they must be equal, so the specification
				// itself can never be switched.
				if (oldCustObj.getSpecification() != null && neuCustObj.getSpecification() != null &&
						!oldCustObj.getSpecification().equals(neuCustObj.getSpecification())) {
					log.validationError("custom.specUpdateProhibited", 
							new Object[] { oldSpecName, neuSpecName, neuCustObj.getDisplayInfo() });
					return;	
				}
				if (neuCustObj.getSpecification() != null) {
					// Characteristics are validated only for objects that have a specification.
					this.getCharacteristicManager().validate((CharacteristicExtensible) neuCustObj);
					neuCustObj.setSpecification(refresh(neuCustObj.getSpecification()));
				}
				validateHeldBy(oldCustObj, neuCustObj);
			}
		} finally {
			// Closes the finder on every exit, including the early returns inside the loop.
			if (f != null) {
				f.close();
			}
		}	
	}
	/**
	 * Runs only when the caller populated the parent relations on the new object; otherwise the
	 * stored parents are left untouched. Both sides empty passes. Differing non-zero counts fail.
	 * Otherwise every stored parent's oid must appear among the new parents. Example: stored {P}
	 * and new {} fails because P finds no match, while stored {} and new {Q} passes because there
	 * is nothing to match.
	 */
	private void validateHeldBy(CustomObject oldCustObj, CustomObject neuCustObj) {
		if (!neuCustObj.isPopulated(CustomObject._fromCustomObjects.getFieldName()))
			return;
		if (Utils.isEmpty(oldCustObj.getFromCustomObjects()) && Utils.isEmpty(neuCustObj.getFromCustomObjects()))
			return;		
		if (!Utils.isEmpty(oldCustObj.getFromCustomObjects()) && !Utils.isEmpty(neuCustObj.getFromCustomObjects()) &&
				oldCustObj.getFromCustomObjects().size() != neuCustObj.getFromCustomObjects().size()) {
			try {
				// Any ValidationException from the logger is printed and not rethrown, so this
				// method returns normally.
				log.validationError("custom.parentChangeProhibited", 
						new Object[] { "Custom Object", neuCustObj.getDisplayInfo() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}

		//verify HeldBy hierarchy is identical
		for (CustomObjectCustomObjectRel oldRel : oldCustObj.getFromCustomObjects()) {
			boolean matches = false;
			for (CustomObjectCustomObjectRel newRel : neuCustObj.getFromCustomObjects()) {
				// Parents are matched by oid, not by entity equality.
				if (oldRel.getFromCustomObject().getOid().equals(newRel.getFromCustomObject().getOid())) {
					matches = true;              
					break;
				}
			}
			if (!matches) {
				try {
					log.validationError("custom.parentChangeProhibited", 
							new Object[] { "Custom Object", neuCustObj.getDisplayInfo() });
				} catch (ValidationException e) {
					e.printStackTrace();
				}
				return;
			}
		}		
	}
	
	/**
	 * Associates CustomObjects one level down the hierarchy under a parent.
	 * @param parentCustObj it's the parent of the relationship.
	 * @param childCustObjs a collection of Custom Object objects to be added to the relationship.
	 * @return the parent Custom Object object
	 */
	public CustomObject addCustomObjectsToCustomObject(CustomObject parentCustObj, Collection<CustomObject> childCustObjs) throws ValidationException {
		// Refreshes only when both a parent and at least one child are given.
		if (parentCustObj != null && !Utils.isEmpty(childCustObjs)) {
			//refresh objects
			parentCustObj = this.refresh(parentCustObj);
			childCustObjs = this.refresh(childCustObjs);			
		}
		if(!validateCustomObjectExists(parentCustObj)) {
			return null;
		}
		
		// Every child is validated before any relation is created, so a single bad child blocks
		// the whole batch through the hasErrors check below.
		for (CustomObject obj : childCustObjs) {
			validateAddCustomObjectToCustomObject(parentCustObj, obj);
		}
		
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		
		processAddCustomObjectsToCustomObject(parentCustObj, childCustObjs);
		
		return parentCustObj;

	}
	
	/**
	 * Creates one relation per child, with the parent as the from side and the child as the to
	 * side. This matches how getToCustomObjects and getFromCustomObjects are read elsewhere in
	 * this class.
	 */
	private void processAddCustomObjectsToCustomObject(CustomObject parentCustObj, Collection<CustomObject> childCustObjs) throws ValidationException {

		for (CustomObject custObj: childCustObjs) {
			CustomObjectCustomObjectRel cocoRel = this.makeEntity(CustomObjectCustomObjectRel.class);
			cocoRel.setToCustomObject(custObj);
			cocoRel.setFromCustomObject(parentCustObj);
			this.createEntity(cocoRel);
		}		
	}
	
	/**
	 * Checks, in this order: the child fails the existence check; the child has the parent's id;
	 * the child already has a parent; an installed child goes under an end-of-life parent; an
	 * activated child goes under a non-activated parent; the child is already an ancestor of the
	 * parent. The first four checks return after reporting. The activation check's logger call has
	 * no try block, so any ValidationException it raises leaves this method.
	 */
	private void validateAddCustomObjectToCustomObject(CustomObject parentCustObj, CustomObject childObj) throws ValidationException {
		
		if(!validateCustomObjectExists(childObj)) {
			return;
		}
		
		if (parentCustObj.getId().equals(childObj.getId())) {
			try {
				log.validationError("custom.cannotHoldItself", new Object[] { "Custom Object", parentCustObj.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}		
		
		if (!Utils.isEmpty(childObj.getFromCustomObjects())) {
			try {
				log.validationError("custom.parentExists", new Object[] { "Custom Object", childObj.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;			
		}		
		
		if (childObj.getAdminState() == InventoryState.INSTALLED && parentCustObj.getAdminState() == InventoryState.END_OF_LIFE) {
			try {
				log.validationError("custom.inactiveParent", new Object[] { "Custom Object", parentCustObj.getDisplayInfo() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}			
			return;			
		}

		// An activated child cannot be placed under a parent that is not activated
		if (!super.isActivated(parentCustObj) && super.isActivated(childObj)) {
			log.validationError("custom.inactiveParent", 
					new Object[] { childObj.getDisplayInfo(), parentCustObj.getDisplayInfo() });
		}		
		
		//Circular check.
		Collection<CustomObject> result = new ArrayList<CustomObject>();
		// Gathers the parent's ancestors; if the child is among them, linking it under the parent
		// would close a loop. Example: R holds G, which holds P; adding R under P finds R in [G,
		// R].
		result = fetchCustomObjectsUp(parentCustObj, result);
		
		if (result.contains(childObj)) {
			log.error("custom.childParentCircularRelation", 
					new Object[] { "Custom Object", childObj.getId(), parentCustObj.getId() });					
			return;
		}
		
	}
	
	/**
	 * Climbs through the first parent relation of each object, appending ancestors nearest first,
	 * and stops at an object with no parent. The starting object itself is never added, which is
	 * why the self-hold case is checked separately by id. Following only the first relation fits
	 * validateAddCustomObjectToCustomObject, which rejects a child that already has a parent.
	 */
	private Collection<CustomObject> fetchCustomObjectsUp(CustomObject parentObj, Collection<CustomObject> result) {
		Collection<CustomObjectCustomObjectRel> cocoRel = parentObj.getFromCustomObjects();
		if (Utils.isEmpty(cocoRel))
			return result;
		CustomObject device = parentObj.getFromCustomObjects().iterator().next().getFromCustomObject();		
		result.add(device);
		fetchCustomObjectsUp(device, result);
		return result;
	}	
	
	/**
	 * Disassociates CustomObjects from a parent.
	 * @param parentCustObj is the parent of the relationship.
	 * @param childCustObj a collection of Custom Object objects to be removed from the relationship.
	 * @return the parent Custom Object object
	 */
	public CustomObject removeCustomObjectsFromCustomObject(CustomObject parentCustObj, 
			Collection<CustomObject> childCustObj) {
		if (parentCustObj != null && !Utils.isEmpty(childCustObj)) {
			//refresh objects
			parentCustObj = this.refresh(parentCustObj);
			childCustObj = this.refresh(childCustObj);			
		}
		if(!validateCustomObjectExists(parentCustObj)) {
			return null;
		}	
		
		// All children are validated first, and relations are deleted only when no errors were
		// recorded.
		for (CustomObject chObj : childCustObj) {
			validateRemoveCustomObjectsFromCustomObject(parentCustObj, chObj);
		}
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		// Deletes every held-by relation of each child. Validation has confirmed that the child's
		// first such relation points at this parent.
		for (CustomObject chObj : childCustObj) {
			deleteEntity(chObj.getFromCustomObjects());
		}
		return parentCustObj;
	}
	
	/**
	 * Reports a child that has no parent, or whose first parent relation points to a different
	 * object. The relations are first reloaded into a new HashSet on the child, so both this check
	 * and the later deletion work on current data rather than on what the caller passed in.
	 */
	private void validateRemoveCustomObjectsFromCustomObject(CustomObject parentObj, CustomObject chObj) {
		
		if(!validateCustomObjectExists(chObj)) {
			return;
		}		
		
		chObj.setFromCustomObjects(new HashSet<CustomObjectCustomObjectRel>(refresh(chObj.getFromCustomObjects())));
		if (Utils.isEmpty(chObj.getFromCustomObjects())) {
			try {
				log.validationError("custom.notParented", 
						new Object[] { "Custom Object", chObj.getId(), parentObj.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}

		//verify there is a held by relation with this parent
		CustomObjectCustomObjectRel rel = chObj.getFromCustomObjects().iterator().next();
		
		// Compares the parent entities with equals, unlike the oid comparison in validateHeldBy.
		if (!rel.getFromCustomObject().equals(parentObj)) {
			try {
				log.validationError("custom.notParented", 
						new Object[] { "Custom Object", chObj.getId(), parentObj.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}		
		}
	}

}
