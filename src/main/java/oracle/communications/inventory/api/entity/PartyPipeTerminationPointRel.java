package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PartyPipeTerminationPointRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The involvement of a party with a pipe termination point, in an optional role.
 */
@Entity
public class PartyPipeTerminationPointRel extends PartyPipeTerminationPointRelDAO implements Involvement {

    public static final EntityField _party = new EntityField("party");
    public static final EntityField _pipeTerminationPoint = new EntityField("pipeTerminationPoint");
}
