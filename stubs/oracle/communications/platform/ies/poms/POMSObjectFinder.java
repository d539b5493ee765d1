/* Stand-in for oracle.communications.platform.ies.poms.POMSObjectFinder of the platform's import/export stage framework. */
package oracle.communications.platform.ies.poms;

import java.io.IOException;
import java.util.Collection;

import javax.persistence.EntityManager;

import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.Identifier;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Finds the stored entity that an imported entity stands for.
 */
public class POMSObjectFinder {

    /**
     * The stored entity whose key fields, as the handler's identifier names them, hold the same
     * values; without an identifier, the stored entity with the same primary key; null when there
     * is none.
     */
    Persistent find(Persistent entity, POMSExportImportDefaultHandler handler) throws IESException {
        Identifier identifier = handler.getNewCustomizedIdentifier(entity);
        if (identifier == null) {
            EntityManager em = PomsEntities.entityManager();
            try {
                return (Persistent) PomsEntities.findByPrimaryKey(em, entity.getClass(), PomsEntities.primaryKey(em, entity));
            } catch (IOException e) {
                throw new IESException("Cannot look up the stored entity of " + entity.getClass().getName(), e);
            }
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {
            Collection<?> found = finder.findByEntity(entity, identifier.getKeyFieldNames());
            return found.isEmpty() ? null : (Persistent) found.iterator().next();
        } finally {
            finder.close();
        }
    }
}
