/*
 * Ties one physical device to a pipe termination point as an assignment, storing the device in the
 * PHYSICALDEVICE column. getResource and setResource expose the same field as the generic assigned
 * resource, so either pair of accessors changes the one link.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.HardwareAssignmentDAO;

/**
 * An assignment of a physical device to a pipe termination point.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class PhysicalDeviceAssignmentToPipeTerminationPoint extends HardwareAssignmentDAO {

    @ManyToOne
    @JoinColumn(name = "PHYSICALDEVICE")
    private PhysicalDevice physicalDevice;

    public PhysicalDevice getPhysicalDevice() {
        return physicalDevice;
    }

    public void setPhysicalDevice(PhysicalDevice physicalDevice) {
        this.physicalDevice = physicalDevice;
    }

    /**
     * The resource is the assigned physical device.
     */
    public PhysicalDevice getResource() {
        return physicalDevice;
    }

    /**
     * The cast throws ClassCastException when the resource is not a PhysicalDevice. A null
     * resource passes the cast and clears the link.
     */
    public void setResource(ConsumableResource resource) {
        physicalDevice = (PhysicalDevice) resource;
    }
}
