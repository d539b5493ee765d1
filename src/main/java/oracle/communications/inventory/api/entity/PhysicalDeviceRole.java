/*
 * Gives a physical device one of its roles. The ROLEENABLED column points at the device, and
 * PhysicalDevice.getInvRoles lists these rows as the inverse side.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a physical device plays.
 */
@Entity
public class PhysicalDeviceRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private PhysicalDevice roleEnabled;

    public PhysicalDevice getRoleEnabled() {
        return roleEnabled;
    }

    /**
     * Takes any RoleEnabled to fit the shared role interface but casts it to PhysicalDevice, so
     * any other kind throws ClassCastException.
     */
    public void setRoleEnabled(RoleEnabled roleEnabled) {
        this.roleEnabled = (PhysicalDevice) roleEnabled;
    }
}
