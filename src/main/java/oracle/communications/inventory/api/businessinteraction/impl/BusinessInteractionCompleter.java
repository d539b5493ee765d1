/*
 * Completes business interactions and the inventory changes their items carry. A batch is
 * validated first, and each interaction is then processed in turn. For each one, its items are
 * loaded and grouped by action, the targeted entities are validated, and the interaction itself is
 * transitioned. Created, changed, configuration-associated and deleted items are then completed in
 * that order, followed by topology updates and closing the interaction's validity period. Most
 * failures are caught and recorded as validation errors, and each stage polls
 * FeedbackProviderImpl.hasErrors() to stop early. Shared state lives in the thread's user
 * environment: the current business interaction, the BI_COMPLETION_INPROGRESS flag and the
 * COMPLETING_BI_SET of interactions being completed.
 */
package oracle.communications.inventory.api.businessinteraction.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.WorkflowManager;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemStatus;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LDAccountConfigurationItem;
import oracle.communications.inventory.api.entity.LDAccountConfigurationVersion;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.LogicalDeviceConfigurationItem;
import oracle.communications.inventory.api.entity.LogicalDeviceConfigurationVersion;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetworkAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkOrientedServiceType;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.PhysicalConnectorAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceConfigurationItem;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.PlacePipeTerminationPointRel;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.VersionAction;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.topology.mapper.RebuildTopologyMapper;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.topology.mapper.impl.RebuildTopologyMapperImpl;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.EquipmentDAO;
import oracle.communications.platform.entity.impl.LogicalDeviceDAO;
import oracle.communications.platform.entity.impl.PhysicalDeviceDAO;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Completes business interactions and their items.
 */
public class BusinessInteractionCompleter extends BusinessInteractionBase {
    /**
     * These action names serve two purposes. They select which
     * super.completeCreate/completeDelete/completeUpdate call validate makes. They are also the
     * method names looked up by reflection on an entity's manager in validate and
     * transitionAssignments, so renaming a value silently stops those manager methods from being
     * found.
     */
    public static final String CREATE_ACTION = "completeCreate";
    public static final String DELETE_ACTION = "completeDelete";
    public static final String UPDATE_ACTION = "completeUpdate";

