package oracle.communications.inventory.api.framework.status;

/**
 * One status value: its message key and its localized text.
 */
public class StatusValue {

    private final String key;
    private final String message;

    public StatusValue(String key, String message) {
        this.key = key;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }
}
