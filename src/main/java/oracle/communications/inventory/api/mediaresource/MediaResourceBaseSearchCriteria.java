package oracle.communications.inventory.api.mediaresource;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Represents the data required to search for media resources.  
 * 
 */ 
public interface MediaResourceBaseSearchCriteria extends InventorySearchCriteria {
	
	/**
	 * Gets an ID.
	 * 
	 *  @return ID.
	 */
	CriteriaItem getId();

	/**
	 * Sets an ID.
	 * 
	 * @param id ID.
	 */
	void setId(CriteriaItem id);
	
	/**
	 * Gets a name.
	 * 
	 *  @return The name.
	 */
	CriteriaItem getName();

	/**
	 * Sets a name. 
	 * 
	 * @param name The name.
	 */
	void setName(CriteriaItem name);

	/**
	 * Gets a description.
	 * 
	 *  @return The description.
	 */
	CriteriaItem getDescription();

	/**
	 * Sets a description.
	 * 
	 * @param description The description.
	 */
	void setDescription(CriteriaItem description);

	/**
	 * Gets an administrative state.
	 * 
	 * @return The administrative state.
	 */
	InventoryState getAdminState();
	/**
	 * Sets an administrative state.
	 * 
	 * @param adminState The administrative state.
	 */
	void setAdminState(InventoryState adminState);

	/**
	 * Gets an assignment state.
	 * 
	 * @return The assignment state.
	 */
	AssignmentState getAssignmentState();
	
	/**
	 * Sets an assignment state.
	 * 
	 * @param assignmentState The assignment state.
	 */
	void setAssignmentState(AssignmentState assignmentState);
}
