/*
 * Links a role to the equipment that plays it through the ROLEENABLED column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a piece of equipment plays.
 */
@Entity
public class EquipmentRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private Equipment roleEnabled;

    public Equipment getRoleEnabled() {
        return roleEnabled;
    }

    /**
     * Takes any RoleEnabled but casts it to Equipment, so other types throw ClassCastException.
     */
    public void setRoleEnabled(RoleEnabled roleEnabled) {
        this.roleEnabled = (Equipment) roleEnabled;
    }
}
