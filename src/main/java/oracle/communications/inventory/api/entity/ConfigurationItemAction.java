package oracle.communications.inventory.api.entity;

/**
 * What a configuration item does to the resource it holds.
 */
public enum ConfigurationItemAction {

    ASSIGN,
    REFERENCE,
    UNASSIGN,
    UNREFERENCE
}
