package oracle.communications.inventory.api;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The validity period of an entity: a start date and an end date. A date that is not set leaves
 * that side of the period open.
 */
@Embeddable
public class TimePeriod implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Checks if the period holds the current time: it has started (or has no start date) and has
     * not ended (or has no end date). An expired period is not valid.
     *
     * @return true, if valid now
     */
    public boolean isValid() {
        Date now = new Date();
        return (startDate == null || !startDate.after(now)) && (endDate == null || endDate.after(now));
    }

    /**
     * Checks that the start date comes before the end date. A period missing either date passes.
     *
     * @return true, if the start date is before the end date
     */
    public boolean isStartDateBeforeEndDate() {
        return startDate == null || endDate == null || startDate.before(endDate);
    }

    /**
     * Returns a copy holding the same dates, so the copy can be given to another entity.
     */
    @Override
    public TimePeriod clone() {
        try {
            return (TimePeriod) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
