/*
 * Maps a place relationship whose to end is a physical device, held as a foreign key in column
 * PHYSICALDEVICE. getToEntity and setToEntity give generic code the same field that the typed
 * accessors use.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlacePhysicalDeviceRel: those of every place relationship
 * and the related physical device (the to entity).
 */
@MappedSuperclass
public abstract class PlacePhysicalDeviceRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "PHYSICALDEVICE")
    private PhysicalDevice physicalDevice;

    public PhysicalDevice getPhysicalDevice() {
        return physicalDevice;
    }

    public void setPhysicalDevice(PhysicalDevice physicalDevice) {
        this.physicalDevice = physicalDevice;
    }

    public Persistent getToEntity() {
        return physicalDevice;
    }

    /**
     * Null clears the link; any argument that is not a PhysicalDevice throws ClassCastException.
     */
    public void setToEntity(Persistent toEntity) {
        physicalDevice = (PhysicalDevice) toEntity;
    }
}
