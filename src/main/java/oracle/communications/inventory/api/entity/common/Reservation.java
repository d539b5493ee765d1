package oracle.communications.inventory.api.entity.common;

import java.util.Date;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;

/**
 * The reservation of a consumable resource for someone.
 */
public interface Reservation extends Consumer {

    /**
     * Sets the reserved resource.
     */
    void setResource(ConsumableResource resource);

    /**
     * Marks the reservation as the master one.
     */
    void setMaster(boolean master);

    /**
     * Sets the period the reservation is valid for.
     */
    void setValidFor(TimePeriod validFor);

    /**
     * Returns the date the reservation expires.
     */
    Date getExpiry();

    /**
     * Sets the date the reservation expires.
     */
    void setExpiry(Date expiry);

    /**
     * Returns the reason of the reservation.
     */
    String getReason();

    /**
     * Sets the reason of the reservation.
     */
    void setReason(String reason);

    /**
     * Returns the number of the reservation.
     */
    long getReservationNumber();

    /**
     * Sets the number of the reservation.
     */
    void setReservationNumber(long reservationNumber);

    /**
     * Returns the type of the reservation.
     */
    ReservationType getReservationType();

    /**
     * Returns whom the resource is reserved for.
     */
    String getReservedFor();

    /**
     * Sets whom the resource is reserved for.
     */
    void setReservedFor(String reservedFor);

    /**
     * Returns the kind of what the resource is reserved for.
     */
    ReservedForType getReservedForType();

    /**
     * Sets the type of the reservation.
     */
    void setReservationType(ReservationType reservationType);

    /**
     * Sets the kind of what the resource is reserved for.
     */
    void setReservedForType(ReservedForType reservedForType);
}
