package oracle.communications.inventory.api.configuration.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.ConfigurationItemSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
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
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.xmlbeans.BusinessInteractionItemType;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Shared base for configuration managers. It covers spec option lookup, config spec lookup through
 * related specifications, item search, and referencing or dereferencing entities on configuration
 * items.
 */
public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl
        implements BaseConfigurationManager, TaggableEntityHandler {

    private static Log log;
    private TypeRegistry typeRegistry;
    private static JoinPoint.StaticPart ajc$tjp_8;

    {
        // The registry is fetched once per instance and is used to map entity classes to their
        // interfaces.
        typeRegistry = PersistenceHelper.getTypeRegistry();
    }

    /**
     * The join point carries this object and both arguments, so the advice receives the version
     * and the item. Its result is cast back to InventoryConfigurationVersion.
     */
    @Override
    public InventoryConfigurationVersion automateConfiguration(InventoryConfigurationVersion inventoryConfigurationVersion, BusinessInteractionItemType item)
            throws ValidationException {
        // runs through the spec based argument extension advice
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, inventoryConfigurationVersion, item);
        return (InventoryConfigurationVersion) automateConfiguration_aroundBody17$advice(this, inventoryConfigurationVersion, item,
                point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_8);
    }

    /**
     * Returns only options that are SpecInventoryConfigSpecOption with a non-null specification. A
     * null item logs a validation error and yields an empty list, and a null option set is treated
     * as empty.
     */
    @Override
    public List<SpecInventoryConfigSpecOption> getConfigurationItemOptions(
            InventoryConfigurationItem item) throws ValidationException {
        List<SpecInventoryConfigSpecOption> itemOptions = new ArrayList<SpecInventoryConfigSpecOption>();
        try {
            if (item == null) {
                log.validationError("aConfigurationItem.isNull", new Object[] { "InventoryConfigurationItem" });
                return itemOptions;
            }
            // A detached item is reattached before its config spec and options are read.
            if (isDetached(item)) {
                item = (InventoryConfigurationItem) attach(item);
            }

            Set<InventoryConfigSpecOption> options = null;
            options = item.getConfigSpec().getOptions();
            if (options == null) {
                options = new HashSet<InventoryConfigSpecOption>();
            }
            for (InventoryConfigSpecOption option : options) {
                if (option instanceof SpecInventoryConfigSpecOption) {
                    SpecInventoryConfigSpecOption specOption = (SpecInventoryConfigSpecOption) option;
                    Specification s = specOption.getSpecification();
                    if (s != null) {
                        itemOptions.add(specOption);
                    }
                }
            }
        } finally {
            // The policy check runs on every exit, including the null-item return and exceptions.
            RequestPolicyHelper.checkPolicy();
        }
        return itemOptions;
    }

    /**
     * Results follow the order of the related specs and are not deduplicated, so two related specs
     * resolving to the same config spec give two entries. validOnly both filters the relations and
     * is passed on to findConfigSpec.
     */
    public List<InventoryConfigurationSpec> getConfigSpecs(ConfigurationType configSpecType,
            InventoryConfigurationSpec configSpec, boolean validOnly,
            Class<? extends InventoryConfigSpecOption> optionClass, Persistent optionValue)
            throws ValidationException {
        Utils.checkNull(configSpecType, log, "", new Object[] { "configSpecType == null" });
        Utils.checkNull(configSpec, log, "", new Object[] { "configSpec == null" });
        Utils.checkNull(optionClass, log, "", new Object[] { "optionClass == null" });

        List<InventoryConfigurationSpec> resultConfigSpecs = new ArrayList<InventoryConfigurationSpec>();

        try {
            configSpec = (InventoryConfigurationSpec) connect(configSpec);

            // A connected spec without a config type is reloaded by oid through a new finder.
            if (configSpec.getConfigType() == null) {
                configSpec = retrieveWithEagerFetch(configSpec);
            }
            boolean foundMatch = false;
            InventoryConfigurationSpec resultConfigSpec = null;

            List<Specification> relatedSpecs = new ArrayList<Specification>();

            if (configSpec.getRelatedSpecs() != null) {
                for (SpecificationRel rel : configSpec.getRelatedSpecs()) {
                    if (rel == null) {
                        continue;
                    }
                    // With validOnly, both the relation and its child must be currently valid.
                    // Otherwise any non-null child qualifies.
                    if (validOnly) {
                        if ((rel.getValidFor().isValid()) && (rel.getChild() != null)
                                && (rel.getChild().getValidFor().isValid())) {
                            relatedSpecs.add(rel.getChild());
                        }
                    } else {
                        if (rel.getChild() != null) {
                            relatedSpecs.add(rel.getChild());
                        }
                    }
                }
            }

            if (relatedSpecs != null) {
                for (Specification spec : relatedSpecs) {
                    resultConfigSpec = PersistenceHelper.makeConfigurationManager().findConfigSpec(spec,
                            configSpecType, validOnly, optionClass, optionValue);
                    if (resultConfigSpec != null) {
                        resultConfigSpecs.add(resultConfigSpec);
                    }
                }

            }

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return resultConfigSpecs;
    }

    /**
     * Only persisted, non-deleted specs are reloaded. Null, transient or deleted specs are
     * returned unchanged. A reloaded spec still lacking a config type logs a validation exception
     * naming the spec and its oid.
     */
    private InventoryConfigurationSpec retrieveWithEagerFetch(InventoryConfigurationSpec spec) throws ValidationException {

        if (spec != null && !this.isTransient(spec) && !this.isDeleted(spec)) {
            Finder f = PersistenceHelper.makeFinder();
            spec = (InventoryConfigurationSpec) f.get(InventoryConfigurationSpec.class, spec.getOid());

            if (spec.getConfigType() == null) {
                log.validationException("service.configuration.invalidConfigType", new IllegalStateException(),
                        new Object[]{spec.getName() + " " + spec.getOid(), spec.getConfigType()});
            }
        }

        return spec;
    }

    /**
     * This method returns the appropriate list of InventoryConfigurationItem objects based on the specified search criteria.
     * @param criteria search criteria
     * @return list of configuration items
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    @Override
    public List<InventoryConfigurationItem> findConfigurationItems(ConfigurationItemSearchCriteria criteria)
            throws ValidationException {
        // A null criteria logs a validation exception and returns an empty list. The finder is
        // always closed in the finally block.
        List<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
        if (criteria == null) {
            log.validationException("configuration.criteriaIsNull", new IllegalArgumentException(), new Object[0]);
            return items;
        }
        if (criteria.getConfigurationItemClass() == null) {
            log.validationException("configuration.itemClassIsNull", new IllegalArgumentException(), new Object[0]);
        }
        Finder finder = null;

        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(criteria.getConfigurationItemClass());

            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            ConfigurationType configType = criteria.getConfigurationType();

            QueryHelper.buildCriteriaItemFilter(criteria.getConfigurationItemName(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getConfigurationItemLabel(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getConfigurationVersionNumber(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getParentConfigurationItem(), filterStr, params, values);
            // The range is applied to the finder directly rather than through the filter string.
            QueryHelper.buildRange(criteria, finder);

            if (configType != null) {
                // AND is added only after an earlier clause. With a name filter the result is
                // "<name clause> AND o.configType = :pConfigType"; with no other filters it is
                // just "o.configType = :pConfigType".
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append("o.configType = :pConfigType");
                params.add("pConfigType");
                values.add(criteria.getConfigurationType());

            }

            // Ascending entityId gives a fixed order, so ranged results page consistently.
            finder.addAscendingOrdering(new String[]{"o.entityId"});
            finder.setJPQLFilter(filterStr.toString());

            // params and values are parallel lists, so the name and the value at the same index
            // form one binding. Parameters are set only when at least one exists.
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }
            Collection<InventoryConfigurationItem> results = findMatches((InventoryFinder) finder, criteria);
            items.addAll(results);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return items;
    }

    /**
     * Creates a ConfigurationItemSearchCriteria instance
     * @return the new search criteria
     */
    @Override
    public ConfigurationItemSearchCriteria makeConfigurationItemSearchCriteria() {
        return new ConfigurationItemSearchCriteriaImpl();
    }

    /**
     * De-references the entities of one or more inventory configuration items, after validating the items.
     * @param configurationItems configuration items to be released
     * @throws ValidationException
     */
    @Override
    public <E extends InventoryConfigurationItem> void dereferenceInventoryConfigurationItems(Collection<E> configurationItems)
            throws ValidationException {
        // Processing runs only if validation recorded no errors in the feedback provider.
        validateDereferenceInventoryConfigurationItems(configurationItems);
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
        processDereferenceInventoryConfigurationItems(configurationItems);
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
    }

    /**
     * References the provided entity from the given configuration item. The entity is federated (if needed)
     * so that it can be referenced by the configuration item.
     * @param item configuration item to reference the entity from.
     * @param entity entity to be referenced by the given item.
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    @Override
    public <E extends InventoryConfigurationItem> void referenceEntity(E item, ConfigurationReferenceEnabled entity)
            throws ValidationException {
        // The current business interaction is captured first because validation and processing
        // switch context. The finally block flushes and restores it even after an early return on
        // errors.
        BusinessInteraction currentBI = null;
        try {
            currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            ConfigurationReference references = null;
            // Federation runs before validation, so the checks and the reference apply to the
            // entity returned by referFederationData. A null entity skips federation and is caught
            // by the null check in validateReferenceEntity.
            if (entity != null) {
                // federate the entity
                FederationManager fm = PersistenceHelper.makeFederationManager();
                entity = (ConfigurationReferenceEnabled) fm.referFederationData(item, entity);
                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
            }
            validateReferenceEntity(item, entity);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            references = processReferenceEntity(item, entity);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
        } finally {
            flushTransaction();
            PersistenceHelper.makeBusinessInteractionManager().switchContext(currentBI, null);
        }
    }

    /**
     * Only a non-referenceable entity type or a configuration version status error stops
     * validation early. The option type, spec match, DISCONNECT and existing-reference checks all
     * run, so several errors can be logged in one call.
     */
    protected <E extends InventoryConfigurationItem> void validateReferenceEntity(E item,
            ConfigurationReferenceEnabled entity) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", new Object[] { "validating Entity reference" });
        }
        Utils.checkNull(entity, log, "", new Object[] { "resource == null" });
        Utils.checkNull(item, log, "", new Object[] { "configuration item == null" });

        // The non-referenceable list is checked against the entity's registered interface, not its
        // implementation class.
        Class referencableResourceInterface = typeRegistry.interfaceFor(entity.getClass());
        if (typeRegistry.getChildNotReferenceableList().contains(referencableResourceInterface)) {
            log.validationError("configuration.resourceNotReferencable",
                    new Object[]{referencableResourceInterface.getName()});
            return;
        }
        validateConfigurationVersionStatus(item);
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        if (!ConfigItemOptionType.REFERENCE.equals(item.getConfigItemOptionType())) {
            log.validationError("configuration.configItemTypeNotReference", new Object[]{item.getLabel(),
                item.getConfigItemOptionType()});
        }

        Set<InventoryConfigSpecOption> options = null;
        options = item.getConfigSpec().getOptions();
        Iterator optionIterator = options.iterator();
        boolean found = false;
        while (optionIterator.hasNext()) {
            InventoryConfigSpecOption option = (InventoryConfigSpecOption) optionIterator.next();
            if (!(option instanceof SpecInventoryConfigSpecOption)) {
                continue;
            }

            SpecInventoryConfigSpecOption specOption = (SpecInventoryConfigSpecOption) option;
            // Each spec option is connected before its specification is read.
            specOption = (SpecInventoryConfigSpecOption) connect(specOption);
            Specification itemSpec = specOption.getSpecification();

            Specification resourceSpec = entity.getSpecification();
            // An entity is accepted only if its specification equals the specification of at least
            // one spec option on the item's config spec. Options without a specification never
            // match.
            if ((itemSpec != null) && itemSpec.equals(resourceSpec)) {
                found = true;
                break;
            }
        }
        if (!found) {
            log.validationError("resource.invalidResourceSpec", new Object[0]);
        }

        item = (E) item.connect();

        InventoryConfigurationVersion icv = item.getConfiguration();
        if (item.getReference() instanceof ConfigurationReference) {
            ConfigurationReference reference = (ConfigurationReference) item.getReference();
            if ((item != null) && (item.getConfiguration() != null)) {
                if (ConfigurationAction.DISCONNECT.equals(item.getConfiguration().getAction())) {
                    log.validationError("service.assgnmtnotallowedduetodisconnect", new Object[]{entity.getDisplayInfo(),
                        MessageResource.getMessage("status." + ConfigurationAction.DISCONNECT.getValueAsString(),
                        new Object[0])});
                }
            }

            // This switch is not undone here, so after validation the context stays on the item's
            // configuration. referenceEntity switches back in its finally block.
            PersistenceHelper.makeBusinessInteractionManager().switchContext(icv, null);
            if (reference != null) {
                if (ConfigurationReferenceState.REFERENCED.equals(reference.getAdminState())
                        || ConfigurationReferenceState.PENDING_REFERENCE.equals(reference.getAdminState())) {
                    //the configuration item already holds a referenced or pending reference.
                    log.validationError("configuration.alreadyReferencedOnConfigItem", new Object[]{item.getName()});
                }
            }
        }

        // Availability is checked under the item's own business interaction, and the interaction
        // active before that is switched back in afterwards.
        if (entity instanceof LifeCycleManaged) {
            BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            BusinessInteractionManager bim = PersistenceHelper.makeBusinessInteractionManager();
            bim.switchContext(item.getBusinessInteraction(), null);
            validateAvailabilityForReference((LifeCycleManaged) entity);
            bim.switchContext(bi, null);

            BusinessInteractionUtils.validateEffectiveDate(icv, (ConsumableResource) entity);
        }
    }

    /**
     * Creates the reference under the item's configuration context, attaches it to the item or to
     * a new dependent item, sets the ADD action and the referencing configurable, and returns the
     * reference. Returns null when errors were recorded.
     */
    protected <E extends InventoryConfigurationItem> ConfigurationReference processReferenceEntity(E item,
            ConfigurationReferenceEnabled entity)
            throws ValidationException {
        InventoryConfigurationVersion entityConfVersion = item.getConfiguration();
        Configurable configurable = entityConfVersion.getConfigurable();
        BusinessInteraction currentBI = null;
        ConfigurationReference reference = null;
        BusinessInteractionManager biMgr = null;

        try {
            biMgr = PersistenceHelper.makeBusinessInteractionManager();
            entity = (ConfigurationReferenceEnabled) connect(entity);
            currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            InventoryConfigurationItem configItem = item;

            //We will  now switch the context to the item's configuration
            InventoryConfigurationVersion itemVersion = configItem.getConfiguration();
            // This is an identity comparison, so the switch is skipped only when the item's
            // version is already the current context object.
            if (currentBI != itemVersion) {
                biMgr.switchContext(itemVersion, null);
            }

            //create a reference
            reference = makeReference(entity);

            //switch the context back to the item's configuration
            biMgr.switchContext(itemVersion, null);
            boolean isPendingUnreference = false;
            if (reference != null) {
                // If the item has no to-entity, the flag stays false and the reference goes on the
                // reloaded item itself.
                if (item.getToEntity() != null) {
                    ConfigurationReferenceState referenceState = ((ConfigurationReference) configItem.getToEntity()).getAdminState();
                    if (ConfigurationReferenceState.PENDING_UNREFERENCE.equals(referenceState)) {
                        isPendingUnreference = true;
                    } else {
                        isPendingUnreference = false;
                    }
                }

                // A reference still pending unreference occupies the item, so the new reference
                // goes on a freshly created related item linked as the item's dependent child.
                if (isPendingUnreference) {
                    /* The item's current reference is pending unreference, so the new reference is set on
                     * a new related configuration item instead, which becomes the dependent child
                     * configuration item of the reloaded item.
                     */

                    //Clear the context before the item is loaded again.
                    currentBI = null;
                    // From here on currentBI no longer holds the caller's interaction: it ends as
                    // the related version or null, and the finally block switches to that value.
                    // referenceEntity restores the original interaction afterwards.
                    biMgr.switchContext(currentBI, null);
                    configItem = (InventoryConfigurationItem) getObjectById(item.getOid());
                    InventoryConfigurationItem relatedConfigItem = createRelatedConfigurationItem(null, configItem.getConfigSpec(), 1, configItem.getConfiguration());
                    configItem.setDepChildConfigItem(relatedConfigItem);
                    if (relatedConfigItem != null) {
                        // The related item shares the original item's configItemId, so both
                        // represent the same logical configuration item.
                        relatedConfigItem.setConfigItemId(configItem.getConfigItemId());
                        InventoryConfigurationVersion relatedVersion = relatedConfigItem.getConfiguration();

                        /* Switch the context to the configuration of the related configuration item.
                         */
                        if ((relatedVersion != null) && (currentBI != relatedVersion)) {
                            currentBI = relatedVersion;
                            biMgr.switchContext(relatedVersion, null);
                        }
                    }
                    try {
                        relatedConfigItem.setToEntity(reference);
                        relatedConfigItem.setReference(reference);
                    } catch (Exception e) {
                        log.error("", e, new Object[0]);
                    }
                } else {
                    // The item is reloaded by oid so the setters apply to the instance loaded in
                    // the current context, not to the caller's copy.
                    configItem = (InventoryConfigurationItem) getObjectById(item.getOid());
                    try {
                        configItem.setToEntity(reference);
                        configItem.setReference(reference);
                    } catch (Exception e) {
                        log.error("", e, new Object[0]);
                    }
                }
            }
            // Errors caught and logged by the setters above also end here with null, before any
            // update.
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            try {
                // In the pending-unreference branch configItem is the reloaded original item, not
                // the new related item, so ADD is set on the original and the related item only
                // receives the reference.
                configItem.setAction(BusinessInteractionItemAction.ADD);
                reference.setReferencedBy(configurable);
                updateEntity(configItem, false);
            } catch (Exception e) {
                log.error("", e, new Object[0]);
            }
        } finally {
            //switch the context back.
            biMgr.switchContext(currentBI, null);
            RequestPolicyHelper.checkPolicy();
        }
        return reference;
    }
}
