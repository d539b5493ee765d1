package oracle.communications.inventory.api.project;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * An interface for specifying search criteria for a <code>Project</code> entity.
 *
 */
public interface ProjectSearchCriteria extends InventorySearchCriteria {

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
     * Gets the search criteria <code>adminState</code> attribute.
     * 
     * @return CriteriaItem for the adminState attribute.
     */
    public CriteriaItem getAdminState();

    /**
     * Sets the search criteria <code>adminState</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param adminState CriteriaItem to set for search parameter.
     */
    public void setAdminState(CriteriaItem adminState);
        
    /**
     * Gets the search criteria <code>dueDate</code> attribute.
     * 
     * @return CriteriaItem for the dueDate attribute.
     */
    public CriteriaItem getDueDate();

    /**
     * Sets the search criteria <code>dueDate</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param dueDate CriteriaItem to set for search parameter.
     */
    public void setDueDate(CriteriaItem dueDate);

    
    /**
     * Gets the search criteria <code>endDate</code> attribute.
     * 
     * @return CriteriaItem for the endDate attribute.
     */
    public CriteriaItem getEndDate();

    /**
     * Sets the search criteria <code>endDate</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param endDate CriteriaItem to set for search parameter.
     */
    public void setEndDate(CriteriaItem endDate);
    
    /**
     * Gets the search criteria <code>createdUser</code> attribute.
     * 
     * @return CriteriaItem for the createdUser attribute.
     */
    public CriteriaItem getCreatedUser();

    /**
     * Sets the search criteria <code>createdUser</code> attribute.
     * 
     * <p/>Possible values: {@link CriteriaItem#EXISTS_CRITERIA EXISTS_CRITERIA},
     * {@link CriteriaItem#NONEXISTENT_CRITERIA NONEXISTENT_CRITERIA},
     * {@linkplain CriteriaOP#EQ equal to}.
     * 
     * @param createdUser CriteriaItem to set for search parameter.
     */
    public void setCreatedUser(CriteriaItem createdUser);
    
}