    /**
     * Public entry point. It validates and filters the input, marks completion as in progress, and
     * processes each surviving interaction in insertion order. It stops at the first interaction
     * that leaves errors. The finally block then clears the flag and resets the environment's
     * business interaction either to the one present on entry (on error) or to the live context.
     */
    public void completeBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade) throws
            ValidationException {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        // Captured before any work because processCompleteBusinessInteraction replaces the
        // environment's current business interaction with each one it processes. The finally block
        // needs the original to restore it after a failure.
        BusinessInteraction initialBi = (BusinessInteraction) env.getBusinessInteraction();
        // The caller's collection is replaced by the filtered, de-duplicated ordered set. Inactive
        // interactions are already removed, and with cascade their active children are appended.
        biList = validateCompleteBusinessInteractions(biList, cascade);
        // This return happens before the try block, so a validation failure here never sets
        // BI_COMPLETION_INPROGRESS and never triggers the context switch in the finally block.
        if(FeedbackProviderImpl.hasErrors()) {return;}
        env.addUserData("BI_COMPLETION_INPROGRESS", Boolean.TRUE);
        try {
            //transition items for businessinteractions
            for (Iterator iterator = biList.iterator(); iterator.hasNext(); ) {
                BusinessInteraction bi = (BusinessInteraction) iterator.next();
                processCompleteBusinessInteraction(bi);
                // One failing interaction ends the loop, so interactions later in the set are not
                // processed at all, while the finally block still runs.
                if(FeedbackProviderImpl.hasErrors()) { return;}
            }
        } finally {
            BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
            // The in-progress flag is removed only when the environment's current interaction is
            // non-null and is not a configuration version. If the last interaction processed was a
            // configuration version, the flag stays set.
            if (currentBI != null && !(currentBI instanceof InventoryConfigurationVersion)) {
                env.deleteUserData("BI_COMPLETION_INPROGRESS");
            }
            // The same error check decides where the context goes. With errors, the environment is
            // switched back to the interaction captured on entry; otherwise it is switched to the
            // live context.
            if (FeedbackProviderImpl.hasErrors()) {
                switchContext(initialBi, null);
            } else {
                switchToLiveContext();
            }
        }
    }

    /**
     * Builds the ordered set of interactions to complete. The LinkedHashSet keeps first-seen order
     * and drops duplicates, so a child listed explicitly and also reached through cascade is
     * processed only once, at its first position. Interactions that are not active are skipped
     * without any error.
     */
    private Set<BusinessInteraction> validateCompleteBusinessInteractions(Collection<BusinessInteraction> biList,
                                                                          boolean cascade) throws ValidationException {
        Set<BusinessInteraction> processBiList = new LinkedHashSet<BusinessInteraction>();
        biList = validateCompleteCancelCommon(biList);
        // Returning the empty set is enough here, because the caller re-checks hasErrors
        // immediately after this method returns.
        if(FeedbackProviderImpl.hasErrors()) {return processBiList;}
        for (BusinessInteraction bi : biList) {
            if (!isBusinessInteractionActive(bi)) {
                continue;
            }
            processBiList.add(bi);
            // An interaction with incomplete workflow activities is still added to the set. The
            // logged error is what stops the run, since the caller checks hasErrors before
            // processing anything.
            validateAssociatedActivities(bi);
            if (cascade) {
                Set<BusinessInteraction> childBiList = getChildBusinessInteractions(bi);
                for (BusinessInteraction childBi : childBiList) {
                    // Only children whose object state is ACTIVE are queued. For example, a parent
                    // with one active child and one already completed child yields the set
                    // {parent, activeChild}, with the child placed right after its parent.
                    if (ObjectState.ACTIVE.equals(childBi.getObjectState())) {
                        processBiList.add(childBi);
                    }
                }
            } else {
                // Without cascade, children are never added to the set; validateChildren is called
                // for the parent instead, with false as its second argument.
                validateChildren(bi, false);
            }
        }
        return processBiList;
    }

    /**
     * Completes one interaction in a fixed order. First it validates created and changed items and
     * collects the configuration versions to complete. Next it transitions the interaction, ends
     * the previous configuration's validity, and processes created, then changed, then
     * configuration-associated, then deleted items. After that it updates topology, sets the
     * effective date, and ends the interaction's own validity period. Any exception is swallowed
     * and logged as a completion error carrying the interaction's id.
     */
    private void processCompleteBusinessInteraction(BusinessInteraction bi) throws ValidationException {
        try {
            //set completing business interaction as user data for its child BI processing
            addCompletingBIToUserData(bi);
            // Set as the environment's current interaction because validate, validateAssignment,
            // validateReference and transitionAssignments read it back. It tells them which
            // interaction owns the work and whether manager methods are invoked by reflection.
            UserEnvironmentFactory.setBusinessInteraction(bi);
            // One timestamp is shared by processCreate, processUpdate and processDelete, so all
            // previous versions ended in this run get the same end date.
            Date currentDate = new Date();
            // This map is passed unchanged to every manager method that accepts a Map, across the
            // create, update and delete stages, so those methods can share what earlier calls
            // recorded in it.
            Map<String, Object> processedEntities = new HashMap<String, Object>();
            BusinessInteractionManager biMgr = getBusinessInteractionManager();
            Collection<BusinessInteractionItem> deletedItems = null;
            Collection<BusinessInteractionItem> createdItems = null;
            Collection<BusinessInteractionItem> updatedItems = null;
            Collection<BusinessInteractionItem> assocToConfigItems = null;
            // getBiItems returns null when the interaction has no items, and a map holding only
            // the actions that actually occur otherwise. Every list below can therefore be null,
            // and each later stage guards for that.
            Map<BusinessInteractionItemAction, List<BusinessInteractionItem>> mapofItems = getBiItems(bi);
            List<InventoryConfigurationVersion> configList = null;
            if (mapofItems != null) {
                deletedItems = mapofItems.get(BusinessInteractionItemAction.DELETE);
                createdItems = mapofItems.get(BusinessInteractionItemAction.ADD);
                updatedItems = mapofItems.get(BusinessInteractionItemAction.CHANGE);
                assocToConfigItems = mapofItems.get(BusinessInteractionItemAction.ASSOC_TO_CONFIG);
                // Validate Complete for all operations
                if (createdItems != null) {
                    // Created and changed items are validated before the interaction is
                    // transitioned. Deleted items are deliberately validated later, after creates
                    // and updates have been applied.
                    validate(createdItems, CREATE_ACTION, "businessInteraction.itemCreateCompleteError",
                            processedEntities);
                }
                if (updatedItems != null) {
                    validate(updatedItems, UPDATE_ACTION, "businessInteraction.itemUpdateCompleteError",
                            processedEntities);
                }
                if (assocToConfigItems != null) {
                    // Whether the interaction cascades to configuration versions controls which
                    // associated configuration versions are selected. Only those not yet completed
                    // or cancelled come back for processing.
                    configList = validateAssocToConfig(assocToConfigItems, BusinessInteractionUtils
                            .cascadeToConfigurationVersions(bi));
                }
                // Returning here leaves the interaction itself untransitioned, because the
                // COMPLETE transition below has not run yet.
                if(FeedbackProviderImpl.hasErrors()) {return;}
            }

            //transition BI
            transition(bi, BusinessInteractionAction.COMPLETE);
            // End the date on the previous ICV
            if (bi instanceof InventoryConfigurationVersion) {
                // When the interaction is itself a configuration version, the configuration it
                // replaces has its validity ended at the current moment. This only happens if that
                // previous configuration and its validity period both exist.
                InventoryConfigurationVersion preConfig =
                        ((InventoryConfigurationVersion) bi).getPreviousConfiguration();
                if (preConfig != null && preConfig.getValidFor() != null) {
                    preConfig.getValidFor().setEndDate(new Date());
                }
            }
            flushTransaction();
            // If errors exist at this point, all item processing is skipped. The topology block
            // below still runs, but the method then returns at the check after
            // compareAndSetBIEffectiveDate, so the end date is never set.
            if (!FeedbackProviderImpl.hasErrors()) {
                //process BIIs.
                if (!Utils.isEmpty(createdItems)) {
                    // Assignment manager methods run before processCreate, so the manager calls
                    // are made while the entities have not yet been completed by processCreate.
                    transitionAssignments(createdItems, CREATE_ACTION, "businessInteraction.itemCreateCompleteError",
                            processedEntities);
                    processCreate(createdItems, currentDate);
                }
                // A flush separates created-item processing from changed-item processing.
                flushTransaction();
                if (!Utils.isEmpty(updatedItems)) {
                    transitionAssignments(updatedItems, UPDATE_ACTION, "businessInteraction.itemUpdateCompleteError",
                            processedEntities);
                    processUpdate(updatedItems, currentDate, biMgr);
                }

                if (!Utils.isEmpty(configList)) {
                    //reorder ICVs: other entities first, then packet virtual networks, then network oriented services
                    List<InventoryConfigurationVersion> reorderedConfigList = reorderConfigurations(configList);
                    processAssocToConfig(reorderedConfigList, assocToConfigItems);
                }
                if (!Utils.isEmpty(deletedItems)) {
                    if (deletedItems != null) {
                        // Deleted items are validated only now, after creates, updates and
                        // configuration completion have run, so the validation sees the effects of
                        // those stages.
                        validate(deletedItems, DELETE_ACTION, "businessInteraction.itemDeleteCompleteError",
                                processedEntities);
                    }
                    // A delete validation error returns after the interaction and its created and
                    // changed items are already completed. Delete processing, disassociation,
                    // topology and the end date are all skipped.
                    if(FeedbackProviderImpl.hasErrors()) {return;}
                    transitionAssignments(deletedItems, DELETE_ACTION, "businessInteraction.itemDeleteCompleteError",
                            processedEntities);
                    processDelete(deletedItems, currentDate, biMgr);
                }
                // Disassociate ICV from BI if it is non-cascade, unless its pipe is pending disconnect or disconnected
                if (!BusinessInteractionUtils.cascadeToConfigurationVersions(bi) && !Utils.isEmpty(assocToConfigItems)) {
                    for (BusinessInteractionItem assocToConfigItem : assocToConfigItems) {
                        InventoryConfigurationVersion icv =
                                (InventoryConfigurationVersion) assocToConfigItem.getToEntity();
                        if (icv.getConfigurable() instanceof Pipe
                                && (((Pipe)icv.getConfigurable()).getAdminState().equals(InventoryState.PENDING_DISCONNECT)
                                || ((Pipe)icv.getConfigurable()).getAdminState().equals(InventoryState.DISCONNECTED))) {
                            continue;
                        }
                        biMgr.disassociateBusinessInteractionFromItems(assocToConfigItem);

                    }
                }
            }
            /* The following logic is to process topology for each BII and collecting the pipes if
            any of that BII parent's path impacted during ADD, DELETE and CHANGE operation
            */
            SystemConfig config = SystemConfig.getInstance();
            // Topology updates can be turned off through the disableTopology system property. They
            // are also never applied for interactions that are themselves configuration versions.
            boolean disableTopology = config.getBooleanProperty("disableTopology");
            if (!disableTopology && !(bi instanceof InventoryConfigurationVersion)) {
                // A single processedPipes collection is shared by the delete, add and change
                // passes. A pipe handled in an earlier pass is therefore not reprocessed through
                // its termination points in a later one.
                Collection<Pipe> processedPipes = new ArrayList<Pipe>();
                Collection<Persistent> deletedTopologyObjects = new ArrayList<Persistent>();
                Collection<Persistent> createdTopologyObjects = new ArrayList<Persistent>();
                Collection<Persistent> updatedTopologyObjects = new ArrayList<Persistent>();
                //DELETE Operation
                if (!Utils.isEmpty(deletedItems)) {
                    // Only each item's target entity is collected. Items with no target are
                    // dropped, and the same entity can appear more than once if several items
                    // point at it.
                    for (BusinessInteractionItem item : deletedItems) {
                        if (item.getToEntity() != null)
                            deletedTopologyObjects.add(item.getToEntity());
                    }
                }
                //ADD Operation
                if (!Utils.isEmpty(createdItems)) {
                    for (BusinessInteractionItem item : createdItems) {
                        if (item.getToEntity() != null) {
                            createdTopologyObjects.add(item.getToEntity());
                        }
                    }
                }
                //CHANGE Operation
                if (!Utils.isEmpty(updatedItems)) {
                    for (BusinessInteractionItem item : updatedItems) {
                        if (item.getToEntity() != null) {
                            updatedTopologyObjects.add(item.getToEntity());
                        }
                    }
                }
                //Do not process ICV change
                if (!(bi instanceof InventoryConfigurationVersion)) {
                    // The transaction is flushed once, before whichever topology pass runs first,
                    // and not again between passes. processTopologyObjects still flushes
                    // internally after each delete or add.
                    boolean alreadyFlushed = false;
                    if (!Utils.isEmpty(deletedTopologyObjects)) {
                        if (!alreadyFlushed) {
                            flushTransaction();
                            alreadyFlushed = true;
                        }
                        // The passes run in the order delete, add, change, so removed topology is
                        // cleared before new topology is created.
                        processTopologyObjects(deletedTopologyObjects, BusinessInteractionItemAction.DELETE, processedPipes);
                    }
                    if (!Utils.isEmpty(createdTopologyObjects)) {
                        if (!alreadyFlushed) {
                            flushTransaction();
                            alreadyFlushed = true;
                        }
                        processTopologyObjects(createdTopologyObjects, BusinessInteractionItemAction.ADD, processedPipes);
                    }
                    if(!Utils.isEmpty(updatedTopologyObjects)) {
                        if(!alreadyFlushed) {
                            flushTransaction();
                            alreadyFlushed = true;
                        }
                        processTopologyObjects(updatedTopologyObjects, BusinessInteractionItemAction.CHANGE, processedPipes);
                    }
                }
            }

            // Effective-date handling runs even when earlier stages logged errors. The check after
            // it is what prevents the end date from being set in that case.
            biMgr.compareAndSetBIEffectiveDate(bi);
            if(FeedbackProviderImpl.hasErrors()) { return; }
            TimePeriod tp = bi.getValidFor();
            // Closing the validity period with the current time is the last step, and updateEntity
            // then stores the interaction.
            tp.setEndDate(new Date());
            updateEntity(bi);
        } catch (Exception e) {
            // Every exception from any stage lands here. Only the interaction id goes into the
            // logged error, not the exception itself, and the method returns normally, so the
            // caller detects the failure only through hasErrors.
            log.validationError("businessInteraction.completeError", new Object[]{bi.getId()});
        }
    }

    /**
     * A stable three-way partition. Example input [networkOrientedService S1, logicalDeviceConfig
     * L1, packetVirtualNetwork N1, plainService S2] gives [L1, S2, N1, S1]: L1 and S2 go to the
     * first group, N1 to the network group, and S1 to the network-service group. Relative order
     * inside each group is preserved.
     */
    private List<InventoryConfigurationVersion> reorderConfigurations(List<InventoryConfigurationVersion> configList) {
        List<InventoryConfigurationVersion> reorderedConfigList = new ArrayList<InventoryConfigurationVersion>();
        List<InventoryConfigurationVersion> networkServiceConfigs = new ArrayList<InventoryConfigurationVersion>();
        List<InventoryConfigurationVersion> networkConfigs = new ArrayList<InventoryConfigurationVersion>();

        for (InventoryConfigurationVersion config : configList) {
            if (!(config instanceof ServiceConfigurationVersion) &&
                    !(config instanceof NetworkConfigurationVersion)) {
                reorderedConfigList.add(config);
            } else {
                if (config instanceof NetworkConfigurationVersion) {
                    // A network configuration goes to the middle group only when its network is a
                    // packet virtual network and not also a service network. Service networks and
                    // other networks stay in the first group.
                    if (((NetworkConfigurationVersion) config).getNetwork() instanceof PacketVirtualNetwork &&
                            !(((NetworkConfigurationVersion) config).getNetwork() instanceof  ServiceNetwork)) {
                        networkConfigs.add(config);
                    } else {
                        reorderedConfigList.add(config);
                    }
                } else if (config instanceof ServiceConfigurationVersion) {
                    ServiceConfigurationVersion serviceConfigurationVersion = (ServiceConfigurationVersion) config;
                    Service service = serviceConfigurationVersion.getService();
                    // A service with no specification cannot be network-oriented here, so its
                    // configuration stays in the first group.
                    if (service.getSpecification() != null &&
                            NetworkOrientedServiceType.NETWORK.equals(service.getSpecification()
                                    .getNetworkOrientedServiceType())) {
                        networkServiceConfigs.add(config);
                    } else {
                        reorderedConfigList.add(config);
                    }
                }
            }

        }
        reorderedConfigList.addAll(networkConfigs);
        reorderedConfigList.addAll(networkServiceConfigs);
        return reorderedConfigList;
    }


    /*
    This method is to process topology for each BII and collecting the pipes if
    any of that BII item path impacted during ADD, DELETE and CHANGE operation
    */
    private void processTopologyObjects(Collection<Persistent> topologyEntities,
                                        BusinessInteractionItemAction action, Collection<Pipe> processedPipes) throws ValidationException {
        // Null input or a null action makes this a no-op. An empty collection falls through
        // harmlessly, because every later pass is guarded by an emptiness check.
        if (topologyEntities == null || action == null) {
            return;
        }
        Collection<TopologyObject> entities = new ArrayList<TopologyObject>();
        Collection<Persistent> relEntities = new ArrayList<Persistent>();
        // Separate out the rel entities from the topology objects.
        for (Iterator<Persistent> iter = topologyEntities.iterator(); iter.hasNext(); ) {
            Persistent entity = iter.next();
            // Entities are split into topology objects, which become graph nodes, and everything
            // else, which is handled as relationships and assignments below. All of them still go
            // through the pipe pass at the end.
            if (entity instanceof TopologyObject) {
                entities.add((TopologyObject)entity);
                // Record pipes as processed so their termination points are not handled again.
                if (entity instanceof Pipe) {
                    // Pipes that are themselves items are marked before termination-point handling
                    // runs. isPipeProcessed then treats any termination point belonging to such a
                    // pipe as already processed.
                    processedPipes.add(((Pipe)entity));
                }
            } else {
                relEntities.add(entity);
            }
        }
        RebuildTopologyMapper mapper = new RebuildTopologyMapperImpl();
        // Make sure the entities are ordered properly so that they are added/deleted
        // in the correct order.
        if (!Utils.isEmpty(entities)) {
            // The mapper returns the topology objects in the order they must be created or
            // deleted, so dependent objects are handled in a consistent sequence.
            entities = mapper.orderTopologyEntities(entities);
            List<TopologyObject> topologyObjs = new ArrayList<TopologyObject>();
            // Objects are sent one at a time through a single reused list, which is cleared after
            // each call. Delete and add flush after every object, while change does not flush.
            for (TopologyObject topoObject : entities) {
                topologyObjs.add(topoObject);
                if (BusinessInteractionItemAction.DELETE.equals(action)) {
                    TopologyMsgHandler.deleteTopology(topologyObjs);
                    flushTransaction();
                } else if (BusinessInteractionItemAction.ADD.equals(action)) {
                    TopologyMsgHandler.createTopology(topologyObjs);
                    flushTransaction();
                } else if (BusinessInteractionItemAction.CHANGE.equals(action)) {
                    TopologyMsgHandler.updateTopology(topologyObjs);
                }
                topologyObjs.clear();
            }
        }
        // Process all of the relationship entities.  The relationship entities provide
        // containment relationship information.
        if (!Utils.isEmpty(relEntities)) {
            // Relationship entities are ordered by the mapper too. Only delete and add change
            // containment edges; a change action leaves relationships untouched.
            relEntities = mapper.orderTopologyRelEntities(relEntities);
            for (Persistent persistent : relEntities) {
                TopologyObject fromObj = null;
                TopologyObject toObj = null;
                // Each supported relationship type supplies its parent (or from) side and its
                // child (or to) side. For an Involvement, both ends are cast to topology objects.
                if (persistent instanceof Involvement) {
                    Involvement obj = (Involvement)persistent;
                    fromObj = (TopologyObject)obj.getFromEntity();
                    toObj = (TopologyObject)obj.getToEntity();
                } else if (persistent instanceof EquipmentEquipmentRel) {
                    EquipmentEquipmentRel eqEqRel = (EquipmentEquipmentRel) persistent;
                    fromObj = eqEqRel.getParentEquipment();
                    toObj = eqEqRel.getChildEquipment();
                } else if (persistent instanceof PhysicalDevicePhysicalDeviceRel) {
                    PhysicalDevicePhysicalDeviceRel pdPdRel = (PhysicalDevicePhysicalDeviceRel) persistent;
                    fromObj = pdPdRel.getParentPhysicalDevice();
                    toObj = pdPdRel.getChildPhysicalDevice();
                } else if (persistent instanceof LogicalDeviceLogicalDeviceRel) {
                    LogicalDeviceLogicalDeviceRel ldLddRel = (LogicalDeviceLogicalDeviceRel) persistent;
                    fromObj = ldLddRel.getParentLogicalDevice();
                    toObj = ldLddRel.getChildLogicalDevice();
                }
                // Relationship types not matched above leave both ends null and are skipped, as
                // are relationships missing either end.
                if (fromObj != null && toObj != null) {
                    if (BusinessInteractionItemAction.DELETE.equals(action)) {
                        TopologyMsgHandler.removeContainmentEdge(fromObj, toObj);
                    } else if (BusinessInteractionItemAction.ADD.equals(action)) {
                        TopologyMsgHandler.addContainmentEdge(fromObj, toObj, persistent);
                    }

                }
            }
        }
        // Process pipes only if the collection of topology objects is not empty
        if(!Utils.isEmpty(topologyEntities)) {
            // This third pass covers every original entity, topology objects included, because
            // each one may be an assignment affecting pipe termination points.
            for (Persistent entity : topologyEntities) {
                List<TopologyObject> listOfPipes = new ArrayList<TopologyObject>();
                // A TDM facility is itself sent as the pipe to update. A pipe-to-pipe assignment
                // updates both the assigned pipe and the consuming pipe, in that order.
                if (entity != null && (entity instanceof TDMFacility)) {
                    listOfPipes.add((Pipe) entity);
                } else if (entity != null && entity instanceof PipeAssignmentToPipe) {
                    PipeAssignmentToPipe pipeAssignmentToPipe = (PipeAssignmentToPipe) entity;
                    listOfPipes.add(pipeAssignmentToPipe.getPipe());
                    listOfPipes.add(pipeAssignmentToPipe.getPipeConsumer());
                } else if (entity == null) {
                    continue;
                }
                // Every non-null entity goes through termination-point handling, whether or not it
                // produced pipes to update.
                handlePipeTPAssignments(entity, action, processedPipes);
                // Update the Pipes impacted
                if (!Utils.isEmpty(listOfPipes)) {
                    if (BusinessInteractionItemAction.DELETE.equals(action)) {
                        TopologyMsgHandler.deleteTopology(listOfPipes);
                        flushTransaction();
                    } else if (BusinessInteractionItemAction.ADD.equals(action)) {
                        TopologyMsgHandler.createTopology(listOfPipes);
                        flushTransaction();
                    } else if (BusinessInteractionItemAction.CHANGE.equals(action)) {
                        TopologyMsgHandler.updateTopology(listOfPipes);
                    }

                }
            }
        }
    }

    /**
     * For each supported assignment type, the consumer termination point is linked to the assigned
     * resource when the assignment is ASSIGNED, or unlinked when it is UNASSIGNED. Other states do
     * nothing. A termination point that is null, deleted, or belongs to an already-processed pipe
     * is skipped. Place relationships instead refresh each affected pipe. Unsupported entity types
     * do nothing.
     */
    private void handlePipeTPAssignments(Persistent entity, BusinessInteractionItemAction action,
                                         Collection<Pipe> processedPipes) throws ValidationException {
        // Fresh mapper and pipe manager instances are created on every call, once per entity in
        // the pipe pass.
        TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        if (entity instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
            DeviceInterfaceAssignmentToPipeTerminationPoint assignment =
                    (DeviceInterfaceAssignmentToPipeTerminationPoint) entity;
            PipeTerminationPoint pipeTP = assignment.getConsumer();
            // Condition order matters: isPipeProcessed runs only for present, non-deleted
            // termination points, and it marks their pipes as processed as a side effect. Moving
            // it earlier would mark pipes for deleted termination points.
            if(pipeTP != null && !pipeTP.isDeleted() && !isPipeProcessed(processedPipes, pipeTP, action)) {
                if (assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    mapper.addConsumerTerminationPoint(assignment.getResource(), pipeTP);
                } else if ((assignment.getAdminState().equals(AssignmentState.UNASSIGNED))) {
                    mapper.removeConsumerTerminationPoint(assignment.getResource(), pipeTP);
                }
            }
        } else if (entity instanceof PhysicalPortAssignmentToPipeTerminationPoint) {
            PhysicalPortAssignmentToPipeTerminationPoint assignment =
                    (PhysicalPortAssignmentToPipeTerminationPoint)entity;
            PipeTerminationPoint pipeTP = assignment.getConsumer();
            if(pipeTP != null && !pipeTP.isDeleted() && !isPipeProcessed(processedPipes, pipeTP, action)) {
                if (assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    mapper.addConsumerTerminationPoint(assignment.getResource(), pipeTP);
                } else if ((assignment.getAdminState().equals(AssignmentState.UNASSIGNED))) {
                    mapper.removeConsumerTerminationPoint(assignment.getResource(), pipeTP);
                }
            }
        } else if (entity instanceof PhysicalConnectorAssignmentToPipeTerminationPoint) {
            PhysicalConnectorAssignmentToPipeTerminationPoint assignment =
                    (PhysicalConnectorAssignmentToPipeTerminationPoint)entity;
            PipeTerminationPoint pipeTP = assignment.getConsumer();
            if(pipeTP != null && !pipeTP.isDeleted() && !isPipeProcessed(processedPipes, pipeTP, action)) {
                if (assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    mapper.addConsumerTerminationPoint(assignment.getResource(), pipeTP);
                } else if ((assignment.getAdminState().equals(AssignmentState.UNASSIGNED))) {
                    mapper.removeConsumerTerminationPoint(assignment.getResource(), pipeTP);
                }
            }
        } else if (entity instanceof EquipmentAssignmentToPipeTerminationPoint) {
            EquipmentAssignmentToPipeTerminationPoint assignment =
                    (EquipmentAssignmentToPipeTerminationPoint)entity;
            PipeTerminationPoint pipeTP = assignment.getConsumer();
            if(pipeTP != null && !pipeTP.isDeleted() && !isPipeProcessed(processedPipes, pipeTP, action)) {
                if (assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    mapper.addConsumerTerminationPoint(assignment.getResource(), pipeTP);
                } else if ((assignment.getAdminState().equals(AssignmentState.UNASSIGNED))) {
                    mapper.removeConsumerTerminationPoint(assignment.getResource(), pipeTP);
                }
            }
        } else if (entity instanceof LogicalDeviceAssignmentToPipeTerminationPoint) {
            LogicalDeviceAssignmentToPipeTerminationPoint assignment =
                    (LogicalDeviceAssignmentToPipeTerminationPoint)entity;
            PipeTerminationPoint pipeTP = assignment.getConsumer();
            if(pipeTP != null && !pipeTP.isDeleted() && !isPipeProcessed(processedPipes, pipeTP, action)) {
                if (assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    mapper.addConsumerTerminationPoint(assignment.getResource(), pipeTP);
                } else if ((assignment.getAdminState().equals(AssignmentState.UNASSIGNED))) {
                    mapper.removeConsumerTerminationPoint(assignment.getResource(), pipeTP);
                }
            }
        } else if(entity instanceof PhysicalDeviceAssignmentToPipeTerminationPoint) {
            PhysicalDeviceAssignmentToPipeTerminationPoint assignment =
                    (PhysicalDeviceAssignmentToPipeTerminationPoint) entity;
            PipeTerminationPoint pipeTP = assignment.getConsumer();
            if(pipeTP != null && !pipeTP.isDeleted() && !isPipeProcessed(processedPipes, pipeTP, action)) {
                if (assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    mapper.addConsumerTerminationPoint(assignment.getResource(), pipeTP);
                } else if ((assignment.getAdminState().equals(AssignmentState.UNASSIGNED))) {
                    mapper.removeConsumerTerminationPoint(assignment.getResource(), pipeTP);
                }
            }
        } else if (entity instanceof PlacePipeTerminationPointRel) {
            // For a place-to-termination-point relationship, each pipe through that termination
            // point is handled unless it is already processed or is a gap pipe. On delete, the
            // communication edge removal is called with the relationship itself, once per
            // qualifying pipe. Other actions refresh the pipe's topology with false as the second
            // argument.
            PipeTerminationPoint pipeTP = ((PlacePipeTerminationPointRel) entity).getPipeTerminationPoint();
            if (pipeTP != null && !pipeTP.isDeleted()) {
                Set<Pipe> pipes = pipeMgr.getPipes(pipeTP);
                for (Pipe pipe : pipes) {
                    if (!processedPipes.contains(pipe) && !pipe.getGapPipe()) {
                        if(BusinessInteractionItemAction.DELETE.equals(action)) {
                            TopologyMsgHandler.handleCommunicationEdgeforPtp((PlacePipeTerminationPointRel) entity,"DELETE");
                        } else {
                            mapper.updateTopology(pipe,false);
                        }
                        //On DELETE, pipes are not added to processedPipes
                        if(!BusinessInteractionItemAction.DELETE.equals(action)) {
                            processedPipes.add(pipe);
                        }
                    }
                }
            }
        } else if (entity instanceof NetworkAssignmentToPipeTerminationPoint) {
            NetworkAssignmentToPipeTerminationPoint assignment =
                    (NetworkAssignmentToPipeTerminationPoint)entity;
            PipeTerminationPoint pipeTP = assignment.getConsumer();
            if(pipeTP != null && !pipeTP.isDeleted() && !isPipeProcessed(processedPipes, pipeTP, action)) {
                if (assignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
                    mapper.addConsumerTerminationPoint(assignment.getResource(), pipeTP);
                } else if ((assignment.getAdminState().equals(AssignmentState.UNASSIGNED))) {
                    mapper.removeConsumerTerminationPoint(assignment.getResource(), pipeTP);
                }
            }
        }
    }

    /*
        Check whether Pipes are processed or not based on PipeTermination
    */
    private boolean isPipeProcessed(Collection<Pipe> processedPipes, PipeTerminationPoint ptp, BusinessInteractionItemAction action) {
        // Answers whether the termination point's pipes were already handled, and marks unhandled
        // ones as it goes. Example: pipes {P1, P2} with P2 already processed. If P1 comes first,
        // it is added, then P2 hits the else branch and the result is true while P1 stays marked.
        // If P2 comes first, the result is true at once and P1 is not marked. Gap pipes always
        // count as processed. No pipes gives false.
        boolean processed = false;
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        Set<Pipe> pipes = pipeMgr.getPipes(ptp);
        if(!Utils.isEmpty(pipes)) {
            for (Pipe pipe : pipes) {
                // If the pipe is a gap pipe or impacted pipes already processed, dont process again
                if (!processedPipes.contains(pipe) && !pipe.getGapPipe()) {
                    processedPipes.add(pipe);
                } else {
                    processed = true;
                    break;
                }
            }
        }
        return processed;
    }


    /**
     * Per-item completion check. For each versioned target it reports a live entity already in
     * DELETED state, then checks pending assignments and references against other incomplete
     * interactions. It then calls the base class completion hook for the action, and when the
     * current interaction is a plain business interaction, calls the entity manager's method of
     * the same name. Failures are logged per item with errorKey, and the loop moves on to the next
     * item.
     */
    private void validate(Collection<BusinessInteractionItem> items, String action, String errorKey,
                          Map<String, Object> processedEntities) throws ValidationException {
        if (Utils.isEmpty(items)) {
            return;
        }
        for (BusinessInteractionItem item : items) {
            if (item.getToEntity() != null && item.getToEntity() instanceof Versioned) {
                try {
                    Versioned master = (Versioned) item.getToEntity();
                    // The object state is read with ignoreVersion temporarily set, so the master's
                    // own state is seen rather than its version's. The previous flag value is
                    // restored right after, whatever it was.
                    boolean current = master.isIgnoreVersion();
                    master.setIgnoreVersion(true);
                    ObjectState objState = ((LifeCycleManaged) master).getObjectState();
                    master.setIgnoreVersion(current);
                    // A DELETED target logs an error but is still checked and completed below. The
                    // caller stops only later, when it polls hasErrors.
                    if (ObjectState.DELETED.equals(objState)) {
                        String id = null;
                        if (master instanceof RootEntity) {
                            id = ((RootEntity) master).getId();
                        }
                        String className = typeRegistry.interfaceFor(master.getClass()).getSimpleName();
                        log.validationError("businessInteraction.cantCompleteBIWithLiveDeletedEntity", new Object[]{
                                item.getBusinessInteraction().getId(), className, id});
                    }

                    // Check that the referenced resource is not pending under another incomplete business interaction.
                    if (master instanceof Assignment) {
                        validateAssignment((Assignment) master);
                    } else if (master instanceof ConfigurationReference) {
                        validateReference((ConfigurationReference) master);
                    }
                    // An action string matching none of the three constants skips the base-class
                    // hook. It still reaches the reflection step below under the same name.
                    if (action.equals(CREATE_ACTION)) {
                        super.completeCreate((Persistent) master);
                    } else if (action.equals(DELETE_ACTION)) {
                        super.completeDelete((Persistent) master);
                    } else if (action.equals(UPDATE_ACTION)) {
                        super.completeUpdate((Persistent) master);
                    }
                    BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                    // The manager call happens only when the runtime class of the current
                    // interaction is named exactly BusinessInteractionDAO. Any other
                    // implementation class, such as a configuration version, skips it.
                    if (bi != null && "BusinessInteractionDAO".equals(bi.getClass().getSimpleName())) {
                        try {
                            // The manager is instantiated with newInstance, so it needs an
                            // accessible no-argument constructor. A type with no registered
                            // manager skips this step.
                            Class mgrType = PersistenceHelper.getManagerType(master.getClass());
                            // invoke the manager method named by the action, with the processed entities map if supported
                            if (mgrType != null) {
                                TypeRegistry tp = PersistenceHelper.getTypeRegistry();
                                Object mgr = mgrType.newInstance();
                                Method method = null;
                                // The overload taking the entity's interface and a Map is
                                // preferred. Example: for completeUpdate on an entity whose
                                // interface is X, the code tries completeUpdate(X, Map), then
                                // falls back to completeUpdate(X). If neither exists, nothing is
                                // invoked.
                                method = ReflectionUtil.getMethod(mgrType, action, new Class[]{tp.interfaceFor(master.getClass()),
                                        java.util.Map.class});
                                if (method != null) {
                                    method.invoke(mgr, master, processedEntities);
                                } else {
                                    method = ReflectionUtil.getMethod(mgrType, action, new Class[]{tp.interfaceFor(master.getClass())});
                                    if (method != null) {
                                        method.invoke(mgr, master);
                                    }
                                }
                            }
                        } catch (InvocationTargetException ite) {
                            // A manager failure that wraps a ValidationException inside a
                            // BusinessInteractionCompleteException is logged with that inner
                            // message and an empty key. Any other target exception is rethrown to
                            // the outer catch, where it is logged under errorKey.
                            Throwable targetThrowable = ite.getTargetException();
                            if (targetThrowable != null && (targetThrowable instanceof BusinessInteractionCompleteException) &&
                                    targetThrowable.getCause() != null &&
                                    (targetThrowable.getCause() instanceof ValidationException)) {
                                String msg = targetThrowable.getCause().getMessage();
                                log.validationError("", new Object[]{msg});
                            } else {
                                throw targetThrowable;
                            }
                        }
                    }
                } catch (Throwable t) {
                    log.validationError(errorKey, true, t, new Object[]{item.getBusinessInteraction().getId(),
                            t.toString()});
                }
            }
        }
    }

    /**
     * Only queued assignments are checked. An error is logged when the assigned resource belongs
     * to a different interaction, that interaction is not a configuration version and not yet
     * COMPLETED, and the two do not share a parent that is currently being completed. The messages
     * give the resource, its state, the blocking interaction, that interaction's state and its
     * effective date.
     */
    private void validateAssignment(Assignment asmt) throws ValidationException {
        if (ObjectState.QUEUED.equals(asmt.getObjectState())) {
            EntityConsumer consumer = (EntityConsumer) asmt.getConsumer();
            ConsumableResource resource = asmt.getResource();
            if (resource instanceof LifeCycleManaged && resource instanceof Versioned) {
                BusinessInteraction resourceBI = BusinessInteractionUtils.getAssociatedBusinessInteraction(
                        (Versioned) resource);
                BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                if (resourceBI != null && !currentBI.equals(resourceBI)) {
                    if (!(resourceBI instanceof InventoryConfigurationVersion)) {
                        if (!resourceBI.getAdminState().equals(BusinessInteractionState.COMPLETED)) {
                            boolean commonParentBiCompleting = isCommonParentBICompleting(resourceBI, currentBI);
                            if (!commonParentBiCompleting) {
                                typeRegistry.interfaceFor(resource.getClass());
                                log.error("businessInteraction.invalidAssignment", new Object[0]);
                                // Localized state names are looked up under "status." followed by
                                // each admin state's string value, for both the resource and its
                                // interaction.
                                String state = MessageResource.getMessage("status." + ((LifeCycleManaged) resource).getAdminState().getValueAsString(), new Object[0]);
                                String biState = MessageResource.getMessage("status." + ((LifeCycleManaged) resourceBI).getAdminState().getValueAsString(), new Object[0]);
                                log.error("businessInteraction.installingBI", new Object[]{
                                        EntityUtils.getEntityDisplayInfo(resource), state, EntityUtils.getEntityDisplayInfo(resourceBI),
                                        biState, Utils.getFormatDate(resourceBI.getEffDate())
                                });
                                log.error("businessInteraction.incompleteBI", new Object[]{resourceBI.getId()});
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * This method is to validate whether parent of resource BI and current BI are same and completing in same thread
     * @param resourceBI business interaction of the referenced resource
     * @param currentBI business interaction being completed
     * @return true if both share a parent that is currently completing
     * @throws ValidationException
     */
    private boolean isCommonParentBICompleting(BusinessInteraction resourceBI, BusinessInteraction currentBI) throws ValidationException {
        //check whether parents of both same

        BusinessInteraction associatedCurrentBI = null;
        // Only a configuration version can qualify. Its associated interaction is found first.
        // Example: parent P is completing with children C1 and C2, and ICV2 of C2 is being
        // completed. A resource created under C1 yields equal parents P, P is in
        // COMPLETING_BI_SET, and the result is true. A non-configuration current interaction
        // always returns false.
        if(currentBI instanceof InventoryConfigurationVersion) {
            associatedCurrentBI = ConfigurationUtils.getAssociatedBusinessInteraction((InventoryConfigurationVersion) currentBI);
        } else {
            return false;
        }
        if(associatedCurrentBI != null && resourceBI != null) {
            BusinessInteraction parentOfResourceBI = resourceBI.getParentBusinessInteraction();
            BusinessInteraction parentOfCurrentBI = associatedCurrentBI.getParentBusinessInteraction();
            Set<BusinessInteraction> completingBIs =
                    (Set<BusinessInteraction>) UserEnvironmentFactory.getUserEnvironment().getUserData("COMPLETING_BI_SET");
            //check both are completing in same thread
            if (parentOfResourceBI != null && parentOfCurrentBI != null && !Utils.isEmpty(completingBIs) &&
                    parentOfResourceBI.equals(parentOfCurrentBI) &&
                    completingBIs.contains(parentOfResourceBI)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same checks as validateAssignment, applied to a queued configuration reference and the
     * entity it references. The three error messages are built inline rather than from message
     * keys, naming the referenced type, its display info, the blocking interaction's id and its
     * state.
     */
    private void validateReference(ConfigurationReference ref) throws ValidationException {
        if (ObjectState.QUEUED.equals(ref.getObjectState())) {
            EntityConsumer consumer = (EntityConsumer) ref.getReferencedBy();
            ConfigurationReferenceEnabled re = ref.getReferenced();
            if (re instanceof LifeCycleManaged && re instanceof Versioned) {
                BusinessInteraction resourceBI = BusinessInteractionUtils.getAssociatedBusinessInteraction(
                        (Versioned) re);
                BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                if (resourceBI != null && !currentBI.equals(resourceBI)) {
                    if (!(resourceBI instanceof InventoryConfigurationVersion)) {
                        if (!resourceBI.getAdminState().equals(BusinessInteractionState.COMPLETED)) {
                            boolean commonParentBiCompleting = isCommonParentBICompleting(resourceBI, currentBI);
                            if (!commonParentBiCompleting) {
                                Class intf = typeRegistry.interfaceFor(re.getClass());
                                log.error("", new Object[]{"Configuration Reference validation failed"});
                                log.error("", new Object[]{
                                        "Resource (" +
                                                MessageResource.getMessage(intf.getName(), new Object[]{}) +
                                                "-" + re.getDisplayInfo() +
                                                ") has been created under Business Interaction " +
                                                resourceBI.getId() + " is in " +
                                                resourceBI.getAdminState() + " state."
                                });
                                log.error("", new Object[]{"Business Interaction " +
                                        resourceBI.getId() + " must be completed first."
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the associated configuration versions to complete. Without cascade, only those whose
     * configurable is a pipe in PENDING_DISCONNECT are considered. Configurations that are
     * IN_PROGRESS or DESIGNED log an invalid-transition error and are skipped, except for TDM
     * facilities, connectivities and packet virtual networks. Completed or cancelled ones are
     * dropped silently. Items whose target is not a configuration version are ignored.
     */
    @SuppressWarnings("unchecked")
    private List<InventoryConfigurationVersion> validateAssocToConfig(Collection<BusinessInteractionItem> biItems,
                                                                      boolean cascadeToConfigurationVersions) throws
            ValidationException {
        List<InventoryConfigurationVersion> icvList = new ArrayList<InventoryConfigurationVersion>();
        if (Utils.isEmpty(biItems)) {
            return icvList;
        }
        for (BusinessInteractionItem biItem : biItems) {
            if (biItem.getToEntity() instanceof InventoryConfigurationVersion) {
                InventoryConfigurationVersion icv = (InventoryConfigurationVersion) biItem.getToEntity();
                //if pipe in pending_disconnect state process assocToConfig.
                if (!cascadeToConfigurationVersions && !(icv.getConfigurable() instanceof Pipe
                        && ((Pipe) icv.getConfigurable()).getAdminState().equals(InventoryState.PENDING_DISCONNECT))) {
                    continue;
                }
                if (!(icv.getConfigurable() instanceof TDMFacility) &&
                        !(icv.getConfigurable() instanceof Connectivity) &&
                        !(icv.getConfigurable() instanceof PacketVirtualNetwork) &&
                        (icv.getConfigState() == ConfigurationStatus.IN_PROGRESS ||
                                icv.getConfigState() == ConfigurationStatus.DESIGNED)) {
                    log.validationError("configuration.InvalidTransition2",
                            new Object[]{"Complete", icv.getDisplayInfo(), icv.getVersionNumber(), icv.getConfigState()
                            });
                    continue;
                }
                // Example with cascade: a DESIGNED logical device configuration is rejected, a
                // DESIGNED TDM facility configuration is kept, and a COMPLETED one is dropped.
                // Only the kept one is returned.
                if (icv.getConfigState() != ConfigurationStatus.COMPLETED &&
                        icv.getConfigState() != ConfigurationStatus.CANCELLED) {
                    icvList.add(icv);
                }
            }
        }
        return icvList;
    }

    /**
     * Completes deletions. For each versioned target, the master is transitioned with the DELETE
     * activity, the previous version's validity is ended, the non-transient version is completed,
     * and the item is marked COMPLETED with history recorded. Non-versioned targets are just
     * marked COMPLETED. Existing errors make this a no-op.
     */
    private void processDelete(Collection<BusinessInteractionItem> items, Date currentDate,
                               BusinessInteractionManager biMgr) throws ValidationException {
        BusinessInteractionItem targetItem = null;
        try {
            if(FeedbackProviderImpl.hasErrors()) {return;}
            for (BusinessInteractionItem item : items) {
                if (item.getToEntity() != null && item.getToEntity() instanceof Versioned) {
                    targetItem = item;
                    Versioned master = (Versioned) item.getToEntity();
                    LifeCycleManaged lcmMaster = (LifeCycleManaged) master;
                    // ignoreVersion is set only around the master's transition and then forced to
                    // false, not restored to its earlier value.
                    master.setIgnoreVersion(true);
                    transition(lcmMaster, BusinessInteractionAction.COMPLETE, Activity.DELETE);
                    master.setIgnoreVersion(false);
                    Version previousVersion = biMgr.getPreviousVersion((LifeCycleManaged) master);
                    if (previousVersion != null) {
                        ((LifeCycleManaged) previousVersion).getValidFor().setEndDate(currentDate);
                    }
                    LifeCycleManaged lcmVersion = (LifeCycleManaged) master.getNonTransientVersionObject();
                    // A target with no non-transient version skips the version transition and also
                    // keeps its item status, so that item is not marked COMPLETED.
                    if (lcmVersion == null) {
                        continue;
                    }
                    transition(lcmVersion, VersionAction.COMPLETE, null);
                    item.setStatus(BusinessInteractionItemStatus.COMPLETED);
                    processHistory(item);
                } else {
                    item.setStatus(BusinessInteractionItemStatus.COMPLETED);
                }
            }
        } catch (LifeCycleConstraintViolationException e) {
            // A lifecycle constraint violation ends the whole loop. The remaining items keep their
            // status, and targetItem names the interaction in the logged error.
            log.validationError("businessInteraction.itemDeleteCompleteError", true, e,
                    new Object[]{targetItem.getBusinessInteraction().getId(), e.toString()});
        }
    }

    /**
     * Completes creations. Each versioned target is handled once, even if several items point at
     * it. Its version's values are copied onto the master, the master is transitioned with the
     * CREATE activity, its admin state is pushed to all versions when there are several, and the
     * version is completed. Device interfaces also get a bulk state update for the whole
     * interaction after the loop.
     */
    private void processCreate(Collection<BusinessInteractionItem> items, Date currentDate) throws
            ValidationException {
        BusinessInteractionItem targetItem = null;
        String updateSQL;
        try {
            boolean isDeviceInterfaceTransitioned = false;
            String diVersionObjectState = null;
            String diVersionAdminState = null;
            String bi = null;

            Set<Versioned> processedItems = new HashSet<Versioned>();
            for (BusinessInteractionItem item : items) {
                targetItem = item;
                // connect() replaces the loop variable. targetItem keeps the reference from before
                // that call, and that is what the error handler uses.
                item = (BusinessInteractionItem) item.connect();
                // An item whose target was already completed by an earlier item goes to the else
                // branch and is marked COMPLETED without repeating any transition.
                if (item.getToEntity() != null && item.getToEntity() instanceof Versioned && !processedItems.
                        contains(item.getToEntity())) {
                    Versioned master = (Versioned) item.getToEntity();
                    Version version = master.getNonTransientVersionObject();
                    if (version == null){
                        // A missing non-transient version skips the item entirely, leaving its
                        // status unchanged and its target unmarked, so a later item pointing at
                        // the same target will try again.
                        continue;
                    }
                    version.copyToMasterObject(master);
                    LifeCycleManaged lcmMaster = (LifeCycleManaged) master;
                    master.setIgnoreVersion(true);
                    transition(lcmMaster, BusinessInteractionAction.COMPLETE, Activity.CREATE);
                    master.setIgnoreVersion(false);
                    Set<Version> versions = master.getVersions();
                    // With more than one version, every version receives the master's new admin
                    // state. With a single version, only its own transition below changes it.
                    if(master.getVersions().size() > 1){
                        for(Version ver : versions) {
                            ((LifeCycleManaged)ver).setAdminState(lcmMaster.getAdminState());
                        }
                    }
                    // The first device interface records its version's states and the entity id of
                    // its interaction for the update after the loop. Later device interfaces fall
                    // to the else branch, where their versions are transitioned as well.
                    if (master instanceof DeviceInterface && !isDeviceInterfaceTransitioned) {
                        LifeCycleManaged lcmVersion = (LifeCycleManaged) master.getNonTransientVersionObject();

                        //Only the first device interface is transitioned; its states are applied to all device
                        //interfaces of the BI below
                        transition(lcmVersion, VersionAction.COMPLETE, null);
                        isDeviceInterfaceTransitioned = true;
                        diVersionObjectState = lcmVersion.getObjectState().toString();
                        diVersionAdminState = lcmVersion.getAdminState().toString();
                        Version versionTemp = (Version) lcmVersion;
                        bi = String.valueOf(versionTemp.getBusinessInteraction().getEntityId());
                    } else {
                        LifeCycleManaged lcmVersion = (LifeCycleManaged) master.getNonTransientVersionObject();

                        transition(lcmVersion, VersionAction.COMPLETE, null);
                    }
                    item.setStatus(BusinessInteractionItemStatus.COMPLETED);
                    processHistory(item);
                    processedItems.add(master);
                } else {
                    item.setStatus(BusinessInteractionItemStatus.COMPLETED);
                }
            }
            // After the loop, one native UPDATE sets the recorded admin and object state strings
            // on every DEVICEINTERFACE row whose BUSINESSINTERACTION column equals the recorded
            // entity id. This also covers device interfaces that no item in this call reached.
            if (isDeviceInterfaceTransitioned) {
                updateSQL = "UPDATE DEVICEINTERFACE SET ADMINSTATE = '" + diVersionAdminState + "' , OBJECTSTATE = '" +
                        diVersionObjectState + "' WHERE BUSINESSINTERACTION = " + bi;
                Finder finder = PersistenceHelper.makeFinder();
                finder.executeUpdateNativeSQL(updateSQL);
            }
        } catch (LifeCycleConstraintViolationException e) {
            log.validationError("businessInteraction.itemCreateCompleteError", true, e,
                    new Object[]{targetItem.getBusinessInteraction().getId(), e.toString()});
        }
    }

    /**
     * Completes changes. The master's lifecycle fields are saved, the version's values are copied
     * onto the master, and the saved fields are put back. The object state is then set from the
     * version's activity, the previous version's validity is ended, and the master and version are
     * transitioned. Finally a fresh validity period starting now is applied. Every item ends
     * COMPLETED, and versioned items also get history.
     */
    private void processUpdate(Collection<BusinessInteractionItem> items, Date currentDate,
                               BusinessInteractionManager biMgr) throws ValidationException {
        for (BusinessInteractionItem item : items) {
            if (item.getToEntity() != null && item.getToEntity() instanceof Versioned) {
                Versioned master = (Versioned) item.getToEntity();
                LifeCycleManaged lcmVersion = (LifeCycleManaged) master.getNonTransientVersionObject();
                Activity activity = null;
                if (lcmVersion != null) {
                    master.setIgnoreVersion(true);
                    ObjectState obs = ((LifeCycleManaged) master).getObjectState();
                    AdminStateEnum adminState = ((LifeCycleManaged) master).getAdminState();
                    Activity act = ((LifeCycleManaged) master).getActivity();

                    // Copying the version would overwrite location and identity fields. For a
                    // logical device, the master's network location entity code, device identifier
                    // and suffix number are kept. For physical devices and equipment, the network
                    // location code is kept.
                    if(master instanceof LogicalDevice) {
                        String nlec = ((LogicalDevice) master).getNetworkLocationEntityCode();
                        String deviceIdentifier = ((LogicalDevice) master).getDeviceIdentifier();
                        int deviceIdentifierSuffixNbr = ((LogicalDevice) master).getDeviceIdentifierSuffixNbr();
                        ((Version) lcmVersion).copyToMasterObject(master);
                        ((LogicalDeviceDAO)master).setNetworkLocationEntityCode(nlec);
                        ((LogicalDevice)master).setDeviceIdentifier(deviceIdentifier);
                        ((LogicalDevice)master).setDeviceIdentifierSuffixNbr(deviceIdentifierSuffixNbr);
                    }else if(master instanceof PhysicalDevice) {
                        String nlec = ((PhysicalDevice) master).getNetworkLocationCode();
                        ((Version) lcmVersion).copyToMasterObject(master);
                        ((PhysicalDeviceDAO)master).setNetworkLocationCode(nlec);
                    }else if(master instanceof Equipment) {
                        String nlec = ((Equipment) master).getNetworkLocationCode();
                        ((Version) lcmVersion).copyToMasterObject(master);
                        ((EquipmentDAO)master).setNetworkLocationCode(nlec);
                    }
                    else {
                        ((Version) lcmVersion).copyToMasterObject(master);
                    }

                    ((LifeCycleManaged) master).setObjectState(obs);
                    ((LifeCycleManaged) master).setAdminState(adminState);
                    ((LifeCycleManaged) master).setActivity(act);
                    // The activity comes from the version, not the master. It stays null when the
                    // target has no non-transient version.
                    activity = lcmVersion.getActivity();
                }
                // ACTIVATE maps to ACTIVE, DEACTIVATE to INACTIVE and DISCONNECT to DELETED. A
                // null or other activity keeps the master's restored object state.
                if (Activity.ACTIVATE.equals(activity)) {
                    ((LifeCycleManaged) master).setObjectState(ObjectState.ACTIVE);
                } else if (Activity.DEACTIVATE.equals(activity)) {
                    ((LifeCycleManaged) master).setObjectState(ObjectState.INACTIVE);
                } else if (Activity.DISCONNECT.equals(activity)) {
                    ((LifeCycleManaged) master).setObjectState(ObjectState.DELETED);
                }
                // The previous version's validity is ended even when there is no non-transient
                // version, using the date shared by the whole run.
                Version previousVersion = biMgr.getPreviousVersion((LifeCycleManaged) master);
                if (previousVersion != null) {
                    ((LifeCycleManaged) previousVersion).getValidFor().setEndDate(currentDate);
                }
                if (lcmVersion != null) {
                    // The three state-changing activities transition the master with that activity
                    // before completing the version. Any other activity completes only the
                    // version.
                    if (Activity.ACTIVATE.equals(activity)) {
                        transition((LifeCycleManaged) master, BusinessInteractionAction.COMPLETE, Activity.ACTIVATE);
                        transition(lcmVersion, VersionAction.COMPLETE, null);
                    } else if (Activity.DEACTIVATE.equals(activity)) {
                        transition((LifeCycleManaged) master, BusinessInteractionAction.COMPLETE, Activity.DEACTIVATE);
                        transition(lcmVersion, VersionAction.COMPLETE, null);
                    } else if (Activity.DISCONNECT.equals(activity)) {
                        transition((LifeCycleManaged) master, BusinessInteractionAction.COMPLETE, Activity.DISCONNECT);
                        transition(lcmVersion, VersionAction.COMPLETE, null);
                    } else {
                        transition(lcmVersion, VersionAction.COMPLETE, null);
                    }
                    // A new validity period starting now replaces the master's period, and no end
                    // date is set on it. Items without a version keep their old period.
                    TimePeriod tp = new TimePeriod();
                    tp.setStartDate(new Date());
                    ((LifeCycleManaged) master).setValidFor(tp);
                }
                item.setStatus(BusinessInteractionItemStatus.COMPLETED);
                processHistory(item);
            } else {
                item.setStatus(BusinessInteractionItemStatus.COMPLETED);
            }
        }
    }

    // Completes the pending update of a versioned entity.
    public void transitionUpdateVersioned(Versioned master) {
        // Same steps as processUpdate for a single entity, with three differences: the admin state
        // is not saved and restored around the copy, the date and manager are obtained locally,
        // and no item status or history is touched. A null master is ignored.
        if (master == null){
            return;
        }
        LifeCycleManaged lcmVersion = (LifeCycleManaged) master.getNonTransientVersionObject();
        Activity activity = null;
        if (lcmVersion != null) {
            master.setIgnoreVersion(true);
            ObjectState obs = ((LifeCycleManaged) master).getObjectState();
            Activity act = ((LifeCycleManaged) master).getActivity();
            if(master instanceof LogicalDevice) {
                String nlec = ((LogicalDevice) master).getNetworkLocationEntityCode();
                String deviceIdentifier = ((LogicalDevice) master).getDeviceIdentifier();
                int deviceIdentifierSuffixNbr = ((LogicalDevice) master).getDeviceIdentifierSuffixNbr();
                ((Version) lcmVersion).copyToMasterObject(master);
                ((LogicalDeviceDAO)master).setNetworkLocationEntityCode(nlec);
                ((LogicalDevice)master).setDeviceIdentifier(deviceIdentifier);
                ((LogicalDevice)master).setDeviceIdentifierSuffixNbr(deviceIdentifierSuffixNbr);
            }else if(master instanceof PhysicalDevice) {
                String nlec = ((PhysicalDevice) master).getNetworkLocationCode();
                ((Version) lcmVersion).copyToMasterObject(master);
                ((PhysicalDeviceDAO)master).setNetworkLocationCode(nlec);
            }else if(master instanceof Equipment) {
                String nlec = ((Equipment) master).getNetworkLocationCode();
                ((Version) lcmVersion).copyToMasterObject(master);
                ((EquipmentDAO)master).setNetworkLocationCode(nlec);
            }else {
                ((Version) lcmVersion).copyToMasterObject(master);
            }
            ((LifeCycleManaged) master).setObjectState(obs);
            ((LifeCycleManaged) master).setActivity(act);
            // As in processUpdate, the version's activity decides the object state and transitions
            // below, and stays null when there is no non-transient version.
            activity = lcmVersion.getActivity();
        }
        if (Activity.ACTIVATE.equals(activity)) {
            ((LifeCycleManaged) master).setObjectState(ObjectState.ACTIVE);
        } else if (Activity.DEACTIVATE.equals(activity)) {
            ((LifeCycleManaged) master).setObjectState(ObjectState.INACTIVE);
        } else if (Activity.DISCONNECT.equals(activity)) {
            ((LifeCycleManaged) master).setObjectState(ObjectState.DELETED);
        }
        BusinessInteractionManager biMgr = getBusinessInteractionManager();
        Version previousVersion = biMgr.getPreviousVersion((LifeCycleManaged) master);
        if (previousVersion != null) {
            Date currentDate = new Date();
            ((LifeCycleManaged) previousVersion).getValidFor().setEndDate(currentDate);
        }
        if (lcmVersion != null) {
            if (Activity.ACTIVATE.equals(activity)) {
                transition((LifeCycleManaged) master, BusinessInteractionAction.COMPLETE, Activity.ACTIVATE);
                transition(lcmVersion, VersionAction.COMPLETE, null);
            } else if (Activity.DEACTIVATE.equals(activity)) {
                transition((LifeCycleManaged) master, BusinessInteractionAction.COMPLETE, Activity.DEACTIVATE);
                transition(lcmVersion, VersionAction.COMPLETE, null);
            } else if (Activity.DISCONNECT.equals(activity)) {
                transition((LifeCycleManaged) master, BusinessInteractionAction.COMPLETE, Activity.DISCONNECT);
                transition(lcmVersion, VersionAction.COMPLETE, null);
            } else {
                transition(lcmVersion, VersionAction.COMPLETE, null);
            }
            TimePeriod tp = new TimePeriod();
            tp.setStartDate(new Date());
            ((LifeCycleManaged) master).setValidFor(tp);
        }
    }

    /**
     * Completes each selected configuration version through its own TransitionManager. Device
     * interface and network configurations already COMPLETED are skipped. Every item in biItemList
     * is then marked COMPLETED, including those whose configuration was skipped here or filtered
     * out by validateAssocToConfig. Finally, the environment's business interaction is restored to
     * the one current on entry.
     */
    private void processAssocToConfig(Collection<InventoryConfigurationVersion> configList, Collection<BusinessInteractionItem> biItemList) {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        BusinessInteraction initialBi = (BusinessInteraction) env.getBusinessInteraction();
        for (InventoryConfigurationVersion config : configList) {
            TransitionManager tranMgr = PersistenceHelper.makeTransitionManager(config);
            //Device interface and network configurations that are already completed need no transition.
            if ((!(config instanceof DeviceInterfaceConfigurationVersion &&
                    config.getConfigState().equals(ConfigurationStatus.COMPLETED))) && (!(config instanceof NetworkConfigurationVersion &&
                    config.getConfigState().equals(ConfigurationStatus.COMPLETED)))
                    ) {
                  tranMgr.transition(config, ConfigAction.COMPLETE);
            } else {
                continue;
            }
        }
        // Transition BusinessInteractionItemStatus from ASSOC_TO_CONFIG to COMPLETED
        for (BusinessInteractionItem biItem : biItemList) {
            biItem.setStatus(BusinessInteractionItemStatus.COMPLETED);
        }
        env.setBusinessInteraction(initialBi);
    }

    /**
     * Loads the interaction's add, change, delete and configuration-association items in one query
     * and groups them by action. The result class depends on the interaction's concrete
     * configuration type. Pipe configurations run a second query for pipe configuration items. The
     * method returns null when nothing is found.
     */
    private Map<BusinessInteractionItemAction, List<BusinessInteractionItem>> getBiItems(BusinessInteraction bi) {
        Collection<BusinessInteractionItem> biItems = new ArrayList<BusinessInteractionItem>();
        final String AD_ACTION = "addAction";
        final String UP_ACTION = "updateAction";
        final String DE_ACTION = "deleteAction";
        final String CONF_ACTION = "configAction";
        StringBuilder filterStr = new StringBuilder();
        ArrayList<String> params = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        Finder finder = null;
        Map<BusinessInteractionItemAction, List<BusinessInteractionItem>> mapOfItems = null;
        try {
            finder = PersistenceHelper.makeFinder();
            if (bi instanceof ServiceConfigurationVersion) {
                finder.setResultClass(ServiceConfigurationItem.class);
            } else if (bi instanceof LogicalDeviceConfigurationVersion) {
                finder.setResultClass(LogicalDeviceConfigurationItem.class);
            } else if (bi instanceof PlaceConfigurationVersion) {
                finder.setResultClass(PlaceConfigurationItem.class);
            } else if (bi instanceof NetworkConfigurationVersion) {
                finder.setResultClass(NetworkConfigurationItem.class);
            } else if (bi instanceof LDAccountConfigurationVersion) {
                finder.setResultClass(LDAccountConfigurationItem.class);
            } else if (bi instanceof DeviceInterfaceConfigurationVersion) {
                finder.setResultClass(DeviceInterfaceConfigurationItem.class);
            } else {
                finder.setResultClass(BusinessInteractionItem.class);
                // For the generic item class, the EclipseLink hint turns off outer joins across
                // the item inheritance hierarchy for this query.
                finder.addHint("eclipselink.inheritance.outer-join", "false");
            }
            // A null business interaction stops the caller.
            if (bi != null) {
                // For a plain interaction the filter becomes "o.businessInteraction = :bi AND (
                // o.action = :addAction OR o.action = :updateAction OR o.action = :deleteAction OR
                // o.action = :configAction )".
                filterStr = filterStr.append("o.businessInteraction = :bi");
                params.add("bi");
                values.add(bi);
            } else {
                log.exception("businessInteraction.missingBusinessInteraction", new IllegalArgumentException(),
                        new Object[0]);
            }
            // Configuration versions other than pipe configurations only load items that point at
            // a stored target, meaning a non-null target class and a positive target reference.
            if (bi instanceof InventoryConfigurationVersion && !(bi instanceof PipeConfigurationVersion)) {
                filterStr.append(" AND " + "o.toEntityClass IS NOT NULL AND o.toEntityRef > 0");
            }
            // The joining AND is added only when a clause already exists, so a null interaction
            // yields a filter on actions alone.
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr = filterStr.append(
                    "( o.action = :" + AD_ACTION + " OR o.action = :" + UP_ACTION + " OR o.action = :"
                            + DE_ACTION + " OR o.action = :" + CONF_ACTION + " )");

            // Names and values are appended in matching order, because setParameters pairs the two
            // arrays by index.
            params.add(AD_ACTION);
            values.add(BusinessInteractionItemAction.ADD);

            params.add(UP_ACTION);
            values.add(BusinessInteractionItemAction.CHANGE);

            params.add(DE_ACTION);
            values.add(BusinessInteractionItemAction.DELETE);

            params.add(CONF_ACTION);
            values.add(BusinessInteractionItemAction.ASSOC_TO_CONFIG);


            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            biItems = finder.findMatches();
            // Pipe configuration items are fetched with a second query using the same filter.
            if (bi instanceof PipeConfigurationVersion) {
                finder.setResultClass(PipeConfigurationItem.class);
                Collection<BusinessInteractionItem> biItemsTemp = finder.findMatches();
                biItems.addAll(biItemsTemp);
            }
        } finally {
            // The finder is closed whether or not the queries succeed.
            if (finder != null){
                finder.close();
            }
        }
        // Items are grouped by action, keeping the query's order inside each list. A list is
        // created only when at least one matching item exists.
        if (!biItems.isEmpty()) {
            List<BusinessInteractionItem> addItems = null;
            List<BusinessInteractionItem> updateItems = null;
            List<BusinessInteractionItem> deleteItems = null;
            List<BusinessInteractionItem> configItems = null;
            for (BusinessInteractionItem businessInteractionItem : biItems) {
                if (BusinessInteractionItemAction.ADD.equals(businessInteractionItem.getAction())) {
                    if (addItems == null) {
                        addItems = new ArrayList<BusinessInteractionItem>();
                    }
                    addItems.add(businessInteractionItem);
                } else if (BusinessInteractionItemAction.CHANGE.equals(businessInteractionItem.getAction())) {
                    if (updateItems == null) {
                        updateItems = new ArrayList<BusinessInteractionItem>();
                    }
                    updateItems.add(businessInteractionItem);
                } else if (BusinessInteractionItemAction.DELETE.equals(businessInteractionItem.getAction())) {
                    if (deleteItems == null) {
                        deleteItems = new ArrayList<BusinessInteractionItem>();
                    }
                    deleteItems.add(businessInteractionItem);
                } else if (BusinessInteractionItemAction.ASSOC_TO_CONFIG.equals(businessInteractionItem.getAction())) {
                    if (configItems == null) {
                        configItems = new ArrayList<BusinessInteractionItem>();
                    }
                    configItems.add(businessInteractionItem);
                }
            }
            // An initial capacity of 4 with load factor 1 holds all four possible action keys
            // without resizing.
            mapOfItems = new HashMap<BusinessInteractionItemAction, List<BusinessInteractionItem>>(4, 1);
            if (addItems != null) {
                mapOfItems.put(BusinessInteractionItemAction.ADD, addItems);
            }
            if (updateItems != null) {
                mapOfItems.put(BusinessInteractionItemAction.CHANGE, updateItems);
            }
            if (deleteItems != null) {
                mapOfItems.put(BusinessInteractionItemAction.DELETE, deleteItems);
            }
            if (configItems != null) {
                mapOfItems.put(BusinessInteractionItemAction.ASSOC_TO_CONFIG, configItems);
            }
        }
        return mapOfItems;
    }

    /**
     * Runs the manager method named by the action for each versioned target, with reflection done
     * only when the current interaction is a plain business interaction. Unlike validate, every
     * throwable, including one raised inside the manager, is logged directly under errorKey, and
     * processing continues with the next item.
     */
    private void transitionAssignments(Collection<BusinessInteractionItem> items, String action, String errorKey,
                                       Map<String, Object> processedEntities) throws ValidationException {
        if (Utils.isEmpty(items)) {
            return;
        }
        for (BusinessInteractionItem item : items) {
            if (item.getToEntity() != null && item.getToEntity() instanceof Versioned) {
                try {
                    Versioned master = (Versioned) item.getToEntity();
                    boolean current = master.isIgnoreVersion();
                    master.setIgnoreVersion(true);
                    master.setIgnoreVersion(current);
                    BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                    if (bi != null && "BusinessInteractionDAO".equals(bi.getClass().getSimpleName())) {
                        Class mgrType = PersistenceHelper.getManagerType(master.getClass());
                        // An assignment with no manager registered for its concrete class falls
                        // back to the manager registered two superclass levels up.
                        if (mgrType == null && master instanceof Assignment) {
                            mgrType = PersistenceHelper.getManagerType(master.getClass().getSuperclass()
                                    .getSuperclass());
                        }
                        // invoke the manager method named by the action, with the processed entities map if supported
                        if (mgrType != null) {
                            TypeRegistry tp = PersistenceHelper.getTypeRegistry();
                            Object mgr = mgrType.newInstance();
                            Method method = null;
                            // The (interface, Map) overload is tried first. The single-argument
                            // fallback exists only for assignments and takes the Assignment type,
                            // not the concrete interface. Other entities lacking the Map overload
                            // get no manager call.
                            method = ReflectionUtil.getMethod(mgrType, action, new Class[]{tp.interfaceFor(master.getClass()),
                                    java.util.Map.class});
                            if (method != null) {

                                method.invoke(mgr, master, processedEntities);
                            }
                            if (method == null && (master instanceof Assignment)) {
                                method = ReflectionUtil.getMethod(mgrType, action, new Class[]{Assignment.class});
                                if (method != null) {
                                    method.invoke(mgr, master);
                                }
                            }
                        }

                    }
                } catch (Throwable t) {
                    log.validationError(errorKey, true, t, new Object[]{item.getBusinessInteraction().getId(),
                            t.toString()});
                }
            }
        }
    }

    // Completes the creation of a versioned entity.
    public void transitionVersionedComplete(Versioned master) {
        // Same core sequence as processCreate for a single entity: copy the version onto the
        // master, transition the master with CREATE, then complete the version. It has no
        // duplicate check and no version propagation. It needs a non-transient version object,
        // because that version is used directly. A null master is ignored.
        if (master == null) {
            return;
        }

        Version version = master.getNonTransientVersionObject();
        version.copyToMasterObject(master);
        LifeCycleManaged lcmMaster = (LifeCycleManaged) master;
        master.setIgnoreVersion(true);
        transition(lcmMaster, BusinessInteractionAction.COMPLETE, Activity.CREATE);
        master.setIgnoreVersion(false);
        LifeCycleManaged lcmVersion = (LifeCycleManaged) master.getNonTransientVersionObject();
        transition(lcmVersion, VersionAction.COMPLETE, null);

    }

    /**
     * This method will check for the uncompleted associated activities during Completion
     * of the BusinessInteraction and logs a validation error.
     *
     * @param bi business interaction being completed
     * @throws ValidationException
     */
    private void validateAssociatedActivities(BusinessInteraction bi) throws ValidationException {
        // An interaction with no workflow template passes immediately. Otherwise at most one error
        // is logged, on the first associated activity that is not COMPLETED.
        List<oracle.communications.inventory.api.entity.Activity> activityList = new ArrayList<oracle.communications.inventory.api.entity.Activity>();
        // Check if we have a workflow associated with this BI.
        if (Utils.isEmpty(bi.getWorkflowTemplate())) {
            return;
        }
        WorkflowManager wfm = PersistenceHelper.makeWorkflowManager();
        activityList = wfm.getAssociatedActivities(bi);
        for (oracle.communications.inventory.api.entity.Activity activity : activityList) {
            if (!activity.getAdminState().equals(ActivityState.COMPLETED)) {
                log.validationError("businessInteraction.incompleteActivity", new Object[]{bi.getDisplayInfo()});
                break;
            }
        }
    }

    /**
     * Adds the interaction to the thread's completing set, creating the set on first use. Because
     * it is a set, completing the same interaction twice leaves a single entry.
     * isCommonParentBICompleting reads this set to accept resources created under a sibling
     * interaction with the same completing parent.
     */
    private void addCompletingBIToUserData(BusinessInteraction bi) {
        //record the business interactions being completed so that validations
        //against them can be skipped
        Set<BusinessInteraction> completingBIs =
                (Set<BusinessInteraction>) UserEnvironmentFactory.getUserEnvironment().getUserData("COMPLETING_BI_SET");
        if (completingBIs == null) {
            completingBIs = new HashSet<BusinessInteraction>();
        }
        completingBIs.add(bi);
        // The set is stored again after each addition, which also covers the first call, when it
        // was freshly created.
        UserEnvironmentFactory.getUserEnvironment().addUserData("COMPLETING_BI_SET", completingBIs);
    }
}
