package oracle.communications.inventory.api.connectivity;

import java.util.List;

import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Packet Connectivity/Pipe Manager extension methods for packet 
 * Connectivities. Methods in this interface involve classes having
 * Packet-Transport Connectivity characteristics.
 *
 * 
 */
public interface PacketConnectivityManager<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends ConnectivityManager {

    /**
     * Create one or more Packet Network Connectivity instances.
     *
     * @param connectivity - the connectivity used as a template for the instances
     * to be created.
     * @param namePrefix - the name prefix of the new Connectivity
     * @param nameSuffix - A string suffix to attach to the connectivity name
     * @param numOfinstances - the number of instances of this connectivity to be created
     * @param autoGenName - whether the names are generated
     * @param startingNumber - the number to start at
     * @return the created connectivities
     * @throws ValidationException if an exception occurs
     */
    public List<N> createPacketNetworkConnectivity(NetworkConnectivity connectivity, String namePrefix,
            String nameSuffix, int numOfinstances, boolean autoGenName,
            int startingNumber) throws ValidationException;
    
    /**
     * Create one or more Packet Network Access Connectivity instances.
     *
     * @param connectivity - the connectivity used as a template for the instances
     * to be created.
     * @param namePrefix - the name prefix of the new Connectivity
     * @param nameSuffix - A string suffix to attach to the connectivity name
     * @param numOfinstances - the number of instances of this connectivity to be created
     * @param autoGenName - whether the names are generated
     * @param startingNumber - the number to start at
     * @return the created connectivities
     * @throws ValidationException if an exception occurs
     */
    public List<N> createPacketNetworkAccessConnectivity(NetworkConnectivity connectivity, String namePrefix,
            String nameSuffix, int numOfinstances, boolean autoGenName,
            int startingNumber) throws ValidationException;

}
