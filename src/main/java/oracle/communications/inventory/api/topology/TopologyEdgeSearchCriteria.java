package oracle.communications.inventory.api.topology;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * A search criteria for querying against <code>TopologyEdge</code>
 * 
 * This can use the following rule patterns:
 * <ul>
 * <li>
 * CriteriaItem.SIMPLE_RULE for criteria parameter with only a value</li>
 * <li>CriteriaItem.EQUAL_RULE for criteria parameter with both value and
 * operator</li>
 * <li>CriteriaItem.LIKE_RULE for criteria parameter with LIKE clause
 * </li>
 * </ul> 
 * @see oracle.communications.platform.persistence.CriteriaItem
 */
public interface TopologyEdgeSearchCriteria extends InventorySearchCriteria {
	/**
	 * Get the id of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * <li>CriteriaItem.EQUAL_RULE</li>
	 * <li>CriteriaItem.LIKE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#EQUAL_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#LIKE_RULE
	 * @return a CriteriaItem representing the id of the edge
	 */
	public CriteriaItem getId();

	/**
	 * Set the id of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * <li>CriteriaItem.EQUAL_RULE</li>
	 * <li>CriteriaItem.LIKE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#EQUAL_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#LIKE_RULE
	 * @param id
	 *            a CriteriaItem containing a String
	 * @throws ValidationException
	 */
	void setId(CriteriaItem id) throws ValidationException;
	
	/**
	 * Get the name of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * <li>CriteriaItem.EQUAL_RULE</li>
	 * <li>CriteriaItem.LIKE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#EQUAL_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#LIKE_RULE
	 * @return a CriteriaItem representing the name of the edge
	 */
	public CriteriaItem getName();

	/**
	 * Set the name of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * <li>CriteriaItem.EQUAL_RULE</li>
	 * <li>CriteriaItem.LIKE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#EQUAL_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#LIKE_RULE
	 * @param name
	 *            a CriteriaItem containing a String
	 * @throws ValidationException
	 */
	void setName(CriteriaItem name) throws ValidationException;
	
	/**
	 * Get the description of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * <li>CriteriaItem.EQUAL_RULE</li>
	 * <li>CriteriaItem.LIKE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#EQUAL_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#LIKE_RULE
	 * @return a CriteriaItem representing the description of the edge
	 */
	public CriteriaItem getDescription();
	/**
	 * Set the description of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * <li>CriteriaItem.EQUAL_RULE</li>
	 * <li>CriteriaItem.LIKE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#EQUAL_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#LIKE_RULE
	 * @param description
	 *            a CriteriaItem containing a String
	 * @throws ValidationException
	 */
	void setDescription(CriteriaItem description) throws ValidationException;

	/**
	 * Get the edge type of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @return a CriteriaItem representing the edge type of the edge
	 */
	public CriteriaItem getEdgeType();
	/**
	 * Set the edge type of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @param edgeType
	 *            a CriteriaItem containing a String
	 * @throws ValidationException
	 */
	void setEdgeType(CriteriaItem edgeType) throws ValidationException;

	/**
	 * Get the unit bit rate of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @return a CriteriaItem representing the edge unit bit rate of the edge
	 */
	public CriteriaItem getUnitBitRate();
	/**
	 * Set the unit bit rate of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @param unitBitRate
	 *            a CriteriaItem containing a String
	 * @throws ValidationException
	 */
	void setUnitBitRate(CriteriaItem unitBitRate) throws ValidationException;

	/**
	 * Get the isCapacityAvailable flag of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * <li>CriteriaItem.NOT_NULL_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#NOT_NULL_RULE
	 * @return a CriteriaItem representing the capacity available flag of the edge
	 */
	public CriteriaItem getIsCapacityAvailable();
	/**
	 * Set the isCapacityAvailable flag of the edge.   This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * <li>CriteriaItem.NOT_NULL_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @see oracle.communications.platform.persistence.CriteriaItem#NOT_NULL_RULE
	 * @param isCapacityAvailable
	 *            a CriteriaItem containing a String
	 * @throws ValidationException
	 */
	void setIsCapacityAvailable(CriteriaItem isCapacityAvailable) throws ValidationException;
	
	/**
	 * Get the maxBandwidth of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @return a CriteriaItem representing the maxBandwidth of the edge
	 */
	public CriteriaItem getMaxBandwidth();
	/**
	 * Set the maxBandwidth of the edge.  This search criteria supports the
	 * following rule patterns:
	 * <ul>
	 * <li>CriteriaItem.SIMPLE_RULE</li>
	 * </ul>
	 * 
	 * @see oracle.communications.platform.persistence.CriteriaItem#SIMPLE_RULE
	 * @param maxBandwidth
	 *            a CriteriaItem containing a String
	 * @throws ValidationException
	 */
	void setMaxBandwidth(CriteriaItem maxBandwidth) throws ValidationException;
}
