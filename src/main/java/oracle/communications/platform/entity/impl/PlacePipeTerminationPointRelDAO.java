package oracle.communications.platform.entity.impl;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlacePipeTerminationPointRel: those of every place relationship
 * and the related pipe termination point (the to entity), with the state of the place's
 * assignment to it.
 */
@MappedSuperclass
public abstract class PlacePipeTerminationPointRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "PIPETERMINATIONPOINT")
    private PipeTerminationPoint pipeTerminationPoint;

    /**
     * A relationship is assigned while it is in effect.
     */
    @Enumerated(EnumType.STRING)
    private AssignmentState adminState = AssignmentState.ASSIGNED;

    public PipeTerminationPoint getPipeTerminationPoint() {
        return pipeTerminationPoint;
    }

    public void setPipeTerminationPoint(PipeTerminationPoint pipeTerminationPoint) {
        this.pipeTerminationPoint = pipeTerminationPoint;
    }

    public Persistent getToEntity() {
        return pipeTerminationPoint;
    }

    public void setToEntity(Persistent toEntity) {
        pipeTerminationPoint = (PipeTerminationPoint) toEntity;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    public void setAdminState(AssignmentState adminState) {
        this.adminState = adminState;
    }
}
