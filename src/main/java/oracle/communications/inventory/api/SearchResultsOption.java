package oracle.communications.inventory.api;

/**
 * What a search returns, as set on the search policy: only the total count, only the results, or
 * both.
 */
public enum SearchResultsOption {
    COUNT,
    COUNT_AND_RESULTS,
    RESULTS
}
