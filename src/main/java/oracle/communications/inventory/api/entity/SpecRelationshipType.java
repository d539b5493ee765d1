package oracle.communications.inventory.api.entity;

/**
 * The kinds of a relationship between two specifications.
 */
public enum SpecRelationshipType {

    COMPOSITE,
    SIGNALSUPPORTSSIGNAL;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
