package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlacePhysicalDeviceRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a physical device: an involvement from the place to it.
 */
@Entity
public class PlacePhysicalDeviceRel extends PlacePhysicalDeviceRelDAO implements Involvement {

    public static final EntityField _physicalDevice = new EntityField("physicalDevice");
}
