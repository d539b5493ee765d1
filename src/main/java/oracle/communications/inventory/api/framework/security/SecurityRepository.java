package oracle.communications.inventory.api.framework.security;

import oracle.communications.platform.persistence.Persistent;

/**
 * Loads what the user environment refers to by id.
 */
public interface SecurityRepository {

    /**
     * @return the business interaction with the id; null when there is none.
     */
    Persistent loadBusinessInteraction(String businessInteractionId);
}
