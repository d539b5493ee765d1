package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a service configuration item. Its row refers to its item through the
 * column CHAROWNER.
 */
@Entity
public class ServiceConfigurationItemCharacteristic extends CharacteristicDAO {
}
