package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that network edges can be related to.
 */
public interface NetworkEdgeEnabled extends Persistent {
}
