/*
 * Records which equipment sits in which holder, with the admin state, object state, activity and
 * validity period of a life-cycle managed entity. This side owns both foreign keys,
 * EQUIPMENTHOLDER and EQUIPMENT. It registers itself in the equipment's parent holders in two
 * ways. setEquipment does so at once when isTransient() is false, and the @PrePersist callback
 * does so when a new relationship is first persisted.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship of an equipment holder to the equipment it holds, with its states. A stored
 * relationship is also in the equipment's parent holders.
 */
@Entity
public class EquipmentHolderEquipmentRel extends PersistentImpl implements LifeCycleManaged {

    /**
     * Owning side of the holder's childEquipment: setting this is what links the holder to its
     * content.
     */
    @OneToOne
    @JoinColumn(name = "EQUIPMENTHOLDER")
    private EquipmentHolder equipmentHolder;

    @ManyToOne
    @JoinColumn(name = "EQUIPMENT")
    private Equipment equipment;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    public EquipmentHolder getEquipmentHolder() {
        return equipmentHolder;
    }

    public void setEquipmentHolder(EquipmentHolder equipmentHolder) {
        this.equipmentHolder = equipmentHolder;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
        // When isTransient() is true the relationship waits for the @PrePersist callback instead.
        if (!isTransient()) {
            addToEquipment();
        }
    }

    @PrePersist
    void addToEquipment() {
        // A null equipment is skipped, so nothing is registered until an equipment is set.
        if (equipment != null) {
            equipment.getParentEquipmentHolders().add(this);
        }
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // Casts to InventoryState, so any other AdminStateEnum throws ClassCastException.
        this.adminState = (InventoryState) adminState;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TimePeriod getValidFor() {
        // Recreates an empty period when the field is null, for example after setValidFor(null),
        // so callers never get null.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }
}
