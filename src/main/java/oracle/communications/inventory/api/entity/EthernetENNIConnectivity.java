package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * An Ethernet external network-to-network interface connectivity (between providers).
 */
@Entity
public class EthernetENNIConnectivity extends PacketNetworkConnectivity {
}
