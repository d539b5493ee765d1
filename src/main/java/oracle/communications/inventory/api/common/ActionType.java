package oracle.communications.inventory.api.common;

import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.util.Utils;

/**
 * ActionType Enum.
 */
public enum ActionType {
    DELETE("Delete"),
    DEACTIVATE("Deactivate"),
    CANCEL("Cancel"),
    SUSPEND("Suspend"),
    DISCONNECT("Disconnect");

    private final String value;

    /**
     * Constructor for ActionType.
     * @param value value
     */
    private ActionType(String value) {
        this.value = value;
    }

    /**
     * Retrieve the localized value, falling back to the raw value.
     */
  public String getLocalizedValue() {
    String localizedValue = MessageResource.getMessage(getValueKey(), new Object[0]);
    // A missing or empty message falls back to the raw value, e.g. "Delete".
    if (Utils.isEmpty(localizedValue)) {
      localizedValue = value;
    }
    return localizedValue;
  }

  /**
   * Retrieve the localized value.
   */
  public String toString() {
    // Localized, so use getValue or getValueAsString where the stable raw value is needed.
    return getLocalizedValue();
  }

    /**
     * getValueAsString.
     * @return the value as a string
     */
    public String getValueAsString() {
        return String.valueOf(value);
    }

    /**
     * Get value key.
     * @return value key
     */
  public String getValueKey() {
    // Key is the enum class name plus the raw value, e.g.
    // "oracle.communications.inventory.api.common.ActionType.Delete".
    return getClass().getName() + '.' + getValueAsString();
  }


    /**
     * getValue.
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Convert String to ActionType.
     * @param value value
     * @return ActionType
     */
    public static ActionType getEnum(String value) {
        for (ActionType e : values()) {
            // Exact, case-sensitive match on the raw value: "Delete" matches, "DELETE" or null
            // returns null.
            if (String.valueOf(e.getValue()).equals(value)) {
                return e;
            }
        }
        return null;
    }
}
