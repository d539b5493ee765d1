package oracle.communications.inventory.api.specification;

import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The query methods for a ConfigurationSpecification search.
 * 
 *
 */
public interface ConfigSpecSearchCriteria extends InventorySearchCriteria {

    /**
     * Returns criteria to match the name
     * 
     * @return the criteria
     */
    public CriteriaItem getName();

    /**
     * Adds criteria to match the name
     * 
     * @param name the criteria
     */
    public void setName(CriteriaItem name);

    /**
     * Returns criteria to match the description
     * 
     * @return the criteria
     */
    public CriteriaItem getDescription();

    /**
     * Adds criteria to match the description
     * 
     * @param description the criteria
     */
    public void setDescription(CriteriaItem description);

    /**
     * Return criteria - the range of start dates within which the ConfigurationSpecifications must fall
     * 
     * @return start date criteria
     */
    public CriteriaItem getStartDate();

    /**
     * Sets criteria - the range of start dates within which the ConfigurationSpecifications must fall.
     * Dates will only be taken into account if resolution of the range is set to day.
     * 
     * @param startDate resolution must be day
     */
    public void setStartDate(CriteriaItem startDate);

    /**
     * Return criteria - the range of end dates within which the ConfigurationSpecifications must fall
     * 
     * @return end date criteria
     */
    public CriteriaItem getEndDate();

    /**
     * Sets criteria - the range of end dates within which the ConfigurationSpecifications must fall.
     * Dates will only be taken into account if resolution of the range is set to day.
     * 
     * @param endDate resolution must be day
     */
    public void setEndDate(CriteriaItem endDate);

    /**
     * Return criteria - the configuration type which the ConfigurationSpecifications must match
     * 
     * @return configuration type
     */
    public ConfigurationType getConfigurationType();

    /**
     * Sets criteria - the configuration type which the ConfigurationSpecifications must match
     * 
     * @param configurationType
     */
    public void setConfigurationType(ConfigurationType configurationType);
}
