package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * A virtual network: a network built over the resources of other networks.
 */
@Entity
public class VirtualNetwork extends Network {
}
