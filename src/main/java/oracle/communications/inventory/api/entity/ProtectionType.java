package oracle.communications.inventory.api.entity;

/**
 * The protection schemes of a network.
 */
public enum ProtectionType {

    BLSR_2,
    BLSR_4,
    MSP1_1,
    MS_SPRING_2,
    MS_SPRING_4,
    SNCP,
    UPSR;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
