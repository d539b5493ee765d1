package oracle.communications.inventory.api.entity.common;

/**
 * The business actions of the life cycle of a configuration reference.
 */
public enum ConfigurationReferenceAction {

    CANCEL,
    COMPLETE,
    DESIGN,
    REREFERENCE
}
