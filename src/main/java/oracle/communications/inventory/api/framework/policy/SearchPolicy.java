package oracle.communications.inventory.api.framework.policy;

import java.util.List;

import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.SortOption;

/**
 * How a search returns its results: what it returns (count, results or both) and in which order.
 * A new policy returns the results in the search's own order.
 */
public class SearchPolicy {

    private SearchResultsOption searchResultsOption;
    private List<SortOption> sortOptions;

    /**
     * @return what the search returns; null for the results only.
     */
    public SearchResultsOption getSearchResultsOption() {
        return searchResultsOption;
    }

    public void setSearchResultsOption(SearchResultsOption searchResultsOption) {
        this.searchResultsOption = searchResultsOption;
    }

    /**
     * @return the orderings of the results, first one first; null for none.
     */
    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(List<SortOption> sortOptions) {
        this.sortOptions = sortOptions;
    }

    /**
     * @return the JDBC fetch size; 0, which leaves the driver's default.
     */
    public int getFetchSize() {
        return 0;
    }

    /**
     * @return the paging query hint; null, so the uim.default.paging.query.hint setting applies.
     */
    public String getPagingQueryHint() {
        return null;
    }

    /**
     * @return the row limit of the query; null for no limit.
     */
    public Integer getQueryLimit() {
        return null;
    }
}
