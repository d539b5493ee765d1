/*
 * Records condition search filters as named CriteriaItem entries in the inherited search criteria
 * rather than in fields of its own. Each setter refuses null, stamps the given item with a fixed
 * key name and hands it to setCriteriaItem, and the matching getter asks getCriteriaItem for that
 * same key. The key constants are therefore what tie each setter to its getter.
 */
package oracle.communications.inventory.api.consumer.impl;

import oracle.communications.inventory.api.consumer.ConditionSearchCriteria;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

public class ConditionSearchCriteriaImpl extends InventorySearchCriteriaImpl
implements ConditionSearchCriteria {

	/**
	 * Key names written onto stored items; changing one changes the key that both its setter and
	 * its getter use, e.g. setReason stores under "reason" and getReason reads "reason".
	 */
	private static final String REASON = "reason";
	private static final String DESCRIPTION = "description";
	private static final String TYPE = "type";
	private static final String START_DATE = "startDate";
	private static final String END_DATE = "endDate";
	private static final String RESOURCE = "resource";
	private static final String RESOURCE_CLASS = "resourceClass";

	public ConditionSearchCriteriaImpl() {
		super();
	}

	@Override
	public CriteriaItem getReason() {
		return getCriteriaItem(REASON);
	}

	@Override
	public void setReason(CriteriaItem criteriaItem) {
		// A null item is rejected with an IllegalArgumentException before anything is stored,
		// since there would be no object to name.
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		// The caller's item object is renamed in place, so any name it had, such as "foo", is
		// replaced by "reason" before it is stored.
		criteriaItem.setName(REASON);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getDescription() {
		return getCriteriaItem(DESCRIPTION);
	}

	@Override
	public void setDescription(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(DESCRIPTION);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getType() {
		return getCriteriaItem(TYPE);
	}

	@Override
	public void setType(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(TYPE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getStartDate() {
		return getCriteriaItem(START_DATE);
	}

	@Override
	public void setStartDate(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(START_DATE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getEndDate() {
		return getCriteriaItem(END_DATE);
	}

	@Override
	public void setEndDate(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(END_DATE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getResource() {
		return getCriteriaItem(RESOURCE);
	}

	@Override
	public void setResource(CriteriaItem criteriaItem) {
		// Same null guard and renaming as the other setters, here under the "resource" key.
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(RESOURCE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getResourceClass() {
		return getCriteriaItem(RESOURCE_CLASS);
	}

	@Override
	public void setResourceClass(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(RESOURCE_CLASS);
		setCriteriaItem(criteriaItem);
	}

}
