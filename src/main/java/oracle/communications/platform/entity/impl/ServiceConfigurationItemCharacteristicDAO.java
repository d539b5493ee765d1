package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.ServiceConfigurationItemCharacteristic;

/**
 * The persistent class of a characteristic of a service configuration item, as the type registry
 * gives it for ServiceConfigurationItemCharacteristic: the entities are made, stored and
 * recognised under this class name.
 */
@Entity
public class ServiceConfigurationItemCharacteristicDAO extends ServiceConfigurationItemCharacteristic {
}
