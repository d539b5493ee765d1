/*
 * Records a condition on a custom object as one more kind of custom object consumer. It adds its
 * type, a reason and a description of up to 4000 characters to the shared consumer data, and
 * stores the type by constant name.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * A condition put on a custom object, such as a block, with its reason and description.
 */
@Entity
public class CustomObjectCondition extends CustomObjectConsumer implements Condition {

    @Enumerated(EnumType.STRING)
    private ConditionType type;

    private String reason;

    @Column(length = 4000)
    private String description;

    public ConditionType getType() {
        return type;
    }

    public void setType(ConditionType type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the state through the base's protected setter. Any state that is not an AssignmentState
     * throws ClassCastException.
     */
    public void setAdminState(AdminStateEnum adminState) {
        setAssignmentState((AssignmentState) adminState);
    }
}
