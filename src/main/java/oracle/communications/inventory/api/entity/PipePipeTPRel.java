package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.PipePipeTPRelBaseDAO;

/**
 * The relation of a pipe to one of its termination points.
 */
@Entity
public class PipePipeTPRel extends PipePipeTPRelBaseDAO {
}
