/*
 * Holds the filters, paging range, policies and bookkeeping of one inventory search as plain
 * mutable state for a finder to read. Named criteria items sit in an insertion-ordered map keyed
 * by item name, characteristic criteria in a separate list, and the id, name, description and
 * specification filters in fields of their own outside the map. Adding named or characteristic
 * criteria sets the dirty flag, while the other setters leave it unchanged.
 */
package oracle.communications.inventory.api.framework.persistence.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.impl.CriteriaItemImpl;

/**
 * Base class of the search criteria implementations. The subclasses store their criteria items
 * through setCriteriaItem, under the names of the fields they match, and read them back through
 * getCriteriaItem.
 */
public class InventorySearchCriteriaImpl implements InventorySearchCriteria {

    /**
     * Key in the criteria map that getLastModifiedUser reads, so an item stored through
     * setCriteriaItem under this name is what it returns.
     */
    private static final String LAST_MODIFIED_USER = "lastModifiedUser";

    /**
     * Keyed by CriteriaItem.getName(). The LinkedHashMap keeps the order in which names were first
     * added, and a later item with the same name replaces the earlier one in that same position.
     */
    private final Map<String, CriteriaItem> criteriaItems = new LinkedHashMap<String, CriteriaItem>();
    private final List<CriteriaItem> characteristicData = new ArrayList<CriteriaItem>();
    private long[] range;
    private SearchPolicy searchPolicy;
    private LockPolicy lockPolicy;
    private String globalSearchCriteria;
    /**
     * Set by adding criteria items or characteristic data and cleared only through
     * setDirty(false). Old and new values are not compared, so re-adding an identical item still
     * marks the criteria dirty.
     */
    private boolean dirty;
    private Long totalCount;
    private List<String> tags;
    private boolean disableOrdering;
    private String adminStateFilter;
    private CriteriaItem idFilter;
    private CriteriaItem nameFilter;
    private CriteriaItem descriptionFilter;
    private CriteriaItem specificationFilter;
    private boolean distinct;

    public CriteriaItem makeCriteriaItem() {
        return new CriteriaItemImpl();
    }

    public CriteriaItem getCriteriaItem(String name) {
        return criteriaItems.get(name);
    }

    public void setCriteriaItem(CriteriaItem item) {
        // A name already present overwrites the old entry, and a null item throws
        // NullPointerException from getName().
        criteriaItems.put(item.getName(), item);
        makeDirty();
    }

    public void addCriteriaItems(Collection<CriteriaItem> items) {
        // Each item goes through setCriteriaItem, so for duplicate names the last item wins. An
        // empty collection runs no iteration and leaves the dirty flag unchanged.
        for (CriteriaItem item : items) {
            setCriteriaItem(item);
        }
    }

    public long[] getRange() {
        // Returns the stored array itself, and null until setRange has been called.
        return range;
    }

    public void setRange(long start, long end) {
        range = new long[] { start, end };
    }

    public SearchPolicy getSearchPolicy() {
        return searchPolicy;
    }

    public void setSearchPolicy(SearchPolicy searchPolicy) {
        this.searchPolicy = searchPolicy;
    }

    public LockPolicy getLockPolicy() {
        return lockPolicy;
    }

    public void setLockPolicy(LockPolicy lockPolicy) {
        this.lockPolicy = lockPolicy;
    }

    public List<CriteriaItem> getCharacteristicData() {
        // Returns the live list, so items added through it bypass makeDirty.
        return characteristicData;
    }

    public void setCharacteristicData(CriteriaItem item) {
        // Appends rather than replaces: calling it twice keeps both items, and the same item added
        // twice appears twice.
        characteristicData.add(item);
        makeDirty();
    }

    public void addCharacteristicData(Collection<CriteriaItem> items) {
        // Marks the criteria dirty even for an empty collection, unlike addCriteriaItems.
        characteristicData.addAll(items);
        makeDirty();
    }

    public String getGlobalSearchCriteria() {
        return globalSearchCriteria;
    }

    public void setGlobalSearchCriteria(String globalSearchCriteria) {
        this.globalSearchCriteria = globalSearchCriteria;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void makeDirty() {
        dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean getDisableOrdering() {
        return disableOrdering;
    }

    public void setDisableOrdering(boolean disableOrdering) {
        this.disableOrdering = disableOrdering;
    }

    public String getAdminStateFilter() {
        return adminStateFilter;
    }

    public void setAdminStateFilter(String adminStateFilter) {
        this.adminStateFilter = adminStateFilter;
    }

    public CriteriaItem getLastModifiedUser() {
        // Reads through the criteria map rather than a field, so the result is null unless an item
        // named lastModifiedUser was stored there.
        return getCriteriaItem(LAST_MODIFIED_USER);
    }

    public CriteriaItem getIdFilter() {
        return idFilter;
    }

    /**
     * These filter fields are held apart from criteriaItems, and setting them does not set the
     * dirty flag.
     */
    public void setIdFilter(CriteriaItem idFilter) {
        this.idFilter = idFilter;
    }

    public CriteriaItem getNameFilter() {
        return nameFilter;
    }

    public void setNameFilter(CriteriaItem nameFilter) {
        this.nameFilter = nameFilter;
    }

    public CriteriaItem getDescriptionFilter() {
        return descriptionFilter;
    }

    public void setDescriptionFilter(CriteriaItem descriptionFilter) {
        this.descriptionFilter = descriptionFilter;
    }

    public CriteriaItem getSpecificationFilter() {
        return specificationFilter;
    }

    public void setSpecificationFilter(CriteriaItem specificationFilter) {
        this.specificationFilter = specificationFilter;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }
}
