/*
 * Stands in for the platform's Utils.
 */
package oracle.communications.platform.util;

import java.util.Collection;

import oracle.communications.platform.logging.Log;

/**
 * Checks for empty and missing values.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    /**
     * True when the text is null or only white space.
     */
    public static boolean checkBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True when the value is null.
     */
    public static boolean checkNull(Object value) {
        return value == null;
    }

    /**
     * When the value is null, logs the message under the key and, if throwException, throws an
     * IllegalArgumentException with the message; returns whether it was null.
     */
    public static boolean checkNull(Object value, Log log, boolean throwException, String key, String message) {
        return checkNull(value, log, throwException, false, key, message);
    }

    /**
     * As checkNull, and with checkBlank a blank text counts as null.
     */
    public static boolean checkNull(Object value, Log log, boolean throwException, boolean checkBlank, String key,
            String message) {
        boolean missing = value == null || checkBlank && value instanceof String && checkBlank((String) value);
        if (missing) {
            log.error(key, message);
            if (throwException) {
                throw new IllegalArgumentException(message);
            }
        }
        return missing;
    }
}
