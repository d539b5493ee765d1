/*
 * Provides the shared behavior of inventory entity managers: creating, updating and deleting
 * persistent entities while attaching and validating characteristics, applying lifecycle
 * transitions, checking the current business interaction and keeping activity items in step.
 * Searches run through findMatches or findNativeSQLMatches, which turn a criteria's search policy
 * into count and result queries, sort orderings, paging and fetch hints, and lock strategies
 * chosen from configuration. Checks in these paths report problems through the log's error calls
 * and return instead of throwing. The create, update, activate and deactivate paths then consult
 * FeedbackProviderImpl.hasErrors() to decide whether to go on. A static initializer prepares
 * shared type maps once per class load, collaborating managers are created lazily per instance,
 * and many protected methods are empty hooks for subclasses.
 */
package oracle.communications.inventory.api.common;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Table;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.ReferenceData;
import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.SortOption;
import oracle.communications.inventory.api.SortOrder;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.common.impl.ExtendedRangeLockingStrategy;
import oracle.communications.inventory.api.common.impl.NoRangeLockingStrategy;
import oracle.communications.inventory.api.common.impl.RandomRangeLockingStrategy;
import oracle.communications.inventory.api.common.impl.TransitionManagerImpl;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.configuration.ConfigurationReferenceSearchCriteria;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.consumer.impl.AssignmentManagerImpl;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.Inventory;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.entity.utils.CharacteristicUtils;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.BusinessInteractionDisassociationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.cache.impl.CacheManagerImpl;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.persistence.SQLQueryHelper;
import oracle.communications.inventory.api.framework.persistence.impl.InventoryFinderImpl;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.policy.LockStrategy;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.mediaresource.MediaResourceManager;
import oracle.communications.inventory.api.project.activity.impl.ActivityItemUtils;
import oracle.communications.inventory.api.role.RoleManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.ExtendedCharSQLBatchProcessor;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.GeographicAddressDAO;
import oracle.communications.platform.entity.impl.GeographicAddressRangeDAO;
import oracle.communications.platform.entity.impl.GeographicLocationDAO;
import oracle.communications.platform.entity.impl.GeographicSiteDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.EntityField;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryDelegate;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.IdentityMapAccessor;

/**
 * Base class for Inventory managers.
 *
 */
