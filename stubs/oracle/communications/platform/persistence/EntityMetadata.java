/*
 * Stands in for the platform's EntityMetadata.
 */
package oracle.communications.platform.persistence;

/**
 * The persistent attributes of an entity class.
 */
public interface EntityMetadata {

    AttributeMetadata[] getAttributes();
}
