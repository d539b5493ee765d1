/*
 * Links a role to the party that plays it, through the ROLEENABLED column, which Party.invRoles
 * maps by.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a party plays, such as customer or supplier.
 */
@Entity
public class PartyRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private Party roleEnabled;

    public Party getRoleEnabled() {
        return roleEnabled;
    }

    public void setRoleEnabled(RoleEnabled roleEnabled) {
        // A RoleEnabled that is not a Party makes the cast throw ClassCastException.
        this.roleEnabled = (Party) roleEnabled;
    }
}
