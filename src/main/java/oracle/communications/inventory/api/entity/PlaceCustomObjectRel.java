package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceCustomObjectRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a custom object: an involvement from the place to it.
 */
@Entity
public class PlaceCustomObjectRel extends PlaceCustomObjectRelDAO implements Involvement {

    public static final EntityField _customObject = new EntityField("customObject");
}
