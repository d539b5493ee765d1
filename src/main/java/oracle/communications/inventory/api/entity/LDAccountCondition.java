/*
 * Links a condition to the logical device account it is put on; one field holds the account and
 * serves both the account accessors and the generic resource accessors.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on a logical device account, such as a block, with its reason and description.
 */
@Entity
public class LDAccountCondition extends ConditionDAO {

    /**
     * Column LOGICALDEVICEACCOUNT of the condition row names the account.
     */
    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICEACCOUNT")
    private LogicalDeviceAccount logicalDeviceAccount;

    public LogicalDeviceAccount getLogicalDeviceAccount() {
        return logicalDeviceAccount;
    }

    public void setLogicalDeviceAccount(LogicalDeviceAccount logicalDeviceAccount) {
        this.logicalDeviceAccount = logicalDeviceAccount;
    }

    public LogicalDeviceAccount getResource() {
        return logicalDeviceAccount;
    }

    /**
     * The cast throws ClassCastException for any resource that is not a LogicalDeviceAccount; null
     * clears the account.
     */
    public void setResource(ConsumableResource resource) {
        logicalDeviceAccount = (LogicalDeviceAccount) resource;
    }
}
