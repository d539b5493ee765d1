package oracle.communications.inventory.api.project.activity;

import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * An interface for specifying search criteria for an <code>Activity</code> entity.
 *
 */
public interface ActivitySearchCriteria extends InventorySearchCriteria {
    
    /**
     * Gets the search criteria <code>name</code> attribute.
     * 
     * @return CriteriaItem for the name attribute.
     */
    public CriteriaItem getName();

    /**
     * Sets the search criteria <code>name</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param name CriteriaItem to set for search parameter.
     */
    public void setName(CriteriaItem name);

    /**
     * Gets the search criteria <code>description</code> attribute.
     * 
     * @return CriteriaItem for the description attribute.
     */
    public CriteriaItem getDescription();

    /**
     * Sets the search criteria <code>description</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param description CriteriaItem to set for search parameter.
     */
    public void setDescription(CriteriaItem description);

    /**
     * Gets the search criteria <code>failedReason</code> attribute.
     * 
     * @return CriteriaItem for the failedReason attribute.
     */
    public CriteriaItem getFailedReason();

    /**
     * Sets the search criteria <code>failedReason</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param failedReason CriteriaItem to set for search parameter.
     */
    public void setFailedReason(CriteriaItem failedReason);

    /**
     * Gets the search criteria <code>activityStartDate</code> attribute.
     * 
     * @return CriteriaItem for the activityStartDate attribute.
     */
    public CriteriaItem getActivityStartDate();

    /**
     * Sets the search criteria <code>activityStartDate</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param activityStartDate CriteriaItem to set for search parameter.
     */
    public void setActivityStartDate(CriteriaItem activityStartDate);


    /**
     * Gets the search criteria <code>activityEndDate</code> attribute.
     * 
     * @return CriteriaItem for the activityEndDate attribute.
     */
    public CriteriaItem getActivityEndDate();

    /**
     * Sets the search criteria <code>activityEndDate</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param activityEndDate CriteriaItem to set for search parameter.
     */
    public void setActivityEndDate(CriteriaItem activityEndDate);

    /**
     * Gets the search criteria <code>adminState</code> attribute.
     * 
     * @return InventoryState for the adminState attribute.
     */
    public InventoryState getAdminState();

    /**
     * Sets the search criteria <code>adminState</code> attribute.
     * 
     * @param adminState InventoryState to set for search parameter.
     */
    public void setAdminState(InventoryState adminState);

    /**
     * Gets the search criteria <code>project</code> attribute.
     * 
     * @return Project for the project attribute.
     */
    public Project getProject();

    /**
     * Sets the search criteria <code>project</code> attribute.
     * 
     * @param project Project to set for search parameter.
     */
    public void setProject(Project project);

	/**
	 * Set the Activity type to find.
	 * @param type The type of Activity to find.
	 */
	public void setActivityType(CriteriaItem type);
	
	/**
	 * Retrieve the type of Activity to find.
	 * @return the type of Activity to find.
	 */
	public CriteriaItem getActivityType();

}
