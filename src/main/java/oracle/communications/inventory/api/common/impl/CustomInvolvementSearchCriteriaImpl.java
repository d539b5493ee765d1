/*
 * Extends the attachment search criteria with filters for custom involvements. Id, name and
 * description are CriteriaItems kept in the inherited criteria storage. Admin state, assignment
 * state, a single involvement specification and an array of specifications are plain fields. The
 * class also re-declares the from and to role keys as its own fields and overrides their
 * accessors, so values set through this class never reach the parent's private role-key fields.
 */
package oracle.communications.inventory.api.common.impl;

import oracle.communications.inventory.api.common.CustomInvolvementSearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.platform.persistence.CriteriaItem;

public class CustomInvolvementSearchCriteriaImpl extends AttachmentSearchCriteriaImpl implements
    CustomInvolvementSearchCriteria {

  private static final String ID = "id";
  private static final String NAME = "name";
  private static final String DESCRIPTION = "description";

  private InventoryState adminState;
  private AssignmentState assignmentState;
  private oracle.communications.inventory.api.entity.CustomInvolvementSpecification customInvolvementSpecification;
  /**
   * Kept apart from customInvolvementSpecification; setting one does not change the other.
   */
  private CustomInvolvementSpecification[] coSpecs;

  /**
   * These hide the parent's private fields of the same name. Because the accessors below replace
   * the parent's, the parent's fields stay null for instances of this class.
   */
  private String toEntityRoleKey;
  private String fromEntityRoleKey;

  @Override
  public InventoryState getAdminState() {
    return adminState;
  }

  @Override
  public AssignmentState getAssignmentState() {
    return assignmentState;
  }

  @Override
  public CustomInvolvementSpecification getCustomInvolvementSpecification() {
    return customInvolvementSpecification;
  }

  @Override
  public CustomInvolvementSpecification[] getCustomInvolvementSpecs() {
    return coSpecs;
  }

  @Override
  public CriteriaItem getDescription() {
    return getCriteriaItem(DESCRIPTION);
  }

  @Override
  public CriteriaItem getId() {
    return getCriteriaItem(ID);
  }

  @Override
  public CriteriaItem getName() {
    return getCriteriaItem(NAME);
  }

  @Override
  public void setAdminState(InventoryState adminState) {
    this.adminState = adminState;
  }

  @Override
  public void setAssignmentState(AssignmentState assignmentState) {
    this.assignmentState = assignmentState;
  }

  @Override
  public void setCustomInvolvementSpecification(CustomInvolvementSpecification custInvolvementSpec) {
    this.customInvolvementSpecification = custInvolvementSpec;

  }

  @Override
  public void setCustomInvolvementSpecs(CustomInvolvementSpecification ... specs) {
    this.coSpecs = specs;
  }

  @Override
  public void setDescription(CriteriaItem criteriaItem) {
    // Follows the parent's setter pattern: null is rejected with IllegalArgumentException, and the
    // caller's item is renamed to the description key before it is stored. setId and setName do
    // the same with their own keys.
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(DESCRIPTION);
    setCriteriaItem(criteriaItem);
  }

  @Override
  public void setId(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(ID);
    setCriteriaItem(criteriaItem);
  }

  @Override
  public void setName(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(NAME);
    setCriteriaItem(criteriaItem);
  }

  @Override
  public String getFromEntityRoleKey() {
    return this.fromEntityRoleKey;
  }

  @Override
  public void setFromEntityRoleKey(String enRoleKey) {
    this.fromEntityRoleKey = enRoleKey;
  }

  @Override
  public String getToEntityRoleKey() {
    return this.toEntityRoleKey;
  }

  @Override
  public void setToEntityRoleKey(String enRole) {
    this.toEntityRoleKey = enRole;
  }
}
