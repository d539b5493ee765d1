/*
 * Ties a condition record to the custom network address it is placed on, through the
 * CUSTOMNETWORKADDRESS column. The typed address accessors and the generic resource accessors read
 * and write the same field, so a change made through either one shows through the other.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on a custom network address, such as a block, with its reason and description.
 */
@Entity
public class CustNetAddrCondition extends ConditionDAO {

    @ManyToOne
    @JoinColumn(name = "CUSTOMNETWORKADDRESS")
    private CustomNetworkAddress customNetworkAddress;

    public CustomNetworkAddress getCustomNetworkAddress() {
        return customNetworkAddress;
    }

    public void setCustomNetworkAddress(CustomNetworkAddress customNetworkAddress) {
        this.customNetworkAddress = customNetworkAddress;
    }

    public CustomNetworkAddress getResource() {
        return customNetworkAddress;
    }

    /**
     * The resource is cast, so passing a resource that is not a custom network address throws
     * ClassCastException; null passes the cast and clears the link.
     */
    public void setResource(ConsumableResource resource) {
        customNetworkAddress = (CustomNetworkAddress) resource;
    }
}
