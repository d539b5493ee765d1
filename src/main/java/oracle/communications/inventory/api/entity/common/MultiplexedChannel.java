package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * A channel carried by a multiplexed facility.
 */
public interface MultiplexedChannel extends Persistent {
}
