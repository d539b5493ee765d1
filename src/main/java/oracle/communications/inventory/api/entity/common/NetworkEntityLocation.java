package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * A location that network entities are placed at, identified by its entity code.
 */
public interface NetworkEntityLocation extends Persistent {
}
