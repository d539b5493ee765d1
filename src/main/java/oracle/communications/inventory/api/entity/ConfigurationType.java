package oracle.communications.inventory.api.entity;

/**
 * Whether a configuration item or specification is a configuration or an item.
 */
public enum ConfigurationType {

    CONFIG,
    ITEM
}
