package oracle.communications.inventory.api.connectivity;

import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.network.NetworkSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

/**
 * Adds nested criteria objects on top of PipeSearchCriteria: logical device, the two terminating
 * places and the network. The logical device getter and setter have the same signatures as those
 * on ConnectivitySearchCriteria.
 */
public interface ExtendedPipeSearchCriteria extends PipeSearchCriteria {

    /**
     * Return the criteria-enabled LogicalDeviceSearchCriteria attribute.
     *
     * @return An instance of LogicalDeviceSearchCriteria
     */
    public LogicalDeviceSearchCriteria getLogicalDeviceSearchCriteria();

    /**
     * Set the LogicalDeviceSearchCriteria
     *
     * @param logicalDeviceSearchCriteria
     */
    public void setLogicalDeviceSearchCriteria(LogicalDeviceSearchCriteria logicalDeviceSearchCriteria);

    /**
     * Gets the RelPlaceSearchCriteria attribute for terminatingPlace1 of the
     * search
     *
     * @return an instance of RelPlaceSearchCriteria
     */
    public RelPlaceSearchCriteria getTerminatingPlace1();

    /**
     * Adds a RelPlaceSearchCriteria on terminatingPlace1 of the search
     *
     * @param terminatingPlace1 add an instance of RelPlaceSearchCriteria
     */
    public void setTerminatingPlace1(RelPlaceSearchCriteria terminatingPlace1);

    /**
     * Gets the RelPlaceSearchCriteria attribute for terminatingPlace2 of the
     * search
     *
     * @return an instance of RelPlaceSearchCriteria
     */
    public RelPlaceSearchCriteria getTerminatingPlace2();

    /**
     * Adds a RelPlaceSearchCriteria on terminatingPlace2 of the search
     *
     * @param terminatingPlace2 add an instance of RelPlaceSearchCriteria
     */
    public void setTerminatingPlace2(RelPlaceSearchCriteria terminatingPlace2);

    /**
     * Return the criteria-enabled NetworkSearchCriteria attribute.
     *
     * @return An instance of NetworkSearchCriteria
     */
    public NetworkSearchCriteria getNetworkSearchCriteria();

    /**
     * Set the NetworkSearchCriteria
     *
     * @param criteria
     */
    public void setNetworkSearchCriteria(NetworkSearchCriteria criteria);

}
