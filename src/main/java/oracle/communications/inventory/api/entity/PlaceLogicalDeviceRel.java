package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceLogicalDeviceRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a logical device: an involvement from the place to it.
 */
@Entity
public class PlaceLogicalDeviceRel extends PlaceLogicalDeviceRelDAO implements Involvement {

    public static final EntityField _logicalDevice = new EntityField("logicalDevice");
}
