/*
 * Manages custom network address entities: creating, updating, deleting and finding them, linking
 * parent and child addresses, and moving them through lifecycle transitions, including activation
 * and deactivation. Most public operations hand their work to a short-lived creator, updater,
 * deleter or retriever helper. Create and transition first pass through advice methods that let
 * configured extension rules run before, instead of, or after the real body. The complete* methods
 * validate one address with the business interaction context cleared, then restore the caller's
 * context. Activation and deactivation validate first, stop if the feedback provider holds errors,
 * and then process the addresses together with every address reachable below them through child
 * relations.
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
import oracle.communications.inventory.api.custom.CustomNetworkAddressManager;
import oracle.communications.inventory.api.custom.CustomNetworkAddressSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomNetworkAddressCharacteristic;
import oracle.communications.inventory.api.entity.CustomNetworkAddressCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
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

/**
 * Relies on BaseInvManager for entity creation, attachment to the persistence context, and the
 * generic activate, deactivate and transition checks that this class extends.
 */
public class CustomNetworkAddressManagerImpl extends BaseInvManager implements CustomNetworkAddressManager {

	/**
	 * Shared logger, used for debug traces and for validationError calls, which record feedback
	 * messages and can throw ValidationException.
	 */
	private static Log log = LogFactory.getLog(AttachmentManager.class);
	/**
	 * Read once when each instance is built, so a later change to the log level does not change
	 * debug tracing in an existing instance's complete* methods.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	/**
	 * Static descriptions of the createCustomNetworkAddress and transition executions, built once
	 * and reused to make a join point on every call.
	 */
	private static JoinPoint.StaticPart createStaticPart;
	private static JoinPoint.StaticPart transitionStaticPart;

	static {
		// Must run before any create or transition call, because those pass these parts to
		// Factory.makeJP and would otherwise pass null.
		initJoinPointStaticParts();
	}
    
    public CustomNetworkAddressManagerImpl() {
    }

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#addCustomNetworkAddressToCustomNetworkAddress(oracle.communications.inventory.api.entity.CustomNetworkAddress, java.util.Collection)
	 */
	@Override
	public CustomNetworkAddress addCustomNetworkAddressToCustomNetworkAddress(CustomNetworkAddress parentCustNetAddr,
			Collection<CustomNetworkAddress> childCustNetAddr) throws ValidationException {
		// A new updater is made per call, so the manager itself holds no per-request state.
		CustomNetworkAddressUpdater cna = new CustomNetworkAddressUpdater();
    	
    	return cna.addCustomNetworkAddressToCustomNetworkAddress(parentCustNetAddr, childCustNetAddr);
	}

