package oracle.communications.platform.entity.impl;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of a version of a physical jumper: the jumper (column PHYSICALJUMPER),
 * the business interaction the version belongs to and the states of the jumper in it.
 */
@MappedSuperclass
public abstract class PhysicalJumperVersionDAO extends PersistentImpl implements Version {

    @ManyToOne
    @JoinColumn(name = "PHYSICALJUMPER")
    private PhysicalJumper physicalJumper;

    @ManyToOne
    @JoinColumn(name = "BUSINESSINTERACTION")
    private BusinessInteraction businessInteraction;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    public BusinessInteraction getBusinessInteraction() {
        return businessInteraction;
    }

    public void setBusinessInteraction(BusinessInteraction businessInteraction) {
        this.businessInteraction = businessInteraction;
    }

    /**
     * The jumper this is a version of (physical jumpers are versioned as pipes are).
     */
    public Versioned getMasterVersion() {
        return (Versioned) physicalJumper;
    }

    public PhysicalJumper getPhysicalJumper() {
        return physicalJumper;
    }

    public void setPhysicalJumper(PhysicalJumper physicalJumper) {
        this.physicalJumper = physicalJumper;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(InventoryState adminState) {
        this.adminState = adminState;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    /**
     * Writes the states of this version to the jumper.
     */
    public void copyToMasterObject(Versioned master) {
        PhysicalJumper jumper = (PhysicalJumper) master;
        jumper.setAdminState(adminState);
        jumper.setObjectState(objectState);
    }
}
