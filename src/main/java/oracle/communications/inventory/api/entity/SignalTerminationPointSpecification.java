/*
 * Maps the signal termination point specification to table SIGNALTPSPECIFICATION as a joined
 * subclass of Specification. It adds the signal kind, transmission type and rate code, plus the
 * capacity unit flag, amount and unit. The class only stores these values. Callers decide whether
 * the amount and the unit are filled when isCapacityUnit is true.
 */
package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A specification of signal termination points: the kind of signal, its rate code and
 * transmission signal type, whether its points are capacity units (with their amount and unit)
 * and whether they are valid for a facility (table SIGNALTPSPECIFICATION, which native SQL reads).
 */
@Entity
@Table(name = "SIGNALTPSPECIFICATION")
public class SignalTerminationPointSpecification extends Specification {

    @Enumerated(EnumType.STRING)
    private TerminationPointSignalType terminationPointSignalType;

    @Enumerated(EnumType.STRING)
    private TransmissionSignalType transmissionSignalType;

    @ManyToOne
    @JoinColumn(name = "RATECODE")
    private RateCode rateCode;

    /**
     * A primitive boolean, so a new specification starts as false and the column never holds null.
     */
    private boolean isCapacityUnit;

    /**
     * Precision 38 with scale 10 allows 28 digits before the point and 10 after it, so an amount
     * such as 0.5 keeps its exact decimal value.
     */
    @Column(precision = 38, scale = 10)
    private BigDecimal capacityUnitAmount;

    /**
     * The unit for capacityUnitAmount, kept in its own reference column and set separately from
     * the amount.
     */
    @ManyToOne
    @JoinColumn(name = "CAPACITYUNITOFMEASURE")
    private UnitOfMeasure capacityUnitOfMeasure;

    /**
     * Also a primitive boolean, so it is false on a new specification and never null.
     */
    private boolean isValidForFacility;

    public TerminationPointSignalType getTerminationPointSignalType() {
        return terminationPointSignalType;
    }

    public void setTerminationPointSignalType(TerminationPointSignalType terminationPointSignalType) {
        this.terminationPointSignalType = terminationPointSignalType;
    }

    public TransmissionSignalType getTransmissionSignalType() {
        return transmissionSignalType;
    }

    public void setTransmissionSignalType(TransmissionSignalType transmissionSignalType) {
        this.transmissionSignalType = transmissionSignalType;
    }

    public RateCode getRateCode() {
        return rateCode;
    }

    public void setRateCode(RateCode rateCode) {
        this.rateCode = rateCode;
    }

    public boolean getIsCapacityUnit() {
        return isCapacityUnit;
    }

    public void setIsCapacityUnit(boolean isCapacityUnit) {
        this.isCapacityUnit = isCapacityUnit;
    }

    public BigDecimal getCapacityUnitAmount() {
        return capacityUnitAmount;
    }

    public void setCapacityUnitAmount(BigDecimal capacityUnitAmount) {
        this.capacityUnitAmount = capacityUnitAmount;
    }

    public UnitOfMeasure getCapacityUnitOfMeasure() {
        return capacityUnitOfMeasure;
    }

    public void setCapacityUnitOfMeasure(UnitOfMeasure capacityUnitOfMeasure) {
        this.capacityUnitOfMeasure = capacityUnitOfMeasure;
    }

    public boolean getIsValidForFacility() {
        return isValidForFacility;
    }

    public void setIsValidForFacility(boolean isValidForFacility) {
        this.isValidForFacility = isValidForFacility;
    }
}
