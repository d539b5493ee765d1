/*
 * Stores a role played by a geographic place, through column ROLEENABLED. The setter accepts any
 * RoleEnabled but casts it, so anything other than a GeographicPlace or null throws
 * ClassCastException.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a place plays.
 */
@Entity
public class PlaceRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private GeographicPlace roleEnabled;

    public GeographicPlace getRoleEnabled() {
        return roleEnabled;
    }

    public void setRoleEnabled(RoleEnabled roleEnabled) {
        this.roleEnabled = (GeographicPlace) roleEnabled;
    }
}
