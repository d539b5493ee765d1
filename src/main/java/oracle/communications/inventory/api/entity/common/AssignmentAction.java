package oracle.communications.inventory.api.entity.common;

/**
 * The business actions of the life cycle of an assignment.
 */
public enum AssignmentAction {

    CANCEL,
    COMPLETE,
    DESIGN,
    DISCONNECT_TN,
    EXPIRE,
    EXPIRE_PORTED_TN,
    REASSIGN,
    SNAPBACK;

    /**
     * Returns the value of the constant as text: its name.
     */
    public String getValueAsString() {
        return name();
    }
}
