/*
 * Adds two boolean switches to specification search criteria, each with a getter and setter, that
 * ask the search to add connectivity or packet classification filters.
 */
package oracle.communications.inventory.api.specification;

/**
 * Pipe specification search criteria
 *
 */
public interface PipeSpecSearchCriteria extends SpecSearchCriteria {
    
    public boolean isAddConnectivityClassificationFilter();

    public void setAddConnectivityClassificationFilter(boolean addConnectivityClassificationFilter);

    public boolean isAddPacketClassificationFilter();

    public void setAddPacketClassificationFilter(boolean addPacketClassificationFilter);

}
