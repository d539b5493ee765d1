package oracle.communications.inventory.api.entity;

import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * The administrative states of a configuration reference, stored by name.
 */
public enum ConfigurationReferenceState implements AdminStateEnum {

    PENDING_REFERENCE,
    PENDING_UNREFERENCE,
    REFERENCED,
    UNREFERENCED;

    /**
     * Returns the value of the state as text: its name.
     */
    public String getValueAsString() {
        return name();
    }
}
