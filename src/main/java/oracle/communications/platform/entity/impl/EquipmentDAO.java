package oracle.communications.platform.entity.impl;

import javax.persistence.MappedSuperclass;

/**
 * The persistent superclass of equipment: what the code sets on equipment through this class (its
 * network location code), on top of the fields shared by all hardware.
 */
@MappedSuperclass
public abstract class EquipmentDAO extends HardwareDAO {

    private String networkLocationCode;

    public String getNetworkLocationCode() {
        return networkLocationCode;
    }

    public void setNetworkLocationCode(String networkLocationCode) {
        this.networkLocationCode = networkLocationCode;
    }
}
