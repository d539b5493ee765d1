package oracle.communications.platform.entity.impl;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManagerInternal;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields shared by the number and address entities (telephone numbers, IP
 * addresses, network address blocks, flow identifiers and custom network addresses): identity,
 * access fields, external identity, states and validity. Each entity adds its specification and
 * its current assignment, whose column CURRENTASSIGNMENT native SQL updates in the entity's own
 * table; the helpers below read and keep that assignment.
 */
@MappedSuperclass
public abstract class AddressResourceDAO extends PersistentImpl
        implements LogicalResource, ConsumableResource, ConfigurationReferenceEnabled, LifeCycleManaged {

    public static final EntityField _id = new EntityField("id");
    public static final EntityField _specification = new EntityField("specification");

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    private String partition;

    private String owner;

    private String permissions;

    private String externalManagementDomain;

    private String externalName;

    private String externalObjectId;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The columns of validFor once more, read only, for JPQL (o.startDate, o.endDate). */
    @Column(name = "STARTDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    @Transient
    private transient Assignment currentAssignmentObject;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * Returns the id followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getExternalManagementDomain() {
        return externalManagementDomain;
    }

    public void setExternalManagementDomain(String externalManagementDomain) {
        this.externalManagementDomain = externalManagementDomain;
    }

    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public String getExternalObjectId() {
        return externalObjectId;
    }

    public void setExternalObjectId(String externalObjectId) {
        this.externalObjectId = externalObjectId;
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
     * Returns the assignment with the given entity id, read as the assignment class that the type
     * registry's consumer data gives for the entity's type; null for no id.
     */
    protected Assignment readAssignment(Long assignmentId) {
        if (assignmentId != null && (currentAssignmentObject == null
                || !assignmentId.equals(currentAssignmentObject.getEntityId()))) {
            currentAssignmentObject = null;
            ConsumerData data = (ConsumerData) PersistenceHelper.getTypeRegistry().getConsumerMap()
                    .get(getEntityType());
            if (data != null && data.getAssignmentClass() != null) {
                currentAssignmentObject = (Assignment) ((PersistenceManagerInternal) PersistenceHelper
                        .makePersistenceManager()).getObjectById(data.getAssignmentClass(), assignmentId);
            }
        }
        return currentAssignmentObject;
    }

    /**
     * Keeps the given assignment as the current one and returns its entity id (null for none).
     */
    protected Long keepAssignment(Assignment assignment) {
        currentAssignmentObject = assignment;
        return assignment == null ? null : assignment.getEntityId();
    }

    /**
     * The entity is consumed by one consumer at a time unless its specification allows sharing.
     */
    public boolean isConsumableEntitySharable() {
        return getSpecification() != null && getSpecification().getConsumableMayBeShared();
    }

    /**
     * Returns the kind of entity followed by its display information.
     */
    public String getEntityDescription() {
        return getClass().getSimpleName() + " " + getDisplayInfo();
    }
}
