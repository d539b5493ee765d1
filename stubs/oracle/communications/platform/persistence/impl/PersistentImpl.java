/*
 * Stands in for the platform's PersistentImpl: the persistent root of every entity.
 */
package oracle.communications.platform.persistence.impl;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.persistence.Version;

import oracle.communications.platform.persistence.Identifier;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent root of every entity, mapped as a JPA mapped superclass. It holds the columns
 * every table has: ENTITYID (generated from the database sequence ENTITY_ID_SEQUENCE, which
 * native SQL uses too), ENTITYCLASS (the entity's simple class name ending in "DAO", as native
 * SQL and JPQL filters compare it) and ENTITYVERSION (the optimistic lock version). The entity's
 * state in the current thread's persistence context is answered by PersistenceManagerBean.
 */
@MappedSuperclass
public abstract class PersistentImpl extends PersistentBaseImpl implements Persistent {

    private static final PersistenceManagerBean manager = new PersistenceManagerBean();

    @Id
    @SequenceGenerator(name = "ENTITY_ID_SEQUENCE", sequenceName = "ENTITY_ID_SEQUENCE", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ENTITY_ID_SEQUENCE")
    private long entityId;

    private String entityClass = entityClassName(getClass());

    @Version
    private int entityVersion;

    /** Set when the entity is persisted; it is new until its transaction ends. */
    @Transient
    transient boolean created;

    /** Set when the entity is removed. */
    @Transient
    transient boolean deleted;

    /**
     * Returns the stored class name of an entity class: its simple name, ending in "DAO".
     */
    static String entityClassName(Class<?> type) {
        String name = type.getSimpleName();
        return name.endsWith("DAO") ? name : name + "DAO";
    }

    @PrePersist
    void markCreated() {
        created = true;
    }

    @PreRemove
    void markDeleted() {
        deleted = true;
    }

    public long getEntityId() {
        return entityId;
    }

    public String getEntityClass() {
        return entityClass;
    }

    public String getOid() {
        return manager.getObjectId(this);
    }

    public Class getEntityType() {
        return TypeRegistryBean.getInstance().interfaceFor(getClass());
    }

    public Persistent connect() {
        return manager.connect(this);
    }

    public Persistent attach() {
        return manager.attach(this);
    }

    public Persistent refresh() {
        Persistent current = connect();
        if (manager.isPersistent(current)) {
            manager.getPersistenceManager().refresh(current);
        }
        return current;
    }

    public boolean isTransient() {
        return manager.isTransient(this);
    }

    public boolean isNew() {
        return manager.isNew(this);
    }

    public boolean isPersistent() {
        return manager.isPersistent(this);
    }

    public boolean isDetached() {
        return manager.isDetached(this);
    }

    public boolean isDeleted() {
        return manager.isDeleted(this);
    }

    public boolean isDirty() {
        return manager.isDirty(this);
    }

    /**
     * Two persistent objects are the same entity when they are of one class and have one stored
     * entity id, whichever persistence context read them; an entity not stored yet is only itself.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other != null && other.getClass() == getClass() && entityId != 0
                && entityId == ((PersistentImpl) other).entityId;
    }

    /** Constant for a class, since the entity id is given only when the entity is stored. */
    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }

    /**
     * Checks whether the named field (of the entity's class or a superclass) holds a value; a
     * collection holds one when it is not empty.
     */
    public boolean isPopulated(String fieldName) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(this);
                return value instanceof java.util.Collection ? !((java.util.Collection<?>) value).isEmpty() : value != null;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The key is the business id field "id" when the entity has one, else the entity id.
     */
    public Identifier makeIdentifier() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            try {
                c.getDeclaredField("id");
                return new BusinessIdentifierImpl(this, new String[] { "id" });
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return new BusinessIdentifierImpl(this, new String[] { "entityId" });
    }
}
