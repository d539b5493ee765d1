package oracle.communications.inventory.api.entity.common.capacity;

import java.math.BigDecimal;

import oracle.communications.inventory.api.entity.CapacityRequiredSpecification;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.platform.persistence.Persistent;

/**
 * A capacity that a consumer requires, of one capacity type.
 */
public interface CapacityRequired extends Persistent {

    /**
     * Returns the consumer.
     */
    CapacityConsumer getCapacityConsumer();

    /**
     * Sets the consumer.
     */
    void setCapacityConsumer(CapacityConsumer capacityConsumer);

    /**
     * Returns the specification of the capacity.
     */
    CapacityRequiredSpecification getSpecification();

    /**
     * Returns the capacity type.
     */
    CapacityType getCapacityType();

    /**
     * Returns the amount required by one unit of the consumer.
     */
    BigDecimal getAmountRequired();

    /**
     * Sets the amount required by one unit of the consumer.
     */
    void setAmountRequired(BigDecimal amountRequired);

    /**
     * Returns the amount required, value and unit of measure.
     */
    CapacityAmount getCapacityAmountRequired();

    /**
     * Sets the amount required, value and unit of measure.
     */
    void setCapacityAmountRequired(CapacityAmount capacityAmount);

    /**
     * Returns how many units of the amount required the consumer requires.
     */
    int getCapacityQuantity();

    /**
     * Returns the total amount required: the amount required times the quantity.
     */
    BigDecimal getTotalCapacityRequired();

    /**
     * Returns the unit of measure of the amount required.
     */
    UnitOfMeasure getUnitOfMeasure();

    /**
     * Sets the specification of the capacity.
     */
    void setSpecification(CapacityRequiredSpecification specification);

    /**
     * Sets the capacity type.
     */
    void setCapacityType(CapacityType capacityType);

    /**
     * Sets how many units of the amount required the consumer requires.
     */
    void setCapacityQuantity(int capacityQuantity);
}
