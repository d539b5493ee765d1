/*
 * Stands in for the platform's PersistenceManagerBean: the persistence manager the managers
 * extend.
 */
package oracle.communications.platform.persistence.impl;

import javax.naming.NamingException;
import javax.transaction.SystemException;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CacheRetrieveMode;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.metamodel.Attribute;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.ObjectId;
import oracle.communications.platform.persistence.PersistenceManagerInternal;
import oracle.communications.platform.persistence.Persistent;

import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.changesets.ObjectChangeSet;

/**
 * The persistence manager over the current thread's EntityManager. An entity is transient
 * before it is persisted; persisting makes it new and managed until its transaction ends; at
 * commit or rollback the persistence context is cleared, so the entities read or written in a
 * transaction are detached afterwards and connect() or attach() brings them back.
 */
public class PersistenceManagerBean extends PersistentBaseImpl implements PersistenceManagerInternal {

    private static final int LARGE_TRANSACTION_FLUSH = 1000;
    private static final String QUERY_TIMEOUT = "javax.persistence.query.timeout";
    private static final String RETRIEVE_MODE = "javax.persistence.cache.retrieveMode";

    private boolean largeTransaction;
    private int created;

    public UserTransaction getTransaction() throws NamingException, SystemException {
        return new LocalTransaction(getPersistenceManager());
    }

    public void flushOnly() {
        getPersistenceManager().flush();
    }

    public void close() {
        closeCurrent();
    }

    /**
     * Closes the finder.
     */
    public void close(Finder finder) {
        finder.close();
    }

    public boolean isClosed() {
        return current(false) == null;
    }

    public void setLargeTransaction(boolean large) {
        this.largeTransaction = large;
    }

    @SuppressWarnings("unchecked")
    public <E> E makeEntity(Class<E> entityClass) {
        try {
            return (E) TypeRegistryBean.getInstance().classFor(entityClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + entityClass.getName(), e);
        }
    }

    public <E extends Persistent> E createEntity(E entity) {
        EntityManager em = getPersistenceManager();
        em.setFlushMode(FlushModeType.AUTO);
        em.persist(entity);
        if (largeTransaction && ++created % LARGE_TRANSACTION_FLUSH == 0) {
            em.flush();
        }
        BusinessInteractionChanges.record(this, entity, BusinessInteractionItemAction.ADD);
        return entity;
    }

    public <E extends Persistent> E updateEntity(E entity) {
        E attached = attach(entity);
        BusinessInteractionChanges.updatingVersion(this, attached);
        BusinessInteractionChanges.record(this, attached, BusinessInteractionItemAction.CHANGE);
        return attached;
    }

    public <E extends Persistent> void deleteEntity(E entity) {
        E managed = connect(entity);
        BusinessInteractionChanges.deletingVersion(this, managed);
        getPersistenceManager().setFlushMode(FlushModeType.AUTO);
        getPersistenceManager().remove(managed);
    }

    /**
     * Deletes each entity of the collection as {@link #deleteEntity(Persistent)} does.
     */
    public <E extends Persistent> void deleteEntity(Collection<E> entities) {
        if (entities == null) {
            return;
        }
        for (E entity : new ArrayList<E>(entities)) {
            deleteEntity(entity);
        }
    }

    /**
     * Deletes each entity of the array as {@link #deleteEntity(Persistent)} does.
     */
    public <E extends Persistent> void deleteEntity(E[] entities) {
        for (E entity : entities) {
            deleteEntity(entity);
        }
    }

    /**
     * Updates each entity of the collection as {@link #updateEntity(Persistent)} does, and returns
     * the updated entities in the same order.
     */
    public <E extends Persistent> List<E> updateEntity(Collection<E> entities) {
        List<E> updated = new ArrayList<E>();
        for (E entity : entities) {
            updated.add(updateEntity(entity));
        }
        return updated;
    }

    /**
     * Returns the managed instance of a detached entity (read by its id); a managed or transient
     * entity, or one no longer stored, is returned as it is.
     */
    @SuppressWarnings("unchecked")
    public <E extends Persistent> E connect(E entity) {
        if (!isDetached(entity)) {
            return entity;
        }
        E managed = (E) getPersistenceManager().find(entity.getClass(), entity.getEntityId());
        return managed == null ? entity : managed;
    }

    @SuppressWarnings("unchecked")
    public <E> List<E> connect(Collection<E> entities) {
        if (entities == null) {
            return null;
        }
        List<E> result = new ArrayList<>(entities.size());
        for (E e : entities) {
            result.add(e instanceof Persistent ? (E) connect((Persistent) e) : e);
        }
        return result;
    }

