package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;

/**
 * The persistent superclass of an assignment of a device interface to a pipe termination point:
 * whether the interface terminates the point virtually. It is an entity of its own (not a mapped
 * superclass) because the multiplexed connectivity manager reads its descriptor.
 */
@Entity
public abstract class DeviceInterfaceAssignmentToPipeTerminationPointDAO extends DeviceInterfaceAssignment {

    private boolean isVirtualTermination;

    public boolean getIsVirtualTermination() {
        return isVirtualTermination;
    }

    public void setIsVirtualTermination(boolean isVirtualTermination) {
        this.isVirtualTermination = isVirtualTermination;
    }
}
