/*
 * Stands in for the platform's CriteriaItem.
 */
package oracle.communications.platform.persistence;

import java.util.List;

/**
 * One condition of a search: a field name, an operator and a value.
 */
public interface CriteriaItem {

    String getName();

    void setName(String name);

    CriteriaOperator getOperator();

    void setOperator(CriteriaOperator operator);

    Object getValue();

    void setValue(Object value);

    /**
     * True when a value was given, so the item takes part in the search.
     */
    boolean isValueSet();

    /**
     * Returns the entity class searched with this item, or null when not given.
     */
    Class getCriteriaClass();

    /**
     * Appends this item's condition on the root variable "o" to filterStr (joined with AND),
     * and its parameter name and value to params and values; returns filterStr.
     */
    StringBuilder extractCriteria(List<String> params, List<Object> values, StringBuilder filterStr);
}
