/*
 * Stands in for the platform's Log.
 */
package oracle.communications.platform.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log over java.util.logging. The first argument names the message (a message key, or "");
 * the arguments after it are written after it.
 */
public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String key, Object... args) {
        write(Level.FINE, key, args);
    }

    public void error(String key, Object... args) {
        write(Level.SEVERE, key, args);
    }

    /**
     * Writes the key and the arguments; a Throwable among the arguments is logged with its stack
     * trace, unless a Boolean argument false asks to leave the stack trace out.
     */
    private void write(Level level, String key, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        Throwable thrown = null;
        boolean trace = true;
        StringBuilder text = new StringBuilder(key);
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                thrown = (Throwable) arg;
            } else if (arg instanceof Boolean) {
                trace = (Boolean) arg;
            } else {
                text.append(' ').append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
            }
        }
        if (thrown != null && !trace) {
            text.append(' ').append(thrown);
            thrown = null;
        }
        logger.log(level, text.toString().trim(), thrown);
    }
}
