package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceServiceRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a service: an involvement from the place to it.
 */
@Entity
public class PlaceServiceRel extends PlaceServiceRelDAO implements Involvement {

    public static final EntityField _service = new EntityField("service");
}
