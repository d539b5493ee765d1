/*
 * Maps an equipment holder to table EQUIPMENTHOLDER with its specification, its owning equipment,
 * the child it holds and its characteristics. The holder is added to its equipment's holder set
 * from two places. setEquipment adds it at once when isTransient() is false. The @PrePersist
 * callback addToEquipment adds it when a new holder is first persisted.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.entity.impl.HardwareDAO;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * An equipment holder (a slot or a bay) of a piece of equipment; it holds at most one child
 * equipment. A stored holder is also in its equipment's holders.
 */
@Entity
@Table(name = "EQUIPMENTHOLDER")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class EquipmentHolder extends HardwareDAO implements CharacteristicExtensible<EquipmentHolderCharacteristic> {

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private EquipmentHolderSpecification specification;

    @ManyToOne
    @JoinColumn(name = "EQUIPMENT")
    private Equipment equipment;

    /**
     * This is the inverse side: the equipmentHolder field of EquipmentHolderEquipmentRel owns the
     * link, so this stays null until a relationship row names this holder.
     */
    @OneToOne(mappedBy = "equipmentHolder")
    private EquipmentHolderEquipmentRel childEquipment;

    /**
     * Characteristic rows point back through CHAROWNER. Saving or removing the holder cascades to
     * them, and a characteristic dropped from the set is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<EquipmentHolderCharacteristic> characteristics = new InvHashSet<EquipmentHolderCharacteristic>();

    public EquipmentHolderSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(EquipmentHolderSpecification specification) {
        this.specification = specification;
    }

    /**
     * Returns the equipment this holder belongs to.
     */
    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
        // When isTransient() is true the holder is left for the @PrePersist callback, which JPA
        // runs when the holder is persisted.
        if (!isTransient()) {
            addToEquipment();
        }
    }

    @PrePersist
    void addToEquipment() {
        // The contains check keeps the holder from being added twice when both setEquipment and
        // the callback run. A null equipment is skipped.
        if (equipment != null && !equipment.getEquipmentHolders().contains(this)) {
            equipment.getEquipmentHolders().add(this);
        }
    }

    /**
     * Returns the relationship to the equipment held in this holder, or null when it is empty.
     */
    public EquipmentHolderEquipmentRel getChildEquipment() {
        return childEquipment;
    }

    public Set<EquipmentHolderCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<EquipmentHolderCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * The new characteristic is not added to characteristics, so the caller must add it.
     */
    public EquipmentHolderCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(EquipmentHolderCharacteristic.class);
    }
}
