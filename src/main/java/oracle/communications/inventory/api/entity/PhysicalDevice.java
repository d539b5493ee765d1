/*
 * Maps a row of PHYSICALDEVICE to an entity. The entity holds the device's specification, address,
 * location and root flag, and its links to a property location and a mapped logical device. Most
 * of its collections are inverse sides named by mappedBy, so the rows they list are tied to this
 * device through columns kept by the other entities, such as PhysicalPort's PHYSICALDEVICE column
 * or the relationship rows for parent, child, equipment and place. Only characteristics and roles
 * cascade from this class, and new instances of both come from the make...Instance methods.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.platform.entity.impl.PhysicalDeviceDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * A physical device: a device in the network seen as hardware, with its equipment, ports and
 * connectors, its parent and child devices and the logical device it is mapped to.
 */
@Entity
@Table(name = "PHYSICALDEVICE")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class PhysicalDevice extends PhysicalDeviceDAO implements ConfigurationReferenceEnabled, RoleEnabled, GroupEnabled,
        CharacteristicExtensible<PhysicalDeviceCharacteristic>, PhysicalMappingObject {

    /**
     * Each constant wraps the name of a field of this class as a string. The strings equal the
     * field names mappedLogicalDevice, parentPhysicalDevice and place, so a renamed field needs
     * its string changed too.
     */
    public static final EntityField _mappedLogicalDevice = new EntityField("mappedLogicalDevice");
    public static final EntityField _parentPhysicalDevice = new EntityField("parentPhysicalDevice");
    public static final EntityField _place = new EntityField("place");

    /**
     * Many devices may share one specification; the link is stored in this table's SPECIFICATION
     * column.
     */
    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private PhysicalDeviceSpecification specification;

    private String physicalAddress;

    private String physicalLocation;

    /**
     * A primitive, so a new device is not root until setIsRootElement(true) is called. Nothing in
     * this class ties the flag to parentPhysicalDevice; it is set by hand.
     */
    private boolean isRootElement;

    @ManyToOne
    @JoinColumn(name = "PROPERTYLOCATION")
    private PropertyLocation propertyLocation;

    @ManyToOne
    @JoinColumn(name = "MAPPEDLOGICALDEVICE")
    private LogicalDevice mappedLogicalDevice;

    /**
     * Inverse side owned by DeviceInterface.mappedPhysicalDevice. Adding an interface to this list
     * without setting that field on the interface writes nothing to the database. There is no
     * setter, so callers change the list returned by the getter.
     */
    @OneToMany(mappedBy = "mappedPhysicalDevice")
    private List<DeviceInterface> mappedDeviceInterfaces = new InvArrayList<DeviceInterface>();

    /**
     * Each element is a relationship row whose parentPhysicalDevice is this device; the child
     * device itself is reached through that row.
     */
    @OneToMany(mappedBy = "parentPhysicalDevice")
    private List<PhysicalDevicePhysicalDeviceRel> childPhysicalDevices = new InvArrayList<PhysicalDevicePhysicalDeviceRel>();

    /**
     * Inverse of the relationship's childPhysicalDevice, one-to-one, so a device has at most one
     * parent link. It is null for a device with no parent.
     */
    @OneToOne(mappedBy = "childPhysicalDevice")
    private PhysicalDevicePhysicalDeviceRel parentPhysicalDevice;

    @OneToMany(mappedBy = "physicalDevice")
    private List<PhysicalDeviceEquipmentRel> equipment = new InvArrayList<PhysicalDeviceEquipmentRel>();

    @OneToMany(mappedBy = "physicalDevice")
    private List<PhysicalConnector> physicalConnectors = new InvArrayList<PhysicalConnector>();

    @OneToMany(mappedBy = "physicalDevice")
    private List<PhysicalPort> physicalPorts = new InvArrayList<PhysicalPort>();

    /**
     * A set of relationship rows, so a device may relate to several places through
     * PlacePhysicalDeviceRel even though the field name is singular.
     */
    @OneToMany(mappedBy = "physicalDevice")
    private Set<PlacePhysicalDeviceRel> place = new InvHashSet<PlacePhysicalDeviceRel>();

    @OneToMany(mappedBy = "physicalDevice")
    private Set<NetNodePhysicalDeviceRel> networkNodes = new InvHashSet<NetNodePhysicalDeviceRel>();

    @OneToMany(mappedBy = "physicalDevice")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /**
     * Unlike the inverse collections, this one is owned from this side: the CHAROWNER column of
     * each characteristic row holds this device's key. Cascade ALL saves and deletes
     * characteristics with the device. orphanRemoval deletes a characteristic's row once it is
     * taken out of the set.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<PhysicalDeviceCharacteristic> characteristics = new InvHashSet<PhysicalDeviceCharacteristic>();

    /**
     * Roles are saved and deleted with the device, but the link lives in each role's ROLEENABLED
     * column. A role is therefore only tied to the device after setRoleEnabled(this) has been
     * called on it. Removing a role from the set does not delete it, since orphanRemoval is not
     * set.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<PhysicalDeviceRole> invRoles = new InvHashSet<PhysicalDeviceRole>();

    public PhysicalDeviceSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(PhysicalDeviceSpecification specification) {
        this.specification = specification;
    }

    public String getPhysicalAddress() {
        return physicalAddress;
    }

    public void setPhysicalAddress(String physicalAddress) {
        this.physicalAddress = physicalAddress;
    }

    public String getPhysicalLocation() {
        return physicalLocation;
    }

    public void setPhysicalLocation(String physicalLocation) {
        this.physicalLocation = physicalLocation;
    }

    /**
     * True for a device at the top of a device tree (not the child of another device).
     */
    public boolean getIsRootElement() {
        return isRootElement;
    }

    public void setIsRootElement(boolean isRootElement) {
        this.isRootElement = isRootElement;
    }

    public PropertyLocation getPropertyLocation() {
        return propertyLocation;
    }

    public void setPropertyLocation(PropertyLocation propertyLocation) {
        this.propertyLocation = propertyLocation;
    }

    public LogicalDevice getMappedLogicalDevice() {
        return mappedLogicalDevice;
    }

    public void setMappedLogicalDevice(LogicalDevice mappedLogicalDevice) {
        this.mappedLogicalDevice = mappedLogicalDevice;
    }

    /**
     * Returns the device interfaces mapped to this device.
     */
    public List<DeviceInterface> getMappedDeviceInterfaces() {
        return mappedDeviceInterfaces;
    }

    /**
     * Returns the relationships to the child devices of this device.
     */
    public List<PhysicalDevicePhysicalDeviceRel> getChildPhysicalDevices() {
        return childPhysicalDevices;
    }

    /**
     * Takes a raw List and assigns it unchecked. The caller must pass
     * PhysicalDevicePhysicalDeviceRel elements; anything else only fails later, when an element is
     * read as that type.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setChildPhysicalDevices(List childPhysicalDevices) {
        this.childPhysicalDevices = childPhysicalDevices;
    }

    /**
     * Returns the relationship to the parent device of this device, or null.
     */
    public PhysicalDevicePhysicalDeviceRel getParentPhysicalDevice() {
        return parentPhysicalDevice;
    }

    public void setParentPhysicalDevice(PhysicalDevicePhysicalDeviceRel parentPhysicalDevice) {
        this.parentPhysicalDevice = parentPhysicalDevice;
    }

    /**
     * Returns the relationships to the equipment of this device.
     */
    public List<PhysicalDeviceEquipmentRel> getEquipment() {
        return equipment;
    }

    public List<PhysicalConnector> getPhysicalConnectors() {
        return physicalConnectors;
    }

    /**
     * Raw and unchecked, like setChildPhysicalDevices; the list must hold only PhysicalConnector
     * objects.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setPhysicalConnectors(List physicalConnectors) {
        this.physicalConnectors = physicalConnectors;
    }

    public List<PhysicalPort> getPhysicalPorts() {
        return physicalPorts;
    }

    /**
     * Raw and unchecked; the list must hold only PhysicalPort objects. PhysicalPort.addToOwner
     * also adds to whichever list is set here.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setPhysicalPorts(List physicalPorts) {
        this.physicalPorts = physicalPorts;
    }

    /**
     * Returns the relationships of the device to places.
     */
    public Set<PlacePhysicalDeviceRel> getPlace() {
        return place;
    }

    /**
     * Raw and unchecked; the set must hold only PlacePhysicalDeviceRel objects.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setPlace(Set place) {
        this.place = place;
    }

    public Set<NetNodePhysicalDeviceRel> getNetworkNodes() {
        return networkNodes;
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    public Set<PhysicalDeviceCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<PhysicalDeviceCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Creates a characteristic through PersistenceHelper.makeEntity for
     * PhysicalDeviceCharacteristic. It is not added to characteristics here; the caller adds it to
     * the set so it is saved with the device.
     */
    public PhysicalDeviceCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(PhysicalDeviceCharacteristic.class);
    }

    /**
     * Returns the roles of the device: a set of PhysicalDeviceRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    /**
     * Assigns the given set itself through a raw cast, with no check of its elements. It must hold
     * only PhysicalDeviceRole objects; other InventoryRole kinds pass here and fail later when
     * read.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        this.invRoles = (Set) invRoles;
    }

    /**
     * Makes a role through PersistenceHelper.makeEntity. The caller links it with setRoleEnabled
     * and adds it to getInvRoles().
     */
    public PhysicalDeviceRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(PhysicalDeviceRole.class);
    }
}
