package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.PlaceRelDAO;

/**
 * The relationship between a parent place and a child place, such as a site within a location;
 * the kind (relType) is "HIERARCHICAL".
 */
@Entity
public class PlaceRel extends PlaceRelDAO {
}
