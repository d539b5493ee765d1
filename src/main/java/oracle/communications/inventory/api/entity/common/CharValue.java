package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.platform.persistence.Persistent;

/**
 * A value of a characteristic of an entity, as defined by its characteristic specification.
 */
public interface CharValue extends Persistent {

    /**
     * Returns the name of the characteristic.
     */
    String getName();

    /**
     * Sets the name of the characteristic.
     */
    void setName(String name);

    /**
     * Returns the label of the characteristic.
     */
    String getLabel();

    /**
     * Sets the label of the characteristic.
     */
    void setLabel(String label);

    /**
     * Returns the value as text.
     */
    String getValue();

    /**
     * Sets the value as text.
     */
    void setValue(String value);

    /**
     * Returns the specification of the characteristic.
     */
    CharacteristicSpecification getCharacteristicSpecification();

    /**
     * Returns the object id of the entity the value refers to, for a characteristic whose
     * specification is an entity reference.
     */
    String getReferencedEntityOID();

    /**
     * Returns a copy of the value.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * Sets the specification of the characteristic.
     */
    void setCharacteristicSpecification(CharacteristicSpecification characteristicSpecification);
}
