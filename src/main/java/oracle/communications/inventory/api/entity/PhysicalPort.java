/*
 * Maps a row of PHYSICALPORT holding the port's number, vendor and customer names, its owning
 * equipment and physical device, its mapped device interface and its jumper link. Setting the
 * equipment or device on a stored port, or persisting a new port, runs addToOwner. That method
 * puts the port into each owner's port list, so the in-memory inverse collections match the owning
 * columns. Characteristics cascade with orphan removal through CHAROWNER, and roles cascade
 * through each role's ROLEENABLED column.
 */
package oracle.communications.inventory.api.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.platform.entity.impl.HardwareDAO;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * A physical port of a piece of equipment or of a physical device; it may be mapped to a device
 * interface and connected to another port by a physical jumper. A stored port is also in the
 * ports of its equipment or device.
 */
@Entity
@Table(name = "PHYSICALPORT")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class PhysicalPort extends HardwareDAO implements ConfigurationReferenceEnabled, DeviceInterfaceMappable,
        PhysicalMappingObject, Mappable, RoleEnabled, CharacteristicExtensible<PhysicalPortCharacteristic> {

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private PhysicalPortSpecification specification;

    /**
     * A primitive int, so an unset port number reads as 0.
     */
    private int portNumber;

    private String vendorPortName;

    private String customerPortName;

    /**
     * A port may name an equipment, a physical device, both or neither; addToOwner handles each
     * one that is set.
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
     * Inverse side: the relationship row's PHYSICALPORT column owns the link, so it is changed
     * through PhysicalJumperPhysicalPortRel.setPhysicalPort.
     */
    @OneToOne(mappedBy = "physicalPort")
    private PhysicalJumperPhysicalPortRel physicalJumper;

    @OneToMany(mappedBy = "physicalPort")
    private Set<NetNodePhysicalPortRel> networkNodes = new InvHashSet<NetNodePhysicalPortRel>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<PhysicalPortCharacteristic> characteristics = new InvHashSet<PhysicalPortCharacteristic>();

    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<PhysicalPortRole> invRoles = new InvHashSet<PhysicalPortRole>();

    public PhysicalPortSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(PhysicalPortSpecification specification) {
        this.specification = specification;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getVendorPortName() {
        return vendorPortName;
    }

    public void setVendorPortName(String vendorPortName) {
        this.vendorPortName = vendorPortName;
    }

    public String getCustomerPortName() {
        return customerPortName;
    }

    public void setCustomerPortName(String customerPortName) {
        this.customerPortName = customerPortName;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
        if (!isTransient()) {
            addToOwner();
        }
    }

    public PhysicalDevice getPhysicalDevice() {
        return physicalDevice;
    }

    /**
     * Works like setEquipment, but addToOwner also rechecks the equipment's list, so both owners
     * end up listing the port.
     */
    public void setPhysicalDevice(PhysicalDevice physicalDevice) {
        this.physicalDevice = physicalDevice;
        if (!isTransient()) {
            addToOwner();
        }
    }

    /**
     * Called by both setters and by the provider before the first insert. The contains checks stop
     * repeated calls from adding the port twice. A null owner is skipped, so a port with neither
     * owner changes no list.
     */
    @PrePersist
    void addToOwner() {
        if (equipment != null && !equipment.getPhysicalPorts().contains(this)) {
            equipment.getPhysicalPorts().add(this);
        }
        if (physicalDevice != null && !physicalDevice.getPhysicalPorts().contains(this)) {
            physicalDevice.getPhysicalPorts().add(this);
        }
    }

    public DeviceInterface getMappedDeviceInterface() {
        return mappedDeviceInterface;
    }

    public void setMappedDeviceInterface(DeviceInterface mappedDeviceInterface) {
        this.mappedDeviceInterface = mappedDeviceInterface;
    }

    /**
     * Returns the relationship to the physical jumper connected to this port, or null.
     */
    public PhysicalJumperPhysicalPortRel getPhysicalJumper() {
        return physicalJumper;
    }

    public Set<NetNodePhysicalPortRel> getNetworkNodes() {
        return networkNodes;
    }

    /**
     * Returns the resource mapped to this port: its mapped device interface, if any.
     */
    public List<ConsumableResource> getMappedResources() {
        // Builds a new list on each call, holding zero or one element; changing that list does not
        // change the port.
        List<ConsumableResource> mapped = new ArrayList<ConsumableResource>();
        if (mappedDeviceInterface != null) {
            // The cast is needed because the field is typed DeviceInterface while the list holds
            // ConsumableResource.
            mapped.add((ConsumableResource) mappedDeviceInterface);
        }
        return mapped;
    }

    public Set<PhysicalPortCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<PhysicalPortCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * The new characteristic is not added to characteristics here; the caller adds it so the
     * cascade saves it with the port.
     */
    public PhysicalPortCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(PhysicalPortCharacteristic.class);
    }

    /**
     * Returns the roles of the port: a set of PhysicalPortRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        this.invRoles = (Set) invRoles;
    }

    /**
     * The caller links the new role with setRoleEnabled and adds it to getInvRoles().
     */
    public PhysicalPortRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(PhysicalPortRole.class);
    }
}
