/*
 * Stands in for the platform's CriteriaItemImpl.
 */
package oracle.communications.platform.persistence.impl;

import java.util.List;

import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;

/**
 * A criteria item. The operator is EQUALS until set.
 */
public class CriteriaItemImpl implements CriteriaItem {

    private String name;
    private CriteriaOperator operator = CriteriaOperator.EQUALS;
    private Object value;
    private Class criteriaClass;

    public CriteriaItemImpl() {
    }

    /**
     * Makes an item for searches of the given entity class.
     */
    public CriteriaItemImpl(Class criteriaClass) {
        this.criteriaClass = criteriaClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CriteriaOperator getOperator() {
        return operator;
    }

    public void setOperator(CriteriaOperator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isValueSet() {
        return value != null;
    }

    public Class getCriteriaClass() {
        return criteriaClass;
    }

    /**
     * The parameter is named after the field (dots removed), with a number added when params
     * already holds that name.
     */
    public StringBuilder extractCriteria(List<String> params, List<Object> values, StringBuilder filterStr) {
        if (!isValueSet()) {
            return filterStr;
        }
        String param = "p" + name.replace(".", "");
        for (int i = 1; params.contains(param); i++) {
            param = "p" + name.replace(".", "") + i;
        }
        if (filterStr.length() > 0) {
            filterStr.append(" AND ");
        }
        filterStr.append(value instanceof String
                ? CriteriaOperator.translateStringMatch(name, param, operator, true)
                : CriteriaOperator.translateNumericMatch(name, param, operator, true));
        params.add(param);
        values.add(value);
        return filterStr;
    }
}
