package oracle.communications.inventory.api.framework.persistence;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.SearchCriteria;

/**
 * Base of the inventory search criteria. Criteria items are kept by their names, which are the
 * names of the entity fields they match. Setting one marks the criteria dirty, that is, in use.
 * The criteria also carry the characteristic criteria, the result range, the search and lock
 * policies, and the total count a count search found.
 */
public interface InventorySearchCriteria extends SearchCriteria {

    /**
     * Returns a new criteria item, not yet part of these criteria.
     */
    CriteriaItem makeCriteriaItem();

    /**
     * Returns the criteria item with the given name, or null.
     */
    CriteriaItem getCriteriaItem(String name);

    /**
     * Stores the item under its name, replacing the item stored there before, and marks the
     * criteria dirty.
     */
    void setCriteriaItem(CriteriaItem item);

    /**
     * Stores each item as setCriteriaItem does.
     */
    void addCriteriaItems(Collection<CriteriaItem> items);

    /**
     * Returns the range of results asked for, [start, end] counted from 0 with both included, or
     * null for every result.
     */
    long[] getRange();

    void setRange(long start, long end);

    SearchPolicy getSearchPolicy();

    void setSearchPolicy(SearchPolicy searchPolicy);

    /**
     * Returns the lock policy, whose resources a search locks, or null.
     */
    LockPolicy getLockPolicy();

    void setLockPolicy(LockPolicy lockPolicy);

    /**
     * Returns the characteristic criteria items, named by characteristic; empty when there are none.
     */
    List<CriteriaItem> getCharacteristicData();

    /**
     * Adds one characteristic criteria item and marks the criteria dirty.
     */
    void setCharacteristicData(CriteriaItem item);

    /**
     * Adds characteristic criteria items and marks the criteria dirty.
     */
    void addCharacteristicData(Collection<CriteriaItem> items);

    /**
     * Returns the global text search expression, or null.
     */
    String getGlobalSearchCriteria();

    void setGlobalSearchCriteria(String globalSearchCriteria);

    /**
     * Tells whether anything was set on the criteria.
     */
    boolean isDirty();

    void makeDirty();

    void setDirty(boolean dirty);

    /**
     * Returns the number of matches a count search found, or null before one ran.
     */
    Long getTotalCount();

    void setTotalCount(Long totalCount);

    /**
     * Returns the names of the tags the results' specifications must carry, or null.
     */
    List<String> getTags();

    void setTags(List<String> tags);

    /**
     * Tells whether results are left unordered, for speed.
     */
    boolean getDisableOrdering();

    void setDisableOrdering(boolean disableOrdering);

    /**
     * Returns the text that the localized admin state of the results must contain, or null.
     */
    String getAdminStateFilter();

    void setAdminStateFilter(String adminStateFilter);

    /**
     * Returns the criteria item named "lastModifiedUser", or null.
     */
    CriteriaItem getLastModifiedUser();

    /**
     * Returns the filter on the id of the results, applied besides the other criteria, or null.
     */
    CriteriaItem getIdFilter();

    void setIdFilter(CriteriaItem idFilter);

    /**
     * Returns the filter on the name of the results, applied besides the other criteria, or null.
     */
    CriteriaItem getNameFilter();

    void setNameFilter(CriteriaItem nameFilter);

    /**
     * Returns the filter on the description of the results, applied besides the other criteria,
     * or null.
     */
    CriteriaItem getDescriptionFilter();

    void setDescriptionFilter(CriteriaItem descriptionFilter);

    /**
     * Returns the filter on the specification of the results, or null.
     */
    CriteriaItem getSpecificationFilter();

    void setSpecificationFilter(CriteriaItem specificationFilter);

    /**
     * When true, the search runs its query without DISTINCT.
     */
    boolean isDistinct();

    void setDistinct(boolean distinct);
}
