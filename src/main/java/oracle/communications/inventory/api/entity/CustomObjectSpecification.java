package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of custom objects.
 */
@Entity
public class CustomObjectSpecification extends Specification {
}
