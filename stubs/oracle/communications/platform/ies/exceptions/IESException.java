/* Stand-in for oracle.communications.platform.ies.exceptions.IESException of the platform's import/export stage framework. */
package oracle.communications.platform.ies.exceptions;

/**
 * A failure while staging, exporting or importing entities.
 */
public class IESException extends Exception {

    private static final long serialVersionUID = 1L;

    public IESException(String message) {
        super(message);
    }

    public IESException(String message, Throwable cause) {
        super(message, cause);
    }
}
