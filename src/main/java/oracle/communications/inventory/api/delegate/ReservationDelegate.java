package oracle.communications.inventory.api.delegate;

import java.util.List;

import oracle.communications.inventory.xmlbeans.EntityType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.Persistent;

/**
 * Delegate for Reservation
 *
 */
public interface ReservationDelegate extends APIDelegate
{
    /**
     * Reserves entities
     * 
     * @param types list of entityTypes specifying entities to reserve
     * @param searchTypes used to find additional entities to reserve
     * @param reservation specifies the reservation
     * @return returns the reserved entities
     */
    public List<Persistent> reserveEntity( List<EntityType> types, List<SearchCriteriaType> searchTypes, ResourceReservationType reservation );
    
    /**
     * Unreserves entities
     * 
     * @param types list of entityTypes specifying entities to unreserve
     * @param searchTypes used to find additional entities to unreserve
     * @param reservation specifies the reservation
     * @return returns the unreserved entities
     */
    public List<Persistent> unreserveEntity( List<EntityType> types, List<SearchCriteriaType> searchTypes, ResourceReservationType reservation );
    
    /**
     * Updates a reservation
     * 
     * @param types list of entityTypes specifying entities to update
     * @param searchTypes used to find additional entities to update
     * @param reservation specifies the reservation
     * @return returns the updated entities
     */
    public List<Persistent> updateReservation( List<EntityType> types, List<SearchCriteriaType> searchTypes, ResourceReservationType reservation );
}
