/*
 * Maps an involvement between a party and a pipe termination point as two many-to-one columns,
 * PARTY and PIPETERMINATIONPOINT, plus the from and to role keys. Typed and generic accessors
 * share the two entity fields, so a value set through one pair is seen through the other.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of PartyPipeTerminationPointRel: the party (the from entity), the pipeTerminationPoint (the to
 * entity) and the role keys of the involvement.
 */
@MappedSuperclass
public abstract class PartyPipeTerminationPointRelDAO extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARTY")
    private Party party;

    /**
     * Many-to-one, so one termination point can be linked to several parties.
     */
    @ManyToOne
    @JoinColumn(name = "PIPETERMINATIONPOINT")
    private PipeTerminationPoint pipeTerminationPoint;

    /**
     * Stored as given, independent of which entities are linked.
     */
    private String fromEntityRoleKey;

    private String toEntityRoleKey;

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public PipeTerminationPoint getPipeTerminationPoint() {
        return pipeTerminationPoint;
    }

    public void setPipeTerminationPoint(PipeTerminationPoint pipeTerminationPoint) {
        this.pipeTerminationPoint = pipeTerminationPoint;
    }

    public Persistent getFromEntity() {
        return party;
    }

    public void setFromEntity(Persistent fromEntity) {
        // Any Persistent other than a Party fails this cast with ClassCastException; null unlinks
        // the party.
        party = (Party) fromEntity;
    }

    public Persistent getToEntity() {
        return pipeTerminationPoint;
    }

    public void setToEntity(Persistent toEntity) {
        // The same rule applies on the to side: only a PipeTerminationPoint or null is accepted.
        pipeTerminationPoint = (PipeTerminationPoint) toEntity;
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
