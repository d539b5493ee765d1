/*
 * Exposes the flow identifier operations by building a fresh creator, deleter, retriever or
 * updater on each call and handing the work to it. Every delegating call runs
 * RequestPolicyHelper.checkPolicy in a finally block, so the policy check happens whether the call
 * returns or throws. Lifecycle transitions for ACTIVATE and DEACTIVATE go through the activate and
 * deactivate methods and report failure through FeedbackProviderImpl errors, while other actions
 * attach the entities and hand them to the superclass. Two domain hooks react to domain changes: a
 * rename rewrites flow identifier ids, and a delete is rejected while flow identifiers still
 * reference the domain.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierCharacteristic;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierManager;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierRange;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * This class implements methods of FlowIdentifierManager interface.
 * It acts like a facade class which relegates methods invocation to FlowIdentifierCreator/Deleter/Retriever/Updater instances.
 * 
 */
public class FlowIdentifierManagerImpl extends NetworkAddressDomainEventAdapter implements FlowIdentifierManager {
  /**
   * The logger is keyed to the FlowIdentifierManager interface class, not to this implementation
   * class.
   */
  private final static Log log = LogFactory.getLog(FlowIdentifierManager.class);
  /**
   * The debug flag is read once, when the instance is constructed, so a later change to the log
   * level is not seen by this instance.
   */
  private final boolean debugEnabled = log.isDebugEnabled();


