/*
 * Maps a place relationship whose to end is a logical device, stored as a foreign key in column
 * LOGICALDEVICE. The typed accessors and the generic to-entity accessors read and write the same
 * field, so a change through either pair is seen by the other.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceLogicalDeviceRel: those of every place relationship
 * and the related logical device (the to entity).
 */
@MappedSuperclass
public abstract class PlaceLogicalDeviceRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    public void setLogicalDevice(LogicalDevice logicalDevice) {
        this.logicalDevice = logicalDevice;
    }

    public Persistent getToEntity() {
        return logicalDevice;
    }

    /**
     * Null clears the link; a non-null argument that is not a LogicalDevice fails with
     * ClassCastException.
     */
    public void setToEntity(Persistent toEntity) {
        logicalDevice = (LogicalDevice) toEntity;
    }
}
