/*
 * Maps the columns of a pipe design item and keeps the in-memory side of each of its relations in
 * step with the side that JPA stores. The version setter, the parent setter, the dependency setter
 * and the pre-remove callback each change a list or field on the other object. The parent's child
 * list is the mappedBy side, which JPA does not write, so edits to that list alone would not be
 * stored. Assignment and reference share the one to entity inherited from ConfigurationItemDAO and
 * are told apart by instanceof, and the two map methods wrap that entity in a map of at most one
 * entry. The segment end and display fields are plain values with no logic of their own.
 */
package oracle.communications.platform.entity.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.MappedSuperclass;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.PreRemove;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCharacteristic;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent state of a pipe configuration item: an item of a pipe design version (a path,
 * a segment, an enablement, ...). As a business interaction item of its version it holds what the
 * item is about (its to entity): an assignment, a reference or another entity. For a segment it
 * keeps the pipe of the segment and, denormalized for display, its two ends (device interface,
 * logical device, location and network entity code) and display texts. Setting the parent or the
 * version also adds the item to their lists, so they show it before it is read back.
 */
@MappedSuperclass
public abstract class PipeConfigurationItemDAO extends ConfigurationItemDAO
        implements InventoryConfigurationItem, CharacteristicExtensible<PipeCharacteristic> {

    /** A new version reached from its (copied) items is stored with them. */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "CONFIGURATION")
    private PipeConfigurationVersion configuration;

    /**
     * Owning side of the parent and child link. JPA writes the stored parent from this
     * PARENTCONFIGITEM column, not from the parent's childConfigItems list, which is mapped by
     * this field.
     */
    @ManyToOne
    @JoinColumn(name = "PARENTCONFIGITEM")
    private PipeConfigurationItem parentConfigItem;

    /** The items under an item are deleted with it (a facility item with its channel items). */
    @OneToMany(mappedBy = "parentConfigItem", cascade = CascadeType.REMOVE)
    @OrderColumn(name = "CHILDCONFIGITEMS_ORDER")
    private List<PipeConfigurationItem> childConfigItems = new InvArrayList<PipeConfigurationItem>();

    /**
     * Owning side of the one-to-one dependency: this item's DEPCHILDCONFIGITEM column names its
     * dependent item.
     */
    @OneToOne
    @JoinColumn(name = "DEPCHILDCONFIGITEM")
    private PipeConfigurationItem depChildConfigItem;

    /**
     * Inverse side: it is read from whichever item names this one in its DEPCHILDCONFIGITEM
     * column, and setting it alone stores nothing. For that reason setDepParentConfigItem also
     * sets the other item's depChildConfigItem.
     */
    @OneToOne(mappedBy = "depChildConfigItem")
    private PipeConfigurationItem depParentConfigItem;

    /** Read eagerly: the copy of a version's items casts the set to HashSet. */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "CHAROWNER")
    private Set<PipeCharacteristic> characteristics =
            new InvHashSet<PipeCharacteristic>();

    /**
     * No cascade is set here. Under JPA rules the pipe of a segment must therefore already be
     * stored, or be persisted separately, before this item is flushed.
     */
    @ManyToOne
    @JoinColumn(name = "DESIGNSEGMENTPIPE")
    private Pipe designSegmentPipe;

    /**
     * This class never derives it from designSegmentPipe. Changing the pipe leaves this text as it
     * was until it is set again.
     */
    private String designSegmentDisplay;

    /**
     * Kept apart from networkDisplay; neither is updated when the other is set.
     */
    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    @ManyToMany
    private List<FlowIdentifier> flowIdentifiers = new InvArrayList<FlowIdentifier>();

    /**
     * The A end and Z end fields come in pairs: interface, logical device, location and network
     * entity code. Each field is set on its own, and nothing in this class checks that one end's
     * interface, device and location agree with each other.
     */
    @ManyToOne
    @JoinColumn(name = "ADEVICEINTERFACE")
    private DeviceInterface aDeviceInterface;

    @ManyToOne
    @JoinColumn(name = "ZDEVICEINTERFACE")
    private DeviceInterface zDeviceInterface;

    @ManyToOne
    @JoinColumn(name = "ALOGICALDEVICE")
    private LogicalDevice aLogicalDevice;

    @ManyToOne
    @JoinColumn(name = "ZLOGICALDEVICE")
    private LogicalDevice zLogicalDevice;

    /**
     * A plain reference to the location of the A end, stored in its own column next to the device
     * fields above.
     */
    @ManyToOne
    @JoinColumn(name = "AGEOGRAPHICLOCATION")
    private GeographicLocation aGeographicLocation;

    @ManyToOne
    @JoinColumn(name = "ZGEOGRAPHICLOCATION")
    private GeographicLocation zGeographicLocation;

    @ManyToOne
    @JoinColumn(name = "ANETWORKENTITYCODE")
    private NetworkEntityCode aNetworkEntityCode;

    @ManyToOne
    @JoinColumn(name = "ZNETWORKENTITYCODE")
    private NetworkEntityCode zNetworkEntityCode;

    /**
     * The display texts are plain string columns beside the references they describe. Their
     * setters do not read those references, so a text keeps its old value when an end changes.
     */
    private String aDeviceDisplay;

    private String zDeviceDisplay;

    private String aLocationDisplay;

    private String zLocationDisplay;

    private String aTerminationDisplay;

    private String zTerminationDisplay;

    private String networkDisplay;

    /**
     * Free text columns; no format is checked when they are set.
     */
    private String aInterfaceIPAddress;

    private String zInterfaceIPAddress;

    /**
     * What the item holds, as its configuration specification gives it.
     */
    public ConfigItemOptionType getConfigItemOptionType() {
        // Returns null when the item has no configuration specification, rather than failing on
        // the second call.
        return getConfigSpec() == null ? null : getConfigSpec().getItemOptionType();
    }

    /**
     * Typed as PipeConfigurationVersion, whereas the setter accepts any
     * InventoryConfigurationVersion and casts it.
     */
    public PipeConfigurationVersion getConfiguration() {
        return configuration;
    }

    /**
     * The argument must be a PipeConfigurationVersion or null; any other kind of version makes the
     * cast below throw ClassCastException.
     */
    public void setConfiguration(InventoryConfigurationVersion configuration) {
        // The item leaves the old version's list only when the version really changes, so setting
        // the same version again keeps its place in that list.
        if (this.configuration != null && this.configuration != configuration) {
            this.configuration.getConfigItems().remove(this);
        }
        this.configuration = (PipeConfigurationVersion) configuration;
        // The contains check stops a second entry when the version already lists the item, for
        // example after its items were read from the database. With null, the item only leaves the
        // old list and the field is cleared.
        if (this.configuration != null && !this.configuration.getConfigItems().contains(this)) {
            this.configuration.getConfigItems().add((PipeConfigurationItem) this);
        }
    }

    /** A removed item leaves the items of its parent and of its version, unless they go too. */
    @PreRemove
    void leaveParent() {
        // The REMOVE cascade on childConfigItems deletes children while their parent is being
        // removed. isDeleted skips editing the list of a parent that is going away in the same
        // operation.
        if (parentConfigItem != null && !parentConfigItem.isDeleted()) {
            parentConfigItem.getChildConfigItems().remove(this);
        }
        // The same check for the version: a version that is itself being deleted keeps its list
        // untouched.
        if (configuration != null && !configuration.isDeleted()) {
            configuration.getConfigItems().remove(this);
        }
    }

    public PipeConfigurationItem getParentConfigItem() {
        return parentConfigItem;
    }

    /**
     * Keeps both child lists in step by default.
     */
    public void setParentConfigItem(InventoryConfigurationItem parentConfigItem) {
        setParentConfigItem(parentConfigItem, true);
    }

    /**
     * Sets the parent item; with updateChildren false the child lists of the old and the new
     * parent are left as they are.
     */
    public void setParentConfigItem(InventoryConfigurationItem parentConfigItem, boolean updateChildren) {
        // As in setConfiguration, only a real change of parent takes the item out of the old
        // parent's list.
        if (updateChildren && this.parentConfigItem != null && this.parentConfigItem != parentConfigItem) {
            this.parentConfigItem.getChildConfigItems().remove(this);
        }
        this.parentConfigItem = (PipeConfigurationItem) parentConfigItem;
        // Example: moving item C from parent P1 to P2 removes C from P1's list and appends it at
        // the end of P2's, so CHILDCONFIGITEMS_ORDER then stores C as P2's last child.
        if (updateChildren && this.parentConfigItem != null && !this.parentConfigItem.getChildConfigItems().contains(this)) {
            this.parentConfigItem.getChildConfigItems().add((PipeConfigurationItem) this);
        }
    }

    /**
     * Returns the live mapped list. Adding to it does not set the child's parentConfigItem, and
     * only that column is stored, so use setParentConfigItem to attach a child.
     */
    public List<PipeConfigurationItem> getChildConfigItems() {
        return childConfigItems;
    }

    /**
     * Returns the items under this item, as getChildConfigItems does.
     */
    public List<PipeConfigurationItem> getChildren() {
        // The same list instance as getChildConfigItems, not a copy.
        return childConfigItems;
    }

    public PipeConfigurationItem getDepChildConfigItem() {
        return depChildConfigItem;
    }

    /**
     * Sets only this owning side. The other item's depParentConfigItem is the inverse mapping and
     * shows this item once it is read back.
     */
    public void setDepChildConfigItem(InventoryConfigurationItem depChildConfigItem) {
        this.depChildConfigItem = (PipeConfigurationItem) depChildConfigItem;
    }

    public PipeConfigurationItem getDepParentConfigItem() {
        return depParentConfigItem;
    }

    /**
     * Sets the item this item depends on; that item gets this one as its dependent child.
     */
    public void setDepParentConfigItem(InventoryConfigurationItem depParentConfigItem) {
        this.depParentConfigItem = (PipeConfigurationItem) depParentConfigItem;
        if (this.depParentConfigItem != null) {
            // Writes through to the owning side so the dependency is the one stored. The cast
            // requires this object to be a PipeConfigurationItem.
            this.depParentConfigItem.setDepChildConfigItem((PipeConfigurationItem) this);
        }
    }

    /**
     * Returns the to entity when it is an assignment, else null.
     */
    public Persistent getAssignment() {
        // Typed as Persistent, so callers cast it, as getAssignmentsMap does.
        return getToEntity() instanceof Assignment ? getToEntity() : null;
    }

    public void setAssignment(Assignment assignment) {
        // Replaces whatever to entity the item held, a reference included. The item therefore
        // holds an assignment or a reference, not both.
        setToEntity(assignment);
    }

    /**
     * Returns the to entity when it is a configuration reference, else null.
     */
    public Persistent getReference() {
        // Returns null for an item whose to entity is an assignment or any other kind of entity.
        return getToEntity() instanceof ConfigurationReference ? getToEntity() : null;
    }

    public void setReference(ConfigurationReference reference) {
        // Shares the to entity with setAssignment: after setReference(r), getAssignment returns
        // null unless r is also an Assignment.
        setToEntity(reference);
    }

    /**
     * Returns the resource of the item's assignment with the state of the assignment; empty when
     * the item holds no assignment.
     */
    public Map<ConsumableResource, AssignmentState> getAssignmentsMap() {
        // A new HashMap is built on each call, so changing it does not change the item.
        Map<ConsumableResource, AssignmentState> map = new HashMap<ConsumableResource, AssignmentState>();
        Assignment assignment = (Assignment) getAssignment();
        if (assignment != null) {
            // Example: an item holding an assignment of resource R whose admin state is S returns
            // {R=S}. An item holding a reference instead returns {}.
            map.put(assignment.getResource(), assignment.getAdminState());
        }
        return map;
    }

    /**
     * Returns the entity the item's reference refers to with the state of the reference; empty
     * when the item holds no reference.
     */
    @SuppressWarnings("rawtypes")
    public Map<ConfigurationReferenceEnabled, ConfigurationReferenceState> getReferencesMap() {
        Map<ConfigurationReferenceEnabled, ConfigurationReferenceState> map =
                new HashMap<ConfigurationReferenceEnabled, ConfigurationReferenceState>();
        // The cast succeeds because getReference returns either a ConfigurationReference or null.
        ConfigurationReference reference = (ConfigurationReference) getReference();
        if (reference != null) {
            // The key is the referenced entity, not the reference itself, and there is at most one
            // entry.
            map.put(reference.getReferenced(), reference.getAdminState());
        }
        return map;
    }

    /**
     * Returns the live set; elements added to it are stored with the item through the ALL cascade.
     */
    public Set<PipeCharacteristic> getCharacteristics() {
        return characteristics;
    }

    /**
     * The set given here becomes the stored one. The copy noted on the field casts it to HashSet,
     * so pass a HashSet.
     */
    public void setCharacteristics(Set<PipeCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setEntityCharacteristics(Set<? extends CharValue> characteristics) {
        // The raw cast does not check the element type. Any element that is not a
        // PipeCharacteristic fails only later, when it is read as one.
        this.characteristics = (Set) characteristics;
    }

    public PipeCharacteristic makeCharacteristicInstance() {
        // Built through PersistenceHelper from the API type instead of with new. The
        // characteristic is not added to this item's set.
        return PersistenceHelper.makeEntity(PipeCharacteristic.class);
    }

    public Pipe getDesignSegmentPipe() {
        return designSegmentPipe;
    }

    public void setDesignSegmentPipe(Pipe designSegmentPipe) {
        this.designSegmentPipe = designSegmentPipe;
    }

    public String getDesignSegmentDisplay() {
        return designSegmentDisplay;
    }

    public void setDesignSegmentDisplay(String designSegmentDisplay) {
        this.designSegmentDisplay = designSegmentDisplay;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public DeviceInterface getADeviceInterface() {
        return aDeviceInterface;
    }

    public void setADeviceInterface(DeviceInterface aDeviceInterface) {
        this.aDeviceInterface = aDeviceInterface;
    }

    public DeviceInterface getZDeviceInterface() {
        return zDeviceInterface;
    }

    public void setZDeviceInterface(DeviceInterface zDeviceInterface) {
        this.zDeviceInterface = zDeviceInterface;
    }

    public LogicalDevice getALogicalDevice() {
        return aLogicalDevice;
    }

    public void setALogicalDevice(LogicalDevice aLogicalDevice) {
        this.aLogicalDevice = aLogicalDevice;
    }

    public LogicalDevice getZLogicalDevice() {
        return zLogicalDevice;
    }

    public void setZLogicalDevice(LogicalDevice zLogicalDevice) {
        this.zLogicalDevice = zLogicalDevice;
    }

    public GeographicLocation getAGeographicLocation() {
        return aGeographicLocation;
    }

    public void setAGeographicLocation(GeographicLocation aGeographicLocation) {
        this.aGeographicLocation = aGeographicLocation;
    }

    public GeographicLocation getZGeographicLocation() {
        return zGeographicLocation;
    }

    public void setZGeographicLocation(GeographicLocation zGeographicLocation) {
        this.zGeographicLocation = zGeographicLocation;
    }

    public NetworkEntityCode getANetworkEntityCode() {
        return aNetworkEntityCode;
    }

    public void setANetworkEntityCode(NetworkEntityCode aNetworkEntityCode) {
        this.aNetworkEntityCode = aNetworkEntityCode;
    }

    public NetworkEntityCode getZNetworkEntityCode() {
        return zNetworkEntityCode;
    }

    public void setZNetworkEntityCode(NetworkEntityCode zNetworkEntityCode) {
        this.zNetworkEntityCode = zNetworkEntityCode;
    }

    public String getADeviceDisplay() {
        return aDeviceDisplay;
    }

    public void setADeviceDisplay(String aDeviceDisplay) {
        this.aDeviceDisplay = aDeviceDisplay;
    }

    public String getZDeviceDisplay() {
        return zDeviceDisplay;
    }

    public void setZDeviceDisplay(String zDeviceDisplay) {
        this.zDeviceDisplay = zDeviceDisplay;
    }

    public String getALocationDisplay() {
        return aLocationDisplay;
    }

    public void setALocationDisplay(String aLocationDisplay) {
        this.aLocationDisplay = aLocationDisplay;
    }

    public String getZLocationDisplay() {
        return zLocationDisplay;
    }

    public void setZLocationDisplay(String zLocationDisplay) {
        this.zLocationDisplay = zLocationDisplay;
    }

    public String getATerminationDisplay() {
        return aTerminationDisplay;
    }

    public void setATerminationDisplay(String aTerminationDisplay) {
        this.aTerminationDisplay = aTerminationDisplay;
    }

    public String getZTerminationDisplay() {
        return zTerminationDisplay;
    }

    public void setZTerminationDisplay(String zTerminationDisplay) {
        this.zTerminationDisplay = zTerminationDisplay;
    }

    public String getNetworkDisplay() {
        return networkDisplay;
    }

    public void setNetworkDisplay(String networkDisplay) {
        this.networkDisplay = networkDisplay;
    }

    public String getAInterfaceIPAddress() {
        return aInterfaceIPAddress;
    }

    public void setAInterfaceIPAddress(String aInterfaceIPAddress) {
        this.aInterfaceIPAddress = aInterfaceIPAddress;
    }

    public String getZInterfaceIPAddress() {
        return zInterfaceIPAddress;
    }

    public void setZInterfaceIPAddress(String zInterfaceIPAddress) {
        this.zInterfaceIPAddress = zInterfaceIPAddress;
    }

    public List<FlowIdentifier> getFlowIdentifiers() {
        return flowIdentifiers;
    }

    public void setFlowIdentifiers(List<FlowIdentifier> flowIdentifiers) {
        this.flowIdentifiers = flowIdentifiers;
    }

    /**
     * Reads the item again from the database into the current persistence context and returns
     * that instance.
     */
    public Persistent refresh() {
        // Works on the instance that connect returns, which may not be this object. Callers should
        // use the returned value.
        Persistent current = connect();
        javax.persistence.EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
        // EntityManager.refresh throws IllegalArgumentException for an entity that is not managed.
        // When the instance is not managed, it is returned without being reloaded.
        if (em.contains(current)) {
            em.refresh(current);
        }
        return current;
    }
}
