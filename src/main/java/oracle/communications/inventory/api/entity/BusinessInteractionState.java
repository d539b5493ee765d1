package oracle.communications.inventory.api.entity;

import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * The administrative states of a business interaction (and of a configuration version), stored by name.
 */
public enum BusinessInteractionState implements AdminStateEnum {

    CANCELLED,
    COMPLETED,
    CREATED,
    IN_PROGRESS;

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
    public static BusinessInteractionState getEnum(String value) {
        for (BusinessInteractionState e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
