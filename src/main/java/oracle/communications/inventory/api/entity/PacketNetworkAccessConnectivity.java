package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A packet connectivity that gives access to a packet network (its termination type is ACCESS).
 */
@Entity
@Table(name = "PIPE")
public class PacketNetworkAccessConnectivity extends PacketConnectivity {
}
