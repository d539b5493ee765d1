package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a physical connector. Its row, in PHYSICALCONNECTOR_CHAR, refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "PHYSICALCONNECTOR_CHAR")
public class PhysicalConnectorCharacteristic extends CharacteristicDAO {
}
