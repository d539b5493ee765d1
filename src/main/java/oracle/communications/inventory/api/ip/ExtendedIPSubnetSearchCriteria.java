package oracle.communications.inventory.api.ip;

/**
 * Is itself subnet criteria and also holds a second, separate IPSubnetSearchCriteria for searches
 * that need two.
 */
public interface ExtendedIPSubnetSearchCriteria extends IPSubnetSearchCriteria {
    /**
     * Provides access to subnet search criteria
     *
     * @return subnet search criteria
     */
    public IPSubnetSearchCriteria getIPSubnetSearchCriteria();

    /**
     * Sets the subnet search criteria to be used for this search
     *
     * @param ipSubnetSearchCriteria
     */
    public void setIPSubnetSearchCriteria(IPSubnetSearchCriteria ipSubnetSearchCriteria);
}
