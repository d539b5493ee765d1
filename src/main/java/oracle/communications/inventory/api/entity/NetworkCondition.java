/*
 * Stores a condition put on a network, linked through the NETWORK column. The network is returned
 * as the condition's resource, and setResource casts the given resource to Network.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on a network, such as a block, with its reason and description.
 */
@Entity
public class NetworkCondition extends ConditionDAO {

    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public Network getResource() {
        return network;
    }

    public void setResource(ConsumableResource resource) {
        // A resource of any other class throws ClassCastException. Null clears the network.
        network = (Network) resource;
    }
}
