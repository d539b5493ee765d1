package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.CustomObjectCharacteristic;

/**
 * The persistent class of a characteristic of a custom object, as the type registry gives it for
 * CustomObjectCharacteristic: the entities are made, stored and recognised under this class name.
 */
@Entity
public class CustomObjectCharacteristicDAO extends CustomObjectCharacteristic {
}
