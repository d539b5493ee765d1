package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a logical device (and of a device interface). Its row refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "LOGICALDEVICE_CHAR")
public class LogicalDeviceCharacteristic extends CharacteristicDAO {
}
