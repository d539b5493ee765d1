package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.ServiceConfigurationItem;

/**
 * The persistent class of a service configuration item, as the type registry gives it for
 * ServiceConfigurationItem: items are stored and recognised under this class name.
 */
@Entity
public class ServiceConfigurationItemDAO extends ServiceConfigurationItem {
}
