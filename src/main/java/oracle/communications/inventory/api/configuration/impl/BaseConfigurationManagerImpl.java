/*
 * Manages the configuration versions and items of configurable inventory entities: it creates a
 * first version from a configuration spec with its default item tree, or clones the last completed
 * version, and then edits, deletes, assigns, unassigns, references, dereferences, validates,
 * completes and cancels. Most public entry points validate first, return when FeedbackProviderImpl
 * reports errors, then process, and run RequestPolicyHelper.checkPolicy in a finally block.
 * Several entry points pass through static advice methods, which run before, instead and after
 * extension rule sets around a static body. The state they share is the static spec-hierarchy
 * cache and the current business interaction context, which many methods switch and then restore.
 */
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
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.EthernetENNIConnectivity;
import oracle.communications.inventory.api.entity.EthernetINNIConnectivity;
import oracle.communications.inventory.api.entity.EthernetUNIConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkAccessConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import java.util.LinkedHashMap;
import oracle.communications.inventory.api.businessinteraction.impl.BusinessInteractionServiceFulfillment;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.xmlbeans.BusinessInteractionItemType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.configuration.ConfigurationItemSearchCriteria;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.ReferenceData;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceAction;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.configuration.ConfigurationReferenceSearchCriteria;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.Tag;
import oracle.communications.inventory.api.entity.TagSpecificationRel;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ReadOnlyEntityException;
import org.aspectj.runtime.internal.Conversions;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import org.aspectj.runtime.internal.AroundClosure;
import oracle.communications.inventory.api.framework.security.UserEnvironment;

/**
 * Subclasses inherit the version and item workflows, and each protected validate and process step
 * can be overridden on its own. handleCreateAndAssign and the two-argument automateConfiguration
 * are hooks that do nothing in this class.
 */
