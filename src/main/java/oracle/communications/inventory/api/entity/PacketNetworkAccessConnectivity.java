package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * A packet connectivity that gives access to a packet network (its termination type is ACCESS).
 */
@Entity
public class PacketNetworkAccessConnectivity extends PacketConnectivity {
}
