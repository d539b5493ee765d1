package oracle.communications.inventory.api.entity;

/**
 * How a resource stands with respect to mapping: available for it, mapped, unavailable, or not
 * configured for use. Stored by name.
 */
public enum MappingMode {

    AVAILABLE,
    MAPPED,
    NOT_CONFIGURED_FOR_USE,
    UNAVAILABLE
}
