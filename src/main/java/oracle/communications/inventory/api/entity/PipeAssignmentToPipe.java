package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumptionController;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a pipe (a facility or a channel) to another pipe that rides on it (field
 * pipeConsumer), with the capacity the rider consumes and its versions per business interaction.
 */
@Entity
public class PipeAssignmentToPipe extends PipeAssignment implements CapacityConsumptionController {

    @ManyToOne
    @JoinColumn(name = "PIPECONSUMER")
    private Pipe pipeConsumer;

    @OneToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "CAPACITYCONSUMPTION")
    private PipeCapacityConsumption capacityConsumption;

    @OneToMany(mappedBy = "masterVersion")
    private Set<PipeAssignmentToPipeVersion> versions = new InvHashSet<PipeAssignmentToPipeVersion>();

    public Pipe getPipeConsumer() {
        return pipeConsumer;
    }

    public void setPipeConsumer(Pipe pipeConsumer) {
        this.pipeConsumer = pipeConsumer;
    }

    public Pipe getConsumer() {
        return pipeConsumer;
    }

    public void setConsumer(Persistent consumer) {
        pipeConsumer = (Pipe) consumer;
    }

    public PipeCapacityConsumption getCapacityConsumption() {
        return capacityConsumption;
    }

    public void setCapacityConsumption(PipeCapacityConsumption capacityConsumption) {
        this.capacityConsumption = capacityConsumption;
    }

    public void setCapacityConsumption(CapacityConsumption capacityConsumption) {
        this.capacityConsumption = (PipeCapacityConsumption) capacityConsumption;
    }

    /**
     * Returns the versions of the assignment: a set of PipeAssignmentToPipeVersion.
     */
    @SuppressWarnings("rawtypes")
    public Set getVersions() {
        return versions;
    }

    /**
     * Copies the state of the assignment into the version.
     */
    public void copyToVersionObject(Version version) {
        PipeAssignmentToPipeVersion v = (PipeAssignmentToPipeVersion) version;
        v.setAdminState(getAdminState());
        v.setMasterVersion(this);
    }
}
