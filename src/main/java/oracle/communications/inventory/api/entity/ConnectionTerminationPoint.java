package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.ConnectionTerminationPointDAO;

/**
 * A connection termination point: a signal termination point where a lower-order signal of a
 * trail termination point (or of another connection termination point) can be connected.
 */
@Entity
public class ConnectionTerminationPoint extends ConnectionTerminationPointDAO {
}
