package oracle.communications.platform.entity.impl;

import java.util.List;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;

import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of the containment of one piece of equipment in another: the parent
 * (column PARENTEQUIPMENT) and the child (column CHILDEQUIPMENT). Not abstract: the topology mapper
 * makes one before it reads a relationship into it. A stored relationship is also in its parent's
 * child list, so it shows there before it is read back.
 */
@MappedSuperclass
public class EquipmentEquipmentRelDAO extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARENTEQUIPMENT")
    private Equipment parentEquipment;

    @OneToOne
    @JoinColumn(name = "CHILDEQUIPMENT")
    private Equipment childEquipment;

    public Equipment getParentEquipment() {
        return parentEquipment;
    }

    public void setParentEquipment(Equipment parentEquipment) {
        if (!isTransient() && this.parentEquipment != null && this.parentEquipment != parentEquipment) {
            this.parentEquipment.getChildEquipment().remove(this);
        }
        this.parentEquipment = parentEquipment;
        if (!isTransient()) {
            addToParent();
        }
    }

    @PrePersist
    @SuppressWarnings("unchecked")
    void addToParent() {
        if (parentEquipment != null && !parentEquipment.getChildEquipment().contains(this)) {
            ((List<Object>) (List<?>) parentEquipment.getChildEquipment()).add(this);
        }
    }

    public Equipment getChildEquipment() {
        return childEquipment;
    }

    public void setChildEquipment(Equipment childEquipment) {
        this.childEquipment = childEquipment;
    }
}
