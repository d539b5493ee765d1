package oracle.communications.inventory.api.entity;

import oracle.communications.inventory.api.framework.resource.MessageResource;

/**
 * The status of a configuration version, stored by name.
 */
public enum ConfigurationStatus {

    CANCELLED,
    COMPLETED,
    DESIGNED,
    IN_PROGRESS,
    ISSUED,
    PENDING_CANCEL;

    /**
     * Returns the value of the constant: its name, as it is stored.
     */
    public String getValue() {
        return name();
    }

    /**
     * Returns the message of the catalog entry "status." plus the value, or the value itself when
     * the catalog has no such message.
     */
    public String getLocalizedValue() {
        String localized = MessageResource.getMessage(this);
        return localized == null || localized.length() == 0 ? name() : localized;
    }
}
