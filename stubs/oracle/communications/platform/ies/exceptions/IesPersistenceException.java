/* Stand-in for oracle.communications.platform.ies.exceptions.IesPersistenceException of the platform's import/export stage framework. */
package oracle.communications.platform.ies.exceptions;

/**
 * A failure that ends a stage handler's work: the stage could not be read, written or stored.
 */
public class IesPersistenceException extends IESException {

    private static final long serialVersionUID = 1L;

    public IesPersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
