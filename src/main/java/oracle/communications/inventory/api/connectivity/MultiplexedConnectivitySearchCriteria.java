/*
 * Search criteria for multiplexed connectivities, adding nothing to connectivity criteria.
 */
package oracle.communications.inventory.api.connectivity;

public interface MultiplexedConnectivitySearchCriteria extends ConnectivitySearchCriteria {
}
