/*
 * Declares the search filters for topology nodes. Each of the id, name and description fields has
 * a getter that returns its criteria item and a setter that may reject the item with a
 * ValidationException.
 */
package oracle.communications.inventory.api.topology;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public interface TopologyNodeSearchCriteria extends InventorySearchCriteria {
	CriteriaItem getId();

	void setId(CriteriaItem criteriaItem) throws ValidationException;

	CriteriaItem getName();

	void setName(CriteriaItem criteriaItem) throws ValidationException;

	CriteriaItem getDescription();

	void setDescription(CriteriaItem criteriaItem) throws ValidationException;
}
