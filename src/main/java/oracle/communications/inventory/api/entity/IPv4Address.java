package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An IPv4 address. It is a row of the table of its root IPAddress, which the annotation names for
 * the native SQL that reads the table name from the class.
 */
@Entity
@Table(name = "IPAddress")
public class IPv4Address extends IPAddress {
}
