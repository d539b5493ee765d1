/*
 * Search criteria for rules with a single criterion, the rule set name, stored as a criteria item
 * under the key "name".
 */
package oracle.communications.inventory.extensibility.rules.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.extensibility.rules.RulesSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class RulesSearchCriteriaImpl extends InventorySearchCriteriaImpl implements RulesSearchCriteria {

	private static final String NAME = "name";	
	public RulesSearchCriteriaImpl() {

	}

	@Override
	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	}

	/**
	 * Renames the item to "name" before storing it, so getName finds it; a null item throws
	 * IllegalArgumentException.
	 */
	@Override
	public void setName(CriteriaItem criteriaItem) throws Exception {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		} else {
			criteriaItem.setName(NAME);
			setCriteriaItem(criteriaItem);
		}
	}

}
