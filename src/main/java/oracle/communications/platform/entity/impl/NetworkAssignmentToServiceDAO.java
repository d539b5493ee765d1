package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.NetworkAssignmentToService;

/**
 * The persistent class of an assignment of a network to a service, as the type registry gives it
 * for NetworkAssignmentToService: the entities are made, stored and recognised under this class
 * name.
 */
@Entity
public class NetworkAssignmentToServiceDAO extends NetworkAssignmentToService {
}
