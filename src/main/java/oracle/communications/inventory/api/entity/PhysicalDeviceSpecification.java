package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of physical devices.
 */
@Entity
public class PhysicalDeviceSpecification extends Specification {
}
