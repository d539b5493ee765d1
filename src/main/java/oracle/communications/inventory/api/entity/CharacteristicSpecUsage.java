/*
 * A persistent link from a specification to a characteristic specification it uses, with two flags
 * and a set of value usages. Each value usage points back through its own characteristicSpecUsage
 * field, and that field owns the link. Adding to values alone therefore stores nothing: the value
 * usage's characteristicSpecUsage must be set too.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The use of a characteristic by a specification: whether the entities of the specification must
 * have it and may change it, and the values it allows there (values; none = those of the
 * characteristic specification).
 */
@Entity
public class CharacteristicSpecUsage extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private Specification specification;

    /**
     * Column CHARACTERISTICSPECIFICATION. CharacteristicSpecification.characteristicSpecUsages is
     * mapped by this field.
     */
    @ManyToOne
    @JoinColumn(name = "CHARACTERISTICSPECIFICATION")
    private CharacteristicSpecification characteristicSpecification;

    /**
     * A primitive boolean, so a new usage is not required until it is set to true.
     */
    private boolean required;

    /**
     * Also defaults to false, so a new usage is editable until it is marked read only.
     */
    private boolean isReadOnly;

    /**
     * The set starts empty. Being a set, it holds a given value usage once.
     */
    @OneToMany(mappedBy = "characteristicSpecUsage")
    private Set<CharacteristicSpecValueUsage> values = new InvHashSet<CharacteristicSpecValueUsage>();

    public Specification getSpecification() {
        return specification;
    }

    public void setSpecification(Specification specification) {
        this.specification = specification;
    }

    public CharacteristicSpecification getCharacteristicSpecification() {
        return characteristicSpecification;
    }

    public void setCharacteristicSpecification(CharacteristicSpecification characteristicSpecification) {
        this.characteristicSpecification = characteristicSpecification;
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean getIsReadOnly() {
        return isReadOnly;
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public Set<CharacteristicSpecValueUsage> getValues() {
        return values;
    }

    /**
     * Replaces the whole set reference. If null is passed, getValues then returns null.
     */
    public void setValues(Set<CharacteristicSpecValueUsage> values) {
        this.values = values;
    }
}
