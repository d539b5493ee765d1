package oracle.communications.inventory.api.ip;

/**
 * Extends the IPv6 address criteria, so it also carries the IPv6 address type. It adds two
 * separate subnet criteria: one for the subnet and one for the network. Both use
 * IPSubnetSearchCriteria.
 */
public interface ExtendedIPAddressSearchCriteria extends IPv6AddressSearchCriteria {

    /**
     * Provides access to subnet search criteria. This is needed for searches that
     * will need to search on subnet or network parameters.
     *
     * @return subnet search criteria
     */
    public IPSubnetSearchCriteria getSubnetSearchCriteria();

    /**
     * Provides access to network search criteria. This is needed for searches that
     * will need to search on network parameters.
     *
     * @return network search criteria
     */
    public IPSubnetSearchCriteria getNetworkSearchCriteria();

    /**
     * Sets the subnet search criteria to be used for this search
     *
     * @param subnetSearchCriteria
     */
    public void setSubnetSearchCriteria(IPSubnetSearchCriteria subnetSearchCriteria);

    /**
     * Sets the network search criteria to be used for this search
     *
     * @param networkSearchCriteria
     */
    public void setNetworkSearchCriteria(IPSubnetSearchCriteria networkSearchCriteria);

}
