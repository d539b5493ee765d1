package oracle.communications.inventory.api.entity;

/**
 * The side of a relationship a role applies to.
 */
public enum RoleType {

    TARGET
}
