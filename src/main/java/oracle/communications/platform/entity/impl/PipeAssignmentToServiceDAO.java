package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.PipeAssignmentToService;

/**
 * The persistent class of an assignment of a pipe to a service, as the type registry gives it for
 * PipeAssignmentToService: the entities are made, stored and recognised under this class name.
 */
@Entity
public class PipeAssignmentToServiceDAO extends PipeAssignmentToService {
}
