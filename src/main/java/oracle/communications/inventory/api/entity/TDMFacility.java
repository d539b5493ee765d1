package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;

/**
 * A TDM facility: a multiplexed connectivity of time division multiplexing that carries TDM channels.
 */
@Entity
public class TDMFacility extends MultiplexedConnectivity implements MultiplexedFacility, TDMConnectivity {
}
