package oracle.communications.platform.entity.impl;

import java.util.List;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;

import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of the relationship of a physical device to its parent device: the
 * parent (column PARENTPHYSICALDEVICE) and the child (column CHILDPHYSICALDEVICE). Not abstract: the
 * topology mapper makes one before it reads a relationship into it. A stored relationship is also
 * on its devices (the parent's child list, the child's parent), so it shows there before it is
 * read back.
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
        PhysicalDevice oldParentPhysicalDevice = this.parentPhysicalDevice;
        this.parentPhysicalDevice = parentPhysicalDevice;
        if (!isTransient()) {
            if (oldParentPhysicalDevice != null && oldParentPhysicalDevice != parentPhysicalDevice) {
                oldParentPhysicalDevice.getChildPhysicalDevices().remove(this);
            }
            addToDevices();
        }
    }

    @PrePersist
    @SuppressWarnings("unchecked")
    void addToDevices() {
        if (parentPhysicalDevice != null && !parentPhysicalDevice.getChildPhysicalDevices().contains(this)) {
            ((List<Object>) (List<?>) parentPhysicalDevice.getChildPhysicalDevices()).add(this);
        }
        if (childPhysicalDevice != null && this instanceof PhysicalDevicePhysicalDeviceRel) {
            childPhysicalDevice.setParentPhysicalDevice((PhysicalDevicePhysicalDeviceRel) this);
        }
    }

    public PhysicalDevice getChildPhysicalDevice() {
        return childPhysicalDevice;
    }

    public void setChildPhysicalDevice(PhysicalDevice childPhysicalDevice) {
        this.childPhysicalDevice = childPhysicalDevice;
        if (!isTransient()) {
            addToDevices();
        }
    }
}
