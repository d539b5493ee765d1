package oracle.communications.inventory.api.businessinteraction.impl;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * <p>
 * Interface implementation that defines a utility for querying for
 * BusinessInteractionItem.
 */
public class BusinessInteractionItemSearchCriteriaImpl extends
InventorySearchCriteriaImpl implements BusinessInteractionItemSearchCriteria {


    /**
     * Each constant is the key under which a criteria item is stored and looked up. A getter and
     * its setter must use the same constant, or the getter will not find what the setter stored.
     */
    private static final String BUSINESS_INTERACTION = "bi";
    private static final String ACTION = "action";
    private static final String VISIBILITY = "visibility";
    private static final String REFERRED_CLASS = "referredClass";
    private static final String REFERRED_OID = "referredOid";
    /**
     * These three constants hold key strings that differ from the constant names. Items are filed
     * under the string, not the constant name, so editing the string changes the key.
     */
    private static final String REFERRED_ID = "participatingEntityId";
    private static final String REFERRED_NAME = "participatingEntityName";
    private static final String REFERRED_SPEC_NAME = "participatingEntitySpecName";


    /**
     * Unlike the single-word keys above, these keys are dotted paths starting at
     * businessInteraction. Keep them as full strings, such as
     * businessInteraction.specification.name, wherever items are read back by name.
     */
    private static final String BI_ID = "businessInteraction.id";
    private static final String BI_NAME = "businessInteraction.name";
    private static final String BI_SPEC_NAME = "businessInteraction.specification.name";
    private static final String BI_ADMIN_STATE = "businessInteraction.adminState";

    /**
     * These three flags are independent and all start false on a new instance. fetchBIItemsOnly
     * gets false from the Java default rather than an initializer. They are plain fields, not
     * criteria items, so they never pass through setCriteriaItem.
     */
    private boolean biItemsOnly = false;
    private boolean fetchBIItemsOnly;
    private boolean includeActivityItems = false;

    /**
     * Return the businessInteraction criteria item.
     *
     * @return businessInteraction searchCriteria item
     */
    @Override
    public CriteriaItem getBusinessInteraction() {
        // The cast assumes a CriteriaItem is stored under this key. The setters in this class
        // store only CriteriaItem objects under their keys.
        return getCriteriaItem(BUSINESS_INTERACTION);
    }

    /**
     * businessInteraction searchCriteria item
     *
     * @param criteriaItem
     *            the businessInteraction searchCriteria item
     */
    @Override
    public void setBusinessInteraction(CriteriaItem criteriaItem) {
        // A null item is rejected with an IllegalArgumentException that carries no message. The
        // same check guards every CriteriaItem setter in this class.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // This renames the caller's own object to the key. The rename must happen before
        // setCriteriaItem, because that call takes no key argument and the item's name is what
        // getBusinessInteraction looks up.
        criteriaItem.setName(BUSINESS_INTERACTION);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the action criteria item.
     *
     * @return action searchCriteria item
     */
    @Override
    public CriteriaItem getAction() {
        return getCriteriaItem(ACTION);
    }

    /**
     * action searchCriteria item
     *
     * @param criteriaItem
     *            the action searchCriteria item
     */
    @Override
    public void setAction(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ACTION);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the visibility criteria item.
     *
     * @return visibility searchCriteria item
     */
    @Override
    public CriteriaItem getVisibility() {
        return getCriteriaItem(VISIBILITY);
    }

    /**
     * visibility searchCriteria item
     *
     * @param criteriaItem
     *            the visibility searchCriteria item
     */
    @Override
    public void setVisibility(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(VISIBILITY);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the referredClass criteria item.
     *
     * @return referredClass searchCriteria item
     */
    @Override
    public CriteriaItem getReferredClass() {
        return getCriteriaItem(REFERRED_CLASS);
    }

    /**
     * referredClass searchCriteria item
     *
     * @param criteriaItem
     *            the referredClass searchCriteria item
     */
    @Override
    public void setReferredClass(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(REFERRED_CLASS);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the referredOid criteria item.
     *
     * @return referredOid searchCriteria item
     */
    @Override
    public CriteriaItem getReferredOid() {
        return getCriteriaItem(REFERRED_OID);
    }

    /**
     * referredOid searchCriteria item
     *
     * @param criteriaItem
     *            the referredOid searchCriteria item
     */
    @Override
    public void setReferredOid(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(REFERRED_OID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the referredId criteria item.
     *
     * @return referredId searchCriteria item
     */
    @Override
    public CriteriaItem getReferredId() {
        return getCriteriaItem(REFERRED_ID);
    }

    /**
     * referredId searchCriteria item
     *
     * @param criteriaItem
     *            the referredId searchCriteria item
     */
    @Override
    public void setReferredId(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(REFERRED_ID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the referredName criteria item.
     *
     * @return referredName searchCriteria item
     */
    @Override
    public CriteriaItem getReferredName() {
        return getCriteriaItem(REFERRED_NAME);
    }

    /**
     * referredName searchCriteria item
     *
     * @param criteriaItem
     *            the referredName searchCriteria item
     */
    @Override
    public void setReferredName(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(REFERRED_NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the businessInteraction id criteria item.
     *
     * @return businessInteraction id searchCriteria item
     */
    @Override
    public CriteriaItem getBusinessInteractionID() {
        return getCriteriaItem(BI_ID);
    }

    /**
     * businessInteraction id searchCriteria item
     *
     * @param criteriaItem
     *            the businessInteraction id searchCriteria item
     */
    @Override
    public void setBusinessInteractionID(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(BI_ID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the businessInteraction name criteria item.
     *
     * @return name searchCriteria item
     */
    @Override
    public CriteriaItem getBusinessInteractionName() {
        return getCriteriaItem(BI_NAME);
    }

    /**
     * businessInteraction name searchCriteria item
     *
     * @param criteriaItem
     *            the businessInteraction name searchCriteria item
     */
    @Override
    public void setBusinessInteractionName(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(BI_NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the businessInteraction specification name criteria item.
     *
     * @return specification name searchCriteria item
     */
    @Override
    public CriteriaItem getBusinessInteractionSpecName() {
        return getCriteriaItem(BI_SPEC_NAME);
    }

    /**
     * businessInteraction specification name searchCriteria item
     *
     * @param criteriaItem
     *            the businessInteraction specification name searchCriteria item
     */
    @Override
    public void setBusinessInteractionSpecName(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(BI_SPEC_NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the businessInteraction state criteria item.
     *
     * @return state searchCriteria item
     */
    @Override
    public CriteriaItem getBusinessInteractionState() {
        return getCriteriaItem(BI_ADMIN_STATE);
    }

    /**
     * businessInteraction state searchCriteria item
     *
     * @param criteriaItem
     *            the businessInteraction state searchCriteria item
     */
    @Override
    public void setBusinessInteractionState(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(BI_ADMIN_STATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Return the referredSpecName criteria item.
     *
     * @return referredSpecName searchCriteria item
     */
    @Override
    public CriteriaItem getReferredSpecName() {
        return getCriteriaItem(REFERRED_SPEC_NAME);
    }

    /**
     * referredSpecName searchCriteria item
     *
     * @param criteriaItem
     *            the referredSpecName searchCriteria item
     */
    @Override
    public void setReferredSpecName(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(REFERRED_SPEC_NAME);
        setCriteriaItem(criteriaItem);
    }

    public void setBusinessInteractionItemsOnly(boolean biItemsOnly) {
        this.biItemsOnly = biItemsOnly;
    }

    public boolean getBusinessInteractionItemsOnly() {
        return this.biItemsOnly;
    }

    @Override
    public void setFetchBIItemsOnly(boolean fetchBIItemsOnly) {
        this.fetchBIItemsOnly = fetchBIItemsOnly;

    }

    @Override
    public boolean getFetchBIItemsOnly() {

        return fetchBIItemsOnly;
    }

    /**
     * This starts false and stays false until a caller sets it.
     */
    @Override
    public void setIncludeActivityItems(boolean includeActivityItems) {
        this.includeActivityItems = includeActivityItems;

    }

    @Override
    public boolean includeActivityItems() {

        return includeActivityItems;
    }



}
