package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A value a characteristic specification allows: the root of the discrete, range, query and
 * entity-link values (one table per class).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class CharacteristicSpecValue extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "CHARACTERISTICSPECIFICATION")
    private CharacteristicSpecification characteristicSpecification;

    public CharacteristicSpecification getCharacteristicSpecification() {
        return characteristicSpecification;
    }

    public void setCharacteristicSpecification(CharacteristicSpecification characteristicSpecification) {
        this.characteristicSpecification = characteristicSpecification;
    }
}
