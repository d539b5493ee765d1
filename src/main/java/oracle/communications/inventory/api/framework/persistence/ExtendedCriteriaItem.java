package oracle.communications.inventory.api.framework.persistence;

import oracle.communications.platform.persistence.CriteriaItem;

/**
 * A characteristic criteria item that says how its value compares: as a number, a string or a
 * date.
 */
public interface ExtendedCriteriaItem extends CriteriaItem {

    /**
     * Returns QueryHelper.NUMERIC_CHAR, STRING_CHAR or DATE_CHAR, or null when not given.
     */
    String getFieldValueType();
}
