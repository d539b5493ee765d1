package oracle.communications.inventory.api.service;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceCharacteristic;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.inventory.InventoryBaseManager;

/**
 * This interface is responsible for the management of instances of Service.
 * 
 * @see oracle.communications.inventory.api.entity.Service
 */
public interface ServiceManager extends InventoryBaseManager, InventoryManager{
  /**
   * Get the service for the current configuration context.
   * 
   * @return the current service instance context.
   */
  public Service getConfigurationContext();

  /**
   * Set the service for the current configuration context.
   * 
   * @param service
   */
  public void setConfigurationContext(Service service);
  
  /**
   * Creates the ServiceSearchCriteria interface.
   * 
   * @return new service search criteria.
   * @throws ValidationException 
   */
  public ServiceSearchCriteria makeServiceSearchCriteria() throws ValidationException;
  
  /**
   * Creates the PartyRoleServiceSearchCriteria interface.
   * 
   * @return new party role service search criteria.
   * @throws ValidationException 
   */
  public PartyRoleServiceSearchCriteria makePartyRoleServiceSearchCriteria() throws ValidationException;
  
  /**
   * Finds all Services that match the given criteria.
   * 
   * @param serviceSearchCriteria
   * @return list of instances of Service for given criteria.
   * @throws ValidationException 
   */
  public List<Service> findServices(ServiceSearchCriteria  serviceSearchCriteria) throws ValidationException;
  
  /**
   * Get a Service for the provided instanceId.
   *
   * @param primaryKey The instance identifier for the instance.
   *
   * @return Service instance for given instanceId.
   * @throws ValidationException 
   */
  public Service getService(java.lang.String primaryKey) throws ValidationException;
  
  /**
   * Get a service based on criteria.
   * 
   * @param serviceSearchCriteria
   * @return service or null
   * @throws ValidationException 
   */
  public Service getService(ServiceSearchCriteria  serviceSearchCriteria) throws ValidationException;
 
  /**
   * Delete an instance of service.
   * 
   * @param service
   * @throws ValidationException 
   */
  public void deleteService(Service service) throws ValidationException;
    
  /**
   * Create a new instance of ServiceCharacteristic.
   * 
   * @return new instance of ServiceCharacteristic.
   * @throws ValidationException 
   */
    public ServiceCharacteristic makeServiceCharacteristic() throws ValidationException;
    /**
     * Change an instance of Service.
     * 
     * @param cfgContext 
     * @param service
     * @param changeType
     * @param source
     * @return ServiceConfiguration.
     * @throws ValidationException
     */
   public ServiceConfigurationVersion changeService(ServiceConfigurationVersion cfgContext, Service service, int changeType, InventoryConfigurationSpec source) throws ValidationException;
    /**
   * Validates the attributes of a Service
   * @param serviceList
   * @return validated Service
   * @throws ValidationException 
   */
  public List<Service> validateService(Collection<Service> serviceList) throws ValidationException;

  /**
    * Creates a Service
    * @param serviceList
    * @return a created Service
    * @throws ValidationException 
    */
    public List<Service> createService(Collection<Service> serviceList) throws ValidationException;

     /**
      * Updates a Service.
      * @param serviceList
      * @return a updated Service
      * @throws ValidationException 
      */
     public List<Service> updateService(Collection<Service> serviceList) throws ValidationException;

  /**
   * Deletes a Service.
   * @param serviceList
   * @throws ValidationException
   */
  public void deleteService(Collection<Service> serviceList) throws ValidationException;
  
  /**
   * Create a new instance of Service.
   * 
   * @param classType
   * @return new instance of Service.
   * @throws ValidationException 
   */
  public Service makeService(Class<? extends Service> classType) throws ValidationException;

  /**
   * Get the assignments for a service.
   * 
   * @param service
   * @param resources 
   * @param includeTypes 
   * @return collection of assignments
   * @throws ValidationException 
   */
  public Set<Assignment> getAssignments(Service service, Collection<ConsumableResource> resources, AssignmentState[] includeTypes) throws ValidationException;

  /**
   * Takes the service, fires its spec's post-delete event and clears any of the service's assignments.
   * 
   * @param service
 * @throws ValidationException 
   */
  public void completeDelete(Service service) throws ValidationException;

  /**
   * Takes the service, fires its spec's post-create event.
   * 
   * @param service
 * @throws ValidationException 
   */
  public void completeCreate(Service service) throws ValidationException;

  /**
   * Takes the service, fires its spec's post-update event.
   * 
   * @param service
 * @throws ValidationException 
   */
  public void completeUpdate(Service service) throws ValidationException;
  
  /**
   * Disconnect the service.
   * @param current
   * @return result of the disconnect
   * @throws ValidationException
   */
  public boolean disconnectService(Service current)throws ValidationException;
  /**
   * Suspend the service.
   * @param current
   * @return result of the suspend
   * @throws ValidationException
   */
  public boolean suspendService(Service current)throws ValidationException;
  /**
   * Resume the service.
   * @param current
   * @return result of the resume
   * @throws ValidationException
   */
  public boolean resumeService(Service current)throws ValidationException;
  /**
   * Cancel the service.
   * @param current
   * @return result of the cancel
   * @throws ValidationException
   */
  public boolean cancelService(Service current)throws ValidationException;
  /**
   * Complete the service.
   * @param current
   * @return result of the completion
   * @throws ValidationException
   */
  public boolean completeService(Service current)throws ValidationException;
}
