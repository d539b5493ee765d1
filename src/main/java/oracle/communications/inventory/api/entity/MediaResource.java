/*
 * Defines the abstract root entity for media resources. Subclasses such as MediaStream keep their
 * own columns in joined tables. The root holds the identity, the specification, the lifecycle
 * states, the validity period and an owned set of characteristics. The version-related members
 * implement the versioning interfaces without storing anything. The version object and the ignore
 * flag are transient, getVersions always returns an empty set, and copyToVersionObject does
 * nothing. Characteristics cascade with their owner, so saving or deleting the resource saves or
 * deletes them too.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A media resource: the root of the media resources (media streams), with its specification,
 * states and characteristics. The logical devices that control it are related to it through
 * MediaResourceLogicalDeviceRel. It keeps no version rows (the model has no version type for
 * it): a business interaction changes it directly.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public abstract class MediaResource extends PersistentImpl implements LogicalResource, ConsumableResource, LifeCycleManaged,
        BusinessInteractionEnabled, ConfigurationReferenceEnabled, CharacteristicExtensible<MediaResourceCharacteristic> {

    /**
     * The field names the "id" attribute for query building.
     */
    public static final EntityField _id = new EntityField("id");

    private String id;

    private String name;

    /**
     * Descriptions longer than 4000 characters do not fit the column.
     */
    @Column(length = 4000)
    private String description;

    private String owner;

    private String partition;

    private String permissions;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private Specification specification;

    /**
     * The states are stored by constant name; adminState accepts only InventoryState values.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /**
     * The transient fields are not persisted, so they are empty again after the entity is
     * reloaded.
     */
    @Transient
    private Assignment currentAssignment;

    @Transient
    private Version versionObject;

    @Transient
    private boolean ignoreVersion;

    /**
     * ALL cascades persist and remove to the characteristics. orphanRemoval deletes a
     * characteristic's row once it is taken out of this set. CHAROWNER is the column on the
     * characteristic table that points back here.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<MediaResourceCharacteristic> characteristics = new InvHashSet<MediaResourceCharacteristic>();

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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the id followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        // The display text combines the id and name. For example, id "MS-1" and name "Main" give
        // "MS-1 Main", and id null with name "Main" gives "Main". When both are null the result is
        // null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public Specification getSpecification() {
        return specification;
    }

    public void setSpecification(Specification specification) {
        this.specification = specification;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Any AdminStateEnum that is not an InventoryState throws ClassCastException.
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
        // A null period is replaced lazily, so callers never receive null.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public String getEntityDescription() {
        return getDisplayInfo();
    }

    public Assignment getCurrentAssignment() {
        return currentAssignment;
    }

    public void setCurrentAssignment(Assignment currentAssignment) {
        this.currentAssignment = currentAssignment;
    }

    public boolean isConsumableEntitySharable() {
        // Without a specification the resource counts as not sharable.
        return specification != null && specification.getConsumableMayBeShared();
    }

    public Version getVersionObject() {
        // While ignoreVersion is set, the version object is hidden, though it stays stored in the
        // field.
        return ignoreVersion ? null : versionObject;
    }

    public void setVersionObject(Version version) {
        this.versionObject = version;
    }

    public Version getCurrentVersionObject() {
        return getVersionObject();
    }

    public Version getNonTransientVersionObject() {
        Version v = getVersionObject();
        // The version counts only once it is persisted, that is, when isTransient is false; it
        // must also implement Persistent for the cast to work.
        return v != null && !((Persistent) v).isTransient() ? v : null;
    }

    /**
     * Returns the versions of the resource: none, as the model keeps no version rows for it.
     */
    @SuppressWarnings("rawtypes")
    public Set getVersions() {
        // A new empty set is made on each call, so adding to it changes nothing on the resource.
        return new InvHashSet<Version>();
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    public void setVersionRemoved(boolean versionRemoved) {
        // Passing false leaves the current version object in place.
        if (versionRemoved) {
            versionObject = null;
        }
    }

    /**
     * Nothing to copy: the resource has no version type of its own.
     */
    public void copyToVersionObject(Version version) {
    }

    /**
     * The live set is returned, so removing an element deletes that characteristic's row under
     * orphanRemoval.
     */
    public Set<MediaResourceCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<MediaResourceCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public MediaResourceCharacteristic makeCharacteristicInstance() {
        // The new characteristic is created but not added to the set; the caller must add it for
        // it to be saved with this resource.
        return PersistenceHelper.makeEntity(MediaResourceCharacteristic.class);
    }
}
