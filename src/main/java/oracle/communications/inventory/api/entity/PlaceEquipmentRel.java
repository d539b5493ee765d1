package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceEquipmentRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a piece of equipment: an involvement from the place to it.
 */
@Entity
public class PlaceEquipmentRel extends PlaceEquipmentRelDAO implements Involvement {

    public static final EntityField _equipment = new EntityField("equipment");
}
