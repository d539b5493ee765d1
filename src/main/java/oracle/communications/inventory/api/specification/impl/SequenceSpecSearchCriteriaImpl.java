package oracle.communications.inventory.api.specification.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.specification.SequenceSpecSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Sequence specification search criteria.
 */
public class SequenceSpecSearchCriteriaImpl extends InventorySearchCriteriaImpl implements SequenceSpecSearchCriteria {

    /**
     * Each key is both the name stamped on the item and the lookup key used by the getter.
     * Changing one value breaks the round trip for that field.
     */
    private static final String NAME = "name";
    private static final String MIN_VALUE = "minValue";
    private static final String MAX_VALUE = "maxValue";
    private static final String INCREMENT_VALUE = "incrementValue";
    private static final String DESCRIPTION = "description";
    private static final String STARTDATE = "startDate";
    private static final String ENDDATE = "endDate";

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
    public void setName(final CriteriaItem criteriaItem) {
        // Every setter rejects null with IllegalArgumentException, so a criterion, once set,
        // cannot be cleared through these methods.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        // Renames the caller's item in place. The same item object passed to two setters ends up
        // carrying only the last key.
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Gets the starting value for the sequence
     *
     * @return minValue
     */
    @Override
    public CriteriaItem getMinValue() {
        return getCriteriaItem(MIN_VALUE);
    }

    /**
     * Min, max and increment are stored independently. No ordering between min and max is checked
     * here.
     */
    @Override
    public void setMinValue(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(MIN_VALUE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Gets the ending value for the sequence
     *
     * @return maxValue
     */
    @Override
    public CriteriaItem getMaxValue() {
        return getCriteriaItem(MAX_VALUE);
    }

    @Override
    public void setMaxValue(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(MAX_VALUE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Gets the increment factor for the sequence. integer value to increment
     * each entry in the sequence.
     *
     * @return incrementValue
     */
    @Override
    public CriteriaItem getIncrementValue() {
        return getCriteriaItem(INCREMENT_VALUE);
    }

    @Override
    public void setIncrementValue(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(INCREMENT_VALUE);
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
    public void setDescription(final CriteriaItem criteriaItem) {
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
    public void setStartDate(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(STARTDATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Ending date when this specification should no longer be used
     *
     * @return endDate
     */
    @Override
    public CriteriaItem getEndDate() {
        return getCriteriaItem(ENDDATE);
    }

    @Override
    public void setEndDate(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(ENDDATE);
        setCriteriaItem(criteriaItem);
    }
}
