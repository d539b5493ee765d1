package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of business interactions.
 */
@Entity
public class BusinessInteractionSpec extends Specification {
}
