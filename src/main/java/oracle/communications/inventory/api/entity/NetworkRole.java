/*
 * Links a role to the network that plays it, through the ROLEENABLED column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a network plays.
 */
@Entity
public class NetworkRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private Network roleEnabled;

    public Network getRoleEnabled() {
        return roleEnabled;
    }

    public void setRoleEnabled(RoleEnabled roleEnabled) {
        // A RoleEnabled that is not a Network makes the cast throw ClassCastException; null clears
        // the link.
        this.roleEnabled = (Network) roleEnabled;
    }
}
