package oracle.communications.inventory.api.specification.impl;

import oracle.communications.inventory.api.specification.PipeSpecSearchCriteria;

/**
 * Pipe specification search criteria.
 * 
 */

public class PipeSpecSearchCriteriaImpl extends SpecSearchCriteriaImpl implements PipeSpecSearchCriteria{
	
	/**
	 * Both filters are off by default, and this class only records them. Nothing here stops both
	 * being set at once.
	 */
	private boolean addConnectivityClassificationFilter = false;
    private boolean addPacketClassificationFilter = false;
    
	/**
	 * function to set boolean value true if criteria only for non-
	 * packetSwitchedClassifications
	 */
	@Override
    public void setAddConnectivityClassificationFilter(boolean addConnectivityClassificationFilter) {
        this.addConnectivityClassificationFilter = addConnectivityClassificationFilter;
    }

    /**
     * @return true if addConnectivityClassificationFilter is set to true else false
     */
    @Override
    public boolean isAddConnectivityClassificationFilter() {
        return addConnectivityClassificationFilter;
    }
    
    /**
	 * function to set boolean value true if criteria only for packet
	 * switched classifications
	 */
    @Override
    public void setAddPacketClassificationFilter(boolean addPacketClassificationFilter) {
        this.addPacketClassificationFilter = addPacketClassificationFilter;
    }

    /**
     * @return true if addPacketClassificationFilter is set to true else false
     */
    @Override
    public boolean isAddPacketClassificationFilter() {
        return addPacketClassificationFilter;
    }

}
