/*
 * Stands in for the platform's PersistenceManagerInternal.
 */
package oracle.communications.platform.persistence;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The persistence operations the managers build on: create, update and delete entities, and
 * move them between the detached and the managed state.
 */
public interface PersistenceManagerInternal extends PersistenceManager {

    <E> E makeEntity(Class<E> entityClass);

    /**
     * Stores the changes of an entity and returns its managed instance.
     */
    <E extends Persistent> E updateEntity(E entity);

    /**
     * Deletes an entity.
     */
    <E extends Persistent> void deleteEntity(E entity);

    <E extends Persistent> E attach(E entity);

    <E> List<E> attach(Collection<E> entities);

    <E> List<E> connect(Collection<E> entities);

    /**
     * Returns the managed instance of the entity with its state read again from the database.
     */
    <E extends Persistent> E refresh(E entity);

    <E> List<E> refresh(Collection<E> entities);

    /**
     * Loads the collections of the given managed entities.
     */
    void retrieveAll(Collection entities);

    /**
     * Loads the collections of the managed entity.
     */
    void retrieve(Object entity);

    boolean isTransient(Object entity);

    boolean isNew(Object entity);

    boolean isPersistent(Object entity);

    boolean isDetached(Object entity);

    /**
     * Returns the names of the fields of the entity that changed since it was read.
     */
    Set<String> getDirtyAttributeNames(Persistent entity);

    /**
     * Returns the object id text of the entity.
     */
    String getObjectId(Object entity);

    /**
     * Returns the entity of the given object id (an ObjectId or its text); with validate, null
     * when it no longer exists in the database.
     */
    Object getObjectById(Object oid, boolean validate);

    /**
     * Returns the entity of the class (an interface is taken by its implementation) with that
     * entity id, or null.
     */
    Object getObjectById(Class type, long entityId);

    /**
     * Returns the entity as stored in the database, outside the persistence context.
     */
    <E> E findNonManagedEntity(E entity);

    /**
     * In a large transaction, createEntity writes the pending changes every 1000 new entities.
     */
    void setLargeTransaction(boolean large);
}
