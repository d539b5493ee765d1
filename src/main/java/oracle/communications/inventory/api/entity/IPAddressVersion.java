package oracle.communications.inventory.api.entity;

/**
 * The versions of the internet protocol an address or a subnet belongs to, stored by name.
 */
public enum IPAddressVersion {

    IPV4,
    IPV6
}
