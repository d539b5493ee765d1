/*
 * Stores the device interface of a place relationship in the DEVICEINTERFACE column, and serves it
 * as both the named property and the to entity through the one field.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceDeviceInterfaceRel: those of every place relationship
 * and the related device interface (the to entity).
 */
@MappedSuperclass
public abstract class PlaceDeviceInterfaceRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "DEVICEINTERFACE")
    private DeviceInterface deviceInterface;

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public void setDeviceInterface(DeviceInterface deviceInterface) {
        this.deviceInterface = deviceInterface;
    }

    public Persistent getToEntity() {
        return deviceInterface;
    }

    /**
     * The value must be a DeviceInterface or null; any other entity makes this cast throw
     * ClassCastException.
     */
    public void setToEntity(Persistent toEntity) {
        deviceInterface = (DeviceInterface) toEntity;
    }
}
