package oracle.communications.inventory.api.framework.policy;

import java.util.Collection;

import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;

/**
 * A way of picking and locking the resources that a search with a {@link LockPolicy} returns.
 */
public interface LockStrategy {

    /**
     * Runs the search and locks up to the policy's number of matching resources.
     *
     * @return the locked resources
     */
    Collection lockResources(InventorySearchCriteria criteria, InventoryFinder finder, LockPolicy lockPolicy);
}
