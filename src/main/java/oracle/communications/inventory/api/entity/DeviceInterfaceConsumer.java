/*
 * Abstract base of the records that use a device interface, such as a reservation. It holds the
 * interface used, the admin and object states, the activity, a validity period and a master flag.
 * With JOINED inheritance each subclass keeps its own columns in its own table, joined to this
 * one. The discriminator column, up to 64 characters, tells which subclass a row belongs to. The
 * Consumer resource accessors and the deviceInterface accessors share one field.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A use of a device interface: the root of its assignments, in the table DEVICEINTERFACECONSUMER
 * (the type registry's consumer class of device interfaces: the consumer searches read its
 * columns DEVICEINTERFACE and ADMINSTATE).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public abstract class DeviceInterfaceConsumer extends PersistentImpl implements Consumer {

    /**
     * Read by both getDeviceInterface and getResource, and written by both their setters.
     */
    @ManyToOne
    @JoinColumn(name = "DEVICEINTERFACE")
    private DeviceInterface deviceInterface;

    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    private boolean master;

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public void setDeviceInterface(DeviceInterface deviceInterface) {
        this.deviceInterface = deviceInterface;
    }

    public DeviceInterface getResource() {
        return deviceInterface;
    }

    /**
     * Cast: a ConsumableResource that is not a DeviceInterface throws ClassCastException, while
     * null clears the interface.
     */
    public void setResource(ConsumableResource resource) {
        deviceInterface = (DeviceInterface) resource;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    /**
     * Accepts any AdminStateEnum but stores only an AssignmentState; any other enum type throws
     * ClassCastException here.
     */
    public void setAdminState(AdminStateEnum adminState) {
        this.adminState = (AssignmentState) adminState;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TimePeriod getValidFor() {
        // setValidFor(null), or a load, can leave the field null. It is recreated here, so callers
        // always get a period object back.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }
}
