package oracle.communications.inventory.api.configuration.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Base manager for configuration versions and their items. Each public operation validates first,
 * stops when FeedbackProviderImpl reports errors, and runs RequestPolicyHelper.checkPolicy in a
 * finally block so the policy check also happens on early returns and exceptions.
 */
public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl implements BaseConfigurationManager, TaggableEntityHandler {

    private static Log log;
    /**
     * Read once per instance, when it is constructed, and used for the class lookups in
     * validateDeleteEntityConfigurationItems.
     */
    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;

    /**
     * Rejects an empty collection and versions that are COMPLETED or CANCELLED. A version may not
     * start before the start of the current business interaction.
     */
    protected <E extends InventoryConfigurationVersion> void validateUpdateConfiguration(Collection<E> configurations) throws ValidationException {
        if (Utils.isEmpty(configurations)) {
            log.validationException("configurations.configurationListIsNull", new IllegalArgumentException(), new Object[]{});
        }
        BusinessInteraction currentBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        for (InventoryConfigurationVersion configuration : configurations) {
            if (configuration.getConfigState() == ConfigurationStatus.COMPLETED || configuration.getConfigState() == ConfigurationStatus.CANCELLED) {
                log.validationException("configuration.UpdateNotAllowed", new IllegalArgumentException(), new Object[]{configuration.getVersionNumber()});
            }

            InventoryConfigurationVersion previousConfiguration = configuration.getPreviousConfiguration();
            if (previousConfiguration != null) {
                Date previousDate = previousConfiguration.getEffDate();
                Date configStartDate = configuration.getEffDate();
                String entityName = configuration.getConfigurable().getEntityType().getSimpleName();
                // Lower-cases only the first character for the message, so "ServiceConfiguration"
                // becomes "serviceConfiguration".
                String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
                // A start date earlier than the previous version's is logged with log.error rather
                // than log.validationException.
                if (Utils.earlierThan(configStartDate, previousDate)) {
                    log.error("configuration.invalidConfigurationStartDate", new Object[]{configStartDate, updatedEntityName});
                }
            }

            // There may be no current business interaction, in which case the date check is
            // skipped.
            if (currentBi != null) {
                Date biStartDate = currentBi.getEffDate();
                Date configStartDate = configuration.getEffDate();

                if (Utils.earlierThan(configStartDate, biStartDate)) {
                    log.validationException("configuration.invalidConfigBiStartDate", new IllegalArgumentException(), new Object[]{configStartDate, currentBi.getDisplayInfo(), biStartDate});
                }
            }
        }
    }

    protected <E extends InventoryConfigurationVersion> List<InventoryConfigurationVersion> processUpdateConfiguration(Collection<E> configurations) throws ValidationException {
        List<InventoryConfigurationVersion> returnedEntityConfigurationVersions = new ArrayList<InventoryConfigurationVersion>();
        InventoryConfigurationVersion entityConfigurationVersion;
        // The update clause runs after the body, so the id and default name are filled in before
        // updateEntity persists each version. The returned list keeps the input order.
        for (Iterator iter = configurations.iterator(); iter.hasNext(); returnedEntityConfigurationVersions.add(this.updateEntity(entityConfigurationVersion))) {
            entityConfigurationVersion = (InventoryConfigurationVersion) iter.next();
            if (Utils.checkBlank(entityConfigurationVersion.getId())) {
                entityConfigurationVersion.setId(this.getEntityConfigurationVersionId(entityConfigurationVersion));
            }

            if (Utils.checkBlank(entityConfigurationVersion.getName())) {
                this.setDefaultName(entityConfigurationVersion.getConfigurable(), entityConfigurationVersion, null);
            }
        }
        return returnedEntityConfigurationVersions;
    }

    @Override
    public Collection<InventoryConfigurationItem> createConfigurationItems(InventoryConfigurationItem parentConfigItem, InventoryConfigurationSpec configSpec, int quantity) throws ValidationException {
        try {
            if (parentConfigItem != null) {
                parentConfigItem = (InventoryConfigurationItem) connect(parentConfigItem);
            }

            if (configSpec != null) {
                configSpec = (InventoryConfigurationSpec) connect(configSpec);
            }
            validateCreateConfigurationItems(parentConfigItem, configSpec, quantity);

            // Returns null rather than an empty collection when validation recorded errors.
            if (FeedbackProviderImpl.hasErrors()) {
                return null;

            }

            return this.processCreateConfigurationItems(parentConfigItem, configSpec, quantity);

        } finally {
            // Always runs, whether the method returns normally, returns early or throws.
            RequestPolicyHelper.checkPolicy();
        }

    }

    protected void validateCreateConfigurationItems(InventoryConfigurationItem parentConfigItem, InventoryConfigurationSpec configSpec, int quantity) throws ValidationException {
        // Null arguments throw directly instead of being reported through the log.
        if (parentConfigItem == null) {
            throw new IllegalArgumentException("null entity");
        }
        if (configSpec == null) {
            throw new IllegalArgumentException("null entity");
        }
        InventoryConfigurationVersion configuration = parentConfigItem.getConfiguration();
        // Items can only be added while the owning version's admin state is IN_PROGRESS.
        if (configuration.getAdminState() != BusinessInteractionState.IN_PROGRESS) {
            log.validationException("configuration.AddItemsNotAllowed", new IllegalArgumentException(), new Object[]{configuration.getVersionNumber()});
        }

        Specification parentSpec = parentConfigItem.getConfigSpec();
        boolean specFound = false;
        Collection<SpecificationRel> specRels = parentSpec.getRelatedSpecs();
        Iterator iterator = specRels.iterator();

        while (iterator.hasNext()) {
            SpecificationRel specRel = (SpecificationRel) iterator.next();

            // The match uses reference identity, not equals. The loop keeps scanning after a
            // match.
            if (specRel.getChild() == configSpec) {
                specFound = true;
            }
        }

        // Flow interface configuration parents skip the related-spec check. All other parents must
        // list configSpec as a child spec.
        if (!parentSpec.getInstanceType().equals("instanceType.oracle.communications.platform.entity.impl.FlowInterfaceConfigurationVersionDAO") && !specFound) {
            if (parentConfigItem.getName() != null) {
                log.validationException("configuration.InputSpecNotValid", new IllegalArgumentException(), new Object[]{configSpec.getName(), parentSpec.getName(), parentConfigItem.getName()});
            } else {
                log.validationException("configuration.InputSpecNotValidNoResource", new IllegalArgumentException(), new Object[]{configSpec.getName(), parentSpec.getName()});
            }
        }

    }

    protected Collection<InventoryConfigurationItem> processCreateConfigurationItems(InventoryConfigurationItem parentConfigItem, InventoryConfigurationSpec configSpec, int quantity) throws ValidationException {
        Collection<InventoryConfigurationItem> childConfigItems = new ArrayList();
        Collection<InventoryConfigurationItem> newlyAddedConfigItems = new ArrayList();
        InventoryConfigurationVersion configuration = parentConfigItem.getConfiguration();

        // A quantity of zero or less creates nothing. Each new item also brings its default child
        // items, which are included in the result.
        for (int i = 1; i <= quantity; ++i) {
            InventoryConfigurationItem childConfigItem = createConfigurationItem(configuration, parentConfigItem, configSpec);
            childConfigItems.add(childConfigItem);
            newlyAddedConfigItems.add(childConfigItem);
            newlyAddedConfigItems.addAll(addDefaultConfigurationItems(configuration, childConfigItem));
        }
        // The maximum is checked after creation and only against the direct children created here,
        // not their defaults.
        validateChildConfigItemMax(parentConfigItem, childConfigItems);
        return newlyAddedConfigItems;
    }

    @Override
    public void updateConfigurationItem(Collection<InventoryConfigurationItem> configurationItems) throws ValidationException {
        try {
            if (!Utils.isEmpty(configurationItems)) {
                // An empty or null collection is not attached. It goes straight to validation,
                // which reports it.
                configurationItems = attach(configurationItems);
            }
            validateUpdateConfigurationItem(configurationItems);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            this.processUpdateConfigurationItem(configurationItems);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    protected void validateUpdateConfigurationItem(Collection<InventoryConfigurationItem> configurationItems) throws ValidationException {
        if (Utils.isEmpty(configurationItems)) {
            log.validationException("configurations.configurationLItemistIsNull", new IllegalArgumentException(), new Object[]{});
        }

        Iterator iterator = configurationItems.iterator();

        while (iterator.hasNext()) {
            InventoryConfigurationItem configItem = (InventoryConfigurationItem) iterator.next();
            InventoryConfigurationVersion configuration = configItem.getConfiguration();
            if (configuration.getAdminState() != BusinessInteractionState.IN_PROGRESS) {
                log.validationException("configuration.UpdateItemNotAllowed", new IllegalArgumentException(), new Object[]{configuration.getVersionNumber()});
            }
        }
    }

    protected void processUpdateConfigurationItem(Collection<InventoryConfigurationItem> configurationItems) throws ValidationException {
        Collection<InventoryConfigurationItem> newlyAddedConfigItems = new ArrayList();
        Iterator iterator = configurationItems.iterator();

        while (iterator.hasNext()) {
            InventoryConfigurationItem configItem = (InventoryConfigurationItem) iterator.next();
            // Each item is persisted one at a time in iteration order.
            configItem = (InventoryConfigurationItem) this.updateEntity(configItem);
        }
    }

    /**
     * Every created item is marked ADD, but only the last one is returned. A quantity below 1
     * returns null.
     */
    private InventoryConfigurationItem createRelatedConfigurationItem(InventoryConfigurationItem parentConfigItem, InventoryConfigurationSpec configSpec, int quantity, InventoryConfigurationVersion configuration) throws ValidationException {
        Object childConfigItem = null;

        try {
            if (configSpec == null) {
                throw new IllegalArgumentException("null entity");
            }

            for (int i = 1; i <= quantity; ++i) {
                childConfigItem = createConfigurationItem(configuration, parentConfigItem, configSpec);
                ((InventoryConfigurationItem) childConfigItem).setAction(BusinessInteractionItemAction.ADD);
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return (InventoryConfigurationItem) childConfigItem;
    }

    @Override
    public <E extends InventoryConfigurationItem> void deleteConfigurationItems(Collection<E> configItems) throws ValidationException {
        Set<InventoryConfigurationItem> configItemSet = new HashSet();
        Iterator iterator;

        if (!Utils.isEmpty(configItems)) {
            configItems = this.connect(configItems);
        }

        // Every parent's minimum is checked against the whole input collection. The first error
        // stops the method before anything is deleted.
        for(iterator = configItems.iterator(); iterator.hasNext(); ) {
            InventoryConfigurationItem configItem = (InventoryConfigurationItem) iterator.next();
            InventoryConfigurationItem parentConfigItem = configItem.getParentConfigItem();
            if (parentConfigItem != null) {
                parentConfigItem = (InventoryConfigurationItem)this.connect(parentConfigItem);
            }
            this.validateChildConfigItemMin(parentConfigItem, new ArrayList(configItems));
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            // The set removes duplicates when an item and its parent are both passed in. Only
            // direct children are added here.
            configItemSet.add(configItem);
            configItemSet.addAll(configItem.getChildConfigItems());
        }

        this.validateDeleteEntityConfigurationItems(configItemSet);
        if (!FeedbackProviderImpl.hasErrors()) {
            this.processDeleteServiceConfigurationItems(new ArrayList(configItemSet));
        }

    }

    @Override
    public <E extends InventoryConfigurationItem> void forceDeleteConfigurationItems(Collection<E> configItems) throws ValidationException {
        Set<InventoryConfigurationItem> configItemSet = new HashSet();
        Iterator iterator;

        if (!Utils.isEmpty(configItems)) {
            configItems = this.connect(configItems);
        }

        // Unlike deleteConfigurationItems, this skips the minimum child count check. It still
        // stops on errors already recorded.
        for(iterator = configItems.iterator(); iterator.hasNext(); ) {
            InventoryConfigurationItem configItem = (InventoryConfigurationItem) iterator.next();
            InventoryConfigurationItem parentConfigItem = configItem.getParentConfigItem();
            if (parentConfigItem != null) {
                parentConfigItem = (InventoryConfigurationItem)this.connect(parentConfigItem);
            }
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            configItemSet.add(configItem);
            configItemSet.addAll(configItem.getChildConfigItems());
        }

        this.validateDeleteEntityConfigurationItems(configItemSet);
        if (!FeedbackProviderImpl.hasErrors()) {
            this.processDeleteServiceConfigurationItems(new ArrayList(configItemSet));
        }

    }

    /**
     * Deletion is refused unless every owning version is IN_PROGRESS. It is also refused for any
     * item or descendant that still references a to-entity.
     */
    protected void validateDeleteEntityConfigurationItems(Collection<InventoryConfigurationItem> aEntityConfigurationItems) throws ValidationException {
        Utils.checkNull(aEntityConfigurationItems, log, "", new Object[]{"entityConfigurationItems == null"});
        ArrayList<InventoryConfigurationItem> allConfigItems = new ArrayList<InventoryConfigurationItem>();
        allConfigItems.addAll(aEntityConfigurationItems);
        Iterator iterator = aEntityConfigurationItems.iterator();

        while (iterator.hasNext()) {
            InventoryConfigurationItem configurationItem = (InventoryConfigurationItem) iterator.next();
            InventoryConfigurationVersion configuration = configurationItem.getConfiguration();

            // Descendants at every depth are included in the assignment query, not only direct
            // children.
            allConfigItems.addAll(getAllChildConfigItems(configurationItem));
            if (configuration.getAdminState() != BusinessInteractionState.IN_PROGRESS) {
                log.validationException("configuration.DeleteItemsNotAllowed", new IllegalArgumentException(), new Object[]{configuration.getVersionNumber()});
            }
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {

            String filter = "o.toEntityClass  is not null AND o.toEntityRef  is not null";
            filter += " AND " + finder.setParamFromOidArray((Collection) allConfigItems);
            // Only the first item's configurable picks the item class. All items are therefore
            // expected to come from configurations of the same configurable type.
            Configurable configurableEntity = aEntityConfigurationItems.iterator().next().getConfiguration().getConfigurable();
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);

            ConfigurationData cd = (ConfigurationData) this.typeRegistry.getConfigurationMap().
                    get(configurableEntityClass);
            Class entityItemClass = cd.getItemClass();

            // Matches only items in the collected oid set that still point to an entity. Each one
            // is logged as an error, which the delete callers treat as a reason not to delete.
            finder.setJPQLFilter(filter);
            finder.setResultClass(entityItemClass);
            Collection<InventoryConfigurationItem> entityConfigurationItems = finder.findMatches();
            for (InventoryConfigurationItem entityConfigurationItem : entityConfigurationItems) {
                if (entityConfigurationItem.getToEntity() != null) {
                    log.error("configuration.delete.configitemwithassignment", new Object[]{entityConfigurationItem.getName()});
                }

            }
        } finally {
            //Ensure the connection is freed up when we don't need it.
            if (finder != null) {
                finder.close();
            }

        }

    }

    /**
     * Unassigns the resources behind ASSIGNMENT items, deletes dependent child items tied to them,
     * and removes each freed resource from the business interaction.
     */
    protected <E extends InventoryConfigurationItem> void unallocateEntityConfigurationItems(Collection<E> configurationItems) throws ValidationException {
        Utils.checkNull(configurationItems, log, "", new Object[]{"configurationItems == null"});
        AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();

        ArrayList<InventoryConfigurationItem> configItems= new ArrayList<InventoryConfigurationItem>();
        try {

            if (configurationItems != null && !configurationItems.isEmpty()) {
                Iterator iterator = configurationItems.iterator();
                while (iterator.hasNext()) {
                    InventoryConfigurationItem configurationItem = (InventoryConfigurationItem) iterator.next();
                    InventoryConfigurationItem entityConfigurationItem = (InventoryConfigurationItem) configurationItem;

                    //only support assignment
                    if (!ConfigItemOptionType.ASSIGNMENT.equals(entityConfigurationItem.getConfigItemOptionType())) {
                        // A non-assignment item stops the whole loop, so items after it are not
                        // processed.
                        log.validationError("configuration.configItemTypeNotAssignment", new Object[]{entityConfigurationItem.getLabel(), entityConfigurationItem.getConfigItemOptionType()});

                        break;
                    }

                    //skip deleted
                    if (entityConfigurationItem.isDeleted()) {
                        continue;
                    }

                    //get assignment
                    InventoryConfigurationVersion entityConfigurationVersion =entityConfigurationItem.getConfiguration();
                    // Versions not being disconnected are reloaded before use. A disconnecting
                    // version is used as it is in memory.
                    if(!ConfigurationAction.DISCONNECT.equals(entityConfigurationVersion.getAction())) {
                        entityConfigurationVersion = (InventoryConfigurationVersion) refresh(entityConfigurationVersion);
                    }
                    Configurable configurableEntity =entityConfigurationVersion.getConfigurable();
                    if(!ConfigurationAction.DISCONNECT.equals(entityConfigurationVersion.getAction())) {
                    configurableEntity = (Configurable)refresh(configurableEntity);
                    }
                    Assignment assignment = null;
                    ConsumableResource resource = null;
                    List<ConsumableResource> resources = null;


                    // When a dependent child exists, its assignment is unassigned instead of the
                    // item's own. Only the item's own assignment is connected first.
                    if (entityConfigurationItem.getDepChildConfigItem() != null) {
                        assignment = (Assignment) entityConfigurationItem.getDepChildConfigItem().getAssignment();

                    } else {
                        assignment = (Assignment) entityConfigurationItem.getAssignment();
                        assignment = (Assignment) connect(assignment);
                    }

                    if (assignment != null) {
                        resource = assignment.getResource();
                        // Don't try to unassign assignment that have been deleted
                        if (!validateEntityExists(assignment)) {
                            continue;
                        }

                        Collection<Assignment> assignments = new ArrayList<Assignment>();
                        assignments.add(assignment);

                        // A new list for each assignment, so it holds only the items affected by
                        // this unassignment.
                        configItems = new ArrayList<InventoryConfigurationItem>();

                        resources = assgnMgr.unassignAssignments(configurableEntity,
                                entityConfigurationVersion.getVersionNumber(), assignments, configItems);

                        for (InventoryConfigurationItem configItem : configItems) {
                            if (configItem.getDepChildConfigItem() != null) {
                                deleteRelatedConfigItem(configItem, null);

                            }


                        }

                        // Every resource released by this unassignment is taken out of the
                        // version's business interaction.
                        for(ConsumableResource res:resources) {
                            removeResourceFromBi(entityConfigurationVersion, res);
                        }

                    }
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    private void deleteRelatedConfigItem(InventoryConfigurationItem entityConfigurationItem, ConsumableResource resource) throws ValidationException {
        try {
            // Read before updateDepChildConfigItem clears the link, otherwise the dependent item
            // could no longer be reached.
            InventoryConfigurationItem relConfigItem = entityConfigurationItem.getDepChildConfigItem();
            this.updateDepChildConfigItem(entityConfigurationItem);
            // If clearing the link failed, the dependent item is left in place.
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            Collection<InventoryConfigurationItem> configItems = new ArrayList<InventoryConfigurationItem>();

            relConfigItem = (InventoryConfigurationItem) this.attach(relConfigItem);
            configItems.add(relConfigItem);

            this.processDeleteServiceConfigurationItems(configItems);

            // Only called with a resource when one is given. The call in
            // unallocateEntityConfigurationItems passes null.
            if (resource != null) {

                removeResourceFromBi(relConfigItem.getConfiguration(), resource);
            }

        } finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * update parent configItem's depchildconfigItem to be null
     * @param entityConfigurationItem
     */
    private void updateDepChildConfigItem(InventoryConfigurationItem entityConfigurationItem) throws ValidationException {
        if (entityConfigurationItem.getDepChildConfigItem() != null) {
            entityConfigurationItem = (InventoryConfigurationItem) connect(entityConfigurationItem);
            // The link is cleared only when the dependent item still exists. Otherwise
            // validateEntityExists has logged an error.
            if (validateEntityExists(entityConfigurationItem.getDepChildConfigItem())) {
                entityConfigurationItem.setDepChildConfigItem(null);
                this.updateEntity(entityConfigurationItem, false);
                // Flushed at once so the cleared reference is written before the dependent item is
                // deleted.
                flushTransaction();
            }
        }
    }

    /**
     * Validates and connects a Persistent object.
     *
     * @param entity entity object
     * @return true if the entity is valid and it is connected; false otherwise
     */
    protected boolean validateEntityExists(Persistent entity) {
        //Verify entity is not null.
        if (entity == null) {
            // The checks run in order (null, missing oid, deleted, transient), and the first
            // failure logs one error and returns false.
            log.error("resource.isNull", new Object[]{"Entity"});
            return false;
        }

        //Verify entity has an oid.
        if (Utils.isEmpty(entity.getOid())) {
            log.error("resource.idRequired", new Object[]{entity.getEntityType().getSimpleName()});
            return false;
        }

        //Verify entity is not deleted.
        if (entity.isDeleted()) {
            log.error("resource.deleted", new Object[]{entity.getEntityType().getSimpleName(), entity.getOid()});
            return false;
        }

        //Verify entity is not transient.
        if (entity.isTransient()) {
            log.error("resource.transient", new Object[]{entity.getEntityType().getSimpleName(), entity.getOid()});
            return false;
        }

        //Connect to current transaction.
        entity = this.connect(entity);
        return true;
    }

    // The body runs through the spec-based argument extension advice.
    @Override
    public void autoAssignResource(InventoryConfigurationVersion entityConfigurationVersion, Collection entityConfigurationItems) throws ValidationException {
        // Builds the join point from the static descriptor and the call arguments. The advice
        // receives both and decides whether to run the body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, entityConfigurationVersion, entityConfigurationItems);
        autoAssignResource_aroundBody5$advice(this, entityConfigurationVersion, entityConfigurationItems, joinPoint,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_2);
    }

    // The body runs through the spec-based argument extension advice.
    @Override
    public Boolean autoAllocate(InventoryConfigurationVersion configVer, InventoryConfigurationItem configItem) throws ValidationException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, configVer, configItem);
        return (Boolean) autoAllocate_aroundBody7$advice(this, configVer, configItem, joinPoint,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_3);
    }

    // The body runs through the global rule extension advice.
    @Override
    public <E extends InventoryConfigurationItem> Assignment assignResource(E item, ConsumableResource resource, String reservedFor, String reservedForType) throws ValidationException {
        InventoryConfigurationItem configItem = item;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this,
                new Object[]{configItem, resource, reservedFor, reservedForType});
        return (Assignment) assignResource_aroundBody9$advice(this, configItem, resource, reservedFor, reservedForType, joinPoint,
                GlobalRuleExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_4);
    }

}
