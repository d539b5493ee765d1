package oracle.communications.platform.entity.impl;

import javax.persistence.MappedSuperclass;

/**
 * The persistent superclass of physical devices: what the code sets on a device through this class
 * (its network location code), on top of the fields shared by all hardware.
 */
@MappedSuperclass
public abstract class PhysicalDeviceDAO extends HardwareDAO {

    private String networkLocationCode;

    public String getNetworkLocationCode() {
        return networkLocationCode;
    }

    public void setNetworkLocationCode(String networkLocationCode) {
        this.networkLocationCode = networkLocationCode;
    }
}
