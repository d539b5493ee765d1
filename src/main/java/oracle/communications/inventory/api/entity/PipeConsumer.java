/*
 * Abstract root of the entities that consume a pipe. It holds the pipe together with an assignment
 * state, object state, activity and validity period. JOINED inheritance gives each subclass its
 * own table joined to this one by key. The discriminator column, up to 64 characters, records
 * which subclass each row belongs to. getResource returns the same field as getPipe.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The root of the consumers of a pipe (its assignments): the pipe consumed, the state of the
 * consumption and its validity.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class PipeConsumer extends PersistentImpl implements Consumer {

    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    /**
     * Stored by enum name, so renaming an AssignmentState constant leaves rows already stored
     * unreadable, while reordering the constants has no effect.
     */
    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Initialized so that a new consumer has a period at once; getValidFor re-creates it if it has
     * become null.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    /**
     * The consumed resource: the pipe.
     */
    public Pipe getResource() {
        return pipe;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Only an AssignmentState or null fits; any other AdminStateEnum makes the cast throw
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
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }
}
