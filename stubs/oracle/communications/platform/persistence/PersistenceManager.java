/*
 * Stands in for the platform's PersistenceManager.
 */
package oracle.communications.platform.persistence;

import javax.naming.NamingException;
import javax.transaction.SystemException;
import javax.persistence.EntityManager;
import javax.transaction.UserTransaction;

/**
 * Access to the persistence context of the current thread: one EntityManager per thread, made
 * on first use from the persistence unit "default", and its transaction.
 */
public interface PersistenceManager {

    /**
     * Returns the EntityManager of the current thread.
     */
    EntityManager getPersistenceManager();

    /**
     * Returns the transaction of the current thread's EntityManager as a UserTransaction.
     */
    UserTransaction getTransaction() throws NamingException, SystemException;

    /**
     * Writes pending changes to the database without committing.
     */
    void flushOnly();

    /**
     * Closes the current thread's EntityManager; the next use makes a new one.
     */
    void close();

    /**
     * True when the current thread has no open EntityManager.
     */
    boolean isClosed();

    /**
     * Persists a new entity and returns it.
     */
    <E extends Persistent> E createEntity(E entity);

    /**
     * Returns the managed instance of the entity (see Persistent.connect()).
     */
    <E extends Persistent> E connect(E entity);

    /**
     * Makes the entity be written at commit even when no field changed (its version is raised).
     */
    void makeDirty(Object entity);

    /**
     * True when the object is a managed entity with changes not yet written.
     */
    boolean isDirty(Object object);

    /**
     * True when the named field of the object has changed since it was read.
     */
    boolean isDirty(Object object, String fieldName);

    /**
     * True when the object is a deleted entity.
     */
    boolean isDeleted(Object object);

    /**
     * Returns the entity of the given object id, or null.
     */
    Object getObjectById(String oid);

    /**
     * Returns the object id of the entity.
     */
    ObjectId getPomsObjectId(Persistent entity);
}
