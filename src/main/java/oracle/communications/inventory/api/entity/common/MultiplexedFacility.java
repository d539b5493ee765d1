package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * A facility that carries multiplexed channels.
 */
public interface MultiplexedFacility extends Persistent {
}
