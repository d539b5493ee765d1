package oracle.communications.inventory.api.entity.common;

import java.util.Set;

import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that can belong to inventory groups.
 */
public interface GroupEnabled extends Persistent {

    /**
     * Returns the references to the groups the entity belongs to.
     */
    Set<InvGroupRef> getGroups();
}
