/*
 * Stands in for the platform's PersistenceHelper: the entry point that makes managers, finders
 * and entities.
 */
package oracle.communications.platform.persistence;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.admin.SecurityManager;
import oracle.communications.inventory.api.bom.BOMManager;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.WorkflowManager;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.GroomRehomeManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.ConditionManager;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.custom.CustomNetworkAddressManager;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.inventory.api.ip.IPv4AddressManager;
import oracle.communications.inventory.api.ip.IPv6AddressManager;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountManager;
import oracle.communications.inventory.api.media.MediaManager;
import oracle.communications.inventory.api.mediaresource.MediaResourceManager;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.network.NetworkReconfigurationManager;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierManager;
import oracle.communications.inventory.api.number.TelephoneNumberManager;
import oracle.communications.inventory.api.party.PartyManager;
import oracle.communications.inventory.api.place.AddressRangeManager;
import oracle.communications.inventory.api.place.PlaceConfigurationManager;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.product.ProductManager;
import oracle.communications.inventory.api.project.activity.ActivityManager;
import oracle.communications.inventory.api.role.RoleManager;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.mapper.PathAnalysisMapper;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;
import oracle.communications.inventory.extensibility.rules.GroovyRulesExecutor;
import oracle.communications.inventory.extensibility.rules.RulesAdministrator;
import oracle.communications.inventory.extensibility.rules.RulesExecutor;
import oracle.communications.platform.persistence.impl.FinderImpl;
import oracle.communications.platform.persistence.impl.PersistenceManagerBean;
import oracle.communications.platform.persistence.impl.TypeRegistryBean;

/**
 * Makes the managers, finders and entities. Each is made through the type registry: the
 * registered implementation of the requested interface, loaded by name, is created by its public
 * static getInstance() when it has one, else by its no-argument constructor. So this layer has no
 * compile-time link to the implementations.
 */
public final class PersistenceHelper {

    /** The type registry. */
    public static final TypeRegistry typeRegistry = TypeRegistryBean.getInstance();

    private static final Date MAX_DATE = new GregorianCalendar(9999, Calendar.DECEMBER, 31).getTime();

    private PersistenceHelper() {
    }

    public static TypeRegistry getTypeRegistry() {
        return typeRegistry;
    }

    /**
     * Returns the latest date the program stores: 31 December 9999, the open end of a validity.
     */
    public static Date getMaxDate() {
        return new Date(MAX_DATE.getTime());
    }

    /**
     * Makes an instance of the registered implementation of the type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T make(Class<T> type) {
        return (T) instantiate(typeRegistry.classFor(type));
    }

    private static Object instantiate(Class<?> c) {
        try {
            for (Method m : c.getMethods()) {
                if (m.getName().equals("getInstance") && m.getParameterCount() == 0
                        && Modifier.isStatic(m.getModifiers())) {
                    return m.invoke(null);
                }
            }
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e);
        }
    }

    /**
     * Makes a new entity; an entity interface gives its registered implementation.
     */
    public static <E> E makeEntity(Class<E> entityClass) {
        return make(entityClass);
    }

    /**
     * Makes a finder: the registered implementation of Finder, else the platform's FinderImpl.
     */
    public static Finder makeFinder() {
        Class<?> c = typeRegistry.classFor(Finder.class);
        return (Finder) instantiate(c == Finder.class ? FinderImpl.class : c);
    }

    public static PersistenceManager makePersistenceManager() {
        return new PersistenceManagerBean();
    }

    /**
     * Returns the manager implementation class registered for the entity class (by its interface
     * or a supertype), or null.
     */
    public static Class getManagerType(Class entityClass) {
        return load(((TypeRegistryBean) typeRegistry).managerFor(entityClass));
    }

    private static Class load(String name) {
        try {
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Registered manager not found: " + name, e);
        }
    }

    /**
     * Makes the configuration manager of a configurable entity class, or of the configuration
     * version or item class of one: the manager registered for the configurable's configuration
     * version class. A persistent superclass (such as PipeConfigurationItemDAO) stands for the
     * registered class that extends it.
     */
    public static BaseConfigurationManager makeConfigurationManager(Class type) {
        Class version = configurationVersionClass(type, false);
        Class manager = getManagerType(version != null ? version : configurationVersionClass(type, true));
        if (manager == null) {
            throw new IllegalStateException("No configuration manager registered for " + type.getName());
        }
        return (BaseConfigurationManager) instantiate(manager);
    }

