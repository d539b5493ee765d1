package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An Ethernet external network-to-network interface connectivity (between providers).
 */
@Entity
@Table(name = "PIPE")
public class EthernetENNIConnectivity extends PacketNetworkConnectivity {
}
