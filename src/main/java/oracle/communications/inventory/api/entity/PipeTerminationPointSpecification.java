package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of pipe termination points.
 */
@Entity
public class PipeTerminationPointSpecification extends Specification {
}
