/*
 * Stands in for the platform's TypeRegistryBean.
 */
package oracle.communications.platform.persistence.impl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.persistence.metamodel.EntityType;

import oracle.communications.platform.persistence.RelationshipData;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * The type registry, read once from the resource typeregistry.properties. Each line of that file
 * is "key=value"; the key says what the line registers:
 * <ul>
 * <li>a class name: the implementation class of that interface (managers, finder, entities);</li>
 * <li>"manager.", "activityManager.", "consumer.", "configuration.", "reference.", "capacity.", ...
 * followed by an entity interface or a name: one entry of the map of that name (see the file's
 * header);</li>
 * <li>"childNotConsumable", "childNotReferenceable", "specOptional": lists of interfaces.</li>
 * </ul>
 * Data values (ConsumerData, ConfigurationData, ReferenceData, CapacityData) are written as
 * "property=value;property=value" and set through the setters of the value class; a property
 * value is a class name, a list of class names (a,b) or a map of class names (a&gt;b,c&gt;d).
 * The entity classes themselves (subtypesOf, classForDiscriminator) come from the persistence
 * unit.
 */
public class TypeRegistryBean implements TypeRegistry {

    private static final String RESOURCE = "typeregistry.properties";
    private static final TypeRegistryBean instance = new TypeRegistryBean();

    private final Map<String, String> implementations = new HashMap<>();
    private final Map<String, String> interfaces = new HashMap<>();
    private final Map<String, Map<Object, Object>> maps = new HashMap<>();
    private final Map<String, List<Class>> lists = new HashMap<>();
    private final Map<Class, HashMap<String, RelationshipData>> relationships = new HashMap<>();

    public static TypeRegistryBean getInstance() {
        return instance;
    }

