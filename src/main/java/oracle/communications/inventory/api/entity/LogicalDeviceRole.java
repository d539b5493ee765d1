/*
 * Records a role played by a logical device, linking it through the ROLEENABLED column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a logical device plays.
 */
@Entity
public class LogicalDeviceRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private LogicalDevice roleEnabled;

    public LogicalDevice getRoleEnabled() {
        return roleEnabled;
    }

    /**
     * Only a LogicalDevice is accepted; any other RoleEnabled throws ClassCastException.
     */
    public void setRoleEnabled(RoleEnabled roleEnabled) {
        this.roleEnabled = (LogicalDevice) roleEnabled;
    }
}
