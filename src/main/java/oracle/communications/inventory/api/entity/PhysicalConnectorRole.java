/*
 * Links a role to the physical connector that plays it through ROLEENABLED, the column that
 * PhysicalConnector.invRoles maps by.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a physical connector plays.
 */
@Entity
public class PhysicalConnectorRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private PhysicalConnector roleEnabled;

    public PhysicalConnector getRoleEnabled() {
        return roleEnabled;
    }

    public void setRoleEnabled(RoleEnabled roleEnabled) {
        // A RoleEnabled that is not a PhysicalConnector makes the cast throw ClassCastException.
        this.roleEnabled = (PhysicalConnector) roleEnabled;
    }
}
