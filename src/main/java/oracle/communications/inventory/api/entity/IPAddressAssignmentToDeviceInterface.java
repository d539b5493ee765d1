/*
 * Assignment subtype whose consumer is a device interface in DEVICEINTERFACECONSUMER. Its consumer
 * accessors override the inherited ones, so through them the inherited serviceConsumer is never
 * read or written and stays as set directly.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of an IP address to a device interface.
 */
@Entity
public class IPAddressAssignmentToDeviceInterface extends IPAddressAssignment {

    @ManyToOne
    @JoinColumn(name = "DEVICEINTERFACECONSUMER")
    private DeviceInterface deviceInterfaceConsumer;

    public DeviceInterface getDeviceInterfaceConsumer() {
        return deviceInterfaceConsumer;
    }

    public void setDeviceInterfaceConsumer(DeviceInterface deviceInterfaceConsumer) {
        this.deviceInterfaceConsumer = deviceInterfaceConsumer;
    }

    /**
     * The covariant return type lets callers use the interface without casting.
     */
    public DeviceInterface getConsumer() {
        return deviceInterfaceConsumer;
    }

    /**
     * Anything other than a DeviceInterface fails with ClassCastException. Null clears the
     * interface.
     */
    public void setConsumer(Persistent consumer) {
        deviceInterfaceConsumer = (DeviceInterface) consumer;
    }
}
