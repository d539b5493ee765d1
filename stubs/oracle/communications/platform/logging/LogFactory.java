/*
 * Stands in for the platform's LogFactory.
 */
package oracle.communications.platform.logging;

/**
 * Makes logs: one named after a class, or the platform's general log.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }

    /**
     * Returns the general log of the platform.
     */
    public static Log getLog() {
        return new Log("oracle.communications.platform");
    }
}
