package oracle.communications.inventory.api.entity;

/**
 * The business actions of the life cycle of a project.
 */
public enum ProjectLifeCycleAction {

    COMPLETE,
    START
}
