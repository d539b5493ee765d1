/*
 * Search criteria for TDM connectivities, adding nothing to the multiplexed connectivity criteria
 * it extends.
 */
package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.connectivity.TDMConnectivitySearchCriteria;

public class TDMConnectivitySearchCriteriaImpl extends MultiplexedConnectivitySearchCriteriaImpl implements TDMConnectivitySearchCriteria {

}
