package oracle.communications.inventory.api.entity;

/**
 * The roles of a service toward networks: a network service or a member of one.
 */
public enum NetworkOrientedServiceType {

    MEMBER,
    NETWORK;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
