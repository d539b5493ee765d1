package oracle.communications.inventory.api.service;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.container.BusinessStateAttribute;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationItemCharacteristic;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * This interface is responsible for the management of instances of ServiceConfiguration,ServiceConfigurationItem and
 * ServiceConfigurationItemCharacteristic.
 * 
 */
public interface ServiceConfigurationManager extends BaseConfigurationManager {

  /**
   * Creates the ServiceConfigurationSearchCriteria interface.
   * 
   * @return new service configuration search criteria.
   * @throws ValidationException
   */
  public ServiceConfigurationSearchCriteria makeServiceConfigurationSearchCriteria() throws ValidationException;

  /**
   * Get the service for the current configuration context.
   * 
   * @return the current service instance context.
   * @throws ValidationException
   */
  public Service getConfigurationContext() throws ValidationException;

  /**
   * Set the service for the current configuration context.
   * 
   * @param service
   * @throws ValidationException
   */
  public void setConfigurationContext(Service service) throws ValidationException;

  /**
   * Finds instances of ServiceConfiguration that match the given criteria.
   * 
   * @param serviceConfigurationSearchCriteria
   * @return list for instances of ServiceConfiguration that satisfy the given criteria.
   * @throws ValidationException
   */
  public List<ServiceConfigurationVersion> findServiceConfigurations(ServiceConfigurationSearchCriteria serviceConfigurationSearchCriteria) throws ValidationException;

  /**
   * Finds instances of ServiceConfigurationVersion for the given instance identifier.
   * 
   * @param instanceID
   * @return serviceconfiguration with instanceID.
   * @throws ValidationException
   */
  public ServiceConfigurationVersion getServiceConfigurationVersion(String instanceID) throws ValidationException;

  /**
   * Finds an instance of ServiceConfiguration that matches the given criteria.
   * 
   * @param serviceConfigurationSearchCriteria
   * @return instance of ServiceConfiguration that satisfies the given criteria.
   * @throws ValidationException
   */
  public ServiceConfigurationVersion getServiceConfiguration(ServiceConfigurationSearchCriteria serviceConfigurationSearchCriteria) throws ValidationException;

  /**
   * Delete instances of service and their configuration items.
   * 
   * @param services
   * @throws ValidationException
   */
  public void deleteServiceAndConfigurations(Collection<Service> services) throws ValidationException;

  /**
   * Create a new instance of ServiceConfiguration.
   * 
   * @param classType
   * @return new instance of ServiceConfiguration.
   * @throws ValidationException
   */
  public ServiceConfigurationVersion makeConfiguration(Class<? extends ServiceConfigurationVersion> classType) throws ValidationException;

  /**
   * Create a new instance of ServiceConfigurationItem.
   * 
   * @param classType
   * @return new instance of ServiceConfigurationItem.
   * @throws ValidationException
   */
  public ServiceConfigurationItem makeConfigurationItem(Class<? extends ServiceConfigurationItem> classType) throws ValidationException;

  /**
   * Validate configuration.
   * 
   * @param configs
   * @return list of validated configuration.
   * @throws ValidationException
   */
  List<ServiceConfigurationVersion> validateServiceConfiguration(Collection<ServiceConfigurationVersion> configs) throws ValidationException;

  /**
   * Get the dependent resources.
   * 
   * @param primaryResources
   * @return collection of consumable resources
   * @throws ValidationException
   */
  List<ConsumableResource> getDependentResources(Collection<ConsumableResource> primaryResources) throws ValidationException;

  /**
   * Delete configuration items. Only applicable to AutoAllocate configuration items since these are client managed.
   * 
   * @param configs
   * @throws ValidationException
   */
  void deleteServiceConfigurationItems(Collection<ServiceConfigurationItem> configs) throws ValidationException;

  /**
   * Get the service configuration item's specification options for a specification configuration allocation trait.
   * 
   * @param item
   * @param specOptions
   * @throws ValidationException
   */
  void getServiceConfigurationItemOptions(ServiceConfigurationItem item, List<SpecInventoryConfigSpecOption> specOptions) throws ValidationException;

  /**
   * Unallocate configuration items by removing the resource and possibly deleting them.
   * 
   * @param configs
   * @throws ValidationException
   */
  void unallocateServiceConfigurationItems(Collection<ServiceConfigurationItem> configs) throws ValidationException;

  /**
   * Validate business states on the service configuration's configuration items.
   * 
   * @param config
   * @param validBusinessStateTransitions
   * @throws ValidationException
   */
  public void validateBusinessStateTransitions(ServiceConfigurationVersion config, Collection<BusinessStateAttribute> validBusinessStateTransitions) throws ValidationException;

  /**
   * Refreshes the config using the latest config spec definition. Updates the allocation traits for the config's configuration items and their characteristics. Validates the
   * config configuration items relationship traits.
   * 
   * @param config
   * @throws ValidationException
   */
  public void refreshTopology(ServiceConfigurationVersion config) throws ValidationException;
  
  /**
   * Allocate config.
   * 
   * @param config
   * @throws ValidationException
   */
  public void autoAllocateServiceConfig(ServiceConfigurationVersion config) throws ValidationException;
  
  /**
   * Create a new instance of ServiceConfigurationItemCharacteristic.
   * @return new instance of ServiceConfigurationItemCharacteristic.
   * @throws ValidationException
   */
  public ServiceConfigurationItemCharacteristic makeServiceConfigurationItemCharacteristic() throws ValidationException;
  
  /**
   * Get the design input for a service configuration.
   * @param svc
   * @return the design input.
   * @throws ValidationException
   */
  public String getDesigninput(ServiceConfigurationVersion svc) throws ValidationException;
  
  /**
   * Validate the creation of a configuration version for a configurable entity.
   * @param configurable
   * @param version
   * @throws ValidationException
   */
  public void validateCreateConfigurationVersion(Configurable configurable, InventoryConfigurationVersion version)throws ValidationException;
}
