/*
 * Holds the search fields for activities. Name, description, failed reason, start and end dates
 * and activity type are CriteriaItems kept in the inherited criteria store under fixed key names,
 * while admin state and project are plain fields. Each CriteriaItem setter rejects null, stamps
 * the item with its key and stores it, and the matching getter reads the item back by that key.
 * ActivityRetriever reads these values to build its JPQL filter.
 */
package oracle.communications.inventory.api.project.activity.impl;

import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.project.activity.ActivitySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class ActivitySearchCriteriaImpl extends InventorySearchCriteriaImpl implements ActivitySearchCriteria{
	
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String FAILED_REASON = "failedReason";
    private static final String ACTIVITY_STARTDATE = "activityStartDate";
    private static final String ACTIVITY_ENDDATE = "activityEndDate";
	/**
	 * Admin state and project live outside the criteria store and may be null; the retriever adds
	 * no project clause when the project is null.
	 */
	private InventoryState adminState;
	private Project project = null;
	private static final String ACTIVITY_TYPE = "activityType";


	@Override
	public CriteriaItem getName() {
        return getCriteriaItem(NAME);    
	}

	@Override
	public void setName(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
	 }

	@Override
	public InventoryState getAdminState() {
        return adminState;
	}

	@Override
	public void setAdminState(InventoryState adminState) {
	    this.adminState = adminState;
	 }

	@Override
	public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
	}

	@Override
	public CriteriaItem getFailedReason() {
        return getCriteriaItem(FAILED_REASON);
	}

	@Override
	public void setFailedReason(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(FAILED_REASON);
        setCriteriaItem(criteriaItem);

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
	public CriteriaItem getActivityStartDate() {
        return getCriteriaItem(ACTIVITY_STARTDATE);
	}

	@Override
	public void setActivityStartDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ACTIVITY_STARTDATE);
        setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getActivityEndDate() {
        return getCriteriaItem(ACTIVITY_ENDDATE);
	}

	@Override
	public void setActivityEndDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ACTIVITY_ENDDATE);
        setCriteriaItem(criteriaItem);
	}

	@Override
	public Project getProject() {
		return project;
	}

	@Override
	public void setProject(Project project) {
		this.project = project;		
	}
	@Override
	public CriteriaItem getActivityType() {
        return getCriteriaItem(ACTIVITY_TYPE);
	}

	@Override
	public void setActivityType(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ACTIVITY_TYPE);
        setCriteriaItem(criteriaItem);
	}

}
