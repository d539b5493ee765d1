/*
 * Maps a logical device's identifier and network-location code as plain columns and exposes the
 * physical devices mapped to it as an inverse one-to-many list. The list is not the owning side:
 * JPA writes the link from each PhysicalDevice's mappedLogicalDevice, so adding to this list alone
 * does not store it.
 */
package oracle.communications.platform.entity.impl;

import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of a logical device: its device identifier, the network location
 * entity code it is known by, and the physical devices it is mapped to.
 */
@MappedSuperclass
public abstract class LogicalDeviceDAO extends PersistentImpl {

    private String deviceIdentifier;

    private String networkLocationEntityCode;

    /**
     * Starts as an empty InvArrayList, so a new device returns an empty list rather than null.
     */
    @OneToMany(mappedBy = "mappedLogicalDevice")
    private List<PhysicalDevice> mappedPhysicalDevices = new InvArrayList<PhysicalDevice>();

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getNetworkLocationEntityCode() {
        return networkLocationEntityCode;
    }

    public void setNetworkLocationEntityCode(String networkLocationEntityCode) {
        this.networkLocationEntityCode = networkLocationEntityCode;
    }

    public List<PhysicalDevice> getMappedPhysicalDevices() {
        return mappedPhysicalDevices;
    }

    /**
     * Holds the given list itself, replacing the initial one.
     */
    public void setMappedPhysicalDevices(List<PhysicalDevice> mappedPhysicalDevices) {
        this.mappedPhysicalDevices = mappedPhysicalDevices;
    }
}
