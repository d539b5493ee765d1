package oracle.communications.platform.entity.impl;

import java.util.Collections;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Hardware;
import oracle.communications.inventory.api.entity.common.PhysicalResource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManagerInternal;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields shared by the hardware entities (equipment, equipment holders, physical
 * devices, physical ports and physical connectors): identity, serial number, access fields,
 * states, validity and the current assignment (all of them are consumable resources). Each entity
 * adds its own specification. JPQL names the dates of validFor directly (o.startDate, o.endDate)
 * through the entities' customizer InventoryGroup.ValidForQueryKeys. Hardware keeps no version
 * objects: it keeps its values itself, whatever the business interaction.
 */
@MappedSuperclass
public abstract class HardwareDAO extends PersistentImpl implements PhysicalResource, ConsumableResource, Hardware,
        LifeCycleManaged, Versioned, TopologyObject {

    public static final EntityField _id = new EntityField("id");
    public static final EntityField _specification = new EntityField("specification");

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    private String serialNumber;

    private String nativeEMSName;

    private boolean noSpec;

    private String partition;

    private String owner;

    private String permissions;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The entity id of the current assignment (column CURRENTASSIGNMENT, which native SQL updates). */
    private Long currentAssignment;

    @Transient
    private transient Assignment currentAssignmentObject;

    @Transient
    private transient Version versionObject;

    @Transient
    private transient boolean ignoreVersion;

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

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getNativeEMSName() {
        return nativeEMSName;
    }

    public void setNativeEMSName(String nativeEMSName) {
        this.nativeEMSName = nativeEMSName;
    }

    public boolean getNoSpec() {
        return noSpec;
    }

    public void setNoSpec(boolean noSpec) {
        this.noSpec = noSpec;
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
     * Returns the current assignment of the entity, read by its id as the assignment class that
     * the type registry's consumer data gives for the entity's type; null when it has none.
     */
    public Assignment getCurrentAssignment() {
        if (currentAssignment != null && (currentAssignmentObject == null
                || !currentAssignment.equals(currentAssignmentObject.getEntityId()))) {
            currentAssignmentObject = null;
            ConsumerData data = (ConsumerData) PersistenceHelper.getTypeRegistry().getConsumerMap()
                    .get(getEntityType());
            if (data != null) {
                currentAssignmentObject = (Assignment) ((PersistenceManagerInternal) PersistenceHelper
                        .makePersistenceManager()).getObjectById(data.getAssignmentClass(), currentAssignment);
            }
        }
        return currentAssignmentObject;
    }

    public void setCurrentAssignment(Assignment assignment) {
        currentAssignmentObject = assignment;
        currentAssignment = assignment == null ? null : assignment.getEntityId();
    }

    /**
     * Hardware is consumed by one consumer at a time unless its specification allows sharing.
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

    /**
     * Returns the version object in use (set by setVersionObject), or null.
     */
    public Version getVersionObject() {
        return versionObject;
    }

    public void setVersionObject(Version versionObject) {
        this.versionObject = versionObject;
    }

    public Version getCurrentVersionObject() {
        return versionObject;
    }

    public Version getNonTransientVersionObject() {
        return versionObject == null || ((Persistent) versionObject).isTransient() ? null : versionObject;
    }

    @SuppressWarnings("rawtypes")
    public Set getVersions() {
        return Collections.emptySet();
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    /**
     * Forgets the version object in use when it has been removed.
     */
    public void setVersionRemoved(boolean versionRemoved) {
        if (versionRemoved) {
            versionObject = null;
        }
    }

    public void copyToVersionObject(Version version) {
    }
}
