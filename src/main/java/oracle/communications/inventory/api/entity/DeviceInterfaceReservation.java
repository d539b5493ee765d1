/*
 * Records a reservation of a device interface. To the consumer fields it adds an expiry time, a
 * reason, a reservation number and a reservation type, and says whom the reservation is for and
 * what kind of party that is. Under JOINED inheritance these columns live in this entity's own
 * table. That table joins to the DeviceInterfaceConsumer row, which holds the interface and its
 * states.
 */
package oracle.communications.inventory.api.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.entity.common.Reservation;

/**
 * A reservation of a device interface: for whom, why, until when, under which reservation number.
 */
@Entity
public class DeviceInterfaceReservation extends DeviceInterfaceConsumer implements Reservation {

    /**
     * Stored as a TIMESTAMP, so both date and time are kept; it stays null until set.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiry;

    private String reason;

    /**
     * Primitive long: a reservation whose number was never set reads back as 0, not as null.
     */
    private long reservationNumber;

    @Enumerated(EnumType.STRING)
    private ReservationType reservationType;

    private String reservedFor;

    @Enumerated(EnumType.STRING)
    private ReservedForType reservedForType;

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
