package oracle.communications.inventory.api.ip.impl;

import oracle.communications.inventory.api.ip.IPv6AddressSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Class IPv6AddressSearchCriteriaImpl specifies search criteria for IPv6Addresses.
 */
public class IPv6AddressSearchCriteriaImpl extends IPAddressSearchCriteriaImpl implements IPv6AddressSearchCriteria {

    /**
     * get CriteriaItem object representing IPv6 Address Type.
     *
     * @return A CriteriaItem representing IPv6 Address Type
     */
    @Override
    public CriteriaItem getIPv6AddressTye() {
        return this.getCriteriaItem("ipv6AddressType");
    }

    /**
     * Set CriteriaItem object representing type of IPv6 Address Type.
     *
     * @param criteria Specify an IPv6 Address Type
     */
    @Override
    public void setIPv6AddressTye(CriteriaItem criteria) {
        // A null item is rejected rather than stored.
        if (criteria == null)
            throw new IllegalArgumentException();
        // The name is forced to the key that getIPv6AddressTye reads, so whatever name the caller
        // set is overwritten.
        criteria.setName("ipv6AddressType");
        this.setCriteriaItem(criteria);
    }
}
