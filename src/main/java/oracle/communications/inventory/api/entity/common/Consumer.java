package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Persistent;

/**
 * A record of a consumer's use of a consumable resource: an assignment, a reservation or a
 * condition.
 */
public interface Consumer extends Persistent {

    /**
     * Returns the administrative state of the record.
     */
    AdminStateEnum getAdminState();

    /**
     * Returns the object state of the record.
     */
    ObjectState getObjectState();

    /**
     * Returns the period the record is valid for.
     */
    TimePeriod getValidFor();

    /**
     * Returns the resource the record is about.
     */
    ConsumableResource getResource();
}
