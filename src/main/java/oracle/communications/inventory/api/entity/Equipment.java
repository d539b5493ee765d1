/*
 * Persists one piece of equipment and its place in the physical containment tree. That covers
 * equipment it contains and is contained by, through EquipmentEquipmentRel, its own holders and
 * the holder relationships that hold it, its ports and connectors, and its links to a physical
 * device, places and network nodes. Most collections are inverse sides, so the relationship
 * entities own the joins and must be created or removed themselves. Only characteristics and roles
 * cascade on save; parent holder relationships cascade on delete only. The make...Instance methods
 * build new characteristic and role entities through PersistenceHelper.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.platform.entity.impl.EquipmentDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * A piece of equipment (a rack, shelf or card): it holds equipment holders, ports and connectors,
 * sits in a parent equipment or holder, and may belong to a physical device.
 */
@Entity
@Table(name = "EQUIPMENT")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class Equipment extends EquipmentDAO implements ConfigurationReferenceEnabled, RoleEnabled,
        CharacteristicExtensible<EquipmentCharacteristic>, PhysicalMappingObject {

    /**
     * Field names used to build queries; each string must match a field below, so renaming one of
     * those fields means changing the matching string here too.
     */
    public static final EntityField _parentEquipment = new EntityField("parentEquipment");
    public static final EntityField _parentEquipmentHolders = new EntityField("parentEquipmentHolders");
    public static final EntityField _physicalDevice = new EntityField("physicalDevice");
    public static final EntityField _place = new EntityField("place");

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private EquipmentSpecification specification;

    private String type;

    /**
     * A stored flag. It is not derived from parentEquipment or parentEquipmentHolders, and nothing
     * in this class updates it when the containment changes.
     */
    private boolean isRootElement;

    @ManyToOne
    @JoinColumn(name = "PROPERTYLOCATION")
    private PropertyLocation propertyLocation;

    /**
     * Inverse of EquipmentEquipmentRel.parentEquipment: the list fills on load, and adding to it
     * alone stores nothing.
     */
    @OneToMany(mappedBy = "parentEquipment")
    private List<EquipmentEquipmentRel> childEquipment = new InvArrayList<EquipmentEquipmentRel>();

    /**
     * One-to-one inverse of the relationship's childEquipment field, so each piece of equipment
     * has at most one containing parent.
     */
    @OneToOne(mappedBy = "childEquipment")
    private EquipmentEquipmentRel parentEquipment;

    @OneToMany(mappedBy = "equipment")
    private List<EquipmentHolder> equipmentHolders = new InvArrayList<EquipmentHolder>();

    /**
     * Deleting this equipment also deletes its holder relationships (REMOVE only); saving it does
     * not save new ones added here.
     */
    @OneToMany(mappedBy = "equipment", cascade = CascadeType.REMOVE)
    private Set<EquipmentHolderEquipmentRel> parentEquipmentHolders = new InvHashSet<EquipmentHolderEquipmentRel>();

    @OneToMany(mappedBy = "equipment")
    private List<PhysicalConnector> physicalConnectors = new InvArrayList<PhysicalConnector>();

    @OneToMany(mappedBy = "equipment")
    private List<PhysicalPort> physicalPorts = new InvArrayList<PhysicalPort>();

    /**
     * Inverse one-to-one: the PhysicalDeviceEquipmentRel row owns the link, so each piece of
     * equipment maps to at most one physical device.
     */
    @OneToOne(mappedBy = "equipment")
    private PhysicalDeviceEquipmentRel physicalDevice;

    @OneToMany(mappedBy = "equipment")
    private Set<PlaceEquipmentRel> place = new InvHashSet<PlaceEquipmentRel>();

    @OneToMany(mappedBy = "equipment")
    private Set<NetNodeEquipmentRel> networkNodes = new InvHashSet<NetNodeEquipmentRel>();

    /**
     * Many-to-many without mappedBy: this side owns the join table, so adding or removing
     * interfaces in this set is what gets stored.
     */
    @ManyToMany
    private Set<DeviceInterface> supportedDeviceInterfaces = new InvHashSet<DeviceInterface>();

    /**
     * One-way mapping: each characteristic's CHAROWNER column points here. With orphanRemoval, a
     * characteristic taken out of the set is deleted, not just unlinked.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<EquipmentCharacteristic> characteristics = new InvHashSet<EquipmentCharacteristic>();

    /**
     * Roles are saved and deleted with the equipment, but each role's roleEnabled field owns the
     * link, so a role added here needs that field set too.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<EquipmentRole> invRoles = new InvHashSet<EquipmentRole>();

    public EquipmentSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(EquipmentSpecification specification) {
        this.specification = specification;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * True for equipment at the top of a containment tree (not held by other equipment).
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

    /**
     * Returns the relationships to the equipment this equipment contains.
     */
    public List<EquipmentEquipmentRel> getChildEquipment() {
        return childEquipment;
    }

    /**
     * Returns the relationship to the equipment that contains this one, or null.
     */
    public EquipmentEquipmentRel getParentEquipment() {
        return parentEquipment;
    }

    public List<EquipmentHolder> getEquipmentHolders() {
        return equipmentHolders;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setEquipmentHolders(List equipmentHolders) {
        this.equipmentHolders = equipmentHolders;
    }

    /**
     * Returns the relationships to the holders that hold this equipment (at most one).
     */
    public Set<EquipmentHolderEquipmentRel> getParentEquipmentHolders() {
        return parentEquipmentHolders;
    }

    public List<PhysicalConnector> getPhysicalConnectors() {
        return physicalConnectors;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setPhysicalConnectors(List physicalConnectors) {
        this.physicalConnectors = physicalConnectors;
    }

    public List<PhysicalPort> getPhysicalPorts() {
        return physicalPorts;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setPhysicalPorts(List physicalPorts) {
        this.physicalPorts = physicalPorts;
    }

    /**
     * Returns the relationship to the physical device the equipment belongs to, or null.
     */
    public PhysicalDeviceEquipmentRel getPhysicalDevice() {
        return physicalDevice;
    }

    /**
     * Returns the relationships of the equipment to places.
     */
    public Set<PlaceEquipmentRel> getPlace() {
        return place;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setPlace(Set place) {
        this.place = place;
    }

    public Set<NetNodeEquipmentRel> getNetworkNodes() {
        return networkNodes;
    }

    public Set<DeviceInterface> getSupportedDeviceInterfaces() {
        return supportedDeviceInterfaces;
    }

    public Set<EquipmentCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<EquipmentCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public EquipmentCharacteristic makeCharacteristicInstance() {
        // Returns a new characteristic entity that is not yet in characteristics; the caller adds
        // it.
        return PersistenceHelper.makeEntity(EquipmentCharacteristic.class);
    }

    /**
     * Returns the roles of the equipment: a set of EquipmentRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        // Returns the live role set as a raw Set; its elements are EquipmentRole.
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // Cast without checks: the set must hold only EquipmentRole, the type the mapping expects,
        // or reads fail later.
        this.invRoles = (Set) invRoles;
    }

    public EquipmentRole makeInvRoleInstance() {
        // Returns a new role entity that is not yet in invRoles; its roleEnabled still has to be
        // set.
        return PersistenceHelper.makeEntity(EquipmentRole.class);
    }
}
