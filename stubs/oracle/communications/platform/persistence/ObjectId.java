/*
 * Stands in for the platform's ObjectId.
 */
package oracle.communications.platform.persistence;

/**
 * The object id of a persistent entity: its implementation class and entity id. Its text,
 * "class name-entity id", is the entity's getOid().
 */
public class ObjectId {

    private final Class<?> entityClass;
    private final long entityId;

    public ObjectId(Class<?> entityClass, long entityId) {
        this.entityClass = entityClass;
        this.entityId = entityId;
    }

    /**
     * Reads an object id from its text.
     */
    public ObjectId(String oid) throws ClassNotFoundException {
        int dash = oid.lastIndexOf('-');
        this.entityClass = Class.forName(oid.substring(0, dash));
        this.entityId = Long.parseLong(oid.substring(dash + 1));
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public long getEntityId() {
        return entityId;
    }

    @Override
    public String toString() {
        return entityClass.getName() + "-" + entityId;
    }

}
