/*
 * Maps a parent-to-child link between two logical devices as two many-to-one columns,
 * PARENTLOGICALDEVICE and CHILDLOGICALDEVICE. The class is concrete, and its setters only assign
 * the field without touching either device.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of a relationship between two logical devices: the parent device and the
 * child device.
 */
@MappedSuperclass
public class LogicalDeviceLogicalDeviceRelBaseDAO extends PersistentImpl {

    /**
     * Many-to-one on both sides, so one device can be parent or child in many rows.
     */
    @ManyToOne
    @JoinColumn(name = "PARENTLOGICALDEVICE")
    private LogicalDevice parentLogicalDevice;

    @ManyToOne
    @JoinColumn(name = "CHILDLOGICALDEVICE")
    private LogicalDevice childLogicalDevice;

    public LogicalDevice getParentLogicalDevice() {
        return parentLogicalDevice;
    }

    public void setParentLogicalDevice(LogicalDevice parentLogicalDevice) {
        this.parentLogicalDevice = parentLogicalDevice;
    }

    public LogicalDevice getChildLogicalDevice() {
        return childLogicalDevice;
    }

    public void setChildLogicalDevice(LogicalDevice childLogicalDevice) {
        this.childLogicalDevice = childLogicalDevice;
    }
}
