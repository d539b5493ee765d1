package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A geographic address: a place identified by its address. Its @Table names GEOGRAPHICPLACE, the
 * table of every place, for the native SQL that takes the table name from the class.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
public class GeographicAddress extends GeographicPlace {
}
