/*
 * Join entity that places one TrailPipeRel on one TrailPath. It owns the TRAILPIPEREL and
 * TRAILPATH foreign keys behind TrailPipeRel.getTrailPaths() and TrailPath.getPipeSegments(), so
 * both setters must be called for the row to show up in both lists once they are loaded. It keeps
 * its own admin state, object state, activity and validity period, apart from those of the
 * TrailPipeRel it points to.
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
 * Places a pipe of a trail (its trail pipe relation) on one path of the trail.
 */
@Entity
public class TrailPipeRelTrailPathRel extends PersistentImpl implements LifeCycleManaged {

    /**
     * All three enums are stored by constant name, so renaming a constant leaves existing rows
     * unmatched.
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
    @JoinColumn(name = "TRAILPIPEREL")
    private TrailPipeRel trailPipeRel;

    @ManyToOne
    @JoinColumn(name = "TRAILPATH")
    private TrailPath trailPath;

    public TrailPipeRel getTrailPipeRel() {
        return trailPipeRel;
    }

    public void setTrailPipeRel(TrailPipeRel trailPipeRel) {
        this.trailPipeRel = trailPipeRel;
    }

    public TrailPath getTrailPath() {
        return trailPath;
    }

    public void setTrailPath(TrailPath trailPath) {
        this.trailPath = trailPath;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    /**
     * Only an InventoryState or null is accepted; any other AdminStateEnum throws
     * ClassCastException at the cast.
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
        // Recreates an empty TimePeriod when the field is null, so callers can change the returned
        // period without checking for null.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }
}
