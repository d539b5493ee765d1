package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.PhysicalDevicePhysicalDeviceRelDAO;

/**
 * The relationship of a child physical device to its parent device.
 */
@Entity
public class PhysicalDevicePhysicalDeviceRel extends PhysicalDevicePhysicalDeviceRelDAO {
}
