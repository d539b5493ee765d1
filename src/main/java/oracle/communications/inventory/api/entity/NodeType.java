package oracle.communications.inventory.api.entity;

/**
 * The kinds of entity a network node stands for.
 */
public enum NodeType {

    CUSTOM_NETWORK_ADDRESS,
    CUSTOM_OBJECT,
    DEVICE_INTERFACE,
    EQUIPMENT,
    FLOW_INTERFACE,
    FLOW_INTERFACE_ACCESS,
    FLOW_INTERFACE_INTERNETWORK,
    FLOW_INTERFACE_TRUNK,
    LOGICAL_DEVICE,
    NETWORK,
    PARTY,
    PHYSICAL_DEVICE,
    PHYSICAL_PORT,
    PROPERTY_LOCATION;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }
}
