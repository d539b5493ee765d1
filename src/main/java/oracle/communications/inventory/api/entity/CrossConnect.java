package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * A cross connect: an interconnection between two interfaces of logical devices.
 */
@Entity
public class CrossConnect extends InterConnection {
}
