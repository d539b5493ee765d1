/*
 * Stands in for the platform's Persistent: the interface every persistent entity implements.
 */
package oracle.communications.platform.persistence;

/**
 * A persistent entity: its entity id, its object id and its state in the persistence context of
 * the current thread. PersistentImpl implements it for every entity.
 */
public interface Persistent {

    /**
     * Returns the generated entity id (0 while the entity was never persisted).
     */
    long getEntityId();

    /**
     * Returns the stored class name of the entity: its simple class name ending in "DAO".
     */
    String getEntityClass();

    /**
     * Returns the object id: "implementation class name-entity id".
     */
    String getOid();

    /**
     * Returns the interface (entity type) of the entity, as the type registry names it.
     */
    Class getEntityType();

    /**
     * Returns the instance of this entity managed by the current transaction.
     */
    Persistent connect();

    /**
     * Copies the state of this detached entity onto the managed instance and returns that one.
     */
    Persistent attach();

    /**
     * Returns the instance of this entity managed by the current transaction, its state read
     * again from the database.
     */
    Persistent refresh();

    /**
     * True when the entity was never persisted and is not managed.
     */
    boolean isTransient();

    /**
     * True when the entity is not yet stored: never persisted, or persisted in the current
     * transaction.
     */
    boolean isNew();

    /**
     * True when the current transaction manages the entity.
     */
    boolean isPersistent();

    /**
     * True when the entity was persisted but the current transaction does not manage it.
     */
    boolean isDetached();

    /**
     * True when the entity was deleted.
     */
    boolean isDeleted();

    /**
     * True when the entity is managed and has changes not yet written.
     */
    boolean isDirty();

    /**
     * Returns the business identifier of the entity: its "id" field when it has one, else its
     * entity id.
     */
    Identifier makeIdentifier();
}