    /**
     * Returns the configuration version class of the configuration data whose configurable,
     * version or item class is the type or a supertype of it (with superclass: a subtype of it),
     * or null.
     */
    private static Class configurationVersionClass(Class type, boolean superclass) {
        for (Object o : typeRegistry.getConfigurationMap().entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            ConfigurationData data = (ConfigurationData) entry.getValue();
            for (Class c : new Class[] { (Class) entry.getKey(), data.getVersionClass(), data.getItemClass() }) {
                if (superclass ? type.isAssignableFrom(c) : c.isAssignableFrom(type)) {
                    return data.getVersionClass();
                }
            }
        }
        return null;
    }

    /**
     * Makes the transition manager of the entity: the manager registered for its class when that
     * one is a transition manager (for a configuration version, its configuration manager), else
     * the general transition manager.
     */
    public static TransitionManager makeTransitionManager(Object entity) {
        Class manager = getManagerType(entity.getClass());
        return manager != null && TransitionManager.class.isAssignableFrom(manager)
                ? (TransitionManager) instantiate(manager) : makeTransitionManager();
    }

    /**
     * Makes the activity manager registered for the activity type's name, else (also for no
     * type) the general activity manager.
     */
    public static ActivityManager makeActivityManager(ActivityType activityType) {
        Class manager = activityType == null ? null
                : load(((TypeRegistryBean) typeRegistry).activityManagerFor(activityType.getName()));
        return manager == null ? makeActivityManager() : (ActivityManager) instantiate(manager);
    }

    /**
     * Makes the connectivity manager registered for the connectivity class, else the general one.
     */
    public static ConnectivityManager makeConnectivityManager(Class connectivityClass) {
        Class manager = getManagerType(connectivityClass);
        return manager == null ? makeConnectivityManager() : (ConnectivityManager) instantiate(manager);
    }

    public static ActivityManager makeActivityManager() {
        return make(ActivityManager.class);
    }

    public static AddressRangeManager makeAddressRangeManager() {
        return make(AddressRangeManager.class);
    }

    public static AssignmentManager makeAssignmentManager() {
        return make(AssignmentManager.class);
    }

    public static AttachmentManager makeAttachmentManager() {
        return make(AttachmentManager.class);
    }

    public static BOMManager makeBOMManager() {
        return make(BOMManager.class);
    }

    public static BusinessInteractionManager makeBusinessInteractionManager() {
        return make(BusinessInteractionManager.class);
    }

    public static CapacityManager makeCapacityManager() {
        return make(CapacityManager.class);
    }

    public static CharacteristicManager makeCharacteristicManager() {
        return make(CharacteristicManager.class);
    }

    public static ConditionManager makeConditionManager() {
        return make(ConditionManager.class);
    }

    public static ConfigurationManager makeConfigurationManager() {
        return make(ConfigurationManager.class);
    }

    public static ConnectivityManager makeConnectivityManager() {
        return make(ConnectivityManager.class);
    }

    public static ConsumerManager makeConsumerManager() {
        return make(ConsumerManager.class);
    }

    public static CustomNetworkAddressManager makeCustomNetworkAddressManager() {
        return make(CustomNetworkAddressManager.class);
    }

    public static CustomObjectManager makeCustomObjectManager() {
        return make(CustomObjectManager.class);
    }

    public static EntityIdGenerator makeEntityIdGenerator() {
        return make(EntityIdGenerator.class);
    }

    public static EquipmentManager makeEquipmentManager() {
        return make(EquipmentManager.class);
    }

    public static ExtensionPointManager makeExtensionPointManager() {
        return make(ExtensionPointManager.class);
    }

    public static FederationManager makeFederationManager() {
        return make(FederationManager.class);
    }

    public static FlowIdentifierManager makeFlowIdentifierManager() {
        return make(FlowIdentifierManager.class);
    }

    public static GroomRehomeManager makeGroomRehomeManager() {
        return make(GroomRehomeManager.class);
    }

