package oracle.communications.inventory.api.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAction;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.inventory.impl.InventoryBaseManagerImpl;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * An implementation of the life cycle management interface, this class includes entity specific logic to transition service
 * status.
 */
public class ServiceTransition extends InventoryBaseManagerImpl {

  /**
   * Protected Logger 
   */
  protected static Log log;

  /**
   * Flag to print lots of log debug statements.
   */
  private final boolean debugEnabled = log.isDebugEnabled();

  /**
   * Static join point of the single entity transition method.
   */
  private static JoinPoint.StaticPart transitionStaticPart;

  static {
    // transitionStaticPart must be set before any single-entity transition builds its join point.
    initJoinPoints();
    // The instance field debugEnabled reads log at construction. Static initialization always
    // completes before any instance exists.
    log = LogFactory.getLog(ServiceManager.class);
  }

  /**
   * Transitions a single entity, running the global rule extension hooks around the transition.
   * {@inheritDoc}
   */
  @Override
  public boolean transition(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException {
    // A fresh join point carries this instance and both arguments for the rule mediator.
    JoinPoint joinPoint = Factory.makeJP(transitionStaticPart, this, this, entity, businessAction);
    return Conversions.booleanValue(transitionAdvice(this, entity, businessAction, joinPoint,
        GlobalRuleExtensionImpl.aspectOf(), null, joinPoint, transitionStaticPart));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean transition(Object businessAction, LifeCycleManaged... entities) throws LifeCycleConstraintViolationException {
    boolean transitioned = true;
    // Entities are checked for non-null, Service type and a single shared class before any
    // transition.
    boolean services = validateTransition(businessAction, entities);
    if(services &&
        (businessAction instanceof ResourceAction || businessAction instanceof ServiceAction)) {
      // Each entity is cast to Service here, so a non-Service entity fails before any transition
      // runs.
      convert(entities);
      try {
        for(int i = 0; i < entities.length; i++) {
          // Each entity goes through the rule hooks separately. The returned value reflects only
          // the last entity.
          transitioned = transition(entities[i], businessAction);
        }
      } catch(Exception e) {
        // Any exception from an entity stops the loop, so later entities are not transitioned.
        throw new LifeCycleConstraintViolationException(e);
      }
    } else {
       //we need to attach the entities before we call super.transition
      for(int i = 0; i < entities.length; i++) {
        entities[i] = (LifeCycleManaged)attach((Persistent)entities[i]);
      }
      transitioned = super.transition(businessAction, entities);
    }
    return transitioned;
  }

  /**
   * Validate that the array of entities is for Services
   * 
   * @param businessAction
   *   Business Action to transition to.
   * @param entities
   *   Set of entities
   * @return
   *   Boolean indicating that the entities are all Services
   * @throws IllegalArgumentException
   *   Thrown if incomplete entity information provided to request or the entity entity class was not a
   *   recognized Service entity or if these are different entity classes.
   */
  private boolean validateTransition(Object businessAction,
      LifeCycleManaged... entities) throws IllegalArgumentException {
    if(Utils.isEmpty(entities)) {
      log.exception("lifeCycle.invalidEntity", new IllegalArgumentException());
    }
    if(businessAction == null) {
      log.exception("lifeCycle.businessActionRequired", new IllegalArgumentException());
    }
    Class previousClass = null;
    for(LifeCycleManaged entity : entities) {
      if(entity == null)
        log.exception("lifeCycle.invalidEntity", new IllegalArgumentException());

      if(!(entity instanceof Service)) {
        log.exception("service.invalidClass", new IllegalArgumentException(), entity.getClass());
      }
      // Make sure they are all of the same class
      if(previousClass == null) {
        previousClass = entity.getClass();
      } else if(!previousClass.equals(entity.getClass())) {
        log.exception("service.incompatibleClass", new IllegalArgumentException(), entity.getClass(), previousClass);
      }
    }
    // The result depends only on the first entity.
    if(entities[0] instanceof Service) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Convert entity array into a service list
   * 
   * @param entities
   *   List of entities
   * @return
   *   List of Services
   */
  private List<Service> convert(LifeCycleManaged... entities)
      throws IllegalArgumentException {

    List<Service> serviceList = new ArrayList<Service>(entities.length);
    for(LifeCycleManaged entity : entities) {
      serviceList.add((Service)entity);
    }
    return serviceList;
  }

  /**
   * Cancel a Service. If its latest configuration is not cancelled or completed, that configuration is cancelled
   * instead.
   * 
   * @param service
   *   Service to be transitioned
   * @return
   *   Boolean indicating transition success
   * @throws ValidationException 
   */
  public boolean cancelService(final Service service) throws ValidationException {
    boolean returnValue = false;
    Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
    list.add(service);
    validateActiveConfigurationReferences(ActionType.CANCEL, list);
    // Reference validation reports through feedback. Any error ends the cancel before the status
    // is checked.
    if (FeedbackProviderImpl.hasErrors()) {
      return false;
    }
    // Configurations are loaded before they are counted.
    retrieveAll(service.getConfigurations());
    int totalConfigurations = service.getConfigurations().size();
    service.getAdminState();
    if(!super.isValidTransition(service, ServiceAction.CANCEL)) {
      ServiceUtils.invalidServiceStatus(service);
      return false;
    }

    if(service.getConfigurations() != null && totalConfigurations > 0) {
      // After sorting, the first configuration is treated as the latest.
      service.sortConfigurations();
      ServiceConfigurationVersion serviceConfiguration = service.getConfigurations().iterator().next();
      ConfigurationStatus configStatus = serviceConfiguration.getConfigState();
     // While the latest configuration is still open, only that configuration is cancelled and the
     // service status is left to its transition.
     if( ( !ConfigurationStatus.CANCELLED.equals(configStatus) && !ConfigurationStatus.COMPLETED.equals(configStatus))) {
        TransitionManager tMgr = PersistenceHelper.makeTransitionManager(serviceConfiguration);
        returnValue = tMgr.transition(serviceConfiguration, ConfigAction.CANCEL);
        //If the transition of Service Configuration failed then do not cancel service
        return returnValue;
      } else {
         returnValue = super.transition(service, ServiceAction.CANCEL);
        if(!returnValue) {
          ServiceUtils.invalidServiceStatus(service);
        }
        return returnValue;
      }
    } else { //There is no configuration associated with it
      // A service with no configurations uses CANCEL_NOT_ISSUED instead of CANCEL.
      returnValue = super.transition(service, ServiceAction.CANCEL_NOT_ISSUED);
      if(!returnValue) {
        ServiceUtils.invalidServiceStatus(service);
      }
      return returnValue;
    }
  }

  /**
   * Cancel notIssued service.
   *
   * @param service the service
   * @return the boolean
   * @throws ValidationException the ValidationException 
   */
  private boolean cancelNotIssuedService(final Service service) throws ValidationException {
    boolean returnValue = false;
    Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
    list.add(service);
    validateActiveConfigurationReferences(ActionType.CANCEL, list);
    if (FeedbackProviderImpl.hasErrors()) {
      return false;
    }
    if(!super.isValidTransition(service, ServiceAction.CANCEL_NOT_ISSUED)) {
      ServiceUtils.invalidServiceStatus(service);
      return false;
    }
    // With any configuration present this returns false without reporting an error.
    if(service.getConfigurations() == null ||
        service.getConfigurations().size() == 0) {
      returnValue = super.transition(service, ServiceAction.CANCEL_NOT_ISSUED);
    }

    return returnValue;
  }

  /**
   * Disconnects the service. If a completed configuration exists, a new configuration version with the disconnect
   * action is created and its items are unallocated or dereferenced.
   * <p>
   * <li>
   * If the status of the latest service configuration is not completed or cancelled, a validation error is reported
   * and the service is not disconnected.
   * 
   * @param service
   *   Service to be transitioned
   * @return
   *   Boolean indicating transition success.
   * @throws ValidationException 
   */
  public boolean disconnectService(final Service service) throws ValidationException {
    boolean returnValue = false;
    Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
    list.add(service);
    validateActiveConfigurationReferences(ActionType.DISCONNECT, list);
    if (FeedbackProviderImpl.hasErrors()) {
      return false;
    }
    if(!super.isValidTransition(service, ServiceAction.DISCONNECT)) {
      ServiceUtils.invalidServiceStatus(service);
      return false;
    }
    // Configurations are loaded before they are counted and sorted.
    retrieveAll(service.getConfigurations());
    ServiceStatus serviceStatus = service.getAdminState();
    if(!Utils.checkNull(service.getConfigurations()) && service.getConfigurations().size() > 0) {
      service.sortConfigurations();
      ServiceConfigurationVersion configuration = service.getConfigurations().iterator().next();
      ConfigurationStatus configState = configuration.getConfigState();
      // Disconnect is refused while the latest configuration is still open, that is neither
      // cancelled nor completed.
      if(!(ConfigurationStatus.CANCELLED.equals(configState) || ConfigurationStatus.COMPLETED.equals(configState))) {
        log.validationError("service.disconnectNotAllowedWithoutcompConf",service.getName(), configuration.getDisplayInfo());
        return false;
      }
    }
    returnValue = super.isValidTransition(service, ServiceAction.DISCONNECT);
    boolean newConfigVersionRequired = true;
    // A service with no configurations is disconnected without creating a version.
    if(Utils.checkNull(service.getConfigurations()) || service.getConfigurations().size() == 0) {
      newConfigVersionRequired = false;
    }
    BaseConfigurationManager bcMgr = PersistenceHelper.makeConfigurationManager(ServiceConfigurationVersion.class);
    List<InventoryConfigurationVersion> completedList = bcMgr.getEntityConfigurationVersions(service, BusinessInteractionState.COMPLETED);
      // Without any completed configuration there is nothing for a disconnect version to refer
      // back to.
      if(Utils.isEmpty(completedList)) { //No Completed config exists to refer back to, so dont create another one.
       newConfigVersionRequired = false; 
      }
      if(returnValue && newConfigVersionRequired) {
      InventoryConfigurationVersion configuration = bcMgr.makeConfigurationVersion(service);
      // The new version is numbered one past the current count. For example, with 3 existing
      // configurations it is version 4.
      String id = getEntityConfigurationVersionId(service, (service.getConfigurations().size() + 1));
      
      configuration.setId(id);
      StringBuilder name = new StringBuilder();
      // The name is "<service name> - <number>". Without a service name, the id is used instead.
      if(service.getName() != null) {
        name.append(service.getName());
        name.append(" - ");
        name.append(Integer.toString(service.getConfigurations().size() +1));
      }
      if(name.length() > 0)
        configuration.setName(name.toString());
      else
        configuration.setName(id);
      configuration.setEffDate(new Date());
      ServiceConfigurationVersion serviceConfiguration = (ServiceConfigurationVersion) bcMgr.createConfigurationVersion(service, configuration);
      if(serviceConfiguration != null) {
        // The created version may come back detached or transient. It is made managed before its
        // action and items are changed.
        if(isDetached(serviceConfiguration)) {
          serviceConfiguration = attach(serviceConfiguration);
        } else if(isTransient(serviceConfiguration)) {
          serviceConfiguration = createEntity(serviceConfiguration);
        }
        serviceConfiguration.setAction(ConfigurationAction.DISCONNECT);
        Collection<ServiceConfigurationItem> configItemsWithAssignment = new ArrayList<ServiceConfigurationItem>();
        Collection<ServiceConfigurationItem> configItemsWithReference = new ArrayList<ServiceConfigurationItem>();
        // An item holding an assignment is only unallocated, even if it also has a reference.
        // Items with only a reference are dereferenced.
        for(ServiceConfigurationItem configItem : serviceConfiguration.getConfigItems()) {
          if(configItem.getAssignment() != null) {
            configItemsWithAssignment.add(configItem);
          } else if(configItem.getReference() != null) {
            configItemsWithReference.add(configItem);
          }
        }
        if(!Utils.isEmpty(configItemsWithAssignment)) {
          bcMgr.unallocateInventoryConfigurationItems(configItemsWithAssignment);
        }
        if(!Utils.isEmpty(configItemsWithReference)) {
          bcMgr.dereferenceInventoryConfigurationItems(configItemsWithReference);
        }
      }
     }
    
    //We are now okay to transition
    if(returnValue) {
      // The status change happens only after the disconnect version and its items are prepared.
      returnValue = super.transition(service, ServiceAction.DISCONNECT);
    }
    //This check is needed when  exception is not being thrown
    if(!returnValue || FeedbackProviderImpl.hasErrors()) {
      log.error("service.disconnectNotAllowed",serviceStatus.getValueAsString());
    }
    return returnValue;
  }

  /**
   * Complete a Service.
   * If the service has an unfinished configuration, complete that also.
   * <p>
   * Unsuccessful if: 
   *    If Service is not in a valid state to be transitioned 
   *    If cannot transition configuration
   * 
   * @param service service to be completed
   * @return true if successful
   * @throws ValidationException 
   */
  public boolean completeService(final Service service) throws ValidationException {
    if(!super.isValidTransition(service, ServiceAction.COMPLETE)) {
      ServiceUtils.invalidServiceStatus(service);
      return false;
    }
    ServiceStatus serviceStatus = service.getAdminState();
    boolean returnValue = false;
    if(service.getConfigurations() != null && service.getConfigurations().size() > 0) {
      service.sortConfigurations();
      ServiceConfigurationVersion config = service.getConfigurations().iterator().next();
      // The configuration is attached before the transition manager changes its state.
      config.attach();
      TransitionManager tMgr = PersistenceHelper.makeTransitionManager(config);
      // IN_PROGRESS falls through into DESIGNED, so approve, issue and complete run in that order
      // and only the last result is kept. Any state not listed leaves returnValue false until the
      // service transition below.
      switch(config.getConfigState()) {
      case IN_PROGRESS:
        returnValue = tMgr.transition(config, ConfigAction.APPROVE);
      case DESIGNED:
        returnValue = tMgr.transition(config, ConfigAction.ISSUE);
        returnValue = tMgr.transition(config, ConfigAction.COMPLETE);
        break;
      case ISSUED:
      case PENDING_CANCEL:
        returnValue = tMgr.transition(config, ConfigAction.COMPLETE);
        break;
      }
    }
    if(FeedbackProviderImpl.hasErrors()) {
      return false;
    }
    // Completing the configuration can already move the service's admin state. The service
    // transition runs only when the state is still the one captured before, and otherwise the
    // configuration result stands.
    if(serviceStatus == service.getAdminState()) {//Skip if the configuration transition already changed the admin state
      returnValue = super.transition(service, ServiceAction.COMPLETE);
    }
    if(!returnValue) {
      log.error("service.completeNotAllowed",service.getAdminState().getValueAsString());
    }
    return returnValue;
  }

  /**
   * Resume a service.
   * 
   * @param service
   *   Service to be transitioned
   * @return
   *   Boolean indicating transition success
   * @throws ValidationException 
   */
  public boolean resumeService(final Service service) throws ValidationException {
    boolean returnValue = false;
    if(!super.isValidTransition(service, ServiceAction.RESUME)) {
      ServiceUtils.invalidServiceStatus(service);
      return false;
    }
    returnValue = super.transition(service, ServiceAction.RESUME);
    if(!returnValue) {
      log.error("service.resumeNotAllowed",service.getAdminState().getValueAsString());
    }
    return returnValue;
  }

  /**
   * Suspend the Service to put it in the suspended state. 
   * The active configuration references of the service are validated first.
   * 
   * @param service
   *   Service to be transitioned
   * @return boolean indicating transition success
   * @throws ValidationException 
   */
  public boolean suspendService(final Service service) throws ValidationException {
    Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
    list.add(service);
    validateActiveConfigurationReferences(ActionType.SUSPEND, list);
    if (FeedbackProviderImpl.hasErrors()) {
      return false;
    }
    if(!super.isValidTransition(service, ServiceAction.SUSPEND)) {
      ServiceUtils.invalidServiceStatus(service);
      return false;
    }
    boolean returnValue =  false;
    returnValue = super.transition(service, ServiceAction.SUSPEND);
    if(!returnValue) {
      log.error("service.suspendNotAllowed",service.getAdminState().getValueAsString());
    }
    return returnValue;
  }
  
  /**
   * Gets the entity configuration version id.
   *
   * @param configurableEntity the configurable entity
   * @param versionNumber the version number
   * @return the entity configuration version id
   */
  private String getEntityConfigurationVersionId(Configurable configurableEntity,
    int versionNumber) {
    final String SEPARATOR = "_";
    if(configurableEntity == null) {
      return null;
    }
    // The id is the first two letters of the entity type's simple name, the entity id and the
    // version number, joined by underscores. For example, type "Service", id 42 and version 4 give
    // "Se_42_4". A simple name shorter than two characters makes substring throw.
    return configurableEntity.getEntityType().getSimpleName().substring(0,2)
      + SEPARATOR + configurableEntity.getId() + SEPARATOR + versionNumber;
  }
  
  /**
   * Transition body.
   *
   * @param owner the owner
   * @param entity the entity
   * @param businessAction the business action
   * @param thisJoinPoint the this join point
   * @return true, if successful
   */
  private static final boolean transitionBody(final ServiceTransition owner, LifeCycleManaged entity, Object businessAction, JoinPoint thisJoinPoint) throws LifeCycleConstraintViolationException {
    boolean transitioned = true;
    boolean  isFlushRequired=true;
    // A single entity gets the same Service and non-null checks as the array form.
    owner.validateTransition(businessAction, entity);
    try {
      if(businessAction instanceof ServiceAction) {
        Service service = (Service)entity;
        ServiceUtils.validateEntityExists(service);
        ServiceManager manager = PersistenceHelper.makeServiceManager();
        if(!FeedbackProviderImpl.hasErrors()){
          // These actions are dispatched through the ServiceManager rather than handled on this
          // instance. Any other ServiceAction falls back to the inherited transition on an
          // attached entity.
          if((ServiceAction)businessAction == ServiceAction.CANCEL) {
            transitioned = manager.cancelService(service);
          } else if((ServiceAction)businessAction == ServiceAction.DISCONNECT) {
            transitioned = manager.disconnectService(service);
          }else if((ServiceAction)businessAction == ServiceAction.RESUME) {
            transitioned = manager.resumeService(service);
            isFlushRequired = false;
          } else if((ServiceAction)businessAction == ServiceAction.SUSPEND) {
            transitioned = manager.suspendService(service);
            isFlushRequired = false;
          } else if((ServiceAction)businessAction == ServiceAction.COMPLETE) {
            transitioned = manager.completeService(service);
          } else {
            if(owner.debugEnabled)
              log.debug(" ", "Unknown Business Action: " + businessAction);
            entity = (LifeCycleManaged)owner.attach((Persistent)entity);
            transitioned = owner.superTransition(entity, businessAction);
          }
        }
        // Errors reported through feedback turn the result to false even when the called method
        // returned true.
        if(FeedbackProviderImpl.hasErrors()) {
          transitioned = false;
        }
      } else {
        entity = (LifeCycleManaged)owner.attach((Persistent)entity);
        transitioned = owner.superTransition(entity, businessAction);
      }
    } catch(Exception e) {
      // Only the message of the caught exception is carried into the new exception.
      throw new LifeCycleConstraintViolationException(e.getMessage());
    } finally {
      // The flush also runs when the transition threw. Resume and suspend skip it.
      if (isFlushRequired) {
        // before switching context, flush all the changes done so far
        owner.flushTransaction();
      }      
      // Switch BI context
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      BusinessInteraction currentBI = null;
      // The business interaction context is reset to none on every exit, including after an
      // exception.
      biMgr.switchContext(currentBI, null);

    }
    return transitioned;
  }
  
  /**
   *This is a wrapper around transitionBody() method. This method has all aspects rule hooks.
   * If ExtensionPointRuleSet is not defined for running pre-processing or  post-processing rule
   * then transitionBody() method is called directly. If ExtensionPointRuleSet is configured then
   * appropriate rules are invoked using ExtensionRuleContext and  results context invoked
   * next ExtensionPointRuleSet or the actual method.
   * 
   * @param owner the owner
   * @param entity the entity
   * @param businessAction the business action
   * @param thisJoinPoint the this join point
   * @param aspect the aspect
   * @param aroundClosure the around closure
   * @param joinPointCopy the join point copy
   * @param thisEnclosingJoinPointStaticPart the this enclosing join point static part
   * @return boolean status of transitionBody() execution
   */
  private static final Object transitionAdvice(final ServiceTransition owner, LifeCycleManaged entity, Object businessAction, JoinPoint thisJoinPoint, GlobalRuleExtension aspect, AroundClosure aroundClosure, JoinPoint joinPointCopy, JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) throws LifeCycleConstraintViolationException {
    Object result = null;
    boolean needToProceed = true; //JVM should invoke transitionBody
    ExtensionRuleMediator mediator = null;
    try {
      LogUtil.logBefore(joinPointCopy, aspect);
      mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
          joinPointCopy, thisEnclosingJoinPointStaticPart);
    } catch(Exception ex) {
      GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
          .warn(ex.getMessage(), null);
      result = Conversions.booleanObject(transitionBody(owner, entity, businessAction, thisJoinPoint));
      LogUtil.logAfter(joinPointCopy);
      return result;
    }
    // An invalid mediator means no rule sets fire, so the body runs directly.
    if(!mediator.isValid()) { //No rules will be fired if mediator is not valid
      result = Conversions.booleanObject(transitionBody(owner, entity, businessAction, thisJoinPoint));
      LogUtil.logAfter(joinPointCopy);
      return result;
    }
    if(mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      // transitionStaticPart is built as "method-execution", so calls from the single-entity
      // transition take the direct transitionBody branch.
      if(!"method-execution".equals(joinPointCopy.getKind())) {
        result = mediator.getContext().doProceed();
      } else {
        result = Conversions.booleanObject(transitionBody(owner, entity, businessAction, thisJoinPoint));
      }
      // The body has already run once, so the AFTER step must not run it again.
      needToProceed = false;
    }
    // If only an INSTEAD rule set exists, transitionBody never runs and the rule's return value is
    // the result. If INSTEAD and AFTER exist without BEFORE, the body does not run either and the
    // AFTER rules receive that value.
    if(mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    if(mediator.hasAfterExtensionPointRuleSet()) {
      if(needToProceed) {
        result = Conversions.booleanObject(transitionBody(owner, entity, businessAction, thisJoinPoint));
      }
      // The AFTER rules see the body's or INSTEAD result and may replace it.
      mediator.getContext().setReturnValue(result);
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(joinPointCopy);
    return result;
  }

  /**
   * Creates the static join point of the single entity transition method.
   */
  private static void initJoinPoints() {
    Factory factory = new Factory("ServiceTransition.java", ServiceTransition.class);
    transitionStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1-transition-oracle.communications.inventory.api.service.impl.ServiceTransition-oracle.communications.inventory.api.LifeCycleManaged:java.lang.Object:-entity:businessAction:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-boolean-"),
        105);
  }

  /**
   * Gives the static transition body access to the inherited single entity transition.
   */
  private boolean superTransition(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException {
    // A static method cannot call super.transition, so this instance method exposes it to
    // transitionBody.
    return super.transition(entity, businessAction);
  }
}
