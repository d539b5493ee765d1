package oracle.communications.inventory.api.entity;

/**
 * The types of a condition put on a consumable resource, stored by name. A BLOCKED condition
 * keeps the resource from being assigned or reserved.
 */
public enum ConditionType {

    BLOCKED;

    /**
     * Returns the constant with the given value, or null when none has it.
     */
    public static ConditionType getEnum(String value) {
        for (ConditionType e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
