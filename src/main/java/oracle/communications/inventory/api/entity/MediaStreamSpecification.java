package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * A specification of media streams.
 */
@Entity
public class MediaStreamSpecification extends Specification {
}
