package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.PropertyLocation;

/**
 * The persistent class of a property location, as the type registry gives it for PropertyLocation:
 * the entities are made, stored and recognised under this class name.
 */
@Entity
public class PropertyLocationDAO extends PropertyLocation {
}
