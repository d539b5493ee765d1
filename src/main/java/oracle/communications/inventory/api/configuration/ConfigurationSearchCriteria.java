package oracle.communications.inventory.api.configuration;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Search ConfigurationSearchCriteria
 */
public interface ConfigurationSearchCriteria extends InventorySearchCriteria {
    /**
     * get the name
     * @return get the specName CriteriaItem. may be null
     */
    public CriteriaItem getName();

    /**
     * set the name
     * @param name the specName CriteriaItem
     */
    public void setName(CriteriaItem name);

    /**
     * get the id
     * @return get the objectId CriteriaItem. may be null
     */
    public CriteriaItem getId();

    /**
     * set the id
     * @param Id the id CriteriaItem
     */
    public void setId(CriteriaItem Id);

    /**
     * get the spec
     * @return get the specName CriteriaItem. may be null
     */
    public CriteriaItem getSpecName();

    /**
     * set the name
     * @param specName the specName CriteriaItem.  name; can use wildcards
     */
    public void setSpecName(CriteriaItem specName);

    /**
     * get the version number
     * @return get the versionNumber CriteriaItem. may be null
     */
    public CriteriaItem getVersionNumber();

    /**
     * set the name
     * @param versionNumber the versionNumbers CriteriaItem.  label; can use wildcards
     */
    public void setVersionNumber(CriteriaItem versionNumber);

    /**
     * get the versionId
     * @return get the versionId CriteriaItem. may be null
     */
    public CriteriaItem getVersionId();

    /**
     * set the versionId
     * @param versionId set versionId filter. may be null.
     */
    public void setVersionId(CriteriaItem versionId);

    /**
     * get the configState
     * @return get the configState CriteriaItem. may be null
     */
    public CriteriaItem getConfigState();

    /**
     * set the name
     * @param configState the configState CriteriaItem.
     */
    public void setConfigState(CriteriaItem configState);
}
