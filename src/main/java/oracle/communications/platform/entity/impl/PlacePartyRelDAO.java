package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Party;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlacePartyRel: those of every place relationship
 * and the related party (the to entity).
 */
@MappedSuperclass
public abstract class PlacePartyRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "PARTY")
    private Party party;

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public Persistent getToEntity() {
        return party;
    }

    public void setToEntity(Persistent toEntity) {
        party = (Party) toEntity;
    }
}
