/*
 * Persists a role that a network edge plays; its ROLEENABLED column owns the link behind
 * NetworkEdge's invRoles.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.RoleEnabled;

/**
 * A role that a network edge plays.
 */
@Entity
public class NetworkEdgeRole extends InventoryRole {

    @ManyToOne
    @JoinColumn(name = "ROLEENABLED")
    private NetworkEdge roleEnabled;

    public NetworkEdge getRoleEnabled() {
        return roleEnabled;
    }

    public void setRoleEnabled(RoleEnabled roleEnabled) {
        // A RoleEnabled other than a NetworkEdge fails the cast; null detaches the role.
        this.roleEnabled = (NetworkEdge) roleEnabled;
    }
}
