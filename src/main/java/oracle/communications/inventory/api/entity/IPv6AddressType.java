package oracle.communications.inventory.api.entity;

/**
 * The types of an IPv6 address or network (the scopes of RFC 4291), stored by name. An address
 * must have the type of the network it belongs to.
 */
public enum IPv6AddressType {

    GLOBAL_UNICAST,
    UNIQUE_LOCAL,
    LINK_LOCAL
}
