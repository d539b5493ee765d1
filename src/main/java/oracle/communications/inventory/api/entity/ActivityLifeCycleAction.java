package oracle.communications.inventory.api.entity;

/**
 * The business actions of the life cycle of an activity.
 */
public enum ActivityLifeCycleAction {

    CANCEL,
    COMPLETE,
    ERROR,
    FAIL,
    INITIATE_CANCEL,
    START,
    SUBMIT
}
