package oracle.communications.inventory.api.entity;

import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * The administrative states of a project, stored by name.
 */
public enum ProjectState implements AdminStateEnum {

    COMPLETED,
    CREATED;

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
    public static ProjectState getEnum(String value) {
        for (ProjectState e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
