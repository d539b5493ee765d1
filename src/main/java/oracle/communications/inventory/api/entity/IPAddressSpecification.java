package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of IP addresses.
 */
@Entity
public class IPAddressSpecification extends Specification {
}
