package oracle.communications.platform.entity.impl;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of PipePipeTPRel: the pipe, the termination point, the kind of the
 * relation, its states and the directionalities that name the termination point.
 */
@MappedSuperclass
public abstract class PipePipeTPRelBaseDAO extends PersistentImpl implements LifeCycleManaged {

    /** A pipe related while it is being built is stored with the relation. */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    @ManyToOne
    @JoinColumn(name = "PIPETERMINATIONPOINT")
    private PipeTerminationPoint pipeTerminationPoint;

    @Enumerated(EnumType.STRING)
    private PipePipeTPRelType pipePipeTPRelType;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @OneToMany(mappedBy = "pipePipeTPRel")
    private Set<PipeDirectionalityPipePipeTPRelRel> pipeDirectionalities =
            new InvHashSet<PipeDirectionalityPipePipeTPRelRel>();

    public Pipe getPipe() {
        return pipe;
    }

    /** Sets the pipe; a stored relation also joins the pipe's termination point relations. */
    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
        if (pipe != null && !isTransient() && !pipe.getPipeTerminationPoints().contains(this)) {
            pipe.getPipeTerminationPoints().add((PipePipeTPRel) this);
        }
    }

    public PipeTerminationPoint getPipeTerminationPoint() {
        return pipeTerminationPoint;
    }

    public void setPipeTerminationPoint(PipeTerminationPoint pipeTerminationPoint) {
        setPipeTerminationPoint(pipeTerminationPoint, true);
    }

    /**
     * Sets the termination point; with updateRelations the relation also leaves the pipes of the
     * old termination point and joins those of the new one, else those sets are left as they are
     * (a termination point shared by several segments).
     */
    public void setPipeTerminationPoint(PipeTerminationPoint pipeTerminationPoint, boolean updateRelations) {
        if (updateRelations && this.pipeTerminationPoint != null) {
            this.pipeTerminationPoint.getPipes().remove(this);
        }
        this.pipeTerminationPoint = pipeTerminationPoint;
        if (updateRelations && pipeTerminationPoint != null) {
            pipeTerminationPoint.getPipes().add((PipePipeTPRel) this);
        }
    }

    public PipePipeTPRelType getPipePipeTPRelType() {
        return pipePipeTPRelType;
    }

    public void setPipePipeTPRelType(PipePipeTPRelType pipePipeTPRelType) {
        this.pipePipeTPRelType = pipePipeTPRelType;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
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
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    /**
     * Returns the directionalities of the pipe that name this termination point as source or sink.
     */
    public Set<PipeDirectionalityPipePipeTPRelRel> getPipeDirectionalities() {
        return pipeDirectionalities;
    }
}
