/*
 * Records that a pipe termination point consumes a network. It holds the network, the consumer,
 * admin, object and activity states, a validity period, a master flag and a state expiry time. As
 * an Assignment it treats the network as the resource and the point as the consumer, and the
 * generic setters cast to those two types. Each version method returns null or an empty set, or
 * does nothing, so the states live on this object alone.
 */
package oracle.communications.inventory.api.entity;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The assignment of a network to a pipe termination point (the point terminates on the network,
 * seen as a node). The assignment keeps its states itself: it has no version objects.
 */
@Entity
public class NetworkAssignmentToPipeTerminationPoint extends PersistentImpl implements Assignment {

    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    @ManyToOne
    @JoinColumn(name = "PIPETERMINATIONPOINTCONSUMER")
    private PipeTerminationPoint pipeTerminationPointConsumer;

    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /**
     * Stored as a plain boolean column that defaults to false. This class gives it no further
     * meaning.
     */
    private boolean master;

    @Temporal(TemporalType.TIMESTAMP)
    private Date stateExpiry;

    /**
     * Kept in memory only and never stored. Nothing in this class reads it besides its getter.
     */
    @Transient
    private transient boolean ignoreVersion;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public Network getResource() {
        return network;
    }

    /**
     * The cast fails with ClassCastException for a resource of any other class. Null clears the
     * network.
     */
    public void setResource(ConsumableResource resource) {
        network = (Network) resource;
    }

    public PipeTerminationPoint getPipeTerminationPointConsumer() {
        return pipeTerminationPointConsumer;
    }

    public void setPipeTerminationPointConsumer(PipeTerminationPoint pipeTerminationPointConsumer) {
        this.pipeTerminationPointConsumer = pipeTerminationPointConsumer;
    }

    /**
     * Typed as PipeTerminationPoint, narrower than the Persistent that setConsumer accepts, so
     * callers of this class need no cast.
     */
    public PipeTerminationPoint getConsumer() {
        return pipeTerminationPointConsumer;
    }

    public void setConsumer(Persistent consumer) {
        // A consumer that is not a PipeTerminationPoint fails the cast. Null clears it.
        pipeTerminationPointConsumer = (PipeTerminationPoint) consumer;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Only AssignmentState values pass the cast. Any other AdminStateEnum fails with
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
        // The period is recreated on demand, so this getter never returns null, even after
        // setValidFor(null).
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
     * Always null, since this assignment has no version object. setVersionObject discards whatever
     * it is given.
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
        // An immutable empty set, so a caller that adds to it gets an
        // UnsupportedOperationException.
        return Collections.emptySet();
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    /**
     * No version exists, so there is nothing to mark removed or copy into, and both methods do
     * nothing.
     */
    public void setVersionRemoved(boolean versionRemoved) {
    }

    public void copyToVersionObject(Version version) {
    }
}
