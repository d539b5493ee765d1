/*
 * Ties one physical port to a pipe termination point as an assignment, storing the port in the
 * PHYSICALPORT column. getResource and setResource read and write that same field as the generic
 * assigned resource.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.HardwareAssignmentDAO;

/**
 * An assignment of a physical port to a pipe termination point.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class PhysicalPortAssignmentToPipeTerminationPoint extends HardwareAssignmentDAO {

    @ManyToOne
    @JoinColumn(name = "PHYSICALPORT")
    private PhysicalPort physicalPort;

    public PhysicalPort getPhysicalPort() {
        return physicalPort;
    }

    public void setPhysicalPort(PhysicalPort physicalPort) {
        this.physicalPort = physicalPort;
    }

    /**
     * The resource is the assigned physical port.
     */
    public PhysicalPort getResource() {
        return physicalPort;
    }

    /**
     * The cast throws ClassCastException for a resource that is not a PhysicalPort; null clears
     * the port.
     */
    public void setResource(ConsumableResource resource) {
        physicalPort = (PhysicalPort) resource;
    }
}
