/*
 * Persists the use of one pipe by a trail; both are Pipe entities, joined through the TRAIL and
 * PIPE columns. Two lists of join rows hang off it. TrailPipeRelPipeRel rows name the child pipes
 * of that pipe that the trail uses, and TrailPipeRelTrailPathRel rows place this relation on
 * TrailPath paths. Both lists are inverse sides, so links are written by setting trailPipeRel on
 * each row and appear in the lists once they are loaded in entityId order. The LifeCycleManaged
 * state, activity and validity period are kept on the relation itself.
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
 * The relation of a trail to a pipe that makes it up, with the channels of that pipe the trail
 * rides on and the paths of the trail the pipe belongs to.
 */
@Entity
public class TrailPipeRel extends PersistentImpl implements LifeCycleManaged {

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

    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    private String owner;

    /**
     * Mapped by TrailPipeRelPipeRel.trailPipeRel. A separate join entity fills trailPaths through
     * its own TRAILPIPEREL column, so the two lists never share rows.
     */
    @OneToMany(mappedBy = "trailPipeRel")
    @OrderBy("entityId")
    private List<TrailPipeRelPipeRel> childPipes = new InvArrayList<TrailPipeRelPipeRel>();

    @OneToMany(mappedBy = "trailPipeRel")
    @OrderBy("entityId")
    private List<TrailPipeRelTrailPathRel> trailPaths = new InvArrayList<TrailPipeRelTrailPathRel>();

    public Pipe getTrail() {
        return trail;
    }

    public void setTrail(Pipe trail) {
        this.trail = trail;
    }

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List<TrailPipeRelPipeRel> getChildPipes() {
        return childPipes;
    }

    /**
     * Replaces only the list reference; what is stored is still decided by each row's
     * trailPipeRel.
     */
    public void setChildPipes(List<TrailPipeRelPipeRel> childPipes) {
        this.childPipes = childPipes;
    }

    public List<TrailPipeRelTrailPathRel> getTrailPaths() {
        return trailPaths;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    /**
     * Casts to InventoryState, so any other AdminStateEnum type throws ClassCastException, while
     * null passes through.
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
        // A null field, for example after setValidFor(null), is replaced by a fresh TimePeriod, so
        // the getter never returns null.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }
}
