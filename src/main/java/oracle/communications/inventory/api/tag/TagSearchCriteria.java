package oracle.communications.inventory.api.tag;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The <code>TagSearchCriteria</code> interface provides for creating tag search criteria.
 */
public interface TagSearchCriteria extends InventorySearchCriteria
{

	/**
	 * Gets the name.
	 *
	 * @return name.
	 */
	CriteriaItem getName();

	/**
	 * Sets the name.
	 *
	 * @param value
	 *           value or values to be search.
	 */
	void setName(CriteriaItem value);

	/**
	 * Gets the description.
	 *
	 * @return description.
	 */
	CriteriaItem getDescription();

	/**
	 * Sets the description.
	 *
	 * @param value
	 *           value or values to be search.
	 */
	void setDescription(CriteriaItem value);

}
