/*
 * Persists one capacity requirement of a pipe: the consuming pipe, the specification and capacity
 * type it follows, an amount with its unit, and an integer quantity. The amount and the unit are
 * stored in two columns but are read and written together as a CapacityAmount.
 * getTotalCapacityRequired multiplies the amount by the quantity. Setting the consumer also adds
 * this requirement to the pipe's own capacity-required collection, so both sides of the relation
 * match in memory before anything is read back.
 */
package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The capacity of one type that a pipe requires: an amount, taken a number of times (quantity).
 */
@Entity
public class PipeCapacityRequired extends PersistentImpl implements CapacityRequired {

    @ManyToOne
    @JoinColumn(name = "CAPACITYCONSUMER")
    private Pipe capacityConsumer;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private CapacityRequiredSpecification specification;

    @ManyToOne
    @JoinColumn(name = "CAPACITYTYPE")
    private CapacityType capacityType;

    /**
     * Precision 38 with scale 10 allows up to 28 digits before the decimal point and 10 after it.
     */
    @Column(precision = 38, scale = 10)
    private BigDecimal amountRequired;

    @ManyToOne
    @JoinColumn(name = "UNITOFMEASURE")
    private UnitOfMeasure unitOfMeasure;

    /**
     * A primitive int, so a requirement that is never given a quantity holds 0, and its total is
     * then zero rather than null.
     */
    private int capacityQuantity;

    public Pipe getCapacityConsumer() {
        return capacityConsumer;
    }

    /**
     * Sets the consuming pipe, whose capacity required then holds this one (and stores it with
     * the pipe).
     */
    public void setCapacityConsumer(CapacityConsumer capacityConsumer) {
        // Only a Pipe or null may be passed; the cast throws ClassCastException for any other
        // CapacityConsumer.
        this.capacityConsumer = (Pipe) capacityConsumer;
        // With null the field is cleared and no pipe collection is touched.
        if (capacityConsumer != null) {
            this.capacityConsumer.getCapacityRequired().add(this);
        }
    }

    public CapacityRequiredSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(CapacityRequiredSpecification specification) {
        this.specification = specification;
    }

    public CapacityType getCapacityType() {
        return capacityType;
    }

    public void setCapacityType(CapacityType capacityType) {
        this.capacityType = capacityType;
    }

    public BigDecimal getAmountRequired() {
        return amountRequired;
    }

    public void setAmountRequired(BigDecimal amountRequired) {
        this.amountRequired = amountRequired;
    }

    public CapacityAmount getCapacityAmountRequired() {
        // Each call builds a new CapacityAmount from the two stored columns, and either part may
        // be null.
        return new CapacityAmount(amountRequired, unitOfMeasure);
    }

    /**
     * Sets the amount required and its unit.
     */
    public void setCapacityAmountRequired(CapacityAmount capacityAmount) {
        // A null argument clears the value and the unit together, so the two columns never keep a
        // unit without its amount from this setter.
        amountRequired = capacityAmount == null ? null : capacityAmount.getValue();
        unitOfMeasure = capacityAmount == null ? null : capacityAmount.getUom();
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public int getCapacityQuantity() {
        return capacityQuantity;
    }

    public void setCapacityQuantity(int capacityQuantity) {
        this.capacityQuantity = capacityQuantity;
    }

    /**
     * Returns the amount required times the quantity.
     */
    public BigDecimal getTotalCapacityRequired() {
        // BigDecimal multiplication adds the scales of its operands. For example, amount 2.5
        // (scale 1) times quantity 4 (scale 0) gives 10.0 (scale 1).
        return amountRequired == null ? null : amountRequired.multiply(BigDecimal.valueOf(capacityQuantity));
    }
}
