/*
 * Holds the project search fields as named criteria items in the store inherited from
 * InventorySearchCriteriaImpl. Each setter rejects null with IllegalArgumentException, renames the
 * item to a fixed key and stores it; the matching getter reads it back by that key, which is how
 * ProjectManagerImpl.buildProjectBaseFilter picks up name, admin state, due date, end date and
 * created user.
 */
package oracle.communications.inventory.api.project.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.project.ProjectSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class ProjectSearchCriteriaImpl extends InventorySearchCriteriaImpl implements ProjectSearchCriteria {

	/**
	 * These keys tie each setter to its getter; a setter overwrites whatever name the caller gave
	 * the item.
	 */
	private static final String NAME = "name";
	private static final String ADMIN_STATE = "adminState";
	private static final String DUE_DATE = "dueDate";
	private static final String END_DATE = "endDate";
	private static final String CREATED_USER = "createdUser";

	/**
	 * @see ProjectSearchCriteria#setName(CriteriaItem)
	 */
	@Override
	public void setName(CriteriaItem criteriaItem) {
		// Null is rejected outright, so this method cannot be used to clear the name criterion.
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		} else {
			criteriaItem.setName(NAME);
			this.setCriteriaItem(criteriaItem);
		}

	}

	@Override
	public CriteriaItem getName() {
		// Reads back the item stored under the name key.
		return this.getCriteriaItem(NAME);
	}

	/**
	 * @see ProjectSearchCriteria#setAdminState(CriteriaItem)
	 */
	@Override
	public void setAdminState(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		} else {
			// Renaming to adminState lets getAdminState find it; buildProjectBaseFilter then casts
			// its value to a String and maps it to a ProjectState.
			criteriaItem.setName(ADMIN_STATE);
			this.setCriteriaItem(criteriaItem);
		}
	}

	@Override
	public CriteriaItem getAdminState() {
		return this.getCriteriaItem(ADMIN_STATE);
	}

	/**
	 * @see ProjectSearchCriteria#setDueDate(CriteriaItem)
	 */
	@Override
	public void setDueDate(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		} else {
			criteriaItem.setName(DUE_DATE);
			this.setCriteriaItem(criteriaItem);
		}

	}

	@Override
	public CriteriaItem getDueDate() {
		return this.getCriteriaItem(DUE_DATE);
	}

	/**
	 * @see ProjectSearchCriteria#setEndDate(CriteriaItem)
	 */
	@Override
	public void setEndDate(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		} else {
			criteriaItem.setName(END_DATE);
			this.setCriteriaItem(criteriaItem);
		}

	}

	@Override
	public CriteriaItem getEndDate() {
		return this.getCriteriaItem(END_DATE);
	}

	/**
	 * @see ProjectSearchCriteria#setCreatedUser(CriteriaItem)
	 */
	@Override
	public void setCreatedUser(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		} else {
			criteriaItem.setName(CREATED_USER);
			this.setCriteriaItem(criteriaItem);
		}

	}

	@Override
	public CriteriaItem getCreatedUser() {
		return this.getCriteriaItem(CREATED_USER);
	}
}
