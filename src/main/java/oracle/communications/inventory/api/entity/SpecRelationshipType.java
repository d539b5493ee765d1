package oracle.communications.inventory.api.entity;

/**
 * The kinds of a relationship between two specifications.
 */
public enum SpecRelationshipType {

    COMPOSITE,
    SIGNALSUPPORTSSIGNAL
}
