/*
 * Stands in for the platform's Finder.
 */
package oracle.communications.platform.persistence;

import java.util.Collection;
import java.util.List;

import oracle.communications.platform.persistence.impl.EntityField;

/**
 * Builds and runs queries in the current thread's persistence context. The query is
 * "SELECT o FROM ResultClass o" with the joins, variables, filter, orderings and range given;
 * field names without a variable are taken on the root variable "o". Parameters are named
 * (String) or, for native SQL, positional (Integer). PersistenceHelper.makeFinder() makes one.
 */
public interface Finder {

    void setResultClass(Class resultClass);

    Class getResultClass();

    /**
     * Sets the JPQL condition (the WHERE clause without "WHERE").
     */
    void setJPQLFilter(String filter);

    /**
     * Returns the WHERE clause of the query: " WHERE " and the condition set, or "" with none.
     */
    String getWhereClause();

    /**
     * Sets parameters: names (String[]) or positions (Integer[]) with their values.
     */
    void setParameters(Object[] names, Object[] values);

    void addParameter(Object name, Object value);

    /**
     * Adds an inner join: "path alias", the path taken on "o".
     */
    void addJPQLJoin(String join);

    /**
     * Adds an inner join; with prefix false the path names its own variable.
     */
    void addJPQLJoin(boolean prefix, String join);

    void addJPQLLeftJoin(String join);

    void addJPQLLeftJoin(boolean prefix, String join);

    /**
     * Declares range variables over other entity classes.
     */
    void declareVariables(Class[] types, String[] names);

    void addVariable(Class type, String name);

    void addAscendingOrdering(String... fields);

    void addAscendingOrdering(boolean prefix, String... fields);

    void addDescendingOrdering(String... fields);

    void addDescendingOrdering(boolean prefix, String... fields);

    /**
     * Limits the results to positions from to to, both included (0 is the first).
     */
    void setRange(long from, long to);

    void setDistinct(boolean distinct);

    /**
     * Adds a query hint. "poms.rownum.limit.queryHint" limits the number of rows.
     */
    void addHint(String name, Object value);

    /**
     * Loads these relationship fields with the results.
     */
    void addEagerFetchFields(String... fields);

    void addEagerFetchField(EagerFetch fetch, String field);

    void clearEagerFetchFields();

    /**
     * Limits the results to the given entities.
     */
    void setCandidates(Collection candidates);

    /**
     * Whether searches take the current business interaction context into account (default
     * true).
     */
    void setExtendForContext(boolean extend);

    /**
     * Binds the entity ids of the given entities or object ids and returns the condition that
     * "o" is one of them.
     */
    String setParamFromOidArray(Collection oids);

    Collection findMatches();

    /**
     * Finds the matches whose text fields contain the given text (ignoring case).
     */
    Collection findMatches(String globalSearch);

    /**
     * Finds the matches as findMatches(globalSearch) does, and adds to totalCounts the number of
     * all matches, whatever the range.
     */
    Collection findMatches(List<Long> totalCounts, String globalSearch);

    <E> E findOne();

    Long findTotalCounts();

    Long findTotalCounts(String globalSearch);

    /**
     * Finds the entities of a class whose business id ("id") is the given one.
     */
    <E> Collection<E> findById(Class<E> type, String id);

    <E> Collection<E> findByName(Class<E> type, String name);

    Collection find(Class type, String filter);

    Collection find(Class type, String filter, String[] names, Object[] values);

    /**
     * Runs a query in the named language, "JPQL" or "SQL" (native), its "?" placeholders bound in
     * order to the values.
     */
    Collection find(String query, String language, Object[] values);

    /**
     * Returns the entity of the type whose field has the value (the first one when several do),
     * or null.
     */
    <E> E get(EntityField field, Object value, Class<E> type);

    /**
     * Finds the entities of the example's class whose given fields equal the example's.
     */
    Collection findByEntity(Persistent example, String[] fields);

    /**
     * Returns the entity of the given object id.
     */
    <E> E get(Class<E> type, String oid);

    Collection findByJPQL(String jpql);

    /**
     * Returns the entity as stored in the database, outside the persistence context.
     */
    <E> E findNonManagedEntity(E entity);

    /**
     * Runs native SQL; rows of several columns are Object[], numbers come back as BigDecimal.
     */
    Collection findByNativeSQL(String sql);

    Collection findByNativeSQL(Class resultClass, String sql);

    Long findNativeSQLTotalCounts(String sql);

    int executeUpdateNativeSQL(String sql);

    /**
     * Forgets everything set, so the finder can build a new query.
     */
    void reset();

    void close();
}
