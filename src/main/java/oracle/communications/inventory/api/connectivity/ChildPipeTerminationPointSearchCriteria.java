package oracle.communications.inventory.api.connectivity;

import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The search criteria for ChildPipeTerminationPoint. For complex search criteria,
 * see search implementation for more details.
 * 
 * @see PipeTerminationPoint
 */

public interface ChildPipeTerminationPointSearchCriteria extends
		InventorySearchCriteria {

	/**
	 * Gets the id CriteriaItem for the search criteria.
	 * 
	 * @return CriteriaItem
	 */
	public CriteriaItem getId();
	
	/**
	 * Sets the id CriteriaItem for the retrieval of the search.
	 * 
	 * @param id
	 */
	public void setId(CriteriaItem id);
	
	/**
	 * Gets the name CriteriaItem for the search criteria.
	 * 
	 * @return CriteriaItem
	 */
	public CriteriaItem getName();
	
	/**
	 * Sets the name CriteriaItem for the retrieval of the search.
	 * 
	 * @param name
	 */
	public void setName(CriteriaItem name);
	
	/**
	 * Gets the parent termination point that is the criteria for the search.
	 * 
	 * @return PipeTerminationpoint
	 */
	public PipeTerminationPoint getParentPipeTerminationPoint();
	
	/**
	 * Sets the parent termination point that is used as criteria for the search.
	 * 
	 * @param pipeTerminationPoint
	 */
	public void setParentPipeTerminationPoint(PipeTerminationPoint pipeTerminationPoint);
	
	/**
	 * Sets the child termination point that is used as criteria for the search.
	 * 
	 * @param childPoint
	 */
	public void setChildPipeTerminationPoint(PipeTerminationPoint childPoint);
	
	/**
	 * Gets the child termination point that is the criteria for the search.
	 * 
	 * @return PipeTerminationPoint
	 */
	public PipeTerminationPoint getChildPipeTerminationPoint();
	
	/**
	 * Gets the criteria for the pipeTPRelType.
	 * 
	 * @return PipeTPRelType
	 */
	public PipeTPRelType getPipeTPRelType();
	
	/**
	 * Sets the pipeTPRelType that is the criteria for the search.
	 * 
	 * @param pipeTPRelType
	 */
	public void setPipeTPRelType(PipeTPRelType pipeTPRelType);
}
