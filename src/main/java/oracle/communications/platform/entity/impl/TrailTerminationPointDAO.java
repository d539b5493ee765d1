/*
 * Holds, for a trail termination point, the inverse list of connection termination points whose
 * trailTP refers to it, loaded in entityId order.
 */
package oracle.communications.platform.entity.impl;

import java.util.List;

import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.common.InvArrayList;

/**
 * The persistent state of a trail termination point: the connection termination points
 * multiplexed into it.
 */
@MappedSuperclass
public abstract class TrailTerminationPointDAO extends SignalTerminationPoint {

    /**
     * Starts as an empty InvArrayList, so a new point never returns null. Adding to this list
     * alone saves nothing, because each connection point's trailTP holds the key.
     */
    @OneToMany(mappedBy = "trailTP")
    @OrderBy("entityId")
    private List<ConnectionTerminationPoint> connectionTPs = new InvArrayList<ConnectionTerminationPoint>();

    public List<ConnectionTerminationPoint> getConnectionTPs() {
        return connectionTPs;
    }
}
