/*
 * Implements the service manager API by handing each request to a short-lived worker
 * (ServiceWorker, ServiceConfigurationVersionWorker, ServiceTransition) or to a manager from
 * PersistenceHelper, and by calling RequestPolicyHelper.checkPolicy in a finally block after many
 * of these calls. The create, update, transition, disconnect, suspend, resume, cancel and complete
 * calls go through static advice methods. Each asks an ExtensionRuleMediator whether BEFORE,
 * INSTEAD or AFTER rule sets are configured, and those rule sets can run around the base logic,
 * replace it or rewrite its result. createService passes through a global-rule layer and then a
 * spec-based layer. The join point static parts are built once when the class is initialised and
 * shared by every call. The one mutable per-instance value is the configuration context, which
 * makeConfiguration copies into its worker, so setConfigurationContext has to come first.
 */
package oracle.communications.inventory.api.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.BusinessStateTransition;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.StateTransition;
import oracle.communications.inventory.api.Transition;
import oracle.communications.inventory.api.TransitionKey;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.Action;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAction;
import oracle.communications.inventory.api.entity.ServiceCharacteristic;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.inventory.impl.InventoryBaseManagerImpl;
import oracle.communications.inventory.api.service.PartyRoleServiceSearchCriteria;
import oracle.communications.inventory.api.service.ServiceConfigurationSearchCriteria;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.service.ServiceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * ServiceManager implementation.
 */
