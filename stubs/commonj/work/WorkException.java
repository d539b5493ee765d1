/* Stand-in for commonj.work.WorkException of the CommonJ work manager API, which the application server provides. */
package commonj.work;

/**
 * Thrown when a work manager cannot accept a piece of work.
 */
public class WorkException extends Exception {

    private static final long serialVersionUID = 1L;

    public WorkException(String message, Throwable cause) {
        super(message, cause);
    }
}
