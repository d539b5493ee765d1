/*
 * Adds no members to MultiplexedConnectivitySearchCriteria; it gives TDM searches their own type.
 */
package oracle.communications.inventory.api.connectivity;

public interface TDMConnectivitySearchCriteria extends MultiplexedConnectivitySearchCriteria {

}
