/*
 * Maps one row of the ACTIVITY table through JPA. The specification, type, project and checklist
 * are held as references, and the characteristic values are owned in a set. Before every insert
 * and update the persistence provider calls stampModification, which fills the audit fields; the
 * creation fields are written only on the first stamp. setProject keeps the project's activity
 * collection in step with this side, and getValidFor never returns null. The other accessors read
 * and write fields directly, with no checks.
 */
package oracle.communications.inventory.api.entity;

import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An activity: a piece of work of a project or a business interaction's workflow, of an
 * activity type, assigned to a user and planned between two dates. Its items (ActivityItem) name
 * the entities it changes. Its characteristic values are BusinessInteractionChar rows.
 */
@Entity
@Table(name = "ACTIVITY")
public class Activity extends PersistentImpl implements LifeCycleManaged, CharacteristicExtensible<BusinessInteractionChar> {

    private String name;

    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private ActivitySpecification specification;

    @ManyToOne
    @JoinColumn(name = "ACTIVITYTYPE")
    private ActivityType activityType;

    /**
     * Stored by constant name, so renaming an ActivityState constant leaves stored rows holding a
     * name that no longer matches any constant.
     */
    @Enumerated(EnumType.STRING)
    private ActivityState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    /**
     * Written with its full package name because its simple name clashes with this class; it is
     * also stored by constant name.
     */
    @Enumerated(EnumType.STRING)
    private oracle.communications.inventory.api.Activity activity;

    /**
     * Starts as an empty period, so callers can fill in its dates in place.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /**
     * Planned dates; the actual dates below are separate fields, and none of the four is checked
     * against the others.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date activityStartDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date activityEndDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date actualStartDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date actualEndDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date assignedDate;

    private String assignedTo;

    /**
     * No range is enforced; any int, negative or above 100, is stored as given.
     */
    private int percentComplete;

    @Column(length = 4000)
    private String failedReason;

    /**
     * This side owns the link through the PROJECT column; setProject also updates the project's
     * own collection.
     */
    @ManyToOne
    @JoinColumn(name = "PROJECT")
    private Project project;

    @OneToOne
    @JoinColumn(name = "CHECKLIST")
    private CheckList checkList;

    /**
     * Cascade covers every operation and orphan removal is on, so a value taken out of this set is
     * deleted at the next flush. Eager fetch loads all values together with the activity.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private Set<BusinessInteractionChar> characteristics = new InvHashSet<BusinessInteractionChar>();

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    private String createdUser;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    private String lastModifiedUser;

    /**
     * Records who created and last changed the activity, and when.
     */
    @PrePersist
    @PreUpdate
    void stampModification() {
        // On the first save, the creation and last-modified times come from this one Date, so they
        // match exactly.
        lastModifiedDate = new Date();
        lastModifiedUser = BusinessInteractionUtils.getUserName();
        // createdDate is null only before the first stamp, so the creation fields are written once
        // and later updates leave them unchanged.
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ActivitySpecification getSpecification() {
        return specification;
    }

    public void setSpecification(ActivitySpecification specification) {
        this.specification = specification;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public ActivityState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Only an ActivityState may be passed. Any other AdminStateEnum, such as an
        // AssignmentState, fails the cast with ClassCastException; null passes the cast and clears
        // the state.
        this.adminState = (ActivityState) adminState;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    public oracle.communications.inventory.api.Activity getActivity() {
        return activity;
    }

    public void setActivity(oracle.communications.inventory.api.Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the live validity period.
     */
    public TimePeriod getValidFor() {
        // Recreates an empty period after setValidFor(null), so callers can always write into the
        // result.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public Date getActivityStartDate() {
        return activityStartDate;
    }

    public void setActivityStartDate(Date activityStartDate) {
        this.activityStartDate = activityStartDate;
    }

    public Date getActivityEndDate() {
        return activityEndDate;
    }

    public void setActivityEndDate(Date activityEndDate) {
        this.activityEndDate = activityEndDate;
    }

    public Date getActualStartDate() {
        return actualStartDate;
    }

    public void setActualStartDate(Date actualStartDate) {
        this.actualStartDate = actualStartDate;
    }

    public Date getActualEndDate() {
        return actualEndDate;
    }

    public void setActualEndDate(Date actualEndDate) {
        this.actualEndDate = actualEndDate;
    }

    public Date getAssignedDate() {
        return assignedDate;
    }

    public void setAssignedDate(Date assignedDate) {
        this.assignedDate = assignedDate;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public Project getProject() {
        return project;
    }

    /**
     * Sets the project; the activities of the old and the new project follow.
     */
    public void setProject(Project project) {
        // The old project is detached before the field changes. Passing the same project removes
        // this activity and adds it back; passing null only detaches it.
        if (this.project != null) {
            this.project.getActivities().remove(this);
        }
        this.project = project;
        if (project != null) {
            project.getActivities().add(this);
        }
    }

    public CheckList getCheckList() {
        return checkList;
    }

    public void setCheckList(CheckList checkList) {
        this.checkList = checkList;
    }

    /**
     * Returns the mapped set itself, so adding or removing values here changes what is persisted.
     */
    public Set<BusinessInteractionChar> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<BusinessInteractionChar> characteristics) {
        this.characteristics = characteristics;
    }

    public BusinessInteractionChar makeCharacteristicInstance() {
        // The new value is empty and is not added to characteristics; the cascade stores it only
        // once a caller adds it to that set.
        return new BusinessInteractionChar();
    }
}
