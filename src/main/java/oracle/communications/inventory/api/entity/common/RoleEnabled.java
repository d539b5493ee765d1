package oracle.communications.inventory.api.entity.common;

import java.util.Set;

import oracle.communications.inventory.api.entity.InventoryRole;

/**
 * An entity that can play inventory roles.
 */
public interface RoleEnabled extends RootEntity {

    /**
     * Returns the roles of the entity.
     */
    Set<InventoryRole> getInvRoles();

    /**
     * Makes a new, not yet persisted, role of the type this entity plays.
     */
    InventoryRole makeInvRoleInstance();

    /**
     * Replaces the roles of the entity.
     */
    void setInvRoles(Set<InventoryRole> invRoles);
}
