package oracle.communications.inventory.api.entity;

import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * The administrative states of an activity and of its items, stored by name.
 */
public enum ActivityState implements AdminStateEnum {

    ABORTED,
    COMPLETED,
    FAILED,
    IN_PROGRESS,
    PENDING,
    PENDING_ABORT,
    PENDING_COMPLETE,
    PENDING_PROCESS,
    READY;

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
    public static ActivityState getEnum(String value) {
        for (ActivityState e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
