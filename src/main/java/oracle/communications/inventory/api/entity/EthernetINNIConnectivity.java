package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * An Ethernet internal network-to-network interface connectivity (inside one provider).
 */
@Entity
public class EthernetINNIConnectivity extends PacketNetworkConnectivity {
}
