package oracle.communications.inventory.api.framework.resource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message texts by key, from the message catalog inventory-messages.properties shipped with the
 * library. A text may hold {0}-style placeholders for the arguments of the message.
 */
public class MessageResource {

    private static final String CATALOG = "inventory-messages";

    private MessageResource() {
    }

    /**
     * @return the text for the key with the arguments put in, in the default locale; null when the
     *         catalog has no entry for the key.
     */
    public static String getMessage(String key, Object... args) {
        return getMessage(key, null, Boolean.FALSE, args);
    }

    /**
     * @return the display text of a state value: the entry "status." followed by the value.
     */
    public static String getMessage(Enum<?> state) {
        return state == null ? null : getMessage("status." + state);
    }

    /**
     * @param locale the locale of the text; null for the default locale
     * @param keyIfMissing whether the key itself is returned when the catalog has no entry for it
     *        (otherwise null)
     * @return the text for the key with the arguments put in
     */
    public static String getMessage(String key, Locale locale, Boolean keyIfMissing, Object... args) {
        Locale textLocale = locale == null ? Locale.getDefault() : locale;
        ResourceBundle catalog = ResourceBundle.getBundle(CATALOG, textLocale);
        if (key == null || !catalog.containsKey(key)) {
            return Boolean.TRUE.equals(keyIfMissing) ? key : null;
        }
        return new MessageFormat(catalog.getString(key), textLocale).format(args == null ? new Object[0] : args);
    }
}
