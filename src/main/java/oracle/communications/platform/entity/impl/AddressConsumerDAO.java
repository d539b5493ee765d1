/*
 * Accessors over plain columns, with few derived values: getValidFor replaces a missing period
 * with an empty one, getReservationNumber turns an unset number into 0, and the read-only
 * startDate and endDate mirror the embedded period for queries. The version members satisfy
 * Consumer without keeping anything: the getters give null or an empty set and the setters drop
 * their input. ignoreVersion is the only version-related value held, and only in memory.
 */
package oracle.communications.platform.entity.impl;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields shared by the consumers of the number and address entities (their
 * assignments, reservations and conditions), kept in the root table of each resource's consumers
 * (TNCONSUMER for telephone numbers): states, validity, access fields, the expiry of the current
 * state of an assignment and the fields of a reservation. A consumer keeps its states itself: it
 * has no version objects. The reservations and conditions of other kinds that keep them in tables
 * of their own (ServiceReservation, ConditionDAO, PropertyLocationConsumer ...) share these fields.
 */
@MappedSuperclass
public abstract class AddressConsumerDAO extends PersistentImpl implements Consumer {

    /**
     * setAdminState casts into this field, so any AdminStateEnum other than an AssignmentState
     * fails with a ClassCastException; null is accepted.
     */
    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * getValidFor replaces a null here with an empty TimePeriod, so callers of the getter never
     * see null.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The columns of validFor once more, read only, for JPQL (o.startDate, o.endDate). */
    @Column(name = "STARTDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    /**
     * JPA never writes these two fields, so dates are set through validFor only; these hold what
     * was last read from the row.
     */
    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    private String partition;

    private String owner;

    /**
     * A primitive, so it is false until set; the getter is getMaster rather than isMaster.
     */
    private boolean master;

    @Temporal(TemporalType.TIMESTAMP)
    private Date stateExpiry;

    @Temporal(TemporalType.TIMESTAMP)
    private Date expiry;

    /**
     * Held in a column of up to 4000 characters.
     */
    @Column(length = 4000)
    private String reason;

    /**
     * Boxed so that the column can be null; the getter maps null to 0, and the setter always
     * stores a value.
     */
    private Long reservationNumber;

    @Enumerated(EnumType.STRING)
    private ReservationType reservationType;

    private String reservedFor;

    @Enumerated(EnumType.STRING)
    private ReservedForType reservedForType;

    /**
     * Not persisted: it is false on every instance read from the database and lasts only as long
     * as this object.
     */
    @Transient
    private transient boolean ignoreVersion;

    public AssignmentState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // A null passes the cast and clears the state.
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

    public TimePeriod getValidFor() {
        // Recreating the period here means changes made to the returned object reach the embedded
        // columns.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean getMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public Date getStateExpiry() {
        return stateExpiry;
    }

    public void setStateExpiry(Date stateExpiry) {
        this.stateExpiry = stateExpiry;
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

    /**
     * Returns the number of the reservation; 0 when none is set.
     */
    public long getReservationNumber() {
        // Unboxing with a null guard: an unset column gives 0, and setReservationNumber(42) then
        // gives 42; an unset number and a stored 0 read the same.
        return reservationNumber == null ? 0 : reservationNumber;
    }

    public void setReservationNumber(long reservationNumber) {
        // Autoboxed, so after any call the column holds a value.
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

    /**
     * No version objects exist for a consumer, so this and the two getters below return null;
     * callers must cope with a null version.
     */
    public Version getVersionObject() {
        return null;
    }

    public void setVersionObject(Version version) {
    }

    public Version getCurrentVersionObject() {
        return null;
    }

    public Version getNonTransientVersionObject() {
        return null;
    }

    @SuppressWarnings("rawtypes")
    public Set getVersions() {
        // The empty set is immutable: adding to it throws UnsupportedOperationException.
        return Collections.emptySet();
    }

    /**
     * Kept even though no version object exists, so callers can still mark the consumer.
     */
    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    /**
     * Does nothing, as no version is kept.
     */
    public void setVersionRemoved(boolean versionRemoved) {
    }

    /**
     * Does nothing: the consumer's state lives in its own fields.
     */
    public void copyToVersionObject(Version version) {
    }
}
