package oracle.communications.inventory.api.mediaresource.impl;

import java.util.Collection;

import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * The utility class to place methods common to all operation classes in mediaresource package
 * 
 *
 */
public class MediaResourceUtils {

    /**
     * Return the MediaStreamSpecification instance having the name specName.
     * It creates a new Finder, finds the MediaStreamSpecifications with the given name and then closes the Finder.
     * 
     * @param specName
     * @return Returns the first MediaStreamSpecification or null
     * @throws ValidationException
     */
    private static MediaStreamSpecification getMediaStreamSpec(String specName) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        MediaStreamSpecification spec = null;
        try {
            // Several specifications may share a name, and only the first one returned is used.
            // Null is returned when none match.
            Collection<MediaStreamSpecification> specs = finder.findByName(MediaStreamSpecification.class, specName);
            if (specs != null && !specs.isEmpty()) {
                spec = specs.iterator().next();
            }
        }
        finally {
            if (finder != null) {
                // Closed in finally, so the finder is released even when the lookup throws.
                finder.close();
            }
        }

        return spec;
    }
}
