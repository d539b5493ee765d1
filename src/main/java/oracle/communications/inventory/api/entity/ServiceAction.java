package oracle.communications.inventory.api.entity;

import oracle.communications.inventory.api.framework.resource.MessageResource;

/**
 * The business actions of the life cycle of a service.
 */
public enum ServiceAction {

    CANCEL,
    CANCEL_NOT_ISSUED,
    COMPLETE,
    DISCONNECT,
    RESUME,
    SUSPEND;

    /**
     * Returns the value of the constant as text: its name.
     */
    public String getValueAsString() {
        return name();
    }

    /**
     * Returns the message keyed by the class name plus the value, for example
     * oracle.communications.inventory.api.entity.ServiceAction.CANCEL, or the value itself when the
     * catalog has no such message.
     */
    public String getLocalizedValue() {
        String localized = MessageResource.getMessage(getDeclaringClass().getName() + "." + name());
        return localized == null || localized.length() == 0 ? name() : localized;
    }
}
