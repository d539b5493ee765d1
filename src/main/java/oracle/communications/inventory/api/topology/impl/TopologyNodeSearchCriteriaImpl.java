/*
 * Holds node search filters in the inherited criteria store under three fixed keys: id, name and
 * description. Setters refuse a null item, rename it to their key and store it, and getters fetch
 * it by that key.
 */
package oracle.communications.inventory.api.topology.impl;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.topology.TopologyNodeSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * 
 * TopologyNode search criteria
 *
 */
public class TopologyNodeSearchCriteriaImpl extends InventorySearchCriteriaImpl implements TopologyNodeSearchCriteria {
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";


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
	public void setDescription(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			// Rejecting null here means setName is never called on a missing item; the caller sees
			// a ValidationException wrapping an IllegalArgumentException.
			throw new ValidationException (new IllegalArgumentException());
		}
		criteriaItem.setName(DESCRIPTION);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public void setId(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		// Whatever name the item arrived with is overwritten, so getId finds it under the id key.
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public void setName(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}
}
