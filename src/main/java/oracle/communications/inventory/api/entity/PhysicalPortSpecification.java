package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of physical ports.
 */
@Entity
public class PhysicalPortSpecification extends Specification {
}
