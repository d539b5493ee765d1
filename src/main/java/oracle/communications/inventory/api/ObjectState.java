package oracle.communications.inventory.api;

/**
 * The object state of a life-cycle managed entity: whether it is only planned or queued in a
 * business interaction, active or inactive in live inventory, or cancelled or deleted.
 * It is stored and printed by constant name, so native SQL such as OBJECTSTATE LIKE 'ACTIVE'
 * and the toString() form agree.
 */
public enum ObjectState {
    ACTIVE,
    CANCELLED,
    DELETED,
    INACTIVE,
    PLANNED,
    QUEUED;

    /**
     * Returns the value as a string, the constant name, for example "ACTIVE".
     *
     * @return the value as a string
     */
    public String getValueAsString() {
        return name();
    }
}
