package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceNetworkRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a network: an involvement from the place to it.
 */
@Entity
public class PlaceNetworkRel extends PlaceNetworkRelDAO implements Involvement {

    public static final EntityField _network = new EntityField("network");
}
