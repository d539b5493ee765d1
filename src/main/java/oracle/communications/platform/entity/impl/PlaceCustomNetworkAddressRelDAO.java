/*
 * Stores the custom network address of a place relationship in the CUSTOMNETWORKADDRESS column.
 * The getter and setter for the to entity read and write that same field, so both accessor pairs
 * always show the same value.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceCustomNetworkAddressRel: those of every place relationship
 * and the related custom network address (the to entity).
 */
@MappedSuperclass
public abstract class PlaceCustomNetworkAddressRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "CUSTOMNETWORKADDRESS")
    private CustomNetworkAddress customNetworkAddress;

    public CustomNetworkAddress getCustomNetworkAddress() {
        return customNetworkAddress;
    }

    public void setCustomNetworkAddress(CustomNetworkAddress customNetworkAddress) {
        this.customNetworkAddress = customNetworkAddress;
    }

    public Persistent getToEntity() {
        return customNetworkAddress;
    }

    /**
     * Anything other than a CustomNetworkAddress or null makes this cast throw ClassCastException;
     * null clears the relation.
     */
    public void setToEntity(Persistent toEntity) {
        customNetworkAddress = (CustomNetworkAddress) toEntity;
    }
}
