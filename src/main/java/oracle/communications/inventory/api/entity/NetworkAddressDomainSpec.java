package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The specification of network address domains: it names the type of the addresses its domains
 * hold.
 */
@Entity
public class NetworkAddressDomainSpec extends Specification {

    @Enumerated(EnumType.STRING)
    private NetworkAddressType networkAddressType;

    public NetworkAddressType getNetworkAddressType() {
        return networkAddressType;
    }

    public void setNetworkAddressType(NetworkAddressType networkAddressType) {
        this.networkAddressType = networkAddressType;
    }
}
