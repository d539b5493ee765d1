package oracle.communications.inventory.api.specification;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The query methods for a SequenceSpecification search.
 * 
 *
 */
public interface SequenceSpecSearchCriteria extends InventorySearchCriteria {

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
     * Returns criteria to match the minimum value
     * 
     * @return the criteria
     */
    public CriteriaItem getMinValue();

    /**
     * Adds criteria to match the minimum value
     * 
     * @param minValue the criteria
     */
    public void setMinValue(CriteriaItem minValue);
    
    /**
     * Returns criteria to match the maximum value
     * 
     * @return the criteria
     */
    public CriteriaItem getMaxValue();

    /**
     * Adds criteria to match the maximum value
     * 
     * @param maxValue the criteria
     */
    public void setMaxValue(CriteriaItem maxValue);

    /**
     * Returns criteria to match the increment value
     * 
     * @return the criteria
     */
    public CriteriaItem getIncrementValue();

    /**
     * Adds criteria to match the increment value
     * 
     * @param incrementValue the criteria
     */
    public void setIncrementValue(CriteriaItem incrementValue);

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
     * Return criteria - the range of start dates within which the SequenceSpecifications must fall
     * 
     * @return start date criteria
     */
    public CriteriaItem getStartDate();

    /**
     * Sets criteria - the range of start dates within which the SequenceSpecifications must fall.
     * Dates will only be taken into account if resolution of the range is set to day.
     * 
     * @param startDate resolution must be day
     */
    public void setStartDate(CriteriaItem startDate);

    /**
     * Return criteria - the range of end dates within which the SequenceSpecifications must fall
     * 
     * @return end date criteria
     */
    public CriteriaItem getEndDate();

    /**
     * Sets criteria - the range of end dates within which the SequenceSpecifications must fall.
     * Dates will only be taken into account if resolution of the range is set to day.
     * 
     * @param endDate resolution must be day
     */
    public void setEndDate(CriteriaItem endDate);

}
