package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a physical port. Its row, in PHYSICALPORT_CHAR, refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "PHYSICALPORT_CHAR")
public class PhysicalPortCharacteristic extends CharacteristicDAO {
}
