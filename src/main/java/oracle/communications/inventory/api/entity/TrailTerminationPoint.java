package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.TrailTerminationPointDAO;

/**
 * A trail termination point: the signal termination point where a trail ends and its signal is
 * adapted into the connection termination points it carries.
 */
@Entity
public class TrailTerminationPoint extends TrailTerminationPointDAO {
}
