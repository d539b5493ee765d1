package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of network nodes.
 */
@Entity
public class NetworkNodeSpecification extends Specification {
}
