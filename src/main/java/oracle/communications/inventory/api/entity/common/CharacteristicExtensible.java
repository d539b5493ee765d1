package oracle.communications.inventory.api.entity.common;

import java.util.Set;

import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that has characteristics, whose values are of type E.
 */
public interface CharacteristicExtensible<E extends CharValue> extends Persistent {

    /**
     * Returns the characteristic values of the entity.
     */
    Set<E> getCharacteristics();

    /**
     * Replaces the characteristic values of the entity.
     */
    void setCharacteristics(Set<E> characteristics);

    /**
     * Makes a new, not yet persisted, characteristic value of the type this entity holds.
     */
    E makeCharacteristicInstance();

    /**
     * Returns the specification that defines the characteristics of the entity.
     */
    Specification getSpecification();
}
