/*
 * Maps the root of the signal termination point hierarchy with joined inheritance. Each subclass
 * adds its own table, joined to this one, and rows are told apart by a discriminator of up to 64
 * characters. The plain fields hold identity, specification, signal details and lifecycle states.
 * The processing signals, device interfaces and pipe termination points own their links, so those
 * collections are read-only views here. The characteristic values are owned by this side through
 * the column CHAROWNER. makeCharacteristicInstance makes new values, which must then be added to
 * getCharacteristics.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A signal termination point: the root of the trail and connection termination points, with its
 * signal address, kind of signal, rate code and states, the processing signals under it, and the
 * device interfaces and pipe termination points mapped to it. It is a raw CharacteristicExtensible
 * (its values are SignalTerminationPointCharacteristic) because the code passes its subclasses
 * where a CharacteristicExtensible<CharValue> is expected.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
@Customizer(InventoryGroup.ValidForQueryKeys.class)
@SuppressWarnings("rawtypes")
public class SignalTerminationPoint extends PersistentImpl implements LogicalResource, LifeCycleManaged,
        CharacteristicExtensible {

    private String id;

    private String name;

    /**
     * Holds up to 4000 characters; the setter does not check the length.
     */
    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private SignalTerminationPointSpecification specification;

    /**
     * Stored by constant name, so renaming a constant in InventoryState leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Starts as an empty period so that a new point has one. A row read with no dates can still
     * leave the field null, which getValidFor handles.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    private String signalAddress;

    @ManyToOne
    @JoinColumn(name = "RATECODE")
    private RateCode rateCode;

    @Enumerated(EnumType.STRING)
    private TerminationPointSignalType terminationPointSignalType;

    @Enumerated(EnumType.STRING)
    private TransmissionSignalType transmissionSignalType;

    /**
     * Ordered by entity id so the list reads in a stable order. The processing signals own the
     * link through parentSignalTP, so adding to this list alone writes nothing.
     */
    @OneToMany(mappedBy = "parentSignalTP")
    @OrderBy("entityId")
    private List<ProcessingSignal> childProcessingSignals = new InvArrayList<ProcessingSignal>();

    @OneToMany(mappedBy = "signalTerminationPoint")
    private Set<DeviceInterface> deviceInterfaces = new InvHashSet<DeviceInterface>();

    @OneToMany(mappedBy = "signalTerminationPoint")
    private Set<PipeTerminationPoint> pipeTerminationPoints = new InvHashSet<PipeTerminationPoint>();

    /**
     * One-to-many owned by this side: the CHAROWNER column of each value is written from this set.
     * Every operation cascades to the values, and a value removed from the set is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<SignalTerminationPointCharacteristic> characteristics = new InvHashSet<SignalTerminationPointCharacteristic>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the id followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        // Example: id "A1" and name "Port" give "A1 Port", a name alone gives the name, and
        // neither gives null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public SignalTerminationPointSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(SignalTerminationPointSpecification specification) {
        this.specification = specification;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Casts the interface argument, so any other state enum, such as ServiceStatus, throws
        // ClassCastException.
        this.adminState = (InventoryState) adminState;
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
        // Re-creates the period when the field is null, so callers can set dates on the returned
        // object in place and have them stored.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public String getSignalAddress() {
        return signalAddress;
    }

    public void setSignalAddress(String signalAddress) {
        this.signalAddress = signalAddress;
    }

    public RateCode getRateCode() {
        return rateCode;
    }

    public void setRateCode(RateCode rateCode) {
        this.rateCode = rateCode;
    }

    public TerminationPointSignalType getTerminationPointSignalType() {
        return terminationPointSignalType;
    }

    public void setTerminationPointSignalType(TerminationPointSignalType terminationPointSignalType) {
        this.terminationPointSignalType = terminationPointSignalType;
    }

    public TransmissionSignalType getTransmissionSignalType() {
        return transmissionSignalType;
    }

    public void setTransmissionSignalType(TransmissionSignalType transmissionSignalType) {
        this.transmissionSignalType = transmissionSignalType;
    }

    public List<ProcessingSignal> getChildProcessingSignals() {
        return childProcessingSignals;
    }

    public Set<DeviceInterface> getDeviceInterfaces() {
        return deviceInterfaces;
    }

    public Set<PipeTerminationPoint> getPipeTerminationPoints() {
        return pipeTerminationPoints;
    }

    public Set<SignalTerminationPointCharacteristic> getCharacteristics() {
        return characteristics;
    }

    @SuppressWarnings("unchecked")
    public void setCharacteristics(Set characteristics) {
        this.characteristics = characteristics;
    }

    public SignalTerminationPointCharacteristic makeCharacteristicInstance() {
        // Makes the value through PersistenceHelper rather than a constructor. The caller still
        // has to add it to getCharacteristics to link it to this point.
        return PersistenceHelper.makeEntity(SignalTerminationPointCharacteristic.class);
    }
}
