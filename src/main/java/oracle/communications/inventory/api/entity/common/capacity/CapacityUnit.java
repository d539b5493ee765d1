package oracle.communications.inventory.api.entity.common.capacity;

import oracle.communications.platform.persistence.Persistent;

/**
 * A unit of capacity that a consumption can take whole.
 */
public interface CapacityUnit extends Persistent {

    /**
     * Returns the amount of the unit.
     */
    CapacityAmount getCapacityAmount();
}
