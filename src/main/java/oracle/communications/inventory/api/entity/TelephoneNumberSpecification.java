package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of telephone numbers.
 */
@Entity
public class TelephoneNumberSpecification extends Specification {
}
