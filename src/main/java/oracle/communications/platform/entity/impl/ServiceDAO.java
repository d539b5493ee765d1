package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.Service;

/**
 * The persistent class of a service, as the type registry gives it for Service: the entities are
 * made, stored and recognised under this class name. It names the table of Service, which code
 * that maps stored class names to tables reads from it.
 */
@Entity
@Table(name = "SERVICE")
public class ServiceDAO extends Service {
}
