package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of custom involvements (attachments between two entities).
 */
@Entity
public class CustomInvolvementSpecification extends Specification {
}
