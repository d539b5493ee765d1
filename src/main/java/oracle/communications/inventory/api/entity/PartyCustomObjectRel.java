package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PartyCustomObjectRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The involvement of a party with a custom object, in an optional role.
 */
@Entity
public class PartyCustomObjectRel extends PartyCustomObjectRelDAO implements Involvement {

    public static final EntityField _party = new EntityField("party");
    public static final EntityField _customObject = new EntityField("customObject");
}
