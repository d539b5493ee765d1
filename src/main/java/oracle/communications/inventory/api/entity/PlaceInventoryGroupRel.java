package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceInventoryGroupRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with an inventory group: an involvement from the place to it.
 */
@Entity
public class PlaceInventoryGroupRel extends PlaceInventoryGroupRelDAO implements Involvement {

    public static final EntityField _inventoryGroup = new EntityField("inventoryGroup");
}
