/*
 * Ties a condition to a physical connector through the PHYSICALCONNECTOR column; the resource
 * accessors read and write the same field as the connector accessors.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on a physical connector, such as a block, with its reason and description.
 */
@Entity
public class PhysicalConnectorCondition extends ConditionDAO {

    /**
     * Many-to-one, so one connector may carry several conditions.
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

    public PhysicalConnector getResource() {
        return physicalConnector;
    }

    public void setResource(ConsumableResource resource) {
        // A ConsumableResource that is not a PhysicalConnector makes the cast throw
        // ClassCastException; null clears it.
        physicalConnector = (PhysicalConnector) resource;
    }
}
