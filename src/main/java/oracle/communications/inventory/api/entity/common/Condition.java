package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * A condition put on a consumable resource, such as a block.
 */
public interface Condition extends Consumer {

    /**
     * Sets the resource the condition is on.
     */
    void setResource(ConsumableResource resource);

    /**
     * Marks the condition as the master one.
     */
    void setMaster(boolean master);

    /**
     * Sets the period the condition is valid for.
     */
    void setValidFor(TimePeriod validFor);

    /**
     * Returns the type of the condition.
     */
    ConditionType getType();

    /**
     * Returns the reason of the condition.
     */
    String getReason();

    /**
     * Returns the description of the condition.
     */
    String getDescription();

    /**
     * Sets the administrative state of the condition.
     */
    void setAdminState(AdminStateEnum adminState);

    /**
     * Sets the reason of the condition.
     */
    void setReason(String reason);

    /**
     * Sets the description of the condition.
     */
    void setDescription(String description);

    /**
     * Sets the type of the condition.
     */
    void setType(ConditionType type);
}
