/*
 * Holds the search filters for characteristic specifications. Each text or date filter is a
 * CriteriaItem kept in the inherited criteria store under a fixed key. The owning specification
 * and the entity type are kept as plain fields instead. Every setter rejects null, stamps the item
 * with its key, then stores it, so a getter finds only what the matching setter placed under that
 * same key.
 */
package oracle.communications.inventory.api.characteristic.impl;

import oracle.communications.inventory.api.characteristic.SpecCharacteristicSearchCriteria;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation of CharacteristicSpec search criteria.
 */
public class SpecCharacteristicSearchCriteriaImpl extends InventorySearchCriteriaImpl implements SpecCharacteristicSearchCriteria {

    /**
     * Keys under which the setters store each item and the getters fetch it; a getter and setter
     * must use the same constant or the item is never found.
     */
    private static final String NAME = "name";

    private static final String DISPLAYLABEL = "displayLabel";

    private static final String DESCRIPTION = "description";

    private static final String STARTDATE = "startDate";

    private static final String ENDDATE = "endDate";

    /**
     * This key is spelled all in lower case; any lookup by name must use this exact spelling.
     */
    private static final String CONTROLTYPE = "controltype";

    /**
     * Not a criteria item: held directly and returned exactly as set, null included.
     */
    private Specification spec;
    
    private Class entityType;

    /**
     * Get Name.
     * @return CriteriaItem
     */
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    /**
     * Set Name.
     * @param criteriaItem criteriaItem
     */
    public void setName(CriteriaItem criteriaItem) {
        // Null is refused before the item is touched, since the next step calls a method on it.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // Renames the caller's own item in place, overwriting any name it had; for example, an
        // item named "label" passed here ends up named "name" and is then returned by getName().
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Get display label.
     * @return CriteriaItem
     */
    public CriteriaItem getDisplayLabel() {
        return getCriteriaItem(DISPLAYLABEL);
    }

    /**
     * Set display label.
     * @param criteriaItem criteriaItem
     */
    public void setDisplayLabel(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(DISPLAYLABEL);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Get description.
     * @return CriteriaItem
     */
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }

    /**
     * Set description.
     * @param criteriaItem criteriaItem
     */
    public void setDescription(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(DESCRIPTION);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Get start date.
     * @return CriteriaItem
     */
    public CriteriaItem getStartDate() {
        return getCriteriaItem(STARTDATE);
    }

    /**
     * Set start date.
     * @param criteriaItem criteriaItem
     */
    public void setStartDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(STARTDATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Get end date.
     * @return CriteriaItem
     */
    public CriteriaItem getEndDate() {
        return getCriteriaItem(ENDDATE);
    }

    /**
     * set end date.
     * @param criteriaItem criteriaItem
     */
    public void setEndDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ENDDATE);
        setCriteriaItem(criteriaItem);
    }

    public CriteriaItem getControlType() {
        return getCriteriaItem(CONTROLTYPE);
    }

    public void setControlType(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(CONTROLTYPE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Get spec.
     * @return Specification
     */
    public Specification getSpec() {
        return spec;
    }

    /**
     * Set spec.
     * @param spec spec
     */
    public void setSpec(Specification spec) {
        this.spec = spec;
    }
    
    public Class getEntityType() {
      return entityType;
    }

    /**
     * Unlike the criteria setters there is no null check here, so null is stored and returned as
     * given.
     */
    public void setEntityType(Class entityType) {
      this.entityType = entityType;
    }
}
