/* Stand-in for oracle.communications.platform.ies.ImportValidator of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import java.util.Set;

import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.persistence.Persistent;

/**
 * Checks the whole set of imported entities before they are stored; a false answer stops the
 * import.
 */
public interface ImportValidator {

    boolean validate(Set<Persistent> persistentObjects) throws IESException;
}
