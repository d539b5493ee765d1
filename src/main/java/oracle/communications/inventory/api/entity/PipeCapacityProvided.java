/*
 * Records one kind of capacity that a Pipe offers: its type, specification, amount with unit, and
 * consumable percent. setCapacityProvider keeps the pipe's capacityProvided set in step with this
 * object. The consumptions are linked from the other side, through
 * PipeCapacityConsumption.setCapacityProvided, which sets the CAPACITYPROVIDED column that
 * capacityConsumptions is mapped by.
 */
package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The capacity of one type that a pipe provides, and the consumptions of it.
 */
@Entity
public class PipeCapacityProvided extends PersistentImpl implements CapacityProvided {

    /**
     * Owning side of Pipe.capacityProvided, which cascades all operations, so storing or removing
     * the pipe also stores or removes this row.
     */
    @ManyToOne
    @JoinColumn(name = "CAPACITYPROVIDER")
    private Pipe capacityProvider;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private CapacityProvidedSpecification specification;

    @ManyToOne
    @JoinColumn(name = "CAPACITYTYPE")
    private CapacityType capacityType;

    /**
     * Precision 38 with scale 10 allows up to 28 digits before the point and 10 after, for example
     * 1234.5 stored as 1234.5000000000.
     */
    @Column(precision = 38, scale = 10)
    private BigDecimal amountProvided;

    @ManyToOne
    @JoinColumn(name = "UNITOFMEASURE")
    private UnitOfMeasure unitOfMeasure;

    /**
     * A plain int that is 0 until set; no range is checked here.
     */
    private int totalConsumablePercent;

    /**
     * Not owned here: adding a consumption to this set alone does not set its CAPACITYPROVIDED
     * column. setCapacityProvided has to be called on the consumption.
     */
    @OneToMany(mappedBy = "capacityProvided")
    private Set<PipeCapacityConsumption> capacityConsumptions = new InvHashSet<PipeCapacityConsumption>();

    public Pipe getCapacityProvider() {
        return capacityProvider;
    }

    /**
     * Sets the providing pipe, whose capacity provided then holds this one (and stores it with
     * the pipe).
     */
    public void setCapacityProvider(CapacityProvider capacityProvider) {
        // The cast happens before the field changes, so a provider that is not a Pipe throws
        // ClassCastException and leaves the old link intact.
        this.capacityProvider = (Pipe) capacityProvider;
        // On null only this field is cleared; the former pipe's capacityProvided set is left as it
        // was.
        if (capacityProvider != null) {
            this.capacityProvider.getCapacityProvided().add(this);
        }
    }

    public CapacityProvidedSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(CapacityProvidedSpecification specification) {
        this.specification = specification;
    }

    public CapacityType getCapacityType() {
        return capacityType;
    }

    public void setCapacityType(CapacityType capacityType) {
        this.capacityType = capacityType;
    }

    /**
     * Returns null if no amount was ever set, or if setCapacityAmountProvided was given null.
     */
    public BigDecimal getTotalAmountProvided() {
        return amountProvided;
    }

    /**
     * Sets the amount provided and its unit.
     */
    public void setCapacityAmountProvided(CapacityAmount capacityAmount) {
        // A null CapacityAmount clears both value and unit; otherwise both come from the same
        // CapacityAmount, so they are set together.
        amountProvided = capacityAmount == null ? null : capacityAmount.getValue();
        unitOfMeasure = capacityAmount == null ? null : capacityAmount.getUom();
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public int getTotalConsumablePercent() {
        return totalConsumablePercent;
    }

    public void setTotalConsumablePercent(int totalConsumablePercent) {
        this.totalConsumablePercent = totalConsumablePercent;
    }

    /**
     * Returns the consumptions of this capacity: a set of PipeCapacityConsumption.
     */
    @SuppressWarnings("rawtypes")
    public Set getCapacityConsumptions() {
        return capacityConsumptions;
    }
}
