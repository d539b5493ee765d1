/*
 * Creates role entities and role specifications, decides which InvRoleSpecification records apply
 * to an entity type or a single entity, and creates, updates, deletes and searches InventoryRole
 * instances. Spec lookups build JPQL filters from two sources: a boolean flag column on the role
 * spec, whose name is derived from the role class registered for the entity type, and
 * parent-to-child SpecificationRel links. Create, update and delete paths report problems through
 * log.validationError and stop once FeedbackProviderImpl.hasErrors() is true, so later steps run
 * only after earlier checks pass. Creation connects or attaches the entity, spec and
 * characteristic specs before validateAddOfRole and createEntity. The typeRegistry field supplies
 * the class mappings.
 */
package oracle.communications.inventory.api.role.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.CustomObjectRole;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceRole;
import oracle.communications.inventory.api.entity.EquipmentRole;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InvRoleCharacteristic;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.LogicalDeviceRole;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdgeRole;
import oracle.communications.inventory.api.entity.NetworkNodeRole;
import oracle.communications.inventory.api.entity.NetworkRole;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyRole;
import oracle.communications.inventory.api.entity.PhysicalConnectorRole;
import oracle.communications.inventory.api.entity.PhysicalDeviceRole;
import oracle.communications.inventory.api.entity.PhysicalPortRole;
import oracle.communications.inventory.api.entity.PipeRole;
import oracle.communications.inventory.api.entity.PlaceRole;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RoleType;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.VirtualNetwork;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.role.InventoryRoleSearchCriteria;
import oracle.communications.inventory.api.role.RoleManager;
import oracle.communications.inventory.api.role.container.RoleEnabledData;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.specification.SpecSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.RelationshipData;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Manager implementation for Role specifications
 */
public class RoleManagerImpl extends BaseInvManager implements RoleManager {
    private static final long serialVersionUID = 1L;

    // Get the global type registry that has all the java classes
    private final TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
    /**
     * Logger is keyed by the RoleManager interface, not by this implementation class.
     */
    private static final Log log = LogFactory.getLog(RoleManager.class);
    /**
     * Captured once per instance, so a later change of log level is not seen by methods that test
     * this field; several other methods call log.isDebugEnabled() on each use instead.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Joined with an entity simple name and the suffix "DAO" to build the instanceType value that
     * the spec queries compare against.
     */
    private static final String instanceTypePrefix = "instanceType.oracle.communications.platform.entity.impl.";
    /**
     * Stripped from a role class's full name, leaving its simple name for the flag-column name.
     */
    private static final String roleEnabledPrefix = "oracle.communications.inventory.api.entity.";
    /**
     * Attribute used for ascending ordering of every role spec query in this class.
     */
    private static final String DEFAULT_ROLE_SPEC_ORDER = "name";
    /**
     * Prepended to the stripped role class name to form the boolean column on InvRoleSpecification
     * that marks a spec as enabled for that entity type.
     */
    private static final String INVROLESPEC_IS_COLUMN_PREFIX = "is";

