package oracle.communications.inventory.api.framework.persistence.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.metamodel.Attribute;

import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.FinderImpl;

/**
 * The inventory finder, registered for Finder in the type registry. On top of the platform
 * finder it:
 * <ul>
 * <li>limits the results to the partitions of the current user when the result entity has a
 * text field "partition": rows of another partition are left out, rows without one are kept
 * (the security filter, on unless disabled or the user has no partitions);</li>
 * <li>adds the characteristic tables of getCharJoins ("TABLE('NAME') alias") to the FROM clause
 * of every query;</li>
 * <li>leaves the results unordered when its search criteria disable ordering;</li>
 * <li>with setSingleResult(true), runs the query for one result: with the "eclipselink.cursor"
 * hint that result is the EclipseLink cursor over the matches;</li>
 * <li>returns findMatches results as a Vector.</li>
 * </ul>
 */
public class InventoryFinderImpl extends FinderImpl implements InventoryFinder {

    private static final String CURSOR_HINT = "eclipselink.cursor";
    private static final String FETCH_HINT = "eclipselink.left-join-fetch";
    private static final String PARTITION = "partition";

    private final List<String> charJoins = new ArrayList<String>();
    private final Map<String, Object> cursorHints = new LinkedHashMap<String, Object>();
    private boolean securityFilterDisabled;
    private boolean singleResult;
    private InventorySearchCriteria criteria;

    public String getJPQLFilter() {
        return filter;
    }

    public void setSecurityFilterDisabled(boolean disabled) {
        securityFilterDisabled = disabled;
    }

    public String getCandidatesFilter() {
        return setParamFromOidArray(candidates == null ? new ArrayList<Object>() : candidates);
    }

    /**
     * Returns the characteristic tables the query joins, as "TABLE('NAME') alias"; callers add to
     * this list.
     */
    public List<String> getCharJoins() {
        return charJoins;
    }

    /**
     * Removes the orderings added so far.
     */
    public void clearSortPropertiesList() {
        orderings.clear();
    }

    /**
     * Sets the search criteria the queries are for.
     */
    public void setInventorySearchCriteria(InventorySearchCriteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Applies the settings of the criteria to the query before it runs: the queries are for these
     * criteria, and when the criteria disable ordering, the orderings are dropped.
     */
    public void processCustomJPQL(InventorySearchCriteria criteria) {
        setInventorySearchCriteria(criteria);
        if (criteria != null && criteria.getDisableOrdering()) {
            clearSortPropertiesList();
        }
    }

    /**
     * Runs the native SQL with the values bound at their positions.
     */
    public Collection fetchResult(String sql, Map<Integer, ?> parameterValues) {
        parameters.putAll(parameterValues);
        return findByNativeSQL(sql);
    }

    /**
     * Removes the range, so that all matches are returned.
     */
    public void resetRange() {
        setRange(-1, -1);
    }

    /**
     * With true, findMatches runs the query for a single result and returns it alone.
     */
    public void setSingleResult(boolean singleResult) {
        this.singleResult = singleResult;
    }

    /**
     * Keeps the cursor hints, which the platform finder leaves out, for single-result queries.
     */
    public void addHint(String name, Object value) {
        if (name.startsWith(CURSOR_HINT)) {
            cursorHints.put(name, value);
        } else {
            super.addHint(name, value);
        }
    }

    public Collection findMatches() {
        return matches(null);
    }

    public Collection findMatches(String globalSearch) {
        return matches(globalSearch);
    }

    private Collection matches(String globalSearch) {
        if (!singleResult) {
            return new Vector(globalSearch == null ? super.findMatches() : super.findMatches(globalSearch));
        }
        Query query = prepare(em().createQuery(buildJPQL(distinct ? "DISTINCT o" : "o", globalSearch, true)), false);
        for (String field : eagerFetchFields) {
            query.setHint(FETCH_HINT, field);
        }
        for (Map.Entry<String, Object> hint : cursorHints.entrySet()) {
            query.setHint(hint.getKey(), hint.getValue());
        }
        Vector results = new Vector();
        try {
            results.add(query.getSingleResult());
        } catch (NoResultException e) {
            // no match: no result
        }
        return results;
    }

    /**
     * Adds the characteristic tables and the security filter to the query and drops the ordering
     * when the criteria disable it.
     */
    protected String buildJPQL(String select, String globalSearch, boolean ordered) {
        String givenFilter = filter;
        int givenVariables = variables.size();
        try {
            for (String join : charJoins) {
                variables.add(", " + join);
            }
            String security = securityFilter();
            if (security != null) {
                filter = givenFilter == null || givenFilter.trim().isEmpty()
                    ? security : "(" + givenFilter + ") AND " + security;
            }
            return super.buildJPQL(select, globalSearch,
                ordered && !(criteria != null && criteria.getDisableOrdering()));
        } finally {
            filter = givenFilter;
            variables.subList(givenVariables, variables.size()).clear();
        }
    }

    /**
     * Returns the condition that keeps the results to the user's partitions and binds them, or
     * null when there is nothing to limit.
     */
    private String securityFilter() {
        if (securityFilterDisabled || resultClass == null) {
            return null;
        }
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        List<String> partitions = env == null ? null : env.getPartitions();
        if (partitions == null || partitions.isEmpty()) {
            return null;
        }
        Attribute<?, ?> partition;
        try {
            partition = em().getMetamodel()
                .entity(PersistenceHelper.getTypeRegistry().classFor(resultClass)).getAttribute(PARTITION);
        } catch (IllegalArgumentException e) {
            // not an entity with a partition
            return null;
        }
        if (partition.getJavaType() != String.class) {
            return null;
        }
        parameters.put("pSecurityPartitions", partitions);
        return "(o." + PARTITION + " IS NULL OR o." + PARTITION + " IN :pSecurityPartitions)";
    }

    public void reset() {
        super.reset();
        charJoins.clear();
        cursorHints.clear();
        securityFilterDisabled = false;
        singleResult = false;
        criteria = null;
    }
}
