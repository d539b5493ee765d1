package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.Service;

/**
 * The persistent class of a service, as the type registry gives it for Service: the entities are
 * made, stored and recognised under this class name.
 */
@Entity
public class ServiceDAO extends Service {
}
