package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;

/**
 * A TDM facility: a multiplexed connectivity of time division multiplexing that carries TDM channels.
 */
@Entity
@Table(name = "PIPE")
public class TDMFacility extends MultiplexedConnectivity implements MultiplexedFacility, TDMConnectivity {
}
