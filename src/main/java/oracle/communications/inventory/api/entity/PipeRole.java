/*
 * Links an InventoryRole to the pipe that plays it, through the ROLEENABLED column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a pipe plays.
 */
@Entity
public class PipeRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private Pipe roleEnabled;

    public Pipe getRoleEnabled() {
        return roleEnabled;
    }

    public void setRoleEnabled(RoleEnabled roleEnabled) {
        // Only a Pipe or null may be passed; the cast throws for any other RoleEnabled type.
        this.roleEnabled = (Pipe) roleEnabled;
    }
}
