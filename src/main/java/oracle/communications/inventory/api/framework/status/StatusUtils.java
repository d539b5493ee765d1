package oracle.communications.inventory.api.framework.status;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.service.impl.ServiceStateLocalizer;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Status text of entities for messages shown to users.
 */
public class StatusUtils {

    /** Message keys of states are this prefix followed by the state value. */
    private static final String KEY_PREFIX = "status.";

    /** Services have their own localizer, which also knows the suspended flag. */
    private static final StateLocalizer serviceLocalizer = new ServiceStateLocalizer();

    /**
     * Returns the localized admin state of the entity: the catalog message "status." followed by
     * the state value, with the entity type name and the value as message arguments, or the value
     * itself when the catalog has no such message. A service goes through its own localizer.
     * Returns "" when the entity has no admin state and null for a null entity.
     */
    @SuppressWarnings("rawtypes")
    public static String getStatusMessage(TypeRegistry typeRegistry, Object entity) {
        if (entity == null) {
            return null;
        }
        Class type = typeRegistry == null ? null : typeRegistry.interfaceFor(entity.getClass());
        if (type == null) {
            type = entity.getClass();
        }
        String message = serviceLocalizer.getStatusMessage(type, entity);
        if (message != null) {
            return message;
        }
        AdminStateEnum state = entity instanceof LifeCycleManaged ? ((LifeCycleManaged) entity).getAdminState() : null;
        if (state == null) {
            return "";
        }
        String value = state.getValueAsString();
        message = MessageResource.getMessage(KEY_PREFIX + value, new Object[] { type.getName(), value });
        return message == null ? value : message;
    }
}
