/*
 * Stands in for the platform's AttributeMetadata.
 */
package oracle.communications.platform.persistence;

/**
 * One persistent attribute of an entity, as its JPA mapping describes it.
 */
public interface AttributeMetadata {

    String getName();

    /**
     * Returns the type of the attribute, or of its elements for a collection.
     */
    Class getElementType();

    /**
     * True when the related objects are deleted with their owner (cascade remove or private
     * ownership).
     */
    boolean isDependent();
}
