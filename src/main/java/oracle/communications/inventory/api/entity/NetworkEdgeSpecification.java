package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of network edges.
 */
@Entity
public class NetworkEdgeSpecification extends Specification {
}
