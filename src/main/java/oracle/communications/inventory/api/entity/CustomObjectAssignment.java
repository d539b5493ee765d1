/*
 * Stores the assignment of a custom object to a Service in the SERVICECONSUMER column, on top of
 * the shared consumer columns, together with an optional state expiry time. The generic consumer
 * accessors and the service accessors share one field. The admin state is kept as an
 * AssignmentState through the consumer base. Every version call answers null or an empty set, or
 * does nothing; only the ignoreVersion flag is held, and only in memory.
 */
package oracle.communications.inventory.api.entity;

import java.util.Collections;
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
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a custom object to a service (its consumer, field "serviceConsumer" as the
 * assignment searches name it). An assignment keeps its states itself: it has no version objects.
 */
@Entity
public class CustomObjectAssignment extends CustomObjectConsumer implements Assignment {

    @ManyToOne
    @JoinColumn(name = "SERVICECONSUMER")
    private Service serviceConsumer;

    /**
     * Stored as a timestamp, so the time of day is kept along with the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date stateExpiry;

    /**
     * Marked transient both for JPA and for Java serialization, so the flag is neither stored nor
     * serialized.
     */
    @Transient
    private transient boolean ignoreVersion;

    /**
     * Any value that is not an AssignmentState throws ClassCastException before the state is set.
     */
    public void setAdminState(AdminStateEnum adminState) {
        setAssignmentState((AssignmentState) adminState);
    }

    public Service getServiceConsumer() {
        return serviceConsumer;
    }

    public void setServiceConsumer(Service serviceConsumer) {
        this.serviceConsumer = serviceConsumer;
    }

    public Persistent getConsumer() {
        return serviceConsumer;
    }

    /**
     * The consumer must be a Service, or null to clear it; any other kind throws
     * ClassCastException.
     */
    public void setConsumer(Persistent consumer) {
        serviceConsumer = (Service) consumer;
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

    /**
     * The empty set returned is immutable, so adding to it throws UnsupportedOperationException.
     */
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

    public void setVersionRemoved(boolean versionRemoved) {
    }

    public void copyToVersionObject(Version version) {
    }
}
