/*
 * Maps a logical device to the LOGICALDEVICE table together with its links: interfaces, parent and
 * child device relations, configuration versions, characteristics, roles, groups, places, network
 * nodes, a property location and a network entity code. Most collections are mapped by a field of
 * the other entity, so they are views here and changing what is stored means changing those rows;
 * characteristics are owned here through CHAROWNER and removed with the device. A transient slot
 * caches the business interaction version found by VersionDAO.ofContext unless ignoreVersion is
 * set, and the current and non-transient version getters both go through it.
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
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import oracle.communications.inventory.api.AccessControlled;
import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.LogicalMappingObject;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.entity.impl.LogicalDeviceDAO;
import oracle.communications.platform.entity.impl.VersionDAO;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * A logical device: a device as the network sees it (a router, a switch), with its interfaces,
 * its child devices, its configurations and the place it stands at.
 * A logical device keeps no separate version rows: the model has no version type for it, so it
 * has no versions and a business interaction changes it directly.
 */
@Entity
@Table(name = "LOGICALDEVICE")
public class LogicalDevice extends LogicalDeviceDAO implements LogicalResource, ConsumableResource, Configurable,
        ConfigurationReferenceEnabled, CharacteristicExtensible<LogicalDeviceCharacteristic>, RoleEnabled, GroupEnabled,
        LifeCycleManaged, BusinessInteractionEnabled, TopologyObject, AccessControlled, LogicalMappingObject {

    /**
     * Field handles that carry the names of the networkNodes, parentLogicalDevice and place
     * fields; the strings must match those field names.
     */
    public static final EntityField _networkNodes = new EntityField("networkNodes");
    public static final EntityField _parentLogicalDevice = new EntityField("parentLogicalDevice");
    public static final EntityField _place = new EntityField("place");

    private String id;

    private String name;

    /**
     * The column holds up to 4000 characters.
     */
    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private LogicalDeviceSpecification specification;

    /**
     * Stored by constant name; setAdminState casts, so only InventoryState values or null are
     * accepted.
     */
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

    /**
     * Like startDate it is never written from here, and it does not follow changes made to
     * validFor in memory.
     */
    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    private String owner;

    private String partition;

    private String permissions;

    /**
     * Primitive boolean, false until set.
     */
    private boolean noSpec;

    private int deviceIdentifierSuffixNbr;

    private boolean isRootElement;

    /** The code's row holds the relation (NETWORKENTITYCODE.LOGICALDEVICE, as the native SQL reads it). */
    @OneToOne(mappedBy = "logicalDevice")
    private NetworkEntityCode networkEntityCode;

    @ManyToOne
    @JoinColumn(name = "PROPERTYLOCATION")
    private PropertyLocation propertyLocation;

    /**
     * The relation row whose childLogicalDevice is this device holds the link;
     * setParentLogicalDevice changes only this side.
     */
    @OneToOne(mappedBy = "childLogicalDevice")
    private LogicalDeviceLogicalDeviceRel parentLogicalDevice;

    /**
     * Relation rows whose parentLogicalDevice is this device; there is no setter, so children are
     * changed through those rows.
     */
    @OneToMany(mappedBy = "parentLogicalDevice")
    private List<LogicalDeviceLogicalDeviceRel> childLogicalDevices = new InvArrayList<LogicalDeviceLogicalDeviceRel>();

    /** The interfaces directly on the device. */
    @OneToMany(mappedBy = "parentLogicalDevice")
    private List<DeviceInterface> deviceInterfaces = new InvArrayList<DeviceInterface>();

    /** Every interface of the device, sub-interfaces included. */
    @OneToMany(mappedBy = "logicalDevice")
    private Set<DeviceInterface> allDeviceInterfaces = new InvHashSet<DeviceInterface>();

    /**
     * Versions whose logicalDevice field points here; getConfigurations may replace this list with
     * an ArrayList copy.
     */
    @OneToMany(mappedBy = "logicalDevice")
    private List<LogicalDeviceConfigurationVersion> configurations = new InvArrayList<LogicalDeviceConfigurationVersion>();

    /**
     * Owned by the device: each characteristic row's CHAROWNER points here, every operation
     * cascades, and a characteristic dropped from the set is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<LogicalDeviceCharacteristic> characteristics = new InvHashSet<LogicalDeviceCharacteristic>();

    /**
     * Roles whose roleEnabled field points here; every operation on the device cascades to them.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<LogicalDeviceRole> invRoles = new InvHashSet<LogicalDeviceRole>();

    /**
     * Group references whose logicalDevice field is this device; read only here, with no setter.
     */
    @OneToMany(mappedBy = "logicalDevice")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    @OneToMany(mappedBy = "logicalDevice")
    private Set<PlaceLogicalDeviceRel> place = new InvHashSet<PlaceLogicalDeviceRel>();

    @OneToMany(mappedBy = "logicalDevice")
    private Set<NetNodeLogicalDeviceRel> networkNodes = new InvHashSet<NetNodeLogicalDeviceRel>();

    /**
     * Not stored; holds whatever assignment a caller put here and is lost when the entity is read
     * again.
     */
    @Transient
    private Assignment currentAssignment;

    /**
     * Versions whose masterVersion is this device; removing the device removes them too.
     */
    @OneToMany(mappedBy = "masterVersion", cascade = CascadeType.REMOVE)
    private Set<LogicalDeviceVersion> versions = new InvHashSet<LogicalDeviceVersion>();

    /** The version of the business interaction in context, once looked up. */
    @Transient
    private LogicalDeviceVersion biVersion;

    /**
     * Not stored; when true, getVersionObject returns null without any lookup.
     */
    @Transient
    private boolean ignoreVersion;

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
        // Either part may be missing: id "LD1" with name "Edge" gives "LD1 Edge", a null id gives
        // just the name, a null name gives just the id, and both null give null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public String getEntityDescription() {
        return getDisplayInfo();
    }

    public LogicalDeviceSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(LogicalDeviceSpecification specification) {
        this.specification = specification;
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

    /**
     * Re-creates an empty period when the field is null, so callers can set dates on the result
     * without a null check.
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

    public boolean getNoSpec() {
        return noSpec;
    }

    public void setNoSpec(boolean noSpec) {
        this.noSpec = noSpec;
    }

    public int getDeviceIdentifierSuffixNbr() {
        return deviceIdentifierSuffixNbr;
    }

    public void setDeviceIdentifierSuffixNbr(int deviceIdentifierSuffixNbr) {
        this.deviceIdentifierSuffixNbr = deviceIdentifierSuffixNbr;
    }

    public boolean getIsRootElement() {
        return isRootElement;
    }

    public void setIsRootElement(boolean isRootElement) {
        this.isRootElement = isRootElement;
    }

    public NetworkEntityCode getNetworkEntityCode() {
        return networkEntityCode;
    }

    /**
     * Sets the network entity code of the device; the code (and a code it replaces) is updated to
     * match, as the code's row holds the relation.
     */
    public void setNetworkEntityCode(NetworkEntityCode networkEntityCode) {
        // Clears the old code's back link only while it still points here, so a code already given
        // to another device is left alone.
        if (this.networkEntityCode != null && this.networkEntityCode.getLogicalDevice() == this) {
            this.networkEntityCode.setLogicalDevice(null);
        }
        this.networkEntityCode = networkEntityCode;
        // Setting the back link on the new code keeps both sides equal in memory; passing the
        // current code again clears and then restores its link.
        if (networkEntityCode != null) {
            networkEntityCode.setLogicalDevice(this);
        }
    }

    public PropertyLocation getPropertyLocation() {
        return propertyLocation;
    }

    public void setPropertyLocation(PropertyLocation propertyLocation) {
        this.propertyLocation = propertyLocation;
    }

    /**
     * Returns the relation to the parent device, or null for a device without parent.
     */
    public LogicalDeviceLogicalDeviceRel getParentLogicalDevice() {
        return parentLogicalDevice;
    }

    public void setParentLogicalDevice(LogicalDeviceLogicalDeviceRel parentLogicalDevice) {
        // Changes only this side; the relation row's childLogicalDevice decides what is stored.
        this.parentLogicalDevice = parentLogicalDevice;
    }

    public List<LogicalDeviceLogicalDeviceRel> getChildLogicalDevices() {
        return childLogicalDevices;
    }

    public List<DeviceInterface> getDeviceInterfaces() {
        return deviceInterfaces;
    }

    public void setDeviceInterfaces(List<DeviceInterface> deviceInterfaces) {
        this.deviceInterfaces = deviceInterfaces;
    }

    public Set<DeviceInterface> getAllDeviceInterfaces() {
        return allDeviceInterfaces;
    }

    /** The versions as an ArrayList, the list type its readers cast to (also once read from the store). */
    public List<LogicalDeviceConfigurationVersion> getConfigurations() {
        // The copy is stored in the field, so later calls return this same ArrayList and changes
        // made to it are changes to the device's list.
        if (!(configurations instanceof ArrayList)) {
            configurations = new ArrayList<LogicalDeviceConfigurationVersion>(configurations);
        }
        return configurations;
    }

    /**
     * Sorts the configurations by version number, the latest first.
     */
    public void sortConfigurations() {
        // Sorts the field in place, whatever list type it holds; versions numbered 1, 3, 2 end as
        // 3, 2, 1.
        configurations.sort(Comparator.comparingInt(LogicalDeviceConfigurationVersion::getVersionNumber).reversed());
    }

    public Set<LogicalDeviceCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<LogicalDeviceCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public LogicalDeviceCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(LogicalDeviceCharacteristic.class);
    }

    /**
     * Returns the roles of the device: a set of LogicalDeviceRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // The raw cast stores the given set as is, without checking that its elements are
        // LogicalDeviceRole.
        this.invRoles = (Set) invRoles;
    }

    public LogicalDeviceRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(LogicalDeviceRole.class);
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    public Set<PlaceLogicalDeviceRel> getPlace() {
        return place;
    }

    public void setPlace(Set<PlaceLogicalDeviceRel> place) {
        this.place = place;
    }

    public Set<NetNodeLogicalDeviceRel> getNetworkNodes() {
        return networkNodes;
    }

    public Assignment getCurrentAssignment() {
        return currentAssignment;
    }

    public void setCurrentAssignment(Assignment currentAssignment) {
        this.currentAssignment = currentAssignment;
    }

    public boolean isConsumableEntitySharable() {
        // A device without a specification is never sharable; otherwise the specification's
        // consumableMayBeShared flag decides.
        return specification != null && specification.getConsumableMayBeShared();
    }

    public boolean doesConsumerAllowSharedConsumption() {
        return isConsumableEntitySharable();
    }

    public Version getVersionObject() {
        if (ignoreVersion) {
            return null;
        }
        // Passes the cached version and the versions set to VersionDAO.ofContext and caches what
        // it returns, null included, for the next call.
        biVersion = (LogicalDeviceVersion) VersionDAO.ofContext(biVersion, versions);
        return biVersion;
    }

    public void setVersionObject(Version version) {
        this.biVersion = (LogicalDeviceVersion) version;
    }

    public Version getCurrentVersionObject() {
        return getVersionObject();
    }

    public Version getNonTransientVersionObject() {
        Version v = getVersionObject();
        // Gives the version only once it has been stored; a transient version or none gives null.
        return v != null && !((Persistent) v).isTransient() ? v : null;
    }

    public Set<LogicalDeviceVersion> getVersions() {
        return versions;
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    public void setVersionRemoved(boolean versionRemoved) {
        // False leaves the cached version as it is; true drops it, so the next getVersionObject
        // looks the version up again.
        if (versionRemoved) {
            biVersion = null;
        }
    }

    /**
     * The cast requires a LogicalDeviceVersion; the version is handed this device through its
     * copyFromMaster.
     */
    public void copyToVersionObject(Version version) {
        ((LogicalDeviceVersion) version).copyFromMaster(this);
    }

}
