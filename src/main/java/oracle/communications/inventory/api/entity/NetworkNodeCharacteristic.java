package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a network node. Its row refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "NETWORKNODE_CHAR")
public class NetworkNodeCharacteristic extends CharacteristicDAO {
}
