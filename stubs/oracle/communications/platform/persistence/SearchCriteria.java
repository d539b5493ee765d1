/*
 * Stands in for the platform's SearchCriteria.
 */
package oracle.communications.platform.persistence;

/**
 * Criteria of a search: its criteria items and the range of results wanted.
 */
public interface SearchCriteria {

    /**
     * Makes a new, empty criteria item.
     */
    CriteriaItem makeCriteriaItem();

    /**
     * Returns the range of results wanted: first and last position, both included; null for all.
     */
    long[] getRange();

    void setRange(long start, long end);
}
