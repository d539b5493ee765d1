/*
 * Models one use of a logical device, such as an assignment, reservation or condition, as an
 * abstract JPA entity whose concrete kinds are subclasses stored in joined tables. Each row links
 * to its device through the LOGICALDEVICE column and carries its own administrative, object and
 * activity states plus a validity period. The generic setters accept interface types and cast them
 * down. A call with any other implementation therefore fails with a ClassCastException.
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
 * A use of a logical device: the root of its assignments and reservations, in the table
 * LOGICALDEVICECONSUMER (the type registry's consumer class of logical devices: the consumer
 * searches read its columns LOGICALDEVICE and ADMINSTATE).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public abstract class LogicalDeviceConsumer extends PersistentImpl implements Consumer {

    /**
     * Many consumers may point at one device, and null leaves the consumer unattached.
     */
    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    /**
     * The enumerations are stored by constant name, so renaming a constant orphans rows already
     * written.
     */
    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * The period is created up front, and the getter recreates it when a load or setValidFor(null)
     * leaves it null.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /**
     * The flag defaults to false for a new consumer.
     */
    private boolean master;

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    public void setLogicalDevice(LogicalDevice logicalDevice) {
        this.logicalDevice = logicalDevice;
    }

    public LogicalDevice getResource() {
        return logicalDevice;
    }

    /**
     * This writes the same field as setLogicalDevice. Null is accepted, but a resource that is not
     * a LogicalDevice throws ClassCastException.
     */
    public void setResource(ConsumableResource resource) {
        logicalDevice = (LogicalDevice) resource;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    /**
     * Only an AssignmentState is accepted here; any other AdminStateEnum throws
     * ClassCastException.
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
        // Callers never get null, so they can read or change the period without a null check.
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
