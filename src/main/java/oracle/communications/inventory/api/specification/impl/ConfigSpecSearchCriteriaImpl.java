/*
 * Holds search criteria for configuration specifications. Name, description, start date and end
 * date are kept as named criteria items in the inherited search-criteria storage, while the
 * configuration type is kept in a plain field. Each setter stamps the item with a fixed key before
 * storing it, and the matching getter reads it back by that same key.
 */
package oracle.communications.inventory.api.specification.impl;

import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.specification.ConfigSpecSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class ConfigSpecSearchCriteriaImpl extends InventorySearchCriteriaImpl implements ConfigSpecSearchCriteria {

    /**
     * Keys that each criteria item is stored and looked up under. A setter and its getter must use
     * the same constant, or the getter will not find what the setter stored.
     */
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String STARTDATE = "startDate";
    private static final String ENDDATE = "endDate";
    /**
     * This is not a criteria item, so it is not held in the inherited storage. Null means no
     * configuration type has been set.
     */
    private ConfigurationType configurationType = null;

    /**
     * Gets the unique user readable name of the Specification
     *
     * @return the name
     */
    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    @Override
    public void setName(CriteriaItem criteriaItem) {
        // A null item is rejected with an IllegalArgumentException that carries no message, before
        // anything is stored.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        // This renames the caller's own item object, replacing whatever name it carried with the
        // key. An item named description that is passed here is stored as the name criterion.
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Gets the full description of the specification
     *
     * @return description
     */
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

    /**
     * Starting date when this specification is available for use
     *
     * @return the startDate
     */
    @Override
    public CriteriaItem getStartDate() {
        return getCriteriaItem(STARTDATE);
    }

    @Override
    public void setStartDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(STARTDATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Ending date when this specification should no longer be used
     *
     * @return the endDate
     */
    @Override
    public CriteriaItem getEndDate() {
        return getCriteriaItem(ENDDATE);
    }

    @Override
    public void setEndDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(ENDDATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * The configuration type.
     *
     * @return configurationType
     */
    @Override
    public ConfigurationType getConfigurationType() {
        return configurationType;
    }

    @Override
    public void setConfigurationType(ConfigurationType configurationType) {
        this.configurationType = configurationType;
    }
}
