package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of projects.
 */
@Entity
public class ProjectSpecification extends Specification {
}
