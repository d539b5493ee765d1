package oracle.communications.platform.entity.impl;

import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Specification;

/**
 * The persistent fields of a sequence specification: the first and last value of the database
 * sequence it describes (a last value of 0 or less sets no limit) and its step.
 */
@MappedSuperclass
public abstract class SequenceSpecificationDAO extends Specification {

    private long minValue;

    private long maxValue;

    private long incrementValue;

    public long getMinValue() {
        return minValue;
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public long getIncrementValue() {
        return incrementValue;
    }

    public void setIncrementValue(long incrementValue) {
        this.incrementValue = incrementValue;
    }
}
