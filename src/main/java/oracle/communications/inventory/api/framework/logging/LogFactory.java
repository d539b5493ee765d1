package oracle.communications.inventory.api.framework.logging;

import java.util.logging.Logger;

/**
 * Makes the {@link Log} of a class, over the java.util.logging logger of the same name.
 */
public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log(Logger.getLogger(name));
    }

    /**
     * @return the log of the class that calls this method.
     */
    public static Log getLog() {
        return getLog(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
