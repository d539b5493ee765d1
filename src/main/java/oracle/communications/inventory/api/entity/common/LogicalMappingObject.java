package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * A logical entity that can be mapped to physical ones: a logical device or a device interface.
 */
public interface LogicalMappingObject extends Persistent {
}
