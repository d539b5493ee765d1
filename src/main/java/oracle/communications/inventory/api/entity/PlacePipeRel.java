package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlacePipeRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a pipe: an involvement from the place to it.
 */
@Entity
public class PlacePipeRel extends PlacePipeRelDAO implements Involvement {

    public static final EntityField _pipe = new EntityField("pipe");
}
