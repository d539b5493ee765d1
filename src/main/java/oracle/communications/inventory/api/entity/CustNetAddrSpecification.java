package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of custom network addresses.
 */
@Entity
public class CustNetAddrSpecification extends Specification {
}
