package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.MultiplexedChannel;

/**
 * A channel of a TDM facility: a child pipe of the facility (its parent pipe), stored in table PIPE
 * with the columns of the connectivities.
 */
@Entity
@Table(name = "PIPE")
public class TDMChannel extends Connectivity implements MultiplexedChannel {
}
