package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.InvGroupRefDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The membership of an entity in an inventory group; for a party, an involvement that may name
 * the role in which the party is a member.
 */
@Entity
public class InvGroupRef extends InvGroupRefDAO implements Involvement {

    public static final EntityField _invGroup = new EntityField("invGroup");
    public static final EntityField _party = new EntityField("party");
}
