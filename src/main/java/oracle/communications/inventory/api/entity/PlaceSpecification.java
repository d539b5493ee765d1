package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of places; its instance type names the kind of place it makes.
 */
@Entity
public class PlaceSpecification extends Specification {
}
