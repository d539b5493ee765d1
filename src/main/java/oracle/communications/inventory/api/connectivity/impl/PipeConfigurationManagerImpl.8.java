package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.common.Action;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityConsumption;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implementation of PipeConfigurationManager.
 */
public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {
  private static final Log log;
  private final boolean debugEnabled = log.isDebugEnabled();
  private static JoinPoint.StaticPart ajc$tjp_6;
  private static JoinPoint.StaticPart ajc$tjp_7;
  
  /**
   * Throw ERROR if a pipe in the list does not match the given transportItem's configuration specs
   */
  private void validatePipeSpecs(final PipeConfigurationItem transportItem, final List<Pipe> pipes)
    throws ValidationException {

    final List<PipeSpecification> specs = new ArrayList<PipeSpecification>();
    specs.addAll(this.<PipeSpecification> getSpecifications(transportItem.getConfigSpec(), PipeSpecification.class));
    for (Pipe pipe : pipes) {
      if (PipeHelper.isCablePair(pipe)) {
        // A cable pair is checked against the specification of its parent's parent pipe, not its
        // own.
        pipe = pipe.getParentPipe().getParentPipe();
      }
      // An empty spec list puts no limit on the pipes. Otherwise each pipe whose specification is
      // not listed is reported on its own.
      if (specs.size() > 0 && !specs.contains(pipe.getSpecification())) {
        log.validationException(
          "pipeConfig.invalidPipeList",
          new IllegalArgumentException(), pipe.getDisplayInfo()
        );
      }
    }
  }
  
  /**
   * Throw ERROR if none of the given resources matches the given transportItem's configuration specs
   */
  private void validateResourceSpecs(final PipeConfigurationItem transportItem, final List<ConsumableResource> resources)
    throws ValidationException {

    Set<InventoryConfigSpecOption> options = null;
    options = transportItem.getConfigSpec().getOptions();

    // With no options or no resources there is nothing to check, and no error is reported.
    if (Utils.isEmpty(options) || Utils.isEmpty(resources)) {
      return;
    }
    // Verify if at least one of the resources matches a spec of the item's configSpec
    Iterator<InventoryConfigSpecOption> ite = options.iterator();
    boolean found = false;

    while (ite.hasNext()) {
      InventoryConfigSpecOption option = ite.next();
      if (option instanceof SpecInventoryConfigSpecOption) {
        SpecInventoryConfigSpecOption specOption = (SpecInventoryConfigSpecOption) option;
        specOption = (SpecInventoryConfigSpecOption) connect(specOption);
        Specification itemSpec = specOption.getSpecification();

        for (ConsumableResource res : resources) {
          Specification resourceSpec = res.getSpecification();
          if (itemSpec != null && itemSpec.equals(resourceSpec)) {
            found = true;
            // The break only ends the resource loop. The remaining options are still examined, but
            // found stays true.
            break;
          }
        }
      }
    }

    // If not, throw ERROR
    if (!found) {
      // Options that are not spec options never count as a match. A config spec with only such
      // options therefore always reports this error when resources are given.
      log.validationError("pipeConfig.invalidResourceList", new Object[0]);
    }

  }

  /**
   * Gets all objects for the given class which are listed in the incoming configSpec
   * 
   * @param configConfigSpec
   *          configSpec assigned to the config item
   * @param specClass
   *          returned objects are instances of this given class
   * @return the list of filtered objects
   */
  private <E extends Specification> List<E> getSpecifications(final InventoryConfigurationSpec configConfigSpec, final Class<E> specClass) {
    {
      List specs = Collections.emptyList();

      try {
        {
          ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
          // get all specs associated with given configSpec
          List<SpecInventoryConfigSpecOption> specOptions =
            configurationManager.getSpecConfigSpecOptions(configConfigSpec, true, specClass);
          // The set removes duplicate specifications, so the returned list holds each spec once,
          // in no defined order.
          Set<E> specs1 = new HashSet<E>();

          for (SpecInventoryConfigSpecOption option : specOptions) {
            {
              Specification s = option.getSpecification();
              // filter by specClass
              if (specClass != null) {
                {
                  // Only specs whose runtime class is specClass or a subclass are kept. A null
                  // specClass keeps every spec.
                  if (specClass.isAssignableFrom(s.getClass())) {
                    ((Set) specs1).add(s);
                  }
                }
              } else {
                ((Set) specs1).add(s);
              }
            }
          }

          List results = new ArrayList<E>();
          if (!specs1.isEmpty()) {
            results.addAll(specs1);
          }
          specs = results;
        }
      } catch (Throwable e) {
        log.error("", e, new Object[0]);
        specs = new ArrayList<E>();
      }
      return specs;
    }
  }  

  @Override
  public InventoryConfigurationVersion createConfigurationVersion(Configurable configurableEntity,
                                                                           InventoryConfigurationVersion configuration)
    throws ValidationException {
    JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, configurableEntity, configuration);
    return (InventoryConfigurationVersion) createConfigurationVersion_aroundBody13$advice(this, configurableEntity,
        configuration, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_6);
  }

  /** Returns the first completed version of the given configurable entity, or null if there is none */
  private InventoryConfigurationVersion getLastCompletedVersion(final Configurable configurableEntity) {
    InventoryConfigurationVersion prevConfiguration = null;
    List<InventoryConfigurationVersion> entityConfigurationVersions =
    this.getEntityConfigurationVersions(configurableEntity, BusinessInteractionState.COMPLETED);
    
    // The result is the first element in the order returned by getEntityConfigurationVersions, or
    // null if the list is empty.
    for (final InventoryConfigurationVersion entityConfigurationVersion : entityConfigurationVersions) {
      prevConfiguration = entityConfigurationVersion;
      break;
    }

    return prevConfiguration;
  }
 
  @Override
  public <E extends InventoryConfigurationItem> void referResource(final E item, RootEntity resource)
    throws ValidationException {

    // validate function | throws ERROR if validation fails
    this.validateReferResource(item, resource);

    // if any error is reported, return(no actions)
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }

    // process function
    this.processReferResource(item, resource);
  }

  protected <E extends InventoryConfigurationItem> void processReferResource(final E item, RootEntity resource)
    throws ValidationException {
	 // The resource is connected before it is set as the item's target entity.
	 resource = (RootEntity) this.connect(resource);
     item.setToEntity(resource);
  }

  protected <E extends InventoryConfigurationItem> void validateReferResource(final E item, final RootEntity resource)
    throws ValidationException {

	Utils.checkNull(item, log, "", "configuration item == null");
    this.validateConfigurationVersionStatus(item);
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }
    this.validateReferenceList(item, resource);
    if (FeedbackProviderImpl.hasErrors()) {
      return;
    }
   }
  
  protected <E extends InventoryConfigurationItem> void validateReferenceList(final E item, final RootEntity resource)
    throws ValidationException {
    InventoryConfigurationVersion entityConfVersion = item.getConfiguration();
    Class consumerClass = entityConfVersion.getConfigurable().getEntityType();
    // Only pipes can be referred. For any other resource the error names the resource and the
    // consumer's entity type.
    if (!(resource instanceof Pipe)) {
      log.validationError("consumer.resourceCannotBeAssigned",
          new Object[] {resource.getName(), consumerClass.getSimpleName()});
    }
  }
  
  @Override
  public <E extends InventoryConfigurationItem> void dereferenceInventoryConfigurationItems(final Collection<E> configurationItems)
    throws ValidationException {
    // This operation is not supported for pipe configurations. It only logs an error and changes
    // nothing.
    log.error("configuration.notSupportedOnPipeConfiguration");
  }


  @Override
  public <E extends InventoryConfigurationItem> void referenceEntity(final E item, final ConfigurationReferenceEnabled entity)
    throws ValidationException {
    // This operation is not supported for pipe configurations. It only logs an error and changes
    // nothing.
    log.error("configuration.notSupportedOnPipeConfiguration");
  }
  
  @Override
  public boolean cancelConfigurationVersion(final InventoryConfigurationVersion version)
    throws ValidationException {
    JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, version);
    return Conversions.booleanValue(cancelConfigurationVersion_aroundBody15$advice(this, version, point,
        SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_7));
  }

  /**
   * Updates the mapping mode of the connection termination points of pending assigned or pending unassigned pipes
   * for the given pipe configuration version
   * 
   * @param pcv {@link PipeConfigurationVersion}
   * @throws Exception
   */
  private void updateMappingModeOnCancelPCV(final PipeConfigurationVersion pcv) throws Exception {
    final List<PipeConfigurationItem> allTransportItems = PipeHelper.getAllTransportItems(pcv);
    this.switchBI(pcv);
    for (final PipeConfigurationItem transportItem : allTransportItems) {
      /** enablement items */
      final List<PipeConfigurationItem> enblementItems = transportItem.getChildConfigItems();
      if (Utils.isEmpty(enblementItems)) {
        continue;
      }
      if(Utils.isEmpty(enblementItems)){
        continue;
      }
      final SignalTerminationPointManager sMgr = PersistenceHelper.makeSignalTerminationPointManager();
      for (PipeConfigurationItem item : enblementItems) {
        List<PipeAssignmentToPipe> pipeAssignments = new ArrayList<PipeAssignmentToPipe>();
        Persistent ps = null;
        // When an enablement item has children, only the children's entities are examined and the
        // item's own entity is ignored. Without children, only its own entity is used.
        if (!Utils.isEmpty(item.getChildConfigItems())) {
          List<PipeConfigurationItem> items = item.getChildConfigItems();      
            for (PipeConfigurationItem pipeConfigItem : items) {
              ps = pipeConfigItem.getToEntity();
              if (ps instanceof PipeAssignmentToPipe) {
                PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
                pipeAssignments.add(patp);
              }
            }
        } else {
          ps = item.getToEntity();
            if (ps instanceof PipeAssignmentToPipe) {
              PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
              pipeAssignments.add(patp);
            }
         }
        if (!Utils.isEmpty(pipeAssignments)){
          for(PipeAssignmentToPipe patp: pipeAssignments){
            final AssignmentState state = patp.getAdminState();
            // Only pending assignments are reversed. PENDING_UNASSIGN sets mapping mode false and
            // PENDING_ASSIGN sets it true; any other state is left alone.
            if (state == AssignmentState.PENDING_UNASSIGN ||
                state == AssignmentState.PENDING_ASSIGN) {
              final Pipe pipe = (Pipe)patp.getResource();             
              Object o = sMgr.getSignalTerminationPoint(pipe);
              // Signal termination points that are not connection termination points are skipped.
              if(o instanceof ConnectionTerminationPoint){
                ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) o;
                if (ctp != null) {
                  if (state == AssignmentState.PENDING_UNASSIGN) {
                    sMgr.updateMappingMode(ctp, false);
                  } else {
                    sMgr.updateMappingMode(ctp, true);
                  }
                }
              }  
            }
          }
        }
      }
    }
  }
  
  /**
   * Deletes or re-creates the capacity consumption records for the respective pipes for the given pipe configuration
   * version and updates the mapping modes of their termination points
   * 
   * @param pcv
   * @throws Exception
   */
  private void cancelEnablement(final PipeConfigurationVersion pcv) throws Exception {
    this.switchBI(pcv);
    // Capacity consumptions are deleted or re-created before the termination point mapping modes
    // are updated.
    this.deleteAllCapacityConsumptions(pcv);
    this.updateMappingModeOnCancelPCV(pcv);
  }
  
  private void deleteAllCapacityConsumptions(final PipeConfigurationVersion pcv) throws ValidationException {
    final List<PipeConfigurationItem> allTransportItems = PipeHelper.getAllTransportItems(pcv);
    for (final PipeConfigurationItem transportItem : allTransportItems) {
      final List<PipeConfigurationItem> enblementItems = transportItem.getChildConfigItems();
      if (Utils.isEmpty(enblementItems)) {
        continue;
      }

      for (final PipeConfigurationItem item : enblementItems) {    
        // Every item is handled with the version's own pipe as the rider.
        deleteOrReCreateCapacityConsumptionByItem(item, pcv.getPipe());
      }
    }
  }
  /**
   * Deletes the capacity consumption of a pending assigned pipe. For a pending unassigned pipe that is not consumed in
   * another path, re-creates the capacity consumption. Child items are handled recursively.
   */
  private void deleteOrReCreateCapacityConsumptionByItem(final PipeConfigurationItem item, Pipe rider) throws ValidationException
  {
    Persistent ps = item.getToEntity();
    if ((ps != null) &&  ps instanceof PipeAssignmentToPipe ) {
      PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
      if (patp.getAdminState() == AssignmentState.PENDING_ASSIGN) {
        this.deleteCapacityConsumption(patp);
      } else if(patp.getAdminState() == AssignmentState.PENDING_UNASSIGN){
        Pipe p = (Pipe) patp.getResource();
        // For a pipe with a parent, capacity is read and re-created on the parent's parent pipe. A
        // pipe with no parent uses itself.
        Pipe parentPipe = p;
        if (p.getParentPipe() != null) {
          parentPipe = p.getParentPipe().getParentPipe();
        }
       
        // Only re-create the capacity consumption if the pipe provides capacity and is not consumed in another path
        Set<PipeCapacityProvided> provided = parentPipe.getCapacityProvided();     
        // The pipe counts as used elsewhere if it is ASSIGNED or PENDING_ASSIGN on a trail other
        // than the rider's. In that case no consumption is re-created.
        boolean pipeConsumedInOtherPath = PipeHelper.isPipeCosumedForTrail(p, rider, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        if (!Utils.isEmpty(provided) && !pipeConsumedInOtherPath ) {
          SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
          ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(p);
          if (ctp != null) {
            signalMgr.updateMappingMode(ctp, false);
          }
          // The consumption is re-created only when the capacity pipe provides capacity and the
          // pipe is not used on another path.
          PipeHelper.createCapacityConsumption(parentPipe, rider, patp, null);
        }
      }
    }
    
    // Children are always visited, whatever the item's own entity is, so the whole subtree below
    // an enablement item is handled.
    if (!Utils.isEmpty(item.getChildConfigItems())) {
      
      for (PipeConfigurationItem child : item.getChildConfigItems()) {
        deleteOrReCreateCapacityConsumptionByItem(child, rider);       
      }
    }
  }
  public void deleteCapacityConsumption(final PipeAssignmentToPipe patp)
    throws ValidationException {
    if (patp != null) {
      PipeCapacityConsumption con = patp.getCapacityConsumption();
      if (con != null) {
        // Both links are cleared and flushed before the record is deleted, so the delete never
        // runs while the assignment still refers to it.
        con.setCapacityRequired(null);
        con.setCapacityProvided(null);
        patp.setCapacityConsumption((PipeCapacityConsumption) null);
        flushTransaction();
        PipeHelper.deletePipeCapacityConsumption(con);
      }
    }
  }

  @Override
  protected InventoryConfigurationItem cloneConfigItem(final InventoryConfigurationItem oldItem,
                                                       final InventoryConfigurationVersion parentConfiguration)
    throws ValidationException, CloneNotSupportedException {
    InventoryConfigurationItem newItem = super.cloneConfigItem(oldItem, parentConfiguration);
    PipeConfigurationItem newPCI = (PipeConfigurationItem) newItem;
    // Weak references are copied only after the base class has cloned the item.
    ConnectivityManagerImpl.copyDeNormalizedWeakReferences((PipeConfigurationItem) oldItem, newPCI);
    return newPCI;
  }

  /**
   * For connectivity configuration versions, removes APPROVE and ISSUE from the actions passed in and disables the
   * remaining actions once the version is completed or cancelled
   *
   * @param entity - LifeCycleManaged entity
   * @param actions - a collection of actions
   */
  @Override
  protected Collection<Object> pruneActions(final LifeCycleManaged entity, Collection<Object> actions) {
    Collection<Object> actionsList = null;


    if ((entity instanceof PipeConfigurationVersion) &&
        (((PipeConfigurationVersion)entity).getConfigurable() != null)   && 
         (((PipeConfigurationVersion)entity).getConfigurable() instanceof Connectivity)) {

      PipeConfigurationVersion pcv = (PipeConfigurationVersion)entity;
      // A null action collection gives an empty list, but only for a connectivity version. Other
      // entities pass null on to the base class.
      if (actions == null) {
        return new ArrayList<Object>();
      }

      // These removals change the caller's collection itself, and they happen before the base
      // class prunes it, so the base class never sees APPROVE or ISSUE.
      actions.remove(ConfigAction.APPROVE);
      actions.remove(ConfigAction.ISSUE);

      actionsList = new ArrayList(actions.size());

      // let the base class prune the remaining actions
      actions = super.pruneActions(entity, actions);

      Iterator it = actions.iterator();
      while (it.hasNext()) {
        Action actionObj = (Action) it.next();
        // Every remaining action is returned. Each is disabled when the version is COMPLETED or
        // CANCELLED and enabled otherwise, which also enables any action the base class had
        // disabled.
        if (!pcv.getConfigState().equals(ConfigurationStatus.COMPLETED) && !pcv.getConfigState().equals(ConfigurationStatus.CANCELLED)) {
          actionObj.setDisabled(false);
          actionsList.add(actionObj);  
        }
        else  {
          actionObj.setDisabled(true);          
          actionsList.add(actionObj);          
        }
      }

      return actionsList;

    }

    return super.pruneActions(entity, actions);
  }
  
  /**
   * Deletes a PipeConfigurationVersion in InProgress state, together with its termination items and connectivity
   * path items, which are found by the names of the items below the top item.
   * 
   * @param pcv
   * @throws ValidationException
   */
  @Override
  public void deletePipeConfigurationVersion(PipeConfigurationVersion pcv) throws ValidationException {
    if (this.debugEnabled) {
      log.debug("", "In deletePipeConfigurationVersion()");
    }
    // The caller's business interaction is saved before the context switch so it can be restored
    // after the delete.
    BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
    String transport = "Transport";
    String originating = "Termination(Originating)";
    String terminating = "Termination(Terminating)";

    // Connect if needed
    if (pcv.isDetached()) {
      pcv = (PipeConfigurationVersion)this.connect(pcv);
    }

    // Check if version is IN_PROGRESS
    if (pcv.getConfigState() != ConfigurationStatus.IN_PROGRESS) {
      // Any version not IN_PROGRESS is left as it is without an error, and the context is never
      // switched.
      return;
    }

    // Switch context
    ConnectivityUtils.switchContext(pcv);

    List<PipeConfigurationItem> connectivityPaths = new ArrayList<PipeConfigurationItem>();
    // Only the first top item is examined, and an empty item list fails here.
    PipeConfigurationItem topItem = (PipeConfigurationItem) pcv.getConfigItems().get(0); // Assuming 1 top item
    List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
    List<PipeConfigurationItem> terminationItems = new ArrayList<PipeConfigurationItem>();
    if (!Utils.isEmpty(groupItems)) {
      for (PipeConfigurationItem item : groupItems) {
        // Path items match by the "Transport" prefix, so "Transport 2" counts as a path.
        // Termination items need an exact name match, and items with any other name are not
        // deleted.
        if (item.getName().startsWith(transport)) {
          connectivityPaths.add(item);
        } else if (item.getName().equals(originating)) {
          terminationItems.add(item);
        } else if (item.getName().equals(terminating)) {
          terminationItems.add(item);
        }
      }
    }

    // Termination items are deleted before connectivity paths, and both are deleted before the
    // version itself.
    if (!Utils.isEmpty(terminationItems)) {
      deleteTerminationItems(pcv, terminationItems);
    }

    if (!Utils.isEmpty(connectivityPaths)) {
      deleteConnectivityPaths(pcv, connectivityPaths);
    }

    // Now delete PCV
    deleteEntity(pcv);
    // The delete is flushed while still in the version's context, before switching back.
    flushTransaction();

    // Now switch context to the user's context
    ConnectivityUtils.switchContext(context);
    if (this.debugEnabled) {
      log.debug("", "Completed deletePipeConfigurationVersion()");
    }
  }

}
