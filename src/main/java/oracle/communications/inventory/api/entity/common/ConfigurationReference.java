package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.platform.persistence.Persistent;

/**
 * The reference of a configuration item to an entity of type E.
 */
public interface ConfigurationReference<E extends ConfigurationReferenceEnabled>
        extends Persistent, LifeCycleManaged, BusinessInteractionEnabled {

    /**
     * Returns the administrative state of the reference.
     */
    ConfigurationReferenceState getAdminState();

    /**
     * Returns the referenced entity.
     */
    E getReferenced();

    /**
     * Sets the referenced entity.
     */
    void setReferenced(E referenced);

    /**
     * Returns the entity whose configuration holds the reference.
     */
    Configurable getReferencedBy();

    /**
     * Sets the entity whose configuration holds the reference.
     */
    void setReferencedBy(Configurable referencedBy);
}
