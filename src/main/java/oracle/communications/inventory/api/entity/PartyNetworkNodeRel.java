package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PartyNetworkNodeRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The involvement of a party with a network node, in an optional role.
 */
@Entity
public class PartyNetworkNodeRel extends PartyNetworkNodeRelDAO implements Involvement {

    public static final EntityField _party = new EntityField("party");
    public static final EntityField _networkNode = new EntityField("networkNode");
}
