/*
 * Ties an inventory role to the custom object that plays it, through the ROLEENABLED column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a custom object plays.
 */
@Entity
public class CustomObjectRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private CustomObject roleEnabled;

    public CustomObject getRoleEnabled() {
        return roleEnabled;
    }

    /**
     * Accepts any RoleEnabled but casts it to CustomObject, so passing another kind of object
     * throws ClassCastException.
     */
    public void setRoleEnabled(RoleEnabled roleEnabled) {
        this.roleEnabled = (CustomObject) roleEnabled;
    }
}
