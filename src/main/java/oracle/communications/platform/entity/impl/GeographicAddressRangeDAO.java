package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.GeographicAddressRange;

/**
 * The persistent class of a geographic address range, as the type registry gives it for GeographicAddressRange: the
 * entities are made, stored and recognised under this class name (the managers cast to it to
 * stamp the last-modified date). It names the table of every place, as GeographicAddressRange does.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
public class GeographicAddressRangeDAO extends GeographicAddressRange {
}
