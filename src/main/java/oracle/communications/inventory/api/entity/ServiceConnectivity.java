/*
 * Maps a kind of connectivity onto the PIPE table and adds two rates. Each rate is a fixed-point
 * decimal paired with a reference to a unit of measure. The getters and setters only store and
 * return the fields, so nothing here converts a rate between units or compares the committed rate
 * with the maximum.
 */
package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A service connectivity: a connectivity that delivers a service at a committed and a maximum
 * information rate, each with its unit of measure.
 */
@Entity
@Table(name = "PIPE")
public class ServiceConnectivity extends Connectivity {

    /**
     * Precision 38 with scale 10 allows 28 digits before the point and 10 after it, so a rate such
     * as 2.5 is held as an exact decimal with no binary rounding.
     */
    @Column(precision = 38, scale = 10)
    private BigDecimal committedInformationRate;

    /**
     * The unit sits in its own reference column and is set on its own, so changing only the number
     * leaves the old unit in place.
     */
    @ManyToOne
    @JoinColumn(name = "COMMITTEDINFORMATIONRATEUOM")
    private UnitOfMeasure committedInformationRateUoM;

    @Column(precision = 38, scale = 10)
    private BigDecimal maxInformationRate;

    @ManyToOne
    @JoinColumn(name = "MAXINFORMATIONRATEUOM")
    private UnitOfMeasure maxInformationRateUoM;

    public BigDecimal getCommittedInformationRate() {
        return committedInformationRate;
    }

    public void setCommittedInformationRate(BigDecimal committedInformationRate) {
        this.committedInformationRate = committedInformationRate;
    }

    public UnitOfMeasure getCommittedInformationRateUoM() {
        return committedInformationRateUoM;
    }

    public void setCommittedInformationRateUoM(UnitOfMeasure committedInformationRateUoM) {
        this.committedInformationRateUoM = committedInformationRateUoM;
    }

    public BigDecimal getMaxInformationRate() {
        return maxInformationRate;
    }

    public void setMaxInformationRate(BigDecimal maxInformationRate) {
        this.maxInformationRate = maxInformationRate;
    }

    public UnitOfMeasure getMaxInformationRateUoM() {
        return maxInformationRateUoM;
    }

    public void setMaxInformationRateUoM(UnitOfMeasure maxInformationRateUoM) {
        this.maxInformationRateUoM = maxInformationRateUoM;
    }
}
