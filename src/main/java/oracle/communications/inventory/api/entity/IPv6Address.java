package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

/**
 * An IPv6 address, of the IPv6 address type of its network. It is a row of the table of its root
 * IPAddress, which the annotation names for the native SQL that reads the table name from the
 * class.
 */
@Entity
@Table(name = "IPAddress")
public class IPv6Address extends IPAddress {

    @Enumerated(EnumType.STRING)
    private IPv6AddressType ipv6AddressType;

    public IPv6AddressType getIpv6AddressType() {
        return ipv6AddressType;
    }

    public void setIpv6AddressType(IPv6AddressType ipv6AddressType) {
        this.ipv6AddressType = ipv6AddressType;
    }
}
