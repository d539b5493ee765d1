package oracle.communications.inventory.api.entity.common;

import java.util.Date;

import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a consumable resource to a consumer.
 */
public interface Assignment extends Consumer, LifeCycleManaged, BusinessInteractionEnabled {

    /**
     * Returns the administrative state of the assignment.
     */
    AssignmentState getAdminState();

    /**
     * Sets the assigned resource.
     */
    void setResource(ConsumableResource resource);

    /**
     * Returns the entity the resource is assigned to.
     */
    Persistent getConsumer();

    /**
     * Sets the entity the resource is assigned to.
     */
    void setConsumer(Persistent consumer);

    /**
     * Marks the assignment as the master one.
     */
    void setMaster(boolean master);

    /**
     * Sets the date the current state of the assignment expires.
     */
    void setStateExpiry(Date stateExpiry);
}