	/**
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#createCustomNetworkAddress(java.util.Collection)
	 *     
	 */
	@Override
	@SuppressWarnings("unchecked")
    public List<CustomNetworkAddress> createCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddrs)
            throws ValidationException {
        // Packs this instance and the argument into a join point so the extension mediator can
        // pick the rules configured for this method and its arguments.
        JoinPoint point = Factory.makeJP(createStaticPart, this, this, custNetAddrs);
        // The cast is unchecked because the advice returns Object, which is either the body's list
        // or whatever value an instead or after rule left in the context.
        return (List<CustomNetworkAddress>) createCustomNetworkAddressAdvice(custNetAddrs, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createStaticPart);
    }

    /**
     * Real creation logic that the advice runs when no rule replaces it.
     */
    private List<CustomNetworkAddress> createCustomNetworkAddressBody(Collection<CustomNetworkAddress> custNetAddrs)
            throws ValidationException {
    	// validate unique ids.
    	validateUniqueAttribute(custNetAddrs, "id");
    	
    	// The creator does the actual validation and persistence of the new addresses.
    	CustomNetworkAddressCreator cna = new CustomNetworkAddressCreator();

        return cna.createCustomNetworkAddress(custNetAddrs);
    }

    // Runs the spec based extension rules configured around the create call.
    private Object createCustomNetworkAddressAdvice(Collection<CustomNetworkAddress> custNetAddrs,
            JoinPoint joinPoint, SpecBasedArgumentExtension aspect, AroundClosure closure,
            JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            // If the mediator cannot be configured, a warning is logged and the plain body runs,
            // so a broken rule setup never blocks creation.
            result = createCustomNetworkAddressBody(custNetAddrs);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        // No applicable rules: the body runs directly with no rule hooks.
        if (!mediator.isValid()) {
            result = createCustomNetworkAddressBody(custNetAddrs);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        // createStaticPart is always built with kind "method-execution", so after the before rule
        // this branch calls the body directly rather than proceeding through the context.
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = createCustomNetworkAddressBody(custNetAddrs);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        // An instead rule's return value replaces the result. Example: with both a before and an
        // instead rule, the body runs once, but its list is dropped and the instead rule's value
        // is returned.
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        // The body runs here only if neither a before nor an instead rule already produced a
        // result. That result is handed to the after rule, which may replace it.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = createCustomNetworkAddressBody(custNetAddrs);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }
	
	/**
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#deleteCustomNetworkAddress(java.util.Collection)
	 *     
	 */
    @Override
    public void deleteCustomNetworkAddress(Collection<CustomNetworkAddress> custNetAddr)
			throws ValidationException {
    	// Deletion, including its validation, is left entirely to the deleter.
    	CustomNetworkAddressDeleter cna = new CustomNetworkAddressDeleter();
    	cna.deleteCustomNetworkAddress(custNetAddr);
	}

	@Override
	public List<CustomNetworkAddress> findCustomNetworkAddress(final CustomNetworkAddressSearchCriteria criteria)
			throws ValidationException {
    	// The retriever builds and runs the query from the criteria.
    	CustomNetworkAddressRetriever cor = new CustomNetworkAddressRetriever();
    	
    	return cor.findCustomNetworkAddress(criteria);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#getAllCustomNetworkAddressSpecifications()
	 */
	@Override
	public Collection<CustNetAddrSpecification> getAllCustomNetworkAddressSpecifications()
			throws ValidationException {
		
		// Specs are copied into a separate list so the result stays usable after the finder is
		// closed below.
		Collection<CustNetAddrSpecification> result =new ArrayList<CustNetAddrSpecification>();
		Finder finder=null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(CustNetAddrSpecification.class);
			// Specifications come back sorted by name, ascending.
			finder.addAscendingOrdering(new String[]{"name"});
			Collection<CustNetAddrSpecification> specs =finder.findMatches();
			result.addAll(specs);
		}
		finally{
		    // The finder is null only if makeFinder itself threw; otherwise it is always closed,
		    // even when the query fails.
		    if(finder!=null){
		    	finder.close();
		    }
		}
	    return result;
	}

	/**
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#makeCustomNetworkAddress()
	 *  
	 */
	@Override
	public CustomNetworkAddress makeCustomNetworkAddress() throws ValidationException {
		// The base class creates the new, unsaved entity instance.
		return super.makeEntity(CustomNetworkAddress.class);
	}

	/**
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#makeCustomNetworkAddressCharacteristic()
	 *  
	 */
	@Override
	public CustomNetworkAddressCharacteristic makeCustomNetworkAddressCharacteristic() throws ValidationException {
		return super.makeEntity(CustomNetworkAddressCharacteristic.class);
	}

	/**
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#makeCustomNetworkAddressSearchCriteria()
	 * 
	 */
	@Override
	public CustomNetworkAddressSearchCriteria makeCustomNetworkAddressSearchCriteria() {
		// A plain in-memory criteria object; nothing is persisted.
		return new CustomNetworkAddressSearchCriteriaImpl();
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#removeCustomNetworkAddressFromCustomNetworkAddress(oracle.communications.inventory.api.entity.CustomNetworkAddress, java.util.Collection)
	 */
	@Override
	public CustomNetworkAddress removeCustomNetworkAddressFromCustomNetworkAddress(CustomNetworkAddress parentCustNetAddr,
			Collection<CustomNetworkAddress> childCustNetAddr) throws ValidationException {
		CustomNetworkAddressUpdater cna = new CustomNetworkAddressUpdater();
    	
    	return cna.removeCustomNetworkAddressFromCustomNetworkAddress(parentCustNetAddr, childCustNetAddr);
	}
	
	/**
	 * @see oracle.communications.inventory.api.custom.CustomNetworkAddressManager#updateCustomNetworkAddress(java.util.Collection)
	 *  
	 */
    @Override
	public Collection<CustomNetworkAddress> updateCustomNetworkAddress(final Collection<CustomNetworkAddress> custNetAddr) throws ValidationException {
    	// Applies the same duplicate-id check as creation before anything is updated.
    	validateUniqueAttribute(custNetAddr, "id");
    	
    	CustomNetworkAddressUpdater cna = new CustomNetworkAddressUpdater();
    	
    	return cna.updateCustomNetworkAddress(custNetAddr);
	}

	@Override
	public Collection<CustomNetworkAddress> validatePreUpdateCustomNetworkAddress(final Collection<CustomNetworkAddress> custNetAddr) throws ValidationException {
    	// Unlike updateCustomNetworkAddress, this path does no duplicate-id check before handing
    	// over to the updater.
    	CustomNetworkAddressUpdater cna = new CustomNetworkAddressUpdater();
    	
    	return cna.validatePreUpdateCustomNetworkAddress(custNetAddr);
	}

	//BEGIN: Flow interception APIs
    @Override
    public void completeDelete(CustomNetworkAddress cna) throws BusinessInteractionCompleteException
    {

        // Saves the caller's business interaction so the finally block can restore it.
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteractionManager biMgr = null;


        try
        {
            biMgr = PersistenceHelper.makeBusinessInteractionManager();
            // Clears the business interaction context for the validation below; the finally block
            // switches back to the saved interaction even when validation throws.
            biMgr.switchContext((String) null, null);
            if(debugEnabled)
            	log.debug("", new Object[]{"Validate complete delete cna: " + cna});
            CustomNetworkAddressDeleter cod = new CustomNetworkAddressDeleter();
            // Wrapped in a one-element list because the deleter validates collections.
            Collection<CustomNetworkAddress> cnaList = new ArrayList<CustomNetworkAddress>(1);
            cnaList.add(cna);
            cod.validateDeleteCustomNetworkAddress(cnaList);
        }
        finally
        {
            biMgr.switchContext(bi, null);
        }
    }

    @Override
    public void completeCreate(CustomNetworkAddress cna) throws BusinessInteractionCompleteException, ValidationException
    {
        // Saved so the caller's context is restored after validation, as in completeDelete.
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteractionManager biMgr = null;

        try
        {
            biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((String) null, null);
            if(debugEnabled)
            	log.debug("", new Object[]{"Validate complete create cna: " + cna});
            CustomNetworkAddressCreator cod = new CustomNetworkAddressCreator();
            Collection<CustomNetworkAddress> cnaList = new ArrayList<CustomNetworkAddress>(1);
            cnaList.add(cna);
            // Runs only the creator's validation for this single address; nothing new is created
            // here.
            cod.validateCreateCustomNetworkAddress(cnaList, true);
        }
        finally
        {
            biMgr.switchContext(bi, null);
        }

    }

    @Override
    public void completeUpdate(CustomNetworkAddress cna) throws BusinessInteractionCompleteException, ValidationException
    {
        // Saved for restoration in the finally block, as in the other complete* methods.
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        BusinessInteractionManager biMgr = null;
    	
        try
        {
            biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((String) null, null);
            if(debugEnabled)
            	log.debug("", new Object[]{"Validate complete update cna: " + cna});
            // activate and deactivate are validated by their own rules
            if(cna.getActivity()==Activity.DEACTIVATE){
            	List<CustomNetworkAddress> coList =new ArrayList<CustomNetworkAddress>(1);
            	coList.add(cna);
            	// The validator returns the address plus its descendants, but the list is
            	// discarded here; only the errors it records matter.
            	validateDeactivateCustomNetworkAddresses(coList);
            }else if(cna.getActivity()==Activity.ACTIVATE){
            	List<CustomNetworkAddress> coList =new ArrayList<CustomNetworkAddress>(1);
            	coList.add(cna);
            	// Checks parent activation state and base activation rules for this single address
            	// without activating anything.
            	validateActivateCustomNetworkAddresses(coList);
            }else{
            // Any activity other than activate or deactivate goes through the updater's
            // validation.
            CustomNetworkAddressUpdater cou = new CustomNetworkAddressUpdater();
              List<CustomNetworkAddress> coList =new ArrayList<CustomNetworkAddress>(1);
              coList.add(cna);
              cou.validateUpdateCustomNetworkAddress(coList);
            }
        }
        finally
        {
            // Restores the caller's interaction whichever validation branch ran or threw.
            biMgr.switchContext(bi, null);
        }

    }
    

    //END: Flow interception APIs

    
    //====================  CNA Life cycle related validations =======================
    
    /**
     * Transitions the entity. Activate and deactivate actions go through the
     * activation flow, all other actions are delegated to the base class.
     */
    @Override
    public boolean transition(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException
    {
        // The join point carries both arguments so rules can be matched on the entity and the
        // action.
        JoinPoint point = Factory.makeJP(transitionStaticPart, this, this, entity, businessAction);
        // The advice returns a boxed Boolean, or a rule's value, which is unboxed here; a rule's
        // return value must therefore be a Boolean.
        return Conversions.booleanValue(transitionAdvice(entity, businessAction, point,
                GlobalRuleExtensionImpl.aspectOf(), null, point, transitionStaticPart));
    }

    /**
     * Real transition logic; the default result is true unless activation records errors or the
     * base transition refuses.
     */
    private boolean transitionBody(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException
    {
        boolean transitioned = true;

        // Each argument check logs a validation error. Any ValidationException it throws is
        // swallowed, so all three checks run and the method carries on.
        if(entity == null)
        {
            try
            {
                log.validationError("lifeCycle.invalidEntity", new IllegalArgumentException(), new Object[0]);
            } catch (ValidationException e)
            {
                // continue.
            }
        }

        if(businessAction == null)
        {
            try
            {
                log.validationError("lifeCycle.businessActionRequired", new IllegalArgumentException(), new Object[0]);
            } catch (ValidationException e)
            {
                // continue.
            }
        }

        // Guards against lifecycle entities of some other class being passed to this manager.
        if(entity != null && !(entity instanceof CustomNetworkAddress))
        {
            try
            {
                log.validationError("CustomNetworkAddress.invalidClass", new IllegalArgumentException(), new Object[]{entity.getClass()});
            } catch (ValidationException e)
            {
                // continue.
            }
        }

        // Go to activate or deactivate process if such an action comes to the transition api.
        if( ((businessAction instanceof ResourceAction) && ((ResourceAction) businessAction == ResourceAction.ACTIVATE || (ResourceAction) businessAction == ResourceAction.DEACTIVATE)))
        {
            // Only ResourceAction ACTIVATE or DEACTIVATE reaches this branch; every other action,
            // including actions that are not a ResourceAction, goes to the base transition.
            Collection<CustomNetworkAddress> custOnjList = new ArrayList<CustomNetworkAddress>();
            custOnjList.add((CustomNetworkAddress)entity);
            try
            {
                if((ResourceAction) businessAction == ResourceAction.ACTIVATE)
                {
                    activateCustomNetworkAddresses(custOnjList);
                }
                else
                {
                    deActivateCustomNetworkAddresses(custOnjList);
                }
            } catch (ValidationException e)
            {
                // Rewraps validation failures as the lifecycle exception this interface declares.
                throw new LifeCycleConstraintViolationException(e);
            }

            // Activation records most problems as feedback rather than throwing, so this turns
            // them into a false result. Errors recorded earlier in the same feedback context also
            // make it false.
            if (FeedbackProviderImpl.hasErrors())
            {
                transitioned = false;
            }
        }
        else
        {
            // The entity is attached first so the base transition works on the persistence-managed
            // instance.
            entity = (LifeCycleManaged)super.attach((Persistent) entity);

            // delegate to base transition api.
            transitioned = super.transition(entity, businessAction);
        }

        return transitioned;
    }

    // Runs the global extension rules configured around the transition call.
    private Object transitionAdvice(LifeCycleManaged entity, Object businessAction, JoinPoint joinPoint,
            GlobalRuleExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) throws LifeCycleConstraintViolationException
    {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                    .warn(ex.getMessage(), null);
            // If mediator setup fails, a warning is logged and the plain transition runs, boxed to
            // fit the Object result.
            result = Conversions.booleanObject(transitionBody(entity, businessAction));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        // No applicable rules: the body runs without hooks.
        if (!mediator.isValid()) {
            result = Conversions.booleanObject(transitionBody(entity, businessAction));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            // transitionStaticPart is built with kind "method-execution", so this direct call is
            // the path taken after a before rule.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = Conversions.booleanObject(transitionBody(entity, businessAction));
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        // An instead rule's value wins over any result from the before step; the body is not run
        // again.
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        // As with create, the body runs here only if no earlier rule produced a result, and the
        // after rule may then replace it.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = Conversions.booleanObject(transitionBody(entity, businessAction));
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Transitions each entity in turn and stops at the first one that
     * does not transition.
     */
    @Override
    public boolean transition(Object businessAction, LifeCycleManaged... entities) throws LifeCycleConstraintViolationException
    {
        // An empty array logs an error, which is swallowed. The loop then does not run and true is
        // returned.
        if (Utils.isEmpty(entities))
        {
            try
            {
                log.validationError("lifeCycle.invalidEntity", new IllegalArgumentException(), new Object[0]);
            } catch (ValidationException e)
            {
                // continue.
            }
        }

        boolean transitioned = true;
        // Each entity goes through the single-entity transition, so extension rules fire per
        // entity. Example: with entities A, B and C where B returns false, C is never transitioned
        // and the result is false.
        for (LifeCycleManaged entity : entities)
        {
            transitioned = transition(entity, businessAction);
            if (!transitioned)
            {
                break;
            }
        }
        return transitioned;
    }

    @Override
    public List<CustomNetworkAddress> activateCustomNetworkAddresses(Collection<CustomNetworkAddress> cnaList) throws ValidationException
    {
        List<CustomNetworkAddress> cnaArrayList = null;

        // A null or empty input leaves the list null, which validation reports as
        // custom.listIsNull.
        if(!Utils.isEmpty(cnaList))
        {
            // Attaches the addresses and copies the result into a List, because the validator
            // needs a List.
            cnaArrayList = new ArrayList<CustomNetworkAddress>(super.attach(cnaList));
        }

        cnaArrayList = validateActivateCustomNetworkAddresses(cnaArrayList);

        // Validation records errors instead of throwing, so processing is skipped once any error
        // exists.
        if(FeedbackProviderImpl.hasErrors())
        {
            return cnaArrayList;
        }

        // Activates the validated addresses together with all their descendants.
        processActivateCustomNetworkAddresses(cnaArrayList);

        return cnaArrayList;
    }

    /**
     * Validate custom network address object for activation.
     *
     * @param cnaList
     *            valid custom network address object list
     * 
     * @throws ValidationException
     */
    private List<CustomNetworkAddress> validateActivateCustomNetworkAddresses(List<CustomNetworkAddress> cnaList) throws ValidationException
    {
        // An empty or null list is reported and returned unchanged; nothing else is checked.
        if(Utils.isEmpty(cnaList))
        {
            log.validationError("custom.listIsNull", new Object[0]);
            return cnaList;
        }

        // Errors already in the feedback context, even from earlier work, stop validation before
        // the base checks.
        if(FeedbackProviderImpl.hasErrors())
        {
            return cnaList;
        }

        // Base lifecycle checks run before the parent-state rule below.
        super.validateActivate(cnaList);

        if(FeedbackProviderImpl.hasErrors())
        {
            return cnaList;
        }

        for (CustomNetworkAddress cna : cnaList)
        {
            // Only the parent of the first incoming relation is checked. A child may be activated
            // only when that parent is already active. Example: child C under a parent P that is
            // not yet active records custom.activateProhibited with both display infos.
            if(cna.getFromCustomNetworkAddresses() != null)
            {
                Collection<CustomNetworkAddressCustomNetworkAddressRel> cocoRel = cna.getFromCustomNetworkAddresses();

                // A non-null but empty relation set means a top-level address, with no parent rule
                // to apply.
                if(Utils.isEmpty(cocoRel))
                {
                    continue;
                }
                CustomNetworkAddress parentCna = cna.getFromCustomNetworkAddresses().iterator().next().getFromCustomNetworkAddress();

                if(!super.isActivated(parentCna))
                {
                    log.validationError("custom.activateProhibited", new Object[]{cna.getDisplayInfo(), parentCna.getDisplayInfo()});
                }
            }
        }
        return cnaList;
    }

    /**
     * Process custom network address for activation.
     *
     * @param cnaList
     *            valid custom network address object list
     * @throws ValidationException
     */
    private void processActivateCustomNetworkAddresses(List<CustomNetworkAddress> cnaList) throws ValidationException
    {
        // Collects each requested address followed by its whole subtree. An address that is both
        // requested and a descendant of another requested address appears twice.
        List<CustomNetworkAddress> allCnaList = new ArrayList<CustomNetworkAddress>();
        for (CustomNetworkAddress cna : cnaList)
        {

            allCnaList.add(cna);
            List<CustomNetworkAddress> childCnaList = new ArrayList<CustomNetworkAddress>();
            // Fills childCnaList recursively with every descendant of cna.
            fetchCustomNetworkAddresssesDown(cna, childCnaList);
            if(!Utils.isEmpty(childCnaList))
            {
                allCnaList.addAll(childCnaList);
            }
        }

        // The base class activates the full list in one call, so children are activated along with
        // their parents.
        super.processActivate(allCnaList);

    }


    @Override
    public List<CustomNetworkAddress> deActivateCustomNetworkAddresses(Collection<CustomNetworkAddress> cnaList) throws ValidationException
    {
        // Mirrors activation, except that the validator returns the expanded list that is
        // processed below.
        List<CustomNetworkAddress> cnaArrayList = null;

        if(!Utils.isEmpty(cnaList))
        {
            cnaArrayList = new ArrayList<CustomNetworkAddress>(super.attach(cnaList));
        }

        // On success this list holds each address plus its descendants. Example: P with children A
        // and B, where A has child A1, becomes [P, A, A1, B].
        cnaArrayList = validateDeactivateCustomNetworkAddresses(cnaArrayList);

        // Recorded validation errors stop deactivation before any state changes.
        if(FeedbackProviderImpl.hasErrors())
        {
            return cnaArrayList;
        }

        // Deactivates the requested addresses and every descendant gathered during validation.
        super.processDeactivate(cnaArrayList);

        return cnaArrayList;
    }


    /**
     * Validate custom network address object for deactivation.
     *
     * @param cnaList
     *            valid Custom network address object list
     * @throws ValidationException
     */
    private List<CustomNetworkAddress> validateDeactivateCustomNetworkAddresses(List<CustomNetworkAddress> cnaList) throws ValidationException
    {
        // An empty or null list is reported and returned unchanged, as in activation.
        if(Utils.isEmpty(cnaList))
        {
            log.validationError("custom.listIsNull", new Object[0]);
            return cnaList;
        }

        if(FeedbackProviderImpl.hasErrors())
        {
            return cnaList;
        }

        // Base deactivation checks run only on the requested addresses, not on their descendants.
        super.validateDeactivate(cnaList, true);

        if(FeedbackProviderImpl.hasErrors())
        {
            return cnaList;
        }

        // Unlike activation, the expansion to descendants happens in this validation step, so
        // every caller receives the expanded list.
        List<CustomNetworkAddress> allCnaList = new ArrayList<CustomNetworkAddress>();
        for (CustomNetworkAddress cna : cnaList)
        {

            allCnaList.add(cna);
            List<CustomNetworkAddress> childCnaList = new ArrayList<CustomNetworkAddress>();
            fetchCustomNetworkAddresssesDown(cna, childCnaList);
            if(!Utils.isEmpty(childCnaList))
            {
                allCnaList.addAll(childCnaList);
            }
        }

        return allCnaList;
    }


    /**
     * Depth-first, pre-order walk over outgoing child relations that appends into the caller's
     * list. No visited set is kept, so it relies on the relations being acyclic.
     */
    private List<CustomNetworkAddress> fetchCustomNetworkAddresssesDown(CustomNetworkAddress customNetworkAddress, List<CustomNetworkAddress> result)
    {
        Collection<CustomNetworkAddressCustomNetworkAddressRel> cnacnaRel = customNetworkAddress.getToCustomNetworkAddresses();

        // A leaf address adds nothing and ends that branch of the recursion.
        if(Utils.isEmpty(cnacnaRel))
        {
            return result;
        }

        for (CustomNetworkAddressCustomNetworkAddressRel rel : cnacnaRel)
        {
            CustomNetworkAddress cna = rel.getToCustomNetworkAddress();
            // Each child is added before its own children. Example: P with child A, where A has
            // child A1, gives [A, A1].
            result.add(cna);
            fetchCustomNetworkAddresssesDown(cna, result);
        }

        return result;
    }

    @Override
    public boolean disassociateEntityFromBusinessInteraction(Persistent master) throws ValidationException
    {
        boolean isDisassociated = false;

        // Only custom network addresses are handled here; any other entity returns false so the
        // caller can deal with it.
        if (master instanceof CustomNetworkAddress)
        {
            List<CustomNetworkAddress> cnas = new ArrayList<CustomNetworkAddress>(1);
            cnas.add((CustomNetworkAddress) master);

            // Disassociation deletes the address through the full delete path, including the
            // deleter's validation.
            deleteCustomNetworkAddress(cnas);

            isDisassociated = true;
        }

        return isDisassociated;
    }

    /**
     * No search filter terms are added beyond those the base class builds.
     */
    @Override
    protected void extendFilterForAdditionalCriteria(InventorySearchCriteria searchCriteria, StringBuilder filter)
    {
        // NOOP
    }

    // Builds the static join point parts used by the extension rule aspects.
    private static void initJoinPointStaticParts()
    {
        // The factory ties the static parts to this class and source name, and the join points
        // made from them carry that.
        Factory factory = new Factory("CustomNetworkAddressManagerImpl.java", CustomNetworkAddressManagerImpl.class);
        // The signature string names the method, its declaring class, parameter types and names,
        // thrown exception and return type, which the extension rules match against.
        createStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-createCustomNetworkAddress-oracle.communications.inventory.api.custom.impl.CustomNetworkAddressManagerImpl-java.util.Collection:-custNetAddrs:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
                76);
        // Describes the two-argument transition, the one whose advice runs the extension rules.
        transitionStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-transition-oracle.communications.inventory.api.custom.impl.CustomNetworkAddressManagerImpl-oracle.communications.inventory.api.LifeCycleManaged:java.lang.Object:-entity:businessAction:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-boolean-"),
                279);
    }
}
