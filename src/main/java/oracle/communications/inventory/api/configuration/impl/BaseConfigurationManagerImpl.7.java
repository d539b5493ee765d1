package oracle.communications.inventory.api.configuration.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.ReferenceData;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceAction;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

/*
 * Manage the runtime state of the entity configurable version. Handles the validation and Life Cycle Management.
 */
public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl implements BaseConfigurationManager, TaggableEntityHandler {
  private static Log log;
  private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

  private void validateAvailabilityForReference(LifeCycleManaged lcm) throws ValidationException {
    // Cancelled, disconnected or suspended services can be referenced only when the property for
    // that entity class and the matching action allows it.
    if (lcm instanceof Service) {
      Service service = (Service)lcm;
      if (ServiceStatus.CANCELLED.equals(service.getAdminState())) {
        if (!getValueOfPropertyForEntityAndAction(lcm.getClass(), ActionType.CANCEL))
          log.validationError("configuration.notAllowedToReference",
                              new Object[] {service.getDisplayInfo(), MessageResource.getMessage(ServiceStatus.CANCELLED)});
      } else if (ServiceStatus.DISCONNECTED.equals(service.getAdminState())) {
        if (!getValueOfPropertyForEntityAndAction(lcm.getClass(), ActionType.DISCONNECT))
          log.validationError("configuration.notAllowedToReference",
                              new Object[] {service.getDisplayInfo(), MessageResource.getMessage(ServiceStatus.DISCONNECTED)});
      } else if (ServiceStatus.SUSPENDED.equals(service.getAdminState())) {
        if (!getValueOfPropertyForEntityAndAction(lcm.getClass(), ActionType.SUSPEND))
          log.validationError("configuration.notAllowedToReference",
                              new Object[] {service.getDisplayInfo(), MessageResource.getMessage(ServiceStatus.SUSPENDED)});
      }
    } else if (lcm instanceof BusinessInteraction) {
      BusinessInteraction businessInteraction = (BusinessInteraction)lcm;
      if (BusinessInteractionState.CANCELLED.equals(businessInteraction.getAdminState())) {
        if (!getValueOfPropertyForEntityAndAction(lcm.getClass(), ActionType.CANCEL))
          log.validationError("configuration.notAllowedToReference",
                              new Object[] {businessInteraction.getDisplayInfo(),
                                            MessageResource.getMessage(BusinessInteractionState.CANCELLED)});
      }
    } else if (lcm instanceof DeviceInterfaceMappable) {
      // For a non-active interface-mappable entity, the activation check applies only when it
      // hangs off equipment or a physical device. Otherwise it is accepted.
      if (!ObjectState.ACTIVE.equals(lcm.getObjectState())) {
        if (((DeviceInterfaceMappable)lcm).getEquipment() != null) {
          if (!super.isActivated(lcm))
            log.validationError("configuration.notAllowedToReference",
                                new Object[] {((RootEntity)lcm).getDisplayInfo(),
                                              MessageResource.getMessage(InventoryState.UNAVAILABLE)});
        } else if (((DeviceInterfaceMappable)lcm).getPhysicalDevice() != null) {
          if (!super.isActivated(lcm))
            log.validationError("configuration.notAllowedToReference",
                                new Object[] {((RootEntity)lcm).getDisplayInfo(),
                                              MessageResource.getMessage(InventoryState.UNAVAILABLE)});
        }
      }
    } else if (lcm instanceof DeviceInterface) {
      if (!ObjectState.ACTIVE.equals(lcm.getObjectState())) {
        if (!super.isActivated(lcm))
          log.validationError("configuration.notAllowedToReference",
                              new Object[] {((RootEntity)lcm).getDisplayInfo(),
                                            MessageResource.getMessage(InventoryState.UNAVAILABLE)});
      }
    } else {
      // Service connectivity is exempt from the availability check.
      if (!ObjectState.ACTIVE.equals(lcm.getObjectState()) && !(lcm instanceof ServiceConnectivity)) {

        if (!super.isActivated(lcm)) {
          log.validationError("configuration.notAllowedToReference",
                              new Object[] {((RootEntity)lcm).getDisplayInfo(),
                                            MessageResource.getMessage(InventoryState.UNAVAILABLE)});
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  protected <E extends ConfigurationReference> E makeReference(ConfigurationReferenceEnabled entity) {
    Class clazz = null;
    // Subtypes of Network and Pipe are looked up under the base type, since the reference map is
    // keyed by registered interface. Any other entity uses its own class.
    if (Network.class.isAssignableFrom(entity.getClass()))
      clazz = Network.class;
    else if (Pipe.class.isAssignableFrom(entity.getClass()))
      clazz = Pipe.class;
    else
      clazz = entity.getClass();
    Class<?> iface = typeRegistry.interfaceFor(clazz);
    Class result = ((ReferenceData)typeRegistry.getReferenceMap().get(iface)).getReferenceClass();
    E reference = (E)this.makeEntity(result);
    reference.setReferenced(entity);
    // The new reference is valid from now with no end, running up to the persistence max date.
    reference.getValidFor().setStartDate(new Date());
    reference.getValidFor().setEndDate(PersistenceHelper.getMaxDate());
    reference = (E)createEntity(reference);
    getPersistenceManager().persist(reference);

    // A fresh reference always starts in the design state.
    PersistenceHelper.makeTransitionManager(reference).transition(reference, ConfigurationReferenceAction.DESIGN);

    return reference;
  }

  /*
   * Validates the unallocation of a collection of entity configuration items from the entity configuration,
   * checking the state of any Assignment held by the items.
   */
  protected <E extends InventoryConfigurationItem> void validateUnallocateInventoryConfigurationItems(
    Collection<E> configurationItems) throws ValidationException {

    // An empty collection is reported as an error.
    if (Utils.isEmpty(configurationItems)) {
      log.validationError("configuration.emptyCollection", new Object[] {});
    }
    for (InventoryConfigurationItem configurationItem : configurationItems) {
      validateConfigurationVersionStatus(configurationItem);
      // The error check is not scoped to this item. Any error recorded earlier, including a type
      // error logged for a previous item, stops validation at the next item.
      if (FeedbackProviderImpl.hasErrors())
        return;

      if (!ConfigItemOptionType.ASSIGNMENT.equals(configurationItem.getConfigItemOptionType())) {
        log.validationError("configuration.configItemTypeNotAssignment", new Object[] {configurationItem.getLabel(),
                                                                                       configurationItem.getConfigItemOptionType()});
      }
      Persistent obj = configurationItem.getAssignment();
      if (obj != null && obj instanceof Assignment) {
        Assignment assignment = (Assignment)obj;

        // Switch to the item's configuration version before reading the assignment state.
        PersistenceHelper.makeBusinessInteractionManager().switchContext(configurationItem.getConfiguration(), null);
        if (AssignmentState.UNASSIGNED.equals(assignment.getAdminState())) {
          log.validationError("configuration.alreadyUnassigned", new Object[] {configurationItem.getName()});
        } else if (AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState())) {

          // A pending unassign counts as already unassigned only when no dependent child item
          // exists. With a dependent child, the item may be processed again.
          if (configurationItem.getDepChildConfigItem() == null)
            log.validationError("configuration.alreadyUnassigned", new Object[] {configurationItem.getName()});

        }
      }
    }

  }

  /*
   * Validates the de-referencing of a collection of entity configuration items from the entity configuration,
   * checking the state of any ConfigurationReference held by the items.
   */
  protected <E extends InventoryConfigurationItem> void validateDereferenceInventoryConfigurationItems(
    Collection<E> configurationItems) throws ValidationException {

    if (Utils.isEmpty(configurationItems)) {
      log.validationError("configuration.emptyCollection", new Object[] {});
    }
    for (InventoryConfigurationItem configurationItem : configurationItems) {
      validateConfigurationVersionStatus(configurationItem);
      // The error check is not scoped to this item. Any error recorded earlier, including a type
      // error logged for a previous item, stops validation at the next item.
      if (FeedbackProviderImpl.hasErrors())
        return;

      if (!ConfigItemOptionType.REFERENCE.equals(configurationItem.getConfigItemOptionType())) {
        log.validationError("configuration.configItemTypeNotReference",
                            new Object[] {configurationItem.getLabel(), configurationItem.getConfigItemOptionType()});
      }
      if (configurationItem.getReference() instanceof ConfigurationReference) {
        ConfigurationReference reference = (ConfigurationReference)configurationItem.getReference();

        // Switch to the item's configuration version before reading the reference state.
        PersistenceHelper.makeBusinessInteractionManager().switchContext(configurationItem.getConfiguration(), null);
        if (reference != null && ConfigurationReferenceState.UNREFERENCED.equals(reference.getAdminState())) {
          log.validationError("configuration.alreadyDeReferenced", new Object[] {configurationItem.getName()});
        } else if (reference != null &&
                   ConfigurationReferenceState.PENDING_UNREFERENCE.equals(reference.getAdminState())) {

          // A pending unreference counts as already dereferenced only when no dependent child item
          // exists.
          if (configurationItem.getDepChildConfigItem() == null)
            log.validationError("configuration.alreadyDeReferenced", new Object[] {configurationItem.getName()});

        }
      }
    }

  }


  /**
   * Method for de-referencing a collection of associated entity configuration items from the entity configuration.
   * Pending references are deleted, active references are transitioned back to design.
   *
   * @param configurationItems
   *
   */
  private <E extends InventoryConfigurationItem> void processDereferenceInventoryConfigurationItems(
    Collection<E> configurationItems) throws ValidationException {

    InventoryConfigurationItem entityConfigurationItem;
    InventoryConfigurationVersion entityConfigurationVersion = null;
    ConfigurationReference reference = null;
    ConfigurationReferenceEnabled entity = null;
    BusinessInteractionManager biMgr = null;
    try {

      if (!Utils.isEmpty(configurationItems)) {
        biMgr = PersistenceHelper.makeBusinessInteractionManager();
        for (InventoryConfigurationItem configurationItem : configurationItems) {
          entityConfigurationItem = (InventoryConfigurationItem)configurationItem;
          if (entityConfigurationItem.isDeleted())
            continue;
          entityConfigurationVersion = entityConfigurationItem.getConfiguration();

          boolean dependentChildConfigItem = false;
          // For an item with a dependent child, the child's reference is the one dereferenced, not
          // the item's own.
          if (entityConfigurationItem.getDepChildConfigItem() != null) {
            dependentChildConfigItem = true;
            reference = (ConfigurationReference)entityConfigurationItem.getDepChildConfigItem().getReference();
          } else
            reference = (ConfigurationReference)entityConfigurationItem.getReference();

          if (reference != null) {
            entity = reference.getReferenced();
            // Items whose reference entity no longer exists are skipped.
            if (!validateEntityExists(reference))
              continue;

            // A reference that never became active is removed outright instead of being
            // transitioned. It is detached from its owner before deletion.
            if (ConfigurationReferenceState.PENDING_REFERENCE.equals(reference.getAdminState())) {
              try {
                biMgr.switchContext(entityConfigurationVersion, null);

                reference.setReferencedBy(null);
                deleteEntity(reference);
                // A plain item is kept and marked as a REFERENCE/DELETE with its reference
                // cleared. A dependent item has its related configuration item removed instead.
                if (!dependentChildConfigItem) {
                  configurationItem.setConfigAction(ConfigurationItemAction.REFERENCE);
                  configurationItem.setAction(BusinessInteractionItemAction.DELETE);
                  configurationItem.setReference(null);
                } else {

                  deleteRelatedConfigItem(configurationItem, null);
                }

              } catch (Exception iae) {
                log.error("", iae, new Object[] {});
              }
            } else if (ConfigurationReferenceState.REFERENCED.equals(reference.getAdminState())) {
              biMgr.switchContext(entityConfigurationVersion, null);

              reference = (ConfigurationReference)refresh(reference);
              super.transition(reference, ConfigurationReferenceAction.DESIGN);
              configurationItem.setConfigAction(ConfigurationItemAction.UNREFERENCE);
              configurationItem.setAction(BusinessInteractionItemAction.CHANGE);

            }

          }
        }
      }
    } finally {
      // Runs even on early return or exception. It restores the context of the last processed
      // configuration version so the flush happens under it, then clears the context and checks
      // request policy. The version is null when the collection was empty or every item was
      // deleted.
      if (biMgr != null)
        biMgr.switchContext(entityConfigurationVersion, null);
      flushTransaction();
      if (biMgr != null)
        biMgr.switchContext((String)null, null);
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * Method for re-referencing a collection of associated entity configuration items from the entity configuration.
   *
   * @param configurationItems
   *
   */
  @Override
  public <E extends InventoryConfigurationItem> void rereferenceInventoryConfigurationItems(
    Collection<E> configurationItems) throws ValidationException {

    InventoryConfigurationItem entityConfigurationItem;
    InventoryConfigurationVersion entityConfigurationVersion = null;
    ConfigurationReference reference = null;
    BusinessInteractionManager biMgr = null;

    try {
      if (!Utils.isEmpty(configurationItems)) {
        biMgr = PersistenceHelper.makeBusinessInteractionManager();
        for (InventoryConfigurationItem configurationItem : configurationItems) {
          entityConfigurationItem = (InventoryConfigurationItem)configurationItem;
          if (entityConfigurationItem.isDeleted())
            continue;
          entityConfigurationVersion = entityConfigurationItem.getConfiguration();
          reference = (ConfigurationReference)entityConfigurationItem.getReference();

          if (reference != null) {

            if (!validateEntityExists(reference))
              continue;

            // Only a pending unreference can be undone. References in any other state are left
            // unchanged.
            if (ConfigurationReferenceState.PENDING_UNREFERENCE.equals(reference.getAdminState())) {
              biMgr.switchContext(entityConfigurationVersion, null);

              reference = (ConfigurationReference)refresh(reference);
              super.transition(reference, ConfigurationReferenceAction.REREFERENCE);
              configurationItem.setConfigAction(ConfigurationItemAction.REFERENCE);
              configurationItem.setAction(BusinessInteractionItemAction.CHANGE);
            }

          }
        }
      }
    } finally {
      // Same ordering as in dereferencing: switch to the last version, flush, clear the context,
      // then check policy.
      if (biMgr != null)
        biMgr.switchContext(entityConfigurationVersion, null);
      flushTransaction();
      if (biMgr != null)
        biMgr.switchContext((String)null, null);
      RequestPolicyHelper.checkPolicy();
    }
  }

  /*
   * Method for re-allocating a collection of associated entity configuration items from the entity configuration. Perform the processing of any Assignment within a configurable collection. Reassigns the PENDING_UNASSIGN assignments, including dependent ones.
   */
  @Override
  public <E extends InventoryConfigurationItem> void reallocateEntityConfigurationItems(
    Collection<E> configurationItems) throws ValidationException {
    Utils.checkNull(configurationItems, log, "", new Object[] { "configurationItems == null" });

    PersistenceHelper.makeAssignmentManager();

    ArrayList<InventoryConfigurationItem> configItems =
      new ArrayList<InventoryConfigurationItem>();
    BusinessInteractionManager biMgr = null;
    InventoryConfigurationVersion entityConfigurationVersion = null;

    try {

      if (configurationItems != null && !configurationItems.isEmpty()) {
        biMgr = PersistenceHelper.makeBusinessInteractionManager();
        for (InventoryConfigurationItem configurationItem : configurationItems) {
          InventoryConfigurationItem entityConfigurationItem = (InventoryConfigurationItem)configurationItem;
          // The type check comes before the isDeleted skip. Any non-assignment item, even a
          // deleted one, ends the whole call, but items already reassigned are still flushed by
          // the finally block.
          if (!ConfigItemOptionType.ASSIGNMENT.equals(entityConfigurationItem.getConfigItemOptionType())) {
            log.validationError("configuration.configItemTypeNotAssignment",
                                new Object[] { entityConfigurationItem.getLabel(),
                                               entityConfigurationItem.getConfigItemOptionType() });
            return;
          }
          if (entityConfigurationItem.isDeleted())
            continue;
          entityConfigurationVersion = entityConfigurationItem.getConfiguration();

          Configurable configurableEntity = entityConfigurationVersion.getConfigurable();

          Assignment assignment = null;
          ConsumableResource resource = null;
          List<ConsumableResource> resources =
            new ArrayList<ConsumableResource>();
          assignment = (Assignment)entityConfigurationItem.getAssignment();

          assignment = (Assignment)refresh(assignment);
          if (assignment != null) {
            resource = assignment.getResource();
            if (!validateEntityExists(assignment))
              continue;
            Collection<Assignment> assignments = new ArrayList<Assignment>();
            assignments.add(assignment);
            configItems = new ArrayList<InventoryConfigurationItem>();
            resources.add(resource);
            HashMap<String, Assignment> allAssignments =
              new HashMap<String, Assignment>();
            // Keyed by oid, so an assignment reached both directly and as a dependent is only
            // handled once.
            allAssignments.put(assignment.getOid(), assignment);
            Set<ConsumableResource> allResources =
              new HashSet<ConsumableResource>();
            allResources.add(resource);
            boolean isPreConfiguredItemsExists=false;
            int preAssignmens=allAssignments.size();
            // Adds the assignments that depend on these resources within the configurable entity.
            // A grown map means dependent items exist, and each of them must then be matched to
            // its own configuration item.
            getDependentAssignments(configurableEntity,resources, allAssignments, allResources);
            if(allAssignments.size()>preAssignmens) {
            	isPreConfiguredItemsExists=true;
            }
            
           
            // Iterate over a snapshot of the collected assignments rather than over the map
            // itself.
            HashMap<String, Assignment> allAssignmentsToIterate =
              new HashMap<String, Assignment>(allAssignments);
            List<Assignment> asnmts = new ArrayList<Assignment>(allAssignmentsToIterate.values());
            for (Assignment asnmt : asnmts) {

              if (!validateEntityExists(asnmt))
                continue;

              
              // Dependent assignments were found, so look up the configuration item in this
              // configuration version that refers to this assignment's oid. The last matching item
              // replaces the loop variable configurationItem, so the ASSIGN/CHANGE marking below
              // lands on that item. When nothing matches, configurationItem keeps whichever item
              // it held before.
              if(isPreConfiguredItemsExists) {
            	  BusinessInteractionItemSearchCriteria biItemSearchCriteria = biMgr.makeBusinessInteractionItemSearchCriteria();
    	          CriteriaItem ci = biItemSearchCriteria.makeCriteriaItem();
    	          ci.setValue(asnmt.getOid());
    	          biItemSearchCriteria.setReferredOid(ci);
    	          ci=biItemSearchCriteria.makeCriteriaItem();
    	          ci.setValue(entityConfigurationVersion);
    	          biItemSearchCriteria.setBusinessInteraction(ci);
    	          List<BusinessInteractionItem> biItems=biMgr.findBusinessInteractionItem(biItemSearchCriteria);
    	          for(BusinessInteractionItem item: biItems ) {
    	              if(item!=null&&item instanceof InventoryConfigurationItem) {
    	            	  configurationItem=(InventoryConfigurationItem)item;
    	              }
    	          }
              }
              // Only PENDING_UNASSIGN assignments are reassigned. Assignments in any other state
              // are passed over without feedback.
              if (AssignmentState.PENDING_UNASSIGN.equals(asnmt.getAdminState())) {

                biMgr.switchContext(entityConfigurationVersion, null);

                asnmt = (Assignment)refresh(asnmt);
                changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.REASSIGN);
                super.transition(asnmt, AssignmentAction.REASSIGN);
                
                // This check runs after the assignment has already been transitioned to REASSIGN.
                // Returning here still leaves that transition to be flushed by the finally block.
                if(isPreConfiguredItemsExists) {
                	 if(configurationItem!=null){
                        InventoryConfigurationItem	depChildConfigurationItem=configurationItem.getDepChildConfigItem();
                        if(depChildConfigurationItem!=null) {
                            Assignment childAssignment=(Assignment)depChildConfigurationItem.getAssignment();
                            if(childAssignment!=null) {
                            	 log.validationError("configuration.invalidAssignmentStatus",
                                         new Object[] { configurationItem.getLabel() });
                            	 return;
                            }
                        }
              
                       }
                }
                if(configurationItem!=null){
              	configurationItem.setConfigAction(ConfigurationItemAction.ASSIGN);
      				configurationItem.setAction(BusinessInteractionItemAction.CHANGE);
      				
      				}

              }
            }
          }
        }
      }

    } finally {
      // Same ordering as in dereferencing: switch to the last version, flush, clear the context,
      // then check policy.
      if (biMgr != null)
        biMgr.switchContext(entityConfigurationVersion, null);

      flushTransaction();
      if (biMgr != null)
        biMgr.switchContext((String)null, null);
      RequestPolicyHelper.checkPolicy();
    }
  }

}
