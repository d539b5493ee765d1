package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;

import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of the relationship of a physical device to its parent device: the
 * parent (column PARENTPHYSICALDEVICE) and the child (column CHILDPHYSICALDEVICE). Not abstract: the
 * topology mapper makes one before it reads a relationship into it.
 */
@MappedSuperclass
public class PhysicalDevicePhysicalDeviceRelDAO extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARENTPHYSICALDEVICE")
    private PhysicalDevice parentPhysicalDevice;

    @OneToOne
    @JoinColumn(name = "CHILDPHYSICALDEVICE")
    private PhysicalDevice childPhysicalDevice;

    public PhysicalDevice getParentPhysicalDevice() {
        return parentPhysicalDevice;
    }

    public void setParentPhysicalDevice(PhysicalDevice parentPhysicalDevice) {
        this.parentPhysicalDevice = parentPhysicalDevice;
    }

    public PhysicalDevice getChildPhysicalDevice() {
        return childPhysicalDevice;
    }

    public void setChildPhysicalDevice(PhysicalDevice childPhysicalDevice) {
        this.childPhysicalDevice = childPhysicalDevice;
    }
}
