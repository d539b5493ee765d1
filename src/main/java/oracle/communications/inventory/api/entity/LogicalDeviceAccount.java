/*
 * Persists an account held on a logical device. It stores the account's specification, lifecycle
 * states, validity period, access-control fields, configuration versions, characteristics and
 * group references. Most members are plain field accessors. The logic sits in a few derived
 * values: display text built from id and name, sharability taken from the specification, a
 * validity period that is recreated when null, and a configuration list that is turned into an
 * ArrayList on read and can be sorted newest first. The current assignment is held only in memory
 * and is never stored.
 */
package oracle.communications.inventory.api.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import oracle.communications.inventory.api.AccessControlled;
import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A logical device account: an account held on a logical device, with its configurations and
 * characteristics.
 */
@Entity
public class LogicalDeviceAccount extends PersistentImpl implements LogicalResource, ConsumableResource, Configurable,
        ConfigurationReferenceEnabled, CharacteristicExtensible<LDAccountCharacteristic>, GroupEnabled, LifeCycleManaged,
        AccessControlled {

    private String id;

    private String name;

    /**
     * The column allows up to 4000 characters, and setDescription does not check the length, so it
     * is left to the database to handle longer text.
     */
    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private LogicalDeviceAccountSpecification specification;

    /**
     * Stored as the constant's name. setAdminState accepts the wider AdminStateEnum but casts it,
     * so only InventoryState values can be set.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Initialised so that a new account already has a period. Its two columns are also mapped by
     * startDate and endDate below.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The columns of validFor once more, read only, for JPQL (o.startDate, o.endDate). */
    @Column(name = "STARTDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    /**
     * Like startDate, this holds the stored value only after a read. Changing the period through
     * validFor does not update this field in memory.
     */
    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    private String owner;

    private String partition;

    private String permissions;

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    /**
     * Inverse side of the link: the logicalDeviceAccount field of each version owns the column, so
     * adding a version to this list alone stores nothing.
     */
    @OneToMany(mappedBy = "logicalDeviceAccount")
    private List<LDAccountConfigurationVersion> configurations = new InvArrayList<LDAccountConfigurationVersion>();

    /**
     * Linked through the CHAROWNER column of the characteristic rows. Every operation on the
     * account cascades to them, and orphan removal deletes a characteristic once it is taken out
     * of this set.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<LDAccountCharacteristic> characteristics = new InvHashSet<LDAccountCharacteristic>();

    /**
     * Inverse side as well: each group reference's logicalDeviceAccount field holds the stored
     * link.
     */
    @OneToMany(mappedBy = "logicalDeviceAccount")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /**
     * Not persisted. It lives only on this instance and stays null after the account is read from
     * the store until it is set again.
     */
    @Transient
    private Assignment currentAssignment;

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
        // Example: id "A1" and name "Main" give "A1 Main". A null id gives the name alone, a null
        // name gives the id alone, and both null give null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public String getEntityDescription() {
        return getDisplayInfo();
    }

    public LogicalDeviceAccountSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(LogicalDeviceAccountSpecification specification) {
        this.specification = specification;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Throws ClassCastException for an AdminStateEnum that is not an InventoryState; null is
        // stored as null.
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
        // Recreates the period when setValidFor(null) left none, so this getter never returns
        // null.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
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

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    public void setLogicalDevice(LogicalDevice logicalDevice) {
        this.logicalDevice = logicalDevice;
    }

    /** The versions as an ArrayList, the list type its readers cast to (also once read from the store). */
    public List<LDAccountConfigurationVersion> getConfigurations() {
        // When the field holds a list that is not an ArrayList, it is replaced by an ArrayList
        // copy. Later calls return that same instance, so changes made through it stay on the
        // account.
        if (!(configurations instanceof ArrayList)) {
            configurations = new ArrayList<LDAccountConfigurationVersion>(configurations);
        }
        return configurations;
    }

    /**
     * Sorts the configurations by version number, the latest first.
     */
    public void sortConfigurations() {
        // Sorts the field in place and skips the ArrayList conversion done by getConfigurations.
        // Example: version numbers 1, 3, 2 become 3, 2, 1.
        configurations.sort(Comparator.comparingInt(LDAccountConfigurationVersion::getVersionNumber).reversed());
    }

    public Set<LDAccountCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<LDAccountCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public LDAccountCharacteristic makeCharacteristicInstance() {
        // Only creates the characteristic through PersistenceHelper; it is not added to this
        // account's set.
        return PersistenceHelper.makeEntity(LDAccountCharacteristic.class);
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    public Assignment getCurrentAssignment() {
        return currentAssignment;
    }

    public void setCurrentAssignment(Assignment currentAssignment) {
        this.currentAssignment = currentAssignment;
    }

    public boolean isConsumableEntitySharable() {
        // False when no specification is set; otherwise the specification's
        // consumable-may-be-shared flag decides.
        return specification != null && specification.getConsumableMayBeShared();
    }

    public boolean doesConsumerAllowSharedConsumption() {
        // Mirrors isConsumableEntitySharable, so the account allows shared consumption exactly
        // when it may itself be shared.
        return isConsumableEntitySharable();
    }
}
