/*
 * Maps a project row in PROJECT with its specification, administrative, object and activity
 * states, an embedded validity period, a due date, a completed-activity count, and the activities
 * and business interactions that point back to it. A lifecycle callback fills the audit fields
 * before each insert and update. refresh reloads the project only when the current persistence
 * context manages it.
 */
package oracle.communications.inventory.api.entity;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A project: groups activities and business interactions, from its start (start date of its
 * validity period) to its completion (end date).
 */
@Entity
@Table(name = "PROJECT")
public class Project extends PersistentImpl implements LifeCycleManaged {

    private String name;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private ProjectSpecification specification;

    /**
     * Written as a constant name; setAdminState accepts only ProjectState values.
     */
    @Enumerated(EnumType.STRING)
    private ProjectState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    /**
     * This is the imported state enum oracle.communications.inventory.api.Activity, not the entity
     * of the same simple name held in activities.
     */
    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The columns of validFor once more, read only, for queries (o.startDate, o.endDate). */
    @Column(name = "STARTDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    /**
     * Because the column is neither inserted nor updated here, this value reflects validFor only
     * as last read from the database, not in-memory changes made since.
     */
    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dueDate;

    /**
     * Holds whatever callers set; nothing here derives it from the activities list.
     */
    private int completedActivityCount;

    /**
     * The name is fully qualified because the simple name Activity already means the state enum.
     * Each activity's project field owns the link.
     */
    @OneToMany(mappedBy = "project")
    private List<oracle.communications.inventory.api.entity.Activity> activities =
            new InvArrayList<oracle.communications.inventory.api.entity.Activity>();

    /**
     * Inverse side: each business interaction's project field owns the foreign key.
     */
    @OneToMany(mappedBy = "project")
    private List<BusinessInteraction> businessInteractions = new InvArrayList<BusinessInteraction>();

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    private String createdUser;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    private String lastModifiedUser;

    /**
     * Records who created and last changed the project, and when.
     */
    @PrePersist
    @PreUpdate
    void stampModification() {
        // The callback runs on both insert and update, so every save renews the modified date and
        // user.
        lastModifiedDate = new Date();
        lastModifiedUser = BusinessInteractionUtils.getUserName();
        // createdDate is null only before the first save, so the creator fields are written once
        // and equal that first stamp. Later updates leave them unchanged.
        if (createdDate == null) {
            createdDate = lastModifiedDate;
            createdUser = lastModifiedUser;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProjectSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(ProjectSpecification specification) {
        this.specification = specification;
    }

    public ProjectState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // The cast throws ClassCastException unless a ProjectState, or null, is passed.
        this.adminState = (ProjectState) adminState;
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
        // After setValidFor(null), the getter puts a new empty period in place and returns it
        // instead of null.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public int getCompletedActivityCount() {
        return completedActivityCount;
    }

    public void setCompletedActivityCount(int completedActivityCount) {
        this.completedActivityCount = completedActivityCount;
    }

    public List<oracle.communications.inventory.api.entity.Activity> getActivities() {
        return activities;
    }

    public List<BusinessInteraction> getBusinessInteractions() {
        return businessInteractions;
    }

    /**
     * Reads the project again from the database into the current persistence context and
     * returns that instance.
     */
    public Persistent refresh() {
        // The reload acts on the object connect() returns, so callers should keep and use the
        // return value.
        Persistent current = connect();
        EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
        // EntityManager.refresh throws IllegalArgumentException for an instance the context does
        // not manage, so such an instance is returned without being reloaded.
        if (em.contains(current)) {
            em.refresh(current);
        }
        return current;
    }
}
