package oracle.communications.platform.entity.impl;

import oracle.communications.inventory.api.entity.InventoryRole;

/**
 * The class the type registry gives for InventoryRole: the instance type of a generic role
 * specification, whose roles are made as the role class of the entity that plays them.
 */
public abstract class InventoryRoleDAO extends InventoryRole {
}
