/*
 * Records that a service, a network or a device interface refers in its configuration to one flow
 * identifier, with the life-cycle states the reference carries. Three nullable foreign keys hold
 * the referrer, and getReferencedBy and setReferencedBy treat them as one slot. The setter fills
 * the field matching the runtime type and nulls the others. The getter returns the first non-null
 * field in the order service, network, device interface. The version methods of
 * ConfigurationReference answer with null, an empty set or no action.
 */
package oracle.communications.inventory.api.entity;

import java.util.Collections;
import java.util.Set;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The reference that a configuration of a service, a network or a device interface makes to a
 * flow identifier. The referencing entity is kept in the field named after its type (service,
 * network, deviceInterface). A reference keeps its states itself: it has no version objects.
 */
@Entity
public class FlowIdentifierConfigurationReference extends PersistentImpl
        implements ConfigurationReference<FlowIdentifier> {

    /**
     * Both getReferenced and getReferencedFlowIdentifier read this field, and only setReferenced
     * writes it.
     */
    @ManyToOne
    @JoinColumn(name = "REFERENCEDFLOWIDENTIFIER")
    private FlowIdentifier referencedFlowIdentifier;

    @ManyToOne
    @JoinColumn(name = "SERVICE")
    private Service service;

    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    @ManyToOne
    @JoinColumn(name = "DEVICEINTERFACE")
    private DeviceInterface deviceInterface;

    /**
     * Stored by constant name, and setAdminState casts, so only ConfigurationReferenceState values
     * fit.
     */
    @Enumerated(EnumType.STRING)
    private ConfigurationReferenceState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @Transient
    private transient boolean ignoreVersion;

    public FlowIdentifier getReferenced() {
        return referencedFlowIdentifier;
    }

    public void setReferenced(FlowIdentifier referenced) {
        referencedFlowIdentifier = referenced;
    }

    public FlowIdentifier getReferencedFlowIdentifier() {
        return referencedFlowIdentifier;
    }

    /**
     * Returns the service, the network or the device interface whose configuration makes the
     * reference.
     */
    public Configurable getReferencedBy() {
        // Example: with service null and network set, the network is returned. When all three are
        // null the result is null.
        return service != null ? service : network != null ? network : deviceInterface;
    }

    /**
     * Sets the referencing entity in the field of its type; the other fields are cleared.
     */
    public void setReferencedBy(Configurable referencedBy) {
        // Passing null clears all three, and a Network sets only network. Each of the three
        // assignments must run, or a referrer left from an earlier call would win in
        // getReferencedBy.
        service = referencedBy instanceof Service ? (Service) referencedBy : null;
        network = referencedBy instanceof Network ? (Network) referencedBy : null;
        deviceInterface = referencedBy instanceof DeviceInterface ? (DeviceInterface) referencedBy : null;
    }

    public Service getService() {
        return service;
    }

    /**
     * Unlike setReferencedBy, these setters leave the other two fields as they are. For example,
     * setting a service over an existing network makes getReferencedBy return the service.
     */
    public void setService(Service service) {
        this.service = service;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public void setDeviceInterface(DeviceInterface deviceInterface) {
        this.deviceInterface = deviceInterface;
    }

    public ConfigurationReferenceState getAdminState() {
        return adminState;
    }

    /**
     * Casts to ConfigurationReferenceState, so any other AdminStateEnum throws ClassCastException.
     */
    public void setAdminState(AdminStateEnum adminState) {
        this.adminState = (ConfigurationReferenceState) adminState;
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
        // Replaces a null period with an empty one, for example after setValidFor(null), so
        // callers never get null.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    /**
     * Returns null because the reference has no version object. The version setters and
     * copyToVersionObject below do nothing.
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

    /**
     * Always an empty set, for the same reason. Collections.emptySet() is immutable, so adding to
     * it throws UnsupportedOperationException.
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
