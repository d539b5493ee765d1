package oracle.communications.inventory.api.framework.persistence;

import oracle.communications.platform.persistence.Finder;

/**
 * The finder of the inventory: PersistenceHelper.makeFinder() returns one. Besides the platform
 * finder it limits what users see to their partitions (the security filter) and gives the
 * pieces of its query to the query helpers.
 */
public interface InventoryFinder extends Finder {

    /**
     * Returns the JPQL condition set with setJPQLFilter.
     */
    String getJPQLFilter();

    /**
     * With true, the results are not limited to the partitions of the current user, as they are
     * by default (see InventoryFinderImpl).
     */
    void setSecurityFilterDisabled(boolean disabled);

    /**
     * Binds the entity ids of the candidates given with setCandidates and returns the JPQL
     * condition that "o" is one of them.
     */
    String getCandidatesFilter();
}
