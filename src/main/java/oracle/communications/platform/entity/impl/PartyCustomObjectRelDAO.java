/*
 * Maps an involvement between a party and a custom object as two many-to-one columns, PARTY and
 * CUSTOMOBJECT, plus two role-key strings. getFromEntity and getToEntity return the same fields as
 * getParty and getCustomObject, so generic involvement code and typed code see one state.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of PartyCustomObjectRel: the party (the from entity), the customObject (the to
 * entity) and the role keys of the involvement.
 */
@MappedSuperclass
public abstract class PartyCustomObjectRelDAO extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARTY")
    private Party party;

    @ManyToOne
    @JoinColumn(name = "CUSTOMOBJECT")
    private CustomObject customObject;

    /**
     * Plain strings kept as set, with no link to the entities checked here.
     */
    private String fromEntityRoleKey;

    private String toEntityRoleKey;

    public Party getParty() {
        return party;
    }

    public void setParty(Party party) {
        this.party = party;
    }

    public CustomObject getCustomObject() {
        return customObject;
    }

    public void setCustomObject(CustomObject customObject) {
        this.customObject = customObject;
    }

    public Persistent getFromEntity() {
        return party;
    }

    public void setFromEntity(Persistent fromEntity) {
        // A Persistent of any other type raises ClassCastException at this cast; null clears the
        // party.
        party = (Party) fromEntity;
    }

    public Persistent getToEntity() {
        return customObject;
    }

    public void setToEntity(Persistent toEntity) {
        // Likewise, only a CustomObject or null is accepted for the to side.
        customObject = (CustomObject) toEntity;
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
