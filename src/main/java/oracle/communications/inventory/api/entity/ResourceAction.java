package oracle.communications.inventory.api.entity;

/**
 * The business actions of the life cycle of a resource.
 */
public enum ResourceAction {

    ACTIVATE,
    DEACTIVATE,
    DISCONNECT,
    DUMMY_ACTION,
    SNAPBACK;

    /**
     * Returns the value of the constant as text: its name.
     */
    public String getValueAsString() {
        return name();
    }
}
