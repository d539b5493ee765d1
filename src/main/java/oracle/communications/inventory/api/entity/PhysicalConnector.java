/*
 * Keeps a connector's links to its specification, owning equipment or physical device, mapped
 * device interface, characteristics and roles. Setting the equipment or device of a connector that
 * is not transient, or persisting the connector, runs addToOwner, which puts the connector into
 * each set owner's physicalConnectors set so both sides agree. Characteristics and roles are owned
 * and cascaded; the make methods create new entities without adding them.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.platform.entity.impl.HardwareDAO;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * A physical connector of a piece of equipment or of a physical device; it may be mapped to a
 * device interface. A stored connector is also in the connectors of its equipment or device.
 */
@Entity
@Table(name = "PHYSICALCONNECTOR")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class PhysicalConnector extends HardwareDAO implements ConfigurationReferenceEnabled, DeviceInterfaceMappable,
        PhysicalMappingObject, RoleEnabled, CharacteristicExtensible<PhysicalConnectorCharacteristic> {

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private PhysicalConnectorSpecification specification;

    /**
     * Both equipment and physicalDevice may be set at once; addToOwner then adds the connector to
     * both owners' sets.
     */
    @ManyToOne
    @JoinColumn(name = "EQUIPMENT")
    private Equipment equipment;

    @ManyToOne
    @JoinColumn(name = "PHYSICALDEVICE")
    private PhysicalDevice physicalDevice;

    @ManyToOne
    @JoinColumn(name = "MAPPEDDEVICEINTERFACE")
    private DeviceInterface mappedDeviceInterface;

    /**
     * Rows in PHYSICALCONNECTOR_CHAR keyed by CHAROWNER; removing a characteristic from the set
     * deletes it.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<PhysicalConnectorCharacteristic> characteristics = new InvHashSet<PhysicalConnectorCharacteristic>();

    /**
     * Owned by PhysicalConnectorRole.roleEnabled; every operation on the connector cascades to its
     * roles.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<PhysicalConnectorRole> invRoles = new InvHashSet<PhysicalConnectorRole>();

    public PhysicalConnectorSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(PhysicalConnectorSpecification specification) {
        this.specification = specification;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
        // A transient connector is left alone here; the PrePersist hook adds it to its owner when
        // it is first persisted.
        if (!isTransient()) {
            addToOwner();
        }
    }

    public PhysicalDevice getPhysicalDevice() {
        return physicalDevice;
    }

    public void setPhysicalDevice(PhysicalDevice physicalDevice) {
        this.physicalDevice = physicalDevice;
        if (!isTransient()) {
            addToOwner();
        }
    }

    /**
     * Runs before the connector is persisted, and from the two owner setters. Example: connector C
     * with equipment E and no device adds C to E's connectors once; a second call finds it with
     * contains and adds nothing. It only adds: a null owner is skipped, and a connector moved to
     * new equipment is not taken out of the old equipment's set.
     */
    @PrePersist
    void addToOwner() {
        if (equipment != null && !equipment.getPhysicalConnectors().contains(this)) {
            equipment.getPhysicalConnectors().add(this);
        }
        if (physicalDevice != null && !physicalDevice.getPhysicalConnectors().contains(this)) {
            physicalDevice.getPhysicalConnectors().add(this);
        }
    }

    public DeviceInterface getMappedDeviceInterface() {
        return mappedDeviceInterface;
    }

    public void setMappedDeviceInterface(DeviceInterface mappedDeviceInterface) {
        this.mappedDeviceInterface = mappedDeviceInterface;
    }

    public Set<PhysicalConnectorCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<PhysicalConnectorCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public PhysicalConnectorCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(PhysicalConnectorCharacteristic.class);
    }

    /**
     * Returns the roles of the connector: a set of PhysicalConnectorRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // The raw cast stores the given set itself, without copying it or checking that its
        // elements are PhysicalConnectorRole.
        this.invRoles = (Set) invRoles;
    }

    public PhysicalConnectorRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(PhysicalConnectorRole.class);
    }
}
