package oracle.communications.inventory.api.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.inventory.impl.InventoryBaseManagerImpl;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Provides access to service configuration items, the parent of all configuration attribute values.
 * 
 */

public class ServiceConfigurationItemWorker extends InventoryBaseManagerImpl {


  protected static Log log = LogFactory.getLog(ServiceConfigurationManager.class);


  /**
   * Adds to the given list the SpecInventoryConfigSpecOptions of the SCI's ConfigSpec that reference a Specification.
   * 
   * @param aServiceConfigurationItem The ServiceConfigurationItem to search for associated SpecInventoryConfigSpecOptions
   * @param aSpecInventoryConfigSpecOption A List of SpecInventoryConfigSpecOptions. The caller must allocate the list.
   * @throws ValidationException
   */
  public void getServiceConfigurationItemOptions(ServiceConfigurationItem aServiceConfigurationItem, List<SpecInventoryConfigSpecOption> aSpecInventoryConfigSpecOption)
      throws ValidationException {
    // Null arguments are logged and the method returns without adding anything. It does not throw.
    if (aServiceConfigurationItem == null) {
      log.error("service.isNull", new Object[] { "ServiceConfigurationItem" }); // NON-NLS-1
      return;
    }
    if (aSpecInventoryConfigSpecOption == null) {
      log.error("service.isNull", new Object[] { "SpecInventoryConfigSpecOption" }); // NON-NLS-1
      return;
    }

    // Reattaching changes only the local reference, so the caller still holds its detached object.
    if (this.isDetached(aServiceConfigurationItem)) {
      aServiceConfigurationItem = this.attach(aServiceConfigurationItem);
    }

    Set<InventoryConfigSpecOption> options = null;
    options = aServiceConfigurationItem.getConfigSpec().getOptions();
    // A null option set is treated as empty, which leaves the list unchanged.
    if (options == null) {
      options = new HashSet<InventoryConfigSpecOption>();
    }

    for (InventoryConfigSpecOption option : options) {
      // Only options that carry a specification are added. The list is appended to and never
      // cleared, so entries from earlier calls remain and may repeat.
      if (option instanceof SpecInventoryConfigSpecOption) {
        SpecInventoryConfigSpecOption specOption = (SpecInventoryConfigSpecOption) option;

        Specification s = specOption.getSpecification();
        if (s != null) {
          aSpecInventoryConfigSpecOption.add(specOption);
        }
      }
    }
  }

  /**
   * For the given Assignment, returns the dependent resources of the assigned resource as found by the AssignmentManager.
   * 
   * @param assignment
   * @return a List of ConsumableResources that are dependent instance of the assigned resource
   * @throws oracle.communications.inventory.api.exception.ValidationException
   */
  protected List<ConsumableResource> getDependentResources(Assignment assignment)
      throws ValidationException {
    List<ConsumableResource> target = null;
    // The assignment is reattached and its resource retrieved before the lookup. The manager
    // receives a one-element collection holding just that resource.
    assignment = this.attach(assignment);
    ConsumableResource resource = assignment.getResource();
    this.retrieve(resource);
    Collection<ConsumableResource> r = new ArrayList<ConsumableResource>();
    r.add(resource);

    AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
    target = aMgr.getDependentResources(r);
    return target;
  }

  /**
   * Returns a new concrete ServiceConfigurationItem instance of the passed in class.
   * 
   * @param configItemClass The Class of the ConfigurationItem
   * @return a new ServiceConfigurationItem object
   * @throws oracle.communications.inventory.api.exception.ValidationException
   */
  public ServiceConfigurationItem makeConfigurationItem(
      Class<? extends ServiceConfigurationItem> configItemClass) throws ValidationException {
    // Instantiates the concrete class registered for the requested type. If instantiation fails,
    // the error is logged and null is returned, so callers must check the result.
    ServiceConfigurationItem configItem = null;
    try {
      Class concrete = typeRegistry.classFor(configItemClass);
      configItem = (ServiceConfigurationItem) concrete.newInstance();

    } catch (InstantiationException e) {
      log.error(" ", e, new Object[0]); //NON-NLS-1$
    } catch (IllegalAccessException e) {
      log.error(" ", e, new Object[0]); //NON-NLS-1$
    }
    return configItem;
  }

}