public class ServiceManagerImpl extends InventoryBaseManagerImpl 
    implements ServiceManager {

    /**
     * Returns whatever setConfigurationContext last stored on this manager instance, or null if it
     * was never set.
     */
    @Override
    public Service getConfigurationContext() {

        return configurationContext;
    }

    /**
     * The stored service is read only by makeConfiguration, which passes it to a new configuration
     * worker. Because the value sits on the manager instance, every later makeConfiguration call
     * on this manager uses it until it is replaced.
     */
    @Override
    public void setConfigurationContext(Service configurationContext) {
        this.configurationContext = configurationContext;
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.service.ServiceManager#makeServiceSearchCriteria()
     */
    @Override
    public ServiceSearchCriteria makeServiceSearchCriteria() {
        // A new criteria object is built on each call, so separate searches never share filter
        // state.
        return new ServiceSearchCriteriaImpl();
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.service.ServiceManager#makePartyRoleServiceSearchCriteria()
     */
    @Override
    public PartyRoleServiceSearchCriteria makePartyRoleServiceSearchCriteria() {
        return new PartyRoleServiceSearchCriteriaImpl();
    }

    /**
     * The criteria built here are the input to findServiceConfigurations and
     * getServiceConfiguration further down.
     */
    public ServiceConfigurationSearchCriteria makeServiceConfigurationSearchCriteria() {
        return new ServiceConfigurationSearchCriteriaImpl();
    }

    /**
     * The entity comes from the inherited makeEntity. checkPolicy sits in the finally block, so it
     * runs whether makeEntity returns or throws.
     */
    @Override
    public ServiceCharacteristic makeServiceCharacteristic() throws ValidationException {
        try {
            // perform the operation.
            ServiceCharacteristic returnServiceCharacteristic = null;
            returnServiceCharacteristic = makeEntity(ServiceCharacteristic.class);
            // end of operation.

            return returnServiceCharacteristic;
        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.service.ServiceManager#findServices(oracle.communications.inventory.api.service.ServiceSearchCriteria)
     */
    @Override
    public List<Service> findServices(ServiceSearchCriteria searchCriteria)
            throws ValidationException {
        // The worker does the search. The finally block runs the policy check after a result or
        // after an exception; by Java rules, an exception thrown in the finally block replaces the
        // one thrown by the worker.
        try {
            List<Service> returnServices = null;
            
            // A fresh worker is made per call, so no search state carries over from one request to
            // the next.
            ServiceWorker sWorker = new ServiceWorker();
            returnServices = sWorker.findServices(searchCriteria);

            return returnServices;

        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }


    /**
     * Same shape as findServices, but configuration versions are looked up through
     * ServiceConfigurationVersionWorker with criteria from makeServiceConfigurationSearchCriteria.
     */
    public List<ServiceConfigurationVersion> findServiceConfigurations(ServiceConfigurationSearchCriteria searchCriteria)
            throws ValidationException {
        try {
            // perform the operatoin.
            List<ServiceConfigurationVersion> returnServiceConfigurationVersions = null;
            ServiceConfigurationVersionWorker sWorker = new ServiceConfigurationVersionWorker();
            returnServiceConfigurationVersions = sWorker.findServiceConfigurations(searchCriteria);
            // end of operation.
            return returnServiceConfigurationVersions;
        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }

    }
    
    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.service.ServiceManager#getService(java.lang.String)
     */
    @Override
    public Service getService(String objectId)
            throws ValidationException {
        // Looks up a single service by object id through a new ServiceWorker. The policy check
        // follows in the finally block whether or not the lookup throws.
        try {
            // perform the operatoin.
            Service returnService = null;
            
            ServiceWorker sWorker = new ServiceWorker();
            returnService = sWorker.getService(objectId);

            // end of operation.
            return returnService;

        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Looks up a configuration version by object id through a new configuration worker, then runs
     * the policy check in the finally block.
     */
    public ServiceConfigurationVersion getServiceConfigurationVersion(String objectId)
            throws ValidationException {
        try {
            // perform the operatoin.
            ServiceConfigurationVersion returnServiceConfigurationVersion = null;
            ServiceConfigurationVersionWorker sWorker = new ServiceConfigurationVersionWorker();
            returnServiceConfigurationVersion = sWorker.getServiceConfigurationVersion(objectId);

            // end of operation.
            return returnServiceConfigurationVersion;

        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }


    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.service.ServiceManager#getService(oracle.communications.inventory.api.service.ServiceSearchCriteria)
     */
    @Override
    public Service getService(ServiceSearchCriteria searchCriteria)
            throws ValidationException {
        // Overload that selects the service with search criteria rather than an id. Which match is
        // returned is decided by ServiceWorker.getService.
        try {
            Service returnService = null;

            ServiceWorker sWorker = new ServiceWorker();
            returnService = sWorker.getService(searchCriteria);
            
            return returnService;
        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Deletes one service through ServiceWorker. The policy check runs afterwards even if the
     * delete throws.
     */
    @Override
    public void deleteService(Service service) throws ValidationException{
        try {
            ServiceWorker sWorker = new ServiceWorker();
            sWorker.deleteService(service);
        } finally {
            
            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Returns one configuration version for the criteria, using the same worker as
     * findServiceConfigurations.
     */
    public ServiceConfigurationVersion getServiceConfiguration(
            ServiceConfigurationSearchCriteria searchCriteria)
            throws ValidationException {
        try {
            // perform the operatoin.
            ServiceConfigurationVersion returnServiceConfigurationVersion = null;
            ServiceConfigurationVersionWorker sWorker = new ServiceConfigurationVersionWorker();
            returnServiceConfigurationVersion = sWorker.getServiceConfiguration(searchCriteria);

            // end of operation.
            return returnServiceConfigurationVersion;

        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }

    }
  

    /**
     * Chooses between two createConfigurationVersion overloads. If the given configuration has a
     * previous configuration, a new version is derived from the service and that configuration. If
     * it has none, the config spec is passed as well so the first version can be built from it. No
     * policy check follows this method.
     */
    @Override
    public ServiceConfigurationVersion changeService(
            ServiceConfigurationVersion serviceConfiguration, 
            Service service, 
            int updateConfig,
            InventoryConfigurationSpec configSpec)
            throws ValidationException {
        ServiceConfigurationVersion returnServiceConfigurationVersion = null;
        // The configuration manager is obtained for the ServiceConfigurationVersion type, so the
        // objects it returns can be cast back to that type below.
        BaseConfigurationManager bservice = 
            PersistenceHelper.makeConfigurationManager(ServiceConfigurationVersion.class);
        // Example: a configuration whose getPreviousConfiguration() returns an earlier version
        // takes this branch and configSpec is ignored; a brand-new configuration with no
        // predecessor takes the else branch and needs a usable configSpec.
        if(serviceConfiguration.getPreviousConfiguration() != null){
            // we are not creating a configuration, we are updating one
            returnServiceConfigurationVersion = (ServiceConfigurationVersion)
                bservice.createConfigurationVersion(service,
                        serviceConfiguration);
        } else {
            // First-version path: the spec is part of the call, unlike the update path above.
            returnServiceConfigurationVersion = (ServiceConfigurationVersion)
                bservice.createConfigurationVersion(service,
                        serviceConfiguration,
                        configSpec);
            
        }
        return returnServiceConfigurationVersion;
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.service.ServiceManager#makeService(java.lang.Class)
     */
    @Override
    public Service makeService(
            Class<? extends Service> serviceClass) throws ValidationException {
        // Building the service entity of the requested subclass is left to
        // ServiceWorker.makeService. The policy check runs in the finally block.
        try {
            // perform the operation.
            Service returnService = null;
            
            ServiceWorker sWorker = new ServiceWorker();
            returnService = sWorker.makeService(serviceClass);
            
            // end of operation.
            return returnService;
        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Runs the update through the spec-based extension advice instead of calling the worker
     * directly, so configured rule sets can act on it.
     */
    @Override
    public List<Service> updateService(Collection<Service> updateServices)
            throws ValidationException {
        // The join point records this manager as both the executing object and the target, with
        // the collection as its single argument. It is built from the shared static part that
        // initJoinPoints prepared.
        JoinPoint point = Factory.makeJP(updateServiceJoinPoint, this, this, updateServices);
        // A null around-closure is passed, and the same join point is given as both the current
        // and the enclosing one. The advice returns Object, so the raw cast back to List depends
        // on any INSTEAD or AFTER rule leaving a list as the return value.
        return (List) updateServiceAdvice(this, updateServices, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, updateServiceJoinPoint);
    }

    /**
     * Bulk delete through ServiceWorker. Unlike the single-service overload's input, the whole
     * collection is passed in one call.
     */
    @Override
    public void deleteService(Collection<Service> deleteServices)
            throws ValidationException {
        try {
            ServiceWorker sWorker = new ServiceWorker();
            sWorker.deleteService(deleteServices);
        } finally {
            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Builds a configuration of the given class with the manager's configuration context. The
     * finally block flushes the transaction, passes a null business interaction to the business
     * interaction manager and only then runs the policy check. That order holds on success and on
     * failure.
     */
    public ServiceConfigurationVersion makeConfiguration(
            Class<? extends ServiceConfigurationVersion> configurationClass)
            throws ValidationException {
        try {
            // perform the operation.
            ServiceConfigurationVersion returnServiceConfigurationVersion = null;
            ServiceConfigurationVersionWorker sWorker = new ServiceConfigurationVersionWorker();
            // The worker reads the context set through setConfigurationContext. If it was never
            // set, the worker receives null.
            sWorker.setConfigurationContext(configurationContext);
            returnServiceConfigurationVersion = sWorker.makeConfiguration(configurationClass);
            
            // end of operation.
            return returnServiceConfigurationVersion;
        } finally {
            // flush the transient state
            flushTransaction();
            
            // clean up business interaction manager info.
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            BusinessInteraction currentBI = null;
            // The null local makes this call pass no business interaction, with null as the second
            // argument too.
            biMgr.switchContext(currentBI, null);

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }
 
    /**
     * Enters the global-rule advice first. That advice reaches the base logic only through
     * createServiceWrapped, which adds the spec-based advice, so a create passes through two rule
     * mediators.
     */
    @Override
    public List<Service> createService(Collection<Service> createServices)
            throws ValidationException {
       JoinPoint point = Factory.makeJP(createServiceJoinPoint, this, this, createServices);
       // The cast to List depends on both advice layers leaving a list as the return value.
       return (List) createServiceRuleAdvice(this, createServices, point, GlobalRuleExtensionImpl.aspectOf(),
               null, point, createServiceJoinPoint);
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.service.ServiceManager#validateService(java.util.Collection)
     */
    @Override
    public List<Service> validateService(Collection<Service> validateServices)
            throws ValidationException {
        // Validation is done entirely by ServiceWorker.validateService and its result is returned
        // unchanged. The policy check follows in the finally block.
        try {
            List<Service> returnServices = null;
            ServiceWorker sWorker = new ServiceWorker();
            returnServices = sWorker.validateService(validateServices);
            return returnServices;
        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Assignments are read through the assignment manager for this service, limited to the given
     * parent resources and assignment states. The returned set comes straight from that manager.
     */
    @Override
    public Set<Assignment> getAssignments(Service service,
            Collection<ConsumableResource> parentResources, AssignmentState[] states)
            throws ValidationException {
        try {
            AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
            return aMgr.getAssignments(service, parentResources, states);
        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Delegates to the assignment manager to find resources that depend on the given parents, then
     * runs the policy check.
     */
    public List<ConsumableResource> getDependentResources(
            Collection<ConsumableResource> parentResources)
            throws ValidationException {
        List<ConsumableResource> returnConsumableResources = null;
        try {
            AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
            returnConsumableResources = aMgr.getDependentResources(parentResources);
            
            return returnConsumableResources;
        } finally {

            // enforce policy checks and post-processing.
            RequestPolicyHelper.checkPolicy();
        }
   }

    /**
     * Runs completeDeleteBody inside the spec-based extension's around handling, with the
     * completeDelete static part and the service as its only argument.
     */
    @Override
    public void completeDelete(Service service) throws ValidationException {
        // The lambda returns null because the body is void; the around helper needs a
        // value-returning callback.
        SpecBasedArgumentExtensionImpl.around(completeDeletePart, this, new Object[] { service }, () -> { completeDeleteBody(service); return null; });
    }

    /**
     * Logs at debug level and then removes the service's assignments through the inherited
     * deleteAssignments. The policy check runs even if that removal throws.
     */
    private void completeDeleteBody(Service service) throws ValidationException {
    	try {
    		// The cached debugEnabled flag means the message string is only built when debug
    		// logging was on when this manager was constructed.
    		if(debugEnabled) {
    			log.debug("", new Object[]{"Validate complete delete Service: " + service});
    		}
    		deleteAssignments(service);
    	} finally {

    	    // enforce policy checks and post-processing.
    	    RequestPolicyHelper.checkPolicy();
    	}
    }
    
    /**
     * Same around wrapping as completeDelete, but with the completeCreate static part.
     */
    @Override
    public void completeCreate(Service service) throws ValidationException {
        SpecBasedArgumentExtensionImpl.around(completeCreatePart, this, new Object[] { service }, () -> { completeCreateBody(service); return null; });
    }

    /**
     * The base body does no work beyond the optional debug log and the policy check, so any real
     * processing for this step comes from rule sets attached through the around call.
     */
    private void completeCreateBody(Service service) throws ValidationException {
    	try {
    		if(debugEnabled) {
    			log.debug("", new Object[]{"Validate complete create Service: " + service});
    		}
    	} finally {

    	    // enforce policy checks and post-processing.
    	    RequestPolicyHelper.checkPolicy();
    	}
    }
    
    /**
     * Same around wrapping as completeDelete, but with the completeUpdate static part.
     */
    @Override
    public void completeUpdate(Service service) throws ValidationException {
        SpecBasedArgumentExtensionImpl.around(completeUpdatePart, this, new Object[] { service }, () -> { completeUpdateBody(service); return null; });
    }

    /**
     * Like completeCreateBody, the base logic only logs and runs the policy check.
     */
    private void completeUpdateBody(Service service) throws ValidationException {
    	try {
    		if(debugEnabled) {
    			log.debug("", new Object[]{"Validate complete update Service: " + service});
    		}
    	} finally {

    	    // enforce policy checks and post-processing.
    	    RequestPolicyHelper.checkPolicy();
    	}
    }

    /**
     * These static parts are set as the class is initialised and are handed to
     * SpecBasedArgumentExtensionImpl.around on each complete call, so the rule lookup can tell the
     * three operations apart by method name.
     */
    private static final JoinPoint.StaticPart completeDeletePart = completePart("completeDelete", 413);
    private static final JoinPoint.StaticPart completeCreatePart = completePart("completeCreate", 432);
    private static final JoinPoint.StaticPart completeUpdatePart = completePart("completeUpdate", 450);

    /**
     * Builds a method-execution static part for a method on this class that takes one Service
     * named service, declares ValidationException and returns void. The signature strings list the
     * types and names, each followed by a colon.
     */
    private static JoinPoint.StaticPart completePart(String method, int line) {
        Factory factory = new Factory("ServiceManagerImpl.java", ServiceManagerImpl.class);
        // The parameter, name and exception strings end with a colon, in the same form
        // initJoinPoints uses for the other signatures.
        return factory.makeSJP("method-execution", factory.makeMethodSig("1", method, ServiceManagerImpl.class.getName(),
                Service.class.getName() + ":", "service:", ValidationException.class.getName() + ":", "void"), line);
    }

    /**
     * Single-entity transition, routed through the global-rule advice so rule sets can act on
     * lifecycle changes.
     */
    @Override
    public boolean transition(LifeCycleManaged entity, Object businessAction)
            throws LifeCycleConstraintViolationException {

        // The join point carries both arguments, the entity and the business action, in that
        // order, matching the signature built for transitionJoinPoint.
        JoinPoint point = Factory.makeJP(transitionJoinPoint, this, this, entity, businessAction);
        // The advice returns a boxed value, and Conversions.booleanValue turns it back into a
        // primitive boolean for the caller.
        return Conversions.booleanValue(transitionAdvice(this, entity, businessAction, point,
                GlobalRuleExtensionImpl.aspectOf(), null, point, transitionJoinPoint));
    }

    /**
     * This varargs overload goes straight to ServiceTransition, with no extension advice and no
     * policy check around it.
     */
    @Override
    public boolean transition(Object businessAction,
            LifeCycleManaged... entities)
            throws LifeCycleConstraintViolationException {
        ServiceTransition st = new ServiceTransition();
        return st.transition(businessAction, entities);
    }

    /**
     * Turns the candidate actions for a Service into Action objects marked enabled or disabled,
     * sorted by their string form. Other entity types get the input collection back as it is.
     * Example: a Service with actions [ACTIVATE, A, R], where A has a transition whose live
     * from-states match the admin state and R is a ResourceAction with no match, gives [A
     * enabled]. ACTIVATE is skipped and R is dropped.
     */
    @Override
    protected Collection<Object> pruneActions(LifeCycleManaged entity,
            Collection<Object> actions) {
        // A new list is returned for Service entities. For empty input this empty list comes back,
        // never the argument itself.
        Collection<Object> result = new ArrayList<Object>();
        ArrayList<Action> disabledActions = new ArrayList<Action>();
        // Null or empty input returns right away, before the entity type is looked at.
        if (Utils.isEmpty(actions)) return result;
        // Only Service entities are pruned; the else branch returns the caller's collection
        // unchanged.
        if (entity instanceof Service) {
            Service invEntity = (Service) entity;
            // initializes the configuration collection
            invEntity.getConfigurations().size();
            // Each action is judged on its own, and at most one Action entry is added per action.
            for (Object action : actions) {
                // Activate, deactivate and cancel-not-issued never appear in the result, not even
                // as disabled entries.
                if (ResourceAction.ACTIVATE.equals(action)
                    || ResourceAction.DEACTIVATE.equals(action) || ServiceAction.CANCEL_NOT_ISSUED.equals(action)) {
                    continue;
                }
                // The transition is looked up by the action together with the entity's registered
                // interface, not its concrete class, so every implementation class of the same
                // interface shares the same transitions.
                TransitionKey key = new TransitionKey();
                key.setBusinessAction(action);
                key.setEntityType(PersistenceHelper.typeRegistry
                        .interfaceFor(entity.getClass()));
                // findTransition comes from the base manager. A null result leaves bStates null,
                // so the action is handled by the not-found branch.
                Transition target = findTransition(key);
                Collection<BusinessStateTransition> bStates = null;
                if (target != null) {
                    bStates = target.getBusinessStateTransitions();
                }
                // found becomes true only when some business state transition allows the entity's
                // current admin state.
                boolean found = false;
                // The scan stops at the first business state transition whose live from-values
                // match, because of the break further down.
                if (!Utils.isEmpty(bStates)) {
                    for (BusinessStateTransition bState : bStates) {
                        // The current admin state is read again for each business state
                        // transition; the entity is not changed inside this loop.
                        Object currentState = invEntity.getAdminState();
                        HashSet fromStates = null;
                        StateTransition liveState = null;
                        // A transition without a live state leaves fromStates null, and whether
                        // that counts as a match is decided by the inherited matchState.
                        liveState = bState.getLiveState();
                        if (liveState != null) {
                            fromStates = liveState.getFromValues();
                        }
                        // On a match the action is added as enabled. The list is still named
                        // disabledActions, but it holds both enabled and disabled entries.
                        if (matchState(currentState, fromStates)) {
                            Action a = new Action();
                            a.setAction(action);
                            a.setDisabled(false);
                            disabledActions.add(a);
                            found = true;
                            break;
                        }
                    }
                }
                // Non-resource actions with no permitted transition are kept but marked disabled.
                // ResourceAction values are left out entirely. The Action built first goes unused
                // in that case.
                if (!found) {
                    Action a = new Action();
                    // Example: a ServiceAction with no matching transition appears as disabled,
                    // while a ResourceAction in the same situation is omitted.
                    if (!(action instanceof ResourceAction)) {
                        a.setAction(action);
                        a.setDisabled(true);
                        disabledActions.add(a);
                    }
                }
            }
            // Ordering relies on Action.toString, so the sort is lexicographic on that text and
            // not on any state order.
            Comparator<Action> comparator = new Comparator<Action>() {
                @Override
                public int compare(Action action1, Action action2) {
                    String action1Value = action1.toString();
                    String action2Value = action2.toString();
                    return action1Value.compareTo(action2Value);
                }
            };
            // Sorting happens only once every action has been judged, so enabled and disabled
            // entries are interleaved by name.
            Collections.sort(disabledActions, comparator);
            result.addAll(disabledActions);
        } else {
            // Non-Service entities return the very collection passed in, so a caller that changes
            // the result also changes its own input.
            result = actions;
        }
        return result;
    }

    /**
     * Disconnect goes through the spec-based advice. The boxed result is unboxed for the caller.
     */
    @Override
    public boolean disconnectService(Service serviceForDisconnect)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(disconnectServiceJoinPoint, this, this, serviceForDisconnect);
        return Conversions.booleanValue(disconnectServiceAdvice(this, serviceForDisconnect, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, disconnectServiceJoinPoint));
    }

    /**
     * Suspend goes through the spec-based advice with the suspend static part.
     */
    @Override
    public boolean suspendService(Service serviceForSuspend)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(suspendServiceJoinPoint, this, this, serviceForSuspend);
        return Conversions.booleanValue(suspendServiceAdvice(this, serviceForSuspend, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, suspendServiceJoinPoint));
    }

    /**
     * Resume goes through the spec-based advice with the resume static part.
     */
    @Override
    public boolean resumeService(Service serviceForResume)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(resumeServiceJoinPoint, this, this, serviceForResume);
        return Conversions.booleanValue(resumeServiceAdvice(this, serviceForResume, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, resumeServiceJoinPoint));
    }

    /**
     * Cancel goes through the spec-based advice with the cancel static part.
     */
    @Override
    public boolean cancelService(Service serviceForCancel)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(cancelServiceJoinPoint, this, this, serviceForCancel);
        return Conversions.booleanValue(cancelServiceAdvice(this, serviceForCancel, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, cancelServiceJoinPoint));
    }

    /**
     * Complete goes through the spec-based advice with the complete static part.
     */
    @Override
    public boolean completeService(Service serviceForComplete)
            throws ValidationException {
        JoinPoint point = Factory.makeJP(completeServiceJoinPoint, this, this, serviceForComplete);
        return Conversions.booleanValue(completeServiceAdvice(this, serviceForComplete, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, completeServiceJoinPoint));
    }
    
    /**
     * Default implementation. 
     */
    @Override
    public void validateResourceForReservation(ConsumableResource cResource) throws ValidationException {
        // Only Service resources are checked here. Other consumable resources pass without any
        // action.
        if (cResource instanceof Service) {
            Service service = ((Service) cResource);
            // Cancelled and disconnected admin states are the two checked. For them the method
            // logs an error and then returns normally; this method throws no exception.
            if (service.getAdminState().equals(ServiceStatus.CANCELLED) ||
                    service.getAdminState().equals(ServiceStatus.DISCONNECTED)) {
                // The message uses the admin state's localized value, so its wording depends on
                // the active locale.
                log.error("", new Object[]{"Service with status " +
                        service.getAdminState().getLocalizedValue() +
                        " cannot be Reserved."});
            }
        }
    }

    /**
     * Default implementation. 
     */
    @Override
    public void validateResourceForCondition(ConsumableResource cResource)
            throws ValidationException {
        // Same check as for reservation: only Service resources in cancelled or disconnected state
        // cause an error to be logged, and the method then returns normally.
        if (cResource instanceof Service) {
                Service service = ((Service) cResource);
                // Calls getAdminState twice, once per state compared.
                if (service.getAdminState().equals(ServiceStatus.CANCELLED) ||
                        service.getAdminState().equals(ServiceStatus.DISCONNECTED)) {
                    log.error("", new Object[]{"Cannot create condition for Service with status " +
                            service.getAdminState().getLocalizedValue() + "."});
                }
            }
    }

    /******************************************************************************/
    /* POJO Variables Section
    /*******************************************************************************/

    /**
     *  log helper
     */
    protected static Log log = LogFactory.getLog(ServiceManager.class);
    /**
     * Read once per manager instance at construction. Changing the log level later does not affect
     * managers that already exist.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Holds the service used as context when makeConfiguration builds a new configuration. It
     * starts as null.
     */
    protected Service configurationContext = null;

    /******************************************************************************/
    /* Static Variables Section
    /*******************************************************************************/
    static {
        // The static join point fields declared further down have no initializers. The values set
        // here therefore survive the rest of class initialisation; giving those fields an explicit
        // initializer would wipe them.
        initJoinPoints();
    }

    /******************************************************************************/
    /* Around Advice Section
    /*******************************************************************************/

    /**
     *  Static join point of updateService.
     */
    private static JoinPoint.StaticPart updateServiceJoinPoint;

    /**
     * Base update logic called by the advice: ServiceWorker updates the collection, then the
     * policy check runs in the finally block.
     */
    private static List updateServiceBody(final ServiceManagerImpl servicemanagerimpl, final Collection services, final JoinPoint thisJoinPoint) {
        try {
            List returnServices = null;
            ServiceWorker sWorker = new ServiceWorker();
            returnServices = sWorker.updateService(services);
            return returnServices;

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Shared pattern for every advice method below. If the mediator cannot be built, or has no
     * rule sets, the base body runs directly. If a BEFORE rule exists, the rule runs and then the
     * body runs. An INSTEAD rule's return value then replaces the result. An AFTER rule runs the
     * body if nothing has yet, stores the result in the context, runs and lets the rule replace
     * the result. Exceptions from rules or the body are not caught here.
     */
    private final static Object updateServiceAdvice(final ServiceManagerImpl servicemanagerimpl, final Collection services, final JoinPoint thisJoinPoint, final SpecBasedArgumentExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        // Stays true until a BEFORE or INSTEAD branch has produced a result, telling the AFTER
        // branch whether the base body still has to run.
        boolean needToProceed = true;
        // Stays null if configureMediator throws; the catch block returns before the mediator is
        // used.
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            // The catch block also covers logBefore. Any failure there, or while configuring the
            // mediator, is logged as a warning and the update falls back to the base logic.
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);
            // The fallback result is returned as it is, with no rule processing.
            result = updateServiceBody(servicemanagerimpl, services, thisJoinPoint);
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            // With an invalid mediator the base logic runs exactly once and its result is returned
            // unchanged.
            result = updateServiceBody(servicemanagerimpl, services, thisJoinPoint);
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            // The BEFORE rule runs before the base logic, so anything it changes is seen by the
            // update.
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Every static part in this class is built with kind method-execution, so for the
            // calls made here the body is invoked directly and doProceed is not reached.
            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                result = updateServiceBody(servicemanagerimpl, services, thisJoinPoint);
            } else {
                // Any other join point kind hands the call on through the mediator's context
                // instead of the local body.
                result = mediator.getContext().doProceed();
            }

            // Stops the AFTER branch from running the update a second time.
            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            // INSTEAD runs even after a BEFORE path has already run the body. In that case the
            // body's result is thrown away in favour of the rule's return value.
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // Whatever the INSTEAD rule left in the context becomes the result, including null if
            // it set nothing.
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // Reached when AFTER is configured without BEFORE or INSTEAD.
                result = updateServiceBody(servicemanagerimpl, services, thisJoinPoint);
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            // Example: with BEFORE and AFTER configured, the body returns list L and L is stored
            // in the context. The AFTER rule runs, and the caller receives L unless the rule
            // replaced it.
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            // The AFTER rule's return value is final. Note that a valid mediator fills result only
            // through the BEFORE, INSTEAD or AFTER branches above.
            result = mediator.getContext().getReturnValue();
        }

        // Reached on the normal rule path. If a rule or the body throws, this after-log is skipped
        // because there is no finally.
        LogUtil.logAfter(enclosingJoinPoint);
        return result;
    }

    /**
     *  Static join point of createService.
     */
    private static JoinPoint.StaticPart createServiceJoinPoint;

    /**
     * Base create logic: ServiceWorker creates the collection, then the policy check runs even if
     * creation throws.
     */
    private static List createServiceBody(final ServiceManagerImpl servicemanagerimpl, final Collection services, final JoinPoint thisJoinPoint) {
        try {
            List returnServices = null;
            
            ServiceWorker sWorker = new ServiceWorker();
            returnServices = sWorker.createService(services);
            
            return returnServices;

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Inner, spec-based layer of createService, reached only from createServiceWrapped. It follows
     * the same BEFORE, INSTEAD and AFTER flow as updateServiceAdvice, around createServiceBody.
     */
    private final static Object createServiceSpecAdvice(final ServiceManagerImpl servicemanagerimpl, final Collection services, final JoinPoint thisJoinPoint, final SpecBasedArgumentExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);
            // Fallback when the spec-based mediator cannot be set up: the create runs with no rule
            // handling at this layer.
            result = createServiceBody(servicemanagerimpl, services, thisJoinPoint);
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            // No spec-based rule sets, so the base create runs once and its result is returned.
            result = createServiceBody(servicemanagerimpl, services, thisJoinPoint);
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            // Spec-based BEFORE rule for create. It runs after any global-rule BEFORE rule,
            // because the outer advice calls this layer.
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                // The base create runs directly, because the enclosing static part is
                // method-execution.
                result = createServiceBody(servicemanagerimpl, services, thisJoinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            // An INSTEAD rule at this layer replaces the create result, even when the BEFORE path
            // has already created services.
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // Runs the create only when neither BEFORE nor INSTEAD has produced a result at
                // this layer.
                result = createServiceBody(servicemanagerimpl, services, thisJoinPoint);
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            // The spec-based AFTER rule sees the create result and can replace it before the outer
            // global-rule layer sees it.
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }

        LogUtil.logAfter(enclosingJoinPoint);
        return result;
    }

    /**
     * Bridge from the global-rule advice to the spec-based advice. The same join point is passed
     * as both current and enclosing, with the shared createServiceJoinPoint static part.
     */
    private static List createServiceWrapped(ServiceManagerImpl servicemanagerimpl, Collection collection, JoinPoint thisJoinPoint) {
        return (List) createServiceSpecAdvice(servicemanagerimpl, collection, thisJoinPoint, SpecBasedArgumentExtensionImpl.aspectOf(), null, thisJoinPoint, createServiceJoinPoint);
    }

    /**
     * Outer, global-rule layer of createService. Wherever the flow would run base logic, it calls
     * createServiceWrapped instead, so the spec-based rules run inside this layer and the actual
     * create happens at the innermost level.
     */
    private final static Object createServiceRuleAdvice(final ServiceManagerImpl servicemanagerimpl, final Collection services, final JoinPoint thisJoinPoint, final GlobalRuleExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null);
            // If the global mediator cannot be set up, the create still passes through the
            // spec-based layer.
            result = createServiceWrapped(servicemanagerimpl, services, thisJoinPoint);
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            // No global rule sets: go straight to the spec-based layer, which makes its own
            // decisions about rules.
            result = createServiceWrapped(servicemanagerimpl, services, thisJoinPoint);
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                // After the global BEFORE rule, the create runs through the spec-based layer.
                result = createServiceWrapped(servicemanagerimpl, services, thisJoinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // A global INSTEAD rule's return value replaces whatever the inner layers produced.
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // Only when no BEFORE or INSTEAD branch already ran does the AFTER branch call the
                // inner layers first.
                result = createServiceWrapped(servicemanagerimpl, services, thisJoinPoint);
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            // The global AFTER rule has the last word on the list returned to createService.
            result = mediator.getContext().getReturnValue();
        }

        LogUtil.logAfter(enclosingJoinPoint);
        return result;
    }

    /**
     *  Static join point of transition.
     */
    private static JoinPoint.StaticPart transitionJoinPoint;

    /**
     * Base transition logic: ServiceTransition moves the single entity according to the business
     * action. Unlike the other bodies, no policy check or existence check happens here.
     */
    private static boolean transitionBody(final ServiceManagerImpl servicemanagerimpl, final LifeCycleManaged entity, final Object businessAction, final JoinPoint thisJoinPoint) {
        ServiceTransition st = new ServiceTransition();
        return st.transition(entity, businessAction);
    }

    /**
     * Global-rule advice around transition. It follows the same flow as the other advice methods,
     * but boxes the boolean from transitionBody so it can share the Object result with rule return
     * values.
     */
    private final static Object transitionAdvice(final ServiceManagerImpl servicemanagerimpl, final LifeCycleManaged entity, final Object businessAction, final JoinPoint thisJoinPoint, final GlobalRuleExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(e.getMessage(), null);

            // Mediator setup failed, so the transition runs unguarded by rules and its boolean is
            // boxed for the caller to unbox.
            result = Boolean.valueOf(transitionBody(servicemanagerimpl, entity, businessAction, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            result = Boolean.valueOf(transitionBody(servicemanagerimpl, entity, businessAction, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                result = Boolean.valueOf(transitionBody(servicemanagerimpl, entity, businessAction, thisJoinPoint));
            } else {
                // Only for a join point kind other than method-execution, which the static parts
                // here never use.
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // An INSTEAD rule must leave a value in the context that the caller can unbox as a
            // boolean.
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // Transition runs here only when AFTER is configured and no earlier branch
                // produced a result.
                result = Boolean.valueOf(transitionBody(servicemanagerimpl, entity, businessAction, thisJoinPoint));
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            // The AFTER rule can flip the reported success by replacing the boxed result.
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(enclosingJoinPoint);

        return result;
    }

    /**
     *  Static join point of disconnectService.
     */
    private static JoinPoint.StaticPart disconnectServiceJoinPoint;

    /**
     * Returns false without calling ServiceTransition when validateEntityExists rejects the
     * service. The policy check still runs on that early return, because it is in the finally
     * block.
     */
    private static boolean disconnectServiceBody(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint) {
        try {
            // The existence check comes first, so no disconnect is attempted on a service that
            // check rejects.
            if (!ServiceUtils.validateEntityExists(service)) return false;
            ServiceTransition st = new ServiceTransition();
            return st.disconnectService(service);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Spec-based advice for disconnect, following the same mediator flow as updateServiceAdvice
     * around disconnectServiceBody.
     */
    private final static Object disconnectServiceAdvice(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint, final SpecBasedArgumentExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);

            // Fallback when the mediator fails: a plain disconnect, including the existence check
            // in the body.
            result = Boolean.valueOf(disconnectServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            result = Boolean.valueOf(disconnectServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // After the BEFORE rule, the disconnect runs once, directly.
            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                result = Boolean.valueOf(disconnectServiceBody(servicemanagerimpl, service, thisJoinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // An INSTEAD rule supplies the disconnect outcome itself, and the base disconnect
            // result, if any, is dropped.
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // AFTER without BEFORE or INSTEAD: the disconnect runs here first.
                result = Boolean.valueOf(disconnectServiceBody(servicemanagerimpl, service, thisJoinPoint));
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            // The AFTER rule can override the reported disconnect outcome.
            result = mediator.getContext().getReturnValue();
        }

        // Not reached if a rule or the body throws, so the after-log is missing in that case.
        LogUtil.logAfter(enclosingJoinPoint);
        return result;
    }

    /**
     *  Static join point of suspendService.
     */
    private static JoinPoint.StaticPart suspendServiceJoinPoint;

    /**
     * Suspends an existing service through ServiceTransition. Returns false when the existence
     * check fails, with the policy check run in either case.
     */
    private static boolean suspendServiceBody(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint) {
        try {
            // An unknown service short-circuits to false before any transition is tried.
            if (!ServiceUtils.validateEntityExists(service)) return false;
            ServiceTransition st = new ServiceTransition();
            return st.suspendService(service);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Spec-based advice for suspend, following the same mediator flow as the other advice methods
     * around suspendServiceBody.
     */
    private final static Object suspendServiceAdvice(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint, final SpecBasedArgumentExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);

            // Mediator setup failure falls back to a plain suspend.
            result = Boolean.valueOf(suspendServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            result = Boolean.valueOf(suspendServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // BEFORE rule done; now the suspend itself runs directly.
            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                result = Boolean.valueOf(suspendServiceBody(servicemanagerimpl, service, thisJoinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // The INSTEAD rule's value stands in for the suspend outcome.
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // Suspend runs here only when no BEFORE or INSTEAD branch ran.
                result = Boolean.valueOf(suspendServiceBody(servicemanagerimpl, service, thisJoinPoint));
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            // Final suspend outcome, possibly rewritten by the AFTER rule.
            result = mediator.getContext().getReturnValue();
        }

        LogUtil.logAfter(enclosingJoinPoint);
        return result;
    }

    /**
     *  Static join point of resumeService.
     */
    private static JoinPoint.StaticPart resumeServiceJoinPoint;

    /**
     * Resumes an existing service through ServiceTransition. Returns false if the existence check
     * fails, and always finishes with the policy check.
     */
    private static boolean resumeServiceBody(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint) {
        try {
            // Existence is checked before any transition is attempted, in the same way as for the
            // other lifecycle bodies.
            if (!ServiceUtils.validateEntityExists(service)) return false;
            ServiceTransition st = new ServiceTransition();
            return st.resumeService(service);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Spec-based advice for resume, following the same mediator flow as the other advice methods
     * around resumeServiceBody.
     */
    private final static Object resumeServiceAdvice(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint, final SpecBasedArgumentExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);

            // Mediator could not be configured, so the resume runs without rules.
            result = Boolean.valueOf(resumeServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            result = Boolean.valueOf(resumeServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                // Direct call to the resume body after the BEFORE rule.
                result = Boolean.valueOf(resumeServiceBody(servicemanagerimpl, service, thisJoinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // INSTEAD overrides the resume result, even one already produced after a BEFORE rule.
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // Resume deferred to here when only AFTER is configured.
                result = Boolean.valueOf(resumeServiceBody(servicemanagerimpl, service, thisJoinPoint));
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            // Resume outcome after the AFTER rule has had the chance to change it.
            result = mediator.getContext().getReturnValue();
        }

        LogUtil.logAfter(enclosingJoinPoint);
        return result;
    }

    /**
     *  Static join point of cancelService.
     */
    private static JoinPoint.StaticPart cancelServiceJoinPoint;

    /**
     * Cancels an existing service through ServiceTransition. Returns false when the existence
     * check fails, and the policy check runs on every exit path.
     */
    private static boolean cancelServiceBody(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint) {
        try {
            // A service that fails the existence check yields false and is never passed to
            // cancelService.
            if (!ServiceUtils.validateEntityExists(service)) return false;
            ServiceTransition st = new ServiceTransition();
            return st.cancelService(service);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Spec-based advice for cancel, following the same mediator flow as the other advice methods
     * around cancelServiceBody.
     */
    private final static Object cancelServiceAdvice(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint, final SpecBasedArgumentExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);

            // Cancel falls back to the base body when mediator setup throws.
            result = Boolean.valueOf(cancelServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            result = Boolean.valueOf(cancelServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // After the BEFORE rule, the cancel body runs directly, because of the
            // method-execution kind.
            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                result = Boolean.valueOf(cancelServiceBody(servicemanagerimpl, service, thisJoinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // The INSTEAD rule's return value becomes the cancel outcome.
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // Cancel runs here only for an AFTER-only configuration.
                result = Boolean.valueOf(cancelServiceBody(servicemanagerimpl, service, thisJoinPoint));
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            // The AFTER rule may replace the cancel outcome before it is unboxed by cancelService.
            result = mediator.getContext().getReturnValue();
        }

        LogUtil.logAfter(enclosingJoinPoint);
        return result;
    }

    /**
     *  Static join point of completeService.
     */
    private static JoinPoint.StaticPart completeServiceJoinPoint;

    /**
     * Completes an existing service through ServiceTransition. Returns false if the existence
     * check fails, with the policy check running in the finally block either way.
     */
    private static boolean completeServiceBody(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint) {
        try {
            // The same existence guard as disconnect, suspend, resume and cancel, so a rejected
            // service is reported as false rather than raising an error here.
            if (!ServiceUtils.validateEntityExists(service)) return false;
            ServiceTransition st = new ServiceTransition();
            return st.completeService(service);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Spec-based advice for complete, following the same mediator flow as the other advice methods
     * around completeServiceBody.
     */
    private final static Object completeServiceAdvice(final ServiceManagerImpl servicemanagerimpl, final Service service, final JoinPoint thisJoinPoint, final SpecBasedArgumentExtension aspect, final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint, final JoinPoint.StaticPart enclosingStaticPart) {
        /**
         * Defined variables will depends on the extension point at play.
         */
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            /**
             * Log the join point in before state.
             */
            LogUtil.logBefore(enclosingJoinPoint, aspect);

            /**
             * Create a mediator object.
             */
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect, enclosingJoinPoint, enclosingStaticPart);

        } catch (Exception e) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(e.getMessage(), null);

            // Mediator failure: complete the service with no rule handling.
            result = Boolean.valueOf(completeServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);

            return result;
        }

        /**
         * If no rule set configured, proceed with method execution.
         */
        if (!mediator.isValid()) {
            result = Boolean.valueOf(completeServiceBody(servicemanagerimpl, service, thisJoinPoint));
            LogUtil.logAfter(enclosingJoinPoint);
            return result;
        }

        /**
         * Check for before extension point rule set, run it if available.
         */
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            if ("method-execution".equals(enclosingJoinPoint.getKind())) {
                // Base complete logic after the BEFORE rule has run.
                result = Boolean.valueOf(completeServiceBody(servicemanagerimpl, service, thisJoinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        /**
         * Check for instead extension point rule set, run it if available.
         */
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            // INSTEAD rule result replaces the complete outcome.
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        /**
         * Check for after extension point rule set, run it if available.
         */
        if (mediator.hasAfterExtensionPointRuleSet()) {
            /**
             * If the before rule set did not already proceed, run the base
             * product logic.
             */
            if (needToProceed) {
                // Complete runs here when AFTER is the only stage that needs a base result.
                result = Boolean.valueOf(completeServiceBody(servicemanagerimpl, service, thisJoinPoint));
            }

            /**
             * Run the after rule set.
             */
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            // The AFTER rule's value is what completeService finally unboxes.
            result = mediator.getContext().getReturnValue();
        }

        // Reached only when no rule or body call has thrown.
        LogUtil.logAfter(enclosingJoinPoint);
        return result;
    }

    /**
     *  Initializes the joinpoints.
     */
    private static void initJoinPoints() {
        // A single factory builds every static part, so all of them name this class and its source
        // file.
        Factory factory = new Factory("ServiceManagerImpl.java", ServiceManagerImpl.class);
        // Each signature lists the declaring class, the parameter types and names followed by
        // colons, the declared exception and the return type. These must match the advice methods'
        // arguments so the mediator can resolve rule sets by method.
        updateServiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateService", "oracle.communications.inventory.api.service.impl.ServiceManagerImpl", "java.util.Collection:", "services:", "oracle.communications.inventory.api.exception.ValidationException:", "java.util.List"), 369);
        // createService uses one static part for both advice layers, so global and spec-based
        // rules are looked up against the same signature.
        createServiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createService", "oracle.communications.inventory.api.service.impl.ServiceManagerImpl", "java.util.Collection:", "services:", "oracle.communications.inventory.api.exception.ValidationException:", "java.util.List"), 438);
        // transition is the only static part here with two parameters, recorded as entity then
        // businessAction.
        transitionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transition", "oracle.communications.inventory.api.service.impl.ServiceManagerImpl", "oracle.communications.inventory.api.LifeCycleManaged:java.lang.Object:", "entity:businessAction:", "oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:", "boolean"), 598);
        // The five single-Service lifecycle operations from here down share one signature shape
        // and differ only in method name.
        disconnectServiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "disconnectService", "oracle.communications.inventory.api.service.impl.ServiceManagerImpl", "oracle.communications.inventory.api.entity.Service:", "service:", "oracle.communications.inventory.api.exception.ValidationException:", "boolean"), 730);
        suspendServiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "suspendService", "oracle.communications.inventory.api.service.impl.ServiceManagerImpl", "oracle.communications.inventory.api.entity.Service:", "service:", "oracle.communications.inventory.api.exception.ValidationException:", "boolean"), 753);
        resumeServiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resumeService", "oracle.communications.inventory.api.service.impl.ServiceManagerImpl", "oracle.communications.inventory.api.entity.Service:", "service:", "oracle.communications.inventory.api.exception.ValidationException:", "boolean"), 777);
        cancelServiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelService", "oracle.communications.inventory.api.service.impl.ServiceManagerImpl", "oracle.communications.inventory.api.entity.Service:", "service:", "oracle.communications.inventory.api.exception.ValidationException:", "boolean"), 801);
        completeServiceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "completeService", "oracle.communications.inventory.api.service.impl.ServiceManagerImpl", "oracle.communications.inventory.api.entity.Service:", "service:", "oracle.communications.inventory.api.exception.ValidationException:", "boolean"), 825);
    }
}
