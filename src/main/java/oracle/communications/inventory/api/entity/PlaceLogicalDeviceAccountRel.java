package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceLogicalDeviceAccountRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a logical device account: an involvement from the place to it.
 */
@Entity
public class PlaceLogicalDeviceAccountRel extends PlaceLogicalDeviceAccountRelDAO implements Involvement {

    public static final EntityField _logicalDeviceAccount = new EntityField("logicalDeviceAccount");
}
