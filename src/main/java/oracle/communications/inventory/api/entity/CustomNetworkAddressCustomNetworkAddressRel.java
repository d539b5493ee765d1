package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relation of a custom network address (from, the parent) to one it holds (to, the child).
 * Setting an end also adds the relation to that end's set, so it shows there before it is read
 * back.
 */
@Entity
public class CustomNetworkAddressCustomNetworkAddressRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "FROMCUSTOMNETWORKADDRESS")
    private CustomNetworkAddress fromCustomNetworkAddress;

    @ManyToOne
    @JoinColumn(name = "TOCUSTOMNETWORKADDRESS")
    private CustomNetworkAddress toCustomNetworkAddress;

    public CustomNetworkAddress getFromCustomNetworkAddress() {
        return fromCustomNetworkAddress;
    }

    public void setFromCustomNetworkAddress(CustomNetworkAddress fromCustomNetworkAddress) {
        this.fromCustomNetworkAddress = fromCustomNetworkAddress;
        if (fromCustomNetworkAddress != null) {
            fromCustomNetworkAddress.getToCustomNetworkAddresses().add(this);
        }
    }

    public CustomNetworkAddress getToCustomNetworkAddress() {
        return toCustomNetworkAddress;
    }

    public void setToCustomNetworkAddress(CustomNetworkAddress toCustomNetworkAddress) {
        this.toCustomNetworkAddress = toCustomNetworkAddress;
        if (toCustomNetworkAddress != null) {
            toCustomNetworkAddress.getFromCustomNetworkAddresses().add(this);
        }
    }
}
