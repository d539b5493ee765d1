package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of an equipment holder. Its row, in EQUIPMENTHOLDER_CHAR, refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "EQUIPMENTHOLDER_CHAR")
public class EquipmentHolderCharacteristic extends CharacteristicDAO {
}