    /**
     * Copies a detached entity's state onto its managed instance and returns that one; a managed
     * or transient entity is returned as it is. What the entity does not write (read-only columns,
     * the inverse side of a relation that merges nothing on) keeps the stored state: the caller's
     * copy of it may be stale, e.g. a relation made from its owning side since the copy was made.
     */
    public <E extends Persistent> E attach(E entity) {
        if (!isDetached(entity)) {
            return entity;
        }
        E managed = connect(entity);
        Map<DatabaseMapping, Object> stored = new HashMap<>();
        if (managed != entity) {
            for (DatabaseMapping mapping : getPersistenceManager().unwrap(UnitOfWork.class).getClassDescriptor(managed).getMappings()) {
                if (mapping.isReadOnly() || mapping instanceof ForeignReferenceMapping
                        && ((ForeignReferenceMapping) mapping).getMappedBy() != null
                        && !((ForeignReferenceMapping) mapping).isCascadeMerge()) {
                    stored.put(mapping, mapping.getAttributeValueFromObject(managed));
                }
            }
        }
        E merged = getPersistenceManager().merge(entity);
        stored.forEach((mapping, value) -> mapping.setAttributeValueInObject(merged, value));
        return merged;
    }

    @SuppressWarnings("unchecked")
    public <E> List<E> attach(Collection<E> entities) {
        if (entities == null) {
            return null;
        }
        List<E> result = new ArrayList<>(entities.size());
        for (E e : entities) {
            result.add(e instanceof Persistent ? (E) attach((Persistent) e) : e);
        }
        return result;
    }

    /**
     * Attaches the entity as {@link #attach(Persistent)} does; with persistNew, a transient entity
     * is persisted instead.
     */
    public <E extends Persistent> E attach(E entity, boolean persistNew) {
        if (persistNew && isTransient(entity)) {
            getPersistenceManager().persist(entity);
            return entity;
        }
        return attach(entity);
    }

    /**
     * Returns a copy of the array in which each entity is attached as {@link #attach(Persistent)}
     * does.
     */
    public <E extends Persistent> E[] attach(E[] entities) {
        E[] result = entities.clone();
        for (int i = 0; i < result.length; i++) {
            result[i] = attach(result[i]);
        }
        return result;
    }

    /**
     * A detached entity is read again from the database into the persistence context; a managed
     * entity is current already and a transient one has nothing stored.
     */
    public <E extends Persistent> E refresh(E entity) {
        E managed = connect(entity);
        if (managed != entity) {
            getPersistenceManager().refresh(managed);
        }
        return managed;
    }

    @SuppressWarnings("unchecked")
    public <E> List<E> refresh(Collection<E> entities) {
        if (entities == null) {
            return null;
        }
        List<E> result = new ArrayList<>(entities.size());
        for (E e : entities) {
            result.add(e instanceof Persistent ? (E) refresh((Persistent) e) : e);
        }
        return result;
    }

    public void retrieveAll(Collection entities) {
        if (entities == null) {
            return;
        }
        EntityManager em = getPersistenceManager();
        AbstractSession session = (AbstractSession) em.unwrap(UnitOfWork.class);
        for (Object entity : entities) {
            if (isPersistent(entity)) {
                for (DatabaseMapping mapping : session.getClassDescriptor(entity).getMappings()) {
                    if (mapping.isForeignReferenceMapping()) {
                        Object value = mapping.getRealAttributeValueFromObject(entity, session);
                        if (value instanceof Collection) {
                            ((Collection) value).size();
                        }
                    }
                }
            }
        }
    }

    public void retrieve(Object entity) {
        retrieveAll(Collections.singletonList(entity));
    }

    public boolean isTransient(Object entity) {
        return entity instanceof PersistentImpl && ((PersistentImpl) entity).getEntityId() == 0
                && !isPersistent(entity);
    }

    public boolean isNew(Object entity) {
        return entity instanceof PersistentImpl && (((PersistentImpl) entity).getEntityId() == 0
                || ((PersistentImpl) entity).created && isPersistent(entity));
    }

    public boolean isPersistent(Object entity) {
        return entity instanceof PersistentImpl && getPersistenceManager().contains(entity);
    }

    public boolean isDetached(Object entity) {
        return entity instanceof PersistentImpl && ((PersistentImpl) entity).getEntityId() != 0
                && !isPersistent(entity);
    }

    public boolean isDeleted(Object entity) {
        return entity instanceof PersistentImpl && ((PersistentImpl) entity).deleted;
    }

    public boolean isDirty(Object entity) {
        ObjectChangeSet changes = changes(entity);
        return changes != null && changes.hasChanges();
    }

    public boolean isDirty(Object entity, String fieldName) {
        return entity instanceof Persistent && getDirtyAttributeNames((Persistent) entity).contains(fieldName);
    }

    /**
     * For a managed entity, the fields changed in this transaction; for a detached one, the
     * fields whose value differs from the stored entity.
     */
    public Set<String> getDirtyAttributeNames(Persistent entity) {
        if (isPersistent(entity)) {
            ObjectChangeSet changes = changes(entity);
            return changes == null ? new HashSet<String>() : new HashSet<>(changes.getChangedAttributeNames());
        }
        Set<String> names = new HashSet<>();
        Persistent stored = isDetached(entity) ? findStored(entity.getClass(), entity.getEntityId()) : null;
        if (stored != null) {
            for (Attribute<?, ?> attribute : getPersistenceManager().getMetamodel().entity(entity.getClass()).getAttributes()) {
                if (!attribute.isCollection() && !same(read(entity, attribute), read(stored, attribute))) {
                    names.add(attribute.getName());
                }
            }
        }
        return names;
    }

