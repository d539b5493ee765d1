package oracle.communications.inventory.api.entity.common;

import java.util.List;

import oracle.communications.platform.persistence.Persistent;

/**
 * A resource that other resources are mapped to.
 */
public interface Mappable extends Persistent {

    /**
     * Returns the resources mapped to this one.
     */
    List<ConsumableResource> getMappedResources();
}
