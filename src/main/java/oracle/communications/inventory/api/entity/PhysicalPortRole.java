/*
 * Gives a physical port one of its roles; ROLEENABLED points at the port, and
 * PhysicalPort.getInvRoles lists these rows.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a physical port plays.
 */
@Entity
public class PhysicalPortRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private PhysicalPort roleEnabled;

    public PhysicalPort getRoleEnabled() {
        return roleEnabled;
    }

    /**
     * Casts to PhysicalPort, so any other RoleEnabled throws ClassCastException.
     */
    public void setRoleEnabled(RoleEnabled roleEnabled) {
        this.roleEnabled = (PhysicalPort) roleEnabled;
    }
}
