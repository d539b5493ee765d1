/*
 * Links a device interface assignment to the pipe termination point that consumes the interface.
 * It keeps no field of its own: each accessor goes through the inherited getPipeTerminationPoint
 * and setPipeTerminationPoint.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.DeviceInterfaceAssignmentToPipeTerminationPointDAO;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a device interface to a pipe termination point (its consumer, field
 * "pipeTerminationPointConsumer").
 */
@Entity
public class DeviceInterfaceAssignmentToPipeTerminationPoint extends DeviceInterfaceAssignmentToPipeTerminationPointDAO {

    public PipeTerminationPoint getPipeTerminationPointConsumer() {
        return getPipeTerminationPoint();
    }

    public void setPipeTerminationPointConsumer(PipeTerminationPoint pipeTerminationPointConsumer) {
        setPipeTerminationPoint(pipeTerminationPointConsumer);
    }

    /**
     * Returns the same value as getPipeTerminationPointConsumer.
     */
    public PipeTerminationPoint getConsumer() {
        return getPipeTerminationPoint();
    }

    public void setConsumer(Persistent consumer) {
        // Throws ClassCastException unless the consumer is a PipeTerminationPoint.
        setPipeTerminationPoint((PipeTerminationPoint) consumer);
    }
}
