package oracle.communications.inventory.api.entity;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.PreRemove;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.persistence.Persistent;

/**
 * An assignment of a pipe to a consumer (another pipe or a service). The subclasses hold the
 * consumer. An assignment without version objects keeps its states itself.
 */
@Entity
public abstract class PipeAssignment extends PipeConsumer implements Assignment {

    private boolean master;

    @Temporal(TemporalType.TIMESTAMP)
    private Date stateExpiry;

    @Transient
    private transient Version versionObject;

    @Transient
    private transient boolean ignoreVersion;

    public abstract Persistent getConsumer();

    public abstract void setConsumer(Persistent consumer);

    public void setResource(ConsumableResource resource) {
        setPipe((Pipe) resource);
    }

    /** A removed assignment is no longer the current assignment of its pipe. */
    @PreRemove
    void leavePipe() {
        if (getPipe() != null && getPipe().getCurrentAssignment() == this) {
            getPipe().setCurrentAssignment(null);
        }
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
        return versionObject == null || ((Persistent) versionObject).isTransient() ? null : versionObject;
    }

    @SuppressWarnings("rawtypes")
    public Set getVersions() {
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
        if (versionRemoved) {
            versionObject = null;
        }
    }

    public void copyToVersionObject(Version version) {
    }
}
