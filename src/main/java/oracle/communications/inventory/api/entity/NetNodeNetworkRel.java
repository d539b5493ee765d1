/*
 * Stores a link between a network node and the network that node stands for, so that one network
 * can sit as a node inside another. The link adds itself to the node's collection, and it is
 * stored through its two many-to-one columns.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and a network it stands for (a network inside another network).
 */
@Entity
@Table(name = "NETNODE_NETWORKREL")
public class NetNodeNetworkRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
        // The link is added to the node's collection only when it is missing, so calling this
        // twice with the same node leaves one entry. A null node only clears the field.
        if (networkNode != null && !networkNode.getNetNodeNetwork().contains(this)) {
            networkNode.getNetNodeNetwork().add(this);
        }
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }
}
