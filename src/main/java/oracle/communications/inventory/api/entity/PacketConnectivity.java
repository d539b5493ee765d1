package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * A packet connectivity: a network connectivity that carries packet traffic.
 */
@Entity
public class PacketConnectivity extends NetworkConnectivity {
}
