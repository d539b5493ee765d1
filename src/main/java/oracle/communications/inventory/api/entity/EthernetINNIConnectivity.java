package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An Ethernet internal network-to-network interface connectivity (inside one provider).
 */
@Entity
@Table(name = "PIPE")
public class EthernetINNIConnectivity extends PacketNetworkConnectivity {
}
