package oracle.communications.inventory.api.framework.persistence;

import java.util.List;
import java.util.regex.Matcher;

import javax.persistence.EntityManager;

import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.sessions.Session;

/**
 * Builds pieces of native SQL searches. Values are bound as positional parameters "?n": the
 * builders write the placeholder and add the position to keys and the value to values, at the
 * same index, or bind them on the finder.
 */
public class SQLQueryHelper {

    /** Lets a backslash in a bound LIKE pattern escape %, _ and itself. */
    private static final String ESCAPE_SQL = " escape '\\' ";

    /**
     * Returns the column that the persistent field of the entity maps to, or null when the field
     * is not mapped to a single column. entityClass may be the entity interface.
     */
    @SuppressWarnings("rawtypes")
    public static String getColumnNameForEntityField(Class entityClass, String fieldName) {
        Class klass = PersistenceHelper.getTypeRegistry().classFor(entityClass);
        EntityManager em = PersistenceHelper.makePersistenceManager().getPersistenceManager();
        ClassDescriptor descriptor =
            em.unwrap(Session.class).getClassDescriptor(klass != null ? klass : entityClass);
        DatabaseMapping mapping =
            descriptor == null ? null : descriptor.getMappingForAttributeName(fieldName);
        return mapping == null || mapping.getField() == null ? null : mapping.getField().getName();
    }

    /**
     * Writes the match of column against value for the operator, with the placeholder
     * "?paramNumber", and adds paramNumber to keys and the value to bind to values. The string
     * operators add the LIKE wildcards to the value; the ignore-case ones compare upper case.
     */
    public static String translateSQLStringMatch(String column, CriteriaOperator operator,
            Object value, Integer paramNumber, List<Integer> keys, List<Object> values) {
        String param = "?" + paramNumber;
        String upper = "UPPER(" + column + ")";
        String text = value == null ? null : value.toString();
        String result;
        switch (operator) {
            case EQUALS:
                result = column + " = " + param;
                break;
            case NOT_EQUALS:
                result = column + " <> " + param;
                break;
            case GREATER_THAN:
                result = column + " > " + param;
                break;
            case GREATER_THAN_EQUAL:
                result = column + " >= " + param;
                break;
            case LESS_THAN:
                result = column + " < " + param;
                break;
            case LESS_THAN_EQUAL:
                result = column + " <= " + param;
                break;
            case EQUALS_IGNORE_CASE:
                result = upper + " LIKE " + param + ESCAPE_SQL;
                value = escapeLike(text.toUpperCase());
                break;
            case NOT_EQUALS_IGNORE_CASE:
                result = upper + " NOT LIKE " + param + ESCAPE_SQL;
                value = escapeLike(text.toUpperCase());
                break;
            case BEGINS_WITH:
                result = column + " LIKE " + param + ESCAPE_SQL;
                value = escapeLike(text) + "%";
                break;
            case CONTAINS:
                result = column + " LIKE " + param + ESCAPE_SQL;
                value = "%" + escapeLike(text) + "%";
                break;
            case ENDS_WITH:
                result = column + " LIKE " + param + ESCAPE_SQL;
                value = "%" + escapeLike(text);
                break;
            case BEGINS_WITH_IGNORE_CASE:
                result = upper + " LIKE " + param + ESCAPE_SQL;
                value = escapeLike(text.toUpperCase()) + "%";
                break;
            case CONTAINS_IGNORE_CASE:
                result = upper + " LIKE " + param + ESCAPE_SQL;
                value = "%" + escapeLike(text.toUpperCase()) + "%";
                break;
            case ENDS_WITH_IGNORE_CASE:
                result = upper + " LIKE " + param + ESCAPE_SQL;
                value = "%" + escapeLike(text.toUpperCase());
                break;
            case LIKE:
                // the caller's pattern is bound as given
                result = column + " LIKE " + param + ESCAPE_SQL;
                break;
            case NOT_LIKE:
                result = column + " NOT LIKE " + param + ESCAPE_SQL;
                break;
            default:
                throw new IllegalArgumentException("invalid operator " + operator + " for column " + column);
        }
        keys.add(paramNumber);
        values.add(value);
        return " " + result + " ";
    }

    /**
     * Returns prefix followed by a list of placeholders "(?1, ?2, ...)", one per id, and binds the
     * ids at those positions on the finder, which must then run the query. Example:
     * (" NEC.ENTITYID IN ", [7, 9]) gives " NEC.ENTITYID IN (?1, ?2)".
     */
    public static String buildSQLInClause(String prefix, List<Long> ids, Finder finder) {
        StringBuilder clause = new StringBuilder(prefix).append("(");
        for (int i = 1; i <= ids.size(); i++) {
            clause.append(i > 1 ? ", ?" : "?").append(i);
            finder.addParameter(Integer.valueOf(i), ids.get(i - 1));
        }
        return clause.append(ids.isEmpty() ? "NULL)" : ")").toString();
    }

    /**
     * Orders the rows of sqlQuery by the order clause items, such as "NAME DESC". The query must
     * already return the sort columns (selectParams), so the outer query selects its rows as they
     * are. With no order items the query is returned unchanged.
     */
    public static String buildSortQuery(List<String> selectParams, List<String> orderParams,
            String sqlQuery) {
        if (orderParams == null || orderParams.isEmpty()) {
            return sqlQuery;
        }
        return "SELECT * FROM (" + sqlQuery + ") SORTED ORDER BY " + String.join(", ", orderParams);
    }

    /**
     * Puts the paging hint, such as "FIRST_ROWS(50)", as an optimizer hint after the first SELECT
     * and limits the rows to the range [start, end], both counted from 0 and included. A blank
     * hint adds no hint; a null or negative range reads every row.
     */
    public static String buildRangeAndPagingQueryFilter(String pagingQueryHint, long[] range,
            String sqlQuery) {
        String sql = sqlQuery;
        if (pagingQueryHint != null && pagingQueryHint.trim().length() > 0) {
            sql = sql.replaceFirst("(?i)SELECT",
                Matcher.quoteReplacement("SELECT /*+ " + pagingQueryHint + " */"));
        }
        if (range != null && range.length >= 2 && range[0] >= 0 && range[1] >= range[0]) {
            sql += " OFFSET " + range[0] + " ROWS FETCH NEXT " + (range[1] - range[0] + 1) + " ROWS ONLY";
        }
        return sql;
    }

    private static String escapeLike(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
