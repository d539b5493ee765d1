package oracle.communications.inventory.api.entity;

/**
 * The types of the addresses a network address domain holds, stored by name: flow identifiers or
 * IP addresses.
 */
public enum NetworkAddressType {

    FLOW_IDENTIFIER,
    IP_ADDRESS
}
