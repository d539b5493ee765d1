package oracle.communications.inventory.api.networkaddress;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface provides Criteria for searching Network Address Domain
 *
 *
 */
public interface NetworkAddressDomainSearchCriteria extends InventorySearchCriteria{

    /**
     * getQuery to search Network Address Domain based on Name.
     * @return the Criteria
     */
    public CriteriaItem getName();

    /**
     * setQuery to search Network Address Domain based on Name.
     * @param name the Criteria
     */
    public void setName(final CriteriaItem name);

    /**
     * getQuery to search Network Address Domain based on Description.
     * @return the Criteria
     */
    public CriteriaItem getDescription();

    /**
     * setQuery to search Network Address Domain based on Description.
     * @param description the Criteria
     */
    public void setDescription(final CriteriaItem description);

    /**
     * getQuery to search Network Address Domain based on NetworkAddressType.
     * @return the Criteria
     */
    public CriteriaItem getNetworkAddressType();

    /**
     * setQuery to search Network Address Domain based on NetworkAddressType.
     * @param networkAddressType the Criteria
     */
    public void setNetworkAddressType(final CriteriaItem networkAddressType);

    /**
     * getQuery to search Network Address Domain based on OwnedByPartyName.
     * @return the Criteria
     */
    public CriteriaItem getNetworkAddressOwnedByPartyName();

    /**
     * setQuery the Criteria for ownedByPartyName.
     * @param ownedByPartyName the Criteria
     */
    public void setNetworkAddressOwnedByPartyName(final CriteriaItem ownedByPartyName);


    /**
     * getQuery to search Network Address Domain based on ManagedByPartyName.
     * @return the Criteria
     */
    public CriteriaItem getNetworkAddressManagedByPartyName();

    /**
     * setQuery the Criteria for ManagedByPartyName.
     * @param managedByPartyName the Criteria
     */
    public void setNetworkAddressManagedByPartyName(final CriteriaItem managedByPartyName);

    /**
     * getQuery for Network Address Domain Spec.
     * @return the Criteria
     */
    public CriteriaItem getNetworkAddressDomainSpec();

    /**
     * setQuery for Network Address Domain Spec.
     * @param specCrit the Criteria
     */
    public void setNetworkAddressDomainSpec(final CriteriaItem specCrit);
}
