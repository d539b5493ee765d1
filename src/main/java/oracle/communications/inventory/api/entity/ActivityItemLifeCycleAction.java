package oracle.communications.inventory.api.entity;

/**
 * The business actions of the life cycle of an activity item.
 */
public enum ActivityItemLifeCycleAction {

    SUBMIT
}
