package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a piece of equipment. Its row, in EQUIPMENT_CHAR, refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "EQUIPMENT_CHAR")
public class EquipmentCharacteristic extends CharacteristicDAO {
}
