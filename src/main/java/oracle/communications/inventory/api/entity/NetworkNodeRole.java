/*
 * Links a role to the network node that plays it, through the ROLEENABLED column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a network node plays.
 */
@Entity
public class NetworkNodeRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private NetworkNode roleEnabled;

    public NetworkNode getRoleEnabled() {
        return roleEnabled;
    }

    public void setRoleEnabled(RoleEnabled roleEnabled) {
        // The cast throws ClassCastException for a RoleEnabled that is not a NetworkNode; null
        // clears the link.
        this.roleEnabled = (NetworkNode) roleEnabled;
    }
}
