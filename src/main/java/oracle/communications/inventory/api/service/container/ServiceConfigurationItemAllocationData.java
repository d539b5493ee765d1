package oracle.communications.inventory.api.service.container;

import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;

/**
 * <p>
 * Container class that associates a <code>ServiceConfigurationItem</code>, a <code>ConsumableResource</code> and its <code>Assignment</code>.
 * 
 */
public class ServiceConfigurationItemAllocationData {
  /**
   * All three fields start null and every setter accepts null, so a caller may read back null for
   * any part not yet set.
   */
  private ServiceConfigurationItem serviceConfigurationItem = null;
  private ConsumableResource resource = null;
  /**
   * Nothing here checks that the assignment links the stored item and resource. Keeping the three
   * consistent is up to whoever fills the container.
   */
  private Assignment assignment = null;

  /**
   * Returns the <code>ServiceConfigurationItem</code> instance.
   * 
   * 
   * @return The <code>ServiceConfigurationItem</code> instance associated with the consumable resource.
   */
  public ServiceConfigurationItem getServiceConfigurationItem() {
    return serviceConfigurationItem;
  }

  /**
   * Sets the service configuration item field with the input value.
   * 
   * 
   * @param aServiceConfigurationItem
   *          The <code>ServiceConfigurationItem</code> instance.
   */
  public void setServiceConfigurationItem(ServiceConfigurationItem aServiceConfigurationItem) {
    this.serviceConfigurationItem = aServiceConfigurationItem;
  }

  /**
   * Returns the <code>ConsumableResource</code> instance which is associated with the service configuration item.
   * 
   * 
   * @return The consumable resource instance associated with the service configuration item.
   */
  public ConsumableResource getResource() {
    return resource;
  }

  /**
   * Sets the <code>ConsumableResource</code> instance for this <code>ServiceConfigurationItemAllocationData</code> instance.
   * 
   * @param aResource
   *          The <code>ConsumableResource</code> instance.
   */
  public void setResource(ConsumableResource aResource) {
    this.resource = aResource;
  }

  /**
   * Returns the <code>Assignment</code> which associates this <code>ServiceConfigurationItemAllocationData</code> instance and its consumable resource.
   * 
   * 
   * @return The <code>Assignment</code> instance associating this <code>ServiceConfigurationItemAllocationData</code> instance and its consumable resource.
   */
  public Assignment getAssignment() {
    return assignment;
  }

  /**
   * Sets the <code>Assignment</code> instance that associates this <code>ServiceConfigurationItemAllocationData</code> instance and its consumable resource.
   * 
   * 
   * @param aAssignment
   *          The <code>Assignment</code> instance that associates this <code>ServiceConfigurationItemAllocationData</code> instance and its consumable resource.
   */
  public void setAssignment(Assignment aAssignment) {
    this.assignment = aAssignment;
  }
}
