package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.LogicalDeviceLogicalDeviceRelDAO;

/**
 * A parent-child relationship between two logical devices.
 */
@Entity
public class LogicalDeviceLogicalDeviceRel extends LogicalDeviceLogicalDeviceRelDAO {
}
