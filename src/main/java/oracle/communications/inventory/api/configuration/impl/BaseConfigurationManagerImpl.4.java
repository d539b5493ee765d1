package oracle.communications.inventory.api.configuration.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.EthernetENNIConnectivity;
import oracle.communications.inventory.api.entity.EthernetINNIConnectivity;
import oracle.communications.inventory.api.entity.EthernetUNIConnectivity;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Base configuration manager.
 * 
 * 
 */
public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl implements
        BaseConfigurationManager, TaggableEntityHandler {

    private static Log log;

    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();



    /**
     * Validates the resource before assignment.
     * 
     * @param item configuration item
     * @param resource resource
     * @throws ValidationException
     */
    protected <E extends InventoryConfigurationItem> void validateAssignResource(E item, ConsumableResource resource) throws ValidationException {
        // Every check below reports through log.validationError and keeps going, so one call can
        // report several problems. The early returns stop only where later steps would read data
        // that earlier failures made unusable. The finally block runs
        // RequestPolicyHelper.checkPolicy() on every exit, including those early returns.
        try {
            if (log.isDebugEnabled()) {
                log.debug("", "validating resource assignment");
            }

            Utils.checkNull(resource, log, "", "resource == null");

            Utils.checkNull(item, log, "", "configuration item == null");

            // check configuration version status
            validateConfigurationVersionStatus(item);

            // check Errors other validation is needed
            if (FeedbackProviderImpl.hasErrors()) {
                // Later steps read the version's configurable and cast it to EntityConsumer, so
                // they are skipped once the version status check has reported errors.
                return;
            }

            //validate assignment
            if ((item.getConfigItemOptionType() != null) && (!ConfigItemOptionType.ASSIGNMENT.equals(item.getConfigItemOptionType()))) {
                log.validationError("configuration.configItemTypeNotAssignment", item.getLabel(), item.getConfigItemOptionType());
            }

            // check configuration item Errors other validation is needed
            if (item.getConfigSpec() != null) {
                // check assignment list
                validateAssignmentList(item, resource);
            }
            // check Errors other validation is needed
            if (FeedbackProviderImpl.hasErrors()) {
                // The spec lookup and the consumer checks below need an item and resource that
                // passed the option type and assignment list checks.
                return;
            }

            // check resource spec within configuration spec/item option  if the configuration is not pipe
            if (!(item instanceof PipeConfigurationItem)) {

                // verify that the resource spec is in the invConfigSpecOption that is referenced by the configItem.invConfigSpecOption
                InventoryFinder specFinder = (InventoryFinder) PersistenceHelper.makeFinder();
                // Counts the SpecInventoryConfigSpecOption rows that link the item's config spec
                // to the resource's specification. A count of zero means the resource spec is not
                // an allowed option for this item. Pipe configuration items skip this check.
                specFinder.setResultClass(SpecInventoryConfigSpecOption.class);
                specFinder.addJPQLJoin("configSpec vConfigSpec");
                specFinder.setJPQLFilter("vConfigSpec = :pConfigSpec AND o.specification =:pResourceSpec");
                specFinder.addParameter("pConfigSpec", item.getConfigSpec());
                specFinder.addParameter("pResourceSpec", resource.getSpecification());
                Long count = specFinder.findTotalCounts();
                specFinder.close();

                // This is the only check after the spec checks that returns at once. The consumer,
                // self-assignment and status checks are not reached for a resource spec that is
                // not allowed.
                if (count < 1) {
                    log.validationError("resource.invalidResourceSpec");
                    return;
                }
            }

            // Both references are replaced with what connect returns, so every later read goes
            // through those instances.
            item = connect(item);
            resource = connect(resource);

            // Validate that the resource can be assigned to the consumer
            InventoryConfigurationVersion icv = item.getConfiguration();

            // The cast depends on validateConfigurationVersionStatus having checked that the
            // configurable is an EntityConsumer.
            EntityConsumer consumer = (EntityConsumer) icv.getConfigurable();
            if (!ConsumerUtils.isConsumableUnderConsumer(resource.getClass(), consumer.getClass())) {
                log.validationError("consumer.resourceCannotBeAssigned", resource.getDisplayInfo(), consumer.getClass().getSimpleName());
            }

            // Validate that not trying to self assign !
            Configurable configurable = icv.getConfigurable();
            // A configurable cannot consume itself. The two are compared by oid, not by reference.
            if (resource.getOid().equals(configurable.getOid())) {
                log.validationError("consumer.selfassignmentNotAllowed", configurable.getDisplayInfo());
            }

            // Validate the service status, only services with in service and pending can be assigned
            if (resource instanceof Service) {
                Service service = (Service) resource;
                // Only PENDING and IN_SERVICE services can be assigned. Any other admin state is
                // reported.
                if ((service.getAdminState() != ServiceStatus.PENDING) && (service.getAdminState() != ServiceStatus.IN_SERVICE)) {
                    log.validationError("service.invalidServiceStatus", service.getAdminState());
                }
            }

            // check if item is already assigned
            if (item.getAssignment() instanceof Assignment) {
                Assignment assignment = (Assignment) item.getAssignment();
                // no assignment while the configuration is being disconnected
                if ((item != null) && (item.getConfiguration() != null)) {
                    if ((ConfigurationAction.DISCONNECT.equals(item.getConfiguration().getAction()))) {
                        log.validationError("service.assgnmtnotallowedduetodisconnect", resource.getDisplayInfo(), MessageResource.getMessage("status." + ConfigurationAction.DISCONNECT.getValueAsString()));
                    }
                }
                BusinessInteractionManager bim = PersistenceHelper.makeBusinessInteractionManager();
                bim.switchContext(icv, null);
                // Only ASSIGNED and PENDING_ASSIGN count as already assigned. An existing
                // assignment in any other state does not block a new one.
                if ((assignment != null) && ((AssignmentState.ASSIGNED.equals(assignment.getAdminState())) || 
                        (AssignmentState.PENDING_ASSIGN.equals(assignment.getAdminState())))) {
                    log.validationError("service.itemAlreadyAssigned", item.getName());
                }
            }

            // is resource activated / federated ?
            if (resource instanceof LifeCycleManaged) {

                LifeCycleManaged lcm = (LifeCycleManaged) resource;
                // The current business interaction is saved first so the context can be restored
                // after the activation check.
                BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                BusinessInteractionManager bim = PersistenceHelper.makeBusinessInteractionManager();

                // switch context to config item bi
                bim.switchContext(item.getBusinessInteraction(), null);

                // Activation is judged in the context of the item's business interaction. A
                // resource that is not activated passes only when it is ExternalEnabled and
                // federated.
                if (!super.isActivated(lcm)) {
                    if (!(resource instanceof ExternalEnabled)) {
                        // not an external enabled resource
                        log.validationError("consumer.deactivatedResourceError", MessageResource.getMessage("resource."
                                        + resource.getEntityType().getSimpleName().toUpperCase()), resource.getId());

                    } else if (!(((ExternalEnabled) resource).isFederated())) {
                        // external enabled but NOT really external enabled
                        log.validationError("consumer.deactivatedResourceError", MessageResource.getMessage("resource."
                                        + resource.getEntityType().getSimpleName().toUpperCase()), resource.getId());
                    }
                }

                // switch back context to current bi
                bim.switchContext(bi, null);

                //validate resource effectiveDate
                BusinessInteractionUtils.validateEffectiveDate(icv, resource);
            }

        } finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * validates configuration version
     * 
     * @param item configuration item
     * @throws ValidationException
     */
    protected <E extends InventoryConfigurationItem> void validateConfigurationVersionStatus(E item) throws ValidationException {
        InventoryConfigurationVersion icv = item.getConfiguration();

        //validation to see if the configuration is still active
        BusinessInteractionState configurationStatus = icv.getAdminState();
        // A version that is COMPLETED or CANCELLED can no longer take assignments. This is
        // reported through validationException, not validationError.
        if (configurationStatus == BusinessInteractionState.COMPLETED || configurationStatus == BusinessInteractionState.CANCELLED) {
            log.validationException("configuration.invalidConfigurationStatus", new IllegalStateException(), "", StatusUtils.getStatusMessage(typeRegistry, icv));
        }

        if (!(icv.getConfigurable() instanceof EntityConsumer)) {
            // Only configurables that are EntityConsumer can own assignments.
            log.validationException("consumer.configItemNotConsumer", new IllegalStateException(), item);
        }
    }

    /**
     * Validates the assignment list specifications
     * 
     * @param item config item
     * @param resource resource
     * @throws ValidationException
     */
    protected <E extends InventoryConfigurationItem> void validateAssignmentList(E item,
            ConsumableResource resource) throws ValidationException {

        InventoryConfigurationVersion entityConfVersion = item.getConfiguration();
        Class consumerClass = entityConfVersion.getConfigurable().getEntityType();

        resource = connect(resource);
        boolean isValidAssignment = false;
        Class resourceClass = null;

        // Network and connectivity subtypes are mapped to their generic classes, Network and Pipe,
        // before checkAssignmentFor runs. All other resources are checked by their own runtime
        // class.
        if (resource instanceof ServiceNetwork
                || resource instanceof PacketVirtualNetwork) {
            resourceClass = Network.class;
        } else if (resource instanceof ServiceConnectivity
                || resource instanceof EthernetUNIConnectivity
                || resource instanceof EthernetINNIConnectivity
                || resource instanceof EthernetENNIConnectivity
                || resource instanceof PacketNetworkAccessConnectivity
                || resource instanceof PacketNetworkConnectivity) {
            resourceClass = Pipe.class;
        } else {
            resourceClass = resource.getClass();
        }
        isValidAssignment = checkAssignmentFor(resourceClass, entityConfVersion.getConfigurable().getClass());

        // check is valid assignment
        if (!isValidAssignment) {
            // consumerClass is used only in this message. The check itself uses the configurable's
            // runtime class.
            log.validationError("consumer.resourceCannotBeAssigned", resource.getName(), consumerClass.getSimpleName());
        }
    }

    /**
     * Assigns a resource.
     * 
     * @param item
     *            config item
     * @param resource
     *            resource
     * @throws ValidationException
     */
    protected <E extends InventoryConfigurationItem> Assignment processAssignResource(E item,
            ConsumableResource resource, String reservedFor, String reservedForType) throws ValidationException {

        AssignmentManager assnMgr = PersistenceHelper.makeAssignmentManager();

        InventoryConfigurationVersion entityConfVersion = item.getConfiguration();
        Class consumer = entityConfVersion.getConfigurable().getEntityType();
        Class consumableResourceInterface = typeRegistry.interfaceFor(resource.getClass());
        // A resource type on the not-consumable list is only logged here. Processing still goes on
        // to the assignment.
        if (typeRegistry.getChildNotConsumableList().contains(consumableResourceInterface)) {
            log.error("configuration.resourceNotConsumabale", consumableResourceInterface.getName());
        }

        Assignment assgnmnt = null;

        try {
            // switch context to business interaction
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            BusinessInteraction currentBI = null;
            Collection<ConsumableResource> resources = new ArrayList<ConsumableResource>();
            resource = connect(resource);
            resources.add(resource);

            currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            InventoryConfigurationItem icItem = (InventoryConfigurationItem) item;

          //switchContext
            InventoryConfigurationVersion icVersion2 = icItem.getConfiguration();
            // The configuration version is itself the business interaction the assignment is made
            // in. The context is switched only when it differs from the current one.
            if (icItem != null && icVersion2 != null && currentBI != icVersion2) {
                currentBI = icVersion2;
                biMgr.switchContext(icVersion2, null);

            }
            InventoryConfigurationVersion icv = item.getConfiguration();
            assgnmnt = assnMgr.assignResource((EntityConsumer) icv.getConfigurable(), resource, reservedFor, reservedForType, consumer);

            // Setting configAction to assign
            if (assgnmnt != null) {
                // configAction is set to ASSIGN as soon as the assignment manager returns an
                // assignment, before the item is linked to it.
                item.setConfigAction(ConfigurationItemAction.ASSIGN);
                boolean isPendingUnassgn = false;
                // If the configuration item have been assigned and not yet unassigned
                // Interleaving a situation where parent configuration item has a child configuration item
                // which is pending assignment, a related dependent child configuration item will be created
                // to indicate that there is an interleaving and it will be used to unassign pending assignment
                if (item.getToEntity() != null) {
                    // An item whose current assignment is PENDING_UNASSIGN still holds that
                    // assignment. The new one therefore goes onto a related dependent child item
                    // instead of replacing it.
                    AssignmentState assgnmntState = ((Assignment) icItem.getToEntity()).getAdminState();
                    if (assgnmntState == AssignmentState.PENDING_UNASSIGN) {
                        isPendingUnassgn = true;
                    } else {
                        isPendingUnassgn = false;
                    }
                }
                // related configuration item will be created on parent configuration version and related assignment. 
                // adding related configuration item on parent config item and assigning it to assignment
                if (isPendingUnassgn) {
                    // The context is cleared before the item is reloaded by oid and the related
                    // item is created.
                    currentBI = null;
                    biMgr.switchContext(currentBI, null);
                    icItem = (InventoryConfigurationItem) getObjectById(item.getOid());
                    InventoryConfigurationItem relatedConfigItem = createRelatedConfigurationItem(null, icItem.getConfigSpec(),
                            1, (InventoryConfigurationVersion) icItem.getConfiguration());
                    
                    // setting same configItemId on new configuration item
                    relatedConfigItem.setConfigItemId(icItem.getConfigItemId());
                  
                    // adding related config item as dependent child config item onto existing config item
                    icItem.setDepChildConfigItem(relatedConfigItem);
                    
                    //switchContext
                    if(relatedConfigItem != null) {
                        InventoryConfigurationVersion icVersion = relatedConfigItem.getConfiguration();
                        if (icVersion != null && currentBI != icVersion) {
                            currentBI = icVersion;
                            biMgr.switchContext(icVersion, null);

                        }
                    }
                    // The new assignment is set only on the related item. The original item keeps
                    // its pending-unassign assignment.
                    relatedConfigItem.setToEntity(assgnmnt);
                    try {
                        relatedConfigItem.setAssignment(assgnmnt);
                    } catch (Exception e) {
                        log.error("", e);
                    }
                    
                    // assign related resources for the new configuration item
                    assignRelatedAssignments(relatedConfigItem);
                    
                } else {
                    icItem = (InventoryConfigurationItem) getObjectById(item.getOid());
                    try {
                        icItem.setToEntity(assgnmnt);
                        icItem.setAssignment(assgnmnt);
                    } catch (Exception e) {
                        log.error("", e);
                    }
                    // assign related config item
                    if (!FeedbackProviderImpl.hasErrors()) {
                        // Dependent resources are assigned only while no feedback errors are
                        // recorded.
                        assignRelatedAssignments(icItem);
                    }
                }
            }

            // Any feedback error makes the method return null, even when an assignment was created
            // above.
            if (!FeedbackProviderImpl.hasErrors()) {
                return assgnmnt;
            }

            return null;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Assigns the dependent resources of the item's assignment to configuration items.
     * 
     * @param item configuration item
     * @return assigned resources
     * @throws ValidationException
     */
    protected <E extends InventoryConfigurationItem> Set<ConsumableResource> assignRelatedAssignments(E item)
            throws ValidationException {

        // Throws on a null item. If the item, its version or its assignment does not exist, an
        // empty set is returned instead.
        Utils.checkNull(item, log, "", "InventoryConfigurationItem == null");

        Set<ConsumableResource> resources = new HashSet<ConsumableResource>();
        List<ConsumableResource> dependentResources = null;
        List<ConsumableResource> assignedResources = null;
        AssignmentManager assnMgr = PersistenceHelper.makeAssignmentManager();

        // attach configuration item to context
        InventoryConfigurationItem configurationItem = item;

        if (!validateEntityExists(configurationItem)) {
            return resources;
        }

        configurationItem = attach(configurationItem);

        // attach configuration version to context
        InventoryConfigurationVersion configurationVersion = configurationItem.getConfiguration();

        if (!validateEntityExists(configurationVersion)) {
            return resources;
        }

        Configurable configurable = configurationVersion.getConfigurable();
        Assignment assignment = (Assignment) item.getAssignment();

        if (!validateEntityExists(assignment)) {
            return resources;
        }

        //attach assignment to context
        try {
            assignment = attach(assignment);
            configurationItem.setAction(BusinessInteractionItemAction.ADD);
            assignment.setConsumer(configurable);
            configurationItem.setAssignment(assignment);
        } catch (Exception e) {
            log.error("", e);
        }
        // Pending changes are flushed before the dependent-resource lookup, except for pipe
        // configuration versions.
        updateEntity(configurationItem, false);

        if (!(configurationVersion instanceof PipeConfigurationVersion)) {
            flushTransaction();
        }

        // The result always holds the item's own resource, plus whatever dependent resources were
        // actually assigned.
        resources.add((ConsumableResource) assignment.getResource());
        // dependent resources are either configSpec assignment lists or resource spec assignment lists
        if (!Utils.isEmpty(resources)) {
            dependentResources = assnMgr.getDependentResources(assignment);
            if (!Utils.isEmpty(dependentResources)) {
                // assigns the resources and creates configuration items
                assignedResources = assignResources((Configurable) configurable, (InventoryConfigurationVersion)
                        configurationVersion, (InventoryConfigurationItem) configurationItem, dependentResources, assnMgr);
                if (!Utils.isEmpty(assignedResources)) {
                    // Only resources that got an assignment are retrieved and added to the result.
                    retrieveAll(assignedResources);
                    resources.addAll(assignedResources);

                }
            }
        }
        try {
            configurationItem.setAssignment(assignment);
        } catch (Exception e) {
            log.error("", e);
        }
        return resources;
    }

    /**
     * Assigns the resources to configuration items, finding or creating the items.
     * 
     * @param configurable configurable
     * @param invConfigurationVersion configuration version
     * @param invConfigurationItem configuration item
     * @param resources resources to assign
     * @param assgnMgr assignment manager
     * @return resources
     * @throws ValidationException
     */
    protected List<ConsumableResource> assignResources(Configurable configurable, 
            InventoryConfigurationVersion invConfigurationVersion,
            InventoryConfigurationItem invConfigurationItem, 
            Collection<ConsumableResource> resources,
            AssignmentManager assgnMgr) throws ValidationException {

    	// The first letter of the simple name is lower-cased for the null-check message. For
    	// example, "Service" becomes "service== null".
    	String entity = configurable.getEntityType().getSimpleName(); 
    	String updatedEntityName = entity.substring(0, 1).toLowerCase() 
    	+  entity.substring(1,entity.length());
    	Utils.checkNull(configurable, log, "", updatedEntityName  +  "== null");

        Utils.checkNull(invConfigurationVersion, log, "", "invConfigurationVersion == null");

        Utils.checkNull(invConfigurationItem, log, "", "invConfigurationItem == null");

        Utils.checkNull(resources, log, "", "resources == null");
        
		List<ConsumableResource> results = new ArrayList<ConsumableResource>();

        if (!validateEntityExists(configurable)) {
            return results;
        }
 
        // attach to context
        configurable = (Configurable) attach(configurable);

        // An empty resource collection yields an empty list with nothing assigned.
        if (!Utils.isEmpty(resources)) {

            // to ensure uniqueness, used the key for mapping purposes.
            HashMap<String, ConsumableResource> rMap = new HashMap<String, ConsumableResource>();
            String oid;

            // validate that the dependent resources can be assigned to the consumer
            for (ConsumableResource dependentResource : resources) {

                oid = getObjectId(dependentResource);
                rMap.put(oid, dependentResource);
                // If any resource cannot be consumed by this configurable, the method reports it
                // and returns null, not an empty list. No resource in the batch is assigned.
                if (!ConsumerUtils.isConsumableUnderConsumer(dependentResource.getClass(),
                        configurable.getClass())) {
                	
                	Class klass = typeRegistry.getConfigurableEntityClass(configurable
                            .getClass());
                    Class specIntf = typeRegistry.interfaceFor(klass);
                    log.validationError("consumer.resourceCannotBeAssigned",
                            dependentResource.getDisplayInfo(),
                    specIntf.getSimpleName()  );
                    
                    return null;
                }
            }

            // only dependent resources that have not been assigned will remain in rMap
            Set<Assignment> assignments = assgnMgr.getAssignments(configurable, resources, new AssignmentState[]{AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN});
            if (!Utils.isEmpty(assignments)) {
                for (Assignment existingAssignment : assignments) {
                    oid = getObjectId(existingAssignment.getResource());
                    rMap.remove(oid);
                }
            }

            if (!rMap.isEmpty()) {
                // candidate configuration items under which the resources are placed
                List <InventoryConfigurationItem> tryInvConfigurationItems = new ArrayList<InventoryConfigurationItem> ();
                // For a dependent child item, the candidates are its dependent parent and that
                // parent's parent. Otherwise they are the item itself and its parent. Candidates
                // are tried in this order.
                if(invConfigurationItem.getDepParentConfigItem() != null ) {
                    tryInvConfigurationItems.add(invConfigurationItem.getDepParentConfigItem());
                    tryInvConfigurationItems.add(invConfigurationItem.getDepParentConfigItem().getParentConfigItem());
                }else {
                    tryInvConfigurationItems.add(invConfigurationItem);
                    tryInvConfigurationItems.add(invConfigurationItem.getParentConfigItem());
                }
                   


                // not all dependent resources are assigned at this point, so find the dependent child configuration
                // items and assign resources to child configuration items.
                for (ConsumableResource resource : rMap.values()) {
                    InventoryConfigurationItem newConfigurationItem = null;

                    /*
                     * find an existing configuration item eligible for adding this resource
                     */
                    final Specification resourceSpecification = resource.getSpecification();
                    // Every candidate is searched for an existing eligible item before any item is
                    // created. An existing item under a later candidate therefore wins over
                    // creating one under an earlier candidate.
                    for(InventoryConfigurationItem tryInvConfigurationItem : tryInvConfigurationItems) {
                        InventoryConfigurationSpec inventoryConfigurationSpec = tryInvConfigurationItem.getConfigSpec();
                        List<InventoryConfigurationSpec> inventoryConfigurationSpecs = getConfigSpecs( ConfigurationType.ITEM,
                                inventoryConfigurationSpec,
                                true, SpecInventoryConfigSpecOption.class, resourceSpecification);
                        if (!Utils.isEmpty(inventoryConfigurationSpecs)) {
                            newConfigurationItem = findExistingConfigurationItem(tryInvConfigurationItem, inventoryConfigurationSpecs);
                        }
                        if(newConfigurationItem !=null)
                            break;
                    }
                    /*
                     * no existing configuration item found: create one under the candidate configuration items
                     */
                    if (newConfigurationItem == null) {
                        // An item is created under the first candidate whose config spec allows an
                        // item option for the resource's specification.
                        for(InventoryConfigurationItem tryInvConfigurationItem : tryInvConfigurationItems) {
                            InventoryConfigurationSpec inventoryConfigurationSpec = tryInvConfigurationItem.getConfigSpec();
                            List<InventoryConfigurationSpec> inventoryConfigurationSpecs = getConfigSpecs( ConfigurationType.ITEM,
                                    inventoryConfigurationSpec,
                                    true, SpecInventoryConfigSpecOption.class, resourceSpecification);
                            if (!Utils.isEmpty(inventoryConfigurationSpecs)) {
                                newConfigurationItem = processCreateEntityConfigurationItem(tryInvConfigurationItem, inventoryConfigurationSpecs);
                            }
                            if(newConfigurationItem !=null)
                                break;
                        }
                    }
                    // at this point, if we were unable to find or create a configuration item, log and continue.
                    if ( newConfigurationItem != null ) {
                        // make the resource assignment.
                        Assignment createdAssignment = makeAssignment( newConfigurationItem, resource );
                        
                        // record the resource as assigned
                        if(createdAssignment != null) {
                            // A resource is counted as assigned only when makeAssignment returns
                            // an assignment.
                            results.add(resource);
                        }
                    } else {
                    	// The message key is "instanceType." followed by the resource's fully
                    	// qualified class name.
                    	String entityKey = "instanceType." + resource.getClass().getName();
                    	String entityName = MessageResource.getMessage(entityKey);
                        log.error("configuration.errorAssignDependent", entityName, resource.getDisplayInfo());
                    }
                }
            }

        }
        return results;
    }


}