    /**
     * This factory and the eleven that follow each delegate to makeEntity with the role interface,
     * and add no state or checks of their own.
     */
    @Override
    public PlaceRole makePlaceRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(PlaceRole.class);
    }

    @Override
    public PartyRole makePartyRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(PartyRole.class);
    }

    @Override
    public EquipmentRole makeEquipmentRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(EquipmentRole.class);
    }
    

    @Override
    public CustomObjectRole makeCustomObjectRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(CustomObjectRole.class);
    
    }

    @Override
    public PhysicalPortRole makePhysicalPortRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(PhysicalPortRole.class);
    }

    @Override
    public PhysicalConnectorRole makePhysicalConnectorRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(PhysicalConnectorRole.class);
    }

    @Override
    public PhysicalDeviceRole makePhysicalDeviceRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(PhysicalDeviceRole.class);
    }

    @Override
    public NetworkRole makeNetworkRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(NetworkRole.class);
    }

    @Override
    public LogicalDeviceRole makeLogicalDeviceRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(LogicalDeviceRole.class);
    }

    @Override
    public PipeRole makePipeRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(PipeRole.class);
    }

    @Override
    public DeviceInterfaceRole makeDeviceInterfaceRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(DeviceInterfaceRole.class);
    }

    @Override
    public NetworkNodeRole makeNetworkNodeRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(NetworkNodeRole.class);
    }

    @Override
    public NetworkEdgeRole makeNetworkEdgeRole() throws InstantiationException, IllegalAccessException {
        return makeEntity(NetworkEdgeRole.class);
    }

    /**
     * The role-enabled entity builds its own role instance, so the concrete role type is chosen by
     * the entity and not by this manager; a null argument fails with a NullPointerException.
     */
    @Override
    public InventoryRole makeInventoryRole(RoleEnabled roleEnabled) throws Exception {
        return roleEnabled.makeInvRoleInstance();
    }

    /**
     * Builds an unsaved spec through makeEntity; the debug line is written only when debug was
     * enabled at construction.
     */
    @Override
    public InvRoleSpecification makeRoleSpecification() throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing makeInvGroupSpecification");
        }
        return makeEntity(InvRoleSpecification.class);
    }

    /**
     * Same pattern as makeRoleSpecification, producing an empty role characteristic.
     */
    @Override
    public InvRoleCharacteristic makeInvRoleCharacteristic() throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing makeInvGroupSpecification");
        }
        return makeEntity(InvRoleCharacteristic.class);
    }

    /**
     * Loads every InvRoleSpecification, sorted by name. A failure is passed to log.validationError
     * under role.getAllRoleSpecsError with the exception message, and the finder is closed in the
     * finally block on both paths.
     */
    @Override
    public List<InvRoleSpecification> getAllRoleSpecs() throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Entered RoleManager.getAllRoleSpecs ");
        }
        List<InvRoleSpecification> result = new ArrayList<InvRoleSpecification>();

        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(InvRoleSpecification.class);
            finder.addAscendingOrdering(DEFAULT_ROLE_SPEC_ORDER);
            Collection roleSpec = finder.findMatches();
            result.addAll(roleSpec);
        } catch (Exception e) {
            log.validationError("role.getAllRoleSpecsError", new Object[] {e.getMessage()});
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        if (debugEnabled) {
            log.debug("", "Leaving RoleManager.getAllRoleSpecs ");
        }
        // The policy check runs after the finder is closed and only once the query has completed
        // or its error has been reported.
        RequestPolicyHelper.checkPolicy();
        return result;
    }

    /**
     * Returns the role specs allowed for an entity class. A spec qualifies when its flag column
     * for the class's role type is true, or when it is the child in a SpecificationRel whose
     * parent spec has the instanceType built from the class's simple name.
     * createInventoryRole(Collection) uses this to check each supplied role spec.
     */
    @Override
    public List<InvRoleSpecification> getRoleSpecsForRoleEnabled(Class roleEnabled) throws ValidationException {
        List<InvRoleSpecification> roleSpecs = new ArrayList<InvRoleSpecification>();

        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

        Map<Class, Class> roleMap = new HashMap<Class, Class>();
        // The registry maps each role-enabled interface to its role interface; the HashMap created
        // on the line above is replaced by this result.
        roleMap = typeRegistry.getRoleEnabledMap();

        // Taken before the class is remapped below, so the instanceType and the error message keep
        // the caller's own class name even for GeographicPlace subtypes and the three network
        // classes.
        String entityTypeSimple = roleEnabled.getSimpleName();
        // Every GeographicPlace subtype shares the single role mapping registered for
        // GeographicPlace.
        if (GeographicPlace.class.isAssignableFrom(roleEnabled)) {
            roleEnabled = GeographicPlace.class;
        }

        // Exact class equality is used here, so only these three classes fold into Network; other
        // Network subtypes keep their own lookup.
        if (roleEnabled == ServiceNetwork.class || roleEnabled == VirtualNetwork.class || roleEnabled == PacketVirtualNetwork.class) {
            roleEnabled = Network.class;
        }
        Class roleTable = roleMap.get(roleEnabled);
        if (roleTable == null) {
            log.validationError("role.entityNotRoleEnabled", new Object[] {entityTypeSimple});
        }
        // For example, a role class named oracle.communications.inventory.api.entity.PlaceRole
        // becomes PlaceRole after the prefix is stripped and isPlaceRole after the prefix is
        // added, which is the flag column queried below.
        String nameForRoleColumn = roleTable.getName();
        nameForRoleColumn = nameForRoleColumn.replace(roleEnabledPrefix, "");
        nameForRoleColumn = INVROLESPEC_IS_COLUMN_PREFIX + nameForRoleColumn;
        // For example, a class whose simple name is Network yields
        // instanceType.oracle.communications.platform.entity.impl.NetworkDAO.
        String instanceTypeWithoutRole = instanceTypePrefix + entityTypeSimple + "DAO";

        Finder finder = null;
        Collection inventoryRoleSpecs = null;
        try {

            finder = PersistenceHelper.makeFinder();

            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            finder.setResultClass(InvRoleSpecification.class);
            // Either the role column for the entity type is set...
            filterStr.append("o." + nameForRoleColumn + " = :pEntityTypeRole ");

            filterStr.append(" or o.entityId IN ");
            // ...or the role spec is related to a spec of the entity type
            filterStr.append(" ( select n.child.entityId from SpecificationRel n join n.parent spec where n.parent.entityId = spec.entityId ");
            filterStr.append(" and spec.instanceType =:pInstanceTypeRoleEnabled ) ");

            params.add("pEntityTypeRole");
            values.add(true);
            params.add("pInstanceTypeRoleEnabled");
            values.add(instanceTypeWithoutRole);

            finder.setJPQLFilter(filterStr.toString());

            // Exactly two names and two values are added above, so the lists line up position by
            // position when they are handed to setParameters.
            if (params.size() > 0) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            finder.addAscendingOrdering(DEFAULT_ROLE_SPEC_ORDER);

            // No catch block is present, so a query failure propagates to the caller after the
            // finally block closes the finder.
            inventoryRoleSpecs = finder.findMatches();

            roleSpecs.addAll(inventoryRoleSpecs);

        } finally {

            if (finder != null) {
                finder.close();
            }
        }

        return roleSpecs;
    }

    /**
     * Chooses between two queries. If the entity has no spec, or its spec has no
     * InvRoleSpecification children in SpecificationRel, the result comes from
     * getAllApplicableNonTargetRoleSpecs. Otherwise only generic inventory role specs that are
     * children of the entity's own spec are returned, and the flag column plays no part.
     */
    @Override
    public List<InvRoleSpecification> getRoleSpecsForRoleEnabled(RoleEnabled roleEnabled) throws ValidationException {
        if (roleEnabled.getSpecification() == null) {
            return getAllApplicableNonTargetRoleSpecs(roleEnabled);
        }

        //Check if related specs exist  
        if (!doRelatedSpecsExistForRoleEnabled(roleEnabled)) {
            return getAllApplicableNonTargetRoleSpecs(roleEnabled);
        }
        List<InvRoleSpecification> roleSpecs = new ArrayList<InvRoleSpecification>();

        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

        Map<Class, Class> roleMap = new HashMap<Class, Class>();
        roleMap = typeRegistry.getRoleEnabledMap();

        // Same remapping as the Class-based variant: GeographicPlace subtypes and the three
        // network classes use the GeographicPlace and Network role mappings.
        Class roleEnabledClass = roleEnabled.getEntityType();
        String entityTypeSimple = roleEnabled.getEntityType().getSimpleName();
        if (GeographicPlace.class.isAssignableFrom(roleEnabledClass)) {
            roleEnabledClass = GeographicPlace.class;
        }

        if (roleEnabledClass == ServiceNetwork.class || roleEnabledClass == PacketVirtualNetwork.class || roleEnabledClass == VirtualNetwork.class) {
            roleEnabledClass = Network.class;
        }
        Class roleTable = roleMap.get(roleEnabledClass);
        if (roleTable == null) {
            log.validationError("role.entityNotRoleEnabled", new Object[] {entityTypeSimple});
        }
        String nameForRoleColumn = roleTable.getName();
        nameForRoleColumn = nameForRoleColumn.replace(roleEnabledPrefix, "");
        nameForRoleColumn = INVROLESPEC_IS_COLUMN_PREFIX + nameForRoleColumn;
        // Every query on this path targets generic inventory role specs, whose instanceType is the
        // prefix followed by InventoryRoleDAO.
        String instanceTypeRole = instanceTypePrefix + "InventoryRoleDAO";

        Finder finder = null;
        Collection inventoryRoleSpecs = null;
        try {

            finder = PersistenceHelper.makeFinder();

            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            finder.setResultClass(InvRoleSpecification.class);
            // Generic inventory role specs...
            filterStr.append(" o.instanceType =:pInstanceType ");
            params.add("pInstanceType");
            values.add(instanceTypeRole);
            filterStr.append(" and o.entityId IN ");
            // ...that are related to the spec of the role enabled entity
            filterStr.append(" ( select n.child.entityId from SpecificationRel n where   ");
            filterStr.append("n.parent.entityId = :pRoleEnabledSpecId ) ");

            params.add("pRoleEnabledSpecId");
            // getSpecification() is non-null here because the method returned earlier when it was
            // null.
            values.add(roleEnabled.getSpecification().getEntityId());

            finder.setJPQLFilter(filterStr.toString());

            if (params.size() > 0) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            finder.addAscendingOrdering(DEFAULT_ROLE_SPEC_ORDER);

            inventoryRoleSpecs = finder.findMatches();

            roleSpecs.addAll(inventoryRoleSpecs);

        } finally {

            if (finder != null) {
                finder.close();
            }
        }

        return roleSpecs;
    }

    /**
     * Returns generic inventory role specs whose flag column for the entity's role type is true
     * and whose roleType is not TARGET. Returns null, not an empty list, when the entity type has
     * no registered role class, so callers must handle a null result.
     */
    public List<InvRoleSpecification> getAllApplicableNonTargetRoleSpecs(RoleEnabled roleEnabled) throws ValidationException {
        List<InvRoleSpecification> roleSpecs = new ArrayList<InvRoleSpecification>();

        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

        Map<Class, Class> roleMap = new HashMap<Class, Class>();
        roleMap = typeRegistry.getRoleEnabledMap();

        Class roleEnabledClass = roleEnabled.getEntityType();
        String entityTypeSimple = roleEnabled.getEntityType().getSimpleName();
        if (GeographicPlace.class.isAssignableFrom(roleEnabledClass)) {
            roleEnabledClass = GeographicPlace.class;
        }

        // Tested with instanceof on the entity rather than with class equality, so subclasses of
        // these three network types also use the Network mapping.
        if (roleEnabled instanceof ServiceNetwork || roleEnabled instanceof VirtualNetwork || roleEnabled instanceof PacketVirtualNetwork) {
            roleEnabledClass = Network.class;
        }
        Class roleTable = roleMap.get(roleEnabledClass);
        if (roleTable == null) {
            log.validationError("role.entityNotRoleEnabled", new Object[] {entityTypeSimple});
            return null;
        }
        String nameForRoleColumn = roleTable.getName();
        nameForRoleColumn = nameForRoleColumn.replace(roleEnabledPrefix, "");
        nameForRoleColumn = INVROLESPEC_IS_COLUMN_PREFIX + nameForRoleColumn;
        String instanceTypeRole = instanceTypePrefix + "InventoryRoleDAO";

        Finder finder = null;
        Collection inventoryRoleSpecs = null;
        try {

            finder = PersistenceHelper.makeFinder();

            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            finder.setResultClass(InvRoleSpecification.class);
            // Generic inventory role specs enabled for the entity type that are not target roles
            filterStr.append("o.instanceType =:pInstanceType ");
            params.add("pInstanceType");
            values.add(instanceTypeRole);

            // The flag column restricts the result to specs enabled for this entity type, for
            // example isPlaceRole = true for a place role.
            filterStr.append("and o." + nameForRoleColumn + " = :pEntityTypeRole ");
            params.add("pEntityTypeRole");
            values.add(true);

            // The explicit is-null branch is needed because, in SQL, comparing a null roleType
            // with <> yields unknown rather than true, which would drop specs that have no role
            // type.
            filterStr.append(" and (o.roleType <> :pRoleType or o.roleType is null ) ");
            params.add("pRoleType");
            values.add(RoleType.TARGET);

            finder.setJPQLFilter(filterStr.toString());

            if (params.size() > 0) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            finder.addAscendingOrdering(DEFAULT_ROLE_SPEC_ORDER);

            inventoryRoleSpecs = finder.findMatches();

            roleSpecs.addAll(inventoryRoleSpecs);

        } finally {

            if (finder != null) {
                finder.close();
            }
        }

        return roleSpecs;
    }

    /**
     * Answers true when at least one InvRoleSpecification is the child of the entity's spec in
     * SpecificationRel. A spec-less entity answers false before any query runs.
     * getRoleSpecsForRoleEnabled(RoleEnabled) uses the answer to pick its query.
     */
    private boolean doRelatedSpecsExistForRoleEnabled(RoleEnabled roleEnabled) throws ValidationException {

        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

        Map<Class, Class> roleMap = new HashMap<Class, Class>();
        roleMap = typeRegistry.getRoleEnabledMap();

        Class roleEnabledClass = roleEnabled.getEntityType();
        String entityTypeSimple = roleEnabled.getEntityType().getSimpleName();

        Specification roleEnabledSpec = roleEnabled.getSpecification();

        if (roleEnabledSpec == null) {
            return false;
        }

        if (GeographicPlace.class.isAssignableFrom(roleEnabledClass)) {
            roleEnabledClass = GeographicPlace.class;
        }

        if (roleEnabled instanceof ServiceNetwork || roleEnabled instanceof VirtualNetwork || roleEnabled instanceof PacketVirtualNetwork) {
            roleEnabledClass = Network.class;
        }

        Class roleTable = roleMap.get(roleEnabledClass);
        if (roleTable == null) {
            log.validationError("role.entityNotRoleEnabled", new Object[] {entityTypeSimple});
        }

        Finder finder = null;
        Collection inventoryRoleSpecs = null;
        try {

            finder = PersistenceHelper.makeFinder();

            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            // Setting the result class to InvRoleSpecification limits the count to role-spec
            // children; relationships to other spec kinds do not make this true.
            finder.setResultClass(InvRoleSpecification.class);

            filterStr.append(" o.entityId IN ");
            // defined in relationships table 
            filterStr.append(" ( select n.child.entityId from SpecificationRel n where   ");
            filterStr.append("n.parent.entityId = :pRoleEnabledSpecId ) ");

            params.add("pRoleEnabledSpecId");
            values.add(roleEnabled.getSpecification().getEntityId());

            finder.setJPQLFilter(filterStr.toString());

            if (params.size() > 0) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            inventoryRoleSpecs = finder.findMatches();
            // A null or empty result means no related role specs, so the caller falls back to the
            // flag-column query.
            if (inventoryRoleSpecs == null || inventoryRoleSpecs.isEmpty()) {
                return false;
            }

            return true;

        } finally {

            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Builds one RoleEnabledData entry for each role-enabled type in the registry, recording the
     * interface, the concrete entity class name, the role interface and the concrete role class
     * name. An entry is marked in use, and given a spec, when a valid spec with the same name as
     * invRoleSpec has an instanceType equal to that concrete role class name.
     */
    @Override
    public List<RoleEnabledData> getRoleEnabledData(InvRoleSpecification invRoleSpec) throws ValidationException {
        List<RoleEnabledData> enabledList = new ArrayList<RoleEnabledData>();
        Map<Class, Class> regRoleEnabled = new HashMap<Class, Class>();
        regRoleEnabled = typeRegistry.getRoleEnabledMap();
        Set<Class> enabledKeys = regRoleEnabled.keySet();
        Map<Class, Class> regEntitySpec = new HashMap<Class, Class>();
        regEntitySpec = typeRegistry.getEntitySpecRelationshipMap();
        List<Specification> roleSpecs = new ArrayList<Specification>();
        // A spec without a name skips the lookup, so roleSpecs stays empty and no entry is marked
        // in use.
        if (invRoleSpec.getName() != null) {
            roleSpecs = getEntityRoles(invRoleSpec);
        }

        Iterator it = enabledKeys.iterator();
        while (it.hasNext()) {
            Class enabled = (Class) it.next();
            Class entityRole = regRoleEnabled.get(enabled);
            RoleEnabledData data = new RoleEnabledData();
            data.setEnabledEntityClass(enabled);
            // classFor resolves the registered interface to its concrete class, whose full name is
            // what gets stored and later compared.
            String concrete = typeRegistry.classFor(enabled).getName();
            data.setEnabledEntityName(concrete);
            data.setEntityRoleClass(entityRole);
            String concreteRole = typeRegistry.classFor(entityRole).getName();
            data.setEntityRoleInstance(concreteRole);
            // If several specs match one entry, each match overwrites the previous one, so the
            // last match in the list is kept.
            for (Specification spec : roleSpecs) {
                if (spec.getInstanceType().equals(data.getEntityRoleInstance())) {
                    data.setRoleInUse(true);
                    data.setSpec(spec);
                }
            }
            enabledList.add(data);
        }

        RequestPolicyHelper.checkPolicy();
        return enabledList;
    }

    /**
     * Finds valid InvRoleSpecification records whose name equals invRoleSpec's name, ignoring
     * case. A failure is reported under role.getEntityRolesError and the list built so far is
     * returned; the policy check in finally runs on both paths.
     */
    public List<Specification> getEntityRoles(InvRoleSpecification invRoleSpec) throws ValidationException {
        List<Specification> specs = new ArrayList<Specification>();
        try {
            if (debugEnabled) {
                log.debug("", "Entered RoleManager.getEntityRoles ");
            }
            SpecManager specManager = PersistenceHelper.makeSpecManager();
            SpecSearchCriteria criteria = specManager.makeSpecSearchCriteria();
            criteria.setSpecClass(InvRoleSpecification.class);
            criteria.setValidSpecsOnly(true);
            CriteriaItem item = criteria.makeCriteriaItem();
            item.setName("name");
            item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
            item.setValue(invRoleSpec.getName());
            criteria.setName(item);
            // The result of findSpecifications is cast through a raw List to assign it to the
            // typed list.
            specs = (List) specManager.findSpecifications(criteria);
        } catch (Exception e) {
            log.validationError("role.getEntityRolesError", new Object[] {e.getMessage()});
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        if (debugEnabled) {
            log.debug("", "Leaving RoleManager.getEntityRoles ");
        }
        return specs;
    }

    /**
     * Adds one role to an existing entity. Only the first element of invRoles is used. Most
     * validation failures return the entity unchanged, while a PropertyLocation or PropertyAddress
     * entity, or any exception, returns null. The duplicate check compares spec names against the
     * entity's current roles before anything is attached.
     */
    @Override
    public RoleEnabled createInventoryRole(RoleEnabled roleEnabled, Collection<InventoryRole> invRoles) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Entered RoleManager.createInventoryRole ");
        }
        try {

            // Returning the argument here hands back null, since it is null by this point.
            if (roleEnabled == null) {
                log.validationError("role.isNull", new Object[] {RoleEnabled.class.getName()});
                RequestPolicyHelper.checkPolicy();
                return roleEnabled;
            }
            if (invRoles == null) {
                log.validationError("role.listIsNull", new Object[] {InventoryRole.class.getName()});
                RequestPolicyHelper.checkPolicy();
                return roleEnabled;
            }

            // Roles may not be added to property locations or addresses; this case returns null
            // rather than the entity.
            if (roleEnabled instanceof PropertyLocation || roleEnabled instanceof PropertyAddress) {
                log.validationError("role.notAllowedForPlAndPa", new Object[] {});
                RequestPolicyHelper.checkPolicy();
                return null;
            }

            Set<InventoryRole> roles = roleEnabled.getInvRoles();

            // Only the first supplied role is used
            InventoryRole inventoryRole = null;
            // The loop stops after the first element, so later roles in the collection are
            // ignored; which role is first depends on the collection's iteration order.
            for (InventoryRole localInventoryRole : invRoles) {
                inventoryRole = localInventoryRole;
                break;

            }
            if (inventoryRole.getSpecification() == null) {
                log.validationError("role.noSpecProvided", new Object[] {});
                RequestPolicyHelper.checkPolicy();
                return roleEnabled;
            }

            // Duplicates are detected by exact, case-sensitive spec name. For example, an existing
            // role with spec name "Hub" blocks adding another "Hub" role.
            if (!Utils.isEmpty(roles)) {

                for (InventoryRole role : roles) {
                    if (role.getSpecification().getName().equals(inventoryRole.getSpecification().getName())) {
                        // The message shows the entity id followed by its name when one is set,
                        // for example "E1 Main".
                        String roleEnabledDisplay = roleEnabled.getId();
                        if (roleEnabled.getName() != null) {
                            roleEnabledDisplay += " " + roleEnabled.getName();
                        }
                        log.validationError("role.alreadyAssociated", new Object[] {role.getSpecification().getName(), roleEnabledDisplay});
                        RequestPolicyHelper.checkPolicy();
                        return roleEnabled;
                    }
                }

            }
            // hasErrors() is a static call with no argument, so it also reports errors recorded
            // earlier in the same feedback, not only the ones raised above.
            if (FeedbackProviderImpl.hasErrors()) {
                return roleEnabled;
            }

            if (inventoryRole.getCharacteristics() != null) {
                // Each characteristic's specification is replaced by the result of attach before
                // the role itself is attached.
                for (InvRoleCharacteristic invChar : inventoryRole.getCharacteristics()) {

                    CharacteristicSpecification charSpec = attach(invChar.getCharacteristicSpecification());

                    invChar.setCharacteristicSpecification(charSpec);

                }

            }

            // Order matters: the entity is connected, then the role and its spec are attached and
            // the spec is reset on the role, and only then is the role linked to the entity.
            // validateAddOfRole reads both the spec and the entity and skips its check if either
            // is missing.
            roleEnabled = connect(roleEnabled);
            inventoryRole = attach(inventoryRole);
            InvRoleSpecification spec = inventoryRole.getSpecification();
            spec = attach(spec);
            inventoryRole.setSpecification(spec);

            inventoryRole.setRoleEnabled(roleEnabled);
            this.validateAddOfRole(inventoryRole);
            if (FeedbackProviderImpl.hasErrors()) {
                return roleEnabled;
            }

            // The created role is kept only in this local variable; the method returns the entity,
            // not the role.
            inventoryRole = createEntity(inventoryRole);

            RequestPolicyHelper.checkPolicy();
            if (log.isDebugEnabled()) {
                log.debug("", "Leaving RoleManager.createInventoryRole ");
            }
            return roleEnabled;
        } catch (Exception e) {

            log.validationError("role.createError", new Object[] {e.getMessage()});
            return null;
        } finally {
            RequestPolicyHelper.checkPolicy();

        }
    }

    /**
     * Checks that the role's spec appears among the specs allowed for its entity, using the
     * entity-based lookup getRoleSpecsForRoleEnabled(RoleEnabled) and comparing entityId values. A
     * missing role, spec or entity returns without any check.
     */
    private void validateAddOfRole(InventoryRole invRole) throws ValidationException {
        if (invRole == null) {
            return;
        }
        InvRoleSpecification inputInvRoleSpec = invRole.getSpecification();
        if (invRole.getSpecification() == null) {
            return;
        }

        RoleEnabled roleEnabled = invRole.getRoleEnabled();
        if (roleEnabled == null) {
            return;
        }

        List<InvRoleSpecification> roleSpecs = this.getRoleSpecsForRoleEnabled(roleEnabled);

        boolean found = false;
        for (InvRoleSpecification roleSpec : roleSpecs) {
            if (roleSpec.getEntityId() == inputInvRoleSpec.getEntityId()) {
                found = true;
                break;
            }
        }
        // The failure is only logged; callers detect it through FeedbackProviderImpl.hasErrors()
        // afterwards.
        if (!found) {
            log.validationError("role.errorAddingRoleNotDefined", new Object[] {inputInvRoleSpec.getName(), roleEnabled.getDisplayInfo()});
        }

    }

    /**
     * Creates each role in turn, and the first failing check ends the whole call. Roles created
     * before the failure have already gone through createEntity and are in the returned list. A
     * null or empty collection returns an empty list after reporting role.listIsNull.
     */
    @Override
    public List<InventoryRole> createInventoryRole(Collection<InventoryRole> invRoles) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", "Entering createInventoryRole");
        }
        List<InventoryRole> returnInventoryRoleList = new ArrayList<InventoryRole>();
        try {
            if (Utils.isEmpty(invRoles)) {
                log.validationError("role.listIsNull", new Object[] {InventoryRole.class.getName()});
                RequestPolicyHelper.checkPolicy();
                return returnInventoryRoleList;
            }
            for (InventoryRole localInventoryRole : invRoles) {
                // createEntity runs only after the spec, role-enabled, type and duplicate checks
                // below have passed.
                if (localInventoryRole.getSpecification() == null) {
                    log.validationError("role.noSpecProvided", new Object[] {});
                    RequestPolicyHelper.checkPolicy();
                    return returnInventoryRoleList;
                }
                String suppliedInvRoleName = localInventoryRole.getSpecification().getName();
                RoleEnabled roleEnabled = localInventoryRole.getRoleEnabled();
                if (roleEnabled == null) {
                    log.validationError("role.noEntityTypeSetForRole", new Object[] {});
                    RequestPolicyHelper.checkPolicy();
                    return returnInventoryRoleList;
                }

                if (roleEnabled instanceof PropertyLocation || roleEnabled instanceof PropertyAddress) {
                    log.validationError("role.notAllowedForPlAndPa", new Object[] {});
                    RequestPolicyHelper.checkPolicy();
                    return returnInventoryRoleList;
                }

                // The type-based check (flag column or spec relationship for the entity class)
                // must pass here, and validateAddOfRole later applies the entity-based check as
                // well. contains relies on the spec's equals method.
                List<InvRoleSpecification> arrList = this.getRoleSpecsForRoleEnabled(roleEnabled.getEntityType());
                if (Utils.isEmpty(arrList) || !arrList.contains(localInventoryRole.getSpecification())) {
                    log.validationError("role.roleNotEnabledForEntityType",
                            new Object[] {suppliedInvRoleName, roleEnabled.getEntityType().getSimpleName()});
                    RequestPolicyHelper.checkPolicy();
                    return returnInventoryRoleList;

                }
                // A new finder is made for each role and closed in the finally block below before
                // the next iteration.
                Finder finder = PersistenceHelper.makeFinder();
                try {
                // Reads the stored copy of the entity so that the duplicate check sees persisted
                // roles rather than only the in-memory object's set.
                RoleEnabled roleEnabledOld = finder.findNonManagedEntity(roleEnabled);
                if (roleEnabledOld != null) {
                    Set<InventoryRole> rolesAssociatedToEntity = roleEnabledOld.getInvRoles();
                    if (!Utils.isEmpty(rolesAssociatedToEntity)) {
                        for (InventoryRole role : rolesAssociatedToEntity) {
                            String fetchedRoleName = role.getSpecification().getName();
                            if (fetchedRoleName.equals(suppliedInvRoleName)) {
                                // Transient roles are skipped, so only roles that are already
                                // persisted count as duplicates.
                                if (role.isTransient()) {
                                    continue;
                                }
                                // The message shows type name, id and optional name, for example
                                // "Network N1 Core" for a Network with id N1 and name Core.
                                StringBuffer roleEnabledDisplay = new StringBuffer(roleEnabled.getEntityType()
                                        .getSimpleName());
                                roleEnabledDisplay = roleEnabledDisplay.append(" " + roleEnabled.getId());
                                if (roleEnabled.getName() != null) {
                                    roleEnabledDisplay.append(" " + roleEnabled.getName());
                                }
                                log.validationError("role.alreadyAssociated",
                                        new Object[] {fetchedRoleName, roleEnabledDisplay});
                                RequestPolicyHelper.checkPolicy();
                                return returnInventoryRoleList;
                            }
                        }
                    }
                }
                } finally {
                    finder.close();
                }
                if (FeedbackProviderImpl.hasErrors()) {
                    return returnInventoryRoleList;
                }
                if (!Utils.isEmpty(localInventoryRole.getCharacteristics())) {

                    for (InvRoleCharacteristic invChar : localInventoryRole.getCharacteristics()) {
                        CharacteristicSpecification charSpec = attach(invChar.getCharacteristicSpecification());
                        invChar.setCharacteristicSpecification(charSpec);
                    }
                }
                // The spec and the entity are connected and set back on the role so that
                // validateAddOfRole and createEntity work on connected instances.
                InvRoleSpecification spec = localInventoryRole.getSpecification();
                spec = connect(spec);
                localInventoryRole.setSpecification(spec);
                roleEnabled = connect(roleEnabled);
                localInventoryRole.setRoleEnabled(roleEnabled);

                this.validateAddOfRole(localInventoryRole);
                if (FeedbackProviderImpl.hasErrors()) {
                    return returnInventoryRoleList;
                }
                localInventoryRole = createEntity(localInventoryRole);
                returnInventoryRoleList.add(localInventoryRole);
            }

        } catch (Exception validationException) {
            log.validationError("role.createError", new Object[] {validationException.getMessage()});
            validationException.printStackTrace();

        }
        if (log.isDebugEnabled()) {
            log.debug("", "Exiting createInventoryRole");
        }
        return returnInventoryRoleList;
    }

    /**
     * Updates each role after checking for a property location or address and for duplicate spec
     * names on its entity. The method declares no checked exceptions, and it returns early with
     * the roles updated so far once an error is found.
     */
    @Override
    public List<InventoryRole> updateInventoryRole(Collection<InventoryRole> invRoles) {
        if (log.isDebugEnabled()) {
            log.debug("", "Entered RoleManager.updateInventoryRole ");
        }
        List<InventoryRole> listReturn = new ArrayList<InventoryRole>();
        for (InventoryRole localInventoryRole : invRoles) {
            RoleEnabled roleEnabled = localInventoryRole.getRoleEnabled();

            // This case is written with log.error, and the loop then stops only if hasErrors()
            // reports an error on the next line.
            if (roleEnabled instanceof PropertyLocation || roleEnabled instanceof PropertyAddress) {
                log.error("role.notAllowedForPlAndPa", new Object[] {});
            }

            if (FeedbackProviderImpl.hasErrors()) {
                return listReturn;
            }
            int count = 0;
            // roleEnabled is taken from the role itself, so a role without an entity fails here
            // with a NullPointerException.
            Set<InventoryRole> roles = roleEnabled.getInvRoles();
            if (!Utils.isEmpty(roles)) {

                for (InventoryRole role : roles) {
                    if (role.getSpecification().getName().equals(localInventoryRole.getSpecification().getName())) {
                        count++;
                        String roleEnabledDisplay = roleEnabled.getId();
                        if (roleEnabled.getName() != null) {
                            roleEnabledDisplay += " " + roleEnabled.getName();
                        }
                        // One role with a matching spec name is tolerated and a second one stops
                        // the update. For example, if two of the entity's roles are named "Hub",
                        // count reaches 2 on the second match and role.alreadyAssociated is
                        // reported.
                        if (count > 1) {
                            try {
                                log.validationError("role.alreadyAssociated", new Object[] {role.getSpecification().getName(), roleEnabledDisplay});
                            } catch (ValidationException e) {
                                log.error("", e);
                            }
                            return listReturn;
                        }
                    }
                }
            }

            if (FeedbackProviderImpl.hasErrors()) {
                return listReturn;
            }

            // The return value of updateEntity is not used; the list holds the objects that were
            // passed in.
            this.updateEntity(localInventoryRole);
            listReturn.add(localInventoryRole);
        }
        if (log.isDebugEnabled()) {
            log.debug("", "Leaving RoleManager.updateInventoryRole ");
        }
        return listReturn;
    }

    /**
     * Works in two passes: every role is connected and validated first, and deletion starts only
     * if no errors were recorded. A single role that fails validation therefore prevents every
     * deletion in the batch.
     */
    @Override
    public void deleteInventoryRoles(Collection<InventoryRole> invRoles) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", "Entered RoleManager.deleteInventoryRoles ");
        }
        List<InventoryRole> listToDelete = new ArrayList<InventoryRole>();
        try {
            for (InventoryRole inventoryRole : invRoles) {
                inventoryRole = this.connect(inventoryRole);
                this.validateDeleteInventoryRole(inventoryRole);

                listToDelete.add(inventoryRole);
            }
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            for (InventoryRole inventoryRole : listToDelete) {
                this.deleteEntity(inventoryRole);
            }
        } catch (Exception e) {
            if (e == null) {
                log.validationError("role.deleteError", new Object[] {});

            } else {
                log.validationError("role.deleteError", new Object[] {e.getMessage()});
            }

        } finally {
            // The policy check runs whether deletion completed, stopped on errors, or threw.
            RequestPolicyHelper.checkPolicy();
        }

        if (log.isDebugEnabled()) {
            log.debug("", "Leaving RoleManager.deleteInventoryRoles ");
        }

    }

    /**
     * Same two-pass flow as deleteInventoryRoles without validateDeleteInventoryRole, so
     * minimum-cardinality and usage checks are not applied.
     */
    public void deleteInventoryRolesNoValidation(Collection<InventoryRole> invRoles) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", "Entered RoleManager.deleteInventoryRolesNoValidation ");
        }
        List<InventoryRole> listToDelete = new ArrayList<InventoryRole>();
        try {
            for (InventoryRole inventoryRole : invRoles) {
                inventoryRole = this.connect(inventoryRole);

                listToDelete.add(inventoryRole);
            }
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            for (InventoryRole inventoryRole : listToDelete) {
                this.deleteEntity(inventoryRole);
            }
        } catch (Exception e) {

            log.validationError("role.deleteError", new Object[] {e.getMessage()});

        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        if (log.isDebugEnabled()) {
            log.debug("", "Leaving RoleManager.deleteInventoryRolesNoValidation ");
        }

    }

    /**
     * Logs errors that block deletion of a role. The checks use the SpecificationRel between the
     * role and its entity, then look for relationship rows that reference the role by type. A null
     * relationship returns immediately, which also skips every usage check below.
     */
    private void validateDeleteInventoryRole(InventoryRole role) throws ValidationException {
        RoleEnabled roleEnabledEntity = role.getRoleEnabled();
        SpecificationRel rel = this.getSpecRelForRoleAndRoleEnabled(role, roleEnabledEntity);

        if (rel == null) {
            return;
        }
        // check minimum
        int minimum = rel.getParentsToChildMin();
        // A positive minimum, for example parentsToChildMin of 1, reports role.minViolated with
        // the role spec name and the entity spec name, each blank when its spec is missing.
        // Execution then continues into the usage checks.
        if (minimum > 0) {
            String roleSpecName = "";
            roleSpecName = role.getSpecification() == null ? "" : role.getSpecification().getName();
            String roleEnabledSpecName = "";
            roleEnabledSpecName = roleEnabledEntity.getSpecification() == null ? "" : roleEnabledEntity.getSpecification().getName();
            log.validationError("role.minViolated", new Object[] {roleSpecName, roleEnabledSpecName});
        }

        boolean result = false;

        // A place role is blocked if any registered place relationship class references it.
        if (role instanceof PlaceRole) {
            Map<Class, Class> placeRelMap = this.typeRegistry.getPlaceRelationshipMap();
            for (Class relClass : placeRelMap.values()) {
                result = this.isRoleUsed(relClass, role.getOid());

                if (result) {
                    log.validationError("role.cannotDeleteRoleWithRelatedEntities", new Object[] {role.getSpecification().getName()});
                    return;
                }
            }
        } else if (role instanceof PartyRole) {
            Map<Class, Class> partyRelMap = this.typeRegistry.getPartyRelationshipMap();
            for (Class relClass : partyRelMap.values()) {
                result = this.isRoleUsed(relClass, role.getOid());
                if (result) {
                    log.validationError("role.cannotDeleteRoleWithRelatedEntities", new Object[] {role.getSpecification().getName()});
                    return;
                }
            }
            // Test PartyRole of a Place
            Map<Class, Class> placeRelMap = this.typeRegistry.getPlaceRelationshipMap();
            Class resultClass = placeRelMap.get(Party.class);
            if (resultClass != null) {
                result = this.isRoleUsed(resultClass, role.getOid());
                if (result) {
                    log.validationError("role.cannotDeleteRoleWithRelatedEntities", new Object[] {role.getSpecification().getName()});
                    return;
                }
            }
        } else {
            // For other roles, the attribute type of the first RelationshipData registered for the
            // role's interface is used as the key. That key selects the place and party
            // relationship classes to check, and attachments are checked last.
            Map<Class, HashMap<String, RelationshipData>> relationshipMap = this.typeRegistry.getRelationshipMap();
            HashMap<String, RelationshipData> relationshipData = relationshipMap.get(this.typeRegistry.interfaceFor(role.getClass()));
            // Takes the first value from the HashMap, so when a role interface has several
            // relationships the choice follows map iteration order.
            RelationshipData data = relationshipData.values().iterator().next();
            Class key = data.getAttributeType();
            Map<Class, Class> placeRelMap = this.typeRegistry.getPlaceRelationshipMap();
            Class resultClass = placeRelMap.get(key);
            if (resultClass != null) {
                result = this.isRoleUsed(resultClass, role.getOid());
                if (result) {
                    log.validationError("role.cannotDeleteRoleWithRelatedEntities", new Object[] {role.getSpecification().getName()});
                    return;
                }
            }
            // Test PartyRole of a non-Place
            Map<Class, Class> partyRelMap = this.typeRegistry.getPartyRelationshipMap();

            resultClass = partyRelMap.get(key);
            if (resultClass != null) {
                result = this.isRoleUsed(resultClass, role.getOid());
                if (result) {
                    log.validationError("role.cannotDeleteRoleWithRelatedEntities", new Object[] {role.getSpecification().getName()});
                    return;
                }
            }
            result = this.isRoleUsed(Attachment.class, role.getOid());
            if (result) {
                log.validationError("role.cannotDeleteRoleWithRelatedEntities", new Object[] {role.getSpecification().getName()});
                return;
            }

        }

    }

    /**
     * Returns true when at least one row of resultClass refers to roleOid as its from-role or
     * to-role key. An exception is logged and false is returned, and the finder is closed in every
     * case.
     */
    private boolean isRoleUsed(Class resultClass, String roleOid) {
        boolean result = false;
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(resultClass);
            finder.setJPQLFilter("o.fromEntityRoleKey = :aRoleKey OR o.toEntityRoleKey = :aRoleKey");
            finder.addParameter("aRoleKey", roleOid);
            Collection results = finder.findMatches();
            if (results == null || results.isEmpty()) {
                result = false;
            } else {
                result = true;
            }

        } catch (Exception e) {
            log.error("", e);
        } finally {
            finder.close();
        }
        return result;
    }

    /**
     * Gets a collection of InventoryRole objects based on the criteria found in InventoryRoleSearchCriteria
     * 
     * @return a collection of InventoryRole objects found
     */
    @Override
    public List<InventoryRole> findInventoryRoles(InventoryRoleSearchCriteria criteria) throws ValidationException {
        List<InventoryRole> roles = new ArrayList<InventoryRole>();
        // A null criteria returns an empty list after reporting role.criteriaIsNull through
        // validationException.
        if (criteria == null) {
            log.validationException("role.criteriaIsNull", new IllegalArgumentException());
            return roles;
        }

        Finder finder = null;
        try {
            RoleEnabled roleEnabled = criteria.getRoleEnabled();
            Specification spec = criteria.getRoleSpecification();

            finder = PersistenceHelper.makeFinder();
            if (roleEnabled != null) {
                // interfaceFor maps the entity's concrete class back to the interface used as a
                // registry key, which is the last-resort lookup below.
                Class entityInterface = typeRegistry.interfaceFor(criteria.getRoleEnabled().getClass());
                Class roleEnabledClass = null;
                if (GeographicPlace.class.isAssignableFrom(roleEnabled.getClass())) {
                    roleEnabledClass = typeRegistry.getRoleEnabledMap().get(GeographicPlace.class);
                } else if (Network.class.isAssignableFrom(roleEnabled.getClass())) {
                    roleEnabledClass = typeRegistry.getRoleEnabledMap().get(Network.class);
                } else if (DeviceInterface.class.isAssignableFrom(roleEnabled.getClass())) {
                    roleEnabledClass = typeRegistry.getRoleEnabledMap().get(DeviceInterface.class);
                } else {
                    roleEnabledClass = typeRegistry.getRoleEnabledMap().get(entityInterface);
                }
                // An entity type with no registered role class returns an empty list after
                // reporting role.invalidRoleEnabled.
                if (roleEnabledClass == null) {
                    log.validationException("role.invalidRoleEnabled", new IllegalArgumentException());
                    return roles;
                }

                finder.setResultClass(roleEnabledClass);
            } else {
                finder.setResultClass(InventoryRole.class);

            }

            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();

            if (roleEnabled != null) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append("o.roleEnabled = :pRoleEnabled");
                params.add("pRoleEnabled");
                values.add(roleEnabled);
            }
            // With both an entity and a spec given, the filter reads o.roleEnabled = :pRoleEnabled
            // AND o.specification = :pSpec.
            if (spec != null) {
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }

                filterStr.append("o.specification = :pSpec");
                params.add("pSpec");
                values.add(spec);
            }
            // Range and additional filters are applied after the base clauses and before
            // setJPQLFilter, because QueryHelper receives the same filter builder and parameter
            // lists and the filter string is fixed on the finder only afterwards.
            QueryHelper.buildRange(criteria, finder);
            QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
            finder.addAscendingOrdering("o.specification.name");

            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            // Execution goes through the base manager's findMatches with the criteria, which
            // requires the finder to be an InventoryFinder.
            Collection<InventoryRole> results = findMatches((InventoryFinder) finder, criteria);
            roles.addAll(results);

        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return roles;
    }

    /**
     * Creates a blank InventoryRoleSearchCriteria object
     * 
     * @return the InventoryRoleSearchCriteria object
     */
    @Override
    public InventoryRoleSearchCriteria makeInventoryRoleSearchCriteria() {
        return new InventoryRoleSearchCriteriaImpl();
    }

}
