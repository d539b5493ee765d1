package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyServiceRel;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of PartyServiceRel: the party (the from entity), the service (the to
 * entity) and the role keys of the involvement.
 */
@MappedSuperclass
public abstract class PartyServiceRelDAO extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARTY")
    private Party party;

    @ManyToOne
    @JoinColumn(name = "SERVICE")
    private Service service;

    private String fromEntityRoleKey;

    private String toEntityRoleKey;

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    /**
     * Sets the party; with addToParty the relation is also added to the party's service relations
     * held in memory (false leaves them as read, for a caller that reloads the party).
     */
    public void setParty(Party party, boolean addToParty) {
        this.party = party;
        if (addToParty && party != null) {
            party.getServices().add((PartyServiceRel) this);
        }
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Persistent getFromEntity() {
        return party;
    }

    public void setFromEntity(Persistent fromEntity) {
        party = (Party) fromEntity;
    }

    public Persistent getToEntity() {
        return service;
    }

    public void setToEntity(Persistent toEntity) {
        service = (Service) toEntity;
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
