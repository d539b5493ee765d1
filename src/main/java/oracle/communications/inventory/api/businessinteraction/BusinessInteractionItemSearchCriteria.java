/*
 * Declares the criteria for searching business interaction items. Paired getters and setters each
 * hold a CriteriaItem: for the owning interaction and its id, name, specification name and state,
 * for the item's action and visibility, and for the referred entity's class, oid, id, name and
 * specification name. Two boolean flags sit beside these.
 */
package oracle.communications.inventory.api.businessinteraction;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public interface BusinessInteractionItemSearchCriteria extends InventorySearchCriteria {


    CriteriaItem getBusinessInteraction();

    void setBusinessInteraction(CriteriaItem businessInteraction);

    CriteriaItem getAction();

    void setAction(CriteriaItem action);

    CriteriaItem getVisibility();

    void setVisibility(CriteriaItem visibility);

    CriteriaItem getReferredClass();

    void setReferredClass(CriteriaItem referredClass);

    CriteriaItem getReferredOid();

    void setReferredOid(CriteriaItem referredOid);

    CriteriaItem getReferredId();

    void setReferredId(CriteriaItem referredId);

    CriteriaItem getReferredName();

    void setReferredName(CriteriaItem referredName);

    CriteriaItem getReferredSpecName();

    void setReferredSpecName(CriteriaItem referredSpecName);

    CriteriaItem getBusinessInteractionID();

    void setBusinessInteractionID(CriteriaItem businessInteractionID);

    CriteriaItem getBusinessInteractionName();

    void setBusinessInteractionName(CriteriaItem businessInteractionName);

    CriteriaItem getBusinessInteractionSpecName();

    void setBusinessInteractionSpecName(CriteriaItem businessInteractionSpecName);

    CriteriaItem getBusinessInteractionState();

    void setBusinessInteractionState(CriteriaItem businessInteractionState);

    /**
     * These two flags are plain booleans rather than CriteriaItem values, so they carry no match
     * operator of their own.
     */
    void setFetchBIItemsOnly(boolean fetchBIItemsOnly);

    boolean getFetchBIItemsOnly();

    void setIncludeActivityItems(boolean includeActivityItems);

    /**
     * This getter has no get or is prefix, unlike getFetchBIItemsOnly.
     */
    boolean includeActivityItems();
}
