package oracle.communications.inventory.api.connectivity;

import java.util.List;

import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Connectivity/Pipe Manager extension methods for multiplexed 
 * Connectivities. Methods in this interface involve classes having
 * multiplexing characteristics -- e.g., a instance of this connectivity can 
 * carry N instances of its subChannel type.
 *
 */

public interface MultiplexedConnectivityManager<M extends MultiplexedConnectivity> extends ConnectivityManager {

    /**
     * Create the sub-Channels of the specified connectivity.
     *
     * @param connectivity - the connectivity to create subchannels on
     * @return the created channels.
     * @throws ValidationException - if an exception occurs
     */
    public List<MultiplexedChannel> createChannels(M connectivity)throws ValidationException;

    /**
     * Goes from a channel back to the facility that carries it, the reverse of
     * getMultiplexedChannels.
     */
    public MultiplexedFacility getMultiplexedFacility(MultiplexedChannel subChannel);

    public List<MultiplexedChannel> getMultiplexedChannels(M container);

    /**
     * The container is passed in, so the new channel is made for a specific multiplexed
     * connectivity.
     */
    public MultiplexedChannel makeMultiplexedChannel(M container);

    /**
     * Form without an endpoint. The next overload limits the work to one endpoint. doValidation is
     * passed through unchanged in both.
     */
    public void createAndAutoTerminateChannels(M container, boolean doValidation) throws ValidationException;

    public void createAndAutoTerminateChannels(M container, ConnectivityEndpoint endpoint, boolean doValidation) throws ValidationException;

    /**
     * Removal counterpart of createAndAutoTerminateChannels, with the same choice of whole
     * container or one endpoint.
     */
    public void removeChannelTerminations(M container) throws ValidationException;

    public void removeChannelTerminations(M container, ConnectivityEndpoint endpoint) throws ValidationException;

    /**
     * Takes the A-side and Z-side interfaces so that auto-termination can be checked for the pair
     * before it is applied.
     */
    public void validateChannelAutoTerminations(M container, DeviceInterface aSide, DeviceInterface zSide)throws ValidationException;

    /**
     * signalAddresses narrows the candidate points for the given rate code, and the search stops
     * once quantity points are found. The result is a list, so more than one point can match.
     */
    public List<ConnectionTerminationPoint> findBestMatch(M container, RateCode rateCode, int quantity, List<String> signalAddresses) throws ValidationException;
}
