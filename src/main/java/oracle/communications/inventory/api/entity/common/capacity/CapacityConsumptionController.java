package oracle.communications.inventory.api.entity.common.capacity;

import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that controls a consumption of capacity, such as an assignment.
 */
public interface CapacityConsumptionController extends Persistent {

    /**
     * Returns the consumption the entity controls, or null.
     */
    CapacityConsumption getCapacityConsumption();

    /**
     * Sets the consumption the entity controls.
     */
    void setCapacityConsumption(CapacityConsumption capacityConsumption);
}
