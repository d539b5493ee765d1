package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PlaceNetworkNodeRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The relationship of a place with a network node: an involvement from the place to it. The
 * place may be a property location (native SQL reads the table PLACE_NETWORKNODEREL).
 */
@Entity
@Table(name = "PLACE_NETWORKNODEREL")
public class PlaceNetworkNodeRel extends PlaceNetworkNodeRelDAO implements Involvement {

    public static final EntityField _networkNode = new EntityField("networkNode");

    /**
     * Returns the place when it is a property location, else null.
     */
    public PropertyLocation getPropertyLocation() {
        return getGeographicPlace() instanceof PropertyLocation ? (PropertyLocation) getGeographicPlace() : null;
    }

    /**
     * Sets the property location as the place of the relationship.
     */
    public void setPropertyLocation(PropertyLocation propertyLocation) {
        setGeographicPlace(propertyLocation);
    }
}
