package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A packet connectivity: a network connectivity that carries packet traffic.
 */
@Entity
@Table(name = "PIPE")
public class PacketConnectivity extends NetworkConnectivity {
}
