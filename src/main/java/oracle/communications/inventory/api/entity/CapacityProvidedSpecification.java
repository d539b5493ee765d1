package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The specification of a capacity that an entity provides: its type, amount, unit and the
 * percentage of it that may be consumed. It is a child of the provider's specification.
 */
@Entity
public class CapacityProvidedSpecification extends Specification {

    @ManyToOne
    @JoinColumn(name = "CAPACITYTYPE")
    private CapacityType capacityType;

    @Column(precision = 38, scale = 10)
    private BigDecimal totalAmountProvided;

    private int totalConsumablePercent;

    @ManyToOne
    @JoinColumn(name = "UNITOFMEASURE")
    private UnitOfMeasure unitOfMeasure;

    public CapacityType getCapacityType() {
        return capacityType;
    }

    public void setCapacityType(CapacityType capacityType) {
        this.capacityType = capacityType;
    }

    public BigDecimal getTotalAmountProvided() {
        return totalAmountProvided;
    }

    public void setTotalAmountProvided(BigDecimal totalAmountProvided) {
        this.totalAmountProvided = totalAmountProvided;
    }

    public int getTotalConsumablePercent() {
        return totalConsumablePercent;
    }

    public void setTotalConsumablePercent(int totalConsumablePercent) {
        this.totalConsumablePercent = totalConsumablePercent;
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }
}
