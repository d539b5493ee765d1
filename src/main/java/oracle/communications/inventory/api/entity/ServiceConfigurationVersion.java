package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.ServiceConfigurationVersionDAO;

/**
 * A configuration version of a service: the items that assign and reference the resources the
 * service uses, as one business interaction. Its state is in ServiceConfigurationVersionDAO.
 */
@Entity
public class ServiceConfigurationVersion extends ServiceConfigurationVersionDAO {
}
