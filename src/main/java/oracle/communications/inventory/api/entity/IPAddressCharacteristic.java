package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of an IP address. Its row refers to its owner through the column
 * CHAROWNER.
 */
@Entity
@Table(name = "IPADDRESS_CHAR")
public class IPAddressCharacteristic extends CharacteristicDAO {
}
