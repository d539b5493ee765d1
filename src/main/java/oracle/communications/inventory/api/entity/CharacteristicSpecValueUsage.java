package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A value a characteristic allows where a specification uses it: the root of the discrete and
 * range value usages (one table per class).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class CharacteristicSpecValueUsage extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "CHARACTERISTICSPECUSAGE")
    private CharacteristicSpecUsage characteristicSpecUsage;

    public CharacteristicSpecUsage getCharacteristicSpecUsage() {
        return characteristicSpecUsage;
    }

    public void setCharacteristicSpecUsage(CharacteristicSpecUsage characteristicSpecUsage) {
        this.characteristicSpecUsage = characteristicSpecUsage;
    }
}
