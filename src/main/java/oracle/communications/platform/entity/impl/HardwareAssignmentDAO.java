/*
 * Stores an assignment's consumer, states, validity, master flag and state expiry on the
 * assignment row. The version methods only hold one transient version object, which is not stored
 * and is lost on reload. getVersions always returns an empty set, and copyToVersionObject copies
 * nothing. setConsumer and setAdminState take general types and cast them to the stored types, a
 * pipe termination point and an AssignmentState.
 */
package oracle.communications.platform.entity.impl;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of the assignments of hardware (equipment, physical devices, ports and
 * connectors) to a pipe termination point: the consumer (column PIPETERMINATIONPOINTCONSUMER), the
 * states and validity of the assignment. Each subclass holds its resource. These assignments keep
 * no version objects: they keep their states themselves.
 */
@MappedSuperclass
public abstract class HardwareAssignmentDAO extends PersistentImpl implements Assignment {

    @ManyToOne
    @JoinColumn(name = "PIPETERMINATIONPOINTCONSUMER")
    private PipeTerminationPoint pipeTerminationPointConsumer;

    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Starts as an empty period. getValidFor also re-creates it when it is null, so callers always
     * get a period they can set dates on.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    private boolean master;

    @Temporal(TemporalType.TIMESTAMP)
    private Date stateExpiry;

    /**
     * Not mapped and not serialized: it lives only as long as this object is in memory.
     */
    @Transient
    private transient Version versionObject;

    /**
     * Transient like versionObject; it starts as false and is only changed by setIgnoreVersion.
     */
    @Transient
    private transient boolean ignoreVersion;

    public PipeTerminationPoint getPipeTerminationPointConsumer() {
        return pipeTerminationPointConsumer;
    }

    public void setPipeTerminationPointConsumer(PipeTerminationPoint pipeTerminationPointConsumer) {
        this.pipeTerminationPointConsumer = pipeTerminationPointConsumer;
    }

    /**
     * The consumer is the pipe termination point.
     */
    public PipeTerminationPoint getConsumer() {
        return pipeTerminationPointConsumer;
    }

    /**
     * Any consumer that is not a PipeTerminationPoint fails with a ClassCastException rather than
     * being stored.
     */
    public void setConsumer(Persistent consumer) {
        pipeTerminationPointConsumer = (PipeTerminationPoint) consumer;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Only AssignmentState values are accepted; another AdminStateEnum fails with a
        // ClassCastException.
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

    public Date getStateExpiry() {
        return stateExpiry;
    }

    public void setStateExpiry(Date stateExpiry) {
        this.stateExpiry = stateExpiry;
    }

    /**
     * Returns the version object in use (set by setVersionObject), or null.
     */
    public Version getVersionObject() {
        return versionObject;
    }

    public void setVersionObject(Version versionObject) {
        this.versionObject = versionObject;
    }

    public Version getCurrentVersionObject() {
        return versionObject;
    }

    public Version getNonTransientVersionObject() {
        // Returns null both when no version object is set and when the one set has not been stored
        // yet.
        return versionObject == null || ((Persistent) versionObject).isTransient() ? null : versionObject;
    }

    @SuppressWarnings("rawtypes")
    public Set getVersions() {
        // Always empty, since no version objects are kept.
        return Collections.emptySet();
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    /**
     * Forgets the version object in use when it has been removed.
     */
    public void setVersionRemoved(boolean versionRemoved) {
        // Passing false leaves the version object in place.
        if (versionRemoved) {
            versionObject = null;
        }
    }

    /**
     * Does nothing, because the states are kept on the assignment itself rather than in a version
     * object.
     */
    public void copyToVersionObject(Version version) {
    }
}
