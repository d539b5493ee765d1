package oracle.communications.inventory.api.configuration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Place;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Creates configuration versions and items for configurable entities. The three-argument path
 * builds a first version (action NEW) from a configuration spec. The two-argument path clones the
 * last completed version (action CHANGE). Each path pairs a validate method with a process method.
 */
public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl implements BaseConfigurationManager, TaggableEntityHandler {

    private static Log log;

    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

    /**
     * Shared by every instance because it is static; the concurrent map tolerates access from many
     * request threads.
     */
    private static ConcurrentHashMap<Long, List<List<Long>>> configSpecDataCache;

    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;

    static {
        ajc$preClinit();
        log = LogFactory.getLog(BaseConfigurationManagerImpl.class);
        configSpecDataCache = new ConcurrentHashMap<>();
    }

    @Override
    public <E extends InventoryConfigurationVersion> E makeConfigurationVersion(Configurable configurableEntity) throws ValidationException {
        Utils.checkNull(configurableEntity, log, "", "configurableEntity == null");
        E configurationVersion = null;
        try {
            // Resolve the concrete version class registered for the entity's configuration type.
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(((Object) configurableEntity).getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityVersionClass = cd.getVersionClass();
            Class concreteEntityVersionClass = typeRegistry.classFor(entityVersionClass);
            // Only instantiation and access failures are caught. They are logged and the method
            // returns null, so callers must handle a null version.
            configurationVersion = (E) concreteEntityVersionClass.newInstance();
            // The version id is cleared here and assigned later by setDefaultVersionProperties.
            configurationVersion.setVersionId(null);
        } catch (InstantiationException e) {
            log.validationError(" ", e);
            return configurationVersion;
        } catch (IllegalAccessException e) {
            log.validationError(" ", e);
            return configurationVersion;
        } finally {
            // The policy check runs on every exit path, including the caught failures and any
            // exception thrown by the registry lookups.
            RequestPolicyHelper.checkPolicy();
        }
        return configurationVersion;
    }

    @Override
    public <E extends InventoryConfigurationItem> E makeConfigurationItem(Configurable configurableEntity) throws ValidationException {
        Utils.checkNull(configurableEntity, log, "", "configurableEntity == null");
        E configItem = null;
        try {
            // Resolve the concrete item class registered for the entity's configuration type.
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(((Object) configurableEntity).getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityItemClass = cd.getItemClass();
            Class concreteEntityItemClass = typeRegistry.classFor(entityItemClass);
            // Only instantiation and access failures are caught, and they return null. Any other
            // failure propagates after the policy check.
            configItem = (E) concreteEntityItemClass.newInstance();
        } catch (InstantiationException e) {
            log.validationError(" ", e);
            return configItem;
        } catch (IllegalAccessException e) {
            log.validationError(" ", e);
            return configItem;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        return configItem;
    }

    @Override
    public InventoryConfigurationVersion createConfigurationVersion(Configurable configurableEntity, InventoryConfigurationVersion configuration, InventoryConfigurationSpec configSpec) throws ValidationException {
        Configurable configurable = configurableEntity;
        InventoryConfigurationVersion version = configuration;
        InventoryConfigurationSpec spec = configSpec;
        JoinPoint.StaticPart part = ajc$tjp_0;
        Object[] os = new Object[3];
        os[0] = configurable;
        os[1] = version;
        os[2] = spec;
        // The body runs through the spec based argument extension advice.
        JoinPoint point = Factory.makeJP(part, this, this, os);
        return (InventoryConfigurationVersion) createConfigurationVersion_aroundBody1$advice(this, configurable, version, spec, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_0);
    }

    protected void validateCreateConfigurationVersion(Configurable configurableEntity,  InventoryConfigurationVersion configuration, InventoryConfigurationSpec configSpec) throws ValidationException {
        Utils.checkNull(configurableEntity, log, "", "configurableEntity == null");

        // Verify that the inventory state of the device is not END_OF_LIFE.
        InventoryState inventoryState = null;
        if (configurableEntity instanceof LogicalDevice) {
            inventoryState = ((LogicalDevice) configurableEntity).getAdminState();
        } else if (configurableEntity instanceof LogicalDeviceAccount) {
            inventoryState = ((LogicalDeviceAccount) configurableEntity).getAdminState();
        } else if (configurableEntity instanceof Network) {
            inventoryState = ((Network) configurableEntity).getAdminState();
        } else if(configurableEntity instanceof Pipe) {
            inventoryState = ((Pipe) configurableEntity).getAdminState();
        } else if(configurableEntity instanceof FlowInterface) {
            inventoryState = ((FlowInterface) configurableEntity).getAdminState();
        }
        if ((inventoryState != null) && (inventoryState.equals(InventoryState.END_OF_LIFE))) {
            // Pipe and FlowInterface are checked here as well as devices, accounts and networks.
            // The "DAO" suffix is stripped so the message shows the entity type name.
            log.validationException("configuration.createError.EndOfLifeEntity", new IllegalArgumentException(), configurableEntity.getEntityClass().replace("DAO", ""));
        }

        // can not create a config for an entity in PENDING_INSTALL outside a valid context
        if ((inventoryState!=null) && (inventoryState.equals(InventoryState.PENDING_INSTALL)) && !isValidContext((Versioned)configurableEntity, false)){
            BusinessInteraction installingBI = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned)configurableEntity);
            log.error("configuration.configCreateInvalidContext",
                    EntityUtils.getEntityDisplayInfo(installingBI));
            return;
        }

        // Business interaction restriction
        BusinessInteraction inBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction() ;
        // Services and places cannot get a first configuration while a business interaction is set
        // in the user environment.
        if((configurableEntity instanceof Service || configurableEntity instanceof Place ) && inBI != null ){
            log.validationException("configuration.biContext.notAllowed", new IllegalArgumentException()) ;
        }

        // 1. cannot create a configuration when one is in progress.
        String entityName = getEntityName(configurableEntity);
        InventoryConfigurationVersion completedConfiguration = null;
        InventoryConfigurationVersion inProgressConfiguration = null;

        // The cast requires getConfigurations() to return an ArrayList; any other List type fails
        // with ClassCastException.
        ArrayList<? extends InventoryConfigurationVersion> configurations = (ArrayList<? extends InventoryConfigurationVersion>) configurableEntity.getConfigurations();

        // A completed version is recorded only if it comes before the first in-progress one. If
        // both exist, the in-progress rejection is the one reported.
        for (int i = 0; i < configurations.size(); i++) {
            if (configurations.get(i).getAdminState() == BusinessInteractionState.IN_PROGRESS) {
                inProgressConfiguration = configurations.get(i);
                break; // can only have one in progress at a time
            } else if (configurations.get(i).getAdminState() == BusinessInteractionState.COMPLETED) {
                completedConfiguration = configurations.get(i);
            }
        }

        if (inProgressConfiguration != null) {
            log.validationException("configuration.InProgressExists", new IllegalArgumentException(), configurableEntity.getDisplayInfo(), inProgressConfiguration.getVersionNumber());
        }

        // check for the existence of any completed configurations
        if (completedConfiguration != null) {
            log.validationException("configuration.completedConfigurationExists", new IllegalArgumentException(),
                    configurableEntity.getDisplayInfo(), completedConfiguration.getVersionNumber());
        }

        // without an input spec there is nothing more to validate
        if (configSpec == null) {
            return;
        }

        // 1. The input configuration specification must be a child of the specification of the underlying entity.
        Specification entitySpec = configurableEntity.getSpecification();
        boolean specFound = false;
        Collection<SpecificationRel> specRels = entitySpec.getRelatedSpecs();
        // There is no break, so every relationship is scanned; a match on any child spec is
        // enough.
        for (SpecificationRel specRel : specRels) {
            if (specRel.getChild().equals(configSpec)) {
                specFound = true;
            }
        }
        if (specFound == false) {
            log.validationError("configuration.InputSpecNotValid", configSpec.getName(), configurableEntity.getSpecification().getName(), configurableEntity.getDisplayInfo());
        }

        // 2. The input spec must be currently ACTIVE to be used to create a configuration.
        SpecManager sMgr = PersistenceHelper.makeSpecManager();
        if (!sMgr.isSpecificationActive(configSpec)) {
            log.validationException("configuration.createError.inactiveConfigurationSpec", new IllegalArgumentException(), configSpec.getName(), entityName);
        }

        // 3. Reject an input spec whose end date is set and later than the current date.
        AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();
        if (assgnMgr.endDateSet(configSpec.getValidFor().getEndDate()) && Utils.earlierThan(Utils.getCurrentDateTime(), configSpec.getValidFor().getEndDate())) {
            log.validationException("configuration.createError.endDateSpec", new IllegalArgumentException(), configSpec.getName(), configSpec.getValidFor().getEndDate(), entityName);
        }
    }

    protected InventoryConfigurationVersion processCreateConfigurationVersion(Configurable configurableEntity, InventoryConfigurationVersion configuration, InventoryConfigurationSpec configSpec) throws ValidationException {
        InventoryConfigurationVersion entityConfiguration = null;
        // Create the version.
        entityConfiguration = makeConfigurationVersion(configurableEntity);


        entityConfiguration.setAction(ConfigurationAction.NEW);

        // Runs before persisting so createEntity finds a name already set and only needs to assign
        // the id. The version number is computed from the configurations present before this one
        // is added.
        setDefaultVersionProperties(configurableEntity, entityConfiguration, configuration);

        // Persist and set the ICV's id
        entityConfiguration = createEntity(entityConfiguration);
        // Now set the default state of the configuration to in process.
        entityConfiguration.setAdminState(BusinessInteractionState.IN_PROGRESS);

        // Create the configuration item.
        InventoryConfigurationItem configItem = makeConfigurationItem(configurableEntity);
        // Persisting first gives the item its entity id, which is then copied into the config item
        // id.
        configItem = createEntity(configItem);
        configItem.setConfiguration(entityConfiguration);
        configItem.setConfigSpec(configSpec);
        configItem.setConfigType(ConfigurationType.CONFIG);
        // This is the root item of the configuration, so it has no parent.
        configItem.setParentConfigItem(null);
        configItem.setConfigItemId(configItem.getEntityId());

        CharacteristicManager characteristicManager = PersistenceHelper.makeCharacteristicManager();

        // Initialize characteristics and default items,
        // only if a spec has been provided in the input
        if (configSpec != null) {
            characteristicManager.init((CharacteristicExtensible) configItem, configSpec);
            addDefaultConfigurationItems(entityConfiguration, configSpec);
        }

        return entityConfiguration;
    }

    @Override
    public InventoryConfigurationVersion createConfigurationVersion(Configurable configurableEntity, InventoryConfigurationVersion configuration) throws ValidationException {
        Configurable configurable = configurableEntity;
        InventoryConfigurationVersion version = configuration;
        // The body runs through the spec based argument extension advice.
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, configurable, version);
        return (InventoryConfigurationVersion) createConfigurationVersion_aroundBody3$advice(this, configurable, version, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_1);
    }

    protected void associateConfigVersionToBi(BusinessInteraction bi, InventoryConfigurationVersion icv) throws ValidationException{
        // A configuration version is itself a business interaction, so it is never associated to
        // itself. The BI's effective date is copied onto the version before the association is
        // made.
        if (bi != null && !(bi instanceof InventoryConfigurationVersion)) {
            icv.setEffDate(bi.getEffDate());
            PersistenceHelper.makeBusinessInteractionManager().associateBusinessInteractionToConfigVersions(bi, Collections.singletonList(icv));
        }
    }

    protected void validateCreateConfigurationVersion(Configurable configurableEntity,  InventoryConfigurationVersion configuration) throws ValidationException {
        Utils.checkNull(configurableEntity, log, "", "configurableEntity == null");

        // Verify that the inventory state of the device is not END_OF_LIFE.
        InventoryState inventoryState = null;
        if (configurableEntity instanceof LogicalDevice) {
            inventoryState = ((LogicalDevice) configurableEntity).getAdminState();
        }
        else if (configurableEntity instanceof LogicalDeviceAccount) {
            inventoryState = ((LogicalDeviceAccount) configurableEntity).getAdminState();
        }
        else if (configurableEntity instanceof Network) {
            inventoryState = ((Network) configurableEntity).getAdminState();
        }
        if ((inventoryState != null) && (inventoryState.equals(InventoryState.END_OF_LIFE))){
            // Unlike the three-argument overload, this check covers only devices, accounts and
            // networks, and it logs through error rather than validationException.
            log.error("configuration.createError.EndOfLifeEntity", configurableEntity.getEntityClass().replace("DAO", ""));
        }


        // 1. Cannot create a configuration when one is in progress.
        InventoryConfigurationVersion inProgressConfiguration = null;

        ArrayList<? extends InventoryConfigurationVersion> configurations = (ArrayList<? extends InventoryConfigurationVersion>) configurableEntity.getConfigurations();
        // A null or empty configuration list means no version is in progress. The
        // completed-version check below then decides.
        if (!Utils.isEmpty(configurations)) {
            for (InventoryConfigurationVersion version : configurations) {
                if (version.getAdminState() == BusinessInteractionState.IN_PROGRESS) {
                    inProgressConfiguration = version;
                    break;
                }
            }
        }
        if (inProgressConfiguration != null) {
            log.validationException("configuration.InProgressExists", new IllegalArgumentException(), configurableEntity.getDisplayInfo(), inProgressConfiguration.getVersionNumber());
        }

        // 2. There must exist a completed configuration.
        InventoryConfigurationVersion prevConfiguration = getLastCompletedVersion(configurableEntity);
        if (prevConfiguration == null) {
            log.validationException("configuration.noCompletedConfiguration" , new IllegalArgumentException(), configurableEntity.getDisplayInfo());
        }

        // Business interaction restriction
        BusinessInteraction inBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction() ;
        // Only places are restricted here; services may change configuration inside a business
        // interaction.
        if(configurableEntity instanceof Place && inBI != null ){
            log.validationException("configuration.biContext.notAllowed", new IllegalArgumentException()) ;
        }

    }

    protected InventoryConfigurationVersion processCreateConfigurationVersion(Configurable configurableEntity, InventoryConfigurationVersion configuration) throws ValidationException {
        // Clone the most recent configuration as the basis of the new configuration.
        InventoryConfigurationVersion previousConfiguration = getLastCompletedVersion(configurableEntity);

        // The clone becomes the new version. Its link to the source is kept through
        // previousConfiguration.
        InventoryConfigurationVersion newConfiguration = cloneConfiguration(previousConfiguration);
        // Set the default version properties.
        newConfiguration.setAction(ConfigurationAction.CHANGE);
        newConfiguration.setPreviousConfiguration(previousConfiguration);

        // A requested start date is only checked when one is given. Without one,
        // setDefaultVersionProperties uses the current time.
        if(configuration != null && configuration.getEffDate() != null) {
            String entityName = configurableEntity.getEntityType().getSimpleName();
            // Lower-cases the first letter for the message, e.g. "LogicalDevice" becomes
            // "logicalDevice".
            String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
            Date previousDate = previousConfiguration.getEffDate();
            Date configStartDate = configuration.getEffDate();
            // A start date earlier than the previous version's effective date is rejected. The
            // method returns null before anything is persisted.
            if (Utils.earlierThan(configStartDate, previousDate)) {
                log.error("configuration.invalidConfigurationStartDate" , configStartDate, updatedEntityName);
                return null;
            }
        }
        setDefaultVersionProperties(configurableEntity, newConfiguration, configuration);
        // Persist the new configuration.
        newConfiguration = (InventoryConfigurationVersion) createEntity(newConfiguration);

        return newConfiguration;
    }

    private void setDefaultName(Configurable configurableEntity, InventoryConfigurationVersion newConfiguration, InventoryConfigurationVersion inputVersion) {
        // A name on the input version always wins over the generated default.
        if (inputVersion != null && inputVersion.getName() != null) {
            newConfiguration.setName(inputVersion.getName());
        } else {
            // Set default version name to "entity name (or id) - version number"
            if (configurableEntity.getName() != null) {
                // For example, an entity named "Router1" getting version 3 produces "Router1 - 3".
                // The id is used only when the entity has no name.
                newConfiguration.setName(configurableEntity.getName() + " - " + newConfiguration.getVersionNumber());
            } else {
                newConfiguration.setName(configurableEntity.getId() + " - " + newConfiguration.getVersionNumber());
            }
        }
    }

    /**
     * Sets default values for version, props.
     *
     * @param configurableEntity
     * @param newConfiguration
     * @param inputVersion
     */
    private void setDefaultVersionProperties(Configurable configurableEntity, InventoryConfigurationVersion newConfiguration, InventoryConfigurationVersion inputVersion) {
        // Determine the next version number.
        int nextVersionNumber = 1;
        // After sorting, the first entry is treated as the latest version. For example, existing
        // versions 1, 2 and 3 give 4; no configurations give 1.
        if(configurableEntity.getConfigurations() != null && configurableEntity.getConfigurations().size() > 0) {
            configurableEntity.sortConfigurations();
            nextVersionNumber = ((InventoryConfigurationVersion) configurableEntity.getConfigurations().get(0)).getVersionNumber() + 1;
        }
        newConfiguration.setVersionNumber(nextVersionNumber);
        newConfiguration.setConfigurable(configurableEntity);
        // The version inherits the entity's end date, not the input version's.
        newConfiguration.getValidFor().setEndDate(configurableEntity.getValidFor().getEndDate());
        newConfiguration.setAdminState(BusinessInteractionState.IN_PROGRESS);

        if (inputVersion != null) {
            setDefaultName(configurableEntity, newConfiguration, inputVersion);
            // The version id and effective date come from the input as given, even when they are
            // null.
            newConfiguration.setVersionId(inputVersion.getVersionId());
            newConfiguration.setEffDate(inputVersion.getEffDate());
        } else {
            setDefaultName(configurableEntity, newConfiguration, null);
            // Without an input, the generated name doubles as the version id.
            newConfiguration.setVersionId(newConfiguration.getName());
            // Default current date.
            newConfiguration.setEffDate(Utils.getCurrentDateTime());
        }
    }


    private String getEntityName(Configurable configurableEntity) {
        String entityName = configurableEntity.getEntityType().getSimpleName();
        // Lower-cases only the first character, e.g. "Network" becomes "network".
        String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
        return updatedEntityName;
    }

    private String getVersionName(InventoryConfigurationVersion version) {
        return getEntityName(version.getConfigurable());
    }

    /**
     * Create and persist an entity instance.
     */
    private InventoryConfigurationVersion createEntity(InventoryConfigurationVersion entity) throws ValidationException {
        InventoryConfigurationVersion entityConfigurationVersion = null;

        Finder finder;

        finder = PersistenceHelper.makeFinder();

        try {
            // The id is assigned only when absent, so an id already on the entity is kept.
            if(entity.getId() == null) {
                entity.setId(getEntityConfigurationVersionId(entity));
            }

            if(entity.getName() == null) {
                // The name falls back to the id when still unset.
                entity.setName(entity.getId());
            }
            // If a business interaction with the specified id already exists then return null.
            Collection bis = finder.find(BusinessInteraction.class, "o.id = :idParam", new String[] { "idParam" }, new Object[] { entity.getId() });
            if (bis.size() > 0) {
                log.error("configuration.configAlreadyExists", (Object)entity.getId(), entity.getConfigurable().getId() + "-" + entity.getId(), getVersionName(entity));
                return null;
            }
            BusinessInteractionManager biMgr=PersistenceHelper.makeBusinessInteractionManager();
            Collection<BusinessInteraction> entities = new ArrayList<BusinessInteraction>(1);
            entities.add(entity);

            entities = biMgr.createBusinessInteractions(entities) ;
            if (entities != null && entities.size() > 0) {
                // After creation, the context switches to the newly created version.
                PersistenceHelper.makeBusinessInteractionManager().switchContext(entities.iterator().next() , null);
            }
            entityConfigurationVersion = (InventoryConfigurationVersion)entities.iterator().next();

            entityConfigurationVersion.setAdminState(BusinessInteractionState.IN_PROGRESS);
        } finally {
            // The finder is closed on every exit, including the early duplicate return.
            if (finder != null) {
                finder.close();
            }
        }

        return entityConfigurationVersion;
    }
}
