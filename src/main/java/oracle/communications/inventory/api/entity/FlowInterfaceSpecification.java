package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A specification of flow interfaces: the termination type, the technology and whether its
 * interfaces terminate a packet rider (the three keys the interface creator looks it up by).
 */
@Entity
public class FlowInterfaceSpecification extends DeviceInterfaceSpecification {

    @Enumerated(EnumType.STRING)
    private TerminationType terminationType;

    @ManyToOne
    @JoinColumn(name = "TECHNOLOGY")
    private Technology technology;

    private boolean terminatesPacketRider;

    public TerminationType getTerminationType() {
        return terminationType;
    }

    public void setTerminationType(TerminationType terminationType) {
        this.terminationType = terminationType;
    }

    public Technology getTechnology() {
        return technology;
    }

    public void setTechnology(Technology technology) {
        this.technology = technology;
    }

    public boolean getTerminatesPacketRider() {
        return terminatesPacketRider;
    }

    public void setTerminatesPacketRider(boolean terminatesPacketRider) {
        this.terminatesPacketRider = terminatesPacketRider;
    }
}