    public static GroovyRulesExecutor makeGroovyRulesExecutor() {
        return make(GroovyRulesExecutor.class);
    }

    public static IPNetworkManager makeIPNetworkManager() {
        return make(IPNetworkManager.class);
    }

    public static IPv4AddressManager makeIPv4AddressManager() {
        return make(IPv4AddressManager.class);
    }

    public static IPv6AddressManager makeIPv6AddressManager() {
        return make(IPv6AddressManager.class);
    }

    public static InventoryGroupManager makeInventoryGroupManager() {
        return make(InventoryGroupManager.class);
    }

    public static LocationManager makeLocationManager() {
        return make(LocationManager.class);
    }

    public static LockPolicy makeLockPolicy() {
        return make(LockPolicy.class);
    }

    public static LogicalDeviceAccountManager makeLogicalDeviceAccountManager() {
        return make(LogicalDeviceAccountManager.class);
    }

    public static LogicalDeviceManager makeLogicalDeviceManager() {
        return make(LogicalDeviceManager.class);
    }

    public static MediaManager makeMediaManager() {
        return make(MediaManager.class);
    }

    public static MediaResourceManager makeMediaResourceManager() {
        return make(MediaResourceManager.class);
    }

    public static NetworkManager makeNetworkManager() {
        return make(NetworkManager.class);
    }

    public static NetworkReconfigurationManager makeNetworkReconfigurationManager() {
        return make(NetworkReconfigurationManager.class);
    }

    public static PartyManager makePartyManager() {
        return make(PartyManager.class);
    }

    public static PathAnalysisMapper makePathAnalysisMapper() {
        return make(PathAnalysisMapper.class);
    }

    public static PipeConfigurationManager makePipeConfigurationManager() {
        return make(PipeConfigurationManager.class);
    }

    public static PipeManager makePipeManager() {
        return make(PipeManager.class);
    }

    public static PlaceConfigurationManager makePlaceConfigurationManager() {
        return make(PlaceConfigurationManager.class);
    }

    public static PlaceManager makePlaceManager() {
        return make(PlaceManager.class);
    }

    public static ProductManager makeProductManager() {
        return make(ProductManager.class);
    }

    public static ReservationManager makeReservationManager() {
        return make(ReservationManager.class);
    }

    public static RoleManager makeRoleManager() {
        return make(RoleManager.class);
    }

    public static RowLockManager makeRowLockManager() {
        return make(RowLockManager.class);
    }

    public static RulesAdministrator makeRulesAdministrator() {
        return make(RulesAdministrator.class);
    }

    public static RulesExecutor makeRulesExecutor() {
        return make(RulesExecutor.class);
    }

    public static SearchPolicy makeSearchPolicy() {
        return make(SearchPolicy.class);
    }

    public static SecurityManager makeSecurityManager() {
        return make(SecurityManager.class);
    }

    public static SequenceGenerator makeSequenceGenerator() {
        return make(SequenceGenerator.class);
    }

    public static ServiceConfigurationManager makeServiceConfigurationManager() {
        return make(ServiceConfigurationManager.class);
    }

    public static ServiceManager makeServiceManager() {
        return make(ServiceManager.class);
    }

    public static SignalTerminationPointManager makeSignalTerminationPointManager() {
        return make(SignalTerminationPointManager.class);
    }

    public static SpecManager makeSpecManager() {
        return make(SpecManager.class);
    }

    public static TelephoneNumberManager makeTelephoneNumberManager() {
        return make(TelephoneNumberManager.class);
    }

    public static TopologyManager makeTopologyManager() {
        return make(TopologyManager.class);
    }

    public static TopologyMapper makeTopologyMapper() {
        return make(TopologyMapper.class);
    }

    public static TransactionManager makeTransactionManager() {
        return make(TransactionManager.class);
    }

    public static TransitionManager makeTransitionManager() {
        return make(TransitionManager.class);
    }

    public static VirtualNetworkManager makeVirtualNetworkManager() {
        return make(VirtualNetworkManager.class);
    }

    public static WorkflowManager makeWorkflowManager() {
        return make(WorkflowManager.class);
    }
}
