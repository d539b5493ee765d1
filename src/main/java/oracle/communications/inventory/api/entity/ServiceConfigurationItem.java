package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.ServiceConfigurationItemDAO;

/**
 * An item of a service configuration version: an assignment, a reference or another entity the
 * service configuration holds. Its state is in ServiceConfigurationItemDAO.
 */
@Entity
public class ServiceConfigurationItem extends ServiceConfigurationItemDAO {
}
