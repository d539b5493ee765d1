package oracle.communications.platform.entity.impl;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of every characteristic value (XCharacteristic): the name, label and
 * value of one characteristic of an entity, and its specification. The owner refers to its values
 * through their column CHAROWNER.
 */
@MappedSuperclass
public abstract class CharacteristicDAO extends PersistentImpl implements CharValue {

    private String name;

    private String label;

    @Column(length = 4000)
    private String value;

    @ManyToOne
    @JoinColumn(name = "CHARACTERISTICSPECIFICATION")
    private CharacteristicSpecification characteristicSpecification;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public CharacteristicSpecification getCharacteristicSpecification() {
        return characteristicSpecification;
    }

    public void setCharacteristicSpecification(CharacteristicSpecification characteristicSpecification) {
        this.characteristicSpecification = characteristicSpecification;
    }

    /**
     * The value holds the object id of the referenced entity when the specification is an entity
     * reference; null otherwise.
     */
    public String getReferencedEntityOID() {
        return characteristicSpecification != null && characteristicSpecification.getIsEntityReference() ? value : null;
    }

    /**
     * Returns a new, not yet persisted, value of the same class with the same name, label, value
     * and specification.
     */
    public Object clone() {
        try {
            CharacteristicDAO copy = getClass().getDeclaredConstructor().newInstance();
            copy.name = name;
            copy.label = label;
            copy.value = value;
            copy.characteristicSpecification = characteristicSpecification;
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
