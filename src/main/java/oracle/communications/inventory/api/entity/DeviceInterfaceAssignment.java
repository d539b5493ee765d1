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

/**
 * An assignment of a device interface to a consumer, in the table DEVICEINTERFACEASSIGNMENT
 * (which holds the consuming termination point, column PIPETERMINATIONPOINTCONSUMER, as the
 * native SQL of the capacity check reads it). An assignment keeps its states itself: it has no
 * version objects.
 */
@Entity
public abstract class DeviceInterfaceAssignment extends DeviceInterfaceConsumer implements Assignment {

    @ManyToOne
    @JoinColumn(name = "PIPETERMINATIONPOINTCONSUMER")
    private PipeTerminationPoint pipeTerminationPointConsumer;

    @Temporal(TemporalType.TIMESTAMP)
    private Date stateExpiry;

    @Transient
    private boolean ignoreVersion;

    /**
     * The termination point that consumes the interface, for the assignments to a termination
     * point; null for the others.
     */
    protected PipeTerminationPoint getPipeTerminationPoint() {
        return pipeTerminationPointConsumer;
    }

    protected void setPipeTerminationPoint(PipeTerminationPoint pipeTerminationPoint) {
        this.pipeTerminationPointConsumer = pipeTerminationPoint;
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
