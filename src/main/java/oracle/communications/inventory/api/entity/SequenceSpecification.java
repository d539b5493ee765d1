package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.SequenceSpecificationDAO;

/**
 * The specification of a database sequence that numbers generated ids.
 */
@Entity
public class SequenceSpecification extends SequenceSpecificationDAO {
}