public abstract class BaseInvManager
        extends TransitionManagerImpl
        implements InventoryManager {
    /**
     * Named parameters bound by updateFilterableFields; each string has to match the
     * colon-prefixed name used in the JPQL filter constants below, for example pEntityRef in both
     * attachment queries.
     */
    private final static String PARAM_ENTITYREF = "pEntityRef";
    private final static String PARAM_ENTITYID = "pEntityId";
    private final static String PARAM_ENTITYCLASS = "pEntityClass";
    private final static String PARAM_ENTITYNAME = "pName";
    private final static String PARAM_BI = "pBi";
    /**
     * Filters Attachment rows on the o alias by the referenced entity's id and implementation
     * class simple name; the TO and FROM variants differ only in which end of the attachment they
     * test, and updateFilterableFields runs both to rename each end.
     */
    private final static String ATTACHMENT_TOENTITY_QUERY = "o.toEntityRef=:pEntityRef" + " AND o.toEntityClass = :pEntityClass";
    private final static String ATTACHMENT_FROMENTITY_QUERY = "o.fromEntityRef=:pEntityRef" + " AND o.fromEntityClass = :pEntityClass";
    /**
     * Selects the business interaction items of one business interaction that point to one entity,
     * matched by class simple name and entity id, so updateFilterableFields can copy a changed
     * name onto them.
     */
    private final static String BIITEM_PNAME_QUERY = "o.businessInteraction = :pBi " + "AND o.toEntityClass = :pEntityClass " + "AND o.toEntityRef = :pEntityRef";
    /**
     * Name of a static field on entity classes whose value is an EntityField;
     * filterableFieldsModified reads it reflectively to learn which persisted attribute holds the
     * name, then tests that attribute for dirtiness.
     */
    private final static String NAME_FIELD = "_name";
    /**
     * Finder hint key that carries the paging hint in findMatches, and the configuration property
     * that supplies a default hint when the search policy gives none; the default read is the
     * empty string when the property is unset.
     */
    private static final String POMS_PAGING_QUERY_HINT = "poms.paging.queryHint";
    private static final String UIM_DEFAULT_PAGING_QUERY_HINT_PROPERTY = "uim.default.paging.query.hint";
    /**
     * Captured once per manager instance. The static log below is initialized at class load,
     * before any instance field, so it is ready here. A later change of log level does not affect
     * the complete, cancel and validation hooks that read this flag.
     */
    private final boolean debugEnabled =
            log.isDebugEnabled();
    /**
     * Collaborating managers are created on first use by the getters below and then reused for the
     * life of this manager instance.
     */
    private SequenceGenerator seqGen = null;
    private SpecManager specMgr = null;
    private CharacteristicManager charMgr = null;
    private EquipmentManager eqMgr = null;
    private LogicalDeviceManager ldMgr = null;
    private AttachmentManager attManager = null;
    private BusinessInteractionManager biMgr = null;
    private MediaResourceManager mrMgr = null;
    private RoleManager roleManager = null;
    /**
     * Pieces of the configuration key read by getValueOfPropertyForEntityAndAction: this prefix,
     * the action value, the marker below and the interface simple name; for an action value V and
     * interface Service the key is AllowVReferencedService.
     */
    private static final String PROPERTYPREFIX = "Allow";
    private static final String REFERENCE = "Referenced";
    /**
     * Shared by all managers; after the static block it also holds an entry for each subtype of
     * every registered consumer class, so lookups by implementation class succeed.
     */
    private static Map<Class, ConsumerData> consumerMap = null;
    /**
     * Taken from the type registry as is; unlike consumerMap it gets no subtype entries, so
     * lookups need the exact registered class.
     */
    private static Map<Class, ReferenceData> referenceMap = null;
    private static final String CURRENT_ASSIGNMENT_UPDATE_SQL = "UPDATE _TABLE_NAME_ o set o.currentassignment = ? WHERE o.entityid = ?";
    private static final String CURRENT_ASSIGNMENT_GEOGRAPHICPLACE_UPDATE_SQL = "UPDATE _TABLE_NAME_ o set o._CURRENT_ASSIGNMENT_ = ? WHERE o.entityid = ?";
    /**
     * The placeholders are passed to String.replaceAll as regular expressions; they contain only
     * letters and underscores, so they match literally.
     */
    private static final String KEY_TABLE_NAME = "_TABLE_NAME_";
    private static final String KEY_CURRENT_ASSIGNMENT = "_CURRENT_ASSIGNMENT_";
    /**
     * Maps the configured lockpolicy.processing.strategy names to strategy classes;
     * processLockPolicy instantiates the class found here unless the configured name is Custom.
     */
    private static Map<String, Class> lockStrategyMap = null;
    /**
     * Returns at most one row (ROWNUM<2) when an activity item for the entity, matched by class
     * simple name and entity id, belongs to an activity whose admin state is not COMPLETED and
     * whose type is none of the four listed names. Without wildcards, NOT LIKE acts as a plain
     * inequality. Parameter 1 is the simple class name, parameter 2 the entity id.
     */
    private static final String ACTIVITY_ITEM_SQL = "SELECT 1 FROM ACTIVITYITEM WHERE CHANGEDENTITYCLASS = ? AND CHANGEDENTITYREF = ?  AND PARENTACTIVITY IN (SELECT ENTITYID FROM ACTIVITY " + "WHERE ADMINSTATE NOT LIKE 'COMPLETED'" + " AND ACTIVITYTYPE NOT IN  (SELECT ENTITYID FROM ACTIVITYTYPE WHERE " + "NAME IN ('GROOM','REHOME','INSERT_NODE','REMOVE_NODE')" + "))" + "AND ROWNUM<2";
    /**
     * Read from configuration once at class load, with defaults of 10000 and 1000; protected so
     * subclasses can read them.
     */
    protected static int ENTITY_MAX_CREATE_RANGE;
    protected static int FLUSH_TRIGGER_BUFFER_SIZE;


    static {
        // Runs once when the class is loaded, before any manager exists, and changes maps and
        // lists held by the shared type registry, so its effects are seen by every user of that
        // registry.
        TypeRegistry tr = PersistenceHelper.getTypeRegistry();
        /*
         * Initialize consumerMap with subclasses
         */
        consumerMap = tr.getConsumerMap();
        // Subtype entries are gathered in a separate map and merged after the loop, because
        // putting into consumerMap while iterating its key set could throw
        // ConcurrentModificationException. When a class is a subtype of two registered classes,
        // whichever parent is visited last in HashMap order wins, and putAll also replaces any
        // entry the subtype already had.
        Set<Class> classes = consumerMap.keySet();
        Map<Class, ConsumerData> tempMap = new HashMap<Class, ConsumerData>();
        for (Class<?> klass : classes) {
            ConsumerData cd = consumerMap.get(klass);
            Collection subclasses = tr.subtypesOf(klass);
            for (Class<?> subclass : (Collection<Class<?>>) subclasses) {
                tempMap.put(subclass, cd);
            }
        }
        consumerMap.putAll(tempMap);


        /*
         * Initialized referenceMap without subclasses
         */
        referenceMap = tr.getReferenceMap();
        // Appends TDMFacility to the assignment list of Service's configuration data. If the
        // configuration map has no Service entry, the call on the null result fails and class
        // initialization fails with it.
        ArrayList assignmentList =
                ((ConfigurationData) tr.getConfigurationMap().get(Service.class)).getAssignmentList();
        assignmentList.add(TDMFacility.class);

        // Keys are the values accepted for lockpolicy.processing.strategy besides Custom; any
        // other value finds no class here and leaves the search without a lock strategy.
        lockStrategyMap = new HashMap<String, Class>();
        lockStrategyMap.put(
                "NoRangeLocking", NoRangeLockingStrategy.class);
        lockStrategyMap.put(
                "RandomRangeLocking", RandomRangeLockingStrategy.class);
        lockStrategyMap.put(
                "ExtendedRangeLocking", ExtendedRangeLockingStrategy.class);

        ENTITY_MAX_CREATE_RANGE = SystemConfig.getInstance().
                getIntProperty(
                "uim.entity.maxCreateRange", 10000);
        FLUSH_TRIGGER_BUFFER_SIZE = SystemConfig.getInstance().
                getIntProperty(
                "uim.entity.flushTriggerBufferSize", 1000);
    }

    /**
     * Lazy getter: the first call asks PersistenceHelper for a manager and caches it in the field,
     * and later calls return the same object; the getters that follow repeat this pattern.
     */
    protected AttachmentManager getAttachmentManager() {
        if (null == attManager) {
            attManager = PersistenceHelper.makeAttachmentManager();
        }
        return attManager;
    }

    protected SequenceGenerator getSequenceGenerator() {
        if (null == seqGen) {
            seqGen = PersistenceHelper.makeSequenceGenerator();
        }
        return seqGen;
    }

    protected SpecManager getSpecManager() {
        if (null == specMgr) {
            specMgr = PersistenceHelper.makeSpecManager();
        }
        return specMgr;
    }


    protected CharacteristicManager getCharacteristicManager() {
        if (null == charMgr) {
            charMgr = PersistenceHelper.makeCharacteristicManager();
        }
        return charMgr;
    }


    protected EquipmentManager getEquipmentManager() {
        if (null == eqMgr) {
            eqMgr = PersistenceHelper.makeEquipmentManager();
        }
        return eqMgr;
    }


    protected LogicalDeviceManager getLogicalDeviceManager() {
        if (null == ldMgr) {
            ldMgr = PersistenceHelper.makeLogicalDeviceManager();
        }
        return ldMgr;
    }


    /**
     * Retrieves the BusinessInteractionManager instance.
     *
     * @return BusinessInteractionManager instance obtained from PersistenceHelper.
     */
    protected BusinessInteractionManager getBusinessInteractionManager() {
        if (null == biMgr) {
            biMgr = PersistenceHelper.makeBusinessInteractionManager();
        }
        return biMgr;
    }

    /**
     * Retrieves the MediaResourceManager instance.
     *
     * @return MediaResourceManager instance obtained from PersistenceHelper.
     */
    protected MediaResourceManager getMediaResourceManager() {
        if (null == mrMgr) {
            mrMgr = PersistenceHelper.makeMediaResourceManager();
        }
        return mrMgr;
    }

    /**
     * Retrieves the RoleManager instance.
     *
     * @return RoleManager instance obtained from PersistenceHelper.
     */
    protected RoleManager getRoleManager() {
        if (null == roleManager) {
            roleManager = PersistenceHelper.makeRoleManager();
        }
        return roleManager;
    }


    /**
     * Creates a new entity
     *
     * @param <E>
     * @param entity
     */
    @Override
    public <E extends Persistent> E createEntity(E entity) {
        // Delegates with no business action and Activity.CREATE, so the lifecycle transition uses
        // the plain create activity.
        return createEntity(entity, null, Activity.CREATE);
    }

    /**
     * Creates a new entity with business action and activity state of the created entity.
     *
     * @param <E>
     * @param entity
     * @param businessAction
     * @param objectActivity
     */
    public <E extends Persistent> E createEntity(
            E entity, Object businessAction, Activity objectActivity) {
        // Characteristic specifications are reattached before validation so the validator works on
        // managed specifications rather than detached copies.
        if (entity instanceof CharacteristicExtensible) {
            attach((CharacteristicExtensible) entity);
            try {
                /* Configuration items and configuration versions are
                   not validated for characteristics. */
                if (entity instanceof InventoryConfigurationVersion ||
                    entity instanceof InventoryConfigurationItem) {
                    //null operation
                } else {
                    validate((CharacteristicExtensible) entity);
                }
                // A null return means nothing was persisted, so callers must test for it. A
                // ValidationException thrown by validate skips this check and is discarded, so
                // creation then continues.
                if (FeedbackProviderImpl.hasErrors()) {
                    return null;
                }
            } catch (ValidationException ve) {
                //Do nothing.
            }
        }
        if (entity instanceof LifeCycleManaged) {
            // The transition happens before persisting, so the stored row already carries the
            // state derived from the business action and activity.
            transition((LifeCycleManaged) entity, businessAction, objectActivity);
        }
        if (entity instanceof ExternalEnabled) {
            // A federated entity that is not yet persistent drops its temporary entity id before
            // the parent creates it.
            if (((ExternalEnabled) entity).isFederated() && !entity.isPersistent()) {
                ((ExternalEnabled) entity).unsetTemporaryEntityId();
            }
        }
        // Activity items are created from the object the parent returns, which is also the value
        // given back to the caller.
        entity = super.createEntity(entity);
        ActivityItemUtils.createActivityItems(entity);
        return entity;
    }


    /**
     * Creates a new entity
     *
     * @param <E>
     * @param entity
     * @param validateCharacteristics
     */
    public <E extends Persistent> E createEntity(
            E entity, boolean validateCharacteristics) {
        // Delegates with no business action and Activity.CREATE.
        return createEntity(entity, validateCharacteristics, null, Activity.CREATE);
    }

    /**
     * Creates a new entity
     *
     * @param <E>
     * @param entity
     * @param validateCharacteristics
     * @param businessAction
     * @param objectActivity
     */
    public <E extends Persistent> E createEntity(
            E entity, boolean validateCharacteristics, Object businessAction,
            Activity objectActivity) {
        // With validation on, work goes through createEntity(entity), which uses a null business
        // action and Activity.CREATE, so the businessAction and objectActivity arguments have no
        // effect on that path. A null result from it reaches updateVersion, which returns at once
        // because null is not Versioned.
        if (validateCharacteristics) {
            entity = createEntity(entity);
        } else {
            // Without validation the same steps run minus characteristic validation, the feedback
            // check and the federated id handling.
            if (entity instanceof CharacteristicExtensible) {
                attach((CharacteristicExtensible) entity);
            }
            if (entity instanceof LifeCycleManaged) {
                transition((LifeCycleManaged) entity, businessAction, objectActivity);
            }
            entity = super.createEntity(entity);
            ActivityItemUtils.createActivityItems(entity);
        }
        // Runs for both branches, after the entity has been created.
        updateVersion(entity);
        return entity;
    }

    /**
     * Update version
     *
     * @param <E>
     * @param entity
     */
    protected <E extends Persistent> void updateVersion(E entity) {
        // Only a new master of a Versioned type is handled; Version objects themselves and already
        // persisted masters are left alone. The master's fields are copied into its current
        // version only when that version is also new, so a freshly created master and its first
        // version start out equal.
        if (!(entity instanceof Versioned) || (entity instanceof Version)
            || !entity.isNew()) {
            return;
        }
        Versioned master = (Versioned) entity;
        Version version = master.getCurrentVersionObject();
        if (version == null || !isNew(version)) {
            return;
        }
        master.copyToVersionObject(version);
    }


    /**
     * Updates an existing entity
     *
     * @param <E>
     * @param entity
     */
    @Override
    public <E extends Persistent> E updateEntity(E entity) {
        // Business interaction and read-only checks come first; when they leave errors the method
        // returns null before anything is written.
        validateUpdateEntity(entity);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        // Characteristics are validated after the parent update; a ValidationException is
        // discarded and does not undo the update.
        entity = super.updateEntity(entity);
        if (entity instanceof CharacteristicExtensible) {
            try {
                validate((CharacteristicExtensible) entity);
            } catch (ValidationException ve) {
                //Do nothing.
            }
        }
        // When the name attribute is dirty, the new name is copied onto group references, business
        // interaction items and attachments that store a copy of it.
        if (entity instanceof RootEntity) {
            if (filterableFieldsModified((RootEntity) entity)) {
                updateFilterableFields(entity);
            }
        }
        ActivityItemUtils.updateActivityItems(entity);
        return entity;
    }

    /**
     * Update and validates an entity.
     *
     * @param <E>
     * @param entity
     * @param validateCharacteristics
     */
    public <E extends Persistent> E updateEntity(
            E entity, boolean validateCharacteristics) {
        // With validation on, updateEntity(entity) already calls updateActivityItems, and the call
        // after this branch runs it again on that path.
        if (validateCharacteristics) {
            entity = updateEntity(entity);
        } else {
            validateUpdateEntity(entity);
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            entity = super.updateEntity(entity);
            if (entity instanceof RootEntity) {
                if (filterableFieldsModified((RootEntity) entity)) {
                    updateFilterableFields(entity);
                }
            }
        }
        ActivityItemUtils.updateActivityItems(entity);
        return entity;
    }


    /**
     * Creates a characteristic manager per call through PersistenceHelper instead of using the
     * cached one from getCharacteristicManager.
     */
    private void validate(CharacteristicExtensible<? extends CharValue>
            characteristicExtensible) throws ValidationException {
        CharacteristicManager characteristicManager =
                PersistenceHelper.makeCharacteristicManager();
        characteristicManager.validate(characteristicExtensible);
    }

    /**
     * Reconnects each detached characteristic specification and stores the connected instance back
     * on its value; a null characteristics set, or a value without a specification, is left alone.
     */
    private void attach(CharacteristicExtensible<? extends CharValue>
            characteristicExtensible) {
        Set<? extends CharValue> charValues =
                characteristicExtensible.getCharacteristics();
        if (charValues != null) {
            for (CharValue charValue : charValues) {
                CharacteristicSpecification characteristicSpecification =
                        charValue.getCharacteristicSpecification();
                if (characteristicSpecification != null &&
                    characteristicSpecification.isDetached()) {
                    characteristicSpecification =
                            (CharacteristicSpecification) characteristicSpecification.connect();
                    charValue.setCharacteristicSpecification(
                            characteristicSpecification);
                }
            }
        }
    }

    /**
     * Gathers custom involvements on either side of every entity, then deletes them in one call. A
     * single criteria object is reused, with its to-entity replaced on each pass. Any failure of
     * the find or the delete is wrapped in a ValidationException, and when nothing is found no
     * delete call is made.
     */
    protected void deleteCustomInvolvements(
            Collection<? extends Persistent> entityList)
            throws ValidationException {
        AttachmentManager mgr = PersistenceHelper.makeAttachmentManager();
        CustomInvolvementSearchCriteria criteria =
                mgr.makeCustomInvolvementSearchCriteria();
        List<CustomInvolvement> allInvolvements = new ArrayList<CustomInvolvement>();
        for (Persistent entity : entityList) {
            criteria.setToEntity(entity);
            criteria.setBidirectional(true);
            List<CustomInvolvement> involvements = null;
            try {
                involvements = mgr.findCustomInvolvement(criteria);
            } catch (Exception e) {
                throw new ValidationException(e);
            }
            if (!Utils.isEmpty(involvements)) {
                allInvolvements.addAll(involvements);
            }
        }
        if (Utils.isEmpty(allInvolvements)) {
            return;
        }
        try {
            mgr.deleteCustomInvolvement(allInvolvements);
        } catch (Exception e) {
            throw new ValidationException(e);
        }
    }


    /**
     * A new CacheManagerImpl is created on each call just to read the cache name.
     */
    public String getCacheName() {
        CacheManagerImpl cm = new CacheManagerImpl();
        return cm.getFrameworkCacheName();
    }

    public String getInvIsolatedCacheName() {
        CacheManagerImpl cm = new CacheManagerImpl();
        return cm.getInvIsolatedCacheName();
    }

    /**
     * Keys understood by validateCollection, compared with equals; only NULL_VALIDATION and
     * VALIDATION_UNIQUE trigger checks there, so callers should pass these constants rather than
     * retyped text.
     */
    public static final String VALIDATION_UNIQUE = "Unique Validation";
    public static final String INTEGER_VALIDATION = "Integer Validation";
    public static final String BOOLEAN_VALIDATION = "Boolean Validation";
    public static final String NULL_VALIDATION = "Null Validaton";
    private static Log log = LogFactory.getLog(BaseInvManager.class);

    /**
     * Each entity is reconnected into a new list before validation, so validation and transition
     * work on managed instances. A null or empty input gives an empty list, which validate reports
     * as an error. The new list is returned whether or not the transition ran.
     */
    protected <E extends LifeCycleManaged> List<E> activate(
            Collection<E> lcmList) {
        List<E> newLcmList = new ArrayList<E>();
        if (!Utils.isEmpty(lcmList)) {
            for (LifeCycleManaged lcm : lcmList) {
                newLcmList.add((E) connect((Persistent) lcm));
            }
        }
        validateActivate(newLcmList);
        if (FeedbackProviderImpl.hasErrors()) {
            return newLcmList;
        }
        processActivate(newLcmList);
        return newLcmList;
    }

    /**
     * Overridable step: subclasses can add checks or processing around the shared validate and
     * process helpers.
     */
    protected <E extends LifeCycleManaged> void validateActivate(
            Collection<E> lcmList) {
        validate(lcmList, ResourceAction.ACTIVATE);

    }

    protected <E extends LifeCycleManaged> void processActivate(
            Collection<E> lcmList) {
        process(lcmList, ResourceAction.ACTIVATE);
    }


    /**
     * Same shape as activate: reconnect into a new list, validate, stop when feedback has errors,
     * otherwise apply the DEACTIVATE transition to each entity.
     */
    protected <E extends LifeCycleManaged> List<E> deactivate(
            Collection<E> lcmList, boolean validateActiveConsumers) {

        List<E> newLcmList = new ArrayList<E>();
        if (!Utils.isEmpty(lcmList)) {
            for (LifeCycleManaged lcm : lcmList) {
                newLcmList.add((E) connect((Persistent) lcm));
            }
        }
        validateDeactivate(newLcmList, validateActiveConsumers);
        if (FeedbackProviderImpl.hasErrors()) {
            return newLcmList;
        }
        processDeactivate(newLcmList);
        return newLcmList;
    }

    protected <E extends LifeCycleManaged> void validateDeactivate(
            Collection<E> lcmList, boolean validateActiveConsumers) {
        // The transition check runs in every case; the consumer and configuration reference checks
        // run only when validateActiveConsumers is true.
        validate(lcmList, ResourceAction.DEACTIVATE);
        if (!validateActiveConsumers) {
            return;
        }
        // Each offending entity logs its own error and the loop continues, so one call can report
        // several entities. Every configuration-reference-enabled entity is passed alone in a
        // one-element list.
        for (E lcm : lcmList) {
            if (lcm instanceof ConsumableResource) {
                if (ConsumerUtils.hasActiveConsumers((ConsumableResource) lcm)) {
                    log.error(
                            "consumer.deactivateProhibitedActiveConsumers",
                            new Object[] {
                                ((ConsumableResource) lcm).getId() });
                }
            }
            if (lcm instanceof ConfigurationReferenceEnabled) {
                Collection<ConfigurationReferenceEnabled> configurationReferenceEnabledList =
                    new ArrayList<ConfigurationReferenceEnabled>(1);
                configurationReferenceEnabledList.add((ConfigurationReferenceEnabled) lcm);
                validateActiveConfigurationReferences(ActionType.DEACTIVATE,
                                                      configurationReferenceEnabledList);
            }

        }
    }

    protected <E extends LifeCycleManaged> void processDeactivate(
            Collection<E> lcmList) {
        process(lcmList, ResourceAction.DEACTIVATE);
    }


    /**
     * An empty list or a missing action logs one error and stops; null entries log an error and
     * are skipped. For ACTIVATE, a PENDING_UNAVAILABLE entity whose associated business
     * interaction differs from the current one is reported. The entity is cast to Versioned for
     * that lookup, so such entities must be versioned.
     */
    private <E extends LifeCycleManaged> void validate(
            Collection<E> lcmList, ResourceAction action) {
        if (Utils.isEmpty(lcmList)) {
            log.error("system.entityListEmpty", new Object[] { });
            return;
        }
        if (action == null) {
            log.error("system.resourceActionRequired",
                      new Object[] { });
            return;
        }
        for (E lcm : lcmList) {
            if (lcm == null) {
                log.error("system.entityIsNull", new Object[] { });
                continue;
            }
            if (action.equals(ResourceAction.ACTIVATE)) {
                BusinessInteraction bi =
                    (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                if (bi != null && !bi.isDeleted() &&
                    (InventoryState.PENDING_UNAVAILABLE.equals(lcm.getAdminState()))) {
                    BusinessInteraction associatedBI =
                        BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned) lcm);
                    if (associatedBI != null && !bi.equals(associatedBI)) {
                        log.error("businessInteraction.activateNotAllowedInDifferentBI",
                                  new Object[] {
                                      EntityUtils.getEntityDisplayInfo((Persistent) lcm),
                                      EntityUtils.getEntityDisplayInfo(associatedBI) });

                    }
                }
            }
            // The message differs by type: Inventory entities report id, admin state and action,
            // others report object state and action.
            if (!super.isValidTransition(lcm, action)) {
                if (lcm instanceof Inventory) {
                    log.error("system.inventoryStateTransitionInvalid",
                              new Object[] {
                                  ((Inventory) lcm).getId(),
                                  lcm.getAdminState().getValueAsString(),
                                  action.getValueAsString() });
                } else {
                    log.error("system.stateTransitionInvalid",
                              new Object[] {
                                  lcm.getObjectState().getValueAsString(),
                                  action.getValueAsString() });
                }
            }
        }
    }

    /**
     * Applies the parent's transition to every element without further checks; activate and
     * deactivate run validate first and skip this when feedback has errors.
     */
    private <E extends LifeCycleManaged> void process(
            Collection<E> lcmList, ResourceAction action) {
        for (E lcm : lcmList) {
            super.transition(lcm, action);
        }
    }

    /**
     * Combines preconfigured involvements where the entity is the 'to' end with those where it is
     * the 'from' end; the from results are appended to the list the first query returned. If the
     * first lookup fails (null) only the second list is returned, and if both fail the result is
     * null.
     */
    protected List<CustomInvolvement>
    getCustomInvolvements(RootEntity entity) {
        List<CustomInvolvement> customInvolvements = null;
        customInvolvements = getToCustomInvolvements(entity);
        if (customInvolvements != null) {
            List<CustomInvolvement> fromCustomInvolvements = getFromCustomInvolvements(entity);
            if (fromCustomInvolvements != null) {
                customInvolvements.addAll(fromCustomInvolvements);
            }
        } else {
            customInvolvements = getFromCustomInvolvements(entity);
        }
        return customInvolvements;
    }

    /**
     * Eagerly fetches the involvement specification and limits the search to PRECONFIGURED
     * attachments; a failed query is logged and gives null instead of an empty list.
     */
    private List<CustomInvolvement>
    getToCustomInvolvements(RootEntity entity) {
        AttachmentManager mgr = PersistenceHelper.makeAttachmentManager();
        CustomInvolvementSearchCriteria crit =
            mgr.makeCustomInvolvementSearchCriteria();
        crit.setToEntity(entity);
        crit.setBidirectional(true);
        crit.addEagerFetchFields(Attachment._customInvolvementSpecification);
        crit.setAttachmentType(AttachmentType.PRECONFIGURED);

        List<CustomInvolvement> toCustomInvolvements = null;
        try {
            toCustomInvolvements = mgr.findCustomInvolvement(crit);
        } catch (Exception e) {
            log.error("", e, new Object[] { });
            return null;
        }
        return toCustomInvolvements;
    }

    private List<CustomInvolvement>
    getFromCustomInvolvements(RootEntity entity) {
        AttachmentManager mgr = PersistenceHelper.makeAttachmentManager();
        CustomInvolvementSearchCriteria crit =
            mgr.makeCustomInvolvementSearchCriteria();
        crit.setFromEntity(entity);
        crit.setBidirectional(true);
        crit.addEagerFetchFields(Attachment._customInvolvementSpecification);
        crit.setAttachmentType(AttachmentType.PRECONFIGURED);

        List<CustomInvolvement> fromCustomInvolvements = null;
        try {
            fromCustomInvolvements = mgr.findCustomInvolvement(crit);
        } catch (Exception e) {
            log.error("", e, new Object[] { });
            return null;
        }
        return fromCustomInvolvements;
    }

    /**
     * Builds a JPQL filter of the form list.contains(this.<conditionFieldName>) over the condition
     * entities, reconnecting detached ones and dropping nulls. For conditionFieldName parent and
     * two devices, the filter is list.contains(this.parent) with parameter list bound to those
     * two. Errors, including a null condition list, are logged and an empty list is returned; the
     * finder is closed in every case.
     */
    public List<Persistent> getRelatedEntities(Class relClass,
                                               List<? extends Persistent> conditionEntities,
                                               String conditionFieldName,
                                               String resultFieldName) {
        List<Persistent> entList = new ArrayList<Persistent>();
        Finder finder = PersistenceHelper.makeFinder();
        try {
            boolean hasParams = false;
            List<String> columnName = new ArrayList<String>();
            columnName.add("distinct " + resultFieldName);
            finder.setResultClass(relClass);
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            if (!conditionEntities.isEmpty()) {
                List<Persistent> list = new ArrayList<Persistent>();
                for (Persistent ent : conditionEntities) {
                    if (ent != null) {
                        if (isDetached(ent)) {
                            ent = connect(ent);
                        }
                        list.add(ent);
                    }
                }
                if (filterStr.length() > 0) {
                    filterStr.append(" && ");
                }
                filterStr.append(" list.contains(this." + conditionFieldName +
                                 ") ");
                params.add("list");
                values.add(list);
                hasParams = true;
            }
            // With no condition entities the filter stays empty and no parameters are bound.
            finder.setJPQLFilter(filterStr.toString());
            if (hasParams) {
                finder.setParameters(params.toArray(new String[params.size()]),
                                     values.toArray(new Object[values.size()]));
            }
            entList.addAll(finder.findMatches());
        } catch (Exception e) {
            log.error("", e, new Object[] { });
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return entList;
    }

    /**
     * Adds the lifecycle view to the parent's test: an entity whose object state is DELETED counts
     * as deleted even when the parent does not report it so. Null is reported as not deleted.
     */
    @Override
    public boolean isDeleted(Object obj) {
        if (obj == null) {
            return false;
        }
        if (super.isDeleted(obj)) {
            return true;
        }
        if (obj instanceof LifeCycleManaged) {
            LifeCycleManaged lcm = (LifeCycleManaged) obj;
            if (ObjectState.DELETED.equals(lcm.getObjectState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in this order: business interaction validation, pending-state checks for
     * versioned entities, then the open activity check outside a business interaction; a failed
     * check logs an error and returns without deleting. Then a Version is deleted directly, a
     * Versioned entity inside a versioning business interaction is only marked for deletion, and
     * everything else has configuration references and consumers removed before the row is
     * deleted.
     */
    @Override
    public <E extends Persistent> void deleteEntity(E entity) {
        if (entity == null) {
            throw new IllegalArgumentException("null entity");
        }


        BusinessInteractionUtils.validateBusinessInteractionForEntity(entity,
                                                                      false);
        if (entity instanceof LifeCycleManaged) {
            LifeCycleManaged lcm = (LifeCycleManaged) entity;
            if (entity instanceof Versioned) {

                // A versioned entity in PENDING_AVAILABLE cannot be deleted at all; the message
                // shows its state through the status.<value> resource text.
                if (lcm.getAdminState() != null &&
                    lcm.getAdminState().equals(InventoryState.PENDING_AVAILABLE)) {
                    String biState =
                        MessageResource.getMessage("status." +
                                                   lcm.getAdminState().getValueAsString(),
                                                   new Object[] { });

                    log.error("businessInteraction.validateDeletePendingAvailableResource",
                              new Object[] {
                                  EntityUtils.getEntityDisplayInfo((Persistent) lcm),
                                  biState });
                    return;
                }
                // Any other admin state whose name starts with PENDING may be deleted only within
                // the business interaction it is associated with; with no current interaction, any
                // associated one blocks the delete.
                if (lcm.getAdminState() != null &&
                    lcm.getAdminState().toString().startsWith("PENDING")) {
                    BusinessInteraction currentBI =
                        (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

                    BusinessInteraction installingBI =
                        BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned) entity);
                    if (installingBI != null &&
                        !installingBI.equals(currentBI)) {
                        String biState =
                            MessageResource.getMessage("status." +
                                                       ((LifeCycleManaged) installingBI).getAdminState().getValueAsString(),
                                                       new Object[] { });
                        log.error("businessInteraction.validateDeleteEntity",
                                  new Object[] {
                                      EntityUtils.getEntityDisplayInfo((Persistent) lcm),
                                      EntityUtils.getEntityDisplayInfo(installingBI),
                                      biState,
                                      Utils.getFormatDate(installingBI.getEffDate()) });
                        return;

                    }
                }
            }
        }

        BusinessInteraction currentBI =
            (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        // Outside a business interaction, a root entity still referenced by an unfinished activity
        // (see ACTIVITY_ITEM_SQL) is not deleted.
        if (entity instanceof RootEntity && currentBI == null &&
            isAssociatedToActivity(entity)) {
            log.error("businessInteraction.hasAssociationsToActivities",
                      new Object[] { EntityUtils.getEntityDisplayInfo(entity) });
            return;
        }
        boolean setActivityOnly = false;
        // Versions are removed through delete, which skips all the steps further down.
        if (entity instanceof Version) {
            delete(entity);
            return;
        } else if (entity instanceof Versioned) {
            BusinessInteraction bi =
                (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            // Inside a business interaction valid for versioning, the delete is recorded as
            // Activity.DELETE and the entity is marked dirty instead of being removed. The
            // ignore-version flag is set to true around the setter and then set to false, not
            // restored to its earlier value as clearRelationships does.
            if (bi != null &&
                BusinessInteractionUtils.isBIValidForVersioning(bi, (LifeCycleManaged) entity)) {
                LifeCycleManaged lcm = (LifeCycleManaged) entity;
                ((Versioned) lcm).setIgnoreVersion(true);
                lcm.setActivity(Activity.DELETE);
                ((Versioned) lcm).setIgnoreVersion(false);
                super.makeDirty((Persistent) lcm);
                setActivityOnly = true;
            } else {
                // Outside such an interaction, versions tied to business interactions that are not
                // cancelled, inactive or deleted are listed in one warning, for example BI-1,
                // BI-2; the warning does not stop the delete and is skipped when feedback already
                // has errors. Exceptions in this step are ignored.
                Collection<Version> versions = ((Versioned) entity).getVersions();
                if (versions.size() > 0) {
                    try {
                        String result = "";
                        for (Version version : versions) {
                            bi = version.getBusinessInteraction();
                            if (bi != null) {
                                ObjectState objState =
                                    ((LifeCycleManaged) bi).getObjectState();
                                if (!(ObjectState.CANCELLED.equals(objState) ||
                                      ObjectState.INACTIVE.equals(objState) ||
                                      ObjectState.DELETED.equals(objState))) {
                                    if (result.length() > 0) {
                                        result += ", " + bi.getId();
                                    } else {
                                        result = bi.getId();
                                    }
                                }
                            }
                        }
                        if (!FeedbackProviderImpl.hasErrors()) {
                            if (result.length() > 0) {
                                String className =
                                    typeRegistry.interfaceFor(entity.getClass()).getSimpleName();
                                log.warn("businessInteraction.deletedBIAssociatedEntity",
                                         new Object[] {
                                             className, ((RootEntity) entity).getId(),
                                             result });
                            }
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }        
                
        // Detached entities are reconnected before the state checks; transient ones are left as
        // given.
        if (isDetached(entity) && !isTransient(entity)) {
            entity = connect(entity);
        }
        // An entity already deleted makes the call a silent no-op; one that is not persistent is
        // refused with an IllegalArgumentException.
        if (isDeleted(entity)) {
            return;
        } else if (!isPersistent(entity)) {
            throw new IllegalArgumentException("non-persistent entity");
        }
        // The activity is set again on the instance returned by connect, which may differ from the
        // one changed earlier. The entity is then unlinked and its conditions and activity items
        // removed, but its row stays.
        if (setActivityOnly) {
            LifeCycleManaged lcm = (LifeCycleManaged) entity;
            (
                    (Versioned) lcm).setIgnoreVersion(true);
            lcm.setActivity(Activity.DELETE);
            (
                    (Versioned) lcm).setIgnoreVersion(false);
            // call clear relationships code here.
            clearRelationships(lcm);
            clearCondition(lcm);
            ActivityItemUtils.deleteActivityItems(entity);
            return;
        }
        // Classes on the child-not-referenceable list skip configuration reference and consumer
        // cleanup; for the rest, references in all four states and then consumers are deleted
        // before the entity itself.
        if (entity instanceof ConfigurationReferenceEnabled &&
            !(typeRegistry.getChildNotReferenceableList().contains(entity.getClass()))) {

            Set<ConfigurationReferenceEnabled> configurationReferenceEnabled =
                new HashSet<ConfigurationReferenceEnabled>(1);
            configurationReferenceEnabled.add((ConfigurationReferenceEnabled) entity);
            deleteAllConfigurationReferences(configurationReferenceEnabled);
        }
        if (entity instanceof ConsumableResource &&
            !(typeRegistry.getChildNotReferenceableList().contains(entity.getClass()))) {
            Set<ConsumableResource> consumableResources = new HashSet<ConsumableResource>(1);
            consumableResources.add((ConsumableResource) entity);
            deleteConsumers(consumableResources);
        }

        delete(entity);
    }


    /**
     * Reads the object state with ignore-version on, then restores the earlier flag. Only a QUEUED
     * versioned entity is cleared, by invoking a no-argument clearRelationships method if its
     * class has one; anything thrown by that call is swallowed.
     */
    protected void clearRelationships(LifeCycleManaged entity) {
        if (entity instanceof Versioned) {
            Versioned versioned = ((Versioned) entity);
            boolean isIgnoreVesion = versioned.isIgnoreVersion();
            versioned.setIgnoreVersion(true);
            ObjectState oState = entity.getObjectState();
            versioned.setIgnoreVersion(isIgnoreVesion);
            if (oState == ObjectState.QUEUED) {
                Method method =
                    ReflectionUtil.getMethod(entity.getClass(),
                                             "clearRelationships",
                                             new Class[] { });
                if (method != null) {
                    try {
                        method.invoke(entity, new Object[] { });
                    } catch (Throwable t) {
                        //do nothing
                    }
                }
            }
        }
    }

    /**
     * Deletes the Condition consumers of a consumable resource and leaves other consumers; a
     * failed consumer lookup is logged and leaves nothing to delete. The one-element set keeps the
     * same loop shape as deleteConsumers.
     */
    protected void clearCondition(LifeCycleManaged entity) {
        if (entity instanceof ConsumableResource &&
            !(typeRegistry.
                    getChildNotReferenceableList().contains(entity.getClass()))) {
            Set<ConsumableResource> consumableResources = new HashSet<ConsumableResource>(1);
            consumableResources.add((ConsumableResource) entity);
            ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
            for (ConsumableResource consumableResource : consumableResources) {

                Collection<Consumer> consumers = null;
                try {
                    consumers = cMgr.getConsumers(consumableResource);
                } catch (ValidationException e) {
                    log.error("", e, new Object[] { });
                }
                if (!Utils.isEmpty(consumers)) {
                    Collection<Consumer> conditionOrReservations = new ArrayList<Consumer>();
                    for (Consumer consumer : consumers) {
                        if (consumer instanceof Condition) {
                            conditionOrReservations.add(consumer);
                        }
                    }
                    if (!Utils.isEmpty(conditionOrReservations)) {
                        // Uses the collection overload of deleteEntity for the gathered
                        // conditions.
                        deleteEntity(conditionOrReservations);
                    }
                }

            }

        }
    }

    /**
     * Low-level removal used once deleteEntity's checks have passed, or directly for versions: the
     * parent delete followed by removal of the entity's activity items.
     */
    protected <E extends Persistent> void delete(E entity) {
        super.deleteEntity(entity);
        ActivityItemUtils.deleteActivityItems(entity);
    }

    /**
     * Notifies the manager of entity deletion. This base implementation only logs.
     * If AspectJ is applied this method could be implemented for the specific resource manager
     * to handle the ResourceFacade-managed Extension Points.
     * Clients should call this method when deleting an entity.
     * This method is then responsible for calling registered extension points.
     * The default implementation of the method should call the AOP equivalent
     * of the extension point.
     *
     * @param entity The object being deleted.
     * @throws BusinessInteractionCompleteException for any validation errors.
     */
    public void completeDelete(Persistent entity) throws
            BusinessInteractionCompleteException {
        if (debugEnabled) {
            log.debug("",
                      new Object[] { "Validate complete delete entity: " + entity });
        }
    }

    /**
     * Notifies the manager of entity creation. This base implementation only logs.
     * The method should be implemented for the specific resource manager in the sub
     * class which should apply the AspectOriented Programming. Clients should call
     * this method when an entity creation action is completed. Then it will call the
     * registered extension points which are encapsulated in the AOP logic of the
     * overriding method. The default implementation of the method should call the AOP
     * equivalent of the extension point.
     *
     * @param entity The object created.
     * @throws BusinessInteractionCompleteException for any validation errors.
     */
    public void completeCreate(Persistent entity) throws
            BusinessInteractionCompleteException {
        if (debugEnabled) {
            log.debug("",
                      new Object[] { "Validate complete create entity: " + entity });
        }
    }

    /**
     * Notifies the manager of entity update. This base implementation only logs.
     * The method should be implemented for the specific resource manager in the sub
     * class which should apply the AspectOriented Programming. Clients should call
     * this method when an entity update action is completed. Then it will call the
     * registered extension points which are encapsulated in the AOP logic of the
     * overriding method. The default implementation of the method should call the AOP
     * equivalent of the extension point.
     *
     * @param entity The object updated.
     * @throws BusinessInteractionCompleteException for any validation errors.
     */
    public void completeUpdate(Persistent entity) throws
            BusinessInteractionCompleteException {
        if (debugEnabled) {
            log.debug("",
                      new Object[] { "Validate complete update entity: " + entity });
        }
    }

    /**
     * Notifies the manager of selected entity's disassociation from a business interaction.
     * This base implementation reports active consumers of queued or planned entities.
     * The method should be implemented for the specific
     * resource manager in the sub class which should apply the AspectOriented Programming.
     * Clients should call this method when the entity disassociation action is performed.
     * Then it will call the registered extension points which are encapsulated in the AOP
     * logic of the overriding method. The default implementation of the method should call
     * the AOP equivalent of the extension point.
     *
     * @param selectedEntity   The primary object selected for disassociation
     * @param relatedItemOIDs  The collection of related business interaction item IDs
     * @throws BusinessInteractionDisassociationException
     *
     */
    public void validateDisassociation(Persistent selectedEntity,
                                       Collection<String> relatedItemOIDs) throws
            BusinessInteractionDisassociationException {
        // Despite the declared exception, problems are reported through the log and the method
        // returns. The selected entity must be both Versioned and LifeCycleManaged, since it is
        // cast to both.
        if (debugEnabled) {
            log.debug("", new Object[] { "Validate Disassociation." });
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {
            ((Versioned) selectedEntity).setIgnoreVersion(true);
            ObjectState objState =
                ((LifeCycleManaged) selectedEntity).getObjectState();
            ((Versioned) selectedEntity).setIgnoreVersion(false);

            // A QUEUED or PLANNED selected entity with active consumers ends the check after one
            // error. Otherwise, including a queued entity without consumers, each related item's
            // target is checked the same way and the first offender ends the loop; item ids that
            // find nothing are skipped.
            if ((ObjectState.QUEUED.equals(objState) ||
                 ObjectState.PLANNED.equals(objState)) &&
                validateActiveConsumers(selectedEntity)) {
                return;
            } else {
                BusinessInteractionItem biItem = null;
                for (String oid : relatedItemOIDs) {
                    biItem =
                            finder.get(BusinessInteractionItem.class,
                                                                 oid);
                    if (biItem != null) {
                        Persistent entity = biItem.getToEntity();
                        ((Versioned) entity).setIgnoreVersion(true);
                        ObjectState relatedObjState =
                            ((LifeCycleManaged) entity).getObjectState();
                        ((Versioned) entity).setIgnoreVersion(false);

                        if ((ObjectState.QUEUED.equals(relatedObjState) ||
                             ObjectState.PLANNED.equals(relatedObjState)) &&
                            validateActiveConsumers(entity)) {
                            return;
                        }
                    }
                }
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Returns true and logs one error when the object is a consumable resource with active
     * consumers; the type label comes from the resource key instanceType. plus the implementation
     * class name. Null and non-consumable objects give false.
     */
    protected <E extends Persistent> boolean validateActiveConsumers(E obj) {
        if (obj != null) {
            if (obj instanceof ConsumableResource) {
                ConsumableResource consumableResource =
                    (ConsumableResource) obj;
                if (ConsumerUtils.hasActiveConsumers(consumableResource)) {
                    String entityType =
                        MessageResource.getMessage("instanceType." +
                                                   consumableResource.getClass().getName(),
                                                   new Object[] { });
                    String displayInfo = consumableResource.getDisplayInfo();
                    log.error("consumer.deleteProhibitedActiveConsumers",
                              new Object[] { entityType + " - " + displayInfo });
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Notifies the manager of selected entity's disassociation from a business interaction.
     * This base implementation only logs. The method should be implemented for the specific
     * resource manager in the sub class which should apply the AspectOriented Programming.
     * Clients should call this method when a transfer related disassociation of entities try
     * to perform. Then it will call the registered extension points which are encapsulated
     * in the AOP logic of the overriding method. The default implementation of the method
     * should call the AOP equivalent of the extension point.
     *
     * @param selectedEntity   The primary object selected for disassociation
     * @param relatedItemOIDs  The collection of related business interaction item IDs
     * @throws BusinessInteractionDisassociationException
     * 
     */
    public void validateTransfer(Persistent selectedEntity,
                                 Collection<String> relatedItemOIDs) throws
            BusinessInteractionDisassociationException {
        if (debugEnabled) {
            log.debug("", new Object[] { "Validate Transfer." });
        }
    }

    /**
     * Turns the criteria's search policy into queries on the given finder. No policy, or a policy
     * without a results option, means results only; COUNT gives the count with an empty result
     * list; COUNT_AND_RESULTS gives both, with the count stored on the criteria. The finder must
     * be an InventoryFinderImpl, as it is cast to one.
     */
    protected Collection findMatches(InventoryFinder finder,
                                     InventorySearchCriteria criteria) {

        // When distinct autodetection is disabled by configuration, the finder is set to distinct;
        // a criteria that asks for distinct then turns the finder's flag off, and because that
        // runs second it wins when both apply.
        if (SystemConfig.getInstance().getBooleanProperty("distinct.autodetection.disabled", false) == true) {
            finder.setDistinct(true);
        }

        if (criteria.isDistinct()) {
            finder.setDistinct(false);
        }

        SearchPolicy policy = criteria.getSearchPolicy();
        LockPolicy lockPolicy = criteria.getLockPolicy();
        String globalTextSearch = criteria.getGlobalSearchCriteria();
        boolean isCountRequired = false;
        boolean isResultsRequired = false;
        Long count = -1L;
        if (policy != null) {
            SearchResultsOption selectedQueryOption =
                policy.getSearchResultsOption();
            if (selectedQueryOption != null) {
                if (SearchResultsOption.COUNT.equals(selectedQueryOption) ||
                    SearchResultsOption.COUNT_AND_RESULTS.equals(selectedQueryOption)) {
                    isCountRequired = true;
                }
                if (SearchResultsOption.RESULTS.equals(selectedQueryOption) ||
                    SearchResultsOption.COUNT_AND_RESULTS.equals(selectedQueryOption)) {
                    isResultsRequired = true;
                }
            } else {
                isResultsRequired = true;
            }

            // A positive query limit becomes a row-number hint, for example a limit of 50 gives
            // poms.rownum.limit.queryHint set to 50; zero or null adds no limit.
            if (policy.getQueryLimit() != null &&
                policy.getQueryLimit().intValue() > 0) {
                finder.addHint("poms.rownum.limit.queryHint",
                               String.valueOf(policy.getQueryLimit().intValue()));
            }

            // With ordering disabled the finder's sort list is cleared, so no ordering is applied
            // even if sort options exist; with ordering enabled but no options, existing sort
            // properties are left as they are.
            if (criteria.getDisableOrdering() == false &&
                !Utils.isEmpty(policy.getSortOptions())) {
                addSortCriteria(policy, finder);
            } else if (criteria.getDisableOrdering() == true) {
                ((InventoryFinderImpl) finder).clearSortPropertiesList();
            }
        } else {
            isResultsRequired = true;
        }

        ((InventoryFinderImpl) finder).setInventorySearchCriteria(criteria);
        // Custom JPQL from the criteria is applied before counting; with a global text search the
        // count is taken with that text.
        if (isCountRequired) {
            count = 0L;
            ((InventoryFinderImpl) finder).processCustomJPQL(criteria);
            if (Utils.isBlank(globalTextSearch)) {
                count = finder.findTotalCounts();
            } else {
                count = finder.findTotalCounts(globalTextSearch);
            }
            criteria.setTotalCount(count);
        }

        // Starts as an empty list, which is what a COUNT-only search returns.
        Collection results = new ArrayList(1);
        if (isResultsRequired) {
            // A positive fetch size becomes the EclipseLink JDBC fetch-size hint.
            if (policy != null && policy.getFetchSize() > 0) {
                finder.addHint("eclipselink.jdbc.fetch-size",
                               policy.getFetchSize());
            }
            // Defaults to no transaction, so a missing transaction or a failure reading its status
            // (logged as fatal) leaves the paging hint off.
            int txStatus = Status.STATUS_NO_TRANSACTION;
            try {
                UserTransaction userTransaction = getTransaction();
                if (null != userTransaction) {
                    txStatus = userTransaction.getStatus();
                    userTransaction = null;
                }
            } catch (Throwable t) {
                log.fatal("", t,
                          new Object[] { "An error has occured while getting user transaction." });
            }
            // Paging hints are added only inside an active transaction. The policy's hint wins;
            // otherwise the configured default is used, which is the empty string when unset and
            // is still added.
            if (txStatus == Status.STATUS_ACTIVE) {

                if (policy != null && policy.getPagingQueryHint() != null) {
                    if (log.isDebugEnabled())
                        log.debug("",
                                  new Object[] {
                                      "Query hint is set in policy and is using the same for finder : " +
                                      policy.getPagingQueryHint() });
                    finder.addHint(POMS_PAGING_QUERY_HINT,
                                   policy.getPagingQueryHint());
                } else {
                    String pagingQueryHint =
                        SystemConfig.getInstance().getProperty(UIM_DEFAULT_PAGING_QUERY_HINT_PROPERTY,
                                                               "");
                    if (log.isDebugEnabled())
                        log.debug("",
                                  new Object[] {
                                      "No Query hint is set in policy and is using the default query hint for finder : " +
                                      pagingQueryHint });
                    finder.addHint(POMS_PAGING_QUERY_HINT, pagingQueryHint);
                }
            }

            if (isResultsRequired) {
                // A lock policy asking for at least one resource hands the search to a lock
                // strategy; otherwise custom JPQL is applied again and the plain or global-text
                // query runs.
                if (null != lockPolicy &&
                    lockPolicy.getNumberOfResources() > 0) {
                    results = processLockPolicy(criteria, finder, lockPolicy);
                } else {
                    ((InventoryFinderImpl) finder).processCustomJPQL(criteria);
                    if (Utils.isBlank(globalTextSearch)) {
                        results = finder.findMatches();
                    } else {
                        results = finder.findMatches(globalTextSearch);
                    }

                }
            }
        }

        return results;
    }

    /**
     * Chooses a strategy: the policy's own, else the configured name (default NoRangeLocking),
     * where Custom loads the class named by lockpolicy.custom.strategy.class. A missing class, a
     * failed instantiation or an unknown name leaves no strategy, and the result is an empty list.
     * Instantiation needs a public no-argument constructor, and a class that does not implement
     * LockStrategy fails the cast, which is not caught here.
     */
    protected Collection processLockPolicy(InventorySearchCriteria criteria,
                                           InventoryFinder finder,
                                           LockPolicy lockPolicy) {
        Collection results = new ArrayList(1);
        if (lockPolicy != null && lockPolicy.getNumberOfResources() > 0) {

            //applying lockingPolicy strategy
            LockStrategy lockStrategy = lockPolicy.getLockingStrategy();
            if (null == lockStrategy) {
                String lockingStrategy =
                    SystemConfig.getInstance().getProperty("lockpolicy.processing.strategy",
                                                           "NoRangeLocking");
                Class lockingStrategyClass = null;
                if (lockingStrategy.equals("Custom")) {
                    String customStrategyClassName =
                        SystemConfig.getInstance().getProperty("lockpolicy.custom.strategy.class");
                    if (!Utils.isEmpty(customStrategyClassName)) {
                        // The custom strategy is given by its fully qualified class name.
                        try {
                            if (log.isDebugEnabled()) {
                                log.debug("",
                                          new Object[] {
                                              "customStrategyClassName-" +
                                              customStrategyClassName });
                            }
                            lockingStrategyClass =
                                    Class.forName(customStrategyClassName);
                        } catch (ClassNotFoundException e) {
                            //do nothing
                        }
                    }
                } else {
                    lockingStrategyClass = lockStrategyMap.get(lockingStrategy);
                }
                if (null != lockingStrategyClass) {
                    try {
                        lockStrategy =
                                (LockStrategy) lockingStrategyClass.newInstance();
                    } catch (InstantiationException e) {
                        //ignore
                    } catch (IllegalAccessException e) {
                        //ignore
                    }
                }
            }
            /* apply the strategy to process the LockPolicy to get the LockedResources
                * as results */
            if (null != lockStrategy) {
                // The strategy runs the query itself and returns the locked resources as the
                // search results.
                results = lockStrategy.lockResources(criteria, finder,
                                                     lockPolicy);
            }
        }
        return results;
    }


    /**
     * Multiple sort options can be sent.
     */
    protected void addSortCriteria(SearchPolicy policy, InventoryFinder finder) {
        List<SortOption> sortOptions = policy.getSortOptions();
        // If sort options are specified, add them to the finder

        validateSortOptions(sortOptions, finder);
        if (sortOptions != null && !Utils.isEmpty(sortOptions)) {
            //For entities with an optional specification, sorting by
            //specification name needs a left join to the specification.
            boolean addLeftJoin = false;
            if (typeRegistry.getSpecOptionalEntityList().contains(finder.getResultClass())) {
                addLeftJoin = true;
            }

            ((InventoryFinderImpl) finder).clearSortPropertiesList();
            for (SortOption sortOption : sortOptions) {
                boolean specSort = false;
                if ("specification.name".equals(sortOption.getSortProperty()) ||
                    "customInvolvementSpecification.name".equals(sortOption.getSortProperty())) {
                    specSort = true;
                }
                // Skip roleType sorting unless the result is an InvRoleSpecification
                if (sortOption.getSortProperty().contains("roleType")) {
                    // roleType sorting applies only when the result class name contains
                    // InvRoleSpecification; for other results the option is skipped. Each option
                    // needs a non-null sort property, since contains is called on it.
                    if (!finder.getResultClass().
                            getSimpleName().contains("InvRoleSpecification")) {
                        continue;
                    }
                }
                String prefix = "";
                String property = "";
                String sortProperty = sortOption.getSortProperty();
                String entityType = finder.getResultClass().getSimpleName();
                // For attachment results with a characteristic entity type, the entity type used
                // below is that type mapped through getCommonEntityType.
                if (entityType.contains("Attachment") &&
                    sortOption.getCharEntityType() != null) {
                    entityType = sortOption.getCharEntityType();
                    entityType =
                            (new CharacteristicUtils()).getCommonEntityType(entityType);
                }

                // A characteristic sort gets a join alias prefix only when extended characteristic
                // search is enabled for the entity type; otherwise it falls back to o.<property>.
                if (sortOption.isCharacteristic() &&
                    CharacteristicUtils.isExtCharSearchEnabled(entityType) &&
                    CharacteristicUtils.isExtCharSearchEnabled(entityType)) {
                    prefix = addJoinsForCharSort(finder, sortOption);
                }

                // With a prefix, the property is quoted as a column of the joined table; for
                // prefix c and property X the ordering uses c."X".
                if (prefix != null && !prefix.equals("")) {
                    //a sort property containing '-' is a custom characteristic

                    if (sortProperty.contains("-")) {
                        //look up the column name of the custom characteristic
                        sortProperty =
                                (new CharacteristicUtils()).getColumnNameOfExtendCharTable(entityType,
                                                                                           sortProperty);
                    }
                    property = prefix + ".\"" + sortProperty + "\"";
                } else {
                    property = "o." + sortProperty;
                }
                if (specSort && addLeftJoin) {
                    finder.addJPQLLeftJoin("specification vSpecSort");
                }

                // Any other dotted property is treated as a relationship path and not ordered
                // here; subclasses can handle it in addEntityRelatedSortOptions.
                if (SortOrder.ASCENDING.equals(sortOption.getSortOrder())) {
                    if (specSort && addLeftJoin) {
                        finder.addAscendingOrdering(false, new String[] {
                                "vSpecSort.name" });
                    } else if (specSort) {
                        finder.addAscendingOrdering(new String[] { property });
                    } else if (!isEntityRelationShipField(sortOption)){

                        finder.addAscendingOrdering(new String[] { property });
                    }
                } else {
                    if (specSort && addLeftJoin) {
                        finder.addDescendingOrdering(false,
                                                     new String[] { "vSpecSort.name" });
                    } else if (specSort) {
                        finder.addDescendingOrdering(new String[] { property });
                    } else if (!isEntityRelationShipField(sortOption)) {

                        finder.addDescendingOrdering(new String[] { property });
                    }
                }
            }
        }

        // Runs even when no sort options were given, after the generic orderings.
        addEntityRelatedSortOptions(policy, finder);
    }

    /**
     * Developers can override this for entity related sort options. 
     */
    protected void addEntityRelatedSortOptions(SearchPolicy policy, InventoryFinder finder) {
    }


    /**
     * Empty hook called before the sort options are applied; overrides can check or adjust the
     * list.
     */
    protected void validateSortOptions(List<SortOption> sortOptions, InventoryFinder finder) {
    }


    /**
     * Any dot in the sort property counts as a relationship path, so a name such as
     * specification.name is ordered only through the spec-sort branch.
     */
    private boolean isEntityRelationShipField(SortOption sortOption) {
        return sortOption.getSortProperty().contains(".");
    }


    /**
     * @param finder
     * @param criteria
     * @param sqlQuery : Native SQL query string
     * @return
     */
    protected Collection findNativeSQLMatches(InventoryFinder finder,
                                              InventorySearchCriteria criteria,
                                              String sqlQuery) {
        SearchPolicy policy = criteria.getSearchPolicy();
        String globalTextSearch = criteria.getGlobalSearchCriteria();
        boolean isCountRequired = false;
        boolean isResultsRequired = false;

        if (policy != null && policy.getSearchResultsOption() != null) {
            SearchResultsOption selectedQueryOption =
                policy.getSearchResultsOption();
            if (SearchResultsOption.COUNT.equals(selectedQueryOption) ||
                SearchResultsOption.COUNT_AND_RESULTS.equals(selectedQueryOption)) {
                isCountRequired = true;
            }
            if (SearchResultsOption.RESULTS.equals(selectedQueryOption) ||
                SearchResultsOption.COUNT_AND_RESULTS.equals(selectedQueryOption)) {
                isResultsRequired = true;
            }
        } else {
            isResultsRequired = true;
        }

        if (isCountRequired) {
            Long count = 0L;
            count = finder.findNativeSQLTotalCounts(sqlQuery.toString());
            criteria.setTotalCount(count);
            finder.reset();
        }

        if (policy != null && !Utils.isEmpty(policy.getSortOptions())) {
            sqlQuery = addSortCriteria(policy, sqlQuery);
        }

        Collection results = new ArrayList(1);
        if (isResultsRequired) {
            //conditionally apply paging query hint in case of QUERY USING NATIVE SQL
            int txStatus = Status.STATUS_NO_TRANSACTION;
            try {
                UserTransaction userTransaction = getTransaction();
                if (null != userTransaction) {
                    txStatus = userTransaction.getStatus();
                    userTransaction = null;
                }
            } catch (Throwable t) {
                log.fatal("", t,
                          new Object[] { "An error has occured while getting user transaction." });
            }
            String pagingQueryHint = null;

            if (txStatus == Status.STATUS_ACTIVE) {

                if (policy != null && policy.getPagingQueryHint() != null) {
                    if (log.isDebugEnabled())
                        log.debug("",
                                  new Object[] {
                                      "Query hint is set in policy and is using the same for finder : " +
                                      policy.getPagingQueryHint() });
                    pagingQueryHint = policy.getPagingQueryHint();
                } else {
                    pagingQueryHint =
                            SystemConfig.getInstance().getProperty(UIM_DEFAULT_PAGING_QUERY_HINT_PROPERTY,
                                                                   "");
                    if (log.isDebugEnabled())
                        log.debug("",
                                  new Object[] {
                                      "No Query hint is set in policy and is using the default query hint for finder : " +
                                      pagingQueryHint });
                }
                // rebuilding the SQL after putting the query hint in native sql
                sqlQuery =
                        SQLQueryHelper.buildRangeAndPagingQueryFilter(pagingQueryHint,
                                                                      criteria.getRange(),
                                                                      sqlQuery);
            }
            results = finder.findByNativeSQL(sqlQuery);
        }

        return results;
    }


    /**
     * The array from getSortSelectAndOrderClauseParams must hold the select-clause list at index 0
     * and the order-clause list at index 1; SQLQueryHelper merges both into the query.
     */
    public String addSortCriteria(SearchPolicy policy, String sqlQuery) {
        List<SortOption> sortOptions = policy.getSortOptions();
        Object[] sortSelectAndOrderClauseParams =
            getSortSelectAndOrderClauseParams(sortOptions);

        List<String> sort_selectClause_params =
            (List<String>) sortSelectAndOrderClauseParams[0];
        List<String> sort_OrderClause_params =
            (List<String>) sortSelectAndOrderClauseParams[1];

        return SQLQueryHelper.buildSortQuery(sort_selectClause_params,
                                             sort_OrderClause_params, sqlQuery);
    }


    /**
     * Get sort select and order clause params
     * 
     * @param sortOptions
     * @return List of params.
     */
    protected Object[] getSortSelectAndOrderClauseParams(List<SortOption> sortOptions) {
        // Overrides used with native SQL sorting must return the two-element array described for
        // addSortCriteria; this base result has no elements.
        return Collections.emptyList().toArray();
    }


    /**
     * @see InventoryManager
     */
    @Override
    public void flushTransaction(boolean clear) {
        // Flushes through the transaction manager first, optionally clearing it, and only then
        // processes the pending extended characteristic batch when inv.extendedCharSearchEnabled
        // is true; with no batch processor the batch step is skipped.
        TransactionManager tm =
            PersistenceHelper.makeTransactionManager();
        tm.flush(clear);
        //Process the extended char batch when extended char search is enabled
        if (SystemConfig.getInstance().getBooleanProperty("inv.extendedCharSearchEnabled",
                                                          false)) {
            if (log.isDebugEnabled()) {
                log.debug("",
                          new Object[] { "Entered processing characteristics batch in flushTransaction" });
            }
            ExtendedCharSQLBatchProcessor processor =
                ExtendedCharSQLBatchProcessor.getExtendedCharSQLBatchProcessor();
            if (processor != null) {
                processor.processCurrentBatch();
            }
        }
    }

    @Override
    public void flushTransaction() {
        // Flush without clearing.
        flushTransaction(false);
    }

    /**
     * Resolves the implementation class to its interface and builds the key Allow + action value +
     * Referenced + interface simple name, then reads that key as a boolean from configuration.
     */
    protected boolean getValueOfPropertyForEntityAndAction(Class klass,
                                                           ActionType action) {
        String actionType = action.getValue();
        klass = typeRegistry.interfaceFor(klass);
        String propertyName =
            PROPERTYPREFIX + actionType + REFERENCE + klass.getSimpleName();
        return SystemConfig.getInstance().getBooleanProperty(propertyName);
    }

    /**
     * DELETE is checked for every entity; other actions are checked unless the Allow...Referenced
     * property for the entity's interface is true. The first entity with active configuration
     * references logs one error and ends the method, so later entities are not examined.
     */
    protected void validateActiveConfigurationReferences(ActionType action,
                                                         Collection<? extends ConfigurationReferenceEnabled> entities) {

        for (ConfigurationReferenceEnabled entity : entities) {

            if (ActionType.DELETE.equals(action) ||
                !getValueOfPropertyForEntityAndAction(entity.getClass(),
                                                      action))
            {
                if (ConfigurationUtils.hasActiveConfigurationReferences(entity)) {
                    log.error("configuration.cannotProceedDueToActiveReference",
                              new Object[] {
                                  action.getLocalizedValue(),
                                  entity.getDisplayInfo() });
                    return;
                }
            }
        }
    }


    //to update Filterable fields from root map to entity
    private void updateFilterableFields(Persistent entity) {
        if (!(entity instanceof RootEntity)) {
            return;
        }
        RootEntity root = (RootEntity) entity;
        Finder finder = PersistenceHelper.makeFinder();
        try {
            if (entity instanceof GroupEnabled) {
                Collection results =
                    ((GroupEnabled) entity).getGroups();
                for (Object ref : results) {
                    ((InvGroupRef) ref).setParticipatingEntityName(root.getName());
                }
            }

            BusinessInteraction bi =
                (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            if (bi != null && entity != null &&
                entity instanceof BusinessInteractionEnabled)
            {
                BusinessInteractionEnabled biEnabled =
                    (BusinessInteractionEnabled) entity;
                String simpleName = entity.getClass().getSimpleName();
                // The name is read with ignore-version on, and the flag is set back to false
                // afterwards.
                biEnabled.setIgnoreVersion(true);
                String name = root.getName();
                biEnabled.setIgnoreVersion(false);
                Collection<BusinessInteractionItem> biItems;
                finder.reset();
                finder.addParameter(PARAM_BI, bi);
                finder.addParameter(PARAM_ENTITYCLASS, simpleName);
                finder.addParameter(PARAM_ENTITYREF, entity.getEntityId());
                finder.setResultClass(BusinessInteractionItem.class);
                finder.setJPQLFilter(BIITEM_PNAME_QUERY);
                biItems = finder.findMatches();
                for (BusinessInteractionItem item : biItems) {

                    item.setParticipatingEntityName(name);
                }
            }
            finder.reset();
            long entityId = entity.getEntityId();
            String entityClass = entity.getClass().getSimpleName();

            finder.addParameter(PARAM_ENTITYREF, entityId);
            finder.addParameter(PARAM_ENTITYCLASS, entityClass);
            finder.setResultClass(Attachment.class);
            finder.setJPQLFilter(ATTACHMENT_FROMENTITY_QUERY);
            Collection results = finder.findMatches();
            for (Object instance : results) {
                ((Attachment) instance).setFromEntityName(root.getName());
            }

            finder.reset();
            finder.addParameter(PARAM_ENTITYREF, entityId);
            finder.addParameter(PARAM_ENTITYCLASS, entityClass);
            finder.setResultClass(Attachment.class);
            finder.setJPQLFilter(ATTACHMENT_TOENTITY_QUERY);
            results = finder.findMatches();
            for (Object instance : results) {
                ((Attachment) instance).setToEntityName(root.getName());
            }
        } finally {
            if (finder != null) {
                finder.close();
                finder = null;
            }
        }
    }

    //checks whether the name of the entity was modified
    private boolean filterableFieldsModified(RootEntity entity) {
        boolean modified = false;
        try {
            Field field =
                ReflectionUtil.getField(entity.getClass(), NAME_FIELD);
            EntityField ef = (EntityField) field.get(null);
            if (isDirty(entity, ef.getFieldName())) {
                modified = true;
            }
        } catch (Throwable t) {
            log.error("", t, new Object[] { });
        }
        return modified;
    }

    private void validateUpdateEntity(Persistent persistent) {

        BusinessInteractionUtils.validateBusinessInteractionForEntity(persistent,
                                                                      false);
        // For PENDING_INSTALL entities, signal termination points and changes limited to
        // currentAssignment are accepted without further checks. Any other change is refused when
        // another business interaction installs the entity (a version is the record of its own
        // business interaction, so not refused). Returning from these branches also
        // skips the read-only id and specification checks below.
        if (persistent instanceof LifeCycleManaged) {
            LifeCycleManaged lcm = (LifeCycleManaged) persistent;
            if (lcm.getAdminState() != null &&
                lcm.getAdminState().equals(InventoryState.PENDING_INSTALL)) {
                //signal termination points in pending install are not validated further
                if (lcm instanceof SignalTerminationPoint) {
                    return;
                }
                // For example, dirty attributes {currentAssignment} alone pass, while
                // {currentAssignment, name} go on to the business interaction check.
                Set dirtyAttributes = getDirtyAttributeNames(persistent);
                if (dirtyAttributes != null && dirtyAttributes.size() > 0) {
                    //allow to persist an entity when currentAssignment is changed for pending install
                    if (dirtyAttributes.size() == 1 &&
                        dirtyAttributes.iterator().next().toString().equals("currentAssignment")) {
                        return;
                    } else {
                        BusinessInteraction currentBI =
                            (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                        BusinessInteraction installingBI =
                            BusinessInteractionUtils.getAssociatedBusinessInteraction(persistent instanceof Versioned ? (Versioned) persistent : null);
                        if (installingBI != null &&
                            !installingBI.equals(currentBI)) {
                            String biState =
                                MessageResource.getMessage("status." +
                                                           ((LifeCycleManaged) installingBI).getAdminState().getValueAsString(),
                                                           new Object[] { });
                            log.error("businessInteraction.validateUpdateEntity",
                                      new Object[] {
                                          EntityUtils.getEntityDisplayInfo(persistent),
                                          EntityUtils.getEntityDisplayInfo(installingBI),
                                          biState,
                                          Utils.getFormatDate(installingBI.getEffDate()) });
                            return;
                        }
                    }
                }
            }
        }
        /* InventoryConfigurationVersion and FlowIdentifier are excluded
         * from the read-only id and specification checks.
         */
        if (persistent instanceof RootEntity &&
            !(persistent instanceof InventoryConfigurationVersion) &&
            !(persistent instanceof FlowIdentifier)) {

            // The read-only checks only log errors; updateEntity stops on them through its
            // feedback check.
            RootEntity entity = (RootEntity) persistent;
            try {
                // the id may not be updated
                Field field =
                    ReflectionUtil.getField(entity.getClass(), "_id");
                // A class without an _id field skips the id check.
                if (field != null) {
                    EntityField ef = (EntityField) field.get(null);
                    if (isDirty(entity, ef.getFieldName())) {
                        log.error("system.id.readonly",
                                  new Object[] { "Id Cannot be updated" });
                    }
                }
            } catch (Throwable t) {
                log.error("", t, new Object[] { });
            }
            // the specification may not be updated
            if (null != entity.getSpecification()) {
                if (entity.getSpecification().isDirty()) {
                    log.error("system.spec.readonly",
                              new Object[] { "Specification Cannot be updated" });

                }
            }
        }
    }

    /**
     * The base implementation does nothing and reports false; managers that support disassociation
     * override it.
     */
    public boolean disassociateEntityFromBusinessInteraction(Persistent master) throws
            ValidationException {
        return false;
    }


    /**
     * For each resource, every consumer found is deleted through the collection overload of
     * deleteEntity; a failed lookup is logged and that resource is skipped.
     */
    public void deleteConsumers(
            Collection<? extends ConsumableResource> resources) {

        ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
        for (ConsumableResource consumableResource : resources) {

            Collection<Consumer> consumers = null;
            try {
                consumers = cMgr.getConsumers(consumableResource);
            } catch (ValidationException e) {
                log.error("", e, new Object[] { });
            }
            if (!Utils.isEmpty(consumers)) {
                deleteEntity(consumers);
            }
        }

    }

    /**
     * Deletes whatever getConfigurationReferences returns for each entity, using the configuration
     * manager made for ServiceConfigurationVersion; a lookup failure is logged.
     */
    public void deleteConfigurationReferences(
            Collection<? extends ConfigurationReferenceEnabled> entities) {

        BaseConfigurationManager bMgr =
            PersistenceHelper.makeConfigurationManager(ServiceConfigurationVersion.class);
        for (ConfigurationReferenceEnabled configurationReferenceEnabled :
             entities) {

            Collection<ConfigurationReference> configRefs = null;
            ConfigurationReferenceSearchCriteria configRefCriteria = null;
            try {

                configRefs =
                        bMgr.getConfigurationReferences(configurationReferenceEnabled);
            } catch (ValidationException e) {
                log.error("", e, new Object[] { });
            }
            deleteEntity(configRefs);

        }
    }

    /**
     * Unlike deleteConfigurationReferences, searches explicitly for references in the four states
     * pending reference, referenced, pending unreference and unreferenced before deleting them;
     * deleteEntity uses this variant.
     */
    protected void deleteAllConfigurationReferences(
            Collection<? extends ConfigurationReferenceEnabled> entities) {

        BaseConfigurationManager bMgr =
            PersistenceHelper.makeConfigurationManager(ServiceConfigurationVersion.class);
        for (ConfigurationReferenceEnabled configurationReferenceEnabled :
             entities) {

            Collection<ConfigurationReference> configRefs = null;
            ConfigurationReferenceSearchCriteria configRefCriteria = null;
            try {
                configRefCriteria =
                        bMgr.makeConfigurationReferenceSearchCriteria();
                configRefCriteria.setEntity(configurationReferenceEnabled);
                Collection<ConfigurationReferenceState> configrefStates =
                    new ArrayList<ConfigurationReferenceState>(3);
                configrefStates.add(ConfigurationReferenceState.PENDING_REFERENCE);
                configrefStates.add(ConfigurationReferenceState.REFERENCED);
                configrefStates.add(ConfigurationReferenceState.PENDING_UNREFERENCE);
                configrefStates.add(ConfigurationReferenceState.UNREFERENCED);
                
                configRefCriteria.setConfigurationReferenceStates(configrefStates);
                configRefs =
                        bMgr.findConfigurationReferences(configRefCriteria);
            } catch (ValidationException e) {
                log.error("", e, new Object[] { });
            }
            deleteEntity(configRefs);

        }
    }


    /**
     * True for an entity whose activity is DELETE while its object state is QUEUED or PLANNED,
     * matching the Activity.DELETE marking that deleteEntity sets inside a versioning business
     * interaction.
     */
    protected boolean isBeingDeleted(LifeCycleManaged lcm) {
        if (lcm.getActivity() == Activity.DELETE &&
            ((lcm.getObjectState() == ObjectState.QUEUED) ||
             (lcm.getObjectState() == ObjectState.PLANNED))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true and records a validation error whenever a business interaction is current,
     * letting callers refuse actions not supported in that context.
     */
    protected boolean inBiContext() throws ValidationException {
        final BusinessInteraction bi =
            (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (bi != null) {
            log.validationError("logicalDevice.unsupportedBiAction",
                                new Object[] {  });
            return true;
        }
        return false;
    }

    //marks an entity dirty when it is changed in a BI context and is not queued
    protected void makeDirtyInBI(LifeCycleManaged entity) {
        // Queued entities and calls outside a business interaction are left unchanged.
        BusinessInteraction bi =
            (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (bi != null && entity != null &&
            !ObjectState.QUEUED.equals(entity.getObjectState())) {
            makeDirty((Persistent) entity);
        }
    }

    // get the first assignment on the resource other than its current assignment.
    private Assignment getAssignmentOnResource(ConsumableResource resource,
                                               Collection<AssignmentState> assignmentStates) throws
            ValidationException {
        // The range 0 to 1 limits the search to one row; null is returned when none match.
        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCrteria =
            aMgr.makeAssignmentSearchCrteria();
        assignmentSearchCrteria.setResource(resource);
        assignmentSearchCrteria.setExcludeCurrenmtAssignment(true);
        assignmentSearchCrteria.setRange(0, 1);
        assignmentSearchCrteria.setAssignmentStates(assignmentStates);
        Collection<Assignment> assignments =
            aMgr.findAssignment(assignmentSearchCrteria);
        if (assignments != null && assignments.size() > 0) {
            return assignments.iterator().next();
        }
        return null;
    }

    /**
     * Chooses a new current assignment when the given assignment stops being the right one. For
     * sharable resources it acts only when the resource has no current assignment or this exact
     * object is current, compared by identity, so a separately loaded copy does not match.
     * Non-sharable resources clear, replace or report depending on action and state. Virtual pipe
     * terminations and assignments without a resource are ignored.
     */
    protected void changeCurrentAssignmentOnConsumableResource(Assignment assignment,
                                                               AssignmentAction assignmentAction) throws
            ValidationException {
        ConsumableResource consumableResource = assignment.getResource();
        if (consumableResource == null) {
            return;
        }
        // virtual terminations are skipped
        if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint &&
            ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getIsVirtualTermination() ==
            true) {
            return;
        }
        boolean isResourceSharable =
            consumableResource.isConsumableEntitySharable();
        Assignment tempAssignment = null;
        AssignmentState assignmentState = assignment.getAdminState();
        if (isResourceSharable) {
            // The state list starts with ASSIGNED and is built anew on each call, so the pending
            // states added below do not build up across calls.
            Collection<AssignmentState> assignmentStates =
                new ArrayList<AssignmentState>();
            assignmentStates.add(AssignmentState.ASSIGNED);
            Assignment assignmentOnResoruce =
                consumableResource.getCurrentAssignment();
            if (assignmentOnResoruce == null ||
                assignment == assignmentOnResoruce) {
                switch (assignmentAction) {
                case DESIGN:
                    // On DESIGN, a PENDING_ASSIGN assignment hands over to another assignment in
                    // ASSIGNED, PENDING_ASSIGN or PENDING_UNASSIGN, or to none; an ASSIGNED one
                    // hands over only if another ASSIGNED exists and otherwise stays; any other
                    // state becomes current when the resource has none.
                    if (assignmentState == AssignmentState.PENDING_ASSIGN) {
                        assignmentStates.add(AssignmentState.PENDING_ASSIGN);
                        assignmentStates.add(AssignmentState.PENDING_UNASSIGN);
                        tempAssignment =
                                getAssignmentOnResource(consumableResource,
                                                        assignmentStates);
                        consumableResource.setCurrentAssignment(tempAssignment);
                    } else if (assignmentState == AssignmentState.ASSIGNED) {
                        tempAssignment =
                                getAssignmentOnResource(consumableResource,
                                                        assignmentStates);
                        if (tempAssignment != null) {
                            consumableResource.setCurrentAssignment(tempAssignment);
                        }
                    } else if (consumableResource.getCurrentAssignment() ==
                               null) {
                        consumableResource.setCurrentAssignment(assignment);
                    }
                    break;
                case COMPLETE:
                    //for a pending unassign, another assigned or pending assignment becomes current
                    if (assignmentState == AssignmentState.PENDING_UNASSIGN) {
                        assignmentStates.add(AssignmentState.PENDING_ASSIGN);
                        assignmentStates.add(AssignmentState.PENDING_UNASSIGN);
                        tempAssignment =
                                getAssignmentOnResource(consumableResource,
                                                        assignmentStates);
                        consumableResource.setCurrentAssignment(tempAssignment);
                    }
                    break;
                case CANCEL:
                    //for a pending assign, another assigned or pending assignment becomes current
                    if (assignmentState == AssignmentState.PENDING_ASSIGN) {
                        assignmentStates.add(AssignmentState.PENDING_ASSIGN);
                        assignmentStates.add(AssignmentState.PENDING_UNASSIGN);
                        tempAssignment =
                                getAssignmentOnResource(consumableResource,
                                                        assignmentStates);
                        consumableResource.setCurrentAssignment(tempAssignment);
                    }
                    break;
                }
            }
        } else {
            switch (assignmentAction) {
            case DESIGN:
                // For non-sharable resources, DESIGN clears the current assignment for a pending
                // assign, and for an assigned one only when no business interaction is current.
                final BusinessInteraction bi =
                    (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                if (assignmentState == AssignmentState.PENDING_ASSIGN) {
                    consumableResource.setCurrentAssignment(null);
                } else if (bi == null &&
                           assignmentState == AssignmentState.ASSIGNED) {
                    consumableResource.setCurrentAssignment(null);
                }
                break;
            case COMPLETE:
                // Completing a pending unassign makes the first PENDING_ASSIGN assignment of the
                // resource current, or clears the current assignment when there is none.
                if (assignmentState == AssignmentState.PENDING_UNASSIGN) {
                    AssignmentManager am =
                        PersistenceHelper.makeAssignmentManager();
                    AssignmentSearchCrteria criteria =
                        am.makeAssignmentSearchCrteria();
                    criteria.setResource(consumableResource);
                    List assignmentStates = new ArrayList();
                    assignmentStates.add(AssignmentState.PENDING_ASSIGN);
                    criteria.setAssignmentStates(assignmentStates);
                    Collection<Assignment> asmts =
                        am.findAssignment(criteria);
                    if (!Utils.isEmpty(asmts)) {
                        consumableResource.setCurrentAssignment(asmts.iterator().next());
                    } else {
                        consumableResource.setCurrentAssignment(null);
                    }
                }
                break;
            case CANCEL:
                //on cancel of a pending assign, a pending unassign assignment on
                //the resource becomes current, otherwise it is cleared
                if (assignmentState == AssignmentState.PENDING_ASSIGN) {
                    AssignmentManager am =
                        PersistenceHelper.makeAssignmentManager();
                    AssignmentSearchCrteria criteria =
                        am.makeAssignmentSearchCrteria();
                    criteria.setResource(consumableResource);
                    List assignmentStates = new ArrayList();
                    assignmentStates.add(AssignmentState.PENDING_UNASSIGN);
                    criteria.setAssignmentStates(assignmentStates);
                    Collection<Assignment> asmts =
                        am.findAssignment(criteria);
                    if (!Utils.isEmpty(asmts)) {
                        consumableResource.setCurrentAssignment(asmts.iterator().next());
                    } else {
                        consumableResource.setCurrentAssignment(null);
                    }
                }
                // Cancelling a pending unassign leaves the current assignment unchanged but logs
                // an error naming the consumer when a pending assign exists on the resource;
                // REASSIGN below does the same.
                if (assignmentState == AssignmentState.PENDING_UNASSIGN) {
                    AssignmentManager am =
                        PersistenceHelper.makeAssignmentManager();
                    AssignmentSearchCrteria criteria =
                        am.makeAssignmentSearchCrteria();
                    criteria.setResource(consumableResource);
                    List assignmentStates = new ArrayList();
                    assignmentStates.add(AssignmentState.PENDING_ASSIGN);
                    criteria.setAssignmentStates(assignmentStates);
                    Collection<Assignment> asmts =
                        am.findAssignment(criteria);
                    if (!Utils.isEmpty(asmts)) {
                        Assignment asmt = asmts.iterator().next();
                        EntityConsumer cons = (EntityConsumer) asmt.getConsumer();
                        log.error("consumer.hasPendingAssignAsmt",
                                  new Object[] {
                                      EntityUtils.getEntityDisplayInfo(consumableResource),
                                      EntityUtils.getEntityDisplayInfo((Persistent) cons) });
                    }
                }
                break;
            case REASSIGN:
                if (assignmentState == AssignmentState.PENDING_UNASSIGN) {
                    AssignmentManager am =
                        PersistenceHelper.makeAssignmentManager();
                    AssignmentSearchCrteria criteria =
                        am.makeAssignmentSearchCrteria();
                    criteria.setResource(consumableResource);
                    List assignmentStates = new ArrayList();
                    assignmentStates.add(AssignmentState.PENDING_ASSIGN);
                    criteria.setAssignmentStates(assignmentStates);
                    Collection<Assignment> asmts =
                        am.findAssignment(criteria);
                    if (!Utils.isEmpty(asmts)) {
                        Assignment asmt = asmts.iterator().next();
                        EntityConsumer cons = (EntityConsumer) asmt.getConsumer();
                        log.error("consumer.hasPendingAssignAsmt",
                                  new Object[] {
                                      EntityUtils.getEntityDisplayInfo(consumableResource),
                                      EntityUtils.getEntityDisplayInfo((Persistent) cons) });
                    }
                }
                break;
            case EXPIRE:
                // Expiry of a TRANSITIONAL assignment and snapback of a PORTED one clear the
                // current assignment; other states leave it.
                if (assignmentState == AssignmentState.TRANSITIONAL) {
                    consumableResource.setCurrentAssignment(null);
                }
                break;
            case SNAPBACK:
                if (assignmentState == AssignmentState.PORTED) {
                    consumableResource.setCurrentAssignment(null);
                }
            }
        }
    }

    //sets the current assignment on the resource on a state transition.
    protected void setCurrentAssignmentOnConsumableResource(Assignment assignment,
                                                            AssignmentAction assignmentAction) throws
            ValidationException {
        // Counterpart of changeCurrentAssignmentOnConsumableResource, for an assignment that may
        // become current. Virtual pipe terminations and assignments without a resource are
        // ignored.
        ConsumableResource consumableResource = assignment.getResource();

        if (consumableResource == null) {
            return;
        }
        if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint &&
            ((DeviceInterfaceAssignmentToPipeTerminationPoint) assignment).getIsVirtualTermination() ==
            true) {
            return;
        }

        boolean isCRSharable = consumableResource.isConsumableEntitySharable();
        AssignmentState assignmentStateInContext = assignment.getAdminState();
        Assignment assignmentOnCR = consumableResource.getCurrentAssignment();
        // Sharable resources react only to DESIGN, COMPLETE and CANCEL; other actions leave the
        // current assignment alone.
        if (isCRSharable) {
            switch (assignmentAction) {
            case DESIGN:
            case COMPLETE:
            case CANCEL:
                //without a current assignment, this assignment is written directly by native SQL
                if (assignmentOnCR == null) {
                    updateCurrentAssignmentByNativeSQL(consumableResource,
                                                       assignment);
                    // The native update bypasses the in-memory entity, so the cached resource is
                    // invalidated to make the next read fetch the new column value.
                    invalidateObject(consumableResource);
                } else if (assignmentOnCR != assignment) {
                    Assignment assignmentOnResource =
                        consumableResource.getCurrentAssignment();
                    // For example, a current PENDING_ASSIGN is replaced by an ASSIGNED assignment
                    // but not by another PENDING_ASSIGN.
                    AssignmentState assignmentStateInResource =
                        assignmentOnResource.getAdminState();
                    // replace the current assignment unless it is assigned or has the same state
                    if (AssignmentState.ASSIGNED != assignmentStateInResource &&
                        assignmentStateInResource !=
                        assignmentStateInContext) {
                        consumableResource.setCurrentAssignment(assignment);
                    }
                }

                break;
            }
        } else {
            switch (assignmentAction) {
            case DESIGN:
                // For non-sharable resources on DESIGN, a pending unassign clears the current
                // assignment; otherwise this assignment becomes current when there is none or when
                // the current one is pending unassign.
                if (assignmentStateInContext ==
                    AssignmentState.PENDING_UNASSIGN) {
                    consumableResource.setCurrentAssignment(null);
                } else if (consumableResource.getCurrentAssignment() == null) {
                    consumableResource.setCurrentAssignment(assignment);
                } else if (consumableResource.getCurrentAssignment() !=
                           null &&
                           consumableResource.getCurrentAssignment().getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
                    //a current assignment pending unassign is replaced by this assignment
                    consumableResource.setCurrentAssignment(assignment);
                }
                break;
            case COMPLETE:
                // COMPLETE of a pending unassign and CANCEL of a pending assign clear the current
                // assignment; other combinations leave it.
                if (assignmentStateInContext ==
                    AssignmentState.PENDING_UNASSIGN) {
                    consumableResource.setCurrentAssignment(null);
                }
                break;
            case CANCEL:
                if (assignmentStateInContext ==
                    AssignmentState.PENDING_ASSIGN) {
                    consumableResource.setCurrentAssignment(null);
                }
                break;
            }
        }
    }

    /**
     * Empty hook; overrides can append conditions to the filter being built for a search.
     */
    protected void extendFilterForAdditionalCriteria(InventorySearchCriteria searchCriteria,
                                                     StringBuilder filter) {        
    }

    /**
     * Keys other than the two validation constants are ignored. The checks log an error per
     * offending value rather than throwing.
     */
    public void validateCollection(Collection<? extends Persistent> entityList,
                                   Map<String,
                                     List<String>> attributeListValidationTypeMap) throws
            ValidationException {
        for (String type : attributeListValidationTypeMap.keySet()) {
            if (type.equals(NULL_VALIDATION)) {
                validateNullCollection(entityList,
                                       attributeListValidationTypeMap.get(type));
            }
            if (type.equals(VALIDATION_UNIQUE)) {
                validateUniqueCollection(entityList,
                                         attributeListValidationTypeMap.get(type));
            }
        }
    }

    public void validateUniqueCollection(Collection<? extends Persistent> entityList,
                                         List<String> attributeList) throws
            ValidationException {
        for (String attribute : attributeList) {
            validateUniqueAttribute(entityList, attribute);
        }
    }

    public void validateNullCollection(Collection<? extends Persistent> entityList,
                                       List<String> attributeList) throws
            ValidationException {
        for (String attribute : attributeList) {
            validateNullAttribute(entityList, attribute);
        }
    }

    /**
     * Values are compared as the strings getProperty returns, and nulls are ignored. Each repeat
     * logs one error, so values A, B, A, A log two errors.
     */
    public void validateUniqueAttribute(Collection<? extends Persistent> entityList,
                                        String attribute) throws ValidationException {
        Set uniqSet = new HashSet();
        if (Utils.isEmpty(entityList)) {
            return;
        }
        if (Utils.isBlank(attribute)) {
            return;
        }
        for (Persistent entity : entityList) {
            Object returnVal = getProperty(entity, attribute);
            if (returnVal != null) {
                if (uniqSet.contains(returnVal)) {
                    log.error("System.CollectionValidation.NotUnique",
                              new Object[] { attribute });
                } else {
                    uniqSet.add(returnVal);
                }
            }
        }
    }

    /**
     * Each entity with a null value logs one error. A missing or unreadable attribute also yields
     * null, so it logs both the attribute-not-found and the not-null errors.
     */
    public void validateNullAttribute(Collection<? extends Persistent> entityList,
                                      String attribute) throws ValidationException {

        if (Utils.isEmpty(entityList)) {
            return;
        }
        if (Utils.isBlank(attribute)) {
            return;
        }
        for (Persistent entity : entityList) {
            Object returnVal = getProperty(entity, attribute);
            if (returnVal == null) {
                log.error("System.CollectionValidation.NotNull",
                          new Object[] { attribute });
            }
        }
    }

    /**
     * id and name of root entities are read directly; if that gives null, or for any other
     * attribute, BeanUtils reads the property by name and converts the value to a string. Read
     * failures are logged and give null.
     */
    private String getProperty(Persistent entity, String attribute) {
        String returnVal = null;
        if (attribute.equals("id") && entity instanceof RootEntity) {
            returnVal = ((RootEntity) entity).getId();
        }
        if (attribute.equals("name") && entity instanceof RootEntity) {
            returnVal = ((RootEntity) entity).getName();
        }
        if (returnVal == null) {
            try {
                returnVal = BeanUtils.getProperty(entity, attribute);
            } catch (NoSuchMethodException nse) {
                log.error("System.CollectionValidation.AttributeNotFound",
                          new Object[] { attribute });
            } catch (InvocationTargetException ine) {
                log.error("System.CollectionValidation.AttributeNotFound",
                          new Object[] { attribute });
            } catch (IllegalAccessException ile) {
                log.error("System.CollectionValidation.AttributeNotFound",
                          new Object[] { attribute });
            }
        }
        return returnVal;
    }

    /**
     * Null or empty input is a no-op; each entity is handled on its own.
     */
    protected <E extends RoleEnabled> void createAutoGeneratedRoles(Collection<E> roleEnabledList) {
        if (roleEnabledList == null || roleEnabledList.isEmpty()) {
            return;
        }
        for (RoleEnabled roleEnabled : roleEnabledList) {
            createAutoGeneratedRoles(roleEnabled);
        }
    }

     protected void createAutoGeneratedRoles(RoleEnabled roleEnabled) {
        Specification roleEnabledSpec = roleEnabled.getSpecification();
        if (roleEnabledSpec == null) {
            return;
        }
        //Need to check if roles are already assigned then do not proceed
        
        if (roleEnabled.getInvRoles() != null &&
            !roleEnabled.getInvRoles().isEmpty()) {
            return;
        }
        
        //Need to get related specifications
        Set<SpecificationRel> specRels = roleEnabledSpec.getRelatedSpecs();

        if (specRels == null || specRels.isEmpty()) {
            return;
        }
        Collection<InventoryRole> rolesToBeCreated = new ArrayList<InventoryRole>();
        //Start a loop for specRel
        for (SpecificationRel specRel : specRels) {
            if (specRel.getChild() instanceof InvRoleSpecification) {
                InvRoleSpecification roleSpec =
                    (InvRoleSpecification) specRel.getChild();

                boolean autoGenerateRole = specRel.getAutoGeneratedQuantity() >
                                           0;
                if (autoGenerateRole) {
                    InventoryRole inventoryRole = null;
                    inventoryRole = roleEnabled.makeInvRoleInstance();
                    inventoryRole.setSpecification(roleSpec);
                    inventoryRole.setRoleEnabled(roleEnabled);
                    try {
                        getCharacteristicManager().init((CharacteristicExtensible) inventoryRole,
                                                        roleSpec);
                    } catch (ValidationException e) {
                        log.info("role.errorOnCharCreateOnAutoGen",
                                 new Object[] { MessageResource.
                                     getMessage(roleEnabled.getSpecification().
                                                    getInstanceType(),
                                                new Object[] {

                                                }), roleEnabled.
                                     getSpecification().getName(),
                                     roleSpec.getName() });

                    }

                    //Need to add all roles to a collection
                    rolesToBeCreated.add(inventoryRole);
                }
            }
        }
        //Need to call createInventoryRole
        if (!rolesToBeCreated.isEmpty()) {
            try {
                getRoleManager().createInventoryRole(rolesToBeCreated);
            } catch (ValidationException e) {
                log.info("role.errorOnRoleCreateOnAutoGen",
                         new Object[] { MessageResource.getMessage(roleEnabled.getSpecification().getInstanceType(),
                                                                   new Object[] {

                                                                   }),
                                        roleEnabled.getSpecification().getName()

                         });
            }

        }

    }
     

     /**
      * Builds one new role on the target for each source role that has a specification, with
      * characteristics initialized from that specification rather than copied from the source
      * role, then replaces the target's role set. The roles are not persisted here, and the target
      * must not be null when the source has roles.
      */
     protected void createAutoGeneratedRolesForCopy(RoleEnabled sourceRoleEnabled,
                                                    RoleEnabled targetRoleEnabled) {
         log.info("createAutoGeneratedRoles was overridden for the copy and createAutoGeneratedRolesForCopy called",
                  new Object[] { ""});
         
         if(sourceRoleEnabled==null) return;
           //Nothing to copy when the source has no roles
           Set<InventoryRole> sourceRoles = sourceRoleEnabled.getInvRoles();
           if (sourceRoles == null || sourceRoles.isEmpty()) {
               return;
           }
           HashSet<InventoryRole> rolesToBeCreated = new HashSet<InventoryRole>();
           for (InventoryRole sourceRole : sourceRoles) {
               InvRoleSpecification roleSpec = sourceRole.getSpecification();
               if (roleSpec == null) continue;
               InventoryRole inventoryRole =
                   targetRoleEnabled.makeInvRoleInstance();
               inventoryRole.setSpecification(roleSpec);
               inventoryRole.setRoleEnabled(targetRoleEnabled);
               try {
                       getCharacteristicManager().init((CharacteristicExtensible) inventoryRole,
                                                       roleSpec);
                   } catch (ValidationException e) {
                       log.info("role.errorOnCharCopyError",
                                new Object[] { MessageResource.
                                    getMessage(sourceRoleEnabled.getSpecification().
                                                   getInstanceType(),
                                               new Object[] {

                                               }), sourceRoleEnabled.
                                    getSpecification().getName(),
                                    roleSpec.getName() });

                   }

               rolesToBeCreated.add(inventoryRole);

           }
           targetRoleEnabled.setInvRoles(rolesToBeCreated);
     }


    /**
     * Connects the specification's from-relations and related-relations, merges them, and returns
     * the first relation linking the two specifications in either direction, compared by entity
     * id. For entity spec 10 and role spec 20, a relation with parent 10 and child 20, or parent
     * 20 and child 10, matches. Null when either specification is missing or no relation links
     * them.
     */
    protected SpecificationRel getSpecRelForRoleAndRoleEnabled(InventoryRole role,
                                                               RoleEnabled roleEnabledEntity) throws
            ValidationException {

        if (roleEnabledEntity.getSpecification() == null) {
            return null;
        }
        if (role.getSpecification() == null) {
            return null;
        }

        Collection<SpecificationRel> relsFrom =
            roleEnabledEntity.getSpecification().getFromSpecs();
        Collection<SpecificationRel> relsRelated =
            roleEnabledEntity.getSpecification().getRelatedSpecs();
        @SuppressWarnings("unchecked")
        Collection<SpecificationRel> allRels = (Collection<SpecificationRel>)connect(relsFrom);
        @SuppressWarnings("unchecked")
        Collection<SpecificationRel> relsRels = (Collection<SpecificationRel>)connect(relsRelated); 
        allRels.addAll(relsRels);

        // && binds tighter than ||, so the condition is the two parent and child orientations
        // joined by or.
        for (SpecificationRel rel : allRels) {
            if (roleEnabledEntity.getSpecification().getEntityId() ==
                rel.getParent().getEntityId() &&
                role.getSpecification().getEntityId() ==
                rel.getChild().getEntityId() ||
                roleEnabledEntity.getSpecification().getEntityId() ==
                rel.getChild().getEntityId() &&
                role.getSpecification().getEntityId() ==
                rel.getParent().getEntityId()) {
                return rel;
            }
        }
        return null;

    }

    /**
     * The assignment hooks are no-ops in the base class, logging only at debug level; resource
     * managers override them.
     */
    @Override
    public void preAssignResource(EntityConsumer consumer,
                                  ConsumableResource resource) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", new Object[] { "IN BaseInvManager.preAssignResource" });
        }
        //no_op, manager should handle

    }

    @Override
    public void postAssignResource(EntityConsumer consumer,
                                   ConsumableResource resource) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", new Object[] { "IN BaseInvManager.postAssignResource" });
        }
        //no_op, manager should handle

    }

    @Override
    public void preUnAssignResource(EntityConsumer consumer,
                                    ConsumableResource resource) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", new Object[] { "IN BaseInvManager.preUnAssignResource" });
        }
        //no_op, manager should handle


    }

    @Override
    public void postUnAssignResource(EntityConsumer consumer,
                                     ConsumableResource resource) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", new Object[] { "IN BaseInvManager.postUnAssignResource" });
        }
        //no_op
    }

    /**
     * No-op checks; managers override them to refuse reservations or conditions on a resource.
     */
    public void validateResourceForReservation(ConsumableResource resource) throws
            ValidationException {
        //no_op
    }

    public void validateResourceForCondition(ConsumableResource resource) throws
            ValidationException {
        //no_op


    }


    /**
     * Deletes the consumer's assignments on every consumable resource class registered for its
     * interface, clearing each resource's current assignment before deleting the assignment. A
     * PENDING_ASSIGN assignment without a version object logs an error and stops the whole method,
     * leaving assignments already deleted in this call deleted. Every Throwable is logged and
     * swallowed.
     */
    public void deleteAssignments(EntityConsumer consumer) {

        try {
            if (consumer == null)
                return;
            final BusinessInteraction bi =
                (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            TypeRegistry tr = PersistenceHelper.getTypeRegistry();
            List<Class> consumableResourceClasses =
                (List) tr.getConsumerConsumableResourceMap().get(tr.interfaceFor(consumer.getClass()));
            if (!Utils.isEmpty(consumableResourceClasses)) {
                AssignmentManager am =
                    PersistenceHelper.makeAssignmentManager();
                AssignmentManagerImpl impl = (AssignmentManagerImpl) am;
                AssignmentSearchCrteria criteria =
                    am.makeAssignmentSearchCrteria();
                criteria.setResourceClass(consumer.getClass());
                criteria.setConsumer(consumer);
                Collection<Assignment> assignments;
                Iterator ite = consumableResourceClasses.iterator();
                while (ite.hasNext()) {
                    Class klass = (Class) ite.next();
                    // The same criteria object is reused, and only the resource class changes per
                    // pass.
                    criteria.setResourceClass(klass);

                    assignments = am.findAssignment(criteria);
                    if (!Utils.isEmpty(assignments)) {
                        for (Assignment asmt : assignments) {
                            if (asmt == null) {
                                continue;
                            } else {
                                if (asmt.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
                                    Version version =
                                        ((Versioned) asmt).getVersionObject();
                                    if (version == null) {

                                        log.error("System.consumersInOtherBI",
                                                  new Object[] { });
                                        return;
                                    }
                                }
                                ConsumableResource resource =
                                    asmt.getResource();
                                if (resource != null) {
                                    resource.setCurrentAssignment(null);
                                }
                                impl.deleteEntity(asmt);

                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            log.error("", t, new Object[] { });
        }

    }


    /*
     * common logic for creating entity with defaults
     */

    public Persistent createDefaultEntity(Specification entitySpecification,
                                          Persistent parentEntity) throws
            ValidationException {
        //logic to create the  entity with thier defaults
        Persistent entity = makeDefaultEntity(entitySpecification);
        // Template steps: make an entity from the specification, let setEntityDefaults fill values
        // from the parent, then pass it to createDefaultEntity(entity). The base versions of the
        // last two return the entity unchanged, so without overrides the result is an unpersisted
        // entity.
        entity = setEntityDefaults(entity, parentEntity);
        return createDefaultEntity(entity);
    }

    // set default values on the Entity to be created, parent id ,name etc
    public Persistent setEntityDefaults(Persistent entity,
                                        Persistent parentEntity) {
        //subclasses set the defaults
        return entity;
    }

    /**
     * The specification's entity type selects the class that makeEntity instantiates.
     */
    public Persistent makeDefaultEntity(Specification specification) throws
            ValidationException {

        return makeEntity(specification.getEntityType());
    }

    public Persistent createDefaultEntity(Persistent entity) throws
            ValidationException {
        return entity;
    }

    /**
     * Returns false only for a PENDING_INSTALL lifecycle entity associated with a business
     * interaction other than the current one; with no current interaction, any associated one
     * makes it invalid. For example, an entity installed by interaction A checked while B is
     * current gives false and, when logError is set, logs one error.
     */
    protected boolean isValidContext(Versioned entity, boolean logError) {
        boolean isValid = true;
        if (entity instanceof LifeCycleManaged) {
            LifeCycleManaged lcm = (LifeCycleManaged) entity;
            if (lcm.getAdminState() != null &&
                lcm.getAdminState().equals(InventoryState.PENDING_INSTALL)) {
                BusinessInteraction currentBI =
                    (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                BusinessInteraction installingBI =
                    BusinessInteractionUtils.getAssociatedBusinessInteraction(entity);
                if (installingBI != null &&
                    !installingBI.equals(currentBI)) {
                    isValid = false;
                    if (logError) {
                        String biState =
                            MessageResource.getMessage("status." +
                                                       ((LifeCycleManaged) installingBI).getAdminState().getValueAsString(),
                                                       new Object[] { });
                        log.error("businessInteraction.validateModifyEntity",
                                  new ValidationException(),
                                  new Object[] {
                                      EntityUtils.getEntityDisplayInfo((Persistent) lcm),
                                      EntityUtils.getEntityDisplayInfo(installingBI),
                                      biState,
                                      Utils.getFormatDate(installingBI.getEffDate()) });
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Logs an error when the context is invalid.
     */
    protected boolean isValidContext(Versioned entity) {
        return isValidContext(entity, true);
    }

    /**
     * Processes the cancellation of an entity. The base implementation only logs.
     *
     * @param entity
     * @throws BusinessInteractionCompleteException
     */
    public void processCancel(Persistent entity) throws
            BusinessInteractionCompleteException {
        if (debugEnabled) {
            log.debug("",
                      new Object[] { "Validate complete create entity: " + entity });
        }
    }

    /**
     * Updates the current assignment of the resource by native SQL.
     * The cached resource has to be invalidated afterwards.
     * @param resource
     * @param asmt
     */
    private void updateCurrentAssignmentByNativeSQL(Persistent resource,
                                                    Assignment asmt) {
        // The table name comes from the resource class's @Table annotation. Geographic location,
        // address, address range and site resources use the geographic template with their own
        // column; others use the plain currentassignment column. For a geographic site in table T
        // the SQL is UPDATE T o set o.GS_CURRENTASSIGNMENT = ? WHERE o.entityid = ?. Errors are
        // logged, and the finder is closed.
        if (resource == null) {
            return;
        }
        Finder finder = null;
        Long assignmentKey = null;
        try {
            finder = PersistenceHelper.makeFinder();
            if (asmt != null) {
                assignmentKey = asmt.getEntityId();
            }
            // get the table name
            String tableName = null;
            if (null != resource.getClass().getAnnotation(Table.class) &&
                null !=
                resource.getClass().getAnnotation(Table.class).name()) {
                tableName =
                        resource.getClass().getAnnotation(Table.class).name();
            }
            finder.addParameter(1, asmt.getEntityId());
            finder.addParameter(2, resource.getEntityId());
            String sql = null;
            if (resource instanceof GeographicLocationDAO) {
                sql =
                        CURRENT_ASSIGNMENT_GEOGRAPHICPLACE_UPDATE_SQL.replaceAll(KEY_TABLE_NAME,
                                                                                 tableName);
                sql =
                        sql.replaceAll(KEY_CURRENT_ASSIGNMENT, "GL_CURRENTASSIGNMENT");
            } else if (resource instanceof GeographicAddressDAO) {
                sql =
                        CURRENT_ASSIGNMENT_GEOGRAPHICPLACE_UPDATE_SQL.replaceAll(KEY_TABLE_NAME,
                                                                                 tableName);
                sql =
                        sql.replaceAll(KEY_CURRENT_ASSIGNMENT, "GA_CURRENTASSIGNMENT");
            } else if (resource instanceof GeographicAddressRangeDAO) {
                sql =
                        CURRENT_ASSIGNMENT_GEOGRAPHICPLACE_UPDATE_SQL.replaceAll(KEY_TABLE_NAME,
                                                                                 tableName);
                sql =
                        sql.replaceAll(KEY_CURRENT_ASSIGNMENT, "GAR_CURRENTASSIGNMENT");
            } else if (resource instanceof GeographicSiteDAO) {
                sql =
                        CURRENT_ASSIGNMENT_GEOGRAPHICPLACE_UPDATE_SQL.replaceAll(KEY_TABLE_NAME,
                                                                                 tableName);
                sql =
                        sql.replaceAll(KEY_CURRENT_ASSIGNMENT, "GS_CURRENTASSIGNMENT");
            } else {
                sql =
                        CURRENT_ASSIGNMENT_UPDATE_SQL.replaceAll(KEY_TABLE_NAME,
                                                                 tableName);
            }
            if (log.isDebugEnabled()) {
                log.debug("", new Object[] { "Generated SQL -" + sql });
                log.debug("", new Object[] { "Param 1 - " + asmt.getEntityId() });
                log.debug("", new Object[] { "Param 2 - " + resource.getEntityId() });
            }
            finder.executeUpdateNativeSQL(sql);
        } catch (Throwable t) {
            log.error("",
                      new Object[] { "Error updating current assignment by native SQL" });
            log.error("", t, new Object[] { });
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Invalidates the object in 2nd level cache to ensure latest data
     * will be retrieved
     *
     * @param obj
     */
    protected void invalidateObject(Persistent obj) {
        // Marks the object invalid in the EclipseLink session's identity map, so the next read
        // goes to the database instead of the cached copy; failures are logged.
        try {
            EntityManagerImpl jpaEm =
                (EntityManagerImpl) JpaHelper.getEntityManager(getPersistenceManager());
            IdentityMapAccessor accessor =
                ((EntityManagerFactoryDelegate) jpaEm.getEntityManagerFactory()).getDatabaseSession().getIdentityMapAccessor();
            accessor.invalidateObject(obj);
        } catch (Throwable t) {
            log.error("", t, new Object[] { });
        }
    }

    private boolean isAssociatedToActivity(Persistent entity) {
        // Binds the class simple name and entity id to ACTIVITY_ITEM_SQL; any returned row means
        // true. Query failures are logged and give false.
        Finder finder = null;
        boolean activityItemExists = false;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.addParameter(1, entity.getClass().getSimpleName());
            finder.addParameter(2, entity.getEntityId());
            Collection<BigDecimal[]> results;
            results = finder.findByNativeSQL(ACTIVITY_ITEM_SQL);
            if (results != null && results.size() > 0) {
                activityItemExists = true;
            }

        } catch (Exception ex) {
            log.error("", ex, new Object[] { });

        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return activityItemExists;


    }

    private String addJoinsForCharSort(Finder finder, SortOption sortOption) {
        // Starts from the finder's current JPQL filter and, for attachment results, the sort
        // option's characteristic entity type; CharacteristicsQueryHelper receives the finder, and
        // its returned string is used by addSortCriteria as the alias prefix of the sort column.
        StringBuilder filterStr = new StringBuilder();
        filterStr.append(((InventoryFinder) finder).getJPQLFilter());
        String entityType = ((InventoryFinder) finder).getResultClass().getSimpleName();
        if (entityType.contains("Attachment")) {
            entityType = sortOption.getCharEntityType();
        }

        return (new CharacteristicsQueryHelper()).buildSortCharacteristicFilter(filterStr,
                                                                             finder,
                                                                             entityType,
                                                                             sortOption.getSortProperty());
    }
    
}
