package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that takes part in a topology.
 */
public interface TopologyObject extends Persistent {

    /**
     * Returns the business id.
     */
    String getId();

    /**
     * Returns the name.
     */
    String getName();
}
