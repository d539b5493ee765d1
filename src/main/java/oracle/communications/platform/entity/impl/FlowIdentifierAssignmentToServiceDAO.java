package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToService;

/**
 * The persistent class of an assignment of a flow identifier to a service, as the type registry
 * gives it for FlowIdentifierAssignmentToService: the entities are made, stored and recognised
 * under this class name.
 */
@Entity
public class FlowIdentifierAssignmentToServiceDAO extends FlowIdentifierAssignmentToService {
}
