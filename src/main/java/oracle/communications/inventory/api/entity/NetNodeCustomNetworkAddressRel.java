/*
 * Links a network node to a custom network address through the NETWORKNODE and
 * CUSTOMNETWORKADDRESS columns of NETNODE_CUSTNETWORKADDRESSREL. The setters write only their own
 * field and update no collection on either side.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and a custom network address it stands for.
 */
@Entity
@Table(name = "NETNODE_CUSTNETWORKADDRESSREL")
public class NetNodeCustomNetworkAddressRel extends PersistentImpl {

    /**
     * Many rows may refer to the same node, one for each related address.
     */
    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    /**
     * An address may likewise appear in several rows. The link itself puts no uniqueness rule on
     * the pair.
     */
    @ManyToOne
    @JoinColumn(name = "CUSTOMNETWORKADDRESS")
    private CustomNetworkAddress customNetworkAddress;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
    }

    public CustomNetworkAddress getCustomNetworkAddress() {
        return customNetworkAddress;
    }

    public void setCustomNetworkAddress(CustomNetworkAddress customNetworkAddress) {
        this.customNetworkAddress = customNetworkAddress;
    }
}
