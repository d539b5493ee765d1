package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An amount of the capacity provided by a pipe that a consumer pipe consumes, for one of its
 * capacity requirements, possibly as one capacity unit (kept by its object id). Its versions refer
 * to it through the column MASTERVERSION.
 */
@Entity
public class PipeCapacityConsumption extends PersistentImpl implements CapacityConsumption {

    @Column(precision = 38, scale = 10)
    private BigDecimal amountConsumed;

    @ManyToOne
    @JoinColumn(name = "UNITOFMEASURE")
    private UnitOfMeasure unitOfMeasure;

    @ManyToOne
    @JoinColumn(name = "CAPACITYPROVIDED")
    private PipeCapacityProvided capacityProvided;

    @ManyToOne
    @JoinColumn(name = "CAPACITYREQUIRED")
    private PipeCapacityRequired capacityRequired;

    @ManyToOne
    @JoinColumn(name = "CONSUMER")
    private Pipe consumer;

    private String capacityUnitOid;

    /** The entity id of the capacity unit consumed, by which consumptions of a unit are counted. */
    private long capacityUnitRef;

    @ManyToOne
    @JoinColumn(name = "MASTERVERSION")
    private PipeCapacityConsumption masterVersion;

    public BigDecimal getAmountConsumed() {
        return amountConsumed;
    }

    /**
     * Sets the amount consumed and its unit.
     */
    public void setCapacityAmountConsumed(CapacityAmount capacityAmount) {
        amountConsumed = capacityAmount == null ? null : capacityAmount.getValue();
        unitOfMeasure = capacityAmount == null ? null : capacityAmount.getUom();
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public PipeCapacityProvided getCapacityProvided() {
        return capacityProvided;
    }

    public void setCapacityProvided(CapacityProvided capacityProvided) {
        this.capacityProvided = (PipeCapacityProvided) capacityProvided;
    }

    public PipeCapacityRequired getCapacityRequired() {
        return capacityRequired;
    }

    public void setCapacityRequired(CapacityRequired capacityRequired) {
        this.capacityRequired = (PipeCapacityRequired) capacityRequired;
    }

    public Pipe getConsumer() {
        return consumer;
    }

    public void setConsumer(CapacityConsumer consumer) {
        this.consumer = (Pipe) consumer;
    }

    /**
     * Returns the capacity unit consumed, read by its object id, or null.
     */
    public CapacityUnit getCapacityUnit() {
        return capacityUnitOid == null ? null
                : (CapacityUnit) PersistenceHelper.makePersistenceManager().getObjectById(capacityUnitOid);
    }

    public void setCapacityUnit(CapacityUnit capacityUnit) {
        capacityUnitOid = capacityUnit == null ? null : capacityUnit.getOid();
        capacityUnitRef = capacityUnit == null ? 0 : capacityUnit.getEntityId();
    }
}
