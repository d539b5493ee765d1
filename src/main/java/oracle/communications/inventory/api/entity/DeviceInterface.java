/*
 * Persists one logical device interface and implements the many inventory contracts it takes part
 * in, mostly with plain field accessors. The interface hangs off a logical device or, as a
 * sub-interface, off a parent interface. Ports and connectors map to it from their own side.
 * Characteristics and roles are owned rows that cascade with it. A few methods derive values: a
 * display string built from the id and name, the first mapped port or connector, a combined list
 * of mapped resources, and a shared-consumption flag taken from the specification. The
 * version-object members keep only a transient reference, which ignoreVersion can hide.
 */
package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;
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
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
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
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.LogicalMappingObject;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A device interface: an interface of a logical device (logicalDevice), directly on it
 * (parentLogicalDevice) or under another interface (parentInterface), with its rate, the ports and
 * connectors it is mapped to and the interconnections it takes part in. Its characteristics are
 * LogicalDeviceCharacteristic values (the model has no class of its own for them). It keeps no
 * separate version rows (the model has no version type for it); its column BUSINESSINTERACTION
 * names the business interaction that changes it.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public class DeviceInterface extends PersistentImpl implements LogicalResource, ConsumableResource, Configurable,
        ConfigurationReferenceEnabled, CharacteristicExtensible<LogicalDeviceCharacteristic>, RoleEnabled, Mappable,
        LifeCycleManaged, BusinessInteractionEnabled, TopologyObject, AccessControlled, LogicalMappingObject {

    /**
     * Field handles whose strings are exactly the Java field names below; renaming one of those
     * fields means changing its string here too.
     */
    public static final EntityField _nominalSpeed = new EntityField("nominalSpeed");
    public static final EntityField _rateCode = new EntityField("rateCode");
    public static final EntityField _rateCodeNominalBitRate = new EntityField("rateCodeNominalBitRate");
    public static final EntityField _rateCodeNominalBitRateUoM = new EntityField("rateCodeNominalBitRateUoM");

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private DeviceInterfaceSpecification specification;

    /**
     * Stored as the enum constant's name; the setter narrows its AdminStateEnum argument to
     * InventoryState.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Starts as an empty period, so a new interface has one before anything sets it.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The columns of validFor once more, read only, for JPQL (o.startDate, o.endDate). */
    @Column(name = "STARTDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    /**
     * Writes to this column go through validFor only; this copy is never inserted or updated.
     */
    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    private String owner;

    private String partition;

    private String permissions;

    /**
     * A primitive flag, so it reads false when never set.
     */
    private boolean noSpec;

    private String interfaceNumber;

    private String customerInterfaceNumber;

    private String vendorInterfaceNumber;

    /**
     * Precision 38 and scale 10 allow up to 28 digits before the decimal point and 10 after it.
     */
    @Column(precision = 38, scale = 10)
    private BigDecimal nominalSpeed;

    @Column(precision = 38, scale = 10)
    private BigDecimal rateCodeNominalBitRate;

    /**
     * The position of this interface among its parent's subInterfaces, which are loaded sorted by
     * this value.
     */
    private int subinterfacesOrder;

    private int mediaInterfacesOrder;

    @ManyToOne
    @JoinColumn(name = "RATECODE")
    private RateCode rateCode;

    @ManyToOne
    @JoinColumn(name = "RATECODENOMINALBITRATEUOM")
    private UnitOfMeasure rateCodeNominalBitRateUoM;

    /** The device the interface belongs to, at any depth. */
    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    /** The device the interface is directly on; null for a sub-interface. */
    @ManyToOne
    @JoinColumn(name = "PARENTLOGICALDEVICE")
    private LogicalDevice parentLogicalDevice;

    /**
     * The owning side of the sub-interface link: this column decides which parent a sub-interface
     * belongs to.
     */
    @ManyToOne
    @JoinColumn(name = "PARENTINTERFACE")
    private DeviceInterface parentInterface;

    /**
     * The inverse side of parentInterface, so adding an interface to this list alone does not set
     * its parent in the store. Removing this interface also removes its sub-interfaces.
     */
    @OneToMany(mappedBy = "parentInterface", cascade = CascadeType.REMOVE)
    @OrderBy("subinterfacesOrder")
    private List<DeviceInterface> subInterfaces = new InvArrayList<DeviceInterface>();

    @ManyToOne
    @JoinColumn(name = "SIGNALTERMINATIONPOINT")
    private SignalTerminationPoint signalTerminationPoint;

    @ManyToOne
    @JoinColumn(name = "BUSINESSINTERACTION")
    private BusinessInteraction businessInteraction;

    @ManyToOne
    @JoinColumn(name = "MAPPEDPHYSICALDEVICE")
    private PhysicalDevice mappedPhysicalDevice;

    /**
     * The inverse side: a port is mapped here only when its own mappedDeviceInterface field is
     * set.
     */
    @OneToMany(mappedBy = "mappedDeviceInterface")
    private List<PhysicalPort> mappedPhysicalPorts = new InvArrayList<PhysicalPort>();

    @OneToMany(mappedBy = "mappedDeviceInterface")
    private List<PhysicalConnector> mappedPhysicalConnectors = new InvArrayList<PhysicalConnector>();

    /**
     * This side owns the join, so the links are written from this set.
     */
    @ManyToMany
    private Set<Equipment> supportingEquipment = new InvHashSet<Equipment>();

    /**
     * The inverse side of InterConnection.deviceInterfaces; the set has a getter but no setter,
     * and changes must be made on the interconnection.
     */
    @ManyToMany(mappedBy = "deviceInterfaces")
    private Set<InterConnection> interConnections = new InvHashSet<InterConnection>();

    /**
     * Relation rows to network nodes, owned by the relation through its deviceInterface field.
     */
    @OneToMany(mappedBy = "deviceInterface")
    private Set<NetNodeDeviceInterfaceRel> networkNodes = new InvHashSet<NetNodeDeviceInterfaceRel>();

    /**
     * The inverse side of each configuration version's deviceInterface; read it through
     * getConfigurations.
     */
    @OneToMany(mappedBy = "deviceInterface")
    private List<DeviceInterfaceConfigurationVersion> configurations =
            new InvArrayList<DeviceInterfaceConfigurationVersion>();

    /**
     * A one-way one-to-many whose CHAROWNER column lives in the characteristic table. With cascade
     * ALL and orphan removal, a characteristic dropped from this set is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<LogicalDeviceCharacteristic> characteristics = new InvHashSet<LogicalDeviceCharacteristic>();

    /**
     * Cascade ALL saves and deletes the roles along with the interface; each role's roleEnabled
     * field owns the link.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<DeviceInterfaceRole> invRoles = new InvHashSet<DeviceInterfaceRole>();

    /** The current assignment, stored as the other consumable resources store theirs. */
    @ManyToOne
    @JoinColumn(name = "CURRENTASSIGNMENT")
    private DeviceInterfaceAssignment currentAssignment;

    /**
     * Not stored; it holds a version object only while this instance is in memory.
     */
    @Transient
    private Version versionObject;

    /**
     * Not stored; while true, getVersionObject and the methods built on it return null.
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
        // Example: id "ge-1" and name "uplink" give "ge-1 uplink"; with only the name set, the
        // result is "uplink"; with both null, the result is null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public String getEntityDescription() {
        return getDisplayInfo();
    }

    public DeviceInterfaceSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(DeviceInterfaceSpecification specification) {
        this.specification = specification;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    /**
     * Throws ClassCastException for an AdminStateEnum that is not an InventoryState.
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
        // Recreates an empty period if the field was set to null, so callers can always write into
        // the returned period.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        // May store null; the getter then replaces it with an empty period on the next read.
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

    public String getInterfaceNumber() {
        return interfaceNumber;
    }

    public void setInterfaceNumber(String interfaceNumber) {
        this.interfaceNumber = interfaceNumber;
    }

    public String getCustomerInterfaceNumber() {
        return customerInterfaceNumber;
    }

    public void setCustomerInterfaceNumber(String customerInterfaceNumber) {
        this.customerInterfaceNumber = customerInterfaceNumber;
    }

    public String getVendorInterfaceNumber() {
        return vendorInterfaceNumber;
    }

    public void setVendorInterfaceNumber(String vendorInterfaceNumber) {
        this.vendorInterfaceNumber = vendorInterfaceNumber;
    }

    public BigDecimal getNominalSpeed() {
        return nominalSpeed;
    }

    public void setNominalSpeed(BigDecimal nominalSpeed) {
        this.nominalSpeed = nominalSpeed;
    }

    public BigDecimal getRateCodeNominalBitRate() {
        return rateCodeNominalBitRate;
    }

    public void setRateCodeNominalBitRate(BigDecimal rateCodeNominalBitRate) {
        this.rateCodeNominalBitRate = rateCodeNominalBitRate;
    }

    public RateCode getRateCode() {
        return rateCode;
    }

    public void setRateCode(RateCode rateCode) {
        this.rateCode = rateCode;
    }

    public UnitOfMeasure getRateCodeNominalBitRateUoM() {
        return rateCodeNominalBitRateUoM;
    }

    public void setRateCodeNominalBitRateUoM(UnitOfMeasure rateCodeNominalBitRateUoM) {
        this.rateCodeNominalBitRateUoM = rateCodeNominalBitRateUoM;
    }

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    public void setLogicalDevice(LogicalDevice logicalDevice) {
        this.logicalDevice = logicalDevice;
    }

    public LogicalDevice getParentLogicalDevice() {
        return parentLogicalDevice;
    }

    public void setParentLogicalDevice(LogicalDevice parentLogicalDevice) {
        this.parentLogicalDevice = parentLogicalDevice;
    }

    public DeviceInterface getParentInterface() {
        return parentInterface;
    }

    public void setParentInterface(DeviceInterface parentInterface) {
        this.parentInterface = parentInterface;
    }

    /**
     * Returns the live list, so changes to it change the field itself.
     */
    public List<DeviceInterface> getSubInterfaces() {
        return subInterfaces;
    }

    public void setSubInterfaces(List<DeviceInterface> subInterfaces) {
        this.subInterfaces = subInterfaces;
    }

    public SignalTerminationPoint getSignalTerminationPoint() {
        return signalTerminationPoint;
    }

    public void setSignalTerminationPoint(SignalTerminationPoint signalTerminationPoint) {
        this.signalTerminationPoint = signalTerminationPoint;
    }

    public PhysicalDevice getMappedPhysicalDevice() {
        return mappedPhysicalDevice;
    }

    public void setMappedPhysicalDevice(PhysicalDevice mappedPhysicalDevice) {
        this.mappedPhysicalDevice = mappedPhysicalDevice;
    }

    public List<PhysicalPort> getMappedPhysicalPorts() {
        return mappedPhysicalPorts;
    }

    public void setMappedPhysicalPorts(List<PhysicalPort> mappedPhysicalPorts) {
        this.mappedPhysicalPorts = mappedPhysicalPorts;
    }

    /**
     * Returns the first port mapped to the interface, or null.
     */
    public PhysicalPort getMappedPhysicalPort() {
        // Example: with ports [p1, p2] mapped, it returns p1; with an empty or null list, it
        // returns null.
        return mappedPhysicalPorts == null || mappedPhysicalPorts.isEmpty() ? null : mappedPhysicalPorts.get(0);
    }

    public List<PhysicalConnector> getMappedPhysicalConnectors() {
        return mappedPhysicalConnectors;
    }

    public void setMappedPhysicalConnectors(List<PhysicalConnector> mappedPhysicalConnectors) {
        this.mappedPhysicalConnectors = mappedPhysicalConnectors;
    }

    /**
     * Returns the first connector mapped to the interface, or null.
     */
    public PhysicalConnector getMappedPhysicalConnector() {
        // The same rule as the port case, applied to connectors.
        return mappedPhysicalConnectors == null || mappedPhysicalConnectors.isEmpty() ? null
                : mappedPhysicalConnectors.get(0);
    }

    /**
     * Returns the ports and connectors mapped to the interface.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<ConsumableResource> getMappedResources() {
        // Builds a new list on each call, ports first and then connectors, so adding to the result
        // does not change any mapping.
        List list = new ArrayList();
        if (mappedPhysicalPorts != null) {
            list.addAll(mappedPhysicalPorts);
        }
        if (mappedPhysicalConnectors != null) {
            list.addAll(mappedPhysicalConnectors);
        }
        return list;
    }

    public Set<Equipment> getSupportingEquipment() {
        return supportingEquipment;
    }

    public void setSupportingEquipment(Set<Equipment> supportingEquipment) {
        this.supportingEquipment = supportingEquipment;
    }

    public Set<InterConnection> getInterConnections() {
        return interConnections;
    }

    public Set<NetNodeDeviceInterfaceRel> getNetworkNodes() {
        return networkNodes;
    }

    /** The versions as an ArrayList, the list type its readers cast to (also once read from the store). */
    public List<DeviceInterfaceConfigurationVersion> getConfigurations() {
        // Any List that is not an ArrayList is copied once into a new ArrayList and the field is
        // replaced, so later calls return that same ArrayList.
        if (!(configurations instanceof ArrayList)) {
            configurations = new ArrayList<DeviceInterfaceConfigurationVersion>(configurations);
        }
        return configurations;
    }

    /**
     * Sorts the configurations by version number, the latest first.
     */
    public void sortConfigurations() {
        // Sorts the field in place, largest version number first: numbers 1, 3, 2 become 3, 2, 1.
        configurations.sort(Comparator.comparingInt(DeviceInterfaceConfigurationVersion::getVersionNumber).reversed());
    }

    public Set<LogicalDeviceCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<LogicalDeviceCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public LogicalDeviceCharacteristic makeCharacteristicInstance() {
        // Creates a new characteristic through PersistenceHelper but does not add it to
        // characteristics; the caller must add it.
        return PersistenceHelper.makeEntity(LogicalDeviceCharacteristic.class);
    }

    /**
     * Returns the roles of the interface: a set of DeviceInterfaceRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        // Returns the live set; its elements are DeviceInterfaceRole.
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // The raw cast checks no elements, so the set must already hold only DeviceInterfaceRole
        // instances.
        this.invRoles = (Set) invRoles;
    }

    public DeviceInterfaceRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(DeviceInterfaceRole.class);
    }

    public DeviceInterfaceAssignment getCurrentAssignment() {
        return currentAssignment;
    }

    public void setCurrentAssignment(Assignment currentAssignment) {
        // Throws ClassCastException for an assignment that is not a DeviceInterfaceAssignment.
        this.currentAssignment = (DeviceInterfaceAssignment) currentAssignment;
    }

    public boolean isConsumableEntitySharable() {
        // Returns false when there is no specification; otherwise returns the specification's
        // consumableMayBeShared flag.
        return specification != null && specification.getConsumableMayBeShared();
    }

    public boolean doesConsumerAllowSharedConsumption() {
        // Gives the same answer as isConsumableEntitySharable, because the interface acts as both
        // consumer and consumable.
        return isConsumableEntitySharable();
    }

    public Version getVersionObject() {
        // Returns null while ignoreVersion is set, even if a version object is held.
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
        // Returns the version only if one is present and, cast to Persistent, is no longer
        // transient; otherwise it returns null.
        return v != null && !((Persistent) v).isTransient() ? v : null;
    }

    /**
     * Returns the versions of the interface: none, as the model keeps no version rows for it.
     */
    @SuppressWarnings("rawtypes")
    public Set getVersions() {
        // A new empty set on each call, so anything added to it is lost.
        return new InvHashSet<Version>();
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    public void setVersionRemoved(boolean versionRemoved) {
        // Passing false changes nothing; passing true drops the held version object.
        if (versionRemoved) {
            versionObject = null;
        }
    }

    /**
     * Nothing to copy: the interface has no version type of its own.
     */
    public void copyToVersionObject(Version version) {
    }
}
