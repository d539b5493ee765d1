package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * An option of a configuration specification that gives its items a characteristic.
 */
@Entity
public class CharInventoryConfigSpecOption extends InventoryConfigSpecOption {

    @ManyToOne
    @JoinColumn(name = "CHARACTERISTICSPECIFICATION")
    private CharacteristicSpecification characteristicSpecification;

    public CharacteristicSpecification getCharacteristicSpecification() {
        return characteristicSpecification;
    }

    public void setCharacteristicSpecification(CharacteristicSpecification characteristicSpecification) {
        this.characteristicSpecification = characteristicSpecification;
    }

    /**
     * Returns the name of the characteristic.
     */
    public String getDisplayName() {
        return characteristicSpecification == null ? null : characteristicSpecification.getName();
    }
}
