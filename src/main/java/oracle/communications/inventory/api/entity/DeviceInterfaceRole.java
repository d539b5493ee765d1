/*
 * Links an inventory role to the device interface that plays it, through the ROLEENABLED column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a device interface plays.
 */
@Entity
public class DeviceInterfaceRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private DeviceInterface roleEnabled;

    public DeviceInterface getRoleEnabled() {
        return roleEnabled;
    }

    /**
     * Takes any RoleEnabled but keeps only a DeviceInterface; other types throw
     * ClassCastException.
     */
    public void setRoleEnabled(RoleEnabled roleEnabled) {
        this.roleEnabled = (DeviceInterface) roleEnabled;
    }
}
