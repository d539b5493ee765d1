package oracle.communications.inventory.api.entity;

/**
 * What a configuration item holds: an assignment or a reference.
 */
public enum ConfigItemOptionType {

    ASSIGNMENT,
    REFERENCE
}
