package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A geographic location: a place such as a country, a city or a building. Its @Table names
 * GEOGRAPHICPLACE, the table of every place, for the native SQL that takes the table name from
 * the class.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
public class GeographicLocation extends GeographicPlace {
}
