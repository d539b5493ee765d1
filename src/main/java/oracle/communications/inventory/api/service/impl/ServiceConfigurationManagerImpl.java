package oracle.communications.inventory.api.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.common.container.BusinessStateAttribute;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.entity.ConfigurationInput;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationItemCharacteristic;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceConfigurationSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Service-specific configuration manager. Most persistence work goes to the base configuration
 * manager; service configuration versions and items are handled by ServiceConfigurationVersionWorker
 * and ServiceConfigurationItemWorker, and services by ServiceWorker. Public operations run
 * RequestPolicyHelper.checkPolicy in a finally block.
 */
public class ServiceConfigurationManagerImpl extends BaseConfigurationManagerImpl implements ServiceConfigurationManager {

    /**
     * This is the service whose existing configurations makeConfiguration counts when it numbers a
     * new version.
     */
    private Service configurationContext = null;

    public ServiceConfigurationManagerImpl() {
    }

    public Service getConfigurationContext() {
        return configurationContext;
    }

    public void setConfigurationContext(Service service) {
        configurationContext = service;
    }

    public ServiceConfigurationSearchCriteria makeServiceConfigurationSearchCriteria() throws ValidationException {
        return new ServiceConfigurationSearchCriteriaImpl();
    }

    public List<ServiceConfigurationVersion> findServiceConfigurations(ServiceConfigurationSearchCriteria criteria) throws ValidationException {
        try {
            return new ServiceConfigurationVersionWorker().findServiceConfigurations(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public ServiceConfigurationVersion getServiceConfigurationVersion(String oid) throws ValidationException {
        try {
            return new ServiceConfigurationVersionWorker().getServiceConfigurationVersion(oid);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public ServiceConfigurationVersion getServiceConfiguration(ServiceConfigurationSearchCriteria criteria) throws ValidationException {
        try {
            return new ServiceConfigurationVersionWorker().getServiceConfiguration(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * ServiceWorker releases the items of a service's one open configuration before it deletes
     * the service.
     */
    public void deleteServiceAndConfigurations(Collection<Service> services) throws ValidationException {
        try {
            new ServiceWorker().deleteService(services);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The new version is numbered after the configurations of the configuration context.
     */
    public ServiceConfigurationVersion makeConfiguration(Class<? extends ServiceConfigurationVersion> configurationClass) throws ValidationException {
        try {
            ServiceConfigurationVersionWorker worker = new ServiceConfigurationVersionWorker();
            worker.setConfigurationContext(getConfigurationContext());
            return worker.makeConfiguration(configurationClass);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public ServiceConfigurationItem makeConfigurationItem(Class<? extends ServiceConfigurationItem> configItemClass) throws ValidationException {
        try {
            return new ServiceConfigurationItemWorker().makeConfigurationItem(configItemClass);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public ServiceConfigurationItemCharacteristic makeServiceConfigurationItemCharacteristic() throws ValidationException {
        try {
            return makeEntity(ServiceConfigurationItemCharacteristic.class);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public List<ServiceConfigurationVersion> validateServiceConfiguration(Collection<ServiceConfigurationVersion> configs) throws ValidationException {
        return super.validateInventoryConfiguration(configs);
    }

    /**
     * The common date and status checks come first; a version that passes them must also suit the
     * state of its service.
     */
    @Override
    protected boolean validateEntityConfiguration(InventoryConfigurationVersion version) throws ValidationException {
        return super.validateEntityConfiguration(version)
                && new ServiceConfigurationVersionWorker().validateEntityConfiguration(version);
    }

    /**
     * A new version of an existing configuration passes the common checks.
     */
    @Override
    public void validateCreateConfigurationVersion(Configurable configurable, InventoryConfigurationVersion version) throws ValidationException {
        super.validateCreateConfigurationVersion(configurable, version);
    }

    /**
     * A first configuration also needs a service in a state that allows one.
     */
    @Override
    protected void validateCreateConfigurationVersion(Configurable configurable, InventoryConfigurationVersion version, InventoryConfigurationSpec configSpec) throws ValidationException {
        super.validateCreateConfigurationVersion(configurable, version, configSpec);
        new ServiceConfigurationVersionWorker().validateCreateConfigurationVersion(configurable, version, configSpec);
    }

    public List<ConsumableResource> getDependentResources(Collection<ConsumableResource> primaryResources) throws ValidationException {
        try {
            return PersistenceHelper.makeAssignmentManager().getDependentResources(primaryResources);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void deleteServiceConfigurationItems(Collection<ServiceConfigurationItem> configs) throws ValidationException {
        super.deleteConfigurationItems(configs);
    }

    public void getServiceConfigurationItemOptions(ServiceConfigurationItem item, List<SpecInventoryConfigSpecOption> specOptions) throws ValidationException {
        try {
            new ServiceConfigurationItemWorker().getServiceConfigurationItemOptions(item, specOptions);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    public void unallocateServiceConfigurationItems(Collection<ServiceConfigurationItem> configs) throws ValidationException {
        super.unallocateInventoryConfigurationItems(configs);
    }

    /**
     * The business states belong to what the items hold: their assignments and references.
     */
    public void validateBusinessStateTransitions(ServiceConfigurationVersion config, Collection<BusinessStateAttribute> validBusinessStateTransitions) throws ValidationException {
        try {
            config = connect(config);
            for (ServiceConfigurationItem item : config.getConfigItems()) {
                if (item.getAssignment() instanceof LifeCycleManaged) {
                    validateBusinessStateTransitions((LifeCycleManaged) item.getAssignment(), validBusinessStateTransitions);
                }
                if (item.getReference() instanceof LifeCycleManaged) {
                    validateBusinessStateTransitions((LifeCycleManaged) item.getReference(), validBusinessStateTransitions);
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The items read their configuration specifications afresh from the store; an item's
     * allocation trait is that of its specification. Then each item's children must still be of
     * specifications related to the item's own, no more of each than the relationship allows.
     */
    public void refreshTopology(ServiceConfigurationVersion config) throws ValidationException {
        try {
            config = connect(config);
            for (ServiceConfigurationItem item : config.getConfigItems()) {
                if (item.getConfigSpec() != null) {
                    refresh(item.getConfigSpec());
                }
            }
            for (ServiceConfigurationItem item : config.getConfigItems()) {
                if (item.getConfigSpec() != null && !Utils.isEmpty(item.getChildConfigItems())) {
                    validateChildConfigItemMax(item, new ArrayList<InventoryConfigurationItem>(item.getChildConfigItems()));
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Allocation goes through the auto-assignment extension point with all items of the version.
     */
    public void autoAllocateServiceConfig(ServiceConfigurationVersion config) throws ValidationException {
        autoAssignResource(config, config.getConfigItems());
    }

    /**
     * Returns the id of the design input captured for the configuration, or null if none was.
     */
    public String getDesigninput(ServiceConfigurationVersion svc) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            Collection inputs = finder.find(ConfigurationInput.class, "o.configuration = :config", new String[] { "config" }, new Object[] { svc });
            return inputs.isEmpty() ? null : ((ConfigurationInput) inputs.iterator().next()).getOid();
        } finally {
            finder.close();
            RequestPolicyHelper.checkPolicy();
        }
    }
}
