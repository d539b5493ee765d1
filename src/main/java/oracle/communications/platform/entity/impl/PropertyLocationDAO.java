package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.PropertyLocation;

/**
 * The persistent class of a property location, as the type registry gives it for PropertyLocation:
 * the entities are made, stored and recognised under this class name. It names the table of
 * PropertyLocation, which code that maps stored class names to tables reads from it.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
public class PropertyLocationDAO extends PropertyLocation {
}
