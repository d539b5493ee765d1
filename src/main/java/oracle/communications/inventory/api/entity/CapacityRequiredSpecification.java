package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The specification of a capacity that an entity requires: its type, the amount of one unit, the
 * quantity of units and the unit of measure. It is a child of the consumer's specification.
 */
@Entity
public class CapacityRequiredSpecification extends Specification {

    @ManyToOne
    @JoinColumn(name = "CAPACITYTYPE")
    private CapacityType capacityType;

    @Column(precision = 38, scale = 10)
    private BigDecimal amountRequired;

    private int capacityQuantity;

    @ManyToOne
    @JoinColumn(name = "UNITOFMEASURE")
    private UnitOfMeasure unitOfMeasure;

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

    public int getCapacityQuantity() {
        return capacityQuantity;
    }

    public void setCapacityQuantity(int capacityQuantity) {
        this.capacityQuantity = capacityQuantity;
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }
}