    private ObjectChangeSet changes(Object entity) {
        if (!isPersistent(entity)) {
            return null;
        }
        return getPersistenceManager().unwrap(UnitOfWork.class).getCurrentChanges().getObjectChangeSetForClone(entity);
    }

    private static Object read(Object entity, Attribute<?, ?> attribute) {
        Member member = attribute.getJavaMember();
        try {
            if (member instanceof Field) {
                ((Field) member).setAccessible(true);
                return ((Field) member).get(entity);
            }
            ((Method) member).setAccessible(true);
            return ((Method) member).invoke(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Persistent && b instanceof Persistent) {
            return ((Persistent) a).getEntityId() == ((Persistent) b).getEntityId();
        }
        return Objects.equals(a, b);
    }

    /**
     * Reads the stored state of an entity into a separate persistence context, bypassing the
     * shared cache; returns null when it is not stored.
     */
    static Persistent findStored(Class<?> type, long entityId) {
        EntityManager other = factory().createEntityManager();
        try {
            return (Persistent) other.find(type, entityId,
                    Collections.singletonMap(RETRIEVE_MODE, CacheRetrieveMode.BYPASS));
        } finally {
            other.close();
        }
    }

    /**
     * Raises the version of a managed, stored entity, so it is written at commit. An entity whose
     * activity is DELETE is one that a manager deletes under a business interaction: the delete
     * is recorded there.
     */
    public void makeDirty(Object entity) {
        EntityManager em = getPersistenceManager();
        if (isPersistent(entity) && !((PersistentImpl) entity).created && em.getTransaction().isActive()) {
            em.lock(entity, LockModeType.OPTIMISTIC_FORCE_INCREMENT);
        }
        if (entity instanceof LifeCycleManaged && ((LifeCycleManaged) entity).getActivity() == Activity.DELETE) {
            BusinessInteractionChanges.record(this, connect((Persistent) entity), BusinessInteractionItemAction.DELETE);
        }
    }

    public String getObjectId(Object entity) {
        return getPomsObjectId((Persistent) entity).toString();
    }

    public ObjectId getPomsObjectId(Persistent entity) {
        return new ObjectId(entity.getClass(), entity.getEntityId());
    }

    public Object getObjectById(String oid) {
        return getObjectById(oid, false);
    }

    public Object getObjectById(Object oid, boolean validate) {
        try {
            ObjectId id = oid instanceof ObjectId ? (ObjectId) oid : new ObjectId(oid.toString());
            EntityManager em = getPersistenceManager();
            return validate
                    ? em.find(id.getEntityClass(), id.getEntityId(),
                            Collections.singletonMap(RETRIEVE_MODE, CacheRetrieveMode.BYPASS))
                    : em.find(id.getEntityClass(), id.getEntityId());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown class in object id " + oid, e);
        }
    }

    public Object getObjectById(Class type, long entityId) {
        return getPersistenceManager().find(TypeRegistryBean.getInstance().classFor(type), entityId);
    }

    @SuppressWarnings("unchecked")
    public <E> E findNonManagedEntity(E entity) {
        return (E) findStored(entity.getClass(), ((Persistent) entity).getEntityId());
    }

    /**
     * The UserTransaction of an EntityManager's resource-local transaction. Its end (commit or
     * rollback) clears the persistence context. As the finder's, the EntityManager's own queries
     * write what is pending first only once the transaction has created or deleted entities.
     */
    private static final class LocalTransaction implements UserTransaction {

        private final EntityManager em;

        LocalTransaction(EntityManager em) {
            this.em = em;
        }

        public void begin() throws NotSupportedException {
            if (em.getTransaction().isActive()) {
                throw new NotSupportedException("A transaction is already active");
            }
            em.getTransaction().begin();
            em.setFlushMode(FlushModeType.COMMIT);
        }

        public void commit() throws RollbackException {
            EntityTransaction tx = active();
            try {
                if (tx.getRollbackOnly()) {
                    tx.rollback();
                    throw new RollbackException("The transaction was marked for rollback");
                }
                tx.commit();
            } finally {
                em.clear();
            }
        }

        public void rollback() {
            EntityTransaction tx = active();
            try {
                tx.rollback();
            } finally {
                em.clear();
            }
        }

        public void setRollbackOnly() {
            active().setRollbackOnly();
        }

        public int getStatus() {
            EntityTransaction tx = em.getTransaction();
            if (!tx.isActive()) {
                return Status.STATUS_NO_TRANSACTION;
            }
            return tx.getRollbackOnly() ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
        }

        /**
         * A timeout above 0 seconds limits every query of the transaction; 0 keeps the default.
         */
        public void setTransactionTimeout(int seconds) {
            if (seconds > 0) {
                em.setProperty(QUERY_TIMEOUT, seconds * 1000);
            }
        }

        private EntityTransaction active() {
            EntityTransaction tx = em.getTransaction();
            if (!tx.isActive()) {
                throw new IllegalStateException("No active transaction");
            }
            return tx;
        }
    }
}
