package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * A packet virtual network: a virtual network of packet connectivities between flow interfaces.
 */
@Entity
public class PacketVirtualNetwork extends VirtualNetwork {
}
