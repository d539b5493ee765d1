package oracle.communications.inventory.api.entity;

import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * The administrative states of a service, stored by name.
 */
public enum ServiceStatus implements AdminStateEnum {

    CANCELLED,
    CANCEL_PENDING_DISCONNECT,
    DISCONNECTED,
    IN_SERVICE,
    PENDING,
    PENDING_CANCEL,
    PENDING_DISCONNECT,
    SUSPENDED;

    /**
     * Returns the value of the state as text: its name.
     */
    public String getValueAsString() {
        return name();
    }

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

    /**
     * Returns the constant with the given value, or null when none has it.
     */
    public static ServiceStatus getEnum(String value) {
        for (ServiceStatus e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
