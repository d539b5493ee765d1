package oracle.communications.inventory.api.entity;

import java.util.Collections;
import java.util.Set;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.platform.entity.impl.TrailTerminationPointDAO;

/**
 * A trail termination point: the signal termination point where a trail ends and its signal is
 * adapted into the connection termination points it carries. It is a capacity provider: its manager
 * hands it to the capacity manager to create the capacity its specification provides.
 */
@Entity
public class TrailTerminationPoint extends TrailTerminationPointDAO implements CapacityProvider {

    /**
     * Returns the capacity the trail termination point provides. No capacity provided kind is
     * registered for trail termination points (typeregistry.properties maps none), so none is
     * kept: the set is empty.
     */
    @SuppressWarnings("rawtypes")
    public Set getCapacityProvided() {
        return Collections.emptySet();
    }
}
