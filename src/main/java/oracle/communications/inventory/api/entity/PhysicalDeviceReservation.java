/*
 * Holds one reservation of a physical device: the device link, admin and object states, a validity
 * period, a master flag, an expiry timestamp, a reason, a number, a type and the holder with its
 * kind. The fields are plain stored values with direct accessors. The resource accessors are a
 * second view of the device link for code written against Reservation. The only logic is in
 * getValidFor, which replaces a null period with a new TimePeriod.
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

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The reservation of a physical device for someone (reservedFor, of the kind reservedForType),
 * until its expiry.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class PhysicalDeviceReservation extends PersistentImpl implements Reservation {

    @ManyToOne
    @JoinColumn(name = "PHYSICALDEVICE")
    private PhysicalDevice physicalDevice;

    /**
     * Enums here are stored by constant name (EnumType.STRING). Reordering the constants keeps
     * stored rows valid, but a renamed constant no longer matches rows written under the old name.
     */
    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    /**
     * Embedded: its values are columns of this entity's own table, not a separate row. Each new
     * reservation starts with its own new TimePeriod.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /**
     * A primitive, so it is false until set.
     */
    private boolean master;

    /**
     * TIMESTAMP keeps both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiry;

    private String reason;

    /**
     * A primitive long, so an unset number reads as 0 rather than null.
     */
    private long reservationNumber;

    @Enumerated(EnumType.STRING)
    private ReservationType reservationType;

    private String reservedFor;

    @Enumerated(EnumType.STRING)
    private ReservedForType reservedForType;

    public PhysicalDevice getPhysicalDevice() {
        return physicalDevice;
    }

    public void setPhysicalDevice(PhysicalDevice physicalDevice) {
        this.physicalDevice = physicalDevice;
    }

    public PhysicalDevice getResource() {
        return physicalDevice;
    }

    /**
     * Throws ClassCastException for a resource that is not a PhysicalDevice; null passes the cast
     * and clears the device.
     */
    public void setResource(ConsumableResource resource) {
        physicalDevice = (PhysicalDevice) resource;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    public void setAdminState(AssignmentState adminState) {
        this.adminState = adminState;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    /**
     * Never returns null. A null validFor, whether from setValidFor(null) or left null by the
     * persistence provider, is replaced with a new TimePeriod and kept, so later calls return that
     * same instance.
     */
    public TimePeriod getValidFor() {
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    /**
     * Accepts null; the next getValidFor call then creates a fresh period.
     */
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
