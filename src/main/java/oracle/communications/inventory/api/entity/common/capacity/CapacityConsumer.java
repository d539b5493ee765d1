package oracle.communications.inventory.api.entity.common.capacity;

import java.util.Set;

import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that requires capacity.
 */
public interface CapacityConsumer extends Persistent {

    /**
     * Returns the capacities the entity requires.
     */
    @SuppressWarnings("rawtypes")
    Set getCapacityRequired();
}
