package oracle.communications.platform.entity.impl;

import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.GeographicPlace;

/**
 * The persistent superclass of GeographicLocation: the fields of every place (the managers cast to it to
 * stamp the last-modified date).
 */
@MappedSuperclass
public abstract class GeographicLocationDAO extends GeographicPlace {
}
