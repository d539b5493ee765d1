package oracle.communications.inventory.api.entity.common.capacity;

import java.util.Set;

import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that provides capacity.
 */
public interface CapacityProvider extends Persistent {

    /**
     * Returns the capacities the entity provides.
     */
    @SuppressWarnings("rawtypes")
    Set getCapacityProvided();
}
