/*
 * Persists the assignment of a logical device to a pipe termination point, with the consumer in
 * its own column and a state-expiry timestamp. The generic consumer accessors read and write that
 * same field, casting on write. The version methods required by Assignment do nothing or return
 * null or an empty set, so callers going through versions see no version data. Only the
 * ignore-version flag is kept, and only in memory.
 */
package oracle.communications.inventory.api.entity;

import java.util.Date;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a logical device to a pipe termination point (its consumer, field
 * "pipeTerminationPointConsumer"). An assignment keeps its states itself: it has no version
 * objects.
 */
@Entity
public class LogicalDeviceAssignmentToPipeTerminationPoint extends LogicalDeviceConsumer implements Assignment {

    @ManyToOne
    @JoinColumn(name = "PIPETERMINATIONPOINTCONSUMER")
    private PipeTerminationPoint pipeTerminationPointConsumer;

    @Temporal(TemporalType.TIMESTAMP)
    private Date stateExpiry;

    /**
     * Not persisted, so it is false again once the assignment is read back.
     */
    @Transient
    private boolean ignoreVersion;

    public PipeTerminationPoint getPipeTerminationPointConsumer() {
        return pipeTerminationPointConsumer;
    }

    public void setPipeTerminationPointConsumer(PipeTerminationPoint pipeTerminationPointConsumer) {
        this.pipeTerminationPointConsumer = pipeTerminationPointConsumer;
    }

    public PipeTerminationPoint getConsumer() {
        return pipeTerminationPointConsumer;
    }

    public void setConsumer(Persistent consumer) {
        // Throws ClassCastException for a consumer that is not a PipeTerminationPoint; null clears
        // the consumer.
        pipeTerminationPointConsumer = (PipeTerminationPoint) consumer;
    }

    public Date getStateExpiry() {
        return stateExpiry;
    }

    public void setStateExpiry(Date stateExpiry) {
        this.stateExpiry = stateExpiry;
    }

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
        // Returns a new empty set on each call, so anything added to it is lost and never reaches
        // the assignment.
        return new InvHashSet<Version>();
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    public void setVersionRemoved(boolean versionRemoved) {
    }

    public void copyToVersionObject(Version version) {
    }
}
