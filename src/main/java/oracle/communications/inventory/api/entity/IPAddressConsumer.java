package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * A consumer of an IP address: the root of its assignments and reservations, so that the
 * consumers of an address are found (and deleted with it) in one query.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class IPAddressConsumer extends AddressConsumerDAO {

    @ManyToOne
    @JoinColumn(name = "IPADDRESS")
    private IPAddress ipAddress;

    public IPAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(IPAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public IPAddress getResource() {
        return ipAddress;
    }

    public void setResource(ConsumableResource resource) {
        ipAddress = (IPAddress) resource;
    }
}
