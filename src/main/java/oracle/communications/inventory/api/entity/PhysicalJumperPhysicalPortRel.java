/*
 * Records one end of a physical jumper: the jumper in PHYSICALJUMPER, the port at that end in
 * PHYSICALPORT, and string-stored admin and object states for that link. The jumper's
 * physicalPorts set and the port's physicalJumper field are both inverse sides of these columns.
 * Only values set on this entity reach the database.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relationship of a physical jumper to one of the two physical ports it connects, with its
 * states.
 */
@Entity
public class PhysicalJumperPhysicalPortRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PHYSICALJUMPER")
    private PhysicalJumper physicalJumper;

    /**
     * This side owns the one-to-one with the port; PhysicalPort.getPhysicalJumper reads it back
     * through mappedBy physicalPort.
     */
    @OneToOne
    @JoinColumn(name = "PHYSICALPORT")
    private PhysicalPort physicalPort;

    /**
     * Stored by constant name, so InventoryState and ObjectState names must stay stable for stored
     * rows to match.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    public PhysicalJumper getPhysicalJumper() {
        return physicalJumper;
    }

    /**
     * Changing the jumper here does not update either jumper's physicalPorts set in memory; those
     * sets reflect the change only once reloaded.
     */
    public void setPhysicalJumper(PhysicalJumper physicalJumper) {
        this.physicalJumper = physicalJumper;
    }

    public PhysicalPort getPhysicalPort() {
        return physicalPort;
    }

    public void setPhysicalPort(PhysicalPort physicalPort) {
        this.physicalPort = physicalPort;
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
}
