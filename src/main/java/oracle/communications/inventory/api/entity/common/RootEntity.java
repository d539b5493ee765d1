package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * An entity of the inventory with a business id, a name and a specification.
 */
public interface RootEntity extends Persistent {

    /** The name field, whose change the managers copy to the rows that repeat the name. */
    EntityField _name = new EntityField("name");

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
