package oracle.communications.inventory.api.consumer;

import java.util.Collection;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;

/**
 * This interface defines what is required to create an Assignment search criteria.  The objective of search criteria
 * is to obtain a list of entities whose attributes match the attributes of the entity that the search criteria created
 * for.
 *
 */
public interface AssignmentSearchCrteria extends InventorySearchCriteria{

    /**
     * Get assignment state search criteria item.
     *
     * @return
     */
    public AssignmentState getAssignmentState();

    /**
     * Set assignment state search criteria item.
     *
     * @param assignmentState
     */
    public void setAssignmentState(AssignmentState assignmentState);
    
    /**
     * Get assignment states search criteria items.
     *
     * @return
     */
    public Collection<AssignmentState> getAssignmentStates();

    /**
     * Set assignment states  search criteria items.
     *
     * @param assignmentStates
     */
    public void setAssignmentStates(Collection<AssignmentState> assignmentStates);
    
    /**
     * Set consumer
     * @param consumer
     */
    public void setConsumer(EntityConsumer consumer);
    
    /**
     * Get consumer
     * @return
     */
    public EntityConsumer getConsumer();
        
    /**
     * Get resource class.
     * 
     * @return
     */
    public Class getResourceClass();
    
    /**
     * Set resource class
     * 
     * @param resourceClass
     */
    public void setResourceClass(Class resourceClass);
    
    /**
     * Get resource (consumable resource)
     * 
     * @return
     */
    public ConsumableResource getResource();

    /**
     * Set resource (consumable resource)
     *
     * @param resource
     */
    public void setResource(ConsumableResource resource);
    
    /**
     * "Currenmt" is part of the interface name. Implementations and callers must use this spelling
     * as written.
     */
    public void setExcludeCurrenmtAssignment(boolean excludeCurrenmtAssignment);

    /**
     * Boolean getter with a get prefix rather than is. Tools that look only for
     * isExcludeCurrenmtAssignment will not find it.
     */
    public boolean getExcludeCurrenmtAssignment();
    
    /**
     * The consumer type is held as a Class, separately from the consumer instance set through
     * setConsumer.
     */
    public Class getConsumerType();
    
    public void setConsumerType(Class consumerType);
    
    
    /**
     * Set exclusion of Assignment State
     * 
     * @param excludeAssignmentState
     */
    
    public void setExcludeAssignmentState(boolean excludeAssignmentState);

    /**
     * Reads the flag set by setExcludeAssignmentState. It is held next to both the single
     * assignment state and the collection of states.
     */
    public boolean getExcludeAssignmentState();
    
}
