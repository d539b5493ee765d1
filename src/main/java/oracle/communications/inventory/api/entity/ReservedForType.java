package oracle.communications.inventory.api.entity;

/**
 * The kinds of what a resource is reserved for (the reservedFor text names the one it is),
 * stored by name.
 */
public enum ReservedForType {

    CUSTOMER,
    ORDER,
    SERVICE;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }

    /**
     * Returns the value of the constant as text: its name.
     */
    public String getValueAsString() {
        return name();
    }

    /**
     * Returns the constant with the given value, or null when none has it.
     */
    public static ReservedForType getEnum(String value) {
        for (ReservedForType e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
