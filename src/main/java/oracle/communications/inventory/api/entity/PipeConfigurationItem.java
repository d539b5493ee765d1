package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.PipeConfigurationItemDAO;

/**
 * An item of a pipe configuration (design) version.
 */
@Entity
public class PipeConfigurationItem extends PipeConfigurationItemDAO {
}