  /**
   * A new FlowIdentifierCreator is built for each request, so no creator state carries over
   * between calls.
   */
  public List<FlowIdentifier> createFlowIdentifier(FlowIdentifier flowIdentifier, FlowIdentifierRange flowIdentifierRange, InventoryGroup group)
    throws ValidationException {
    try {
      FlowIdentifierCreator fiCreator = new FlowIdentifierCreator();
      return fiCreator.createFlowIdentifier(flowIdentifier, flowIdentifierRange, group);
    } finally {
      // Because this runs in finally, the request policy is checked even when creation throws a
      // ValidationException.
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * Deletion is handed to a new FlowIdentifierDeleter, and the policy check follows in finally.
   */
  public void deleteFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers)
    throws ValidationException {
    try {
      FlowIdentifierDeleter fiDeleter = new FlowIdentifierDeleter();
      fiDeleter.deleteFlowIdentifier(flowIdentifiers);
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * Searching goes through a new FlowIdentifierRetriever, which turns the criteria into a
   * persistence query.
   */
  public List<FlowIdentifier> findFlowIdentifier(FlowIdentifierSearchCriteria criteria) throws ValidationException {
    try {
      FlowIdentifierRetriever fiRetriever = new FlowIdentifierRetriever();
      return fiRetriever.findFlowIdentifier(criteria);
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * @see oracle.communications.inventory.api.networkaddress.FlowIdentifierManager#makeFlowIdentifier()
   */
  public FlowIdentifier makeFlowIdentifier() throws ValidationException {
    try{
      // makeEntity builds an entity of the requested class, and the policy check still follows in
      // finally.
      return makeEntity(FlowIdentifier.class);
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  public FlowIdentifierCharacteristic makeFlowIdentifierCharacteristic()
    throws ValidationException {
    try {
      return makeEntity(FlowIdentifierCharacteristic.class);
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * Unlike the other factory methods, this one runs no policy check and simply returns a new
   * criteria object.
   */
  public FlowIdentifierSearchCriteria makeFlowIdentifierSearchCriteria() {
    return new FlowIdentifierSearchCriteriaImpl();
  }


  /**
   * Updates are handled by a new FlowIdentifierUpdater, which returns the updated collection.
   */
  public Collection<FlowIdentifier> updateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers)
    throws ValidationException {
    try {
      FlowIdentifierUpdater fiUpdater = new FlowIdentifierUpdater();
      return fiUpdater.updateFlowIdentifier(flowIdentifiers);
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  public InventoryGroup getResourcePool(FlowIdentifier flowIdentifier)
    throws ValidationException {
    try {
      FlowIdentifierRetriever fiRetriever = new FlowIdentifierRetriever();
      // The retriever validates the flow identifier before it looks up the pool.
      return fiRetriever.getResourcePool(flowIdentifier);
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * @see oracle.communications.inventory.api.networkaddress.FlowIdentifierManager#activateFlowIdentifier(java.util.Collection)
   */
  public List<FlowIdentifier> activateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers)
    throws TransientObjectException, DeletedObjectException, ValidationException {
    try {
      FlowIdentifierUpdater fiUpdater = new FlowIdentifierUpdater();
      // The single-entity and varargs transition methods also route ACTIVATE here.
      return fiUpdater.activateFlowIdentifier(flowIdentifiers);
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * @see oracle.communications.inventory.api.networkaddress.FlowIdentifierManager#deactivateFlowIdentifier(java.util.Collection)
   */
  public List<FlowIdentifier> deactivateFlowIdentifier(Collection<FlowIdentifier> flowIdentifiers)
    throws TransientObjectException, DeletedObjectException, ValidationException {
    try {
      FlowIdentifierUpdater fiUpdater = new FlowIdentifierUpdater();
      // The single-entity and varargs transition methods also route DEACTIVATE here.
      return fiUpdater.deactivateFlowIdentifier(flowIdentifiers);
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * @see oracle.communications.inventory.api.networkaddress.FlowIdentifierManager#transition(oracle.communications.inventory.api.LifeCycleManaged,
   *    java.lang.Object)
   */
  
  @Override
  public boolean transition(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException {
    // The result starts as true and becomes false only when feedback errors are recorded after
    // activation or deactivation, or when the superclass reports a failed transition.
    boolean transitioned = true;
    try {
      // Null and type problems are reported through log.validationException; whether execution
      // stops depends on that logging call.
      if (entity == null) {
        log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException()); //$NON-NLS-1$
      }
      if (businessAction == null) {
        log.validationException("lifeCycle.businessActionRequired", new IllegalArgumentException()); //$NON-NLS-1$
      }
      if (!(entity instanceof FlowIdentifier)) {
        log.validationException("flowIdentifier.invalidClass", new IllegalArgumentException(), entity.getClass());
      }

      // For ACTIVATE, the single entity is wrapped in a one-element list so the batch activate
      // method can be reused.
      if (entity instanceof FlowIdentifier
        && businessAction instanceof ResourceAction
        && ResourceAction.ACTIVATE == (ResourceAction) businessAction) {
        List<FlowIdentifier> list = new ArrayList<FlowIdentifier>();
        FlowIdentifier fi = ((FlowIdentifier) entity);
        list.add(fi);
        activateFlowIdentifier(list);
        // Success is judged by the recorded feedback errors, not by the returned list, because the
        // updater records its problems as feedback.
        if (FeedbackProviderImpl.hasErrors()) {
          transitioned = false;
        }
      } else if (entity instanceof FlowIdentifier
        && businessAction instanceof ResourceAction
        && ResourceAction.DEACTIVATE == (ResourceAction) businessAction) {
        List<FlowIdentifier> list = new ArrayList<FlowIdentifier>();
        FlowIdentifier fi = ((FlowIdentifier) entity);
        list.add(fi);
        deactivateFlowIdentifier(list);
        if (FeedbackProviderImpl.hasErrors()) {
          transitioned = false;
        }
      } else {
        // Any other action needs a persistence-attached entity before the superclass runs the
        // lifecycle transition.
        entity = (LifeCycleManaged)attach((Persistent)entity);
        transitioned = super.transition(entity, businessAction);
      }
    } catch (ValidationException ve) {
      // A ValidationException is wrapped so callers see only the declared
      // LifeCycleConstraintViolationException.
      throw new LifeCycleConstraintViolationException(ve);
    }
    return transitioned;
  }
  
  @Override
  public boolean transition(Object businessAction, LifeCycleManaged... entities) throws LifeCycleConstraintViolationException {
    // Every entity is checked before any transition starts, so a bad element is reported before
    // work begins on the others.
    boolean transitioned = true;
    try {
      if (Utils.isEmpty(entities))
        log.exception("lifeCycle.invalidEntity", new IllegalArgumentException()); //$NON-NLS-1$
      if (businessAction == null)
        log.exception("lifeCycle.businessActionRequired", new IllegalArgumentException()); //$NON-NLS-1$

      for (LifeCycleManaged entity : entities) {
        if (entity == null)
          log.exception("lifeCycle.invalidEntity", new IllegalArgumentException()); //$NON-NLS-1$
        if (!(entity instanceof FlowIdentifier))
          log.exception("flowIdentifier.invalidClass", new IllegalArgumentException(), entity.getClass());
      }
      
      // ACTIVATE and DEACTIVATE are handled as one batch: all entities go to a single activate or
      // deactivate call rather than one call each.
      if (businessAction instanceof ResourceAction
        && (ResourceAction.ACTIVATE == (ResourceAction) businessAction || ResourceAction.DEACTIVATE == (ResourceAction) businessAction)) {
        // the varargs array is usually a LifeCycleManaged[], so cast each element
        Collection<FlowIdentifier> fiList = new ArrayList<FlowIdentifier>();
        for (LifeCycleManaged entity : entities) {
          fiList.add((FlowIdentifier) entity);
        }
        if (ResourceAction.ACTIVATE == (ResourceAction) businessAction)
          activateFlowIdentifier(fiList);
        else
          deactivateFlowIdentifier(fiList);
          
        // One errors check covers the whole batch, so a single failing entity makes the method
        // return false for all of them.
        if (FeedbackProviderImpl.hasErrors()) {
          transitioned = false;
        }
      } else {
        // Each attached entity is written back into the varargs array, which changes the caller's
        // array when the caller passed an array directly.
        for (int i=0; i<entities.length; ++i) {
          entities[i] = (LifeCycleManaged)attach((Persistent)entities[i]);
        }
        transitioned = super.transition(businessAction, entities);
      }
    } catch (ValidationException ve) {
      throw new LifeCycleConstraintViolationException(ve);
    }
    return transitioned;
  }
  
  /**
   * @see oracle.communications.inventory.api.networkaddress.FlowIdentifierManager#postUpdateNetworkAddressDomain(oracle.communications.inventory.api.entity.NetworkAddressDomain)
   */
  public void postUpdateNetworkAddressDomain(NetworkAddressDomain domain) throws ValidationException {
    // The stored copy of the domain is compared with the updated one; for example, renaming a
    // domain from "A" to "B" triggers the id update, while keeping the name "A" changes nothing.
    NetworkAddressDomain oldDomain = findNonManagedEntity(domain);
    if (!domain.getName().equals(oldDomain.getName())) {
      FlowIdentifierBase.updateFlowIdentifierIds(domain);
    }
  }
  
  /**
   * This pre-delete guard blocks deleting a domain that is still in use.
   */
  public void preDeleteNetworkAddressDomain(NetworkAddressDomain networkAddressDomain)
    throws ValidationException {
    if (networkAddressDomain == null) {
      log.validationException("networkAddressDomain.isNull", new ValidationException(), (Object[]) null);
    }
    
    String domainName = networkAddressDomain.getName();
    // A name that is null, empty or only whitespace is reported, because the later checks and
    // messages rely on the domain name.
    if (Utils.checkNull(domainName) || "".equals(domainName.trim())) {
      log.validationException("networkAddressDomain.nameEmpty", new ValidationException(), (Object[]) null);
    }
    
    // The query selects every FlowIdentifier whose domain equals the given domain, using a single
    // named parameter.
    Finder finder = PersistenceHelper.makeFinder();
    finder.setResultClass(FlowIdentifier.class);
    List<String> params = new ArrayList<String>();
    List<Object> values = new ArrayList<Object>();
    StringBuilder filterStr = new StringBuilder();
    
    filterStr.append(" o.domain = :pDomain ");
    params.add("pDomain");
    values.add(networkAddressDomain);

    finder.setJPQLFilter(filterStr.toString());
    if (!params.isEmpty()) {
      finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
    }
    
    Collection<FlowIdentifier> identifierList = finder.findMatches();
    // A single match is enough to report that flow identifiers are still associated, naming the
    // domain in the message.
    if (!Utils.isEmpty(identifierList)) {
      log.validationException("networkAddressDomain.flowIdentifersAssociated", new IllegalArgumentException(), networkAddressDomain.getName());
    }
  }
}
