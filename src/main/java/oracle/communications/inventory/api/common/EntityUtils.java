package oracle.communications.inventory.api.common;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValue;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValueUsage;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.xmlbeans.AssignmentStateEnum;
import oracle.communications.inventory.xmlbeans.CriteriaOperatorEnum;
import oracle.communications.inventory.xmlbeans.EntityActionEnum;
import oracle.communications.inventory.xmlbeans.EntityType;
import oracle.communications.inventory.xmlbeans.InventoryGroupType;
import oracle.communications.inventory.xmlbeans.InventoryStateEnum;
import oracle.communications.inventory.xmlbeans.PartyType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ServiceStateEnum;
import oracle.communications.inventory.xmlbeans.SpecificationType;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlObject;

/**
 * Helpers shared by the delegates, the import/export handlers and the managers: they turn the XML
 * form of entities, states and criteria into entities and values, set characteristics from
 * properties, look up specifications, parties, groups and domains by name or id, relate entities
 * to groups, places and each other, and name entities in messages.
 */
public final class EntityUtils {

    private static Log log = LogFactory.getLog(EntityUtils.class);

    private EntityUtils() {
    }

    /**
     * Returns the text that names the entity in messages: its type and its display info (its
     * entity id when it has none); null for no entity.
     */
    public static String getEntityDisplayInfo(Persistent entity) {
        if (entity == null) {
            return null;
        }
        Object info = null;
        try {
            info = entity.getClass().getMethod("getDisplayInfo").invoke(entity);
        } catch (ReflectiveOperationException e) {
            // no display info: the entity id names it
        }
        return entity.getClass().getSimpleName() + " " + (info != null ? info : String.valueOf(entity.getEntityId()));
    }

    /**
     * Copies the elements set in the XML form onto the new entity, by name: the simple values to
     * the setters of the same name (converted to their types; a domain is looked up by name, an
     * entity by id), the state to the administrative state, the start and end dates to the
     * validity, the specification (looked up by name; an unknown one is recorded as an error),
     * the properties to characteristics, the parties (looked up) and the parts that are no
     * entity of their own (external identity, address range). Elements the entity has no setter
     * for, entity lists and nested entities are left to the caller.
     */
    public static void populate(Persistent entity, EntityType type) throws ValidationException {
        if (entity != null && type != null && !type.isNil()) {
            copy(entity, entity, type);
        }
    }

