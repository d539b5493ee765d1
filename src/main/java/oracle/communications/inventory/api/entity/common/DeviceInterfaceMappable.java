package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.PhysicalDevice;

/**
 * Hardware that a device interface can be mapped to: a physical port or connector.
 */
public interface DeviceInterfaceMappable extends RootEntity {

    /**
     * Returns the device interface mapped to this hardware, or null.
     */
    DeviceInterface getMappedDeviceInterface();

    /**
     * Sets the device interface mapped to this hardware.
     */
    void setMappedDeviceInterface(DeviceInterface deviceInterface);

    /**
     * Returns the equipment holding this hardware, or null.
     */
    Equipment getEquipment();

    /**
     * Returns the physical device holding this hardware, or null.
     */
    PhysicalDevice getPhysicalDevice();
}
