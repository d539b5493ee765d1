package oracle.communications.inventory.api;

import oracle.communications.inventory.api.entity.BusinessInteraction;

/**
 * One version of a Versioned master: the master's values as changed by one business interaction.
 * When the business interaction completes, the version is copied to the master.
 */
public interface Version {

    /**
     * Returns the business interaction (or configuration version) the version belongs to.
     */
    BusinessInteraction getBusinessInteraction();

    void setBusinessInteraction(BusinessInteraction businessInteraction);

    /**
     * Returns the master of this version.
     */
    Versioned getMasterVersion();

    /**
     * Copies the values of this version to the given master.
     */
    void copyToMasterObject(Versioned master);
}
