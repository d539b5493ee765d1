package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceCustomNetworkAddressRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a custom network address: an involvement from the place to it.
 */
@Entity
public class PlaceCustomNetworkAddressRel extends PlaceCustomNetworkAddressRelDAO implements Involvement {

    public static final EntityField _customNetworkAddress = new EntityField("customNetworkAddress");
}
