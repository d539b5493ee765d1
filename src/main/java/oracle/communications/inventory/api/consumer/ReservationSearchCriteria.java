package oracle.communications.inventory.api.consumer;

import java.util.Collection;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface defines what is required to create an Reservation search criteria.  The objective of search criteria
 * is to obtain a list of entities whose attributes match the attributes of the entity that the search criteria created
 * for.
 *
 */
public interface ReservationSearchCriteria extends InventorySearchCriteria{

    /**
     * Get reserved for type
     * @return
     */
    CriteriaItem getReservedForType ();

    /**
     * Set reserved for type
     * @param item
     */
    void setReservedForType(CriteriaItem item);

    /**
     * Get reservation type
     * @return
     */
    CriteriaItem getReservationType ();

    /**
     * Set reservation type
     * @param item
     */
    void setReservationType (CriteriaItem item);

    /**
     * Get resource type
     * @return
     */
    CriteriaItem getResourceType ();

    /**
     * Set resource type
     * @param item
     */
    void setResourceType (CriteriaItem item);

    /**
     * get reservedFor
     * @return
     */
    CriteriaItem getReservedFor ();

    /**
     * Set reservedFor
     * @param item
     */
    void setReservedFor (CriteriaItem item);

    /**
     * Get reservationNumber
     * @return
     */
    CriteriaItem getReservationNumber ();

    /**
     * Set reservationNumber
     * @param item
     */
    void setReservationNumber (CriteriaItem item);

    /**
     * Get resource

     * @return
     */
    CriteriaItem getResource();

    /**
     * Set resource

     * @param item
     */
    void setResource (CriteriaItem item);

    /**
     * Get created user
     * @return
     */
    CriteriaItem getCreatedUser();

    /**
     * Set created user
     * @param item
     */
    void setCreatedUser (CriteriaItem item);
    
    /**
     * Unlike the other criteria, resource types are a plain collection of classes rather than a
     * CriteriaItem. A single-item getResourceType also exists, and the two are held as separate
     * accessors.
     */
    public Collection<Class<? extends ConsumableResource>> getResourceTypes();
    
    /**
     * The element type limits entries to ConsumableResource subclasses at compile time. The
     * collection passed in is handed to the implementation as given.
     */
    public void setResourceTypes(Collection<Class<? extends ConsumableResource>>  resourceTypes);
}