    private static void copy(Persistent entity, Object target, XmlObject type) throws ValidationException {
        for (SchemaProperty prop : type.schemaType().getElementProperties()) {
            XmlObject[] values = type.selectChildren(prop.getName());
            String name = prop.getName().getLocalPart();
            if (values.length == 0 || values[0].isNil()) {
                continue;
            }
            XmlObject value = values[0];
            if (value instanceof PropertyType) {
                List<PropertyType> properties = new ArrayList<PropertyType>();
                for (XmlObject v : values) {
                    properties.add((PropertyType) v);
                }
                if (entity instanceof CharacteristicExtensible) {
                    setCharacteristic((CharacteristicExtensible) entity, properties);
                }
            } else if (prop.extendsJavaArray()) {
                continue;
            } else if (value instanceof SpecificationType) {
                Method setter = setter(target, "specification", null);
                Object spec = setter == null ? null : getSpecification((Class) setter.getParameterTypes()[0], (SpecificationType) value);
                if (spec != null) {
                    invoke(setter, target, spec);
                } else if (setter != null) {
                    log.error("", "Specification not found " + ((SpecificationType) value).getName());
                }
            } else if (value instanceof PartyType) {
                Party party = getParty((PartyType) value);
                // a subnet is managed by the party the request names as managing its addresses
                if (!set(target, name, party)) {
                    set(target, name.replace("ipAddress", "ipSubnet"), party);
                }
            } else if (value instanceof EntityType) {
                continue;
            } else if (!prop.getType().isSimpleType()) {
                Method getter = getter(target, name);
                Object part = getter == null ? target : invoke(getter, target, new Object[0]);
                if (part != null && !(part instanceof Persistent) && !(part instanceof Collection)) {
                    copy(entity, part, value);
                }
            } else {
                String text = ((SimpleValue) value).getStringValue();
                if (name.equals("state")) {
                    set(target, "adminState", value instanceof ServiceStateEnum ? ServiceStatus.getEnum(text) : InventoryState.getEnum(text));
                } else if (name.equals("startDate") || name.equals("endDate")) {
                    Method getter = getter(target, "validFor");
                    set(getter == null ? target : invoke(getter, target, new Object[0]), name, ((SimpleValue) value).getDateValue());
                } else {
                    Method setter = setter(target, name, null);
                    if (setter != null) {
                        Object converted = convert(setter.getParameterTypes()[0], (SimpleValue) value, name);
                        if (converted != null) {
                            invoke(setter, target, converted);
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts a simple XML value to the type a setter takes, or null when it cannot.
     */
    private static Object convert(Class type, SimpleValue value, String name) {
        String text = value.getStringValue();
        if (type == String.class) {
            return name.equals("macAddressType") ? fromMacAddressType(text) : text;
        } else if (type == int.class || type == Integer.class) {
            return value.getIntValue();
        } else if (type == long.class || type == Long.class) {
            return value.getLongValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value.getBooleanValue();
        } else if (type == BigInteger.class) {
            return value.getBigIntegerValue();
        } else if (type == Date.class) {
            return value.getDateValue();
        } else if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equalsIgnoreCase(text) || constant.toString().equalsIgnoreCase(text)) {
                    return constant;
                }
            }
        } else if (type == NetworkAddressDomain.class) {
            return getIPAddressDomain(text);
        } else if (RootEntity.class.isAssignableFrom(type)) {
            return findOne(type, text, null);
        }
        return null;
    }

    private static Method setter(Object target, String property, Object value) {
        // of several setters of the name, the one that takes the most specific type
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Method found = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1 && !m.isBridge()
                    && (value == null || wrap(m.getParameterTypes()[0]).isInstance(value))
                    && (found == null || found.getParameterTypes()[0].isAssignableFrom(m.getParameterTypes()[0]))) {
                found = m;
            }
        }
        return found;
    }

    private static Method getter(Object target, String property) {
        try {
            return target.getClass().getMethod("get" + Character.toUpperCase(property.charAt(0)) + property.substring(1));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Sets the property when the target has a setter that takes the value; false when not.
     */
    private static boolean set(Object target, String property, Object value) throws ValidationException {
        Method setter = value == null || target == null ? null : setter(target, property, value);
        if (setter != null) {
            invoke(setter, target, value);
        }
        return setter != null;
    }

    private static Object invoke(Method method, Object target, Object... args) throws ValidationException {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new ValidationException(e);
        }
    }

    private static Class wrap(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return type == int.class ? Integer.class : type == long.class ? Long.class : type == boolean.class ? Boolean.class : Object.class;
    }

    /**
     * Returns the first entity of the class with the id, or else with the name; null when
     * neither is given or none matches.
     */
    private static <T> T findOne(Class<T> type, String id, String name) {
        if (id == null && name == null) {
            return null;
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {
            Collection found = id != null ? finder.findById(type, id) : finder.findByName(type, name);
            return found == null || found.isEmpty() ? null : (T) found.iterator().next();
        } finally {
            finder.close();
        }
    }

    /**
     * Returns the specification of the class the XML form names, or null when it names none or
     * none has that name.
     */
    public static <T extends Specification> T getSpecification(Class<T> specClass, SpecificationType type) {
        return type == null || type.isNil() ? null : getSpecification(specClass, type.getName());
    }

    /**
     * Returns the specification of the class with the name, or null when none has it.
     */
    public static <T extends Specification> T getSpecification(Class<T> specClass, String name) {
        return findOne(specClass, null, name);
    }

    /**
     * Applies the properties to the characteristics of the entity: a property whose action is
     * DELETE removes the characteristic of its name, any other sets its value (adding the
     * characteristic when the entity has none of that name).
     */
    public static void setCharacteristic(CharacteristicExtensible entity, List<PropertyType> properties) {
        if (entity == null || properties == null) {
            return;
        }
        for (PropertyType property : properties) {
            if (property == null || property.getName() == null) {
                continue;
            }
            if (EntityActionEnum.DELETE.equals(property.getAction())) {
                CharValue value = CharacteristicHelper.getCharacteristic(entity, property.getName());
                if (value != null) {
                    entity.getCharacteristics().remove(value);
                }
            } else {
                setValue(entity, property.getName(), property.getValue());
            }
        }
    }

    /**
     * Sets the value of the characteristic of the name. A characteristic the entity lacks is
     * made and added, with the characteristic specification its specification uses under that
     * name. The label is the one the specification gives the value, if any.
     */
    public static void setValue(CharacteristicExtensible entity, String name, String value) {
        CharValue charValue = CharacteristicHelper.getCharacteristic(entity, name);
        CharacteristicSpecUsage usage = getUsage(entity.getSpecification(), name);
        if (charValue == null) {
            charValue = entity.makeCharacteristicInstance();
            charValue.setName(name);
            if (usage != null) {
                charValue.setCharacteristicSpecification(usage.getCharacteristicSpecification());
            }
            entity.getCharacteristics().add(charValue);
        }
        charValue.setValue(value);
        String label = usage != null && value != null ? CharacteristicHelper.getLabel(value, usage) : null;
        charValue.setLabel(label);
    }

    private static CharacteristicSpecUsage getUsage(Specification spec, String name) {
        if (spec != null && spec.getCharacteristicSpecUsages() != null) {
            for (CharacteristicSpecUsage usage : spec.getCharacteristicSpecUsages()) {
                if (usage.getCharacteristicSpecification() != null
                        && name.equals(usage.getCharacteristicSpecification().getName())) {
                    return usage;
                }
            }
        }
        return null;
    }

    /**
     * Adds to the characteristics, for each characteristic the usages name that is not among
     * them and has a default value (of its usage, else of its characteristic specification), a
     * new characteristic of the entity holding that default.
     */
    public static void defaultMissingCharacteristics(CharacteristicExtensible entity, Set characteristics,
                                                     Collection<CharacteristicSpecUsage> usages) {
        if (usages == null) {
            return;
        }
        for (CharacteristicSpecUsage usage : usages) {
            CharacteristicSpecification charSpec = usage.getCharacteristicSpecification();
            if (charSpec == null || hasCharacteristic(characteristics, charSpec.getName())) {
                continue;
            }
            String value = null;
            String label = null;
            DiscreteCharSpecValueUsage valueUsage = CharacteristicHelper.getDefaultValueUsage(usage);
            if (valueUsage != null) {
                value = valueUsage.getValue();
                label = valueUsage.getLabel();
            } else {
                DiscreteCharSpecValue specValue = CharacteristicHelper.getDefaultValue(charSpec);
                if (specValue != null) {
                    value = specValue.getValue();
                    label = specValue.getLabel();
                }
            }
            if (value != null) {
                CharValue charValue = entity.makeCharacteristicInstance();
                charValue.setName(charSpec.getName());
                charValue.setCharacteristicSpecification(charSpec);
                charValue.setValue(value);
                charValue.setLabel(label);
                characteristics.add(charValue);
            }
        }
    }

    private static boolean hasCharacteristic(Set characteristics, String name) {
        for (Object value : characteristics) {
            if (name.equals(((CharValue) value).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the administrative state of the XML state's name, or null.
     */
    public static InventoryState getAdminState(InventoryStateEnum.Enum state) {
        return state == null ? null : InventoryState.getEnum(state.toString());
    }

    /**
     * Returns the assignment state of the XML state's name, or null.
     */
    public static AssignmentState getAssignmentState(AssignmentStateEnum.Enum state) {
        return state == null ? null : AssignmentState.getEnum(state.toString());
    }

    /**
     * Returns the party the XML form names by id, or else by name; null when none matches.
     */
    public static Party getParty(PartyType party) {
        return party == null || party.isNil() ? null : findOne(Party.class, party.getId(), party.getName());
    }

    /**
     * Returns the inventory group the XML form names by id, or else by name; null when none
     * matches.
     */
    public static InventoryGroup getInventoryGroup(InventoryGroupType group) {
        return group == null || group.isNil() ? null : findOne(InventoryGroup.class, group.getId(), group.getName());
    }

    /**
     * Returns the IP address domain of the name, or null.
     */
    public static NetworkAddressDomain getIPAddressDomain(String name) {
        return findOne(NetworkAddressDomain.class, null, name);
    }

    /**
     * Returns the MAC address type of the XML form as the entity stores it: the text without
     * surrounding blanks, null when blank.
     */
    public static String fromMacAddressType(String type) {
        return type == null || type.trim().isEmpty() ? null : type.trim();
    }

    /**
     * Returns the search operator of the XML operator's name; a missing operator means EQUALS.
     */
    public static CriteriaOperator toCretireaOperatorType(CriteriaOperatorEnum.Enum operator) {
        return operator == null ? CriteriaOperator.EQUALS : CriteriaOperator.valueOf(operator.toString());
    }

    /**
     * Creates a preconfigured custom involvement from the one entity to the other.
     */
    public static void createCustomInvolvement(Persistent from, Persistent to) throws ValidationException {
        AttachmentManager mgr = PersistenceHelper.makeAttachmentManager();
        CustomInvolvement involvement;
        try {
            involvement = mgr.makeCustomInvolvement();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ValidationException(e);
        }
        involvement.setFromEntity(from);
        involvement.setToEntity(to);
        ((Attachment) involvement).setAttachmentType(AttachmentType.PRECONFIGURED);
        List<CustomInvolvement> involvements = new ArrayList<CustomInvolvement>();
        involvements.add(involvement);
        mgr.createCustomInvolvement(involvements);
    }

    /**
     * Deletes the custom involvements between the two entities, in either direction; records an
     * error when there is none.
     */
    public static void deleteCustomInvolvement(Persistent from, Persistent to) throws ValidationException {
        AttachmentManager mgr = PersistenceHelper.makeAttachmentManager();
        CustomInvolvementSearchCriteria criteria = mgr.makeCustomInvolvementSearchCriteria();
        criteria.setFromEntity(from);
        criteria.setToEntity(to);
        criteria.setBidirectional(true);
        List<CustomInvolvement> involvements = mgr.findCustomInvolvement(criteria);
        if (involvements == null || involvements.isEmpty()) {
            log.error("", "No custom involvement between " + getEntityDisplayInfo(from) + " and " + getEntityDisplayInfo(to));
        } else {
            mgr.deleteCustomInvolvement(involvements);
        }
    }

    /**
     * Makes the entities members of the group.
     */
    public static void associateToInventoryGroup(InventoryGroup group, Collection<? extends GroupEnabled> entities) {
        PersistenceHelper.makeInventoryGroupManager().associatePersistentToInventoryGroup(group,
                entities.toArray(new Persistent[entities.size()]));
    }

    /**
     * Removes the entities from the group: deletes their group references to it.
     */
    public static void disassociateFromInventoryGroup(InventoryGroup group, Collection<? extends GroupEnabled> entities)
            throws ValidationException {
        InventoryGroupManager mgr = PersistenceHelper.makeInventoryGroupManager();
        List<InvGroupRef> refs = new ArrayList<InvGroupRef>();
        for (GroupEnabled entity : entities) {
            InvGroupRef ref = mgr.getInvGroupRef(entity, group);
            if (ref != null) {
                refs.add(ref);
            }
        }
        if (!refs.isEmpty()) {
            mgr.deleteInvGroupRef(refs.toArray(new InvGroupRef[refs.size()]));
        }
    }

    /**
     * Relates the entity to the place through the place relationship of its type
     * (Place + entity type + Rel).
     */
    public static void associateToPlace(GeographicPlace place, Persistent entity) throws ValidationException {
        AttachmentManager mgr = PersistenceHelper.makeAttachmentManager();
        Involvement rel = mgr.makeRel(placeRelClass(entity));
        rel.setFromEntity(place);
        rel.setToEntity(entity);
        mgr.createRel(rel);
    }

    /**
     * Deletes the place relationships between the place and the entity.
     */
    public static void disassociateFromPlace(GeographicPlace place, Persistent entity) throws ValidationException {
        List<Involvement> rels = PersistenceHelper.makePlaceManager().getInvolvementsForPlace(entity.getEntityType(), place);
        for (Iterator<Involvement> it = rels.iterator(); it.hasNext();) {
            Persistent to = it.next().getToEntity();
            if (to == null || to.getEntityId() != entity.getEntityId()) {
                it.remove();
            }
        }
        if (!rels.isEmpty()) {
            PersistenceHelper.makeAttachmentManager().deleteRel(rels);
        }
    }

    private static Class placeRelClass(Persistent entity) throws ValidationException {
        try {
            return Class.forName(Specification.class.getPackage().getName() + ".Place"
                    + entity.getEntityType().getSimpleName() + "Rel");
        } catch (ClassNotFoundException e) {
            throw new ValidationException(e);
        }
    }
}
