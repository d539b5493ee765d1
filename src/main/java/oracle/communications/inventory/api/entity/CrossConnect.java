package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A cross connect: an interconnection between two interfaces of logical devices.
 */
@Entity
@Table(name = "PIPE")
public class CrossConnect extends InterConnection {
}
