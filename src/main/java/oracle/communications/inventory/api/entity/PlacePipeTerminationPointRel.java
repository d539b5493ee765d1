package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlacePipeTerminationPointRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a pipe termination point: an involvement from the place to it.
 */
@Entity
public class PlacePipeTerminationPointRel extends PlacePipeTerminationPointRelDAO implements Involvement {

    public static final EntityField _pipeTerminationPoint = new EntityField("pipeTerminationPoint");
}
