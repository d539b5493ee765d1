/*
 * Maps a party's involvement with a service to the PARTY_SERVICEREL table, its fields coming from
 * PartyServiceRelDAO; Party.services is the inverse side of this entity's party field.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PartyServiceRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The involvement of a party with a service, in an optional role.
 */
@Entity
@Table(name = "PARTY_SERVICEREL")
public class PartyServiceRel extends PartyServiceRelDAO implements Involvement {

    /**
     * Field handles that name the party and service properties.
     */
    public static final EntityField _party = new EntityField("party");
    public static final EntityField _service = new EntityField("service");
}
