package oracle.communications.inventory.api.characteristic;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * CharacteristicSpec search criteria.
 */
public interface SpecCharacteristicSearchCriteria extends InventorySearchCriteria {

    /**
     * Get name.
     * @return CriteriaItem
     */
    public CriteriaItem getName();

    /**
     * Set name.
     * @param criteriaItem criteriaItem
     */
    public void setName(CriteriaItem criteriaItem);

    /**
     * Get display label.
     * @return CriteriaItem
     */
    public CriteriaItem getDisplayLabel();

    /**
     * Set display label.
     * @param criteriaItem criteriaItem
     */
    public void setDisplayLabel(CriteriaItem criteriaItem);

    /**
     * Get control type.
     * @return CriteriaItem
     */
    public CriteriaItem getControlType();

    /**
     * Set control type.
     * @param criteriaItem criteriaItem
     */
    public void setControlType(CriteriaItem criteriaItem);

    /**
     * Get description.
     * @return CriteriaItem
     */
    public CriteriaItem getDescription();

    /**
     * Set description.
     * @param criteriaItem criteriaItem
     */
    public void setDescription(CriteriaItem criteriaItem);

    /**
     * Get start date.
     * @return CriteriaItem
     */
    public CriteriaItem getStartDate();

    /**
     * Set start date.
     * @param criteriaItem criteriaItem
     */
    public void setStartDate(CriteriaItem criteriaItem);

    /**
     * Get end date.
     * @return CriteriaItem
     */
    public CriteriaItem getEndDate();

    /**
     * Set end date.
     * @param criteriaItem criteriaItem
     */
    public void setEndDate(CriteriaItem criteriaItem);

    /**
     * Get spec.
     * @return Specification
     */
    public Specification getSpec();

    /**
     * Set Spec.
     * @param spec spec
     */
    public void setSpec(Specification spec);

    /**
     *
     * @return Class
     */
    public Class getEntityType();

    /**
     *
     * @param entityType entityType
     */
    public void setEntityType(Class entityType);
}
