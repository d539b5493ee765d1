/*
 * Holds two role search filters, a role Specification and a RoleEnabled entity, on top of the
 * criteria inherited from InventorySearchCriteriaImpl. Each filter starts as null, meaning not
 * set, and its setter replaces the stored reference. The code that reads these getters decides how
 * the filters apply.
 */
package oracle.communications.inventory.api.role.impl;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.role.InventoryRoleSearchCriteria;

public class InventoryRoleSearchCriteriaImpl extends InventorySearchCriteriaImpl implements InventoryRoleSearchCriteria {

    private static final long serialVersionUID = 1L;

    /** The specification object for finding the associated role(s), by spec. */
    private Specification roleSpecification = null;
    /** The type for finding the role(s). */
    private RoleEnabled roleEnabled = null;
    
    @Override
    public RoleEnabled getRoleEnabled() {
        return roleEnabled;
    }

    @Override
    public void setRoleEnabled(RoleEnabled roleEnabled) {
        this.roleEnabled = roleEnabled;
    }

    @Override
    public Specification getRoleSpecification() {
        return roleSpecification;
    }

    @Override
    public void setRoleSpecification(Specification specification) {
        // Stores the argument as the role specification that getRoleSpecification returns.
        roleSpecification = specification;
    }
}
