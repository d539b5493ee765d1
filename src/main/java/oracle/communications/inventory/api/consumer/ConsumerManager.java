package oracle.communications.inventory.api.consumer;

import java.util.Collection;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Common operations of managers that let consumers use resources.
 */
public interface ConsumerManager extends InventoryManager {

  /**
   * <p>Verify that the specified resources are available.</p>
   *
   * @param resources The collection of resources to check for availability
   * @param resourceClass The class of resource
   * @throws ValidationException
   */
  void checkAvailability(Collection<? extends ConsumableResource> resources, Class resourceClass) throws ValidationException;

  /**
   * <p>Verify that the specified resources are available.</p>
   *
   * @param resources The collection of resources to check for availability
   * @param resourceClass The class of resource
   * @param reservedForType The reservation owner type a reservation of the resource must match
   * @param reservedFor The reservation owner a reservation of the resource must match
   * @throws ValidationException
   */
  void checkAvailability(Collection<? extends ConsumableResource> resources, Class resourceClass, String reservedForType,
                         String reservedFor) throws ValidationException;

  /**
   * <p>Verify that the specified resources are available.</p>
   *
   * @param resources The collection of resources to check for availability
   * @param resourceClass The class of resource
   * @param reservedForType The reservation owner type a reservation of the resource must match
   * @param reservedFor The reservation owner a reservation of the resource must match
   * @param logError whether to log a validation error for each unavailable resource
   * @throws ValidationException
   */
  boolean checkAvailability(Collection<? extends ConsumableResource> resources, Class resourceClass, String reservedForType,
                         String reservedFor, boolean logError) throws ValidationException;

  /**
   * <p> Returns a collection of consumers that the given resource is assigned / allocated to.</p>
   *
   * @param resource The resource to look for.
   * @return The collection of consumers using the given resource.
   * @throws ValidationException
   */
  Collection<Consumer> getConsumers(ConsumableResource resource) throws ValidationException;

}
