/*
 * Persists one path of a trail, where the trail is a Pipe. It reaches the pipes on that path
 * through TrailPipeRelTrailPathRel join rows, and each of those rows also points to a
 * TrailPipeRel. It carries the LifeCycleManaged data as well: admin state, object state, activity
 * and a validity period.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * One path of a trail: the pipe segments (trail pipe relations) that make it up.
 */
@Entity
public class TrailPath extends PersistentImpl implements LifeCycleManaged {

    /**
     * Stored by constant name (EnumType.STRING), like objectState and activity, so a renamed
     * constant no longer matches rows already written.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();


    @ManyToOne
    @JoinColumn(name = "TRAIL")
    private Pipe trail;

    /**
     * This is the inverse side of TrailPipeRelTrailPathRel.trailPath, so adding to this list alone
     * writes nothing; the row's trailPath must be set. The list is loaded in entityId order.
     */
    @OneToMany(mappedBy = "trailPath")
    @OrderBy("entityId")
    private List<TrailPipeRelTrailPathRel> pipeSegments = new InvArrayList<TrailPipeRelTrailPathRel>();

    public Pipe getTrail() {
        return trail;
    }

    public void setTrail(Pipe trail) {
        this.trail = trail;
    }

    public List<TrailPipeRelTrailPathRel> getPipeSegments() {
        return pipeSegments;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    /**
     * The argument must be an InventoryState or null; any other AdminStateEnum fails the cast with
     * a ClassCastException.
     */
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
        // Replaces a null field, for example after setValidFor(null), with an empty TimePeriod, so
        // this getter never returns null.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }
}
