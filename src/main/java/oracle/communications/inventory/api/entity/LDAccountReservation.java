/*
 * Records one reservation of a logical device account: the account, an assignment state, object
 * state and activity, a validity period, an expiry, a reason and a reservation number, and whom it
 * is for and of which kind. One field holds the account and serves both the account accessors and
 * the generic resource accessors of Reservation. EclipseLink applies
 * InventoryGroup.ValidForQueryKeys to this entity's descriptor, so what that class adds to queries
 * holds here as well.
 */
package oracle.communications.inventory.api.entity;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A reservation of a logical device account: for whom, why, until when, under which reservation
 * number (the type registry's consumer class of accounts: the consumer searches read its columns
 * LOGICALDEVICEACCOUNT and ADMINSTATE).
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class LDAccountReservation extends PersistentImpl implements Reservation {

    /**
     * Column LOGICALDEVICEACCOUNT of the reservation row names the reserved account.
     */
    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICEACCOUNT")
    private LogicalDeviceAccount logicalDeviceAccount;

    /**
     * Stored by constant name; renaming an AssignmentState constant leaves rows with the old name
     * unreadable as that constant.
     */
    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Embedded, so its dates are columns of the reservation row; it starts as an empty period
     * instead of null.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    private boolean master;

    /**
     * Kept as a full timestamp, date and time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiry;

    private String reason;

    /**
     * Primitive long, so an unset reservation number reads as 0 and can never be null.
     */
    private long reservationNumber;

    /**
     * Stored by constant name, like the other enum fields of this entity.
     */
    @Enumerated(EnumType.STRING)
    private ReservationType reservationType;

    private String reservedFor;

    @Enumerated(EnumType.STRING)
    private ReservedForType reservedForType;

        public LogicalDeviceAccount getLogicalDeviceAccount() {
        return logicalDeviceAccount;
    }

    public void setLogicalDeviceAccount(LogicalDeviceAccount logicalDeviceAccount) {
        this.logicalDeviceAccount = logicalDeviceAccount;
    }

    public LogicalDeviceAccount getResource() {
        return logicalDeviceAccount;
    }

    /**
     * The cast throws ClassCastException for any resource that is not a LogicalDeviceAccount; null
     * clears the account.
     */
    public void setResource(ConsumableResource resource) {
        logicalDeviceAccount = (LogicalDeviceAccount) resource;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    /**
     * Accepts the wider AdminStateEnum to fit the interface but casts to AssignmentState, so an
     * InventoryState, being a different enum, throws ClassCastException; null is accepted.
     */
    public void setAdminState(AdminStateEnum adminState) {
        this.adminState = (AssignmentState) adminState;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Re-creates an empty period when the field is null, for example after setValidFor(null), so
     * callers can set dates on the result without a null check.
     */
    public TimePeriod getValidFor() {
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getReservationNumber() {
        return reservationNumber;
    }

    public void setReservationNumber(long reservationNumber) {
        this.reservationNumber = reservationNumber;
    }

    public ReservationType getReservationType() {
        return reservationType;
    }

    public void setReservationType(ReservationType reservationType) {
        this.reservationType = reservationType;
    }

    public String getReservedFor() {
        return reservedFor;
    }

    public void setReservedFor(String reservedFor) {
        this.reservedFor = reservedFor;
    }

    public ReservedForType getReservedForType() {
        return reservedForType;
    }

    public void setReservedForType(ReservedForType reservedForType) {
        this.reservedForType = reservedForType;
    }
}
