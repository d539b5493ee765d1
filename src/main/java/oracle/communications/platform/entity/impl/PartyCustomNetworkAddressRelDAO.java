/*
 * Maps an involvement between a party and a custom network address as two many-to-one columns,
 * PARTY and CUSTOMNETWORKADDRESS, plus two role-key strings. The typed accessors and the generic
 * from/to accessors share the same two fields, so setParty and setFromEntity write the same value,
 * as do setCustomNetworkAddress and setToEntity.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of PartyCustomNetworkAddressRel: the party (the from entity), the customNetworkAddress (the to
 * entity) and the role keys of the involvement.
 */
@MappedSuperclass
public abstract class PartyCustomNetworkAddressRelDAO extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARTY")
    private Party party;

    @ManyToOne
    @JoinColumn(name = "CUSTOMNETWORKADDRESS")
    private CustomNetworkAddress customNetworkAddress;

    /**
     * Stored as given; nothing here checks the keys against the party or address.
     */
    private String fromEntityRoleKey;

    private String toEntityRoleKey;

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public CustomNetworkAddress getCustomNetworkAddress() {
        return customNetworkAddress;
    }

    public void setCustomNetworkAddress(CustomNetworkAddress customNetworkAddress) {
        this.customNetworkAddress = customNetworkAddress;
    }

    public Persistent getFromEntity() {
        return party;
    }

    public void setFromEntity(Persistent fromEntity) {
        // The cast raises ClassCastException for any Persistent that is not a Party; null passes
        // and clears the link.
        party = (Party) fromEntity;
    }

    public Persistent getToEntity() {
        return customNetworkAddress;
    }

    public void setToEntity(Persistent toEntity) {
        // The same rule holds for the to side: only a CustomNetworkAddress or null is accepted.
        customNetworkAddress = (CustomNetworkAddress) toEntity;
    }

    public String getFromEntityRoleKey() {
        return fromEntityRoleKey;
    }

    public void setFromEntityRoleKey(String fromEntityRoleKey) {
        this.fromEntityRoleKey = fromEntityRoleKey;
    }

    public String getToEntityRoleKey() {
        return toEntityRoleKey;
    }

    public void setToEntityRoleKey(String toEntityRoleKey) {
        this.toEntityRoleKey = toEntityRoleKey;
    }
}
