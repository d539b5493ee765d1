/*
 * Stands in for the platform's Identifier: the business key of a persistent entity.
 */
package oracle.communications.platform.persistence;

/**
 * The business key of an entity: the names of its key fields and their values.
 */
public interface Identifier {

    /**
     * Returns the names of the key fields.
     */
    String[] getKeyFieldNames();

    /**
     * Returns the value of one key field of the entity.
     */
    Object getKeyFieldValue(String fieldName);
}
