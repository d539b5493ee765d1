package oracle.communications.platform.entity.impl;

import javax.persistence.MappedSuperclass;

/**
 * The persistent superclass of LogicalDeviceLogicalDeviceRel, the parent-child relationship of
 * logical devices (the topology mapper reads its parent and child through it).
 */
@MappedSuperclass
public class LogicalDeviceLogicalDeviceRelDAO extends LogicalDeviceLogicalDeviceRelBaseDAO {
}