    private TypeRegistryBean() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                TypeRegistryBean.class.getClassLoader().getResourceAsStream(RESOURCE), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.isEmpty() || line.startsWith("#") || eq < 0) {
                    continue;
                }
                try {
                    register(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                } catch (ClassNotFoundException | NoClassDefFoundError e) {
                    // A line names a class that this build leaves out: the line is left out too.
                    Logger.getLogger(TypeRegistryBean.class.getName()).fine("Registry line left out: " + line);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the type registry " + RESOURCE + ": " + e, e);
        }
    }

    private void register(String key, String value) throws Exception {
        int dot = key.indexOf('.');
        String kind = dot < 0 ? key : key.substring(0, dot);
        String name = dot < 0 ? null : key.substring(dot + 1);
        switch (kind) {
            case "childNotConsumable":
            case "childNotReferenceable":
            case "specOptional":
                lists.put(kind, classes(value));
                return;
            case "consumer":
                put(kind, load(name), bean("oracle.communications.inventory.api.ConsumerData", value));
                return;
            case "configuration":
                put(kind, load(name), bean("oracle.communications.inventory.api.ConfigurationData", value));
                return;
            case "reference":
                put(kind, load(name), bean("oracle.communications.inventory.api.ReferenceData", value));
                return;
            case "capacity":
                put(kind, load(name), bean("oracle.communications.inventory.api.CapacityData", value));
                return;
            case "consumerResources":
                put(kind, load(name), classes(value));
                return;
            case "specRelationship":
            case "placeRelationship":
            case "partyRelationship":
            case "roleEnabled":
            case "fileAttachment":
                put(kind, load(name), load(value));
                return;
            case "methodInvolvement":
            case "groupEnabledName":
                put(kind, load(name), value);
                return;
            case "manager":
            case "activityManager":
            case "rowLock":
            case "networkAddressDomainEventListener":
                put(kind, name, value);
                return;
            case "businessObjectType":
                put(kind, name, Long.valueOf(value));
                return;
            case "topologyEnabled":
            case "topologyEnabledRels":
                put(kind, name, load(value));
                return;
            case "relationship":
                HashMap<String, RelationshipData> rels = new LinkedHashMap<>();
                for (String pair : value.split(",")) {
                    String[] p = pair.trim().split(":");
                    rels.put(p[0], new Relationship(p[0], load(p[1])));
                }
                relationships.put(load(name), rels);
                return;
            default:
                implementations.put(key, value);
                interfaces.putIfAbsent(value, key);
        }
    }

    private void put(String map, Object key, Object value) {
        maps.computeIfAbsent(map, k -> new LinkedHashMap<>()).put(key, value);
    }

    private static Class load(String name) throws ClassNotFoundException {
        return Class.forName(name.trim());
    }

    private static ArrayList<Class> classes(String value) throws ClassNotFoundException {
        ArrayList<Class> result = new ArrayList<>();
        for (String name : value.split(",")) {
            if (!name.trim().isEmpty()) {
                result.add(load(name));
            }
        }
        return result;
    }

    /**
     * Makes a value object of the named class and sets its properties ("name=value;...").
     */
    private static Object bean(String className, String properties) throws Exception {
        Object bean = load(className).getDeclaredConstructor().newInstance();
        for (String property : properties.split(";")) {
            int eq = property.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = property.substring(0, eq).trim();
            String text = property.substring(eq + 1).trim();
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            Method method = null;
            for (Method m : bean.getClass().getMethods()) {
                if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                    method = m;
                }
            }
            if (method == null) {
                throw new IllegalArgumentException(className + " has no property " + name);
            }
            Class<?> type = method.getParameterTypes()[0];
            Object value = text;
            if (type == Class.class) {
                value = load(text);
            } else if (Map.class.isAssignableFrom(type)) {
                HashMap<Class, Class> map = new HashMap<>();
                for (String pair : text.split(",")) {
                    String[] p = pair.split(">");
                    map.put(load(p[0]), load(p[1]));
                }
                value = map;
            } else if (Collection.class.isAssignableFrom(type)) {
                value = classes(text);
            } else if (type == boolean.class || type == Boolean.class) {
                value = Boolean.valueOf(text);
            }
            method.invoke(bean, value);
        }
        return bean;
    }

    private Map map(String name) {
        return maps.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public Class classFor(Class type) {
        String impl = implementations.get(type.getName());
        try {
            return impl == null ? type : load(impl);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Registered implementation not found: " + impl, e);
        }
    }

    public Class interfaceFor(Class type) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            String name = interfaces.get(c.getName());
            if (name != null) {
                try {
                    return load(name);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Registered interface not found: " + name, e);
                }
            }
        }
        return type;
    }

    /**
     * The entity class stored under the class name: the class of that simple name, else the class
     * whose stored name it is.
     */
    public Class classForDiscriminator(String discriminator) {
        Class stored = null;
        for (Class c : entityClasses()) {
            if (c.getSimpleName().equals(discriminator)) {
                return c;
            }
            if (stored == null && PersistentImpl.entityClassName(c).equals(discriminator)) {
                stored = c;
            }
        }
        return stored;
    }

    /**
     * The entity types (interfaces, as classFor maps them) that are the type or extend it: the
     * registered interface of an implementation class stands for it.
     */
    public Collection<Class> subtypesOf(Class type) {
        Set<Class> result = new LinkedHashSet<>();
        for (Class c : entityClasses()) {
            if (type.isAssignableFrom(c)) {
                result.add(interfaceFor(c));
            }
        }
        return new ArrayList<>(result);
    }

    private static List<Class> entityClasses() {
        List<Class> result = new ArrayList<>();
        for (EntityType<?> t : PersistentBaseImpl.factory().getMetamodel().getEntities()) {
            result.add(t.getJavaType());
        }
        return result;
    }

    public Class getConfigurableEntityClass(Class type) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            if (getConfigurationMap().containsKey(interfaceFor(c))) {
                return c;
            }
        }
        return type;
    }

    /**
     * Returns the implementation class name of the manager of the entity class (looked up by its
     * interface, then by its superclasses and their interfaces), or null.
     */
    public String managerFor(Class type) {
        Map<Object, Object> managers = map("manager");
        for (Class c = type; c != null; c = c.getSuperclass()) {
            Object name = managers.get(interfaceFor(c).getName());
            for (Class i : c.getInterfaces()) {
                if (name == null) {
                    name = managers.get(i.getName());
                }
            }
            if (name != null) {
                return (String) name;
            }
        }
        return null;
    }

    /**
     * Returns the implementation class name of the activity manager registered for the activity
     * type name, or null.
     */
    public String activityManagerFor(String activityTypeName) {
        return (String) map("activityManager").get(activityTypeName);
    }

    public Map getConsumerMap() {
        return map("consumer");
    }

    public Map getReferenceMap() {
        return map("reference");
    }

    public Map getConfigurationMap() {
        return map("configuration");
    }

    public Map getCapacityMap() {
        return map("capacity");
    }

    public Map getConsumerConsumableResourceMap() {
        return map("consumerResources");
    }

    public Map<Class, Class> getEntitySpecRelationshipMap() {
        return map("specRelationship");
    }

    public Map<Class, Class> getPlaceRelationshipMap() {
        return map("placeRelationship");
    }

    public Map<Class, Class> getPartyRelationshipMap() {
        return map("partyRelationship");
    }

    public Map<Class, Class> getRoleEnabledMap() {
        return map("roleEnabled");
    }

    public Map<Class, String> getMethodInvolvementMap() {
        return map("methodInvolvement");
    }

    public Map<String, String> getRowLockEnabledMap() {
        return map("rowLock");
    }

    public Map<String, String> getNetworkAddressDomainEventListenerMap() {
        return map("networkAddressDomainEventListener");
    }

    public Map<String, Long> getBusinessObjectTypeMap() {
        return map("businessObjectType");
    }

    public Map<String, Class> getTopologyEnabledMap() {
        return map("topologyEnabled");
    }

    public Map<String, Class> getTopologyEnabledRelsMap() {
        return map("topologyEnabledRels");
    }

    public Map<Class, HashMap<String, RelationshipData>> getRelationshipMap() {
        return relationships;
    }

    public Map<String, RelationshipData> getRelationshipData(Class type) {
        return relationships.get(interfaceFor(type));
    }

    public List<Class> getChildNotConsumableList() {
        return lists.computeIfAbsent("childNotConsumable", k -> new ArrayList<>());
    }

    public List<Class> getChildNotReferenceableList() {
        return lists.computeIfAbsent("childNotReferenceable", k -> new ArrayList<>());
    }

    public List<Class> getSpecOptionalEntityList() {
        return lists.computeIfAbsent("specOptional", k -> new ArrayList<>());
    }

    public String getGroupEnabledName(Class type) {
        return (String) map("groupEnabledName").get(interfaceFor(type));
    }

    public Class getFileAttachmentClass(Class type) {
        return (Class) map("fileAttachment").get(interfaceFor(type));
    }

    /**
     * A relationship read from the registry.
     */
    private static class Relationship implements RelationshipData {
        private final String attributeName;
        private final Class attributeType;

        Relationship(String attributeName, Class attributeType) {
            this.attributeName = attributeName;
            this.attributeType = attributeType;
        }

        public String getAttributeName() {
            return attributeName;
        }

        public Class getAttributeType() {
            return attributeType;
        }
    }
}
