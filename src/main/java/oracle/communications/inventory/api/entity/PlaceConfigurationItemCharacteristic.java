package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A characteristic value of a place configuration item. Its row refers to its item through the
 * column CHAROWNER.
 */
@Entity
public class PlaceConfigurationItemCharacteristic extends PersistentImpl implements CharValue {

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
        return characteristicSpecification != null
                && Boolean.TRUE.equals(characteristicSpecification.getIsEntityReference()) ? value : null;
    }

    /**
     * Returns a new, not yet persisted, value with the same name, label, value and specification.
     */
    public Object clone() {
        PlaceConfigurationItemCharacteristic copy = new PlaceConfigurationItemCharacteristic();
        copy.name = name;
        copy.label = label;
        copy.value = value;
        copy.characteristicSpecification = characteristicSpecification;
        return copy;
    }
}
