package oracle.communications.inventory.api.entity;

/**
 * The control that edits the value of a characteristic.
 */
public enum ControlType {

    CALENDAR,
    CHECKBOX,
    DROPDOWN_LIST,
    TEXT_FIELD;

    /**
     * Returns the constant with the given value, or null when none has it.
     */
    public static ControlType getEnum(String value) {
        for (ControlType e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
