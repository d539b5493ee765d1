/* Stand-in for oracle.communications.platform.ies.poms.POMSExternalReferenceResolver of the platform's import/export stage framework. */
package oracle.communications.platform.ies.poms;

import java.io.IOException;

/**
 * Finds the stored entities that imported entities refer to but that are not staged with them,
 * by class and primary key.
 */
public class POMSExternalReferenceResolver {

    /**
     * @param persistenceUnitName the unit of the entities; the platform has one, which its
     *            persistence manager serves
     */
    public POMSExternalReferenceResolver(String persistenceUnitName) {
    }

    /**
     * The stored entity, or null when there is none.
     *
     * @throws IOException when the class is unknown
     */
    public Object resolve(String className, String id) throws IOException {
        try {
            return PomsEntities.findByPrimaryKey(PomsEntities.entityManager(), Class.forName(className), id);
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown entity class " + className, e);
        }
    }
}
