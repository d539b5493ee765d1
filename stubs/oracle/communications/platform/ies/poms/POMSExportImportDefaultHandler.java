/* Stand-in for oracle.communications.platform.ies.poms.POMSExportImportDefaultHandler of the platform's import/export stage framework. */
package oracle.communications.platform.ies.poms;

import java.util.Set;

import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.persistence.Identifier;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;

/**
 * The hooks through which an application takes part in storing imported entities
 * ({@link POMSStoreFromStageSH}). This default accepts every entity, pairs imported with stored
 * entities by primary key and keeps the ids of new entities.
 */
public class POMSExportImportDefaultHandler {

    /**
     * Checks an imported entity that is to be stored: as new (its primary key cleared) or onto the
     * stored one it pairs with (whose primary key it has then); null accepts it.
     */
    public POMSValidationResult entitiesExtendedValidations(Persistent persistent) throws IESException {
        return null;
    }

    /**
     * Checks an imported entity before it updates the stored one; null accepts it.
     */
    public POMSValidationResult entitiesPreUpdateExtendedValidations(Persistent persistent) throws IESException {
        return null;
    }

    /**
     * The business key that pairs an imported entity with a stored one; this default gives
     * {@link #getCustomizedIdentifier(Persistent)}.
     */
    public Identifier getNewCustomizedIdentifier(Persistent persistent) throws IESException {
        return getCustomizedIdentifier(persistent);
    }

    /**
     * The business key of an entity; null pairs it by primary key.
     */
    public Identifier getCustomizedIdentifier(Persistent persistent) throws IESException {
        return null;
    }

    /**
     * Clears the way for an imported entity that updates the stored one; null accepts it.
     */
    public POMSValidationResult processConflictEntities(PersistenceManager manager, Persistent persistent)
            throws IESException {
        return null;
    }

    /**
     * Gives an entity that is stored as new its id; returns the id, or null when it keeps its own.
     */
    public String generateId(Persistent persistent) throws IESException {
        return null;
    }

    /**
     * Called with the entities stored as new once they are persisted.
     */
    public void postGenerateId(Set<Persistent> resolvedEntities) throws IESException {
    }
}
