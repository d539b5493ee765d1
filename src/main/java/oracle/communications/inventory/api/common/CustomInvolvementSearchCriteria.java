package oracle.communications.inventory.api.common;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.platform.persistence.CriteriaItem;

public interface CustomInvolvementSearchCriteria extends AttachmentSearchCriteria {

	public CriteriaItem getId();
	public void setId(CriteriaItem aId);
	
	/**
	 * Returns String search for the name
	 * @return CriteriaItem
	 */
	public CriteriaItem getName();

	/**
	 * Sets the search string for the name to the search criteria
	 * @param aName
	 */
	public void setName(CriteriaItem aName);
	
	/**
	 * Returns String search for the description
	 * @return CriteriaItem
	 */
	public CriteriaItem getDescription();

	/**
	 * Sets the search string for the description to the search criteria
	 * @param aDescription
	 */
	public void setDescription(CriteriaItem aDescription);
	
	/**
	 * Returns custom involvement specification
	 * @return CustomInvolvementSpecification
	 */
	public CustomInvolvementSpecification getCustomInvolvementSpecification();

	/**
	 * Sets the search criteria for the custom involvement specification
	 * @param aCustomInvolvementSpecification
	 */
	public void setCustomInvolvementSpecification(CustomInvolvementSpecification aCustomInvolvementSpecification);

	/**
	 * Returns the administration state
	 * @return InventoryState
	 */
	public InventoryState getAdminState();

	/**
	 * Sets the search criteria for the administration state
	 * @param aInventoryState
	 */
	public void setAdminState(InventoryState aInventoryState);
	
	/**
	 * Returns the assignment state
	 * @return AssignmentState
	 */
	public AssignmentState getAssignmentState();

	/**
	 * Sets the search criteria for the assignment state
	 * @param aAssignmentState
	 */
	public void setAssignmentState(AssignmentState aAssignmentState);
	
	/**
	 * Returns the custom involvement specifications
	 * @return CustomInvolvementSpecification[]
	 */
	public CustomInvolvementSpecification[] getCustomInvolvementSpecs();
	/**
	 * Sets the search criteria for custom involvement specifications
	 * @param aCustomInvolvementSpecs
	 */
	public void setCustomInvolvementSpecs(CustomInvolvementSpecification... aCustomInvolvementSpecs);
}
