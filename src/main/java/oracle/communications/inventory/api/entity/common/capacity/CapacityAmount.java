package oracle.communications.inventory.api.entity.common.capacity;

import java.math.BigDecimal;

import oracle.communications.inventory.api.entity.UnitOfMeasure;

/**
 * An amount of capacity: a value in a unit of measure.
 */
public class CapacityAmount {

    private final BigDecimal value;

    private final UnitOfMeasure uom;

    /**
     * Makes the amount of the value in the unit of measure.
     */
    public CapacityAmount(BigDecimal value, UnitOfMeasure uom) {
        this.value = value;
        this.uom = uom;
    }

    /**
     * Returns the value.
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * Returns the unit of measure.
     */
    public UnitOfMeasure getUom() {
        return uom;
    }
}
