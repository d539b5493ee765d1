/*
 * Search criteria for inventory roles. To the shared inventory criteria it adds a role-enabled
 * entity and a role specification to filter by, and it is Serializable.
 */
package oracle.communications.inventory.api.role;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;

public interface InventoryRoleSearchCriteria
  extends InventorySearchCriteria, Serializable
{
  public RoleEnabled getRoleEnabled();
  public void setRoleEnabled(RoleEnabled roleEnabled);

  public Specification getRoleSpecification();
  public void setRoleSpecification(Specification roleSpecification);
}
