package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.platform.persistence.Persistent;

/**
 * An entity of the inventory with a business id, a name and a specification.
 */
public interface RootEntity extends Persistent {

    /**
     * Returns the business id.
     */
    String getId();

    /**
     * Sets the business id.
     */
    void setId(String id);

    /**
     * Returns the name.
     */
    String getName();

    /**
     * Returns the text that names the entity in messages.
     */
    String getDisplayInfo();

    /**
     * Returns the specification the entity was made from.
     */
    Specification getSpecification();
}
