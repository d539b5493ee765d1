package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * A specification of logical device accounts.
 */
@Entity
public class LogicalDeviceAccountSpecification extends Specification {
}
