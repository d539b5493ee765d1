package oracle.communications.inventory.api.framework.persistence;

import oracle.communications.inventory.api.framework.config.SystemConfig;

/**
 * Settings that change how searches build their queries, read from the system configuration by
 * hint name.
 */
public class InventorySearchCriteriaHints {

    /**
     * Returns the boolean setting named hint, or defaultValue when it is not set.
     */
    public static boolean getBooleanHint(String hint, boolean defaultValue) {
        return SystemConfig.getInstance().getBooleanProperty(hint, defaultValue);
    }
}
