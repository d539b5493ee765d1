package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that network nodes can be related to.
 */
public interface NetworkNodeEnabled extends Persistent {
}
