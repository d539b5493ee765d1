package oracle.communications.inventory.api.location;

import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;

/**
 * Search criteria interface for NetworkEntityCode
 */
public interface NetworkEntityCodeSearchCriteria extends InventorySearchCriteria {
    
    /**
     * Search for network entity codes belonging to this property location.
     *
     * @param propertyLocation the property location.
     */
    void setPropertyLocation(PropertyLocation propertyLocation);
    
    /**
     * Get the property location the network entity code belongs to.
     * @return the property location to search for.
     */
    PropertyLocation getPropertyLocation();
    

    

}
