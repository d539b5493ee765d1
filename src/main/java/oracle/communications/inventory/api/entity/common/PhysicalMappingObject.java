package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * A physical entity that logical ones can be mapped to: a physical device, equipment, a port or
 * a connector.
 */
public interface PhysicalMappingObject extends Persistent {
}
