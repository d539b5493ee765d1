/*
 * Stands in for the platform's RelationshipData.
 */
package oracle.communications.platform.persistence;

/**
 * One relationship of an entity type that the type registry names: the attribute and the type
 * it refers to.
 */
public interface RelationshipData {

    String getAttributeName();

    Class getAttributeType();
}
