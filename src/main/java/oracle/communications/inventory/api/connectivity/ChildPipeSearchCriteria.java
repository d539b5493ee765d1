package oracle.communications.inventory.api.connectivity;

import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The search criteria for ChildPipe. For complex search criteria,
 * see search implementation for more details.
 * 
 * @see Pipe
 */

public interface ChildPipeSearchCriteria extends InventorySearchCriteria {

	/**
	 * Returns the criteria item for the internal id of the Child Pipe.
	 * 
	 * @return CriteriaItem
	 */
	public CriteriaItem getId();
	
	/**
	 * Sets the criteria item for the internal id of the Child Pipe.
	 * 
	 * @param id
	 */
	public void setId(CriteriaItem id);
	
	/**
	 * Returns the criteria item for the name of the Child Pipe.
	 * 
	 * @return CriteriaItem
	 */
	public CriteriaItem getName();
	
	/**
	 * Sets the criteria item for the name of the Child Pipe.
	 * 
	 * @param name
	 */
	public void setName(CriteriaItem name);
	
	/**
	 * Returns the parent Pipe to be used as search criteria.
	 * 
	 * @return Pipe
	 */
	public Pipe getParentPipe();
	
	/**
	 * Sets the parent Pipe to be used as the search criteria.
	 * 
	 * @param pipe
	 */
	public void setParentPipe(Pipe pipe);

}
