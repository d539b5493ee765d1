package oracle.communications.inventory.api.connectivity;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Interface for channel capacity search criteria, supplying the elements used
 * in a search for available channels.
 */

public interface ChannelCapacityCriteria extends InventorySearchCriteria {
	
   /**
    * This is used to define the numeric range sought in an operation
    * 
    * @return CriteriaItem
    */
	public CriteriaItem getChannelCount();
	
	/**
	 * This is used to define the numeric range sought by an operation
	 * 
	 * @param criteriaItem
	 */
	public void setChannelCount(CriteriaItem criteriaItem);
	
	/**
	 * Gets the assignment state of the channels sought.
	 * 
    * @return AssignmentState
    */
	public AssignmentState getChannelAssignmentState();
	
	/**
	 * Sets the assignment state of the channels sought.
	 * 
	 * @param assignmentState
	 */
	public void setChannelAssignmentState(AssignmentState assignmentState);
	
	/** 
	 * Each channel has a rate code, this supplies a way to be set and
	 * obtain that code.
	 * 
	 * @return CriteriaItem
	 */
	public CriteriaItem getRateCode();
	
	/**
	 * Sets the rate code for the search.
	 * 
	 * @param criteriaItem
	 */
	public void setRateCode(CriteriaItem criteriaItem);
	
	/**
	 * Provides a way to indicate that contiguous channels are sought for the 
	 * request.
	 * 
	 * @param criteriaItem
	 */
	public void setContiguousChannels(CriteriaItem criteriaItem);
	
	/**
	 * Gets the setting for seeking contiguous capacity in the service.
	 * 
	 * @return CriteriaItem
	 */
	public CriteriaItem getContiguousChannels();
	
	/**
	 * Set the supply resources used in this search.
	 * 
	 * @param criteriaItem
	 */
	public void setSupportedBy(CriteriaItem criteriaItem);
	
	/**
	 * Returns the supply resources used in this search.
	 * 
	 * @return CriteriaItem
	 */
	public CriteriaItem getSupportedBy();
}
