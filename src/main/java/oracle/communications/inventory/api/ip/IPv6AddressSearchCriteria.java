package oracle.communications.inventory.api.ip;

import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Adds the IPv6 address type criteria, manually specified or auto-derived.
 * ExtendedIPAddressSearchCriteria builds on this interface.
 */
public interface IPv6AddressSearchCriteria extends IPAddressSearchCriteria {

    /**
     * Get the IPv6 address type criteria - Manual Specified or Auto-Derived
     *
     * @return the IPv6 address type criteria
     */
    public CriteriaItem getIPv6AddressTye();

    /**
     * Set the IPv6 address type criteria - either Manual Specified or Auto-Derived
     *
     * @param ipv6AddressTye the IPv6 address type criteria
     */
    public void setIPv6AddressTye(CriteriaItem ipv6AddressTye);

}
