package oracle.communications.inventory.api.entity;

/**
 * The types of a reservation of a consumable resource, stored by name: short term reservations
 * expire, long term ones are kept until redeemed.
 */
public enum ReservationType {

    LONGTERM,
    SHORTTERM;

    /**
     * Returns the constant with the given value, or null when none has it.
     */
    public static ReservationType getEnum(String value) {
        for (ReservationType e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
