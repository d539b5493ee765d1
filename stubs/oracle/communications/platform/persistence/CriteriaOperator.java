/*
 * Stands in for the platform's CriteriaOperator.
 */
package oracle.communications.platform.persistence;

/**
 * How a criteria item compares a field with its value, and the JPQL text of each comparison.
 * The value is bound as given: the LIKE wildcards of BEGINS_WITH, CONTAINS and ENDS_WITH are
 * added in the JPQL, and the IGNORE_CASE forms upper-case both sides. The IGNORE_CASE equality
 * forms compare with LIKE, so a value may escape its wildcards with a backslash.
 */
public enum CriteriaOperator {
    EQUALS, NOT_EQUALS, EQUALS_IGNORE_CASE, NOT_EQUALS_IGNORE_CASE, LIKE, NOT_LIKE, BEGINS_WITH,
    BEGINS_WITH_IGNORE_CASE, CONTAINS, CONTAINS_IGNORE_CASE, ENDS_WITH, ENDS_WITH_IGNORE_CASE,
    GREATER_THAN, GREATER_THAN_EQUAL, LESS_THAN, LESS_THAN_EQUAL;

    /**
     * Returns the comparison of fieldName with the parameter, the field taken on the root
     * variable "o".
     */
    public static String translateStringMatch(String fieldName, String parameterName,
            CriteriaOperator operator) {
        return translateStringMatch(fieldName, parameterName, operator, true);
    }

    /**
     * Returns the comparison of fieldName with the parameter; with prefix the field is taken on
     * the root variable "o".
     */
    public static String translateStringMatch(String fieldName, String parameterName,
            CriteriaOperator operator, boolean prefix) {
        String f = prefix ? "o." + fieldName : fieldName;
        String p = ":" + parameterName;
        switch (operator) {
            case EQUALS_IGNORE_CASE:
                return "UPPER(" + f + ") LIKE UPPER(" + p + ")";
            case NOT_EQUALS_IGNORE_CASE:
                return "UPPER(" + f + ") NOT LIKE UPPER(" + p + ")";
            case LIKE:
                return f + " LIKE " + p;
            case NOT_LIKE:
                return f + " NOT LIKE " + p;
            case BEGINS_WITH:
                return f + " LIKE CONCAT(" + p + ", '%')";
            case CONTAINS:
                return f + " LIKE CONCAT('%', CONCAT(" + p + ", '%'))";
            case ENDS_WITH:
                return f + " LIKE CONCAT('%', " + p + ")";
            case BEGINS_WITH_IGNORE_CASE:
                return "UPPER(" + f + ") LIKE UPPER(CONCAT(" + p + ", '%'))";
            case CONTAINS_IGNORE_CASE:
                return "UPPER(" + f + ") LIKE UPPER(CONCAT('%', CONCAT(" + p + ", '%')))";
            case ENDS_WITH_IGNORE_CASE:
                return "UPPER(" + f + ") LIKE UPPER(CONCAT('%', " + p + "))";
            default:
                return translateNumericMatch(fieldName, parameterName, operator, prefix);
        }
    }

    /**
     * Returns the comparison of fieldName with the parameter by value (=, <>, <, <=, >, >=); the
     * text operators fall back to translateStringMatch.
     */
    public static String translateNumericMatch(String fieldName, String parameterName,
            CriteriaOperator operator, boolean prefix) {
        String f = prefix ? "o." + fieldName : fieldName;
        String p = ":" + parameterName;
        switch (operator) {
            case EQUALS:
                return f + " = " + p;
            case NOT_EQUALS:
                return f + " <> " + p;
            case GREATER_THAN:
                return f + " > " + p;
            case GREATER_THAN_EQUAL:
                return f + " >= " + p;
            case LESS_THAN:
                return f + " < " + p;
            case LESS_THAN_EQUAL:
                return f + " <= " + p;
            default:
                return translateStringMatch(fieldName, parameterName, operator, prefix);
        }
    }
}
