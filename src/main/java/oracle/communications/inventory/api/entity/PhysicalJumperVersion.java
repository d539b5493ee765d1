package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.PhysicalJumperVersionDAO;

/**
 * A version of a physical jumper: its states in one business interaction.
 */
@Entity
public class PhysicalJumperVersion extends PhysicalJumperVersionDAO {
}
