package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of physical connectors.
 */
@Entity
public class PhysicalConnectorSpecification extends Specification {
}
