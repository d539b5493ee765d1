/*
 * Search criteria for network entity codes that adds a single optional PropertyLocation filter to
 * the inherited InventorySearchCriteriaImpl behaviour; the setter stores the reference as given,
 * null included, and the getter returns it unchanged.
 */
package oracle.communications.inventory.api.location.impl;

import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.location.NetworkEntityCodeSearchCriteria;

public class NetworkEntityCodeSearchCriteriaImpl extends InventorySearchCriteriaImpl implements NetworkEntityCodeSearchCriteria {


    PropertyLocation propertyLocation;

    @Override
    public void setPropertyLocation(PropertyLocation propertyLocation) {
        this.propertyLocation=propertyLocation;        
    }

    @Override
    public PropertyLocation getPropertyLocation() {
        return this.propertyLocation;
    }

}
