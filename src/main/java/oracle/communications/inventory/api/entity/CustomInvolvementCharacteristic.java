package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a custom involvement.
 */
@Entity
public class CustomInvolvementCharacteristic extends CharacteristicDAO {
}
