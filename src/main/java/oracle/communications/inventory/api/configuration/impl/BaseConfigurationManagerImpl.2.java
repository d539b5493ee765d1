package oracle.communications.inventory.api.configuration.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl implements BaseConfigurationManager, TaggableEntityHandler {
    private static Log log;
    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
    /**
     * Keyed by root config spec entity id. Each row is [child, parent, level, min] from
     * specificationrel, and an empty list means the spec has no default children. It is static, so
     * every manager instance shares it. Entries are only ever added here.
     */
    private static ConcurrentHashMap<Long, List<List<Long>>> configSpecDataCache;

    private String getEntityConfigurationVersionId(InventoryConfigurationVersion entity) throws ValidationException {
        if (entity != null && entity.getConfigurable() != null) {
            // Two-letter prefix of the entity type's simple name, then the entity id, then the
            // version number. For example, type Pipe, id 42 and version 3 give "Pi_42_3". A simple
            // name shorter than two characters throws StringIndexOutOfBoundsException.
            return (entity.getConfigurable().getEntityType().getSimpleName().substring(0,2) + "_" + entity.getConfigurable().getId() +
                    "_" + entity.getVersionNumber());
        }
        return null;
    }

    /*
     * Creates all config items; config items of the root config spec are
     * children of the root config item. For each child config spec
     * instantiate the config items defined by the minimum attribute under
     * each current root config item.
     */
    private void addDefaultConfigurationItems(InventoryConfigurationVersion configuration, InventoryConfigurationSpec configSpec) throws ValidationException {
        InventoryConfigurationItem configItem = configuration.getConfigItemTypeConfig();
        addDefaultConfigurationItems(configuration, configItem);
    }

    private Collection<InventoryConfigurationItem> addDefaultConfigurationItems(InventoryConfigurationVersion configuration, InventoryConfigurationItem configItem) throws ValidationException {
        Utils.checkNull(configuration, log, "", new Object[]{"configuration == null"});
        Utils.checkNull(configItem, log, "", new Object[]{"configItem == null"});
        Finder finder = null;
        try {
            InventoryConfigurationSpec inventoryConfigurationSpec = configItem.getConfigSpec();
            Long temp = inventoryConfigurationSpec.getEntityId();

            List<List<Long>> configSpecs = null;
            configSpecs = configSpecDataCache.get(temp);
            if (configSpecs == null) {
                configSpecs = new ArrayList<List<Long>>();
                finder = PersistenceHelper.makeFinder();
                // The CONNECT BY walk starts at rows whose parent is the root spec and follows
                // child links depth first, keeping only links with a minimum above zero and
                // skipping self-links. Siblings are ordered by orderingroup. Every parent spec
                // therefore comes before its children, and the loop below depends on that when it
                // looks up ciMap.get(parent).
                String sqlString = "select " +
                        "  child, parent, level, parentstochildmin " +
                        "from " +
                        "     specificationrel " +
                        "where " +
                        " level > 0 " +
                        "start with " +
                        "parent = ? and parentstochildmin > 0 " +
                        "CONNECT BY  " +
                        " prior child =  parent and child <>  parent and parentstochildmin > 0 " +
                        "order SIBLINGS by orderingroup Asc ";

                finder.addParameter(Integer.valueOf(1), temp);
                Collection results = finder.findByNativeSQL(sqlString);
                if (Utils.isEmpty(results)) {
                    // The empty result is cached so later calls for this spec return at once
                    // without querying again.
                    configSpecDataCache.put(temp, configSpecs);
                    return new ArrayList<InventoryConfigurationItem>();
                }

                Iterator itr = results.iterator();
                while (itr.hasNext()) {
                    // Numeric columns come back as BigDecimal. Positions follow the select list:
                    // child, parent, level, min. Only positions 0, 1 and 3 are read later.
                    Object[] data = (Object[]) itr.next();
                    List<Long> configSpecData = new ArrayList<Long>();
                    configSpecData.add(((BigDecimal) data[0]).longValue());
                    configSpecData.add(((BigDecimal) data[1]).longValue());
                    configSpecData.add(((BigDecimal) data[2]).longValue());
                    configSpecData.add(((BigDecimal) data[3]).longValue());
                    configSpecs.add(configSpecData);
                }
                // The list is published only after it is complete. Two threads that miss together
                // both run the query, and the last put wins with the same content.
                configSpecDataCache.put(temp, configSpecs);
            } else if (configSpecs.size() == 0) {
                // A cached empty list means there is nothing to create.
                return new ArrayList<InventoryConfigurationItem>();
            }

            // Maps each spec id to the items created for it, seeded with the root item.
            Map<Long, List<InventoryConfigurationItem>> ciMap = new HashMap<Long, List<InventoryConfigurationItem>>();
            ArrayList<InventoryConfigurationItem> ciList = new ArrayList<InventoryConfigurationItem>();
            ciList.add(configItem);
            ciMap.put(inventoryConfigurationSpec.getEntityId(), ciList);

            List<InventoryConfigurationItem> totalAddedCiList = new ArrayList<InventoryConfigurationItem>();
            // Rows arrive parent-first, so each parent spec's items are already in ciMap when its
            // children are processed. For example, root item R, child spec A with min 2, and A's
            // child B with min 3 give 2 A items under R and 3 B items under each A. That is 8
            // items returned.
            for (List<Long> configSpecData : configSpecs) {
                long child = configSpecData.get(0);
                long parent = configSpecData.get(1);
                long min = configSpecData.get(3);

                InventoryConfigurationSpec childInventoryConfigurationSpec = (InventoryConfigurationSpec) getObjectById(InventoryConfigurationSpec.class, child);
                childInventoryConfigurationSpec = (InventoryConfigurationSpec) childInventoryConfigurationSpec.connect();

                List<InventoryConfigurationItem> parentCiList = ciMap.get(parent);

                if (parentCiList == null) {
                    log.validationException("configuration.parentInvConfigSpecNotFound", new IllegalArgumentException(), new Object[]{childInventoryConfigurationSpec.getName()});
                }

                List<InventoryConfigurationItem> childCiList = new ArrayList<InventoryConfigurationItem>();
                for (InventoryConfigurationItem parentCi : parentCiList) {
                    for (int i = 0; i < min; i++) {
                        InventoryConfigurationItem childCi = createConfigurationItem(configuration, parentCi, childInventoryConfigurationSpec);
                        childCiList.add(childCi);
                        totalAddedCiList.add(childCi);
                    }
                }
                // This replaces any earlier list for the same spec id. If a spec appears under two
                // parents, later rows see only the items made for its most recent parent.
                ciMap.put(childInventoryConfigurationSpec.getEntityId(), childCiList);
            }
            return totalAddedCiList;
        } finally {
            // The finder is only opened on a cache miss, so it may still be null here.
            if (finder != null) {
                finder.close();
            }
        }
    }

    private InventoryConfigurationItem createConfigurationItem(InventoryConfigurationVersion configuration, InventoryConfigurationItem configItem,
                                                               InventoryConfigurationSpec inventoryConfigurationSpec) throws ValidationException {
        if (inventoryConfigurationSpec != null) {
            inventoryConfigurationSpec = (InventoryConfigurationSpec) connect(inventoryConfigurationSpec);
        }
        InventoryConfigurationVersion _configuration = configuration;
        InventoryConfigurationItem _configItem = null;
        if (!isNew(_configuration)) {
            _configuration = (InventoryConfigurationVersion) connect(_configuration);
        }
        if (configItem != null) {
            _configItem = configItem;
        }
        if (_configuration != null) {
            _configuration = (InventoryConfigurationVersion) connect(_configuration);
        }
        if (_configItem != null) {
            _configItem = (InventoryConfigurationItem) connect(_configItem);
        }
        Configurable configurableEntity = configuration.getConfigurable();
        InventoryConfigurationItem childConfigItem = makeConfigurationItem(configurableEntity);
        childConfigItem = createEntity(childConfigItem);
        childConfigItem.setConfiguration(_configuration);
        // The configuration version also serves as the item's business interaction.
        childConfigItem.setBusinessInteraction(_configuration);
        childConfigItem.setConfigSpec(inventoryConfigurationSpec);
        // The spec must not be null. Its config type and name are read below whatever the check
        // above found.
        childConfigItem.setConfigType(inventoryConfigurationSpec.getConfigType());
        childConfigItem.setParentConfigItem(_configItem);
        childConfigItem.setName(inventoryConfigurationSpec.getName());
        childConfigItem.setLabel(inventoryConfigurationSpec.getName());
        // This reads the entity id, so it must come after createEntity.
        childConfigItem.setConfigItemId(childConfigItem.getEntityId());
        // Only ITEM-type specs get an action. Option types other than REFERENCE and ASSIGNMENT
        // leave the action unset.
        if (inventoryConfigurationSpec.getConfigType() == ConfigurationType.ITEM) {
            if (ConfigItemOptionType.REFERENCE.equals(inventoryConfigurationSpec.getItemOptionType())) {
                childConfigItem.setConfigAction(ConfigurationItemAction.REFERENCE);
            } else if (ConfigItemOptionType.ASSIGNMENT.equals(inventoryConfigurationSpec.getItemOptionType())) {
                childConfigItem.setConfigAction(ConfigurationItemAction.ASSIGN);
                honorAssociatedTag(childConfigItem);
            }
        }

        // Characteristics are initialised from the spec after the item has been created and
        // linked.
        getCharacteristicManager().init((CharacteristicExtensible) childConfigItem, inventoryConfigurationSpec);
        return childConfigItem;
    }

    private List<InventoryConfigurationItem> createConfigurationItem(Collection<InventoryConfigurationItem> configItems) throws ValidationException {
        Utils.checkNull(configItems, log, "", new Object[]{"configItems == null"});
        List<InventoryConfigurationItem> result = new ArrayList<InventoryConfigurationItem>();
        for (InventoryConfigurationItem configItem : configItems) {
            InventoryConfigurationItem _configItem = configItem;
            // An already persisted, detached item is reported but still handed to createEntity.
            if (isPersistent(_configItem) && isDetached(_configItem)) {
                log.validationError("", new Object[]{"configItem is already persisted " + _configItem});
            }
            try {
                result.add(createEntity(_configItem));
            } catch (Exception e) {
                log.validationError("", e, new Object[]{"error creating configItem"});
            }
        }
        return result;
    }

    private InventoryConfigurationVersion getLastCompletedVersion(Configurable configurableEntity) {
        InventoryConfigurationVersion prevConfiguration = null;
        List<InventoryConfigurationVersion> entityConfigurationVersions = null;
        Finder finder = PersistenceHelper.makeFinder();
        try {
            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            configurableEntity = (Configurable) connect(configurableEntity);
            configurableEntity.getEntityType().getSimpleName();
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityVersionClass = cd.getVersionClass();
            // The version attribute name comes from the type registry's configuration data, not
            // from the entity name.
            String updatedEntityName = cd.getAttribute();
            filterStr.setLength(0);
            filterStr.append(" o." + updatedEntityName + " = :pEntity ");
            params.add("pEntity");
            values.add(configurableEntity);
            filterStr.append(" AND o.configState= :pState ");
            params.add("pState");
            values.add(ConfigurationStatus.COMPLETED);
            finder.setResultClass(entityVersionClass);
            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            // Highest version number first, so the first match is the latest completed version.
            // The method returns null when no version is COMPLETED.
            finder.addDescendingOrdering(new String[]{"versionNumber"});
            entityConfigurationVersions = (List) finder.findMatches();
            if (!Utils.isEmpty(entityConfigurationVersions)) {
                prevConfiguration = (InventoryConfigurationVersion) entityConfigurationVersions.iterator().next();
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return prevConfiguration;
    }

    @Override
    public List<InventoryConfigurationVersion> getEntityConfigurationVersions(Configurable configurableEntity,
                                                                              BusinessInteractionState businessInteractionState) {
        List<InventoryConfigurationVersion> entityConfigurationVersions = null;
        Finder finder = PersistenceHelper.makeFinder();
        try {
            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            configurableEntity = (Configurable) connect(configurableEntity);
            String entityName = configurableEntity.getEntityType().getSimpleName();
            // Lower-camel form of the type name; for example, "LogicalDevice" gives
            // "logicalDevice". The checks below override it for types whose version attribute has
            // a different name.
            String updatedEntityName = entityName.substring(0, 1).toLowerCase() +
                    entityName.substring(1, entityName.length());
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityVersionClass = cd.getVersionClass();
            if (configurableEntity instanceof Pipe) {
                updatedEntityName = "pipe";
            } else if (configurableEntity instanceof GeographicPlace) {
                updatedEntityName = "place";
            } else if (configurableEntity instanceof FlowInterface) {
                updatedEntityName = "deviceInterface";
            } else if (configurableEntity instanceof Network) {
                updatedEntityName = "network";
            }

            filterStr.setLength(0);
            filterStr.append(" o." + updatedEntityName + " = :pEntity ");
            params.add("pEntity");
            values.add(configurableEntity);
            // A null state means versions in every admin state are returned.
            if (businessInteractionState != null) {
                filterStr.append(" AND o.adminState = :pState ");
                params.add("pState");
                values.add(businessInteractionState);
            }
            finder.setResultClass(entityVersionClass);
            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            // The most recent end date comes first.
            finder.addDescendingOrdering(new String[]{"endDate"});
            entityConfigurationVersions = (List) finder.findMatches();
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return entityConfigurationVersions;
    }

    private InventoryConfigurationVersion cloneConfiguration(InventoryConfigurationVersion entityConfiguration) throws ValidationException {
        if (entityConfiguration == null) {
            return null;
        }
        InventoryConfigurationVersion configuration = makeConfigurationVersion(entityConfiguration.getConfigurable());
        configuration.setConfigSpec(entityConfiguration.getConfigSpec());
        // The items are copied into a list before iterating, so cloning does not walk a collection
        // that may change.
        if (!Utils.isEmpty(entityConfiguration.getConfigItems())) {
            ArrayList<InventoryConfigurationItem> existingItems = new ArrayList<InventoryConfigurationItem>();
            existingItems.addAll(entityConfiguration.getConfigItems());
            for (InventoryConfigurationItem configItem : existingItems) {
                // Only CONFIG-type items start a clone here. Items beneath them are copied by the
                // recursion in cloneConfigItem.
                if ((configItem == null || configItem.getConfigType() == ConfigurationType.CONFIG)) {
                    try {
                        cloneConfigItem(configItem, configuration);
                    } catch (CloneNotSupportedException e) {
                        // A clone failure is logged and that item is left out, while the remaining
                        // items are still cloned.
                        log.error("Issues when creating a Version from Previous configuration" + e.getMessage());
                    }

                }
            }
        }
        return configuration;
    }


    protected InventoryConfigurationItem cloneConfigItem(InventoryConfigurationItem _entityConfigItem,
                                                         InventoryConfigurationVersion parentConfiguration) throws ValidationException, CloneNotSupportedException {
        InventoryConfigurationItem tempItem = null;
        boolean isTempItemEmpty = true;
        InventoryConfigurationItem entityConfigItem = null;
        Set<? extends CharValue> tempCharacteristics = null;
        // When a dependent child exists, attributes and the assignment or reference come from that
        // dependent child. Characteristics still come from the item passed in, and the children of
        // both are merged further down.
        if (_entityConfigItem.getDepChildConfigItem() == null) {
            entityConfigItem = _entityConfigItem;
            tempCharacteristics = entityConfigItem.getCharacteristics();
        } else {
            tempItem = _entityConfigItem;
            entityConfigItem = _entityConfigItem.getDepChildConfigItem();
            tempCharacteristics = tempItem.getCharacteristics();
        }
        if (entityConfigItem == null) {
            return null;
        }
        InventoryConfigurationItem configItem = makeConfigurationItem(entityConfigItem.getConfiguration().getConfigurable());
        configItem = createEntity(configItem);
        configItem.setConfigSpec(entityConfigItem.getConfigSpec());
        if (entityConfigItem.getToEntity() != null) {
            // A reference is carried only while it is REFERENCED, and an assignment only while it
            // is ASSIGNED. In any other state the clone gets no target. The same reference or
            // assignment object is attached to the clone and is marked NO_CHANGE in place.
            if (entityConfigItem.getToEntity() instanceof ConfigurationReference &&
                    ConfigurationReferenceState.REFERENCED.equals(((ConfigurationReference) entityConfigItem.getReference()).getAdminState())) {
                // Carry the existing reference over unchanged.
                try {
                    ConfigurationReference newReference = ((ConfigurationReference) entityConfigItem.getReference());
                    newReference.setActivity(Activity.NO_CHANGE);
                    configItem.setReference(newReference);
                    configItem.setVisibilityLevel(entityConfigItem.getVisibilityLevel());
                    configItem.setAction(BusinessInteractionItemAction.CHANGE);
                } catch (Exception e) {
                    log.error("", e);
                }
            } else if (entityConfigItem.getToEntity() instanceof Assignment &&
                    AssignmentState.ASSIGNED.equals(((Assignment) entityConfigItem.getAssignment()).getAdminState())) {
                // Carry the existing assignment over unchanged.
                try {
                    Assignment newAssignment = (Assignment)entityConfigItem.getAssignment();
                    newAssignment.setActivity(Activity.NO_CHANGE);
                    configItem.setAssignment(newAssignment);
                    configItem.setVisibilityLevel(entityConfigItem.getVisibilityLevel());
                    configItem.setAction(BusinessInteractionItemAction.CHANGE);
                } catch (Exception e) {
                    log.error("", e);
                }
            } else if (!(entityConfigItem.getToEntity() instanceof Assignment) &&
                    !(entityConfigItem.getToEntity() instanceof ConfigurationReference)){
                LifeCycleManaged newAssignment = (LifeCycleManaged)entityConfigItem.getToEntity();
                configItem.setToEntity((Persistent)newAssignment);
                configItem.setVisibilityLevel(entityConfigItem.getVisibilityLevel());
                configItem.setAction(BusinessInteractionItemAction.CHANGE);
            }
        }
        // The characteristic set must be a HashSet, or this cast throws ClassCastException.
        HashSet<? extends CharValue> characteristics = (HashSet) tempCharacteristics;
        HashSet<CharValue> entityci_char = new HashSet<CharValue>();
        if (characteristics != null && characteristics.size() > 0) {
            for (CharValue cvOri : characteristics) {
                CharValue cv = (CharValue) cvOri.clone();
                cv.setCharacteristicSpecification(cvOri.getCharacteristicSpecification());
                // For entity-reference characteristics, the clone stores the referenced entity's
                // OID as its value.
                if (cvOri.getCharacteristicSpecification().getIsEntityReference() == true) {
                    cv.setValue(cvOri.getReferencedEntityOID());
                }
                entityci_char.add(cv);
            }
        }

        configItem.setEntityCharacteristics(entityci_char);

        configItem.setConfiguration(parentConfiguration);
        configItem.setConfigAction(entityConfigItem.getConfigAction());
        configItem.setConfigType(entityConfigItem.getConfigType());
        configItem.setLabel(entityConfigItem.getLabel());
        configItem.setName(entityConfigItem.getName());
        // The parent is copied from the source first. For nested items, the recursive caller
        // overwrites it with the new parent clone.
        configItem.setParentConfigItem(entityConfigItem.getParentConfigItem());
        configItem.setValue(entityConfigItem.getValue());
        configItem.setBusinessInteraction(parentConfiguration);
        // The clone keeps the source's config item id, so matching items share an id across
        // versions.
        configItem.setConfigItemId(entityConfigItem.getConfigItemId());

        if (tempItem != null) {
            isTempItemEmpty = Utils.isEmpty(tempItem.getChildConfigItems());
        }

        if (!Utils.isEmpty(entityConfigItem.getChildConfigItems()) ||
                !isTempItemEmpty) {
            ArrayList<InventoryConfigurationItem> existingToItems = new ArrayList<InventoryConfigurationItem>();
            if (!Utils.isEmpty(entityConfigItem.getChildConfigItems())) {
                existingToItems.addAll(entityConfigItem.getChildConfigItems());
            }
            if (tempItem != null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
                existingToItems.addAll(tempItem.getChildConfigItems());
            }
            // Each child is cloned into the same configuration and reattached under this clone.
            for (InventoryConfigurationItem toConfigItem : existingToItems) {
                InventoryConfigurationItem ci = cloneConfigItem(toConfigItem, parentConfiguration);
                ci.setParentConfigItem(configItem);
            }
        }
        return configItem;
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.configuration.BaseConfigurationManager#updateConfiguration(Collection)
     */
    @SuppressWarnings("unchecked")
    @Override
    public <E extends InventoryConfigurationVersion> List<E> updateConfiguration(Collection<E> configurations) throws ValidationException {
        try {
            List<E> returnedEntityConfigurationVersions = new ArrayList<E>();
            if (!Utils.isEmpty(configurations)) {
                returnedEntityConfigurationVersions = new ArrayList<E>(connect(configurations));
            }
            validateUpdateConfiguration(returnedEntityConfigurationVersions);

            // Validation may record errors without throwing. In that case nothing is processed and
            // null is returned rather than a list.
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            processUpdateConfiguration(returnedEntityConfigurationVersions);
            return returnedEntityConfigurationVersions;
        } finally {
            // The policy check runs on every exit, including the null return and thrown
            // exceptions.
            RequestPolicyHelper.checkPolicy();
        }

    }
}
