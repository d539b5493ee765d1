package oracle.communications.inventory.api.entity.common.capacity;

import java.math.BigDecimal;

import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.platform.persistence.Persistent;

/**
 * The consumption of a capacity provided by a capacity required.
 */
public interface CapacityConsumption extends Persistent {

    /**
     * Returns the amount consumed.
     */
    BigDecimal getAmountConsumed();

    /**
     * Sets the amount consumed, value and unit of measure.
     */
    void setCapacityAmountConsumed(CapacityAmount capacityAmount);

    /**
     * Returns the unit of measure of the amount consumed.
     */
    UnitOfMeasure getUnitOfMeasure();

    /**
     * Sets the capacity provided that is consumed.
     */
    void setCapacityProvided(CapacityProvided capacityProvided);

    /**
     * Returns the capacity required that consumes.
     */
    CapacityRequired getCapacityRequired();

    /**
     * Sets the capacity required that consumes.
     */
    void setCapacityRequired(CapacityRequired capacityRequired);

    /**
     * Returns the unit consumed whole, or null.
     */
    CapacityUnit getCapacityUnit();

    /**
     * Sets the unit consumed whole.
     */
    void setCapacityUnit(CapacityUnit capacityUnit);

    /**
     * Sets the consumer that consumes.
     */
    void setConsumer(CapacityConsumer consumer);
}
