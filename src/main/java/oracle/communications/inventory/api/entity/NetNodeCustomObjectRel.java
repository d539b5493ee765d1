/*
 * Links a network node to a custom object through the NETWORKNODE and CUSTOMOBJECT columns of
 * NETNODE_CUSTOBJREL. The setters write only their own field and leave both sides' collections
 * untouched.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship between a network node and a custom object it stands for.
 */
@Entity
@Table(name = "NETNODE_CUSTOBJREL")
public class NetNodeCustomObjectRel extends PersistentImpl {

    /**
     * Many rows may point at one node, one for each related custom object.
     */
    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    @ManyToOne
    @JoinColumn(name = "CUSTOMOBJECT")
    private CustomObject customObject;

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
    }

    public CustomObject getCustomObject() {
        return customObject;
    }

    public void setCustomObject(CustomObject customObject) {
        this.customObject = customObject;
    }
}
