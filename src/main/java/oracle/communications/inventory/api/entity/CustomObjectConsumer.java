/*
 * Holds the data that every use of a custom object shares: the object, admin and object state,
 * activity, validity period and master flag. With JOINED inheritance these stay in the root table,
 * while each subclass's own fields go to its own table, joined by id. A 64-character discriminator
 * column records which subclass a row is. Subclasses pass the admin state in through the protected
 * setAssignmentState.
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
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A use of a custom object: the root of its assignments and reservations, which share the table
 * CUSTOMOBJECTCONSUMER (the type registry's consumer class of custom objects: the consumer
 * searches read its columns CUSTOMOBJECT, ADMINSTATE and ENDDATE and tell the kinds apart by
 * ENTITYCLASS).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public abstract class CustomObjectConsumer extends PersistentImpl implements Consumer {

    /**
     * The custom object in use, joined through CUSTOMOBJECT; getResource and setResource read and
     * write this same field.
     */
    @ManyToOne
    @JoinColumn(name = "CUSTOMOBJECT")
    private CustomObject customObject;

    /**
     * Stored by constant name. It has no public setter here, so only subclasses or same-package
     * code can change it.
     */
    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Starts non-null, and getValidFor recreates it if it has become null, for example after a
     * load that left the embedded value empty.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    private boolean master;

    public CustomObject getCustomObject() {
        return customObject;
    }

    public void setCustomObject(CustomObject customObject) {
        this.customObject = customObject;
    }

    public CustomObject getResource() {
        return customObject;
    }

    /**
     * A resource that is not a CustomObject throws ClassCastException; null clears the link.
     */
    public void setResource(ConsumableResource resource) {
        customObject = (CustomObject) resource;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    /**
     * Protected, so each subclass decides how a generic admin state reaches this field.
     */
    protected void setAssignmentState(AssignmentState adminState) {
        this.adminState = adminState;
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

    /**
     * Recreates the period on demand, so callers can set dates on it without a null check.
     */
    public TimePeriod getValidFor() {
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
