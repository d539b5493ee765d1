package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a flow identifier. Its row refers to its owner through the column
 * CHAROWNER.
 */
@Entity
@Table(name = "FLOWIDENTIFIER_CHAR")
public class FlowIdentifierCharacteristic extends CharacteristicDAO {
}
