package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on an IP subnet, such as a block, with its reason and description.
 */
@Entity
public class IPSubnetCondition extends ConditionDAO {

    @ManyToOne
    @JoinColumn(name = "IPSUBNET")
    private IPSubnet ipSubnet;

    public IPSubnet getIpSubnet() {
        return ipSubnet;
    }

    public void setIpSubnet(IPSubnet ipSubnet) {
        this.ipSubnet = ipSubnet;
    }

    public IPSubnet getResource() {
        return ipSubnet;
    }

    public void setResource(ConsumableResource resource) {
        ipSubnet = (IPSubnet) resource;
    }
}
