/*
 * Maps an involvement between a party and a network node as two many-to-one columns, PARTY and
 * NETWORKNODE, plus two role-key strings. The from side is always the party and the to side the
 * network node; the generic accessors read and write the same fields as the typed ones.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of PartyNetworkNodeRel: the party (the from entity), the networkNode (the to
 * entity) and the role keys of the involvement.
 */
@MappedSuperclass
public abstract class PartyNetworkNodeRelDAO extends PersistentImpl {

    /**
     * Many-to-one, so one party can be in many such rows.
     */
    @ManyToOne
    @JoinColumn(name = "PARTY")
    private Party party;

    @ManyToOne
    @JoinColumn(name = "NETWORKNODE")
    private NetworkNode networkNode;

    private String fromEntityRoleKey;

    private String toEntityRoleKey;

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public NetworkNode getNetworkNode() {
        return networkNode;
    }

    public void setNetworkNode(NetworkNode networkNode) {
        this.networkNode = networkNode;
    }

    public Persistent getFromEntity() {
        return party;
    }

    public void setFromEntity(Persistent fromEntity) {
        // Throws ClassCastException for anything but a Party; null clears it.
        party = (Party) fromEntity;
    }

    public Persistent getToEntity() {
        return networkNode;
    }

    public void setToEntity(Persistent toEntity) {
        // The cast admits only a NetworkNode or null, the same rule as on the from side.
        networkNode = (NetworkNode) toEntity;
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