public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl implements BaseConfigurationManager, TaggableEntityHandler {

    private static Log log;

    /**
     * Maps an entity class to its registered configurable class, its interface and its concrete
     * class, and supplies the ConfigurationData (version class, item class, query attribute,
     * assignment list) and ReferenceData looked up throughout. The instance initializer further
     * down assigns it again from the same call.
     */
    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

    /**
     * Keyed by the entity id of a root configuration spec. Each value holds the rows of the
     * default-item hierarchy query as [child, parent, level, minimum] lists. An empty list is
     * stored as well, so a spec with no default children is not queried again. The field is
     * volatile because clearConfigSpecCache replaces the whole map.
     */
    private static volatile ConcurrentHashMap<Long, List<List<Long>>> configSpecDataCache;

    /**
     * Static join point parts, one for each advised public method, built once by initJoinPoints.
     * Each public wrapper joins its part with the call's arguments into a JoinPoint and hands it
     * to the matching static advice method.
     */
    private static JoinPoint.StaticPart createConfigurationVersionInventoryConfigurationSpecJoinPoint;
    private static JoinPoint.StaticPart createConfigurationVersionJoinPoint;
    private static JoinPoint.StaticPart autoAssignResourceJoinPoint;
    private static JoinPoint.StaticPart autoAllocateJoinPoint;
    private static JoinPoint.StaticPart assignResourceJoinPoint;
    private static JoinPoint.StaticPart autoAllocateInvConfigurationJoinPoint;
    private static JoinPoint.StaticPart completeConfigurationVersionJoinPoint;
    private static JoinPoint.StaticPart cancelConfigurationVersionJoinPoint;
    private static JoinPoint.StaticPart getEffectiveChildConfigurationJoinPoint;
    private static JoinPoint.StaticPart populateCustomPropertiesConsumableResourceJoinPoint;
    private static JoinPoint.StaticPart populateCustomPropertiesConfigurationReferenceEnabledJoinPoint;

    static {
        // All three steps run during class initialization, so every advised method finds its
        // static part already set before any instance exists.
        initJoinPoints();
        log = LogFactory.getLog(BaseConfigurationManagerImpl.class);
        configSpecDataCache = new ConcurrentHashMap<>();
    }

    /**
     * Builds one static part per advised public method, for the join point fields that the woven
     * methods pass to their advice.
     */
    private static void initJoinPoints() {
        // Each signature string holds, separated by dashes, the modifier value (1 is public), the
        // method name, the declaring type, the colon-separated parameter types, the parameter
        // names, the declared exceptions and the return type. The two populateCustomProperties
        // overloads differ only in their first parameter type, so each gets its own part.
        Factory factory = new Factory("BaseConfigurationManagerImpl.java", BaseConfigurationManagerImpl.class);
        createConfigurationVersionInventoryConfigurationSpecJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createConfigurationVersion-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.Configurable:oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:oracle.communications.inventory.api.entity.InventoryConfigurationSpec:-configurableEntity:configuration:configSpec:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion-"), 225);
        createConfigurationVersionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createConfigurationVersion-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.Configurable:oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-configurableEntity:configuration:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion-"), 225);
        autoAssignResourceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-autoAssignResource-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:java.util.Collection:-entityConfigurationVersion:entityConfigurationItems:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 1590);
        autoAllocateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-autoAllocate-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:oracle.communications.inventory.api.entity.common.InventoryConfigurationItem:-configVer:configItem:-oracle.communications.inventory.api.exception.ValidationException:-java.lang.Boolean-"), 1590);
        assignResourceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-assignResource-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationItem:oracle.communications.inventory.api.entity.common.ConsumableResource:java.lang.String:java.lang.String:-item:resource:reservedFor:reservedForType:-oracle.communications.inventory.api.exception.ValidationException:-oracle.communications.inventory.api.entity.common.Assignment-"), 1608);
        autoAllocateInvConfigurationJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-autoAllocateInvConfiguration-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-inventoryConfigurationVersion:-oracle.communications.inventory.api.exception.ValidationException:-void-"), 2692);
        completeConfigurationVersionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-completeConfigurationVersion-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-inventoryConfigurationVersion:-oracle.communications.inventory.api.exception.ValidationException:-boolean-"), 3792);
        cancelConfigurationVersionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-cancelConfigurationVersion-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-inventoryConfigurationVersion:-oracle.communications.inventory.api.exception.ValidationException:-boolean-"), 3804);
        getEffectiveChildConfigurationJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-getEffectiveChildConfiguration-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:oracle.communications.inventory.api.entity.common.Configurable:-parentConfiguration:assignedResource:--oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion-"), 4090);
        populateCustomPropertiesConsumableResourceJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-populateCustomProperties-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.ConsumableResource:oracle.communications.inventory.api.entity.common.InventoryConfigurationItem:oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-resource:item:inventoryConfigurationVersion:--java.util.Map-"), 4158);
        populateCustomPropertiesConfigurationReferenceEnabledJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-populateCustomProperties-oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl-oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled:oracle.communications.inventory.api.entity.common.InventoryConfigurationItem:oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-entity:item:inventoryConfigurationVersion:--java.util.Map-"), 4175);
    }

    @Override
    public <E extends InventoryConfigurationVersion> E makeConfigurationVersion(Configurable configurableEntity) throws ValidationException {
        // A null entity is reported here, before the registry lookups below dereference it.
        Utils.checkNull(configurableEntity, log, "", "configurableEntity == null");
        E configurationVersion = null;
        try {
            // Resolve the concrete version class registered for the entity's configuration type.
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            // The lookup has two steps. The runtime class is first mapped to its registered
            // configurable class and then to its interface, because the configuration map is keyed
            // by interface. The version class read from ConfigurationData is also an interface, so
            // classFor maps it to a concrete class before newInstance is called.
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityVersionClass = cd.getVersionClass();
            Class concreteEntityVersionClass = typeRegistry.classFor(entityVersionClass);
            configurationVersion = (E) concreteEntityVersionClass.newInstance();
            // The version id starts out null. setDefaultVersionProperties later copies it from the
            // input version, or from the default name when there is no input version.
            configurationVersion.setVersionId(null);
        } catch (InstantiationException e) {
            // On a reflection failure the error is reported through validationError, and the
            // method returns configurationVersion, which is still null because newInstance did not
            // complete. The finally block runs the policy check on this path as well.
            log.validationError(" ", e);
            return configurationVersion;
        } catch (IllegalAccessException e) {
            log.validationError(" ", e);
            return configurationVersion;
        } finally {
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
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            // Uses the same lookup chain as makeConfigurationVersion but reads the item class, so
            // the versions and items of one configurable type come from the same registry entry.
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityItemClass = cd.getItemClass();
            Class concreteEntityItemClass = typeRegistry.classFor(entityItemClass);
            configItem = (E) concreteEntityItemClass.newInstance();
        } catch (InstantiationException e) {
            // A failed newInstance leaves configItem null, and that null is what both catch
            // branches return after reporting the error.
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
        // The arguments are copied to locals and packed in parameter order (entity, version,
        // spec), the order the join point signature declares, so rules that read arguments by
        // position get the right ones.
        JoinPoint.StaticPart part = createConfigurationVersionInventoryConfigurationSpecJoinPoint;
        Object[] os = new Object[3];
        os[0] = configurable;
        os[1] = version;
        os[2] = spec;
        // The body runs through the spec based argument extension advice.
        JoinPoint point = Factory.makeJP(part, this, this, os);
        // The same JoinPoint is passed both as the body's join point and as the advice join point,
        // and the closure argument is null. The advice runs the extension rules around
        // createConfigurationVersionBody, which connects, validates, creates and associates the
        // new version.
        return (InventoryConfigurationVersion) createConfigurationVersionAdvice(this, configurable, version, spec, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createConfigurationVersionInventoryConfigurationSpecJoinPoint);
    }

    /**
     * Checks for creating an entity's first configuration version from a spec. Each failed check
     * is reported through the logger. The PENDING_INSTALL case is the one branch that returns on
     * its own and skips the checks after it.
     */
    protected void validateCreateConfigurationVersion(Configurable configurableEntity,  InventoryConfigurationVersion configuration, InventoryConfigurationSpec configSpec) throws ValidationException {
        Utils.checkNull(configurableEntity, log, "", "configurableEntity == null");

        // Verify that the inventory state of the device is not END_OF_LIFE.
        InventoryState inventoryState = null;
        // The admin state is read only for these five entity types. For any other configurable,
        // inventoryState stays null, so both the END_OF_LIFE check and the PENDING_INSTALL check
        // below are skipped.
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
            // The message argument is the entity class name with "DAO" removed, so a class named
            // LogicalDeviceDAO appears as LogicalDevice.
            log.validationException("configuration.createError.EndOfLifeEntity", new IllegalArgumentException(), configurableEntity.getEntityClass().replace("DAO", ""));
        }

        // can not create a config for an entity in PENDING_INSTALL outside a valid context
        if ((inventoryState!=null) && (inventoryState.equals(InventoryState.PENDING_INSTALL)) && !isValidContext((Versioned)configurableEntity, false)){
            // isValidContext is inherited. When the entity is still PENDING_INSTALL and the
            // current context is not valid for it, the error names the business interaction
            // associated with the entity, and validation ends here with only that error recorded.
            BusinessInteraction installingBI = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned)configurableEntity);
            log.error("configuration.configCreateInvalidContext",
                    EntityUtils.getEntityDisplayInfo(installingBI));
            return;
        }

        // Business interaction restriction
        BusinessInteraction inBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction() ;
        // Services and places cannot get a new version while a business interaction is the current
        // context. Other configurables are not restricted by this check.
        if((configurableEntity instanceof Service || configurableEntity instanceof Place ) && inBI != null ){
            log.validationException("configuration.biContext.notAllowed", new IllegalArgumentException()) ;
        }

        // 1. cannot create a configuration when one is in progress.
        String entityName = getEntityName(configurableEntity);
        InventoryConfigurationVersion completedConfiguration = null;
        InventoryConfigurationVersion inProgressConfiguration = null;

        List<? extends InventoryConfigurationVersion> configurations = configurableEntity.getConfigurations();

        // The scan stops at the first IN_PROGRESS version. COMPLETED versions seen before that
        // point overwrite each other, so completedConfiguration ends up as the last completed
        // version met. Either finding rejects the request.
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
            // This overload only creates an entity's first configuration. Once any version is
            // completed, the two-argument createConfigurationVersion, which clones the last
            // completed version, has to be used instead.
            log.validationException("configuration.completedConfigurationExists", new IllegalArgumentException(),
                    configurableEntity.getDisplayInfo(), completedConfiguration.getVersionNumber());
        }

        // without an input spec there is nothing more to validate
        if (configSpec == null) {
            // A null spec passes validation. processCreateConfigurationVersion then builds a
            // version and a root item with no characteristics and no default items.
            return;
        }

        // 1. The input configuration specification must be a child of the specification of the underlying entity.
        Specification entitySpec = configurableEntity.getSpecification();
        boolean specFound = false;
        Collection<SpecificationRel> specRels = entitySpec.getRelatedSpecs();
        // The input spec is accepted when it equals the child of any relation of the entity's own
        // spec. The loop does not stop at the first match.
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

        // 3. Reject an input spec whose end date is set and not later than the current date.
        AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();
        // The spec is rejected when its end date is set and the current time is not earlier than
        // that date, that is, the end date is now or already past. A spec ending tomorrow is
        // accepted; one that ended yesterday is refused.
        if (assgnMgr.endDateSet(configSpec.getValidFor().getEndDate()) && !Utils.earlierThan(Utils.getCurrentDateTime(), configSpec.getValidFor().getEndDate())) {
            log.validationException("configuration.createError.endDateSpec", new IllegalArgumentException(), configSpec.getName(), configSpec.getValidFor().getEndDate(), entityName);
        }
    }

    /**
     * Builds and persists a NEW version, then its root CONFIG item, and, when a spec is given,
     * initializes the item's characteristics and default child items. The order matters:
     * setDefaultVersionProperties has to set the configurable and version number before
     * createEntity, which derives the version id from both of them.
     */
    protected InventoryConfigurationVersion processCreateConfigurationVersion(Configurable configurableEntity, InventoryConfigurationVersion configuration, InventoryConfigurationSpec configSpec) throws ValidationException {
        InventoryConfigurationVersion entityConfiguration = null;
        // Create the version.
        entityConfiguration = makeConfigurationVersion(configurableEntity);


        entityConfiguration.setAction(ConfigurationAction.NEW);
        // The version is of the spec of its root item; a copy of the version keeps it.
        entityConfiguration.setConfigSpec(configSpec);

        // Fills in the version number, configurable, end date, state, name, version id and
        // effective date. When the caller passes a configuration, its name, version id and
        // effective date are used.
        setDefaultVersionProperties(configurableEntity, entityConfiguration, configuration);

        // Persist and set the ICV's id
        entityConfiguration = createEntity(entityConfiguration);
        // Now set the default state of the configuration to in process.
        entityConfiguration.setAdminState(BusinessInteractionState.IN_PROGRESS);

        // Create the configuration item.
        InventoryConfigurationItem configItem = makeConfigurationItem(configurableEntity);
        // The root item is persisted through the inherited createEntity overload for items. The
        // private overload in this class accepts only versions.
        configItem = createEntity(configItem);
        configItem.setConfiguration(entityConfiguration);
        configItem.setConfigSpec(configSpec);
        // The root item has type CONFIG and no parent. cloneConfiguration starts its copy from
        // CONFIG items, and addDefaultConfigurationItems finds the root through
        // getConfigItemTypeConfig.
        configItem.setConfigType(ConfigurationType.CONFIG);
        configItem.setParentConfigItem(null);
        // The item's configItemId starts as its own entity id. Cloned items copy this id, so one
        // logical item keeps the same id across versions.
        configItem.setConfigItemId(configItem.getEntityId());

        CharacteristicManager characteristicManager = PersistenceHelper.makeCharacteristicManager();

        // Initialize characteristics and default items,
        // only if a spec has been provided in the input
        if (configSpec != null) {
            characteristicManager.init((CharacteristicExtensible) configItem, configSpec);
            // Builds the default item tree under the root item, following the minimum counts in
            // the spec hierarchy.
            addDefaultConfigurationItems(entityConfiguration, configSpec);
        }

        return entityConfiguration;
    }

    @Override
    public InventoryConfigurationVersion createConfigurationVersion(Configurable configurableEntity, InventoryConfigurationVersion configuration) throws ValidationException {
        Configurable configurable = configurableEntity;
        InventoryConfigurationVersion version = configuration;
        // The body runs through the spec based argument extension advice.
        JoinPoint point = Factory.makeJP(createConfigurationVersionJoinPoint, this, this, configurable, version);
        return (InventoryConfigurationVersion) createConfigurationVersionAdvice(this, configurable, version, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createConfigurationVersionJoinPoint);
    }

    /**
     * Links a new version to the business interaction that was current before creation. A context
     * that is itself a configuration version is skipped, since createEntity makes new versions the
     * current context. The version's effective date is overwritten with the interaction's date
     * before the association is made.
     */
    protected void associateConfigVersionToBi(BusinessInteraction bi, InventoryConfigurationVersion icv) throws ValidationException{
        if (bi != null && !(bi instanceof InventoryConfigurationVersion)) {
            icv.setEffDate(bi.getEffDate());
            PersistenceHelper.makeBusinessInteractionManager().associateBusinessInteractionToConfigVersions(bi, Collections.singletonList(icv));
        }
    }

    /**
     * Checks for creating a later version by cloning. Unlike the spec overload, END_OF_LIFE is
     * checked for three entity types only, and it is reported as an error rather than a validation
     * exception.
     */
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
            log.error("configuration.createError.EndOfLifeEntity", configurableEntity.getEntityClass().replace("DAO", ""));
        }


        // 1. Cannot create a configuration when one is in progress.
        InventoryConfigurationVersion inProgressConfiguration = null;

        List<? extends InventoryConfigurationVersion> configurations = configurableEntity.getConfigurations();
        // An entity with no configurations has no version in progress, and the completed-version
        // check below then rejects it.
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
        // getLastCompletedVersion queries the store for the COMPLETED version with the highest
        // number. Without one there is nothing to clone.
        if (prevConfiguration == null) {
            log.validationException("configuration.noCompletedConfiguration" , new IllegalArgumentException(), configurableEntity.getDisplayInfo());
        }

        // Business interaction restriction
        BusinessInteraction inBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction() ;
        // Only places are refused inside a business interaction context here; services may create
        // later versions inside one.
        if(configurableEntity instanceof Place && inBI != null ){
            log.validationException("configuration.biContext.notAllowed", new IllegalArgumentException()) ;
        }

    }

    /**
     * Clones the last completed version into a CHANGE version that is linked to it as the previous
     * version, checks the requested effective date, applies defaults and persists. A requested
     * date earlier than the previous version's effective date reports an error and returns null.
     */
    protected InventoryConfigurationVersion processCreateConfigurationVersion(Configurable configurableEntity, InventoryConfigurationVersion configuration) throws ValidationException {
        // Clone the most recent configuration as the basis of the new configuration.
        InventoryConfigurationVersion previousConfiguration = getLastCompletedVersion(configurableEntity);

        InventoryConfigurationVersion newConfiguration = cloneConfiguration(previousConfiguration);
        // Set the default version properties.
        newConfiguration.setAction(ConfigurationAction.CHANGE);
        newConfiguration.setPreviousConfiguration(previousConfiguration);

        if(configuration != null && configuration.getEffDate() != null) {
            String entityName = configurableEntity.getEntityType().getSimpleName();
            // The message argument is the entity type's simple name with its first letter
            // lowercased, so LogicalDevice becomes logicalDevice.
            String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
            Date previousDate = previousConfiguration.getEffDate();
            Date configStartDate = configuration.getEffDate();
            if (Utils.earlierThan(configStartDate, previousDate)) {
                log.error("configuration.invalidConfigurationStartDate" , configStartDate, updatedEntityName);
                return null;
            }
        }
        // Defaults run after the clone, so the version number, name, id and effective date belong
        // to the new version and are not carried over from the previous one.
        setDefaultVersionProperties(configurableEntity, newConfiguration, configuration);
        // Persist the new configuration.
        newConfiguration = createEntity(newConfiguration);

        return newConfiguration;
    }

    /**
     * The name is chosen in this order: the input version's name; otherwise the entity name, " - "
     * and the version number; otherwise the entity id in place of the name. For example, an entity
     * named Core-1 at version 3 gives "Core-1 - 3".
     */
    private void setDefaultName(Configurable configurableEntity, InventoryConfigurationVersion newConfiguration, InventoryConfigurationVersion inputVersion) {
        if (inputVersion != null && inputVersion.getName() != null) {
            newConfiguration.setName(inputVersion.getName());
        } else {
            // Set default version name to "entity name (or id) - version number"
            if (configurableEntity.getName() != null) {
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
        // The next number is one more than the version number of the first configuration after
        // sortConfigurations, so that sort has to put the highest number first. Existing versions
        // 1, 2 and 3 give 4; an entity with no versions gets 1.
        if(configurableEntity.getConfigurations() != null && configurableEntity.getConfigurations().size() > 0) {
            configurableEntity.sortConfigurations();
            nextVersionNumber = ((InventoryConfigurationVersion) configurableEntity.getConfigurations().get(0)).getVersionNumber() + 1;
        }
        newConfiguration.setVersionNumber(nextVersionNumber);
        newConfiguration.setConfigurable(configurableEntity);
        // The version's end date follows the configurable's own validity end date.
        newConfiguration.getValidFor().setEndDate(configurableEntity.getValidFor().getEndDate());
        newConfiguration.setAdminState(BusinessInteractionState.IN_PROGRESS);

        // With an input version, its version id and effective date are taken as given, even when
        // they are null. Without one, the version id is the default name and the effective date is
        // the current time.
        if (inputVersion != null) {
            setDefaultName(configurableEntity, newConfiguration, inputVersion);
            newConfiguration.setVersionId(inputVersion.getVersionId());
            newConfiguration.setEffDate(inputVersion.getEffDate());
        } else {
            setDefaultName(configurableEntity, newConfiguration, null);
            newConfiguration.setVersionId(newConfiguration.getName());
            // Default current date.
            newConfiguration.setEffDate(Utils.getCurrentDateTime());
        }
    }


    /**
     * Lowercases the first letter of the entity type's simple name for use in messages, so Pipe
     * becomes pipe.
     */
    private String getEntityName(Configurable configurableEntity) {
        String entityName = configurableEntity.getEntityType().getSimpleName();
        return entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
    }

    private String getVersionName(InventoryConfigurationVersion version) {
        return getEntityName(version.getConfigurable());
    }

    /**
     * Create and persist an entity instance.
     */
    private InventoryConfigurationVersion createEntity(InventoryConfigurationVersion entity) throws ValidationException {
        // Persists a version as a business interaction. It fills in the id and name when they are
        // absent, refuses an id already used by another business interaction (reporting an error
        // and returning null), creates the version through BusinessInteractionManager, makes it
        // the current context and marks it IN_PROGRESS.
        InventoryConfigurationVersion entityConfigurationVersion = null;

        Finder finder;

        finder = PersistenceHelper.makeFinder();

        try {
            // The derived id needs the configurable and the version number, so callers set both
            // before calling this method.
            if(entity.getId() == null) {
                entity.setId(getEntityConfigurationVersionId(entity));
            }

            if(entity.getName() == null) {
                // A version with no name is named after its id.
                entity.setName(entity.getId());
            }
            // If another business interaction with the specified id already exists then return null.
            // The version itself is stored already when its cloned items reach it.
            Collection bis = finder.find(BusinessInteraction.class, "o.id = :idParam", new String[] { "idParam" }, new Object[] { entity.getId() });
            bis.remove(entity);
            if (bis.size() > 0) {
                log.error("configuration.configAlreadyExists", entity.getId(), entity.getConfigurable().getId() + "-" + entity.getId(), getVersionName(entity));
                return null;
            }
            BusinessInteractionManager biMgr=PersistenceHelper.makeBusinessInteractionManager();
            Collection<BusinessInteraction> entities = new ArrayList<BusinessInteraction>(1);
            entities.add(entity);

            // The returned collection replaces the input, and its first element is the persisted
            // version used from this point on.
            entities = biMgr.createBusinessInteractions(entities) ;
            if (entities != null && entities.size() > 0) {
                // After this switch, items created for the version are created in its context.
                // Callers such as createConfigurationVersionBody restore the original context in
                // their finally blocks.
                PersistenceHelper.makeBusinessInteractionManager().switchContext(entities.iterator().next() , null);
            }
            entityConfigurationVersion = (InventoryConfigurationVersion)entities.iterator().next();

            entityConfigurationVersion.setAdminState(BusinessInteractionState.IN_PROGRESS);
        } finally {
            // The finder is closed on every path, including the early null return.
            if (finder != null) {
                finder.close();
            }
        }

        return entityConfigurationVersion;
    }

    /**
     * Builds the version id from the first two characters of the configurable's entity type simple
     * name, its id and the version number. For example, simple name Pipe, id 123 and version 2
     * give "Pi_123_2". Returns null when the version or its configurable is missing.
     */
    private String getEntityConfigurationVersionId(InventoryConfigurationVersion entity) throws ValidationException {
        if (entity != null && entity.getConfigurable() != null) {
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
        // Starts the default item tree from the version's CONFIG root item.
        InventoryConfigurationItem configItem = configuration.getConfigItemTypeConfig();
        addDefaultConfigurationItems(configuration, configItem);
    }

    /**
     * Creates the default child items under configItem by following spec relations that have a
     * positive minimum, and returns every item it created. The spec rows come from
     * configSpecDataCache or, on a cache miss, from a hierarchical native query whose result is
     * then cached.
     */
    private Collection<InventoryConfigurationItem> addDefaultConfigurationItems(InventoryConfigurationVersion configuration, InventoryConfigurationItem configItem) throws ValidationException {
        Utils.checkNull(configuration, log, "", new Object[]{"configuration == null"});
        Utils.checkNull(configItem, log, "", new Object[]{"configItem == null"});
        Finder finder = null;
        try {
            InventoryConfigurationSpec inventoryConfigurationSpec = configItem.getConfigSpec();
            Long temp = inventoryConfigurationSpec.getEntityId();

            List<List<Long>> configSpecs = null;
            // Looks up the cache by the spec's entity id. A hit with an empty list means the spec
            // has no default children.
            configSpecs = configSpecDataCache.get(temp);
            if (configSpecs == null) {
                configSpecs = new ArrayList<List<Long>>();
                finder = PersistenceHelper.makeFinder();
                // The query walks specificationrel from the root spec down through relations whose
                // minimum is above zero, skips self relations, and orders siblings by
                // orderingroup. Each parent row comes before its children's rows, which the loop
                // below relies on.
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

                // The root spec's entity id binds the single positional parameter used in the
                // START WITH clause.
                finder.addParameter(Integer.valueOf(1), temp);
                Collection results = finder.findByNativeSQL(sqlString);
                if (Utils.isEmpty(results)) {
                    // The empty result is cached so that later calls for this spec return at once;
                    // the finally block still closes the finder.
                    configSpecDataCache.put(temp, configSpecs);
                    return new ArrayList<InventoryConfigurationItem>();
                }

                Iterator itr = results.iterator();
                while (itr.hasNext()) {
                    // The native query returns numeric columns as BigDecimal. Each row is
                    // converted to longs in select order: child, parent, level, minimum.
                    Object[] data = (Object[]) itr.next();
                    List<Long> configSpecData = new ArrayList<Long>();
                    configSpecData.add(((BigDecimal) data[0]).longValue());
                    configSpecData.add(((BigDecimal) data[1]).longValue());
                    configSpecData.add(((BigDecimal) data[2]).longValue());
                    configSpecData.add(((BigDecimal) data[3]).longValue());
                    configSpecs.add(configSpecData);
                }
                configSpecDataCache.put(temp, configSpecs);
            } else if (configSpecs.size() == 0) {
                return new ArrayList<InventoryConfigurationItem>();
            }

            // Maps a spec entity id to the items created for that spec during this call. It is
            // seeded with the given item under its own spec id, so each row can find the items of
            // its parent spec.
            Map<Long, List<InventoryConfigurationItem>> ciMap = new HashMap<Long, List<InventoryConfigurationItem>>();
            ArrayList<InventoryConfigurationItem> ciList = new ArrayList<InventoryConfigurationItem>();
            ciList.add(configItem);
            ciMap.put(inventoryConfigurationSpec.getEntityId(), ciList);

            List<InventoryConfigurationItem> totalAddedCiList = new ArrayList<InventoryConfigurationItem>();
            // Example: root spec R has child A with minimum 2, and A has child B with minimum 3,
            // giving rows (A,R) and then (B,A). Two A items go under the root item, then three B
            // items under each A item, so eight items are returned.
            for (List<Long> configSpecData : configSpecs) {
                long child = configSpecData.get(0);
                long parent = configSpecData.get(1);
                long min = configSpecData.get(3);

                InventoryConfigurationSpec childInventoryConfigurationSpec = (InventoryConfigurationSpec) getObjectById(InventoryConfigurationSpec.class, child);
                // The spec loaded by id is connected to the current persistence context before any
                // item is built from it.
                childInventoryConfigurationSpec = (InventoryConfigurationSpec) childInventoryConfigurationSpec.connect();

                List<InventoryConfigurationItem> parentCiList = ciMap.get(parent);

                // A parent spec with no items in the map means its items were not created earlier
                // in this call. This is reported as a validation exception that names the child
                // spec.
                if (parentCiList == null) {
                    log.validationException("configuration.parentInvConfigSpecNotFound", new IllegalArgumentException(), new Object[]{childInventoryConfigurationSpec.getName()});
                }

                List<InventoryConfigurationItem> childCiList = new ArrayList<InventoryConfigurationItem>();
                for (InventoryConfigurationItem parentCi : parentCiList) {
                    // The minimum number of items is created under every item of the parent spec,
                    // so counts multiply down the tree.
                    for (int i = 0; i < min; i++) {
                        InventoryConfigurationItem childCi = createConfigurationItem(configuration, parentCi, childInventoryConfigurationSpec);
                        childCiList.add(childCi);
                        totalAddedCiList.add(childCi);
                    }
                }
                // This spec's items become the parents for any later row whose parent is this
                // spec.
                ciMap.put(childInventoryConfigurationSpec.getEntityId(), childCiList);
            }
            return totalAddedCiList;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Creates and persists one item of the given spec under configItem in the given version. It
     * takes the item's type, name and label from the spec, chooses its config action from the item
     * option type, and initializes its characteristics.
     */
    private InventoryConfigurationItem createConfigurationItem(InventoryConfigurationVersion configuration, InventoryConfigurationItem configItem,
                                                               InventoryConfigurationSpec inventoryConfigurationSpec) throws ValidationException {
        if (inventoryConfigurationSpec != null) {
            inventoryConfigurationSpec = connect(inventoryConfigurationSpec);
        }
        InventoryConfigurationVersion _configuration = configuration;
        InventoryConfigurationItem _configItem = null;
        // A version that is not new is connected to the current persistence context. The parent
        // item and the spec are connected too before they are linked.
        if (!isNew(_configuration)) {
            _configuration = connect(_configuration);
        }
        if (configItem != null) {
            _configItem = configItem;
        }
        if (_configuration != null) {
            _configuration = connect(_configuration);
        }
        if (_configItem != null) {
            _configItem = connect(_configItem);
        }
        Configurable configurableEntity = configuration.getConfigurable();
        InventoryConfigurationItem childConfigItem = makeConfigurationItem(configurableEntity);
        childConfigItem = createEntity(childConfigItem);
        // The item's configuration and its business interaction are both the version, because
        // versions are business interactions.
        childConfigItem.setConfiguration(_configuration);
        childConfigItem.setBusinessInteraction(_configuration);
        childConfigItem.setConfigSpec(inventoryConfigurationSpec);
        childConfigItem.setConfigType(inventoryConfigurationSpec.getConfigType());
        childConfigItem.setParentConfigItem(_configItem);
        childConfigItem.setName(inventoryConfigurationSpec.getName());
        childConfigItem.setLabel(inventoryConfigurationSpec.getName());
        // A new item takes its own entity id as its configItemId; clones later copy that id.
        childConfigItem.setConfigItemId(childConfigItem.getEntityId());
        // Only ITEM-type specs get a config action here. REFERENCE options become REFERENCE, and
        // ASSIGNMENT options become ASSIGN and trigger the tag check. Items of other types get no
        // action here.
        if (inventoryConfigurationSpec.getConfigType() == ConfigurationType.ITEM) {
            if (ConfigItemOptionType.REFERENCE.equals(inventoryConfigurationSpec.getItemOptionType())) {
                childConfigItem.setConfigAction(ConfigurationItemAction.REFERENCE);
            } else if (ConfigItemOptionType.ASSIGNMENT.equals(inventoryConfigurationSpec.getItemOptionType())) {
                childConfigItem.setConfigAction(ConfigurationItemAction.ASSIGN);
                // A spec tagged AUTO_CREATE_AND_ASSIGN triggers handleCreateAndAssign, which does
                // nothing unless a subclass overrides it.
                honorAssociatedTag(childConfigItem);
            }
        }

        getCharacteristicManager().init((CharacteristicExtensible) childConfigItem, inventoryConfigurationSpec);
        return childConfigItem;
    }

    /**
     * Persists each item in turn and returns the persisted ones. An item that is already
     * persistent and detached is reported. A failure for one item is reported, and the loop goes
     * on with the next item.
     */
    private List<InventoryConfigurationItem> createConfigurationItem(Collection<InventoryConfigurationItem> configItems) throws ValidationException {
        Utils.checkNull(configItems, log, "", new Object[]{"configItems == null"});
        List<InventoryConfigurationItem> result = new ArrayList<InventoryConfigurationItem>();
        for (InventoryConfigurationItem configItem : configItems) {
            InventoryConfigurationItem _configItem = configItem;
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

    /**
     * Returns the entity's COMPLETED version with the highest version number, or null when there
     * is none. The query attribute comes from ConfigurationData; an attribute of logicalDevice,
     * for example, gives "o.logicalDevice = :pEntity AND o.configState= :pState".
     */
    private InventoryConfigurationVersion getLastCompletedVersion(Configurable configurableEntity) {
        InventoryConfigurationVersion prevConfiguration = null;
        List<InventoryConfigurationVersion> entityConfigurationVersions = null;
        Finder finder = PersistenceHelper.makeFinder();
        try {
            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            // The entity is connected first so it can be used as a query parameter in the current
            // persistence context.
            configurableEntity = connect(configurableEntity);
            configurableEntity.getEntityType().getSimpleName();
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) typeRegistry.getConfigurationMap().get(configurableEntityClass);
            Class entityVersionClass = cd.getVersionClass();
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
            // Sorting by descending version number puts the newest completed version first, and
            // only that first row is used.
            finder.addDescendingOrdering(new String[]{"versionNumber"});
            entityConfigurationVersions = (List) finder.findMatches();
            if (!Utils.isEmpty(entityConfigurationVersions)) {
                prevConfiguration = entityConfigurationVersions.iterator().next();
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return prevConfiguration;
    }

    /**
     * Returns the entity's versions with the latest end date first, optionally limited to one
     * admin state. A null state returns every version.
     */
    @Override
    public List<InventoryConfigurationVersion> getEntityConfigurationVersions(Configurable configurableEntity,
                                                                              BusinessInteractionState businessInteractionState) {
        List<InventoryConfigurationVersion> entityConfigurationVersions = null;
        Finder finder = PersistenceHelper.makeFinder();
        try {
            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            configurableEntity = connect(configurableEntity);
            String entityName = configurableEntity.getEntityType().getSimpleName();
            // By default the query attribute is the entity type's simple name with a lowercase
            // first letter. The branches below replace it for pipes, geographic places, flow
            // interfaces and networks with the names pipe, place, deviceInterface and network.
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
            // The state filter and its parameter are added together, and only for a non-null
            // state, so the filter text and the parameters stay in step.
            if (businessInteractionState != null) {
                filterStr.append(" AND o.adminState = :pState ");
                params.add("pState");
                values.add(businessInteractionState);
            }
            finder.setResultClass(entityVersionClass);
            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            finder.addDescendingOrdering(new String[]{"endDate"});
            entityConfigurationVersions = (List) finder.findMatches();
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return entityConfigurationVersions;
    }

    /**
     * Builds an unsaved copy of a version with the same configurable and spec, plus a clone of
     * each CONFIG item; each cloned item brings its whole subtree with it. Returns null for a null
     * input.
     */
    private InventoryConfigurationVersion cloneConfiguration(InventoryConfigurationVersion entityConfiguration) throws ValidationException {
        if (entityConfiguration == null) {
            return null;
        }
        InventoryConfigurationVersion configuration = makeConfigurationVersion(entityConfiguration.getConfigurable());
        configuration.setConfigSpec(entityConfiguration.getConfigSpec());
        if (!Utils.isEmpty(entityConfiguration.getConfigItems())) {
            // Iterates over a copy of the item list, because cloning persists new items while the
            // source version's items are being read.
            ArrayList<InventoryConfigurationItem> existingItems = new ArrayList<InventoryConfigurationItem>();
            existingItems.addAll(entityConfiguration.getConfigItems());
            for (InventoryConfigurationItem configItem : existingItems) {
                if ((configItem == null || configItem.getConfigType() == ConfigurationType.CONFIG)) {
                    try {
                        // A CloneNotSupportedException from a characteristic is reported, and the
                        // remaining root items are still cloned.
                        cloneConfigItem(configItem, configuration);
                    } catch (CloneNotSupportedException e) {
                        log.error("Issues when creating a Version from Previous configuration" + e.getMessage());
                    }

                }
            }
        }
        return configuration;
    }


    /**
     * Clones one item and its subtree into parentConfiguration. When the source item has a
     * dependent child item, the clone takes its data from that dependent item but keeps the source
     * item's characteristics, and it clones the children of both. This way a pending reassignment
     * or re-reference carries into the new version.
     */
    protected InventoryConfigurationItem cloneConfigItem(InventoryConfigurationItem _entityConfigItem,
                                                         InventoryConfigurationVersion parentConfiguration) throws ValidationException, CloneNotSupportedException {
        InventoryConfigurationItem tempItem = null;
        boolean isTempItemEmpty = true;
        InventoryConfigurationItem entityConfigItem = null;
        Set<? extends CharValue> tempCharacteristics = null;
        if (_entityConfigItem.getDepChildConfigItem() == null) {
            entityConfigItem = _entityConfigItem;
            tempCharacteristics = entityConfigItem.getCharacteristics();
        } else {
            tempItem = _entityConfigItem;
            entityConfigItem = _entityConfigItem.getDepChildConfigItem();
            tempCharacteristics = tempItem.getCharacteristics();
        }
        // Reached only when a dependent child item was present but read back as null; in that case
        // nothing is cloned.
        if (entityConfigItem == null) {
            return null;
        }
        InventoryConfigurationItem configItem = makeConfigurationItem(entityConfigItem.getConfiguration().getConfigurable());
        // The clone is persisted before it is filled in, so it has an entity id; its configItemId
        // is then copied from the source.
        configItem = createEntity(configItem);
        configItem.setConfigSpec(entityConfigItem.getConfigSpec());
        if (entityConfigItem.getToEntity() != null) {
            // A reference is carried over only in the REFERENCED state. The same reference object
            // is attached to the clone with activity NO_CHANGE, the visibility level is copied,
            // and the item action becomes CHANGE.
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
                    // An assignment is carried over only in the ASSIGNED state, in the same way as
                    // a REFERENCED reference: the same object, activity NO_CHANGE, action CHANGE.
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
                // Any target that is neither an assignment nor a configuration reference is linked
                // unchanged with action CHANGE. Pending assignments and references are not carried
                // into the new version.
                LifeCycleManaged newAssignment = (LifeCycleManaged)entityConfigItem.getToEntity();
                configItem.setToEntity((Persistent)newAssignment);
                configItem.setVisibilityLevel(entityConfigItem.getVisibilityLevel());
                configItem.setAction(BusinessInteractionItemAction.CHANGE);
            }
        }
        // The characteristic set is cast to HashSet. Each value is cloned and its specification
        // set again. For entity-reference characteristics the value is replaced by the referenced
        // entity's OID, so the clone holds the reference as an OID.
        HashSet<? extends CharValue> characteristics = (HashSet) tempCharacteristics;
        HashSet<CharValue> entityci_char = new HashSet<CharValue>();
        if (characteristics != null && characteristics.size() > 0) {
            for (CharValue cvOri : characteristics) {
                CharValue cv = (CharValue) cvOri.clone();
                cv.setCharacteristicSpecification(cvOri.getCharacteristicSpecification());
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
        // The clone first takes the source's parent. For the children cloned below, that parent is
        // then replaced by their new parent clone. For example, A with children B and C yields A',
        // B' and C', with B' and C' under A'.
        configItem.setParentConfigItem(entityConfigItem.getParentConfigItem());
        configItem.setValue(entityConfigItem.getValue());
        configItem.setBusinessInteraction(parentConfiguration);
        configItem.setConfigItemId(entityConfigItem.getConfigItemId());

        if (tempItem != null) {
            // isTempItemEmpty stays true when there is no dependent child, so in that case only
            // the item's own children count.
            isTempItemEmpty = Utils.isEmpty(tempItem.getChildConfigItems());
        }

        if (!Utils.isEmpty(entityConfigItem.getChildConfigItems()) ||
                !isTempItemEmpty) {
            // The children of both the dependent item and the source item are cloned under the new
            // item, each through this same method.
            ArrayList<InventoryConfigurationItem> existingToItems = new ArrayList<InventoryConfigurationItem>();
            if (!Utils.isEmpty(entityConfigItem.getChildConfigItems())) {
                existingToItems.addAll(entityConfigItem.getChildConfigItems());
            }
            if (tempItem != null && !Utils.isEmpty(tempItem.getChildConfigItems())) {
                existingToItems.addAll(tempItem.getChildConfigItems());
            }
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
        // Connects the versions, validates them and updates them. Returns null when validation
        // recorded errors; otherwise returns the connected input list rather than the list of
        // saved entities built by processUpdateConfiguration. An empty or null input reaches
        // validation as an empty list and is rejected there.
        try {
            List<E> returnedEntityConfigurationVersions = new ArrayList<E>();
            if (!Utils.isEmpty(configurations)) {
                returnedEntityConfigurationVersions = new ArrayList<E>(connect(configurations));
            }
            validateUpdateConfiguration(returnedEntityConfigurationVersions);

            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            processUpdateConfiguration(returnedEntityConfigurationVersions);
            return returnedEntityConfigurationVersions;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * Rejects an empty list. For each version it rejects COMPLETED or CANCELLED versions, reports
     * an effective date earlier than the previous version's, and rejects an effective date earlier
     * than the current business interaction's.
     */
    protected <E extends InventoryConfigurationVersion> void validateUpdateConfiguration(Collection<E> configurations) throws ValidationException {
        if (Utils.isEmpty(configurations)) {
            log.validationException("configurations.configurationListIsNull", new IllegalArgumentException(), new Object[]{});
        }
        BusinessInteraction currentBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        for (InventoryConfigurationVersion configuration : configurations) {
            // These update rules check the version's configState, while the item-level rules
            // elsewhere check its adminState.
            if (configuration.getConfigState() == ConfigurationStatus.COMPLETED || configuration.getConfigState() == ConfigurationStatus.CANCELLED) {
                log.validationException("configuration.UpdateNotAllowed", new IllegalArgumentException(), new Object[]{configuration.getVersionNumber()});
            }

            InventoryConfigurationVersion previousConfiguration = configuration.getPreviousConfiguration();
            if (previousConfiguration != null) {
                Date previousDate = previousConfiguration.getEffDate();
                Date configStartDate = configuration.getEffDate();
                String entityName = configuration.getConfigurable().getEntityType().getSimpleName();
                String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
                if (Utils.earlierThan(configStartDate, previousDate)) {
                    log.error("configuration.invalidConfigurationStartDate", new Object[]{configStartDate, updatedEntityName});
                }
            }

            if (currentBi != null) {
                Date biStartDate = currentBi.getEffDate();
                Date configStartDate = configuration.getEffDate();

                // A version updated inside a business interaction context cannot take effect
                // before that interaction does.
                if (Utils.earlierThan(configStartDate, biStartDate)) {
                    log.validationException("configuration.invalidConfigBiStartDate", new IllegalArgumentException(), new Object[]{configStartDate, currentBi.getDisplayInfo(), biStartDate});
                }
            }
        }
    }

    protected <E extends InventoryConfigurationVersion> List<InventoryConfigurationVersion> processUpdateConfiguration(Collection<E> configurations) throws ValidationException {
        List<InventoryConfigurationVersion> returnedEntityConfigurationVersions = new ArrayList<InventoryConfigurationVersion>();
        InventoryConfigurationVersion entityConfigurationVersion;
        // The loop's update clause runs updateEntity after each body and collects the result, so
        // every version has any blank id or name filled in before it is saved.
        for (Iterator iter = configurations.iterator(); iter.hasNext(); returnedEntityConfigurationVersions.add(this.updateEntity(entityConfigurationVersion))) {
            entityConfigurationVersion = (InventoryConfigurationVersion) iter.next();
            // A blank id gets the derived id (for example "Pi_123_2"), and a blank name gets the
            // default "name - number" form.
            if (Utils.checkBlank(entityConfigurationVersion.getId())) {
                entityConfigurationVersion.setId(this.getEntityConfigurationVersionId(entityConfigurationVersion));
            }

            if (Utils.checkBlank(entityConfigurationVersion.getName())) {
                this.setDefaultName(entityConfigurationVersion.getConfigurable(), entityConfigurationVersion, null);
            }
        }
        return returnedEntityConfigurationVersions;
    }

    /**
     * Adds quantity items of configSpec under parentConfigItem, each with its default subtree, and
     * returns every newly created item. Returns null when validation recorded errors. Both
     * arguments are connected first, so the identity check in validation compares instances from
     * one context.
     */
    @Override
    public Collection<InventoryConfigurationItem> createConfigurationItems(InventoryConfigurationItem parentConfigItem, InventoryConfigurationSpec configSpec, int quantity) throws ValidationException {
        try {
            if (parentConfigItem != null) {
                parentConfigItem = connect(parentConfigItem);
            }

            if (configSpec != null) {
                configSpec = connect(configSpec);
            }
            validateCreateConfigurationItems(parentConfigItem, configSpec, quantity);

            if (FeedbackProviderImpl.hasErrors()) {
                return null;

            }

            return this.processCreateConfigurationItems(parentConfigItem, configSpec, quantity);

        } finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    /**
     * Null arguments are refused with IllegalArgumentException before anything else. The version
     * has to be IN_PROGRESS, and configSpec has to be the child of one of the parent spec's
     * relations.
     */
    protected void validateCreateConfigurationItems(InventoryConfigurationItem parentConfigItem, InventoryConfigurationSpec configSpec, int quantity) throws ValidationException {
        if (parentConfigItem == null) {
            throw new IllegalArgumentException("null entity");
        }
        if (configSpec == null) {
            throw new IllegalArgumentException("null entity");
        }
        InventoryConfigurationVersion configuration = parentConfigItem.getConfiguration();
        if (configuration.getAdminState() != BusinessInteractionState.IN_PROGRESS) {
            log.validationException("configuration.AddItemsNotAllowed", new IllegalArgumentException(), new Object[]{configuration.getVersionNumber()});
        }

        Specification parentSpec = parentConfigItem.getConfigSpec();
        boolean specFound = false;
        Collection<SpecificationRel> specRels = parentSpec.getRelatedSpecs();
        Iterator iterator = specRels.iterator();

        while (iterator.hasNext()) {
            SpecificationRel specRel = (SpecificationRel) iterator.next();

            // The child spec is compared by reference identity, not with equals.
            if (specRel.getChild() == configSpec) {
                specFound = true;
            }
        }

        // The relation check is waived when the parent spec's instance type is the flow interface
        // configuration version type. Otherwise a missing relation is rejected, and the message
        // names the parent item when it has a name.
        if (!parentSpec.getInstanceType().equals("instanceType.oracle.communications.platform.entity.impl.FlowInterfaceConfigurationVersionDAO") && !specFound) {
            if (parentConfigItem.getName() != null) {
                log.validationException("configuration.InputSpecNotValid", new IllegalArgumentException(), new Object[]{configSpec.getName(), parentSpec.getName(), parentConfigItem.getName()});
            } else {
                log.validationException("configuration.InputSpecNotValidNoResource", new IllegalArgumentException(), new Object[]{configSpec.getName(), parentSpec.getName()});
            }
        }

    }

    /**
     * For each of quantity passes, creates one child item plus its defaults and adds both to the
     * returned collection; only the direct children go to the maximum check. For example, quantity
     * 2 with a spec that has one default child of minimum 1 returns four items, two of which are
     * checked against the maximum.
     */
    protected Collection<InventoryConfigurationItem> processCreateConfigurationItems(InventoryConfigurationItem parentConfigItem, InventoryConfigurationSpec configSpec, int quantity) throws ValidationException {
        Collection<InventoryConfigurationItem> childConfigItems = new ArrayList();
        Collection<InventoryConfigurationItem> newlyAddedConfigItems = new ArrayList();
        InventoryConfigurationVersion configuration = parentConfigItem.getConfiguration();

        // A quantity of zero or less creates nothing, and the maximum check then sees an empty
        // list.
        for (int i = 1; i <= quantity; ++i) {
            InventoryConfigurationItem childConfigItem = createConfigurationItem(configuration, parentConfigItem, configSpec);
            childConfigItems.add(childConfigItem);
            newlyAddedConfigItems.add(childConfigItem);
            newlyAddedConfigItems.addAll(addDefaultConfigurationItems(configuration, childConfigItem));
        }
        validateChildConfigItemMax(parentConfigItem, childConfigItems);
        return newlyAddedConfigItems;
    }

    /**
     * Attaches, validates and saves the items, and returns early when validation recorded errors.
     * An empty input is rejected by validation.
     */
    @Override
    public void updateConfigurationItem(Collection<InventoryConfigurationItem> configurationItems) throws ValidationException {
        try {
            if (!Utils.isEmpty(configurationItems)) {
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
            // An item can only change while its version is IN_PROGRESS.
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
            // Each item is saved through the inherited updateEntity; the returned instance is not
            // kept.
            configItem = this.updateEntity(configItem);
        }
    }

    /**
     * Creates quantity items of configSpec in the given version, marks each one ADD, and returns
     * the last one, or null when quantity is zero or less. The callers in this class pass quantity
     * 1 and a null parent to build the related item that holds a new assignment or reference while
     * the old one is pending removal.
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

    /**
     * Deletes items together with their direct children. Each item's parent is checked against its
     * minimum count using the whole input list, and the call stops at the first recorded error.
     * Collecting into a set removes items named twice, for example an item passed in along with
     * its own child.
     */
    @Override
    public <E extends InventoryConfigurationItem> void deleteConfigurationItems(Collection<E> configItems) throws ValidationException {
        Set<InventoryConfigurationItem> configItemSet = new HashSet();
        Iterator iterator;

        if (!Utils.isEmpty(configItems)) {
            configItems = this.connect(configItems);
        }

        for(iterator = configItems.iterator(); iterator.hasNext(); ) {
            InventoryConfigurationItem configItem = (InventoryConfigurationItem) iterator.next();
            InventoryConfigurationItem parentConfigItem = configItem.getParentConfigItem();
            if (parentConfigItem != null) {
                parentConfigItem = this.connect(parentConfigItem);
            }
            // The full input list is passed for every item, so the minimum check can count all
            // removals under the same parent.
            this.validateChildConfigItemMin(parentConfigItem, new ArrayList(configItems));
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            configItemSet.add(configItem);
            configItemSet.addAll(configItem.getChildConfigItems());
        }

        this.validateDeleteEntityConfigurationItems(configItemSet);
        if (!FeedbackProviderImpl.hasErrors()) {
            // Deletion goes through the inherited processDeleteServiceConfigurationItems, with the
            // set copied into a list.
            this.processDeleteServiceConfigurationItems(new ArrayList(configItemSet));
        }

    }

    /**
     * Works like deleteConfigurationItems but skips the minimum count check. It still returns when
     * errors were already recorded, and still refuses items that point to assigned or referenced
     * entities.
     */
    @Override
    public <E extends InventoryConfigurationItem> void forceDeleteConfigurationItems(Collection<E> configItems) throws ValidationException {
        Set<InventoryConfigurationItem> configItemSet = new HashSet();
        Iterator iterator;

        if (!Utils.isEmpty(configItems)) {
            configItems = this.connect(configItems);
        }

        for(iterator = configItems.iterator(); iterator.hasNext(); ) {
            InventoryConfigurationItem configItem = (InventoryConfigurationItem) iterator.next();
            InventoryConfigurationItem parentConfigItem = configItem.getParentConfigItem();
            if (parentConfigItem != null) {
                parentConfigItem = this.connect(parentConfigItem);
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
     * Rejects the deletion when a version is not IN_PROGRESS. It also reports each item, among the
     * given items and all their descendants, that still points to a target entity.
     */
    protected void validateDeleteEntityConfigurationItems(Collection<InventoryConfigurationItem> aEntityConfigurationItems) throws ValidationException {
        Utils.checkNull(aEntityConfigurationItems, log, "", new Object[]{"entityConfigurationItems == null"});
        ArrayList<InventoryConfigurationItem> allConfigItems = new ArrayList<InventoryConfigurationItem>();
        allConfigItems.addAll(aEntityConfigurationItems);
        Iterator iterator = aEntityConfigurationItems.iterator();

        while (iterator.hasNext()) {
            InventoryConfigurationItem configurationItem = (InventoryConfigurationItem) iterator.next();
            InventoryConfigurationVersion configuration = configurationItem.getConfiguration();

            // Descendants at every depth are checked, although the delete set itself holds only
            // the items and their direct children.
            allConfigItems.addAll(getAllChildConfigItems(configurationItem));
            if (configuration.getAdminState() != BusinessInteractionState.IN_PROGRESS) {
                log.validationException("configuration.DeleteItemsNotAllowed", new IllegalArgumentException(), new Object[]{configuration.getVersionNumber()});
            }
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {

            String filter = "o.toEntityClass  is not null AND o.toEntityRef  is not null";
            // The finder builds an OID filter over all collected items, so the query returns only
            // items among them that have both a target entity class and a target reference.
            filter += " AND " + finder.setParamFromOidArray((Collection) allConfigItems);
            // The item class to query comes from the first item's configurable, so all items are
            // expected to belong to configurables of one type.
            Configurable configurableEntity = aEntityConfigurationItems.iterator().next().getConfiguration().getConfigurable();
            Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(configurableEntity.getClass());
            Class configurableEntityClass = typeRegistry.interfaceFor(actualConfigurableEntity);

            ConfigurationData cd = (ConfigurationData) this.typeRegistry.getConfigurationMap().
                    get(configurableEntityClass);
            Class entityItemClass = cd.getItemClass();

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
     * Unassigns the assignment held by each ASSIGNMENT item, or by its dependent child item when
     * there is one. It then deletes the dependent related items returned by the assignment manager
     * and removes each freed resource from the version's business interaction.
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
                    InventoryConfigurationItem entityConfigurationItem = configurationItem;

                    //only support assignment
                    if (!ConfigItemOptionType.ASSIGNMENT.equals(entityConfigurationItem.getConfigItemOptionType())) {
                        // An item that is not an assignment item is reported, and processing stops
                        // for it and for every item after it.
                        log.validationError("configuration.configItemTypeNotAssignment", new Object[]{entityConfigurationItem.getLabel(), entityConfigurationItem.getConfigItemOptionType()});

                        break;
                    }

                    //skip deleted
                    if (entityConfigurationItem.isDeleted()) {
                        continue;
                    }

                    //get assignment
                    InventoryConfigurationVersion entityConfigurationVersion =entityConfigurationItem.getConfiguration();
                    // The version and the configurable are refreshed from the store unless the
                    // version's action is DISCONNECT; in that case the in-memory state is used.
                    if(!ConfigurationAction.DISCONNECT.equals(entityConfigurationVersion.getAction())) {
                        entityConfigurationVersion = refresh(entityConfigurationVersion);
                    }
                    Configurable configurableEntity =entityConfigurationVersion.getConfigurable();
                    if(!ConfigurationAction.DISCONNECT.equals(entityConfigurationVersion.getAction())) {
                    configurableEntity = refresh(configurableEntity);
                    }
                    Assignment assignment = null;
                    ConsumableResource resource = null;
                    List<ConsumableResource> resources = null;


                    // When a dependent child item exists, it holds the newer assignment, and that
                    // is the one unassigned.
                    if (entityConfigurationItem.getDepChildConfigItem() != null) {
                        assignment = (Assignment) entityConfigurationItem.getDepChildConfigItem().getAssignment();

                    } else {
                        assignment = (Assignment) entityConfigurationItem.getAssignment();
                        assignment = connect(assignment);
                    }

                    if (assignment != null) {
                        resource = assignment.getResource();
                        // Don't try to unassign assignment that have been deleted
                        if (!validateEntityExists(assignment)) {
                            // An assignment that is null, has no OID, is deleted or is transient
                            // is skipped, and validateEntityExists reports which of these applied.
                            continue;
                        }

                        Collection<Assignment> assignments = new ArrayList<Assignment>();
                        assignments.add(assignment);

                        // A fresh list is created for each item; unassignAssignments fills it with
                        // the configuration items it affected.
                        configItems = new ArrayList<InventoryConfigurationItem>();

                        resources = assgnMgr.unassignAssignments(configurableEntity,
                                entityConfigurationVersion.getVersionNumber(), assignments, configItems);

                        for (InventoryConfigurationItem configItem : configItems) {
                            if (configItem.getDepChildConfigItem() != null) {
                                // Any affected item that has a dependent child loses that related
                                // item, which is deleted through deleteRelatedConfigItem.
                                deleteRelatedConfigItem(configItem, null);

                            }


                        }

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

    /**
     * Removes the related item held as the dependent child of entityConfigurationItem. It clears
     * the link, deletes the related item, and removes the resource, when one is given, from the
     * related item's version.
     */
    private void deleteRelatedConfigItem(InventoryConfigurationItem entityConfigurationItem, ConsumableResource resource) throws ValidationException {
        try {
            InventoryConfigurationItem relConfigItem = entityConfigurationItem.getDepChildConfigItem();
            // The link is cleared and flushed before the delete, so the parent no longer points to
            // the item being deleted. Errors from that step stop the method.
            this.updateDepChildConfigItem(entityConfigurationItem);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            Collection<InventoryConfigurationItem> configItems = new ArrayList<InventoryConfigurationItem>();

            // The related item, read before the link was cleared, is attached again for the
            // delete.
            relConfigItem = this.attach(relConfigItem);
            configItems.add(relConfigItem);

            this.processDeleteServiceConfigurationItems(configItems);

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
            entityConfigurationItem = connect(entityConfigurationItem);
            // Only a dependent child that exists, has an OID and is neither deleted nor transient
            // is unlinked. The parent is saved with updateEntity(item, false), and the change is
            // flushed at once.
            if (validateEntityExists(entityConfigurationItem.getDepChildConfigItem())) {
                entityConfigurationItem.setDepChildConfigItem(null);
                this.updateEntity(entityConfigurationItem, false);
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
            // The checks run in this order, and each failure reports its own error key and returns
            // false, so a null entity never reaches the OID check.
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
        // The connected instance is assigned only to the parameter. Callers that need it connect
        // or attach the entity themselves, as assignRelatedAssignments does.
        return true;
    }

    // The body runs through the spec-based argument extension advice.
    @Override
    public void autoAssignResource(InventoryConfigurationVersion entityConfigurationVersion, Collection entityConfigurationItems) throws ValidationException {
        // The body only runs the policy check, so nothing is assigned unless extension rules do
        // the work.
        JoinPoint point = Factory.makeJP(autoAssignResourceJoinPoint, this, this, entityConfigurationVersion, entityConfigurationItems);
        autoAssignResourceAdvice(this, entityConfigurationVersion, entityConfigurationItems, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, autoAssignResourceJoinPoint);
    }

    // The body runs through the spec-based argument extension advice.
    @Override
    public Boolean autoAllocate(InventoryConfigurationVersion configVer, InventoryConfigurationItem configItem) throws ValidationException {
        // The body returns false, so the result is false unless an INSTEAD or AFTER rule supplies
        // another value.
        JoinPoint point = Factory.makeJP(autoAllocateJoinPoint, this, this, configVer, configItem);
        return (Boolean) autoAllocateAdvice(this, configVer, configItem, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, autoAllocateJoinPoint);
    }

    // The body runs through the global rule extension advice.
    @Override
    public <E extends InventoryConfigurationItem> Assignment assignResource(E item, ConsumableResource resource, String reservedFor, String reservedForType) throws ValidationException {
        // This entry point uses the global rule extension rather than the spec-based one. Its body
        // connects the item and the resource, validates, and then assigns.
        InventoryConfigurationItem configItem = item;
        JoinPoint point = Factory.makeJP(assignResourceJoinPoint, this, this,
                new Object[]{configItem, resource, reservedFor, reservedForType});
        return (Assignment) assignResourceAdvice(this, configItem, resource, reservedFor, reservedForType, point,
                GlobalRuleExtensionImpl.aspectOf(), null, point, assignResourceJoinPoint);
    }



    /**
     * Validates the resource before assignment.
     * 
     * @param item configuration item
     * @param resource resource
     * @throws ValidationException
     */
    protected <E extends InventoryConfigurationItem> void validateAssignResource(E item, ConsumableResource resource) throws ValidationException {
        try {
            if (log.isDebugEnabled()) {
                log.debug("", "validating resource assignment");
            }

            // A null resource or item is reported first, then the version status is checked, and
            // any recorded error ends the validation.
            Utils.checkNull(resource, log, "", "resource == null");

            Utils.checkNull(item, log, "", "configuration item == null");

            // check configuration version status
            validateConfigurationVersionStatus(item);

            // check Errors other validation is needed
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            //validate assignment
            if ((item.getConfigItemOptionType() != null) && (!ConfigItemOptionType.ASSIGNMENT.equals(item.getConfigItemOptionType()))) {
                // A null option type passes this check; any type other than ASSIGNMENT is
                // reported.
                log.validationError("configuration.configItemTypeNotAssignment", item.getLabel(), item.getConfigItemOptionType());
            }

            // check configuration item Errors other validation is needed
            if (item.getConfigSpec() != null) {
                // check assignment list
                validateAssignmentList(item, resource);
            }
            // check Errors other validation is needed
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            // check resource spec within configuration spec/item option  if the configuration is not pipe
            if (!(item instanceof PipeConfigurationItem)) {

                // verify that the resource spec is in the invConfigSpecOption that is referenced by the configItem.invConfigSpecOption
                InventoryFinder specFinder = (InventoryFinder) PersistenceHelper.makeFinder();
                // For items other than pipe items, the resource spec has to be one of the spec
                // options of the item's configuration spec. The count query joins each option to
                // its configuration spec and matches both.
                specFinder.setResultClass(SpecInventoryConfigSpecOption.class);
                specFinder.addJPQLJoin("configSpec vConfigSpec");
                specFinder.setJPQLFilter("vConfigSpec = :pConfigSpec AND o.specification =:pResourceSpec");
                specFinder.addParameter("pConfigSpec", item.getConfigSpec());
                specFinder.addParameter("pResourceSpec", resource.getSpecification());
                Long count = specFinder.findTotalCounts();
                // The finder is closed at once because only the count is needed. A count of zero
                // reports invalidResourceSpec and ends validation.
                specFinder.close();

                if (count < 1) {
                    log.validationError("resource.invalidResourceSpec");
                    return;
                }
            }

            item = connect(item);
            resource = connect(resource);

            // Validate that the resource can be assigned to the consumer
            InventoryConfigurationVersion icv = item.getConfiguration();

            EntityConsumer consumer = (EntityConsumer) icv.getConfigurable();
            // The resource type has to be consumable under the configurable's type.
            if (!ConsumerUtils.isConsumableUnderConsumer(resource.getClass(), consumer.getClass())) {
                log.validationError("consumer.resourceCannotBeAssigned", resource.getDisplayInfo(), consumer.getClass().getSimpleName());
            }

            // Validate that not trying to self assign !
            Configurable configurable = icv.getConfigurable();
            // A configurable cannot be assigned to itself; the two OIDs are compared.
            if (resource.getOid().equals(configurable.getOid())) {
                log.validationError("consumer.selfassignmentNotAllowed", configurable.getDisplayInfo());
            }

            // Validate the service status, only services with in service and pending can be assigned
            if (resource instanceof Service) {
                // Only services in PENDING or IN_SERVICE state may be assigned.
                Service service = (Service) resource;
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
                // The context switches to the item's version before the assignment state is read,
                // so the state seen is the one in that version.
                bim.switchContext(icv, null);
                // An item whose current assignment is ASSIGNED or PENDING_ASSIGN is reported.
                // PENDING_UNASSIGN passes, and processAssignResource then places the new
                // assignment on a related item.
                if ((assignment != null) && ((AssignmentState.ASSIGNED.equals(assignment.getAdminState())) || 
                        (AssignmentState.PENDING_ASSIGN.equals(assignment.getAdminState())))) {
                    log.validationError("service.itemAlreadyAssigned", item.getName());
                }
            }

            // is resource activated / federated ?
            if (resource instanceof LifeCycleManaged) {

                LifeCycleManaged lcm = (LifeCycleManaged) resource;
                BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                BusinessInteractionManager bim = PersistenceHelper.makeBusinessInteractionManager();

                // switch context to config item bi
                bim.switchContext(item.getBusinessInteraction(), null);

                // The activation check runs in the item's business interaction context. A
                // deactivated resource is reported unless it is external-enabled and federated.
                // The context captured just before the switch is restored afterwards, and the
                // resource's effective date is checked against the version.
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
        // Items whose version adminState is COMPLETED or CANCELLED are rejected, as are items
        // whose configurable cannot consume resources. Both cases are reported through
        // validationException with an IllegalStateException.
        InventoryConfigurationVersion icv = item.getConfiguration();

        //validation to see if the configuration is still active
        BusinessInteractionState configurationStatus = icv.getAdminState();
        if (configurationStatus == BusinessInteractionState.COMPLETED || configurationStatus == BusinessInteractionState.CANCELLED) {
            log.validationException("configuration.invalidConfigurationStatus", new IllegalStateException(), "", StatusUtils.getStatusMessage(typeRegistry, icv));
        }

        if (!(icv.getConfigurable() instanceof EntityConsumer)) {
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

        // Network and connectivity subtypes are looked up as Network or Pipe in the consumer's
        // assignment list; any other resource is looked up by its own class. For example, a
        // ServiceConnectivity resource is checked as Pipe.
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
        // A resource type on the not-consumable list is reported as an error, but the assignment
        // still goes ahead.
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
            // The assignment is made in the item's version context whenever that differs from the
            // current context.
            if (icItem != null && icVersion2 != null && currentBI != icVersion2) {
                currentBI = icVersion2;
                biMgr.switchContext(icVersion2, null);

            }
            InventoryConfigurationVersion icv = item.getConfiguration();
            // The configurable's entity type is passed to the assignment manager as the consumer
            // type.
            assgnmnt = assnMgr.assignResource((EntityConsumer) icv.getConfigurable(), resource, reservedFor, reservedForType, consumer);

            // Setting configAction to assign
            if (assgnmnt != null) {
                // ASSIGN is set on the caller's item instance; the stored item is loaded again
                // below before the assignment is linked to it.
                item.setConfigAction(ConfigurationItemAction.ASSIGN);
                boolean isPendingUnassgn = false;
                // If the configuration item have been assigned and not yet unassigned
                // Interleaving a situation where parent configuration item has a child configuration item
                // which is pending assignment, a related dependent child configuration item will be created
                // to indicate that there is an interleaving and it will be used to unassign pending assignment
                if (item.getToEntity() != null) {
                    // The item's existing target is cast to Assignment. Only PENDING_UNASSIGN
                    // sends the new assignment down the related-item path.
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
                    // The context is cleared before the item is reloaded by OID. A related item is
                    // then created in the item's version with the same configItemId and linked as
                    // the item's dependent child.
                    currentBI = null;
                    biMgr.switchContext(currentBI, null);
                    icItem = (InventoryConfigurationItem) getObjectById(item.getOid());
                    InventoryConfigurationItem relatedConfigItem = createRelatedConfigurationItem(null, icItem.getConfigSpec(),
                            1, icItem.getConfiguration());
                    
                    // setting same configItemId on new configuration item
                    relatedConfigItem.setConfigItemId(icItem.getConfigItemId());
                  
                    // adding related config item as dependent child config item onto existing config item
                    icItem.setDepChildConfigItem(relatedConfigItem);
                    
                    //switchContext
                    if(relatedConfigItem != null) {
                        InventoryConfigurationVersion icVersion = relatedConfigItem.getConfiguration();
                        if (icVersion != null && currentBI != icVersion) {
                            currentBI = icVersion;
                            // The new assignment is linked in the related item's version context.
                            biMgr.switchContext(icVersion, null);

                        }
                    }
                    // The related item gets both the target and the assignment, and dependent
                    // resources are then assigned from it. In the branch below, dependents are
                    // assigned only when no errors have been recorded.
                    relatedConfigItem.setToEntity(assgnmnt);
                    try {
                        relatedConfigItem.setAssignment(assgnmnt);
                    } catch (Exception e) {
                        log.error("", e);
                    }
                    
                    // assign related resources for the new configuration item
                    assignRelatedAssignments(relatedConfigItem);
                    
                } else {
                    // Otherwise the item, reloaded from the store by OID, takes the assignment
                    // itself.
                    icItem = (InventoryConfigurationItem) getObjectById(item.getOid());
                    try {
                        icItem.setToEntity(assgnmnt);
                        icItem.setAssignment(assgnmnt);
                    } catch (Exception e) {
                        log.error("", e);
                    }
                    // assign related config item
                    if (!FeedbackProviderImpl.hasErrors()) {
                        assignRelatedAssignments(icItem);
                    }
                }
            }

            // Any recorded error, including one raised while assigning dependents, makes the
            // result null even though the assignment was created.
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

        Utils.checkNull(item, log, "", "InventoryConfigurationItem == null");

        Set<ConsumableResource> resources = new HashSet<ConsumableResource>();
        List<ConsumableResource> dependentResources = null;
        List<ConsumableResource> assignedResources = null;
        AssignmentManager assnMgr = PersistenceHelper.makeAssignmentManager();

        // attach configuration item to context
        InventoryConfigurationItem configurationItem = item;

        // The item, its version and the assignment each have to exist; if one does not, the empty
        // set is returned.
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
            // The item becomes an ADD item, and the assignment's consumer is set to the
            // configurable before the item is saved without further handling.
            configurationItem.setAction(BusinessInteractionItemAction.ADD);
            assignment.setConsumer(configurable);
            configurationItem.setAssignment(assignment);
        } catch (Exception e) {
            log.error("", e);
        }
        updateEntity(configurationItem, false);

        // Pipe configuration versions are not flushed at this point.
        if (!(configurationVersion instanceof PipeConfigurationVersion)) {
            flushTransaction();
        }

        // Once the checks pass, the returned set holds the main resource, plus every dependent
        // resource that got a new assignment.
        resources.add(assignment.getResource());
        // dependent resources are either configSpec assignment lists or resource spec assignment lists
        if (!Utils.isEmpty(resources)) {
            // The dependent resources of the assignment are placed under this item or its parent.
            // retrieveAll loads the returned resources before they join the result.
            dependentResources = assnMgr.getDependentResources(assignment);
            if (!Utils.isEmpty(dependentResources)) {
                // assigns the resources and creates configuration items
                assignedResources = assignResources(configurable, configurationVersion, configurationItem, dependentResources, assnMgr);
                if (!Utils.isEmpty(assignedResources)) {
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

    	// Assigns dependent resources to items under invConfigurationItem and returns those that
    	// got a new assignment. Returns null when any resource cannot be consumed by the
    	// configurable, and an empty list when the configurable is invalid.
    	String entity = configurable.getEntityType().getSimpleName(); 
    	String updatedEntityName = entity.substring(0, 1).toLowerCase() 
    	+  entity.substring(1,entity.length());
    	Utils.checkNull(configurable, log, "", updatedEntityName  +  "== null");

        Utils.checkNull(invConfigurationVersion, log, "", "invConfigurationVersion == null");

        Utils.checkNull(invConfigurationItem, log, "", "invConfigurationItem == null");

        Utils.checkNull(resources, log, "", "resources == null");
        
		List<ConsumableResource> results = new ArrayList<ConsumableResource>();

        // An invalid configurable returns the empty list before anything is assigned.
        if (!validateEntityExists(configurable)) {
            return results;
        }
 
        // attach to context
        configurable = attach(configurable);

        if (!Utils.isEmpty(resources)) {

            // to ensure uniqueness, used the key for mapping purposes.
            HashMap<String, ConsumableResource> rMap = new HashMap<String, ConsumableResource>();
            String oid;

            // validate that the dependent resources can be assigned to the consumer
            for (ConsumableResource dependentResource : resources) {

                // Resources are keyed by object id, so a resource passed twice is handled once.
                oid = getObjectId(dependentResource);
                rMap.put(oid, dependentResource);
                // One dependent resource that this configurable type cannot consume reports an
                // error, and the whole call returns null before anything is assigned.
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
            // Resources already ASSIGNED or PENDING_ASSIGN to this configurable are dropped from
            // the map, so a repeated call assigns nothing new.
            if (!Utils.isEmpty(assignments)) {
                for (Assignment existingAssignment : assignments) {
                    oid = getObjectId(existingAssignment.getResource());
                    rMap.remove(oid);
                }
            }

            if (!rMap.isEmpty()) {
                // candidate configuration items under which the resources are placed
                List <InventoryConfigurationItem> tryInvConfigurationItems = new ArrayList<InventoryConfigurationItem> ();
                // For a related item, the search uses the item it depends on and that item's
                // parent; otherwise it uses the item and its parent. The first candidate that
                // yields an item is used.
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
                    // Values come out of a HashMap, so resources are placed in no fixed order.
                    InventoryConfigurationItem newConfigurationItem = null;

                    /*
                     * find an existing configuration item eligible for adding this resource
                     */
                    final Specification resourceSpecification = resource.getSpecification();
                    for(InventoryConfigurationItem tryInvConfigurationItem : tryInvConfigurationItems) {
                        InventoryConfigurationSpec inventoryConfigurationSpec = tryInvConfigurationItem.getConfigSpec();
                        // The candidate specs are the ITEM children of the candidate item's spec
                        // whose spec option names this resource's specification; only currently
                        // valid relations count.
                        List<InventoryConfigurationSpec> inventoryConfigurationSpecs = getConfigSpecs( ConfigurationType.ITEM,
                                inventoryConfigurationSpec,
                                true, SpecInventoryConfigSpecOption.class, resourceSpecification);
                        if (!Utils.isEmpty(inventoryConfigurationSpecs)) {
                            // An existing free item is preferred to creating a new one.
                            newConfigurationItem = findExistingConfigurationItem(tryInvConfigurationItem, inventoryConfigurationSpecs);
                        }
                        if(newConfigurationItem !=null)
                            break;
                    }
                    /*
                     * no existing configuration item found: create one under the candidate configuration items
                     */
                    if (newConfigurationItem == null) {
                        for(InventoryConfigurationItem tryInvConfigurationItem : tryInvConfigurationItems) {
                            InventoryConfigurationSpec inventoryConfigurationSpec = tryInvConfigurationItem.getConfigSpec();
                            List<InventoryConfigurationSpec> inventoryConfigurationSpecs = getConfigSpecs( ConfigurationType.ITEM,
                                    inventoryConfigurationSpec,
                                    true, SpecInventoryConfigSpecOption.class, resourceSpecification);
                            if (!Utils.isEmpty(inventoryConfigurationSpecs)) {
                                // Otherwise an item is created, together with its default
                                // children, under the first candidate whose children have not yet
                                // reached the maximum count.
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
                            // makeAssignment goes back through assignResource, so each new
                            // assignment gets its own validation and has its own dependents
                            // assigned in turn.
                            results.add(resource);
                        }
                    } else {
                    	// A resource that could not be placed is reported with its localized type
                    	// name, and the loop moves on to the next resource.
                    	String entityKey = "instanceType." + resource.getClass().getName();
                    	String entityName = MessageResource.getMessage(entityKey);
                        log.error("configuration.errorAssignDependent", entityName, resource.getDisplayInfo());
                    }
                }
            }

        }
        return results;
    }
    
    /**
     * Searches for reservations of the resource. The first reservation found supplies reservedFor
     * and its type value; with no reservation the resource is assigned unreserved. A null first
     * reservation produces no assignment.
     */
    protected Assignment makeAssignment(InventoryConfigurationItem configurationItem, ConsumableResource resource) throws ValidationException {
    	ReservationManager resMgr = PersistenceHelper.makeReservationManager();
    	ReservationSearchCriteria criteria = resMgr.makeReservationSearchCriteria();
    	CriteriaItem cItem = criteria.makeCriteriaItem();
    	cItem.setValue(resource);
    	cItem.setOperator(CriteriaOperator.EQUALS);
    	criteria.setResource(cItem);
		
    	Collection<? extends Reservation> reservations = resMgr.findReservations(criteria);
		
    	Assignment assignment = null;
    	if(!Utils.isEmpty(reservations)){
    		Reservation res = reservations.iterator().next();
    		if(res != null){
    			assignment = assignResource(configurationItem, resource, res.getReservedFor(), res.getReservedForType().getValue());
    		}
    	}
    	else{
    		assignment = assignResource(configurationItem, resource, null, null);
    	}
    	return assignment;
    	
    }

    /**
     * Looks up the ConfigurationData for the consumer's interface and tests whether its assignment
     * list contains the resource's interface. For example, a consumer whose list contains Pipe
     * accepts any resource whose class maps to Pipe.
     */
    protected boolean checkAssignmentFor(Class resClass, Class consumerClass) throws ValidationException {
	    boolean result = false;
	    try {
		    ArrayList<Class> assignmentList = new ArrayList<Class>();
		    Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(consumerClass);
		    Class interfaceClass = typeRegistry.interfaceFor(actualConfigurableEntity);
		    assignmentList = ((ConfigurationData)typeRegistry.getConfigurationMap().get(interfaceClass)).getAssignmentList();
		    interfaceClass = typeRegistry.interfaceFor(resClass);
		    result = assignmentList.contains(interfaceClass);
	    } finally {
	    	RequestPolicyHelper.checkPolicy();
	    }
	    return result;
    }

    /**
     * Creates an unsaved assignment of the given class through makeEntity.
     */
    protected <E extends Assignment> E makeAssignment(Class<E> assignmentClass) throws ValidationException {
    	try {
			return makeEntity(assignmentClass);
    	} finally {
    		RequestPolicyHelper.checkPolicy();
    	}
    }
    
    /**
     * Finds a child of the given item whose spec is one of the candidate specs and that can take a
     * new assignment: either its assignment is PENDING_UNASSIGN with no dependent child yet, or it
     * has no target at all. Returns the first such item in query order, or null.
     */
    protected InventoryConfigurationItem findExistingConfigurationItem(InventoryConfigurationItem inventoryConfigurationItem, 
    		List<InventoryConfigurationSpec> inventoryConfigurationSpecs) throws ValidationException {
    	Finder finder = null;
        InventoryConfigurationItem foundInvConfigurationItem = null;
        Iterator<InventoryConfigurationItem> it;
        
        try {
			if (inventoryConfigurationSpecs != null && inventoryConfigurationSpecs.size() > 0) {
				finder = PersistenceHelper.makeFinder();
				finder.setResultClass(inventoryConfigurationItem.getClass());
				
				List<String> params = new ArrayList<String>();	
		        List<Object> values = new ArrayList<Object>();
				
				params.add("aParent");
				values.add(inventoryConfigurationItem);
				
				StringBuilder filterStr = new StringBuilder();
				int i = 0, j = 0, processed_rows = 0;
				List<Long> batch = new ArrayList<Long>();
				int totalCount = inventoryConfigurationSpecs.size();
				for (InventoryConfigurationSpec inventoryConfigurationSpec : inventoryConfigurationSpecs) {
					batch.add(Utils.getEntityId(inventoryConfigurationSpec.getOid()));
					i++;processed_rows++;
					// The spec ids go into the IN clause in batches of at most 1000. For example,
					// 2500 specs give batches of 1000, 1000 and 500, and the last batch is flushed
					// when processed_rows reaches the total.
					if (i == 1000 || totalCount == processed_rows) { //in batches of 1000
						i=0;
						QueryHelper.buildFilterForINClause(filterStr, batch.toArray(),
								params, values, "configSpec.entityId");
						batch.clear();
					}
				}
				
				// The parent condition is appended after the IN-clause text and bound through the
				// aParent parameter added first.
				filterStr.append(" AND o.parentConfigItem = :aParent");
				
	            // execute the query            
				finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
	            finder.setJPQLFilter(filterStr.toString());

	            Collection<InventoryConfigurationItem> inventoryConfigurationItems = finder.findMatches();
				
				for (it = inventoryConfigurationItems.iterator(); it.hasNext();) {
					InventoryConfigurationItem sci = it.next();
	
					Assignment assignment = (Assignment) sci.getAssignment();
	
					// An item whose assignment is PENDING_UNASSIGN and which has no dependent
					// child can still take a new assignment through a related item, as
					// processAssignResource arranges.
					if (assignment != null
							&& assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN
							&& sci.getDepChildConfigItem() == null) {
						foundInvConfigurationItem = sci;
						break;
					}
	
					if (sci.getToEntity() == null) {
						foundInvConfigurationItem = sci;
						break;
					}
				}
			}
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        
        return foundInvConfigurationItem;
	}
    
    /**
     * Tries the candidate specs in order and creates one item, with its default children, for the
     * first spec whose maximum child count under invConfigurationItem has not yet been reached.
     * Returns null if every spec is full or the list is empty.
     */
    protected InventoryConfigurationItem processCreateEntityConfigurationItem(InventoryConfigurationItem invConfigurationItem, 
    		List<InventoryConfigurationSpec> inventoryConfigurationSpecs) throws ValidationException {
        InventoryConfigurationItem createdConfigurationItem = null;
        if (!Utils.isEmpty(inventoryConfigurationSpecs)) {
            InventoryConfigurationVersion entityConfiguration = invConfigurationItem.getConfiguration();
            for (InventoryConfigurationSpec inventoryConfigurationSpec : inventoryConfigurationSpecs) {
                if (isChildConfigItemMaxExceeded(invConfigurationItem, inventoryConfigurationSpec)) {
                    continue;
                }
                createdConfigurationItem = createConfigurationItem(entityConfiguration, invConfigurationItem, inventoryConfigurationSpec);
                Collection<InventoryConfigurationItem> createdDefaultConfigurationItems = addDefaultConfigurationItems(entityConfiguration, createdConfigurationItem);
                break;
            }
        }
        return createdConfigurationItem;
    }
    @Override
	public <E extends InventoryConfigurationItem> void unallocateInventoryConfigurationItems(Collection<E> invConfigurationItems) throws ValidationException {
		BusinessInteraction currentBI = null;
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		try{
	    	// The caller's context is saved first, because validation and unassignment switch to
	    	// the items' versions.
	    	currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();

			validateUnallocateInventoryConfigurationItems(invConfigurationItems);
			if(FeedbackProviderImpl.hasErrors()){
				return; // skip the rest and return to the Business layer to handle
			}

			//proceed as everything must be good
			unallocateEntityConfigurationItems(invConfigurationItems);
		}finally{
			// The saved context is restored only when one was current; a null original context is
			// left however the called methods set it.
			if(currentBI != null){
				biMgr.switchContext(currentBI, null); //re-apply the original BI context.
			}
			RequestPolicyHelper.checkPolicy();
		}
    }
    
    /**
     * Unassigns the configurable's ASSIGNED or PENDING_ASSIGN assignments of the given resources
     * at the given version number and returns the freed resources. Returns an empty list when the
     * configurable is invalid, there are no resources, or none of them is assigned.
     */
    protected List<ConsumableResource> processUnassignResources(Configurable entity, int versionNumber, Collection<ConsumableResource> resources) throws ValidationException {

		String entityName = entity.getEntityType().getSimpleName();
		String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
        Utils.checkNull(entity, log, "", new Object[] {updatedEntityName + "== null" });
        Utils.checkNull(resources, log, "", new Object[] {"resources == null" });
        List<ConsumableResource> results = new ArrayList<ConsumableResource>();
        AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();

		try {
	        if (!validateEntityExists(entity)) {
	        	return results;
	        }
	        entity = connect(entity);
	        
	        if (Utils.isEmpty(resources)) {
	            return results;
	        }
	
	        Set<Assignment> assignments = assgnMgr.getAssignments(entity, resources,
	                new AssignmentState[] {AssignmentState.ASSIGNED,
	                        AssignmentState.PENDING_ASSIGN } );
	        if (Utils.isEmpty(assignments)) {
	            return results;
	        }
	        
	        // The list of affected items that unassignAssignments fills is not kept here.
	        return assgnMgr.unassignAssignments(entity, versionNumber, assignments, new ArrayList<>());
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
    
	/**
	 * Copies the resources into a list and unassigns them from the version's configurable at the
	 * version's number. The result is copied into a new list after the policy check.
	 */
	public List<ConsumableResource> unassignResource(InventoryConfigurationVersion invConfiguration,
			Collection<? extends ConsumableResource> resources) throws ValidationException {
		 
		List<ConsumableResource> returnResult = new ArrayList<ConsumableResource>();
		List<ConsumableResource> result = null; 
		try {
			Utils.checkNull(invConfiguration, log, "", new Object[] { "configuration == null" });
			Utils.checkNull(resources, log, "", new Object[] { "resources == null" });
			
			 Collection<ConsumableResource> col = new ArrayList<ConsumableResource>();
             col.addAll(resources);
			 
			result = processUnassignResources(invConfiguration.getConfigurable(), invConfiguration.getVersionNumber(), col);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	        	
		returnResult.addAll(result);
		
		return returnResult;
	}
	
	/**
	 * Runs date and status checks on each version. It returns false at once for a version that
	 * fails validateEntityExists, and otherwise returns true only when no errors are recorded
	 * after the last version.
	 */
	public boolean validateConfiguration(Collection<InventoryConfigurationVersion> configurationVersions) throws ValidationException {
		
		boolean returnValue = false;
		try {
			InventoryConfigurationVersion firstVersion = configurationVersions.iterator().next();			
			String entityName = firstVersion.getConfigurable().getEntityType().getSimpleName();
			String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
	
			AssignmentManager am = PersistenceHelper.makeAssignmentManager();
			
			Utils.checkNull(configurationVersions, log, "", new Object[] { "configurationVersions == null" });
			
			if ((configurationVersions != null) && (configurationVersions.iterator() != null)) {
				for (Iterator it = configurationVersions.iterator(); it.hasNext(); ) {
					InventoryConfigurationVersion configurationVersion = (InventoryConfigurationVersion) it.next();
			        if (!validateEntityExists(configurationVersion)){
			        	return returnValue;
			        }
					InventoryConfigurationVersion entityConfigurationVersion = attach(configurationVersion);
		
		            Utils.checkNull(entityConfigurationVersion.getConfigurable(), log, "", new Object[] {"entityConfigurationVersion.getConfigurable() == null" });
					Utils.checkNull(entityConfigurationVersion.getAdminState(), log, "", new Object[] {"entityConfigurationVersion.getAdminState() == null" });
					Utils.checkNull(entityConfigurationVersion.getEffDate(), log, "", new Object[] {"entityConfigurationVersion.getEffDate() == null" });
						
		            Configurable configurableEntity = entityConfigurationVersion.getConfigurable();
		            Date entityStartDate = configurableEntity.getValidFor().getStartDate();
			        Date entityEndDate = configurableEntity.getValidFor().getEndDate();
		            Date configurationStartDate = entityConfigurationVersion.getEffDate();
		            Date configurationEndDate = entityConfigurationVersion.getValidFor().getEndDate();
				        
		            Date previousStartDate = null;
			        if (entityConfigurationVersion.getPreviousConfiguration() != null) {
		                previousStartDate = entityConfigurationVersion.getPreviousConfiguration().getEffDate();
			        }
		                
		        	// The date checks, in relative days: an entity ending on day 10 with a
		        	// configuration ending on day 12 is reported, as is a configuration that
		        	// starts on day 8 and ends on day 5, and one that starts before its previous
		        	// version.
		        	if (am.endDateSet(entityEndDate) && am.endDateSet(configurationEndDate)) {
	        			if (Utils.earlierThan(entityEndDate, configurationEndDate)) {
				    		log.validationError("configuration.invalidEntityAndConfigurationEndDate", new IllegalStateException(), 
				    				new Object[] {entityEndDate, configurationEndDate, updatedEntityName});     			
			    		}
			    	}
					
					if (configurationStartDate != null && am.endDateSet(configurationEndDate)) {
						if (Utils.earlierThan(configurationEndDate, configurationStartDate)) {
				    		log.validationError("configuration.invalidConfigurationStartAndEndDate", new IllegalStateException(), 
				    				new Object[] {configurationStartDate, configurationEndDate, updatedEntityName});
				    	}
					}
					
					if (configurationStartDate != null && previousStartDate != null) {
		        		if (Utils.earlierThan(configurationStartDate, previousStartDate)) {
				    		log.validationError("configuration.invalidConfigurationStartDate", new IllegalStateException(), 
				    				new Object[] {configurationStartDate, updatedEntityName});
				    	}
					}
					
					ConfigurationStatus configurationStatus = entityConfigurationVersion.getConfigState();
					
			    	// A COMPLETED or CANCELLED version may not carry an end date.
			    	if (am.endDateSet(configurationEndDate)) {
			    		if (configurationStatus == ConfigurationStatus.COMPLETED || configurationStatus == ConfigurationStatus.CANCELLED) {
			    			invalidConfigurationEndDateAndStatus(configurationEndDate, entityConfigurationVersion);
			    		}
			    	}
					
					if (FeedbackProviderImpl.hasErrors() == false) {
						returnValue = true;
					}
				}
			}
			return returnValue;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	protected void invalidConfigurationEndDateAndStatus(Date endDate, InventoryConfigurationVersion configuration) throws ValidationException {
				
		String entityName = configuration.getConfigurable().getEntityType().getSimpleName();
		String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
		
	    log.validationError("configuration.invalidConfigurationEndDateAndStatus", 
	    		new Object[] {endDate, StatusUtils.getStatusMessage(typeRegistry, configuration), updatedEntityName});
	}

    /**
     * Returns, in input order, the versions that pass validateEntityConfiguration.
     */
    @Override
    public <E extends InventoryConfigurationVersion> List<E> validateInventoryConfiguration(
            Collection<E> entityConfigurationsVersions) throws ValidationException {
        try {
            List<E> returnedEntityConfigurationVersions = new ArrayList<>();
            for (E entityConfigurationVersion : entityConfigurationsVersions) {
                boolean configurationOK = validateEntityConfiguration(entityConfigurationVersion);
                if (configurationOK) {
                    returnedEntityConfigurationVersions.add(entityConfigurationVersion);
                }
            }
            return returnedEntityConfigurationVersions;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

	/**
	 * Runs validateConfiguration's checks on a single version. Errors here are reported through
	 * log.exception rather than validationError.
	 */
	protected boolean validateEntityConfiguration(InventoryConfigurationVersion invConfigurationVersion) throws ValidationException {

		boolean returnValue = false;
		
		String entityName = invConfigurationVersion.getConfigurable().getEntityType().getSimpleName();
		String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());

		AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();

		if (!validateEntityExists(invConfigurationVersion)) {
			return returnValue;
		}
		invConfigurationVersion = connect(invConfigurationVersion);

		Utils.checkNull(invConfigurationVersion.getConfigurable(), log, "", new Object[] { "invConfigurationVersion.getConfigurable() == null" });
                Utils.checkNull(invConfigurationVersion.getAdminState(), log, "", new Object[] { "invConfigurationVersion.getAdminState() == null" });
                Utils.checkNull(invConfigurationVersion.getEffDate(), log, "", new Object[] { "invConfigurationVersion.getEffDate() == null" });
                     
                Configurable configurable = invConfigurationVersion.getConfigurable();
                Date entityEndDate = configurable.getValidFor().getEndDate();
                Date configurationStartDate = invConfigurationVersion.getEffDate();
                Date configurationEndDate = invConfigurationVersion.getValidFor().getEndDate();
                
                Date previousStartDate = null;
                if (invConfigurationVersion.getPreviousConfiguration() != null) {
                    previousStartDate = invConfigurationVersion.getPreviousConfiguration().getEffDate();
                }
                        
                if (assgnMgr.endDateSet(entityEndDate) && assgnMgr.endDateSet(configurationEndDate)) {
                if (Utils.earlierThan(entityEndDate, configurationEndDate)) {
                        log.exception("configuration.invalidEntityAndConfigurationEndDate", new IllegalStateException(), new Object[] {entityEndDate, configurationEndDate, updatedEntityName});
                        }
        }
        
        if (configurationStartDate != null && assgnMgr.endDateSet(configurationEndDate)) {
            if (Utils.earlierThan(configurationEndDate, configurationStartDate)) {
                        log.exception("configuration.invalidConfigurationStartAndEndDate", new IllegalStateException(), new Object[] {configurationStartDate, configurationEndDate, updatedEntityName});
                        }
        }
        
        if (configurationStartDate != null && previousStartDate != null) {
                if (Utils.earlierThan(configurationStartDate, previousStartDate)) {
                        log.exception("configuration.invalidConfigurationStartDate", new IllegalStateException(), new Object[] {configurationStartDate, updatedEntityName});
                        }
                }
        
        ConfigurationStatus configurationStatus = invConfigurationVersion.getConfigState();
        
                if (assgnMgr.endDateSet(configurationEndDate)) {
                        if (configurationStatus == ConfigurationStatus.COMPLETED || configurationStatus == ConfigurationStatus.CANCELLED) {
                        invalidConfigurationEndDateAndStatus(configurationEndDate, invConfigurationVersion);
                        }
                }
        
        if (FeedbackProviderImpl.hasErrors() == false) {
                returnValue = true;
        }
                
                return returnValue;
	}

    @Override
    public void autoAllocateInvConfiguration(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException {
        InventoryConfigurationVersion version = inventoryConfigurationVersion;
        // Routes auto-allocation through the SpecBasedArgumentExtensionImpl advice using join
        // point autoAllocateInvConfigurationJoinPoint.
        JoinPoint point = Factory.makeJP(autoAllocateInvConfigurationJoinPoint, this, this, version);
        autoAllocateInvConfigurationAdvice(this, version, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, autoAllocateInvConfigurationJoinPoint);
    }

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.configuration.BaseConfigurationManager#automateConfiguration(oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion)
	 */
	@Override
    public InventoryConfigurationVersion automateConfiguration(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException {
		// Automates a version, then auto-allocates it. When business interaction items exist for
		// the version, the interaction of the first item drives automation through
		// BusinessInteractionServiceFulfillment; otherwise the two-argument hook runs.
		BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
		
		List<BusinessInteractionItem> biItems = biManager.findBusinessInteractionItemsForItem(inventoryConfigurationVersion);
		
		BusinessInteraction interaction = null;
        if (biItems != null && biItems.size() > 0) {
        	interaction = biItems.get(0).getBusinessInteraction();
        }
        
        if (interaction != null) {
        	BusinessInteractionServiceFulfillment bisf = new BusinessInteractionServiceFulfillment();
            List<BusinessInteractionItemType> relatedItems = bisf.getItemsRelatedToConfiguration(interaction, inventoryConfigurationVersion);
            // The related items are preprocessed, then each one is mapped to this same version in
            // insertion order for processInteractionItems.
            relatedItems = biManager.preProcessInteractionItems(interaction, relatedItems);
            Map<BusinessInteractionItemType, InventoryConfigurationVersion> itemToConfigurationMap = new LinkedHashMap<BusinessInteractionItemType, InventoryConfigurationVersion>();
            for (BusinessInteractionItemType item : relatedItems) {
            	InventoryConfigurationVersion version = itemToConfigurationMap.put(item, inventoryConfigurationVersion);
            }
            bisf.processInteractionItems(interaction, itemToConfigurationMap);
        } else {
        	BusinessInteractionItemType item = null;
        	// Without an interaction, the hook runs; it returns the version unchanged unless a
        	// subclass overrides it.
        	inventoryConfigurationVersion = automateConfiguration(inventoryConfigurationVersion, item);
        }
        // Service versions are auto-allocated by the service configuration manager; all other
        // versions go through autoAllocateInvConfiguration and its extension rules.
        if (inventoryConfigurationVersion instanceof ServiceConfigurationVersion) {
        	ServiceConfigurationManager scm = PersistenceHelper.makeServiceConfigurationManager();
        	scm.autoAllocateServiceConfig((ServiceConfigurationVersion) inventoryConfigurationVersion);
        } else {
        	autoAllocateInvConfiguration(inventoryConfigurationVersion);
        }
        return inventoryConfigurationVersion;
	}

    {
        // Runs at construction after the field initializer and sets typeRegistry from the same
        // call.
        typeRegistry = PersistenceHelper.getTypeRegistry();
    }
    
    /**
     * Hook for subclasses; here it returns the version unchanged.
     */
    public InventoryConfigurationVersion automateConfiguration(InventoryConfigurationVersion inventoryConfigurationVersion, BusinessInteractionItemType biItemType) {        

        return inventoryConfigurationVersion;
    }

    @Override
    public List<SpecInventoryConfigSpecOption> getConfigurationItemOptions(
            InventoryConfigurationItem item) throws ValidationException {
        List<SpecInventoryConfigSpecOption> itemOptions = new ArrayList<SpecInventoryConfigSpecOption>();
        try {
            // A null item is reported and an empty list is returned. A detached item is attached
            // before its spec is read.
            if (item == null) {
                log.validationError("aConfigurationItem.isNull", new Object[] { "InventoryConfigurationItem" });
                return itemOptions;
            }
            if (isDetached(item)) {
                item = attach(item);
            }

            Set<InventoryConfigSpecOption> options = null;
            options = item.getConfigSpec().getOptions();
            if (options == null) {
                options = new HashSet<InventoryConfigSpecOption>();
            }
            // Only spec options that name a specification are returned; other kinds of option are
            // skipped.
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
            RequestPolicyHelper.checkPolicy();
        }
        return itemOptions;
    }

    /**
     * Collects, for each child spec of configSpec's relations, the configuration spec of the given
     * type that findConfigSpec returns for optionClass and optionValue. With validOnly, a relation
     * counts only if both it and its child are currently valid.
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
            configSpec = connect(configSpec);

            // A spec read without its config type is loaded again in full before its relations are
            // used.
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
     * Reloads the spec by OID through a new finder unless it is transient or deleted. A spec that
     * still has no config type is rejected.
     */
    private InventoryConfigurationSpec retrieveWithEagerFetch(InventoryConfigurationSpec spec) throws ValidationException {

        if (spec != null && !this.isTransient(spec) && !this.isDeleted(spec)) {
            Finder f = PersistenceHelper.makeFinder();
            try {
                spec = f.get(InventoryConfigurationSpec.class, spec.getOid());

                if (spec.getConfigType() == null) {
                    log.validationException("service.configuration.invalidConfigType", new IllegalStateException(),
                            new Object[]{spec.getName() + " " + spec.getOid(), spec.getConfigType()});
                }
            } finally {
                f.close();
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
        List<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
        // A null criteria is reported, and the empty list is returned if reporting does not throw.
        // A missing item class is reported too.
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

            // Each criteria item adds its own condition and parameter only when it is set, and the
            // paging range is applied to the finder.
            QueryHelper.buildCriteriaItemFilter(criteria.getConfigurationItemName(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getConfigurationItemLabel(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getConfigurationVersionNumber(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getParentConfigurationItem(), filterStr, params, values);
            QueryHelper.buildRange(criteria, finder);

            // The configuration type condition is joined with AND only when earlier conditions
            // exist.
            if (configType != null) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append("o.configType = :pConfigType");
                params.add("pConfigType");
                values.add(criteria.getConfigurationType());

            }

            // Results are ordered by entity id, and the parameters are set only when at least one
            // condition was added.
            finder.addAscendingOrdering(new String[]{"o.entityId"});
            finder.setJPQLFilter(filterStr.toString());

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
        // Validation and processing each end the call when they record errors.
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
        // The caller's context is saved because validation and processing switch to the item's
        // version. The finally block flushes and switches back to it, even when it was null.
        BusinessInteraction currentBI = null;
        try {
            currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            ConfigurationReference references = null;
            if (entity != null) {
                // federate the entity
                FederationManager fm = PersistenceHelper.makeFederationManager();
                // Federation may return a different instance, and that instance is used from here
                // on.
                entity = fm.referFederationData(item, entity);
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

    protected <E extends InventoryConfigurationItem> void validateReferenceEntity(E item,
            ConfigurationReferenceEnabled entity) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", new Object[] { "validating Entity reference" });
        }
        Utils.checkNull(entity, log, "", new Object[] { "resource == null" });
        Utils.checkNull(item, log, "", new Object[] { "configuration item == null" });

        Class referencableResourceInterface = typeRegistry.interfaceFor(entity.getClass());
        // Entity types on the not-referenceable list are refused before any other check runs.
        if (typeRegistry.getChildNotReferenceableList().contains(referencableResourceInterface)) {
            log.validationError("configuration.resourceNotReferencable",
                    new Object[]{referencableResourceInterface.getName()});
            return;
        }
        validateConfigurationVersionStatus(item);
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        // Only REFERENCE items can take a reference.
        if (!ConfigItemOptionType.REFERENCE.equals(item.getConfigItemOptionType())) {
            log.validationError("configuration.configItemTypeNotReference", new Object[]{item.getLabel(),
                item.getConfigItemOptionType()});
        }

        Set<InventoryConfigSpecOption> options = null;
        options = item.getConfigSpec().getOptions();
        Iterator optionIterator = options.iterator();
        boolean found = false;
        // The entity's spec has to equal the specification of one of the
        // SpecInventoryConfigSpecOptions of the item's spec.
        while (optionIterator.hasNext()) {
            InventoryConfigSpecOption option = (InventoryConfigSpecOption) optionIterator.next();
            if (!(option instanceof SpecInventoryConfigSpecOption)) {
                continue;
            }

            SpecInventoryConfigSpecOption specOption = (SpecInventoryConfigSpecOption) option;
            specOption = connect(specOption);
            Specification itemSpec = specOption.getSpecification();

            Specification resourceSpec = entity.getSpecification();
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

            // The existing reference's state is read in the item's version context. REFERENCED or
            // PENDING_REFERENCE blocks a new reference; PENDING_UNREFERENCE does not.
            PersistenceHelper.makeBusinessInteractionManager().switchContext(icv, null);
            if (reference != null) {
                if (ConfigurationReferenceState.REFERENCED.equals(reference.getAdminState())
                        || ConfigurationReferenceState.PENDING_REFERENCE.equals(reference.getAdminState())) {
                    //the configuration item already holds a referenced or pending reference.
                    log.validationError("configuration.alreadyReferencedOnConfigItem", new Object[]{item.getName()});
                }
            }
        }

        // For lifecycle entities, availability is checked in the item's business interaction
        // context, and the context captured just before is restored. The effective date is then
        // checked with the entity cast to ConsumableResource.
        if (entity instanceof LifeCycleManaged) {
            BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            BusinessInteractionManager bim = PersistenceHelper.makeBusinessInteractionManager();
            bim.switchContext(item.getBusinessInteraction(), null);
            validateAvailabilityForReference((LifeCycleManaged) entity);
            bim.switchContext(bi, null);

            BusinessInteractionUtils.validateEffectiveDate(icv, (ConsumableResource) entity);
        }
    }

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
            entity = connect(entity);
            currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            InventoryConfigurationItem configItem = item;

            //We will  now switch the context to the item's configuration
            InventoryConfigurationVersion itemVersion = configItem.getConfiguration();
            // The reference is created in the item's version context.
            if (currentBI != itemVersion) {
                biMgr.switchContext(itemVersion, null);
            }

            //create a reference
            reference = makeReference(entity);

            //switch the context back to the item's configuration
            biMgr.switchContext(itemVersion, null);
            boolean isPendingUnreference = false;
            if (reference != null) {
                if (item.getToEntity() != null) {
                    // The item's current target is cast to ConfigurationReference. Only
                    // PENDING_UNREFERENCE sends the new reference to a related item.
                    ConfigurationReferenceState referenceState = ((ConfigurationReference) configItem.getToEntity()).getAdminState();
                    if (ConfigurationReferenceState.PENDING_UNREFERENCE.equals(referenceState)) {
                        isPendingUnreference = true;
                    } else {
                        isPendingUnreference = false;
                    }
                }

                if (isPendingUnreference) {
                    /* The item's current reference is pending unreference, so the new reference is set on
                     * a new related configuration item instead, which becomes the dependent child
                     * configuration item of the reloaded item.
                     */

                    //Clear the context before the item is loaded again.
                    currentBI = null;
                    // currentBI is reassigned along this path, so the finally block switches to
                    // the related item's version, or to no context, rather than back to the
                    // caller's. referenceEntity restores the caller's context afterwards.
                    biMgr.switchContext(currentBI, null);
                    configItem = (InventoryConfigurationItem) getObjectById(item.getOid());
                    InventoryConfigurationItem relatedConfigItem = createRelatedConfigurationItem(null, configItem.getConfigSpec(), 1, configItem.getConfiguration());
                    configItem.setDepChildConfigItem(relatedConfigItem);
                    if (relatedConfigItem != null) {
                        // The related item takes the item's configItemId, as in the assignment
                        // path.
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
                    // Otherwise the stored item, reloaded by OID, takes the reference directly.
                    configItem = (InventoryConfigurationItem) getObjectById(item.getOid());
                    try {
                        configItem.setToEntity(reference);
                        configItem.setReference(reference);
                    } catch (Exception e) {
                        log.error("", e, new Object[0]);
                    }
                }
            }
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            try {
                // The item becomes ADD, and the reference records the configurable as its
                // referencer before the item is saved.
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

  private void validateAvailabilityForReference(LifeCycleManaged lcm) throws ValidationException {
    // Services that are CANCELLED, DISCONNECTED or SUSPENDED, and cancelled business interactions,
    // can be referenced only when the property for the entity class and the matching action allows
    // it. Other lifecycle entities that are not ACTIVE have to be activated.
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
      // Device-interface-mappable entities are checked only when they are mapped to equipment or
      // to a physical device.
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
      // Service connectivity entities are exempt from the activation check.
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
    // Network and pipe subtypes map to Network or Pipe, and the reference class is read from the
    // reference map for that interface; other entities use their own class.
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
    // The reference is valid from now until the persistence layer's maximum date.
    reference.getValidFor().setStartDate(new Date());
    reference.getValidFor().setEndDate(PersistenceHelper.getMaxDate());
    // The reference is created through the inherited createEntity, persisted, and then moved to
    // the DESIGN state by its transition manager.
    reference = createEntity(reference);
    getPersistenceManager().persist(reference);

    PersistenceHelper.makeTransitionManager(reference).transition(reference, ConfigurationReferenceAction.DESIGN);

    return reference;
  }

  /*
   * Validates the unallocation of a collection of entity configuration items from the entity configuration,
   * checking the state of any Assignment held by the items.
   */
  protected <E extends InventoryConfigurationItem> void validateUnallocateInventoryConfigurationItems(
    Collection<E> configurationItems) throws ValidationException {

    // An empty collection is reported. Each item's version status is checked first, and the call
    // returns on any recorded error.
    if (Utils.isEmpty(configurationItems)) {
      log.validationError("configuration.emptyCollection", new Object[] {});
    }
    for (InventoryConfigurationItem configurationItem : configurationItems) {
      validateConfigurationVersionStatus(configurationItem);
      if (FeedbackProviderImpl.hasErrors())
        return;

      if (!ConfigItemOptionType.ASSIGNMENT.equals(configurationItem.getConfigItemOptionType())) {
        log.validationError("configuration.configItemTypeNotAssignment", new Object[] {configurationItem.getLabel(),
                                                                                       configurationItem.getConfigItemOptionType()});
      }
      Persistent obj = configurationItem.getAssignment();
      if (obj != null && obj instanceof Assignment) {
        Assignment assignment = (Assignment)obj;

        // The assignment state is read in the item's version context.
        PersistenceHelper.makeBusinessInteractionManager().switchContext(configurationItem.getConfiguration(), null);
        if (AssignmentState.UNASSIGNED.equals(assignment.getAdminState())) {
          log.validationError("configuration.alreadyUnassigned", new Object[] {configurationItem.getName()});
        } else if (AssignmentState.PENDING_UNASSIGN.equals(assignment.getAdminState())) {

          // A PENDING_UNASSIGN assignment can still be unallocated when a dependent child item
          // holds a newer assignment; without one it counts as already unassigned.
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
      if (FeedbackProviderImpl.hasErrors())
        return;

      if (!ConfigItemOptionType.REFERENCE.equals(configurationItem.getConfigItemOptionType())) {
        log.validationError("configuration.configItemTypeNotReference",
                            new Object[] {configurationItem.getLabel(), configurationItem.getConfigItemOptionType()});
      }
      if (configurationItem.getReference() instanceof ConfigurationReference) {
        ConfigurationReference reference = (ConfigurationReference)configurationItem.getReference();

        // The reference state is read in the item's version context. As with assignments,
        // PENDING_UNREFERENCE counts as already dereferenced only when there is no dependent child
        // item.
        PersistenceHelper.makeBusinessInteractionManager().switchContext(configurationItem.getConfiguration(), null);
        if (reference != null && ConfigurationReferenceState.UNREFERENCED.equals(reference.getAdminState())) {
          log.validationError("configuration.alreadyDeReferenced", new Object[] {configurationItem.getName()});
        } else if (reference != null &&
                   ConfigurationReferenceState.PENDING_UNREFERENCE.equals(reference.getAdminState())) {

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

    // Removes references from REFERENCE items: a pending reference is deleted, while an
    // established one goes back through the DESIGN transition and its item is marked UNREFERENCE.
    InventoryConfigurationItem entityConfigurationItem;
    InventoryConfigurationVersion entityConfigurationVersion = null;
    ConfigurationReference reference = null;
    ConfigurationReferenceEnabled entity = null;
    BusinessInteractionManager biMgr = null;
    try {

      if (!Utils.isEmpty(configurationItems)) {
        biMgr = PersistenceHelper.makeBusinessInteractionManager();
        for (InventoryConfigurationItem configurationItem : configurationItems) {
          entityConfigurationItem = configurationItem;
          if (entityConfigurationItem.isDeleted())
            continue;
          entityConfigurationVersion = entityConfigurationItem.getConfiguration();

          boolean dependentChildConfigItem = false;
          // A dependent child item's reference is the newer one, and that reference is the one
          // removed.
          if (entityConfigurationItem.getDepChildConfigItem() != null) {
            dependentChildConfigItem = true;
            reference = (ConfigurationReference)entityConfigurationItem.getDepChildConfigItem().getReference();
          } else
            reference = (ConfigurationReference)entityConfigurationItem.getReference();

          if (reference != null) {
            entity = reference.getReferenced();
            if (!validateEntityExists(reference))
              continue;

            // A PENDING_REFERENCE reference is deleted outright in the version's context. The item
            // is reset to an empty REFERENCE slot marked DELETE or, when the reference was on a
            // dependent child, that related item is deleted instead.
            if (ConfigurationReferenceState.PENDING_REFERENCE.equals(reference.getAdminState())) {
              try {
                biMgr.switchContext(entityConfigurationVersion, null);

                reference.setReferencedBy(null);
                deleteEntity(reference);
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
              // A REFERENCED reference is reloaded and sent back through the DESIGN transition,
              // and the item is marked UNREFERENCE and CHANGE.
              biMgr.switchContext(entityConfigurationVersion, null);

              reference = refresh(reference);
              super.transition(reference, ConfigurationReferenceAction.DESIGN);
              configurationItem.setConfigAction(ConfigurationItemAction.UNREFERENCE);
              configurationItem.setAction(BusinessInteractionItemAction.CHANGE);

            }

          }
        }
      }
    } finally {
      // The flush runs in the context of the last processed version, and the context is then
      // cleared with a null id.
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

    // Restores references that are pending removal; items in any other state are left alone.
    InventoryConfigurationItem entityConfigurationItem;
    InventoryConfigurationVersion entityConfigurationVersion = null;
    ConfigurationReference reference = null;
    BusinessInteractionManager biMgr = null;

    try {
      if (!Utils.isEmpty(configurationItems)) {
        biMgr = PersistenceHelper.makeBusinessInteractionManager();
        for (InventoryConfigurationItem configurationItem : configurationItems) {
          entityConfigurationItem = configurationItem;
          if (entityConfigurationItem.isDeleted())
            continue;
          entityConfigurationVersion = entityConfigurationItem.getConfiguration();
          reference = (ConfigurationReference)entityConfigurationItem.getReference();

          if (reference != null) {

            if (!validateEntityExists(reference))
              continue;

            // Only PENDING_UNREFERENCE references are restored, through the REREFERENCE
            // transition, and the item goes back to REFERENCE and CHANGE.
            if (ConfigurationReferenceState.PENDING_UNREFERENCE.equals(reference.getAdminState())) {
              biMgr.switchContext(entityConfigurationVersion, null);

              reference = refresh(reference);
              super.transition(reference, ConfigurationReferenceAction.REREFERENCE);
              configurationItem.setConfigAction(ConfigurationItemAction.REFERENCE);
              configurationItem.setAction(BusinessInteractionItemAction.CHANGE);
            }

          }
        }
      }
    } finally {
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
    // Reassigns PENDING_UNASSIGN assignments held by ASSIGNMENT items, together with the pending
    // assignments of their dependent resources, and marks the items ASSIGN and CHANGE.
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
          InventoryConfigurationItem entityConfigurationItem = configurationItem;
          // An item that is not an assignment item is reported, and the whole call returns.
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

          // The assignment is refreshed from the store before its state is read.
          assignment = refresh(assignment);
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
            allAssignments.put(assignment.getOid(), assignment);
            Set<ConsumableResource> allResources =
              new HashSet<ConsumableResource>();
            allResources.add(resource);
            boolean isPreConfiguredItemsExists=false;
            int preAssignmens=allAssignments.size();
            // Collects the configurable's PENDING_UNASSIGN assignments of dependent resources,
            // recursively. Growth of the map shows that dependent assignments exist.
            getDependentAssignments(configurableEntity,resources, allAssignments, allResources);
            if(allAssignments.size()>preAssignmens) {
            	isPreConfiguredItemsExists=true;
            }
            
           
            HashMap<String, Assignment> allAssignmentsToIterate =
              new HashMap<String, Assignment>(allAssignments);
            // Iterates over a copy of the collected assignments.
            List<Assignment> asnmts = new ArrayList<Assignment>(allAssignmentsToIterate.values());
            for (Assignment asnmt : asnmts) {

              if (!validateEntityExists(asnmt))
                continue;

              
              // When dependent assignments exist, the item holding each assignment in this version
              // is looked up through business interaction items that refer to the assignment's
              // OID; the last matching configuration item found becomes configurationItem.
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
              // Each PENDING_UNASSIGN assignment is refreshed in the version's context, set again
              // as its resource's current assignment, and moved through REASSIGN.
              if (AssignmentState.PENDING_UNASSIGN.equals(asnmt.getAdminState())) {

                biMgr.switchContext(entityConfigurationVersion, null);

                asnmt = refresh(asnmt);
                changeCurrentAssignmentOnConsumableResource(asnmt, AssignmentAction.REASSIGN);
                super.transition(asnmt, AssignmentAction.REASSIGN);
                
                // When an item's dependent child already holds an assignment, the reassignment is
                // refused and the method returns after the transition already made.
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
                // The item is marked ASSIGN and CHANGE.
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
      // As in dereferencing, the flush runs in the last version's context, and the context is then
      // cleared.
      if (biMgr != null)
        biMgr.switchContext(entityConfigurationVersion, null);

      flushTransaction();
      if (biMgr != null)
        biMgr.switchContext((String)null, null);
      RequestPolicyHelper.checkPolicy();
    }
  }

	/**
	 * This method returns all the dependent assignments on configurableEntity in a allAssignments map
	 * and dependent resources in allResources collection
	 * 
	 * @param configurableEntity
	 * @param resources
	 * @param allAssignments
	 * @param allResources
	 * @throws ValidationException
	 */
	private void getDependentAssignments(Configurable configurableEntity, Collection<ConsumableResource> resources,
			HashMap<String, Assignment> allAssignments, Set<ConsumableResource> allResources) 
					throws ValidationException {
		// Gathers, recursively, the dependent resources and open pending-unassign assignments
		// reachable from the given resources.
		final String entityName = configurableEntity.getEntityType().getSimpleName(); 
		final String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
		Utils.checkNull(configurableEntity, log, "", new Object[] { updatedEntityName + "== null" });
		Utils.checkNull(resources, log, "", new Object[] { "resources == null" });
		List<ConsumableResource> dependentResources = null;	    
		final AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();
		// The dependent resources of all the given resources are added to allResources.
		dependentResources = assgnMgr.getDependentResources(resources);
		allResources.addAll(dependentResources);

		if(!Utils.isEmpty(dependentResources))
		{
			retrieveAll(dependentResources);
			final Set<Assignment> dependentAssignments = assgnMgr.getAssignments(configurableEntity, dependentResources,
					new AssignmentState[] { AssignmentState.PENDING_UNASSIGN });

			if(!Utils.isEmpty(dependentAssignments))
			{
				retrieveAll(dependentAssignments);
			}

			final Set<Assignment> activeDependentAssignments = new HashSet<>();
			for (Assignment dependentAssignment : dependentAssignments) {

				// Only open PENDING_UNASSIGN assignments that are not already in the map are
				// added, keyed by OID.
				if (!assgnMgr.endDateSet(dependentAssignment.getValidFor().getEndDate()) &&
						(dependentAssignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) &&
						!allAssignments.keySet().contains(dependentAssignment.getOid())) 
				{
					allAssignments.put( dependentAssignment.getOid(), dependentAssignment);
					activeDependentAssignments.add(dependentAssignment);
				}
			}
			// Recursion continues only from a level that added new assignments, and each OID is
			// added once, so the walk ends. For example, resource R with dependent S, which has
			// dependent T, adds the pending assignments of S and T over two levels.
			if (!Utils.isEmpty(activeDependentAssignments)) {
				getDependentAssignments(configurableEntity, dependentResources, allAssignments, allResources);
			}
		}

	}
    
    @Override
    public boolean approveConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion)
                                                                            throws ValidationException 
    {
        
        if (isDetached(inventoryConfigurationVersion)){
            inventoryConfigurationVersion = connect(inventoryConfigurationVersion);  
        }
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        // Validate the BI context only when the business interaction
        // is neither approving nor completing.
        boolean isBusinessInteractionApproving = env.isBusinessInteractionApproving();
        // The business interaction context is validated only for a direct approval. When a
        // business interaction is itself approving or completing, its versions are approved
        // without this check.
        if (!isBusinessInteractionApproving) {
          boolean isBusinessInteractionCompleting = env.isBusinessInteractionCompleting();
          if (!isBusinessInteractionCompleting) {
            this.validateBIContext(inventoryConfigurationVersion);
          }
        }
        return super.approveConfigurationVersion(inventoryConfigurationVersion);
    }

    @Override
    public boolean issueConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion) 
                                                                            throws ValidationException 
    {
        
        if (isDetached(inventoryConfigurationVersion)){
            inventoryConfigurationVersion = connect(inventoryConfigurationVersion);  
        }
        
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        // Validate the BI context only when the business interaction
        // is neither issuing nor completing.
        boolean isBusinessInteractionIssuing = env.isBusinessInteractionIssuing();
        // As in approval, the context is validated only for a direct issue, not while a business
        // interaction is issuing or completing.
        if (!isBusinessInteractionIssuing) {
          boolean isBusinessInteractionCompleting = env.isBusinessInteractionCompleting();
          if (!isBusinessInteractionCompleting) {
            this.validateBIContext(inventoryConfigurationVersion);
          }
        }
        return super.issueConfigurationVersion(inventoryConfigurationVersion);
    }

	/**
	 * This method is used to complete the configurationVersion, run through the spec based extension advice.
	 */
	@Override
	public boolean completeConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException
	{
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		// The body checks the entity state and the context, then calls the superclass completion
		// through superCompleteConfigurationVersion, so the advised override is not entered again.
		JoinPoint point = Factory.makeJP(completeConfigurationVersionJoinPoint, this, this, version);
		return Conversions.booleanValue(completeConfigurationVersionAdvice(this, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, completeConfigurationVersionJoinPoint));
	}

	/**
	 * This method is used to cancel the configurationVersion, run through the spec based extension advice.
	 */
	@Override
	public boolean cancelConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException
	{
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		// The body checks the context and the pipe state, then calls the superclass cancellation
		// through superCancelConfigurationVersion.
		JoinPoint point = Factory.makeJP(cancelConfigurationVersionJoinPoint, this, this, version);
		return Conversions.booleanValue(cancelConfigurationVersionAdvice(this, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, cancelConfigurationVersionJoinPoint));
	}

	/**
	 * Recursively collect the child config items of the item and return the list of such config items
	 */
	private Collection<InventoryConfigurationItem> getAllChildConfigItems(InventoryConfigurationItem item)
	{
		Collection<InventoryConfigurationItem> childList = new ArrayList<>();
		if (Utils.isEmpty(item.getChildConfigItems()))
		{
			return childList;
		}
		// Depth first, with each child listed before its own descendants. For example, children B
		// (which has child C) and D give [B, C, D].
		for (InventoryConfigurationItem inventoryConfigurationItem : item.getChildConfigItems())
		{
			childList.add(inventoryConfigurationItem);
			childList.addAll(getAllChildConfigItems(inventoryConfigurationItem));
		}
		return childList;
	}

	/**
	 * Find the configuration references matching the search criteria
	 */
	@Override
	public Collection<ConfigurationReference> findConfigurationReferences(ConfigurationReferenceSearchCriteria configurationReferenceSearchCriteria)
			throws ValidationException {
		Collection<ConfigurationReference> configReferences = null;
		Finder finder = null;

		try {

			// Either an entity or an entity class is required.
			if(configurationReferenceSearchCriteria.getEntity() == null
					&& configurationReferenceSearchCriteria.getEntityClass() == null)
			{
				log.validationException("configuration.resourceOrResourceClassRequired", new IllegalArgumentException(), new Object[0]);
			}

			final ArrayList<String> params = new ArrayList<String>(1);
			final ArrayList<Object> values = new ArrayList<Object>(1);
			final StringBuilder filterStr = new StringBuilder();
			finder = PersistenceHelper.makeFinder();
			final TypeRegistry tr = PersistenceHelper.getTypeRegistry();

			if(configurationReferenceSearchCriteria.getEntity() != null)
			{
				final ConfigurationReferenceEnabled configurationReferenceEnabled = configurationReferenceSearchCriteria.getEntity();
				Class entityClass = tr.interfaceFor(configurationReferenceEnabled.getClass());


				// Flow interfaces are looked up under DeviceInterface in the reference map.
				if (configurationReferenceEnabled instanceof FlowInterface)
				{
					entityClass = DeviceInterface.class;
				}

				final ReferenceData rd = (ReferenceData) tr.getReferenceMap().get(entityClass);

				// unsupported entity class
				if (rd == null)
				{
					// An entity class without reference data returns null, not an empty
					// collection.
					return configReferences;
				}
				// reference data found

				finder.setResultClass(rd.getReferenceClass());
				final String referencedAttribute = rd.getReferencedAttribute();
				filterStr.append("o." + referencedAttribute + " = :pConfigReferenceEntity");
				params.add("pConfigReferenceEntity");
				values.add(configurationReferenceEnabled);

			}
			else if(configurationReferenceSearchCriteria.getEntityClass() != null)
			{
				final Class entityClass = configurationReferenceSearchCriteria.getEntityClass();
				final ReferenceData rd = (ReferenceData) tr.getReferenceMap().get(entityClass);
				// unsupported entity class
				if (rd == null)
				{
					return configReferences;
				}
				// reference data found
				finder.setResultClass(rd.getReferenceClass());
				// With only a class given, every reference of that class that has a state matches.
				filterStr.append("o.adminState IS NOT NULL");
			}

			if(configurationReferenceSearchCriteria.getConfigurationReferenceState() != null)
			{
				appendFilter(filterStr);
				// A single state is matched with = or, when the exclude flag is set, with <>.
				if(!configurationReferenceSearchCriteria.getExcludeConfigurationReferenceState())
				{
					filterStr.append("o.adminState = :pConfigurationReferenceState");
				}
				else
				{
					filterStr.append("o.adminState <> :pConfigurationReferenceState");
				}
				params.add("pConfigurationReferenceState");
				values.add(configurationReferenceSearchCriteria.getConfigurationReferenceState());
			}

			if (configurationReferenceSearchCriteria.getReferencedBy() != null)
			{
				final Configurable referencedBy = configurationReferenceSearchCriteria.getReferencedBy();
				// The attribute is the referencing configurable's interface simple name with a
				// lowercase first letter, and the parameter is "p" plus the name. For example,
				// Service gives "o.service= :pService".
				final String entityName = typeRegistry.interfaceFor(referencedBy.getClass()).getSimpleName();
				final String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
				final String referenceParameter = "p" + entityName;
				appendFilter(filterStr);
				filterStr.append("o." + updatedEntityName + "= :" + referenceParameter);

				params.add(referenceParameter);
				values.add(referencedBy);
			}

			if(configurationReferenceSearchCriteria.getReferencedByType() != null)
			{
				final Class referencedBy = configurationReferenceSearchCriteria.getReferencedByType();
				final String entityName = typeRegistry.interfaceFor(referencedBy).getSimpleName();
				final String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
				appendFilter(filterStr);
				filterStr.append("o." + updatedEntityName + " IS NOT NULL");
			}

			if (!Utils.isEmpty(configurationReferenceSearchCriteria.getConfigurationReferenceStates()))
			{
				final StringBuilder filter = new StringBuilder();
				filter.append(" ( ");
				int i = 0;
				String operator = " OR ";
				String operator2 = "=";

				// Several states become OR-ed equalities or, with the exclude flag, AND-ed
				// inequalities. For example, two excluded states give "( o.adminState <>:pState0
				// AND o.adminState <>:pState1 )".
				if(configurationReferenceSearchCriteria.getExcludeConfigurationReferenceState())
				{
					operator = " AND ";
					operator2 = "<>";
				}

				for (final ConfigurationReferenceState state : configurationReferenceSearchCriteria.getConfigurationReferenceStates())
				{
					if (i > 0)
					{
						filter.append(operator);
					}

					filter.append("o.adminState " + operator2 + ":pState" + i);
					params.add("pState" + i);
					values.add(state);
					i++;
				}

				filter.append(" ) ");
				appendFilter(filterStr);
				filterStr.append(filter);
			}

			QueryHelper.buildRange(configurationReferenceSearchCriteria, finder);
			finder.setJPQLFilter(filterStr.toString());
			finder.setParameters(params.toArray(new String[params.size()]), values.toArray());

			// The query is not extended for the current business interaction context.
			finder.setExtendForContext(false);

			configReferences = findMatches((InventoryFinder) finder, configurationReferenceSearchCriteria);

		} finally {

			if (finder != null) {
				finder.close();
			}
		}

		return configReferences;
	}


	/**
	 * Find the configuration references of the given entity
	 */
	@Override
	public Collection<ConfigurationReference> getConfigurationReferences(ConfigurationReferenceEnabled configurationReferenceEnabled)
			throws ValidationException {
		Finder finder = null;
		Collection<ConfigurationReference> configReferences = null;

		try {
			if(configurationReferenceEnabled == null)
			{
				log.validationException("configuration.configRefEntityNull", new IllegalArgumentException(), new Object[0]);
			}
			finder = PersistenceHelper.makeFinder();
			final TypeRegistry tr = PersistenceHelper.getTypeRegistry();
			String entityClassName = null;
			// Unlike findConfigurationReferences, no FlowInterface mapping is applied here, and an
			// unsupported class returns null.
			final Class entityClass = tr.interfaceFor(configurationReferenceEnabled.getClass());
			final ReferenceData rd = (ReferenceData) tr.getReferenceMap().get(entityClass);

			// unsupported entity class
			if (rd == null)
			{
				return configReferences;
			}
			// reference data found
			finder.setResultClass(rd.getReferenceClass());

			final StringBuilder filterStr = new StringBuilder();
			final String referencedAttribute = rd.getReferencedAttribute();
			filterStr.append("o." + referencedAttribute + " = :pConfigReferenceEntity");

			final ArrayList<String> params = new ArrayList<String>(1);
			final ArrayList<Object> values = new ArrayList<Object>(1);
			params.add("pConfigReferenceEntity");
			values.add(configurationReferenceEnabled);
			finder.setJPQLFilter(filterStr.toString());
			finder.setParameters(params.toArray(new String[params.size()]), values.toArray());


			configReferences = finder.findMatches();
		} finally {

			if (finder != null) {
				finder.close();
			}
		}

		return configReferences;
	}

	@Override
	public ConfigurationReferenceSearchCriteria makeConfigurationReferenceSearchCriteria()
	{
		return new ConfigurationReferenceSearchCriteriaImpl();
	}

	private void appendFilter(final StringBuilder filter) throws ValidationException
	{
		try
		{
			// AND is added only after the first condition: an empty builder stays empty, and "a"
			// becomes "a AND ".
			if (filter.length() > 0)
			{
				filter.append(" AND ");
			}
		}
		finally
		{
			RequestPolicyHelper.checkPolicy();
		}
	}

	// returns effective child InventoryConfigurationVersion for a given resource
	@Override
	public InventoryConfigurationVersion getEffectiveChildConfiguration(InventoryConfigurationVersion parentConfiguration, Configurable assignedResource) {
		InventoryConfigurationVersion version = parentConfiguration;
		Configurable configurable = assignedResource;
		JoinPoint point = Factory.makeJP(getEffectiveChildConfigurationJoinPoint, this, this, version, configurable);
		return (InventoryConfigurationVersion) getEffectiveChildConfigurationAdvice(this, version,
				configurable, point, SpecBasedArgumentExtensionImpl.aspectOf(), null, point, getEffectiveChildConfigurationJoinPoint);
	}

	/**
	 * Clears the configuration specification cached data by replacing the cache with a new empty one.
	 */
	public static void clearConfigSpecCache()
	{
		// Without this call, the rows cached by addDefaultConfigurationItems are reused for as
		// long as the class stays loaded.
		configSpecDataCache.clear(); // clears the configuration's specification cached data;
		configSpecDataCache = new ConcurrentHashMap<Long, List<List<Long>>>();
	}

	/**
	 * Validate the Business Interaction Context
	 * @param configurationVersion
	 * @return the business interaction associated with the configuration version, or null
	 * @throws ValidationException
	 */
	@Override
	public BusinessInteraction validateBIContext(final InventoryConfigurationVersion configurationVersion) throws ValidationException {
		BusinessInteraction associatedBusinessInteraction = null;
		// Place configuration versions have no associated business interaction to check
		boolean isPlaceConfigVersion = false;
		if (configurationVersion instanceof PlaceConfigurationVersion) {
			isPlaceConfigVersion = true;
		} else {
			// Place versions skip the lookup; other versions find their associated business
			// interaction.
			associatedBusinessInteraction = ConfigurationUtils.getAssociatedBusinessInteraction(
					configurationVersion);
		}

		final BusinessInteraction currentContext = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		boolean cascadeToConfigurationVersions = false;
		// A business interaction that cascades to its configuration versions makes them read-only
		// to direct calls.
		if (!isPlaceConfigVersion && associatedBusinessInteraction != null) {
			cascadeToConfigurationVersions = BusinessInteractionUtils.cascadeToConfigurationVersions(
					associatedBusinessInteraction);
		}

		// A version whose interaction cascades is refused. Otherwise, when a business interaction
		// that is not a configuration version is the current context and its id differs from the
		// version's associated interaction, the change is refused. No context, or a version as
		// context, passes.
		if (cascadeToConfigurationVersions) {
			log.exception("businessInteraction.configupdateOnReadOnly", new ReadOnlyEntityException(),
					new Object[] {configurationVersion.getId(), associatedBusinessInteraction.getId()});
		} else if (currentContext != null && !(currentContext instanceof InventoryConfigurationVersion)) {
			// current business interaction context differs from the associated one
			if (!isPlaceConfigVersion && associatedBusinessInteraction != null && !associatedBusinessInteraction.getId().equals(currentContext.getId())) {
				log.exception("businessInteraction.configupdateOnReadOnly", new ReadOnlyEntityException(),
						new Object[] {configurationVersion.getId(), associatedBusinessInteraction.getId()});
			}
		}

		return associatedBusinessInteraction;
	}

	@Override
	public Map<String, String> populateCustomProperties(final ConsumableResource resource, final InventoryConfigurationItem item, final InventoryConfigurationVersion inventoryConfigurationVersion) {
		ConsumableResource resource1 = resource;
		InventoryConfigurationItem item1 = item;
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		JoinPoint.StaticPart part = populateCustomPropertiesConsumableResourceJoinPoint;
		// The arguments are packed in parameter order (resource, item, version), matching the join
		// point for populateCustomPropertiesConsumableResourceJoinPoint.
		Object[] os = new Object[3];
		os[0] = resource1;
		os[1] = item1;
		os[2] = version;
		JoinPoint point = Factory.makeJP(part, this, this, os);
		return (Map) populateCustomPropertiesAdvice(this, resource1, item1, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, populateCustomPropertiesConsumableResourceJoinPoint);
	}

	@Override
	public Map<String, String> populateCustomProperties(final ConfigurationReferenceEnabled entity, final InventoryConfigurationItem item, final InventoryConfigurationVersion inventoryConfigurationVersion) {
		ConfigurationReferenceEnabled enabled = entity;
		InventoryConfigurationItem item1 = item;
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		JoinPoint.StaticPart part = populateCustomPropertiesConfigurationReferenceEnabledJoinPoint;
		Object[] os = new Object[3];
		os[0] = enabled;
		os[1] = item1;
		os[2] = version;
		JoinPoint point = Factory.makeJP(part, this, this, os);
		return (Map) populateCustomPropertiesAdvice(this, enabled, item1, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, populateCustomPropertiesConfigurationReferenceEnabledJoinPoint);
	}

	/**
	 * for given resource specification and consumer configuration specification
	 * returns the inventory configuration spec object which is defined
	 * under consumer configuration spec
	 *
	 * @param resourceSpecification
	 * @param consumerConfigurationSpec
	 * @return the matching inventory configuration spec, or null
	 */
	protected InventoryConfigurationSpec getConfigSpecByResourceSpec (final Specification resourceSpecification ,
			final Specification consumerConfigurationSpec)
	{

		InventoryConfigurationSpec configSpec = null;
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			final StringBuilder sqlString = new StringBuilder ();
			// The native query walks the spec hierarchy below the consumer configuration spec and
			// keeps the child specs that are the configuration spec of an option naming the
			// resource spec. Parameter 1 is the resource spec id and parameter 2 is the consumer
			// spec id.
			sqlString.append("SELECT S.*, ICS.* FROM SPECIFICATIONREL SR, SPECIFICATION S, INVENTORYCONFIGURATIONSPEC ICS ");
			sqlString.append("WHERE S.ENTITYID = SR.CHILD AND S.ENTITYID = ICS.ENTITYID AND SR.CHILD IN ( ");
			sqlString.append("SELECT ICSO.CONFIGSPEC FROM SPECIFICATION S, SPECINVENTORYCONFIGSPECOPTION SO, ");
			sqlString.append("INVENTORYCONFIGSPECOPTION ICSO ");
			sqlString.append("WHERE S.ENTITYID = SO.SPECIFICATION AND S.ENTITYID = ? AND ICSO.ENTITYID = SO.ENTITYID ) ");
			sqlString.append("START WITH PARENT = ? CONNECT BY PRIOR CHILD = PARENT ");

			finder.addParameter(Integer.valueOf(1), Long.valueOf(resourceSpecification.getEntityId()));
			finder.addParameter(Integer.valueOf(2), Long.valueOf(consumerConfigurationSpec.getEntityId()));
			final Collection<InventoryConfigurationSpec> result = finder.findByNativeSQL(InventoryConfigurationSpec.class, sqlString.toString());
			final Iterator itr = result.iterator();
			if (itr.hasNext()) {
				final InventoryConfigurationSpec spec = (InventoryConfigurationSpec) itr.next();
				// The first row is reloaded by OID through a new finder. The first finder is
				// closed before that, and the finally block closes the second.
				finder.close();
				finder = PersistenceHelper.makeFinder();
				configSpec = finder.get(InventoryConfigurationSpec.class, spec.getOid());
			}
		} finally {

			if (finder != null) {
				finder.close();
			}
		}
		return configSpec;
	}

	/**
	 * honor AUTO_CREATE_AND_ASSIGN tag
	 *
	 * @param childConfigItem
	 * @throws ValidationException
	 */
	private void honorAssociatedTag(final InventoryConfigurationItem childConfigItem) throws ValidationException {
		final List<TagSpecificationRel> configItemsTags = childConfigItem.getConfigSpec().getTags();
		for (final TagSpecificationRel tag : configItemsTags) {
			final Tag itemTag = tag.getTag();
			// Tags are compared by name, and handleCreateAndAssign runs once for each matching
			// tag.
			if (itemTag.getName().equals(DesignAndAssignTagsConstants.AUTO_CREATE_AND_ASSIGN)) {
				handleCreateAndAssign(childConfigItem);
			}
		}
	}

	/**
	 * Handles the AUTO_CREATE_AND_ASSIGN tag of a config item; does nothing by default.
	 *
	 * @param configItem
	 * @throws ValidationException
	 */
	@Override
	public void handleCreateAndAssign (final InventoryConfigurationItem configItem) throws ValidationException
	{
	}

  /**
   *   See {@link BaseConfigurationManager#createConfigurationVersion(Configurable, InventoryConfigurationVersion, InventoryConfigurationSpec)}.
   */
  private static final InventoryConfigurationVersion createConfigurationVersionBody(BaseConfigurationManagerImpl manager,
                                                                                            Configurable configurableEntity,
                                                                                            InventoryConfigurationVersion configuration,
                                                                                            InventoryConfigurationSpec configSpec,
                                                                                            JoinPoint point) {
    // The caller's business interaction and activity are saved, because createEntity makes the new
    // version the current context.
    BusinessInteraction originalBusinessInteraction = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    oracle.communications.inventory.api.entity.Activity originalActivity = (oracle.communications.inventory.api.entity.Activity) UserEnvironmentFactory.getUserEnvironment()
                                                                                                                                     .getActivity();
    try {
      // Both the spec and the entity are connected before validation reads their relations.
      configSpec = manager.connect(configSpec);
      configurableEntity = manager.connect(configurableEntity);
      manager.validateCreateConfigurationVersion(configurableEntity, configuration, configSpec);
      if (FeedbackProviderImpl.hasErrors()) {
        return null;
      }
      InventoryConfigurationVersion invConfigVersion = manager.processCreateConfigurationVersion(configurableEntity,
                                                                                                  configuration,
                                                                                                  configSpec);
      // The original context, not the new version, is the business interaction the version is
      // associated with.
      manager.associateConfigVersionToBi(originalBusinessInteraction, invConfigVersion);
      return invConfigVersion;
    } finally {
      // The flush, the context switch back, the policy check and the restoring of the activity run
      // on every path, including validation failures and exceptions.
      manager.flushTransaction();
      PersistenceHelper.makeBusinessInteractionManager().switchContext(originalBusinessInteraction, null);
      RequestPolicyHelper.checkPolicy();
      if (originalActivity != null) {
        UserEnvironmentFactory.getUserEnvironment().setActivity(originalActivity);
      }
    }
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object createConfigurationVersionAdvice(BaseConfigurationManagerImpl manager,
                                                                            Configurable configurableEntity,
                                                                            InventoryConfigurationVersion configuration,
                                                                            InventoryConfigurationSpec configSpec,
                                                                            JoinPoint joinPoint,
                                                                            SpecBasedArgumentExtension aspect,
                                                                            AroundClosure closure,
                                                                            JoinPoint adviceJoinPoint,
                                                                            JoinPoint.StaticPart enclosingStaticPart) {
    // The mediator is built for this join point. An exception while building it is logged as a
    // warning, and only the body runs.
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspect);
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                                            adviceJoinPoint, enclosingStaticPart);
    } catch (Exception ex) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
      result = createConfigurationVersionBody(manager, configurableEntity,
                                                      configuration, configSpec, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    // When the mediator is not valid, the body runs alone.
    if (!mediator.isValid()) {
      result = createConfigurationVersionBody(manager, configurableEntity,
                                                      configuration, configSpec, joinPoint);
      LogUtil.logAfter(adviceJoinPoint); 
      return result;
    }
    // BEFORE rules run first, then the body. Every join point built in this class is of kind
    // method-execution, so the body is called directly rather than through doProceed.
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        result = createConfigurationVersionBody(manager, configurableEntity,
                                                        configuration, configSpec, joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    // INSTEAD rules replace the result with the context's return value, even after a BEFORE pass
    // has run the body. For example, with both BEFORE and INSTEAD configured, the body runs once
    // and INSTEAD's value is returned.
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    // The body runs here only if neither BEFORE nor INSTEAD ran. Its result is placed in the
    // context for the AFTER rules, which may replace it.
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        result = createConfigurationVersionBody(manager, configurableEntity,
                                                        configuration, configSpec, joinPoint);
      }
      mediator.getContext().setReturnValue(result);       
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  private static final InventoryConfigurationVersion createConfigurationVersionBody(BaseConfigurationManagerImpl manager,
                                                                                            Configurable configurableEntity,
                                                                                            InventoryConfigurationVersion configuration,
                                                                                            JoinPoint point) {
    InventoryConfigurationVersion invConfigVersion = null;
    // Both the primary and the secondary business interaction are saved, since creation switches
    // the context to the new version.
    BusinessInteraction secondaryBusinessInteraction = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
    BusinessInteraction originalBusinessInteraction = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    try {
      if (configurableEntity != null) {
        if ((configurableEntity instanceof Service) && (ServiceStatus.PENDING_DISCONNECT.equals(((Service) configurableEntity).getAdminState()))) {
          configurableEntity = manager.connect(configurableEntity);
        } else {
          configurableEntity = manager.connect(configurableEntity);
        }
      }
      // Validation needs the last completed version and no version in progress; any recorded error
      // returns null before cloning.
      manager.validateCreateConfigurationVersion(configurableEntity, configuration);
      if (FeedbackProviderImpl.hasErrors()) {
        return null;
      }
      invConfigVersion = manager.processCreateConfigurationVersion(configurableEntity, configuration);
      // Flushes only when a version came back or no errors were recorded. The association below
      // runs only when a version came back.
      if (invConfigVersion != null || !FeedbackProviderImpl.hasErrors()) {
        manager.flushTransaction();
      }
      if (invConfigVersion != null) {
        manager.associateConfigVersionToBi(originalBusinessInteraction, invConfigVersion);
      }
      return invConfigVersion;
    } finally {
      // Both interactions are put back into the user environment. The context then switches to the
      // original interaction, or to the secondary one when there was no original.
      UserEnvironmentFactory.setBusinessInteraction(originalBusinessInteraction);
      UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBusinessInteraction);
      if (originalBusinessInteraction != null) {
        PersistenceHelper.makeBusinessInteractionManager().switchContext(originalBusinessInteraction,
                                                                         null);
      } else {
        PersistenceHelper.makeBusinessInteractionManager().switchContext(secondaryBusinessInteraction,
                                                                         null);
      }
      RequestPolicyHelper.checkPolicy();
    }
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object createConfigurationVersionAdvice(BaseConfigurationManagerImpl manager,
                                                                            Configurable configurableEntity,
                                                                            InventoryConfigurationVersion configuration,
                                                                            JoinPoint joinPoint,
                                                                            SpecBasedArgumentExtension aspect,
                                                                            AroundClosure closure,
                                                                            JoinPoint adviceJoinPoint,
                                                                            JoinPoint.StaticPart enclosingStaticPart) {
    // Follows the same rule flow as the three-argument createConfigurationVersionAdvice, running
    // the cloning body for the two-argument form.
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspect);
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                                            adviceJoinPoint, enclosingStaticPart);
    } catch (Exception ex) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
      result = createConfigurationVersionBody(manager, configurableEntity, configuration, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      result = createConfigurationVersionBody(manager, configurableEntity, configuration, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        result = createConfigurationVersionBody(manager, configurableEntity, configuration, joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        result = createConfigurationVersionBody(manager, configurableEntity, configuration, joinPoint);
      }
      mediator.getContext().setReturnValue(result);       
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  private static final void autoAssignResourceBody(BaseConfigurationManagerImpl manager,
                                                           InventoryConfigurationVersion entityConfigurationVersion,
                                                           Collection entityConfigurationItems,
                                                           JoinPoint point) {
    // Does no assignment; only the policy check runs.
    RequestPolicyHelper.checkPolicy();
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object autoAssignResourceAdvice(BaseConfigurationManagerImpl manager,
                                                                    InventoryConfigurationVersion entityConfigurationVersion,
                                                                    Collection entityConfigurationItems,
                                                                    JoinPoint joinPoint,
                                                                    SpecBasedArgumentExtension aspect,
                                                                    AroundClosure closure,
                                                                    JoinPoint adviceJoinPoint,
                                                                    JoinPoint.StaticPart enclosingStaticPart) {
    // The body produces no value, so the result stays null unless an INSTEAD or AFTER rule sets
    // one.
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspect);
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                                            adviceJoinPoint, enclosingStaticPart);
    } catch (Exception ex) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
      autoAssignResourceBody(manager, entityConfigurationVersion, entityConfigurationItems, joinPoint);
      result = null;
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      autoAssignResourceBody(manager, entityConfigurationVersion, entityConfigurationItems, joinPoint);
      result = null;
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        autoAssignResourceBody(manager, entityConfigurationVersion, entityConfigurationItems, joinPoint);
        result = null;
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        autoAssignResourceBody(manager, entityConfigurationVersion, entityConfigurationItems, joinPoint);
        result = null;
      }
      mediator.getContext().setReturnValue(result);       
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  /**
   * No automatic allocation by default: the rule sets of the version's specification allocate.
   */
  private static final void autoAllocateInvConfigurationBody(BaseConfigurationManagerImpl manager,
                                                                      InventoryConfigurationVersion version,
                                                                      JoinPoint point) {
    RequestPolicyHelper.checkPolicy();
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object autoAllocateInvConfigurationAdvice(BaseConfigurationManagerImpl manager,
                                                                              InventoryConfigurationVersion version,
                                                                              JoinPoint joinPoint,
                                                                              SpecBasedArgumentExtension aspect,
                                                                              AroundClosure closure,
                                                                              JoinPoint adviceJoinPoint,
                                                                              JoinPoint.StaticPart enclosingStaticPart) {
    // The lambda runs the body and yields null. SpecBasedArgumentExtensionImpl.around receives the
    // static part, the manager and the version, in place of the mediator flow the other advice
    // methods use.
    return SpecBasedArgumentExtensionImpl.around(enclosingStaticPart, manager, new Object[] { version }, () -> {
      autoAllocateInvConfigurationBody(manager, version, joinPoint);
      return null;
    });
  }

  private static final Boolean autoAllocateBody(BaseConfigurationManagerImpl manager,
                                                        InventoryConfigurationVersion configVer,
                                                        InventoryConfigurationItem configItem,
                                                        JoinPoint point) {
    try {
      // Returns false, and the finally block then runs the policy check.
      return false;
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object autoAllocateAdvice(BaseConfigurationManagerImpl manager,
                                                              InventoryConfigurationVersion configVer,
                                                              InventoryConfigurationItem configItem,
                                                              JoinPoint joinPoint,
                                                              SpecBasedArgumentExtension aspect,
                                                              AroundClosure closure,
                                                              JoinPoint adviceJoinPoint,
                                                              JoinPoint.StaticPart enclosingStaticPart) {
    // Follows the same rule flow as createConfigurationVersionAdvice. A rule can replace the
    // body's false through INSTEAD or AFTER.
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspect);
      mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                                            adviceJoinPoint, enclosingStaticPart);
    } catch (Exception ex) {
      SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log().warn(ex.getMessage(), null);
      result = autoAllocateBody(manager, configVer, configItem, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      result = autoAllocateBody(manager, configVer, configItem, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        result = autoAllocateBody(manager, configVer, configItem, joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      if (needToProceed) {
        result = autoAllocateBody(manager, configVer, configItem, joinPoint);
      }
      mediator.getContext().setReturnValue(result);     
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

  /**
   *   See {@link BaseConfigurationManager#assignResource(InventoryConfigurationItem , ConsumableResource , String , String )}.
   */
  private static final Assignment assignResourceBody(BaseConfigurationManagerImpl manager,
                                                             InventoryConfigurationItem item,
                                                             ConsumableResource resource,
                                                             String reservedFor,
                                                             String reservedForType,
                                                             JoinPoint point) {
    Assignment assignments = null;
        
    // The item and the resource are connected before validation. A recorded error after validation
    // or after the assignment returns null.
    item = manager.connect(item);
    resource = manager.connect(resource);
    manager.validateAssignResource(item, resource);
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }
            
    assignments = manager.processAssignResource(item, resource, reservedFor, reservedForType);
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }
    return assignments;
  }

  // Runs the configured extension rules before, instead of or after the method body.
  private static final Object assignResourceAdvice(BaseConfigurationManagerImpl manager,
                                                                InventoryConfigurationItem item,
                                                                ConsumableResource resource,
                                                                String reservedFor,
                                                                String reservedForType,
                                                                JoinPoint joinPoint,
                                                                GlobalRuleExtension aspect,
                                                                AroundClosure closure,
                                                                JoinPoint adviceJoinPoint,
                                                                JoinPoint.StaticPart enclosingStaticPart) {
    // Follows the same rule flow, but the mediator comes from the global rule extension aspect.
    Object result = null;
    boolean needToProceed = true;
    ExtensionRuleMediator mediator = null;    
    try {
      LogUtil.logBefore(adviceJoinPoint, aspect);
      mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                                            adviceJoinPoint, enclosingStaticPart);
    } catch (Exception ex) {
      GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
      result = assignResourceBody(manager, item, resource, reservedFor, reservedForType, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (!mediator.isValid()) {
      result = assignResourceBody(manager, item, resource, reservedFor, reservedForType, joinPoint);
      LogUtil.logAfter(adviceJoinPoint);
      return result;
    }
    if (mediator.hasBeforeExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.BEFORE);
      if ("method-execution".equals(adviceJoinPoint.getKind())) {
        result = assignResourceBody(manager, item, resource, reservedFor, reservedForType, joinPoint);
      } else {
        result = mediator.getContext().doProceed();
      }
      needToProceed = false;
    }
    if (mediator.hasInsteadExtensionPointRuleSet()) {
      mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
      result = mediator.getContext().getReturnValue();
      needToProceed = false;
    }
    if (mediator.hasAfterExtensionPointRuleSet()) {
      // Without a BEFORE or INSTEAD rule set, the assignment runs here so the AFTER rule has a
      // result to inspect.
      if (needToProceed) {
        result = assignResourceBody(manager, item, resource, reservedFor, reservedForType, joinPoint);
      }
      mediator.getContext().setReturnValue(result);       
      mediator.runRule(ExtensionPointRuleSetType.AFTER);
      result = mediator.getContext().getReturnValue();
    }
    LogUtil.logAfter(adviceJoinPoint);
    return result;
  }

    private static final boolean completeConfigurationVersionBody(BaseConfigurationManagerImpl manager,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint point) throws ValidationException {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        boolean isBusinessInteractionCompleting = env.isBusinessInteractionCompleting();
        BusinessInteraction associatedBI = null;
        // For a direct completion, a version of an entity still in PENDING_INSTALL is read-only
        // and raises an exception naming its associated interaction, if there is one; the business
        // interaction context is then validated.
        if (!isBusinessInteractionCompleting) {
            Configurable configurableEntity = inventoryConfigurationVersion.getConfigurable();
            associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(inventoryConfigurationVersion);
            if (configurableEntity instanceof LifeCycleManaged
                    && ((LifeCycleManaged) configurableEntity).getAdminState() == InventoryState.PENDING_INSTALL) {
                log.exception("businessInteraction.configupdateOnReadOnly", new ReadOnlyEntityException(),
                        new Object[]{inventoryConfigurationVersion.getId(), associatedBI != null ? associatedBI.getId() : null});
            }
            associatedBI = manager.validateBIContext(inventoryConfigurationVersion);
        } else {
            // While a business interaction is completing, its association is only looked up.
            associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(inventoryConfigurationVersion);
        }
        boolean biControllingLifecycle = BusinessInteractionUtils.isBIControllingLifeCycleOfEntity(inventoryConfigurationVersion.getConfigurable());
        // Without business interaction control of the lifecycle, and outside a completing
        // interaction, a pipe that is PENDING_DISCONNECT or DISCONNECTED cannot be completed, and
        // the error names the interaction.
        if (!biControllingLifecycle && !isBusinessInteractionCompleting
                && inventoryConfigurationVersion.getConfigurable() instanceof Pipe
                && (((Pipe) inventoryConfigurationVersion.getConfigurable()).getAdminState()
                .equals(InventoryState.PENDING_DISCONNECT) || ((Pipe) inventoryConfigurationVersion.getConfigurable())
                .getAdminState().equals(InventoryState.DISCONNECTED))) {
            log.error("configuration.cannotBeCompleted",
                    new Object[]{associatedBI != null ? associatedBI.getDisplayInfo() : ""});
        }
        // The superclass completion runs through the private accessor, so this class's advised
        // override is not entered again.
        return manager.superCompleteConfigurationVersion(inventoryConfigurationVersion);
    }

    // Runs the before/instead/after extension rule sets around completeConfigurationVersion.
    private static final Object completeConfigurationVersionAdvice(BaseConfigurationManagerImpl manager,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        // Follows the same rule flow as the other advice methods, with boolean results boxed
        // through Conversions.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = Conversions.booleanObject(completeConfigurationVersionBody(manager,
                    inventoryConfigurationVersion, joinPoint));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = Conversions.booleanObject(completeConfigurationVersionBody(manager,
                    inventoryConfigurationVersion, joinPoint));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = Conversions.booleanObject(completeConfigurationVersionBody(manager,
                        inventoryConfigurationVersion, joinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = Conversions.booleanObject(completeConfigurationVersionBody(manager,
                        inventoryConfigurationVersion, joinPoint));
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    private static final boolean cancelConfigurationVersionBody(BaseConfigurationManagerImpl manager,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint point) throws ValidationException {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        boolean isBusinessInteractionCancelling = env.isBusinessInteractionCancelling();
        BusinessInteraction associatedBI = null;
        // A direct cancellation validates the context; a cancelling business interaction only
        // looks up its association.
        if (!isBusinessInteractionCancelling) {
            associatedBI = manager.validateBIContext(inventoryConfigurationVersion);
        } else {
            associatedBI = ConfigurationUtils.getAssociatedBusinessInteraction(inventoryConfigurationVersion);
        }
        // As in completion, a Pipe in PENDING_DISCONNECT or DISCONNECTED cannot be cancelled on
        // its own: only a BI that cascades to configuration versions cancels it. This check runs
        // whether or not a BI cancellation is in progress.
        if (!BusinessInteractionUtils.cascadeToConfigurationVersions(associatedBI)
                && inventoryConfigurationVersion.getConfigurable() instanceof Pipe
                && (((Pipe) inventoryConfigurationVersion.getConfigurable()).getAdminState()
                .equals(InventoryState.PENDING_DISCONNECT) || ((Pipe) inventoryConfigurationVersion.getConfigurable())
                .getAdminState().equals(InventoryState.DISCONNECTED))) {
            log.error("configuration.cannotBeCancelled",
                    new Object[]{associatedBI != null ? associatedBI.getDisplayInfo() : ""});
        }
        // The superclass cancellation runs through the private accessor, as in completion.
        return manager.superCancelConfigurationVersion(inventoryConfigurationVersion);
    }

    // Runs the before/instead/after extension rule sets around cancelConfigurationVersion.
    private static final Object cancelConfigurationVersionAdvice(BaseConfigurationManagerImpl manager,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        // Follows the same rule flow, with the boolean result of the body boxed.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = Conversions.booleanObject(cancelConfigurationVersionBody(manager,
                    inventoryConfigurationVersion, joinPoint));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = Conversions.booleanObject(cancelConfigurationVersionBody(manager,
                    inventoryConfigurationVersion, joinPoint));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = Conversions.booleanObject(cancelConfigurationVersionBody(manager,
                        inventoryConfigurationVersion, joinPoint));
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = Conversions.booleanObject(cancelConfigurationVersionBody(manager,
                        inventoryConfigurationVersion, joinPoint));
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    private static final InventoryConfigurationVersion getEffectiveChildConfigurationBody(BaseConfigurationManagerImpl manager,
            InventoryConfigurationVersion parentConfiguration, Configurable assignedResource, JoinPoint point) {
        InventoryConfigurationVersion effectiveChildConfiguration = null;
        Finder finder = null;
        Collection icvs = null;
        try {
            finder = PersistenceHelper.makeFinder();
            // The parent's next active version sets the upper bound for the forward search below.
            InventoryConfigurationVersion nextActiveParentConfiguration = ConfigurationUtils.getNextActiveConfigurationVersion(parentConfiguration);
            Class actualConfigurableEntity = manager.typeRegistry.getConfigurableEntityClass(assignedResource.getClass());
            Class configurableEntityClass = manager.typeRegistry.interfaceFor(actualConfigurableEntity);
            ConfigurationData cd = (ConfigurationData) manager.typeRegistry.getConfigurationMap().get(configurableEntityClass);
            // A resource type without configuration data has no versions, so null is returned.
            if (cd == null) {
                return effectiveChildConfiguration;
            }
            Class entityVersionClass = cd.getVersionClass();
            String configurableClassName = cd.getAttribute();
            // For a completed parent, the latest completed child version that took effect before
            // the parent is the answer. For example, a parent effective on day 10 with completed
            // child versions on days 5 and 8 returns the day 8 version.
            if (parentConfiguration.getConfigState().equals(ConfigurationStatus.COMPLETED)) {
                StringBuilder jpqlForFetchingChildConfigBeforeParentConfig = new StringBuilder();
                finder.addParameter("parentConfigEffectiveDate", parentConfiguration.getEffDate());
                finder.addParameter("pConfigurable", assignedResource);
                jpqlForFetchingChildConfigBeforeParentConfig.append("select o from ").append(entityVersionClass.getSimpleName()).append(" o where o." + configurableClassName + " = :pConfigurable AND o.effDate < :parentConfigEffectiveDate");
                finder.addParameter("completedConfigState", ConfigurationStatus.COMPLETED);
                jpqlForFetchingChildConfigBeforeParentConfig.append(" and o.configState = :completedConfigState order by o.effDate desc");
                icvs = finder.findByJPQL(jpqlForFetchingChildConfigBeforeParentConfig.toString());
                if (!Utils.isEmpty(icvs)) {
                    effectiveChildConfiguration = (InventoryConfigurationVersion) icvs.iterator().next();
                    return effectiveChildConfiguration;
                }
            }
            // Otherwise the answer is the earliest non-cancelled child version effective on or
            // after the parent and, when a next parent version exists, before it. For example,
            // parent day 10, next parent day 20 and child versions on days 12 and 25 return the
            // day 12 version.
            finder.reset();
            StringBuilder jpqlForFetchingChildConfigAfterParentConfig = new StringBuilder();
            finder.addParameter("parentConfigEffectiveDate", parentConfiguration.getEffDate());
            finder.addParameter("pConfigurable", assignedResource);
            jpqlForFetchingChildConfigAfterParentConfig.append("select o from ").append(entityVersionClass.getSimpleName()).append(" o where o." + configurableClassName + "=:pConfigurable AND o.effDate >= :parentConfigEffectiveDate");
            if (!Utils.checkNull(nextActiveParentConfiguration)) {
                finder.addParameter("nextparentConfigEffectiveDate", nextActiveParentConfiguration.getEffDate());
                jpqlForFetchingChildConfigAfterParentConfig.append(" and o.effDate < :nextparentConfigEffectiveDate");
            }
            finder.addParameter("cancelledConfigState", ConfigurationStatus.CANCELLED);
            jpqlForFetchingChildConfigAfterParentConfig.append(" and o.configState <> :cancelledConfigState order by o.effDate asc");
            icvs = finder.findByJPQL(jpqlForFetchingChildConfigAfterParentConfig.toString());
            if (!Utils.isEmpty(icvs)) {
                effectiveChildConfiguration = (InventoryConfigurationVersion) icvs.iterator().next();
            }
            // As a fallback, the latest non-cancelled child version effective before the parent is
            // used.
            if (Utils.checkNull(effectiveChildConfiguration)) {
                finder.reset();
                StringBuilder jpqlForFetchingChildConfigBeforeParentConfig2 = new StringBuilder();
                finder.addParameter("parentConfigEffectiveDate", parentConfiguration.getEffDate());
                finder.addParameter("pConfigurable", assignedResource);
                jpqlForFetchingChildConfigBeforeParentConfig2.append("select o from ").append(entityVersionClass.getSimpleName()).append(" o where o." + configurableClassName + " = :pConfigurable AND o.effDate < :parentConfigEffectiveDate");
                finder.addParameter("cancelledConfigState", ConfigurationStatus.CANCELLED);
                jpqlForFetchingChildConfigBeforeParentConfig2.append(" and o.configState <> :cancelledConfigState order by o.effDate desc");
                icvs = finder.findByJPQL(jpqlForFetchingChildConfigBeforeParentConfig2.toString());
                if (!Utils.isEmpty(icvs)) {
                    effectiveChildConfiguration = (InventoryConfigurationVersion) icvs.iterator().next();
                }
            }
        }
        finally {
            if (finder != null) {
                finder.close();
            }
        }
        return effectiveChildConfiguration;
    }

    // Runs the before/instead/after extension rule sets around getEffectiveChildConfiguration.
    private static final Object getEffectiveChildConfigurationAdvice(BaseConfigurationManagerImpl manager,
            InventoryConfigurationVersion parentConfiguration, Configurable assignedResource, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) {
        // Follows the same rule flow around the effective child lookup.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = getEffectiveChildConfigurationBody(manager, parentConfiguration, assignedResource, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = getEffectiveChildConfigurationBody(manager, parentConfiguration, assignedResource, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = getEffectiveChildConfigurationBody(manager, parentConfiguration, assignedResource, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = getEffectiveChildConfigurationBody(manager, parentConfiguration, assignedResource, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * The base body populates nothing: the populators of the item spec run as the extension rules
     * around it (INSTEAD or AFTER), so without them the map is empty.
     */
    private static final Map populateCustomPropertiesBody(BaseConfigurationManagerImpl manager,
            ConsumableResource resource, InventoryConfigurationItem item,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint point) {
        return new HashMap<String, String>();
    }

    // Runs the before/instead/after extension rule sets around populateCustomProperties.
    private static final Object populateCustomPropertiesAdvice(BaseConfigurationManagerImpl manager,
            ConsumableResource resource, InventoryConfigurationItem item,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) {
        // Follows the same rule flow. The base body returns an empty map, so any properties come
        // from INSTEAD or AFTER rules.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = populateCustomPropertiesBody(manager, resource, item, inventoryConfigurationVersion, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = populateCustomPropertiesBody(manager, resource, item, inventoryConfigurationVersion, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = populateCustomPropertiesBody(manager, resource, item, inventoryConfigurationVersion, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = populateCustomPropertiesBody(manager, resource, item, inventoryConfigurationVersion, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Same as the ConsumableResource overload: the populators run as the extension rules around it.
     */
    private static final Map populateCustomPropertiesBody(BaseConfigurationManagerImpl manager,
            ConfigurationReferenceEnabled entity, InventoryConfigurationItem item,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint point) {
        return new HashMap<String, String>();
    }

    // Runs the before/instead/after extension rule sets around populateCustomProperties.
    private static final Object populateCustomPropertiesAdvice(BaseConfigurationManagerImpl manager,
            ConfigurationReferenceEnabled entity, InventoryConfigurationItem item,
            InventoryConfigurationVersion inventoryConfigurationVersion, JoinPoint joinPoint,
            SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) {
        // Follows the same rule flow for the reference-enabled overload.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = populateCustomPropertiesBody(manager, entity, item, inventoryConfigurationVersion, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = populateCustomPropertiesBody(manager, entity, item, inventoryConfigurationVersion, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = populateCustomPropertiesBody(manager, entity, item, inventoryConfigurationVersion, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = populateCustomPropertiesBody(manager, entity, item, inventoryConfigurationVersion, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Accessor for the superclass completeConfigurationVersion, used by the static complete body
     * without going back through this class's advised override.
     */
    private boolean superCompleteConfigurationVersion(InventoryConfigurationVersion version) throws ValidationException {
        return super.completeConfigurationVersion(version);
    }

    /**
     * Accessor for the superclass cancelConfigurationVersion, used by the static cancel body for
     * the same reason.
     */
    private boolean superCancelConfigurationVersion(InventoryConfigurationVersion version) throws ValidationException {
        return super.cancelConfigurationVersion(version);
    }
}
