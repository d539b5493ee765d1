package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlacePartyRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a party: an involvement from the place to it.
 */
@Entity
public class PlacePartyRel extends PlacePartyRelDAO implements Involvement {

    public static final EntityField _party = new EntityField("party");
}
