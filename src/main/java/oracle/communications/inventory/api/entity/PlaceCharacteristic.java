package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A characteristic value of a place. Its row, in PLACE_CHAR as the native SQL of the location
 * search reads it, refers to its place through the column CHAROWNER.
 */
@Entity
@Table(name = "PLACE_CHAR")
public class PlaceCharacteristic extends PersistentImpl implements CharValue {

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
        PlaceCharacteristic copy = new PlaceCharacteristic();
        copy.name = name;
        copy.label = label;
        copy.value = value;
        copy.characteristicSpecification = characteristicSpecification;
        return copy;
    }
}
