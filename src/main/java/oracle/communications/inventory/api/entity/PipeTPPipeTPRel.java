/*
 * Links a child pipe termination point to a parent one with a PipeTPRelType, and carries its own
 * life-cycle data: admin state, object state, activity and validity period. Two optional
 * references, originating and terminating, point to a PipeConfigurationVersion. They are the
 * owning side of that version's originatingTPs and terminatingTPs lists, so those lists are filled
 * from these columns when the version is read. Setting them does not change the version's lists in
 * memory.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relation of a child termination point to a parent one (mapped to it or enabled by it).
 * A relation that a pipe configuration version keeps as one of its originating or terminating
 * termination points refers to that version.
 */
@Entity
public class PipeTPPipeTPRel extends PersistentImpl implements LifeCycleManaged {

    /**
     * Stored by enum name; setAdminState casts to InventoryState, so only that type or null may be
     * passed.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Initialized so that a new relation has a period at once; getValidFor re-creates it if it has
     * become null.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();


    /**
     * Many-to-one, so one termination point can be the parent in many relations.
     */
    @ManyToOne
    @JoinColumn(name = "PARENTPIPETERMINATIONPOINT")
    private PipeTerminationPoint parentPipeTerminationPoint;

    @ManyToOne
    @JoinColumn(name = "CHILDPIPETERMINATIONPOINT")
    private PipeTerminationPoint childPipeTerminationPoint;

    @Enumerated(EnumType.STRING)
    private PipeTPRelType relType;

    /**
     * Owning side of PipeConfigurationVersion.originatingTPs. That list is not cascaded, so this
     * relation must be persisted itself for the link to be stored.
     */
    @ManyToOne
    @JoinColumn(name = "ORIGINATING")
    private PipeConfigurationVersion originating;

    /**
     * Owning side of PipeConfigurationVersion.terminatingTPs, with the same rule: the relation is
     * persisted on its own.
     */
    @ManyToOne
    @JoinColumn(name = "TERMINATING")
    private PipeConfigurationVersion terminating;

    public PipeTerminationPoint getParentPipeTerminationPoint() {
        return parentPipeTerminationPoint;
    }

    public void setParentPipeTerminationPoint(PipeTerminationPoint parentPipeTerminationPoint) {
        this.parentPipeTerminationPoint = parentPipeTerminationPoint;
    }

    public PipeTerminationPoint getChildPipeTerminationPoint() {
        return childPipeTerminationPoint;
    }

    public void setChildPipeTerminationPoint(PipeTerminationPoint childPipeTerminationPoint) {
        this.childPipeTerminationPoint = childPipeTerminationPoint;
    }

    public PipeTPRelType getRelType() {
        return relType;
    }

    public void setRelType(PipeTPRelType relType) {
        this.relType = relType;
    }

    public PipeConfigurationVersion getOriginating() {
        return originating;
    }

    public void setOriginating(PipeConfigurationVersion originating) {
        // Does not add this relation to originating.getOriginatingTPs(); the version's list shows
        // it only once it is read again or the caller adds it.
        this.originating = originating;
    }

    public PipeConfigurationVersion getTerminating() {
        return terminating;
    }

    public void setTerminating(PipeConfigurationVersion terminating) {
        // As with setOriginating, the version's terminatingTPs list is not updated here.
        this.terminating = terminating;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Only an InventoryState or null fits; any other AdminStateEnum makes the cast throw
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
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }
}
