/*
 * Records that one piece of equipment belongs to one physical device. The device link in
 * PHYSICALDEVICE is many-to-one, the equipment link in EQUIPMENT is one-to-one, and
 * PhysicalDevice.getEquipment lists these rows from the inverse side.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship of a piece of equipment to the physical device it belongs to.
 */
@Entity
public class PhysicalDeviceEquipmentRel extends PersistentImpl {

    /**
     * The string equals the name of the physicalDevice field below.
     */
    public static final EntityField _physicalDevice = new EntityField("physicalDevice");

    @ManyToOne
    @JoinColumn(name = "PHYSICALDEVICE")
    private PhysicalDevice physicalDevice;

    @OneToOne
    @JoinColumn(name = "EQUIPMENT")
    private Equipment equipment;

    public PhysicalDevice getPhysicalDevice() {
        return physicalDevice;
    }

    /**
     * Setting the device here is what places this row in that device's equipment list after a
     * reload, since that list is only the inverse side.
     */
    public void setPhysicalDevice(PhysicalDevice physicalDevice) {
        this.physicalDevice = physicalDevice;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }
}
