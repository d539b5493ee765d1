package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * A connectivity of TDM technology.
 */
public interface TDMConnectivity extends Persistent {
}
