package oracle.communications.inventory.api.entity;

/**
 * The kinds of termination of a flow interface, stored by name.
 */
public enum TerminationType {

    ACCESS,
    INTERNETWORK,
    TRUNK,
    UNKNOWN;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
