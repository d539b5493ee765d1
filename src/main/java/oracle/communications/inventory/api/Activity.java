package oracle.communications.inventory.api;

/**
 * The object activity of a life-cycle managed entity: the change it undergoes in its business
 * interaction (created, updated, deleted, activated, deactivated, disconnected or unchanged).
 * Transition definitions are looked up by business action and object activity.
 */
public enum Activity {
    ACTIVATE,
    CREATE,
    DEACTIVATE,
    DELETE,
    DISCONNECT,
    NO_CHANGE,
    UPDATE
}
