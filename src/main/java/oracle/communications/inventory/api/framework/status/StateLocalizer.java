package oracle.communications.inventory.api.framework.status;

import java.util.Collection;

import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Turns the status of entities of one kind into localized text and back. Status keys have the form
 * "status." followed by the state value, the keys of the message catalog.
 */
@SuppressWarnings("rawtypes")
public interface StateLocalizer {

    /**
     * Returns the localized status of obj, an entity of the given type, or null when obj is not of
     * the kind this localizer handles.
     */
    String getStatusMessage(Class type, Object obj);

    /**
     * Returns the status key of obj, or null when obj is not of the kind this localizer handles.
     */
    String getStatusKey(Class type, Object obj);

    /**
     * Sets the status of obj to the one the status key names.
     */
    void setStatusMessage(Class type, Object obj, String statusKey);

    /**
     * Returns a key and localized text for every value of the status enumeration property.
     */
    Collection<StatusValue> getStatusValues(Class type, Class property);

    /**
     * Returns the criteria items that find the entities of the given type in the status the key
     * names.
     */
    Collection<CriteriaItem> getSearchCriteria(Class type, String statusKey);
}
