/* Stand-in for oracle.communications.platform.ies.StageProcessingListener of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

/**
 * Told by a stage handler about the problems of single entities; the handler goes on with the
 * next entity unless the listener throws.
 */
public interface StageProcessingListener {

    /**
     * An entity could not be processed and is left out.
     */
    void exceptionOccurred(Throwable exception);

    /**
     * An entity raised a warning.
     */
    void warningExceptionOccurred(Throwable exception);
}
