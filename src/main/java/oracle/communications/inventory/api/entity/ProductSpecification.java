package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of products.
 */
@Entity
public class ProductSpecification extends Specification {
}
