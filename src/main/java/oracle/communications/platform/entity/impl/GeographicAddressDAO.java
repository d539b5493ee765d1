package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.GeographicAddress;

/**
 * The persistent class of a geographic address, as the type registry gives it for GeographicAddress: the
 * entities are made, stored and recognised under this class name (the managers cast to it to
 * stamp the last-modified date). It names the table of every place, as GeographicAddress does.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
public class GeographicAddressDAO extends GeographicAddress {
}
