/*
 * Implements MultiplexedConnectivitySearchCriteria while adding nothing to
 * ConnectivitySearchCriteriaImpl, so all criteria are inherited.
 */
package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.connectivity.MultiplexedConnectivitySearchCriteria;

public class MultiplexedConnectivitySearchCriteriaImpl extends
	    ConnectivitySearchCriteriaImpl implements MultiplexedConnectivitySearchCriteria {}
