package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.ServiceAssignmentToService;

/**
 * The persistent class of an assignment of a service to a service, as the type registry gives it
 * for ServiceAssignmentToService: the entities are made, stored and recognised under this class
 * name.
 */
@Entity
public class ServiceAssignmentToServiceDAO extends ServiceAssignmentToService {
}
