package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that consumes resources: an assignment of a resource names it as its consumer.
 */
public interface EntityConsumer extends Persistent {

    /**
     * True when the entity may consume a resource that other consumers consume as well.
     */
    boolean doesConsumerAllowSharedConsumption();
}
