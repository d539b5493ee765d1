package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a physical device. Its row, in PHYSICALDEVICE_CHAR, refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "PHYSICALDEVICE_CHAR")
public class PhysicalDeviceCharacteristic extends CharacteristicDAO {
}
