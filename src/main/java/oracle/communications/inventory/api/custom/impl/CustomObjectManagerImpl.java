/*
 * Manages custom objects by handing the create, update, delete, find and parent/child relationship
 * work to the CustomObjectCreator, CustomObjectUpdater, CustomObjectDeleter and
 * CustomObjectRetriever helpers, and keeps activation and deactivation logic here.
 * createCustomObjects, updateCustomObjects and the single-entity transition do not call their
 * bodies directly: each builds an AspectJ join point and passes it to a static advice method,
 * which asks an ExtensionRuleMediator for BEFORE, INSTEAD and AFTER rule sets and runs the body
 * between them. Activation and deactivation widen the given objects to every descendant reached
 * through their to-relationships. Each validation stage checks the shared FeedbackProviderImpl
 * error state and returns early once errors exist, so later stages never run on a failed request.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectCharacteristic;
import oracle.communications.inventory.api.entity.CustomObjectCustomObjectRel;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CustomObjectManagerImpl extends BaseInvManager implements CustomObjectManager {
	
	/**
	 * Assigned in the static block after the join point static parts are built, so it is set
	 * before any constructor reads it.
	 */
	private static Log log;    
	/**
	 * Read once per instance in the constructor, so a log level change made later is not seen by
	 * managers that already exist.
	 */
	private final boolean debugEnabled;
	/**
	 * Static descriptions of the three intercepted methods, built once in initJoinPoints and
	 * reused by Factory.makeJP on every call to pair them with the current target and arguments.
	 */
	private static JoinPoint.StaticPart createStaticPart;
	private static JoinPoint.StaticPart updateStaticPart;
	private static JoinPoint.StaticPart transitionStaticPart;

    static {
    	initJoinPoints();
    	log = LogFactory.getLog(CustomObjectManagerImpl.class);
    }

    public CustomObjectManagerImpl() {
    	// Caches the debug check so the complete* methods can skip building their debug message
    	// strings when debug is off.
    	this.debugEnabled = log.isDebugEnabled();
    }

    public CustomObject addCustomObjectsToCustomObject(CustomObject parentCustObj,
    		Collection<CustomObject> childCustObjs)
    		throws ValidationException {
    	  		
    	// The inherited uniqueness check on the id attribute runs on the children before the
    	// updater touches the parent.
    	this.validateUniqueAttribute(childCustObjs, "id");
    	CustomObjectUpdater cou = new CustomObjectUpdater();
    	return cou.addCustomObjectsToCustomObject(parentCustObj, childCustObjs);
    }
    
	public List<CustomObject> createCustomObjects(Collection<CustomObject> custObjects) throws ValidationException {
		// The join point carries this object as both this and target, plus the argument, so rule
		// sets can read them; the null fills the unused AroundClosure slot, and the raw cast is
		// needed because the advice returns Object.
		JoinPoint point = Factory.makeJP(createStaticPart, this, this, custObjects);
		return (List) createCustomObjectsAdvice(this, custObjects, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createStaticPart);
	}
	
	public void deleteCustomObjects(Collection<CustomObject> custObjects) throws ValidationException {
		// Deletion goes straight to the deleter, with no uniqueness check and no extension rule
		// sets.
		CustomObjectDeleter cod = new CustomObjectDeleter();
		cod.deleteCustomObjects(custObjects);
	}

	public List<CustomObject> findCustomObjects(CustomObjectSearchCriteria criteria)
			throws ValidationException {
		CustomObjectRetriever cor = new CustomObjectRetriever();
		return cor.findCustomObjects(criteria);
	}
	
	/**
	 * @see oracle.communications.inventory.api.custom.CustomObjectManager#makeCustomObject()
	 */
    public CustomObject makeCustomObject() throws ValidationException {
    	// Entity creation goes through the inherited makeEntity rather than a constructor.
    	return makeEntity(CustomObject.class);
    }

    /**
     * @see oracle.communications.inventory.api.custom.CustomObjectManager#makeCustomObjectCharacteristic()
     */
    public CustomObjectCharacteristic makeCustomObjectCharacteristic() throws ValidationException {
    	return makeEntity(CustomObjectCharacteristic.class);
    }

	/**
	 * @see oracle.communications.inventory.api.custom.CustomObjectManager#makeCustomObjectSearchCriteria()
	 */
	public CustomObjectSearchCriteria makeCustomObjectSearchCriteria() {
		// Unlike the other factory methods, this returns a new criteria implementation directly
		// and throws nothing.
		return new CustomObjectSearchCriteriaImpl();
	}

    public CustomObject removeCustomObjectsFromCustomObject(CustomObject parentCustObj,
    		Collection<CustomObject> childCustObj)
    		throws ValidationException {
    	// Unlike addCustomObjectsToCustomObject, no uniqueness check runs on the children before
    	// they are removed.
    	CustomObjectUpdater cou = new CustomObjectUpdater();
    	return cou.removeCustomObjectsFromCustomObject(parentCustObj, childCustObj);
    }
    
    public Collection<CustomObject> updateCustomObjects(Collection<CustomObject> custObjects)
    		throws ValidationException {
		// Same routing as createCustomObjects, but with the update static part, so rule sets are
		// looked up for updateCustomObjects.
		JoinPoint point = Factory.makeJP(updateStaticPart, this, this, custObjects);
		return (Collection) updateCustomObjectsAdvice(this, custObjects, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, updateStaticPart);
    }
    
    public Collection<CustomObject> validatePreUpdateCustomObjects(Collection<CustomObject> custObjects) throws ValidationException {
    	// Delegates to the updater's pre-update validation only; nothing is persisted here.
    	CustomObjectUpdater cou = new CustomObjectUpdater();
    	return cou.validatePreUpdateCustomObjects(custObjects);
    }
    
    public Collection<CustomObjectSpecification> getAllCustomObjectSpecifications() throws ValidationException {
    	// Results are copied into a new list so the caller's collection does not depend on the
    	// finder, which is closed before returning.
    	Collection<CustomObjectSpecification> result = new ArrayList<CustomObjectSpecification>();
    	Finder finder = null;
    	try {
    		finder = PersistenceHelper.makeFinder();
    		finder.setResultClass(CustomObjectSpecification.class);
    		// Specifications come back sorted by name in ascending order.
    		finder.addAscendingOrdering("name");
    		Collection<CustomObjectSpecification> specs = (Collection<CustomObjectSpecification>)finder.findMatches();
    		result.addAll(specs);
    		
    	} finally {
    		// The finder is closed even if findMatches throws; the null check covers makeFinder
    		// failing before assignment.
    		if (finder != null) {
    			finder.close();
    		}
   		}
    	return result;
    }
    
	/**
	 * @see oracle.communications.inventory.api.custom.CustomObjectManager#completeDelete(oracle.communications.inventory.api.entity.CustomObject)
	 */
	public void completeDelete(CustomObject customObject)
			throws BusinessInteractionCompleteException, ValidationException {
		// The current business interaction is captured so the finally block can switch back to it
		// after validating in the null context.
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteractionManager biMgr = null;

		try {
			biMgr = PersistenceHelper.makeBusinessInteractionManager();

			biMgr.switchContext((String) null, null);


			if (debugEnabled) {
				log.debug("", new Object[] {"Validate complete delete CustomObject: " + customObject});
			}
			
			CustomObjectDeleter cod = new CustomObjectDeleter();
			// The deleter takes collections, so the single object is wrapped in a one-element
			// list.
			Collection<CustomObject> coList = new ArrayList<CustomObject>(1);
			coList.add(customObject);
			cod.validateDeleteCustomObjects(coList);
			
		} finally {
			biMgr.switchContext(bi, null);
		}
	}

	/**
	 * @see oracle.communications.inventory.api.custom.CustomObjectManager#completeCreate(oracle.communications.inventory.api.entity.CustomObject)
	 */
	public void completeCreate(CustomObject customObject)
			throws BusinessInteractionCompleteException, ValidationException {
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteractionManager biMgr = null;

		try {
			biMgr = PersistenceHelper.makeBusinessInteractionManager();

			biMgr.switchContext((String) null, null);


			if (debugEnabled) {
				log.debug("", new Object[] {"Validate complete create CustomObject: " + customObject});
			}
			
			CustomObjectCreator cod = new CustomObjectCreator();
			Collection<CustomObject> coList = new ArrayList<CustomObject>(1);
			coList.add(customObject);
			// The true flag is passed through unchanged to the creator's validation.
			cod.validateCreateCustomObjects(coList, true);
			
		} finally {
			biMgr.switchContext(bi, null);
		}
	}

	/**
	 * @see oracle.communications.inventory.api.custom.CustomObjectManager#completeUpdate(oracle.communications.inventory.api.entity.CustomObject)
	 */
	public void completeUpdate(CustomObject customObject)
			throws BusinessInteractionCompleteException, ValidationException {
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteractionManager biMgr = null;

		try {
			biMgr = PersistenceHelper.makeBusinessInteractionManager();

			biMgr.switchContext((String) null, null);


			if (debugEnabled) {
				log.debug("", new Object[] {"Validate complete update CustomObject: " + customObject});
			}
			
			// The branch is chosen by the object's activity. For example, an ACTIVATE object whose
			// parent is not activated records custom.activateProhibited, DEACTIVATE runs
			// deactivation validation (whose descendant-expanded list is discarded), and any other
			// activity goes to the updater's update validation.
			if (customObject.getActivity() == Activity.DEACTIVATE) {
				List<CustomObject> coList = new ArrayList<CustomObject>(1);
				coList.add(customObject);
				
				validateDeactivateCustomObjects(coList);
				
			} else if (customObject.getActivity() == Activity.ACTIVATE) {
				List<CustomObject> coList = new ArrayList<CustomObject>(1);
				coList.add(customObject);
				
				validateActivateCustomObjects(coList);
			} else {
				CustomObjectUpdater cou = new CustomObjectUpdater();
				List<CustomObject> coList = new ArrayList<CustomObject>(1);
				coList.add(customObject);
				cou.validateUpdateCustomObjects(coList);
			}
			
		} finally {
			biMgr.switchContext(bi, null);
		}
	}

	/**
	 * @see oracle.communications.inventory.api.custom.CustomObjectManager#transition(oracle.communications.inventory.api.LifeCycleManaged, Object)
	 */
	public boolean transition(LifeCycleManaged entity, Object businessAction)
			throws LifeCycleConstraintViolationException {
		JoinPoint point = Factory.makeJP(transitionStaticPart, this, this, entity, businessAction);
		// The advice returns an Object, so Conversions.booleanValue unboxes it back to the
		// primitive the interface expects.
		return Conversions.booleanValue(transitionAdvice(this, entity, businessAction, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, transitionStaticPart));
	}
	
	/**
	 * @see oracle.communications.inventory.api.custom.CustomObjectManager#transition(Object, oracle.communications.inventory.api.LifeCycleManaged...)
	 */
	public boolean transition(Object businessAction, LifeCycleManaged... entities)
	throws LifeCycleConstraintViolationException {   
		// For a zero-length array the logged ValidationException is caught, so the method goes on,
		// the loop does nothing, and the initial true is returned.
		if (Utils.isEmpty(entities)) {    	
			try {
				log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException(), new Object[] {});
			} catch (ValidationException e) {
			}
		}
		boolean transitioned = true;
		// Each entity goes through the intercepted single-entity transition, so rule sets run per
		// entity. The loop stops at the first failure: with A, B, C where B fails, A stays
		// transitioned, C is never tried, and false is returned.
		for (LifeCycleManaged entity : entities) {
			transitioned = transition(entity, businessAction);
			if (!transitioned) {
				break;
			}
		}
		return transitioned;
	}
	
	public List<CustomObject> activateCustomObjects(Collection<CustomObject> customObjects) throws ValidationException {
    	List<CustomObject> coList = null;
    	if (!Utils.isEmpty(customObjects)) {
    		// Null or empty input leaves coList null, which the validation step reports as
    		// custom.listIsNull; otherwise the objects are passed through attach before use.
    		coList = new ArrayList<CustomObject>(attach(customObjects));
    	}
    	coList = validateActivateCustomObjects(coList);
    	// Errors from validation stop the method before anything is activated, and the caller gets
    	// back the validated list.
    	if (FeedbackProviderImpl.hasErrors()) {
    		return coList;
    	}
    	
    	// Activation is applied to each object and all its descendants, not only the objects
    	// given.
    	processActivateCustomObjects(coList);
    	
    	return coList; 	
	}
	
	public List<CustomObject> deActivateCustomObjects(Collection<CustomObject> customObjects) throws ValidationException {
    	List<CustomObject> coList = null;
    	if (!Utils.isEmpty(customObjects)) {
    		coList = new ArrayList<CustomObject>(attach(customObjects));
    	}
    	// On success the returned list holds the inputs plus all their descendants, so
    	// processDeactivate and the caller see the expanded set; on any validation error the input
    	// list comes back unchanged.
    	coList = validateDeactivateCustomObjects(coList);
    	if (FeedbackProviderImpl.hasErrors()) {
    		return coList;
    	}
    	super.processDeactivate(coList);
    	return coList; 
	}
	
	/**
	 * Unlike the deactivation validation, this always returns the list it was given and never adds
	 * descendants.
	 */
	private List<CustomObject> validateActivateCustomObjects(List<CustomObject> coList) throws ValidationException {
    	if (Utils.isEmpty(coList)) {
			log.validationError("custom.listIsNull", new Object[] {});
			return coList;
    	}
    	// Errors already recorded earlier in the same feedback abort validation before the
    	// inherited checks run.
    	if (FeedbackProviderImpl.hasErrors()) {
    		return coList;
    	}
		super.validateActivate(coList);
    	if (FeedbackProviderImpl.hasErrors()) {
    		return coList;
    	}
    	// Errors are logged rather than thrown, so every object is checked and all failures are
    	// reported together.
    	for (CustomObject ld : coList) {
			// the parent object must already be activated:
			if (ld.getFromCustomObjects() != null) {
				Collection<CustomObjectCustomObjectRel> cocoRel = ld.getFromCustomObjects();
				// An object with an empty from-relationship collection has no parent to check and
				// is skipped.
				if (Utils.isEmpty(cocoRel)) {
					continue;
				}
				// Only the first from-relationship is examined, so an object is checked against a
				// single parent.
				CustomObject parentCo = cocoRel.iterator().next().getFromCustomObject();
				if (!super.isActivated(parentCo)) {
					log.validationError("custom.activateProhibited", new Object[] {ld.getDisplayInfo(), parentCo.getDisplayInfo()});	
				}
			}
    	}

    	return coList;
	}
	
	private void processActivateCustomObjects(List<CustomObject> ldList) throws ValidationException{
		// activate the objects together with all their descendants
		List<CustomObject> allCoList = new ArrayList<CustomObject>();
		for (CustomObject ld : ldList) {
			
			allCoList.add(ld);
			List<CustomObject> childCoList = new ArrayList<CustomObject>();
			fetchCustomObjectsDown(ld, childCoList);
			if (!Utils.isEmpty(childCoList)) {
				allCoList.addAll(childCoList);
			}
		}

		// The inherited processActivate receives the whole expanded list in one call.
		super.processActivate(allCoList);
		
	}
	
	private List<CustomObject> validateDeactivateCustomObjects(List<CustomObject> coList) throws ValidationException{
		
    	if (Utils.isEmpty(coList)) {
    		log.validationError("custom.listIsNull", new Object[] {});
    		return coList;
    	}
    	// Errors already recorded earlier in the same feedback abort validation before the
    	// inherited deactivation check.
    	if (FeedbackProviderImpl.hasErrors()) {
    		return coList;
    	}

    	// validate whether the objects can be deactivated
		super.validateDeactivate(coList, true);
    	if (FeedbackProviderImpl.hasErrors()) {
    		return coList;
    	}
		
    	// Descendants are gathered only after the given objects pass validateDeactivate, so the
    	// expansion never happens for a failed request.
    	List<CustomObject> allCoList = new ArrayList<CustomObject>();
		for (CustomObject ld : coList) {
			
			allCoList.add(ld);
			List<CustomObject> childCoList = new ArrayList<CustomObject>();
			fetchCustomObjectsDown(ld, childCoList);
			if (!Utils.isEmpty(childCoList)) {
				allCoList.addAll(childCoList);
			}		
		}

		return allCoList;

	}
	
	/**
	 * Walks to-relationships depth first, pre-order, appending into the caller's list and
	 * returning that same list. For example, with A→B, B→C and A→D, calling it on A appends B, C,
	 * D in that order.
	 */
	private List<CustomObject> fetchCustomObjectsDown(
			CustomObject customObject, List<CustomObject> result) {
		
		Collection<CustomObjectCustomObjectRel> ldldRel = customObject.getToCustomObjects();
		if (Utils.isEmpty(ldldRel)) {
			return result;
		} else {
			for (CustomObjectCustomObjectRel rel : ldldRel) {
				CustomObject cObject = rel.getToCustomObject();
				result.add(cObject);
				fetchCustomObjectsDown(cObject, result);
			}
			return result;
		}
	}
	
	//
	//  Business Interaction handling.
	//
	public boolean disassociateEntityFromBusinessInteraction(Persistent master) 
	throws ValidationException {
		// Only custom objects are handled: the entity is deleted through deleteCustomObjects and
		// true is returned; any other Persistent type returns false and nothing is done.
		if (master instanceof CustomObject) {
			List<CustomObject> cos = new ArrayList<CustomObject>(1);
			cos.add((CustomObject) master);
			deleteCustomObjects(cos);
			return true;
		}
		return false;
	}
		
	private static final List createCustomObjectsBody(CustomObjectManagerImpl target, 
			Collection custObjects, JoinPoint point) throws ValidationException {
		
		// The uniqueness check sits in the body, so it runs whenever the body runs under any rule
		// set path, but not when an INSTEAD rule replaces the body.
		target.validateUniqueAttribute(custObjects, "id");
		CustomObjectCreator cr = new CustomObjectCreator();
		return cr.createCustomObjects(custObjects);
	}

	// Runs the spec based extension rule sets (before, instead, after) around createCustomObjects.
	private static final Object createCustomObjectsAdvice(CustomObjectManagerImpl target,
			Collection custObjects, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart staticPart) throws ValidationException {
		Object result = null;
		// Tracks whether the body still has to run before the AFTER rule; BEFORE and INSTEAD both
		// clear it.
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			// If logging or mediator configuration throws, the warning is logged and the body runs
			// plainly with no rule sets.
			LogUtil.logBefore(adviceJoinPoint, aspect);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
					adviceJoinPoint, staticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = createCustomObjectsBody(target, custObjects, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		// A mediator that reports itself invalid also means the plain body with no rule sets.
		if (!mediator.isValid()) {
			result = createCustomObjectsBody(target, custObjects, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// The static parts here are all built as method-execution, so for the join points made
			// in this class the body is called directly after the BEFORE rule.
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = createCustomObjectsBody(target, custObjects, joinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			// The INSTEAD rule's return value replaces any result, so when BEFORE also ran, the
			// body's result is discarded. For example, with both sets present, the body runs once
			// and the caller receives the value the INSTEAD rule left in the context.
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		// The body runs here only if neither BEFORE ran nor INSTEAD replaced it, so at most once. The
		// AFTER rule sees the result through the context and may replace it.
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = createCustomObjectsBody(target, custObjects, joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		// The after log entry is written on this normal path and on both early-return paths, but
		// not when a rule or the body throws.
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}
	
	private static final Collection updateCustomObjectsBody(CustomObjectManagerImpl target, 
			Collection custObjects, JoinPoint point) throws ValidationException {
		
		// The same uniqueness check as create, applied before the updater runs.
		target.validateUniqueAttribute(custObjects, "id");
    	CustomObjectUpdater cou = new CustomObjectUpdater();
    	return cou.updateCustomObjects(custObjects);
	}

	// Runs the spec based extension rule sets (before, instead, after) around updateCustomObjects.
	private static final Object updateCustomObjectsAdvice(CustomObjectManagerImpl target,
			Collection custObjects, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart staticPart) throws ValidationException {
		// Follows the same sequence as createCustomObjectsAdvice: on a mediator failure or an
		// invalid mediator the body runs plainly, otherwise BEFORE, then INSTEAD, then AFTER, with
		// the body run at most once.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
					adviceJoinPoint, staticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = updateCustomObjectsBody(target, custObjects, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = updateCustomObjectsBody(target, custObjects, joinPoint);
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// For the update static part the kind is method-execution, so the body runs directly
			// after the BEFORE rule.
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = updateCustomObjectsBody(target, custObjects, joinPoint);
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			// As in the create advice, the INSTEAD rule's value overrides a result already
			// produced after BEFORE.
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				// The body runs here only when neither BEFORE nor INSTEAD was present.
				result = updateCustomObjectsBody(target, custObjects, joinPoint);
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}
	
	private boolean transitionBody(LifeCycleManaged entity, Object businessAction, JoinPoint point)
			throws LifeCycleConstraintViolationException {
		// Stays true unless the feedback reports errors after activation or deactivation, or the
		// inherited transition returns false.
		boolean transitioned = true;
		if (entity == null) {    	
			// The ValidationException raised by the log is rethrown here and for an invalid class.
			// For a missing business action it is caught, so execution continues past that check.
			try {
				log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException(), new Object[] {});
			} catch (ValidationException e) {
				throw new LifeCycleConstraintViolationException(e);
			}
		}
		if (businessAction == null) {
			try {
				log.validationException("lifeCycle.businessActionRequired", new IllegalArgumentException(), new Object[] {});
			} catch (ValidationException e) {
			}
		}
		if (!(entity instanceof CustomObject)) {
			try {
				log.validationException("CustomObject.invalidClass", new IllegalArgumentException(), new Object[] {entity.getClass()});
			} catch (ValidationException e) {
				throw new LifeCycleConstraintViolationException(e);
			}
		}
		// ACTIVATE and DEACTIVATE resource actions go through this class's own activation paths,
		// which include descendants and the parent check. Every other business action is passed to
		// the inherited transition.
		if (businessAction instanceof ResourceAction && ((ResourceAction)businessAction == ResourceAction.ACTIVATE || (ResourceAction)businessAction == ResourceAction.DEACTIVATE)) {
			Collection<CustomObject> custOnjList = new ArrayList<CustomObject>();
			custOnjList.add((CustomObject)entity);
			try {
		    	if ((ResourceAction)businessAction == ResourceAction.ACTIVATE) {
		    		this.activateCustomObjects(custOnjList);
		    	} else {
		    		this.deActivateCustomObjects(custOnjList);
		    	}					
			} catch (ValidationException ve) {
				// Validation failures are wrapped so callers only have to handle
				// LifeCycleConstraintViolationException.
				throw new LifeCycleConstraintViolationException(ve);
			}
			// hasErrors reads the shared feedback, so an error recorded earlier in the same
			// request also makes this transition report false.
			if (FeedbackProviderImpl.hasErrors()) {
				transitioned = false;
			}
		} else {
			// The entity is passed through attach before the inherited transition runs on it.
			entity = (LifeCycleManaged)attach((Persistent) entity);
			transitioned = super.transition(entity, businessAction);
		}
		return transitioned;		
	}

	// Runs the global extension rule sets (before, instead, after) around transition.
	private static final Object transitionAdvice(CustomObjectManagerImpl target, LifeCycleManaged entity,
			Object businessAction, JoinPoint joinPoint, GlobalRuleExtension aspect,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart staticPart) throws LifeCycleConstraintViolationException {
		Object result = null;
		// Same role as in the other advice methods: it only controls whether the AFTER branch runs
		// the body.
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
					adviceJoinPoint, staticPart);
		} catch (Exception ex) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(ex.getMessage(), null);
			// transitionBody returns a primitive, so its result is boxed to fit the Object result
			// slot that rule sets read and replace.
			result = Conversions.booleanObject(target.transitionBody(entity, businessAction, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = Conversions.booleanObject(target.transitionBody(entity, businessAction, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		// BEFORE runs first; because the transition static part is method-execution,
		// transitionBody is then called directly and the INSTEAD branch may still override its
		// result.
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = Conversions.booleanObject(target.transitionBody(entity, businessAction, joinPoint));
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		// When neither BEFORE nor INSTEAD ran, the body runs here, and the AFTER rule may replace
		// the boxed result through the context.
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = Conversions.booleanObject(target.transitionBody(entity, businessAction, joinPoint));
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	private static void initJoinPoints() {
		// The factory ties every static part to this class. The signature strings give modifiers,
		// method name, declaring type, parameter types and names, thrown exceptions and return
		// type, separated by dashes, and must keep matching the methods they describe.
		Factory factory = new Factory("CustomObjectManagerImpl.java", CustomObjectManagerImpl.class);
		createStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-createCustomObjects-oracle.communications.inventory.api.custom.impl.CustomObjectManagerImpl-java.util.Collection:-custObjects:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
				72);
		updateStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-updateCustomObjects-oracle.communications.inventory.api.custom.impl.CustomObjectManagerImpl-java.util.Collection:-custObjects:-oracle.communications.inventory.api.exception.ValidationException:-java.util.Collection-"),
				130);
		// The transition signature lists the entity and businessAction parameters, matching the
		// two-argument join point built in transition.
		transitionStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-transition-oracle.communications.inventory.api.custom.impl.CustomObjectManagerImpl-oracle.communications.inventory.api.LifeCycleManaged:java.lang.Object:-entity:businessAction:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-boolean-"),
				279);
	}
}
