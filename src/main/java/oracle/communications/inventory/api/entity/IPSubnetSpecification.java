package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of IP subnets and networks.
 */
@Entity
public class IPSubnetSpecification extends Specification {
}
