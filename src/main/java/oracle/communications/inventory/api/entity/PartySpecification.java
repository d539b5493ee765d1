package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of parties.
 */
@Entity
public class PartySpecification extends Specification {
}
