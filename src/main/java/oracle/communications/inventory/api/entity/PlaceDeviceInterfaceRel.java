package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceDeviceInterfaceRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a device interface: an involvement from the place to it.
 */
@Entity
public class PlaceDeviceInterfaceRel extends PlaceDeviceInterfaceRelDAO implements Involvement {

    public static final EntityField _deviceInterface = new EntityField("deviceInterface");
}
