package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a custom object. Its row refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "CUSTOMOBJECT_CHAR")
public class CustomObjectCharacteristic extends CharacteristicDAO {
}
