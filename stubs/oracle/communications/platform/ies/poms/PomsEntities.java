/* Part of the stand-in for the platform's import/export stage framework (oracle.communications.platform.ies.poms): entity helpers of the store handlers. */
package oracle.communications.platform.ies.poms;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.EntityType;
import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;

import oracle.communications.platform.ies.FundamentalFieldValue;
import oracle.communications.platform.ies.ReflectionUtil;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Reads the persistent attributes of entities from the persistence unit's metamodel, gets and
 * sets them through their fields, and finds entities by primary key through the platform finder.
 */
final class PomsEntities {

    private PomsEntities() {
    }

    static EntityManager entityManager() {
        return PersistenceHelper.makePersistenceManager().getPersistenceManager();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Set<Attribute<?, ?>> attributes(EntityManager em, Class<?> entityClass) {
        return (Set) em.getMetamodel().entity(entityClass).getAttributes();
    }

    /**
     * True for a collection of entities; maps of entities are not staged.
     */
    static boolean isEntityCollection(Attribute<?, ?> attribute) {
        return attribute.isAssociation() && attribute.isCollection() && !(attribute instanceof MapAttribute);
    }

    /**
     * The primary key of the entity as text, or null when it has none.
     */
    static String primaryKey(EntityManager em, Object entity) {
        Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
        return id == null ? null : id.toString();
    }

    /**
     * The stored entity of the class with the primary key, or null.
     */
    static Object findByPrimaryKey(EntityManager em, Class<?> entityClass, String key) throws IOException {
        EntityType<?> type = em.getMetamodel().entity(entityClass);
        for (SingularAttribute<?, ?> attribute : type.getSingularAttributes()) {
            if (key != null && attribute.isId()) {
                Finder finder = PersistenceHelper.makeFinder();
                try {
                    finder.addParameter("id", new FundamentalFieldValue(key).getValue(null, null, attribute.getJavaType()));
                    Collection<?> found = finder.findByJPQL(
                            "select o from " + type.getName() + " o where o." + attribute.getName() + " = :id");
                    return found.isEmpty() ? null : found.iterator().next();
                } finally {
                    finder.close();
                }
            }
        }
        return null;
    }

    /**
     * Gives the entity the primary key and version of another, or clears them (so that they are
     * given when the entity is persisted) when the other is null.
     */
    static void setKey(EntityManager em, Object entity, Object from) {
        for (SingularAttribute<?, ?> attribute : em.getMetamodel().entity(entity.getClass()).getSingularAttributes()) {
            if (attribute.isId() || attribute.isVersion()) {
                Class<?> type = attribute.getJavaType();
                Object value = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
                set(entity, attribute.getName(), from == null ? value : get(from, attribute.getName()));
            }
        }
    }

    static Object get(Object entity, String attribute) {
        try {
            return ReflectionUtil.getField(entity.getClass(), attribute).get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object entity, String attribute, Object value) {
        try {
            ReflectionUtil.getField(entity.getClass(), attribute).set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
