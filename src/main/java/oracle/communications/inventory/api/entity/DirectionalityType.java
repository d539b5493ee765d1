package oracle.communications.inventory.api.entity;

/**
 * The kind of a directionality of a pipe, stored by name.
 */
public enum DirectionalityType {

    ROUTING
}
