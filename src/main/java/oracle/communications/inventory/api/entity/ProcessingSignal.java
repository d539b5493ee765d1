/*
 * Stores a processing signal as a JPA entity: its identity, owner and signal address, its
 * specification and rate code, and enum types stored by name. It also records a parent signal
 * termination point and a parent processing signal. The two child lists are inverse sides, read
 * through the children's parentProcessingSignal field, sorted by entityId on load and without
 * cascade. The parent setters only assign the field, so a parent's child list shows a new child
 * only after a reload, or if the caller adds the child to the list returned by the getter.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A processing signal of a multiplexed technology (a unit, a group, a container): it lies under
 * a signal termination point (parentSignalTP) or under another processing signal, and holds the
 * processing signals and connection termination points under it.
 */
@Entity
public class ProcessingSignal extends PersistentImpl {

    private String id;

    private String name;

    private String owner;

    private String signalAddress;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private ProcessingSignalSpecification specification;

    /**
     * Stored by constant name, as are the two enums below, so renaming a constant leaves existing
     * rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    private ProcessingSignalType processingSignalType;

    @Enumerated(EnumType.STRING)
    private TransmissionSignalType transmissionSignalType;

    @Enumerated(EnumType.STRING)
    private SignalRelType childSignalRelType;

    @ManyToOne
    @JoinColumn(name = "RATECODE")
    private RateCode rateCode;

    /**
     * Set independently of parentProcessingSignal; nothing in this class relates the two parent
     * fields.
     */
    @ManyToOne
    @JoinColumn(name = "PARENTSIGNALTP")
    private SignalTerminationPoint parentSignalTP;

    @ManyToOne
    @JoinColumn(name = "PARENTPROCESSINGSIGNAL")
    private ProcessingSignal parentProcessingSignal;

    /**
     * With no cascade, each child must be persisted and removed on its own. The link is written
     * only through the child's parentProcessingSignal.
     */
    @OneToMany(mappedBy = "parentProcessingSignal")
    @OrderBy("entityId")
    private List<ProcessingSignal> childProcessingSignals = new InvArrayList<ProcessingSignal>();

    /**
     * Filled from ConnectionTerminationPoint.parentProcessingSignal; the mapping, order and
     * missing cascade are the same as for childProcessingSignals.
     */
    @OneToMany(mappedBy = "parentProcessingSignal")
    @OrderBy("entityId")
    private List<ConnectionTerminationPoint> childCTPs = new InvArrayList<ConnectionTerminationPoint>();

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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSignalAddress() {
        return signalAddress;
    }

    public void setSignalAddress(String signalAddress) {
        this.signalAddress = signalAddress;
    }

    public ProcessingSignalSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(ProcessingSignalSpecification specification) {
        this.specification = specification;
    }

    public ProcessingSignalType getProcessingSignalType() {
        return processingSignalType;
    }

    public void setProcessingSignalType(ProcessingSignalType processingSignalType) {
        this.processingSignalType = processingSignalType;
    }

    public TransmissionSignalType getTransmissionSignalType() {
        return transmissionSignalType;
    }

    public void setTransmissionSignalType(TransmissionSignalType transmissionSignalType) {
        this.transmissionSignalType = transmissionSignalType;
    }

    public SignalRelType getChildSignalRelType() {
        return childSignalRelType;
    }

    public void setChildSignalRelType(SignalRelType childSignalRelType) {
        this.childSignalRelType = childSignalRelType;
    }

    public RateCode getRateCode() {
        return rateCode;
    }

    public void setRateCode(RateCode rateCode) {
        this.rateCode = rateCode;
    }

    public SignalTerminationPoint getParentSignalTP() {
        return parentSignalTP;
    }

    public void setParentSignalTP(SignalTerminationPoint parentSignalTP) {
        // Changes only this side: the signal termination point keeps no list of processing signals
        // here.
        this.parentSignalTP = parentSignalTP;
    }

    public ProcessingSignal getParentProcessingSignal() {
        return parentProcessingSignal;
    }

    public void setParentProcessingSignal(ProcessingSignal parentProcessingSignal) {
        // The old parent's childProcessingSignals still holds this signal in memory until reloaded
        // or edited by the caller.
        this.parentProcessingSignal = parentProcessingSignal;
    }

    public List<ProcessingSignal> getChildProcessingSignals() {
        // Returns the managed list itself with no setter, so changes to it are made on the
        // returned object.
        return childProcessingSignals;
    }

    public List<ConnectionTerminationPoint> getChildCTPs() {
        return childCTPs;
    }
}
