package oracle.communications.platform.entity.impl;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityItemAction;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent state of an activity item: the entity an activity changes, kept as its simple
 * class name (CHANGEDENTITYCLASS) and entity id (CHANGEDENTITYREF), the activity it belongs to
 * (PARENTACTIVITY) and, for impacted items, the item it derives from (PARENTITEM).
 */
@MappedSuperclass
public abstract class ActivityItemDAO extends PersistentImpl implements LifeCycleManaged {

    @ManyToOne
    @JoinColumn(name = "PARENTACTIVITY")
    private oracle.communications.inventory.api.entity.Activity parentActivity;

    @ManyToOne
    @JoinColumn(name = "PARENTITEM")
    private ActivityItem parentItem;

    @OneToMany(mappedBy = "parentItem")
    private List<ActivityItem> childItems = new InvArrayList<ActivityItem>();

    private String changedEntityClass;

    private long changedEntityRef;

    @Transient
    private transient Persistent changedEntity;

    private String changedEntityIdentifier;

    @ManyToOne
    @JoinColumn(name = "ACTION")
    private ActivityItemAction action;

    @Enumerated(EnumType.STRING)
    private ActivityState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @Column(length = 4000)
    private String failedReason;

    public oracle.communications.inventory.api.entity.Activity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(oracle.communications.inventory.api.entity.Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public ActivityItem getParentItem() {
        return parentItem;
    }

    /**
     * Sets the item this one derives from.
     *
     * @param addToParent true to add this item to the child items of the parent as well
     */
    public void setParentItem(ActivityItem parentItem, boolean addToParent) {
        this.parentItem = parentItem;
        if (addToParent && parentItem != null) {
            parentItem.getChildItems().add((ActivityItem) this);
        }
    }

    public List<ActivityItem> getChildItems() {
        return childItems;
    }

    /**
     * Returns the changed entity, read by its class name and id the first time.
     */
    public Persistent getChangedEntity() {
        if (changedEntity == null) {
            changedEntity = BusinessInteractionItemDAO.findEntity(changedEntityClass, changedEntityRef);
        }
        return changedEntity;
    }

    public void setChangedEntity(Persistent changedEntity) {
        this.changedEntity = changedEntity;
        this.changedEntityClass = changedEntity == null ? null : changedEntity.getClass().getSimpleName();
        this.changedEntityRef = changedEntity == null ? 0 : changedEntity.getEntityId();
    }

    /**
     * Checks whether the item's changed entity is the given one (same class and entity id).
     */
    public boolean changedEntityReferences(Persistent entity) {
        return entity != null && entity.getEntityId() == changedEntityRef
                && entity.getClass().getSimpleName().equals(changedEntityClass);
    }

    public String getChangedEntityIdentifier() {
        return changedEntityIdentifier;
    }

    public void setChangedEntityIdentifier(String changedEntityIdentifier) {
        this.changedEntityIdentifier = changedEntityIdentifier;
    }

    public ActivityItemAction getAction() {
        return action;
    }

    public void setAction(ActivityItemAction action) {
        this.action = action;
    }

    public ActivityState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        this.adminState = (ActivityState) adminState;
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

    /**
     * Returns the live validity period.
     */
    public TimePeriod getValidFor() {
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    /**
     * Reads the item again from the database into the current persistence context and returns
     * that instance.
     */
    public Persistent refresh() {
        Persistent current = connect();
        EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
        if (em.contains(current)) {
            em.refresh(current);
        }
        return current;
    }
}
