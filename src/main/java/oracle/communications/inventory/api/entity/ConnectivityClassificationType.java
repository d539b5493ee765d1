package oracle.communications.inventory.api.entity;

/**
 * The classification of a pipe specification's connectivities, stored by name.
 */
public enum ConnectivityClassificationType {

    MULTIPLEXED,
    PACKET,
    SERVICE;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
