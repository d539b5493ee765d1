package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a logical device account. Its row refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "LDACCOUNT_CHAR")
public class LDAccountCharacteristic extends CharacteristicDAO {
}
