/*
 * Links a condition to the physical device it applies to through the PHYSICALDEVICE column; the
 * resource accessors read and write the same field as the physicalDevice accessors.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on a physical device, such as a block, with its reason and description.
 */
@Entity
public class PhysicalDeviceCondition extends ConditionDAO {

    @ManyToOne
    @JoinColumn(name = "PHYSICALDEVICE")
    private PhysicalDevice physicalDevice;

    public PhysicalDevice getPhysicalDevice() {
        return physicalDevice;
    }

    public void setPhysicalDevice(PhysicalDevice physicalDevice) {
        this.physicalDevice = physicalDevice;
    }

    public PhysicalDevice getResource() {
        return physicalDevice;
    }

    /**
     * Throws ClassCastException for a resource of any other type; null clears the device.
     */
    public void setResource(ConsumableResource resource) {
        physicalDevice = (PhysicalDevice) resource;
    }
}
