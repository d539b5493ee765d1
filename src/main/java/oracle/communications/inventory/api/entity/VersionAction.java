package oracle.communications.inventory.api.entity;

/**
 * The business actions of the life cycle of a version.
 */
public enum VersionAction {

    COMPLETE
}
