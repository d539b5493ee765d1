package oracle.communications.inventory.api.entity;

import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * The administrative states of an assignment of a resource to a consumer, stored by name.
 */
public enum AssignmentState implements AdminStateEnum {

    ASSIGNED,
    DISCONNECTED,
    PENDING_ASSIGN,
    PENDING_UNASSIGN,
    PORTED,
    TRANSITIONAL,
    UNASSIGNED;

    /**
     * Returns the value of the state as text: its name.
     */
    public String getValueAsString() {
        return name();
    }

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }

    /**
     * Returns the constant with the given value, or null when none has it.
     */
    public static AssignmentState getEnum(String value) {
        for (AssignmentState e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
