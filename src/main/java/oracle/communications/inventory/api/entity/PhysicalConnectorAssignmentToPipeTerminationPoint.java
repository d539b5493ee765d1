/*
 * Records the assignment of a physical connector through the PHYSICALCONNECTOR column; getResource
 * and setResource expose the same field through the generic resource view, so both getter pairs
 * always agree.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.HardwareAssignmentDAO;

/**
 * An assignment of a physical connector to a pipe termination point.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class PhysicalConnectorAssignmentToPipeTerminationPoint extends HardwareAssignmentDAO {

    /**
     * Many-to-one, so several assignments may point at the same connector.
     */
    @ManyToOne
    @JoinColumn(name = "PHYSICALCONNECTOR")
    private PhysicalConnector physicalConnector;

    public PhysicalConnector getPhysicalConnector() {
        return physicalConnector;
    }

    public void setPhysicalConnector(PhysicalConnector physicalConnector) {
        this.physicalConnector = physicalConnector;
    }

    /**
     * The resource is the assigned physical connector.
     */
    public PhysicalConnector getResource() {
        return physicalConnector;
    }

    public void setResource(ConsumableResource resource) {
        // Any ConsumableResource other than a PhysicalConnector makes the cast throw
        // ClassCastException; null clears the connector.
        physicalConnector = (PhysicalConnector) resource;
    }
}
