package oracle.communications.inventory.api.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.inventory.impl.InventoryBaseManagerImpl;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceConfigurationSearchCriteria;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Worker that handles Service Configuration related processing.
 */
public class ServiceConfigurationVersionWorker extends InventoryBaseManagerImpl {

    // Logger
    protected static final Log log = LogFactory.getLog(ServiceConfigurationManager.class);

    // Service we are attempting to create a configuration for.
    protected Service configurationContext = null;

    // Join points through which the global rule extension is applied.
    private static JoinPoint.StaticPart completeConfigurationStaticPart;
    private static JoinPoint.StaticPart createConfigurationStaticPart;

    static {
        // The static join point parts must exist before either custom-state check builds a join
        // point; they are created once when the class loads.
        initJoinPoints();
    }

    /**
     * Creates a ServiceConfigurationVersion item
     * 
     * @param entity to persist
     * @return what was persisted with new pk filled in
     * @throws ValidationException validation error
     */
    public ServiceConfigurationVersion createEntity(ServiceConfigurationVersion entity)
            throws ValidationException {

        ServiceConfigurationVersion serviceConfigurationVersion = null;

        try {
            // The id is derived from the owning service and version number, so the service and
            // version number must be set before this call.
            if (entity.getId() == null) {
                entity.setId(getServiceConfigurationVersionId(entity));
            }
            // Without a name, the configuration is named after its id.
            if (entity.getName() == null) {
                entity.setName(entity.getId());
            }
            //check if duplicate business Interaction present
            Finder finder = PersistenceHelper.makeFinder();
            boolean duplicateFound;
            try {
                Collection businessInteractions = finder.find(BusinessInteraction.class, "o.id = :idParam", new String[] { "idParam" }, new Object[] { entity.getId() });
                duplicateFound = businessInteractions.size() > 0;
            } finally {
                finder.close();
            }

            // When a business interaction already uses this id, the error is logged and null is
            // returned without creating anything.
            if (duplicateFound) {
                log.error("service.configAlreadyExists", new Object[] { entity.getId(), entity.getService().getId() + "-" + entity.getId() });
                return null;
            }

            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            Collection<BusinessInteraction> entities = new ArrayList<BusinessInteraction>(1);
            entities.add(entity);
            serviceConfigurationVersion = (ServiceConfigurationVersion) biMgr.createBusinessInteractions(entities);
        } finally {
            // The policy check runs on every exit, including the early null return and any
            // exception.
            RequestPolicyHelper.checkPolicy();
        }

        return serviceConfigurationVersion;
    }

    /**
     * Locates ServiceConfigurations based on the criteria specified.
     * 
     * @param criteria search and sorting criteria.
     * @return ServiceConfigurationVersions based on the search criteria
     * @throws ValidationException search processing issues
     */
    public List<ServiceConfigurationVersion> findServiceConfigurations(
            ServiceConfigurationSearchCriteria criteria) throws ValidationException {
        List<ServiceConfigurationVersion> result = new ArrayList<ServiceConfigurationVersion>();
        
        CriteriaItem name = null;
        CriteriaItem serviceId = null;
        CriteriaItem serviceSpecName = null;
        CriteriaItem versionNumber = null;
        CriteriaItem versionId = null;
        long[] range = null;
        
        // A null criteria means no filter: every configuration is returned, ordered by version
        // number.
        if (criteria != null) {
            name = criteria.getName();
            serviceId = criteria.getServiceId();
            serviceSpecName = criteria.getServiceSpecName();
            versionNumber = criteria.getVersionNumber();
            versionId = criteria.getVersionId();
            range = criteria.getRange();
        }

        Finder finder = null;
        
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(ServiceConfigurationVersion.class);            
            
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();

            QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(versionNumber, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(versionId, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(serviceId, filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(serviceSpecName, filterStr, params, values);
         
            finder.setJPQLFilter(filterStr.toString());

            // Parameters are set only when at least one criteria item added a filter.
            if(params.size() > 0) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            finder.addAscendingOrdering(new String[] { "versionNumber" });
            
            // The range applies only with at least two elements and both non-negative; otherwise
            // results are unbounded.
            if (range != null && range.length >= 2
                    && range[0] >= 0 && range[1] >= 0) {
                finder.setRange(range[0], range[1]);
            }
            Collection serviceConfigurations = finder.findMatches();
            result.addAll(serviceConfigurations);
            
        } finally {
            // The finder is closed even if the query throws.
            if (finder != null) {
                finder.close();
            }
        }
        
        return result;
    }

    /**
     * Currently returns an empty list for any expression.
     * 
     * @param expression with service configuration id to find
     * @return empty list of services
     * @throws ValidationException finder error
     */

    protected List<Service> findServiceConfigurations(String expression) throws ValidationException {
        ServiceWorker worker = new ServiceWorker();
        return new ArrayList<Service>();
    }

    /**
     * Locate a service configuration by its ID
     * 
     * @param oid database ID of ServiceConfigurationVersion
     * @return ServiceConfigurationVersion instance with specified ID
     * @throws ValidationException finder error
     */
    public ServiceConfigurationVersion getServiceConfigurationVersion(String oid) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        ServiceConfigurationVersion configuration = null;

        try {
            configuration = finder.get(ServiceConfigurationVersion.class, oid);
        } catch (Exception e) {
            log.error("", e);
            configuration = null;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        
        return configuration;
    }

    /**
     * Locate service configurations based on the criteria specified.
     * @param criteria that describes the configuration to locate
     * @return service configuration matching criteria
     * @throws ValidationException finder issue.
     */
    public ServiceConfigurationVersion getServiceConfiguration(ServiceConfigurationSearchCriteria criteria) throws ValidationException {
        ServiceConfigurationVersion result = null;
        List<ServiceConfigurationVersion> serviceConfigurations = findServiceConfigurations(criteria);
        if ((serviceConfigurations != null)
                && !serviceConfigurations.isEmpty()) {
            // Exactly one match is required. With no match null is returned; with several the
            // ambiguity goes to log.exception and result is left null.
            if (serviceConfigurations.size() == 1) {
                result = serviceConfigurations.iterator().next();
            } else {
                log.exception("service.uniqueConfigurationError",
                        new IllegalArgumentException());
            }
        }
        return result;
    }

    /**
     * Helper method used to initialize a new ServiceConfigurationVersion
     * instance of the desired ServiceConfigurationVersion subclass. Sub-class
     * specific initialization should be performed by overriding this method in
     * ServiceConfigurationVersion subclasses.
     * 
     * @param configurationClass ServiceConfigurationVersion type
     * @return constructed and initialized ServiceConfigurationVersion
     */
    public ServiceConfigurationVersion makeConfiguration(
            Class<? extends ServiceConfigurationVersion> configurationClass)
            throws ValidationException {

        ServiceConfigurationVersion configuration = null;

        try {
            Class concreteClass = typeRegistry.classFor(configurationClass);
            configuration = (ServiceConfigurationVersion) concreteClass.newInstance();
            configuration.setConfigItems(new ArrayList<>());
            // The version number follows the count of the context service's existing
            // configurations. For example, two existing configurations give version 3, and none
            // gives 1. Without a context the version number is not set.
            if (getConfigurationContext() != null) {
                if (getConfigurationContext().getConfigurations() == null) {
                    configuration.setVersionNumber(1);
                } else {
                    configuration.setVersionNumber(getConfigurationContext().getConfigurations().size() + 1);
                }
            }
            // Version id is left unset on a new configuration.
            configuration.setVersionId(null);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

        return configuration;
    }

    /**
     * Generates a ServiceConfigurationVersion id based on the following
     * criteria: starts with the 2 character prefix of the Service entity, then
     * _, then the Service id, then _, then the version. For Example: SE_123_3
     * 
     * @param entity which will be the basis for generating the id
     * @return generated configuration id
     * @throws ValidationException configuration id generation error
     */
    public String getServiceConfigurationVersionId(ServiceConfigurationVersion entity) throws ValidationException {
        // A null entity or an entity without a service yields a null id.
        if (entity == null || entity.getService() == null) {
            return null;
        }
        // The entity type's simple name must have at least two characters, or substring throws.
        // For example, a simple name beginning "Se", service id 123 and version 3 give "Se_123_3".
        return entity.getService().getEntityType().getSimpleName().substring(0, 2) + "_"
                + entity.getService().getId() + "_"
                + entity.getVersionNumber();
    }


	public boolean validateEntityConfiguration(
			InventoryConfigurationVersion invConfigurationVersion) {

		Configurable configurable = invConfigurationVersion.getConfigurable();
		ServiceStatus serviceStatus = null;
		Service service = null;

		if (configurable instanceof Service) {
			service = (Service) configurable;
			serviceStatus = service.getAdminState();
			ConfigurationStatus configurationStatus = invConfigurationVersion
					.getConfigState();
			Date configurationEndDate = invConfigurationVersion.getValidFor()
					.getEndDate();

			// A null admin state throws a NullPointerException here, because switching on an enum
			// unboxes it.
			switch (serviceStatus) {
			case PENDING:
				if (configurationStatus == ConfigurationStatus.COMPLETED
						|| configurationStatus == ConfigurationStatus.CANCELLED) {
					ServiceUtils.invalidServiceAndConfigurationStatus(service,
							invConfigurationVersion);
				}
				break;
			case IN_SERVICE:
				// do nothing
				break;
			case DISCONNECTED:
				// A disconnected service needs a completed or cancelled configuration that also
				// has an end date; failing either test records an error.
				if ((configurationStatus != ConfigurationStatus.COMPLETED && configurationStatus != ConfigurationStatus.CANCELLED)
						|| !ServiceUtils.endDateSet(configurationEndDate)) {
					ServiceUtils.invalidServiceAndConfigurationStatus(service,
							invConfigurationVersion);
				}
				break;
			case PENDING_DISCONNECT:
				// do nothing
				break;
			case CANCEL_PENDING_DISCONNECT:
				// do nothing
				break;
			case PENDING_CANCEL:
				if (configurationStatus == ConfigurationStatus.COMPLETED) {
					ServiceUtils.invalidServiceAndConfigurationStatus(service,
							invConfigurationVersion);
				}
				break;
			case CANCELLED:
				if (configurationStatus != ConfigurationStatus.CANCELLED) {
					ServiceUtils.invalidServiceAndConfigurationStatus(service,
							invConfigurationVersion);
				}
				break;
			default:
				// Only suspended services in a state not listed above consult the extension, and a
				// true answer means the configuration is invalid. Other states record nothing
				// here.
				if (service.getSuspended()) {
					//throw add-on validation exception only when add-on
					// indicates that configuration should not be valid
					if(validateCompleteConfigurationForCustomState(service,serviceStatus, invConfigurationVersion))
					{
						ServiceUtils.invalidServiceAndConfigurationStatus(service,invConfigurationVersion);
					}
				}
				break;
			}
			// Validity comes from the feedback provider rather than a local flag; the cases above
			// only record errors there.
			if (!FeedbackProviderImpl.hasErrors()) {
				return true;
			} else {
				return false;
			}
		} else {
			// Configurables other than Service are always reported as not valid.
			return false;
		}
	}
	
	/**
	 * Extension point for validating a configuration of a service in a custom
	 * state. The result is decided by the global rule extension.
	 */
	public Boolean validateCompleteConfigurationForCustomState(Service service,ServiceStatus serviceStatus,InventoryConfigurationVersion invConfigurationVersion)
	{
		// The join point carries the service, its status and the configuration so the rule sets
		// can read them.
		JoinPoint joinPoint = Factory.makeJP(completeConfigurationStaticPart, this, this,
				new Object[] { service, serviceStatus, invConfigurationVersion });
		return (Boolean) validateCompleteConfigurationAdvice(joinPoint,
				GlobalRuleExtensionImpl.aspectOf(), completeConfigurationStaticPart);
	}

	private static Boolean validateCompleteConfigurationDefault()
	{
		//return default value if add-on is not configured from add-on infrastructure
		return false;
	}

	// Runs the before, instead and after rule sets around the default result.
	private static Object validateCompleteConfigurationAdvice(JoinPoint joinPoint,
			GlobalRuleExtension extension, JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(joinPoint, extension);
			// If the extension cannot supply a mediator, the failure is only logged as a warning
			// and the default false is returned. A broken extension therefore never marks a
			// configuration invalid.
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(extension,
					joinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(ex.getMessage(), null);
			result = validateCompleteConfigurationDefault();
			LogUtil.logAfter(joinPoint);
			return result;
		}
		// Without a valid mediator no rule set runs and the default false is the result.
		if (!mediator.isValid()) {
			result = validateCompleteConfigurationDefault();
			LogUtil.logAfter(joinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// The static part is always built as "method-execution" in initJoinPoints, so after a
			// before rule set the result is the default. doProceed is reached only for another
			// kind of join point.
			if ("method-execution".equals(joinPoint.getKind())) {
				result = validateCompleteConfigurationDefault();
			} else {
				result = mediator.getContext().doProceed();
			}
			// Records that the default is already in result, so the after block does not load it
			// again.
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			// An instead rule set overrides whatever the before step produced; its return value is
			// taken from the mediator context.
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			// Without a before or instead rule set the result has not been set yet, so the default is loaded
			// before the after rule set sees it.
			if (needToProceed) {
				result = validateCompleteConfigurationDefault();
			}
			// The after rule set receives the current result through the context and may replace
			// it. The value is read back only after the rule runs.
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(joinPoint);
		return result;
	}
	
	/**
	 * Validation method that gets called when create operation is called for
	 * customer product, account product, internal service and account service
	 * configuration. Validate method returns Boolean return type. validate
	 * method is called with InventoryConfigurationSpec InstanceType to restrict
	 * advice excution specific to configuration type.
	 *
	 * @return if true configuration creation should proceed further
	 */
	public Boolean validateCreateConfigurationForCustomState(
			Service service,
			InventoryConfigurationVersion configuration,
			InventoryConfigurationSpec configSpec, ServiceStatus serviceStatus)
			throws ValidationException {
		// The arguments are passed in the same order as the signature registered for
		// createConfigurationStaticPart.
		JoinPoint joinPoint = Factory.makeJP(createConfigurationStaticPart, this, this,
				new Object[] { service, configuration, configSpec, serviceStatus });
		return (Boolean) validateCreateConfigurationAdvice(joinPoint,
				GlobalRuleExtensionImpl.aspectOf(), createConfigurationStaticPart);
	}

	private static Boolean validateCreateConfigurationDefault() {
		return true;
	}

	// Runs the before, instead and after rule sets around the default result.
	private static Object validateCreateConfigurationAdvice(JoinPoint joinPoint,
			GlobalRuleExtension extension, JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(joinPoint, extension);
			// If the extension cannot supply a mediator, the default true is returned, so a
			// failing extension never blocks creation.
			mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(extension,
					joinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(ex.getMessage(), null);
			result = validateCreateConfigurationDefault();
			LogUtil.logAfter(joinPoint);
			return result;
		}
		// Without a valid mediator no rule set runs and creation is allowed by the default true.
		if (!mediator.isValid()) {
			result = validateCreateConfigurationDefault();
			LogUtil.logAfter(joinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			// As for the complete check, the static part is "method-execution", so a before rule
			// set leaves the default true rather than proceeding.
			if ("method-execution".equals(joinPoint.getKind())) {
				result = validateCreateConfigurationDefault();
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			// Without a before or instead rule set the default true is loaded before the after rule set may
			// replace it.
			if (needToProceed) {
				result = validateCreateConfigurationDefault();
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(joinPoint);
		return result;
	}
	

	/**
	 * @param configurableEntity
	 * @param configuration
	 * @param configSpec
	 * @return
	 * @throws ValidationException
	 */
	protected boolean validateCreateConfigurationVersion(
			Configurable configurableEntity,
			InventoryConfigurationVersion configuration,
			InventoryConfigurationSpec configSpec) throws ValidationException {
		
		if (configurableEntity instanceof Service) {
			boolean logError = false;
			ServiceStatus serviceStatus = ((Service) configurableEntity)
					.getAdminState();
			// Creation is allowed only from IN_SERVICE, PENDING or SUSPENDED. The custom-state
			// check still runs for other states.
			if (!ServiceStatus.IN_SERVICE.equals(serviceStatus)
					&& !ServiceStatus.PENDING.equals(serviceStatus)
					&& !ServiceStatus.SUSPENDED.equals(serviceStatus)) {
				logError = true;
			}
			if (!validateCreateConfigurationForCustomState(
					(Service) configurableEntity, configuration, configSpec,
					serviceStatus)) {
				logError = true;
			}
			// Either failure leads to a single invalidServiceStatus report and a false result.
			if (logError) {
				ServiceUtils.invalidServiceStatus((Service) configurableEntity);
				return false;
			}

		}
		// Configurables other than Service always pass this check.
		return true;
	}
	
	/**
	 * Sets the service instance for which we are currently creating a
	 * configuration.
	 * 
	 * @param configurationContext Service we are creating a configuration for.
	 */
	public void setConfigurationContext(Service configurationContext) {
		// This worker holds the context as state, so setting it affects later makeConfiguration
		// calls on the same instance.
		this.configurationContext = configurationContext;
	}

	/**
	 * Gets the service instance for which we are currently creating a
	 * configuration.
	 * 
	 * @return Service we are creating a configuration for.
	 */
	public Service getConfigurationContext() {
		return configurationContext;
	}

	private static void initJoinPoints() {
		// Each static part pairs a method signature with the kind "method-execution", and the
		// advice methods test for that kind.
		Factory factory = new Factory("ServiceConfigurationVersionWorker.java", ServiceConfigurationVersionWorker.class);
		completeConfigurationStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-validateCompleteConfigurationForCustomState-oracle.communications.inventory.api.service.impl.ServiceConfigurationVersionWorker-oracle.communications.inventory.api.entity.Service:oracle.communications.inventory.api.entity.ServiceStatus:oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:-service:serviceStatus:invConfigurationVersion:--java.lang.Boolean-"),
				387);
		createConfigurationStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-validateCreateConfigurationForCustomState-oracle.communications.inventory.api.service.impl.ServiceConfigurationVersionWorker-oracle.communications.inventory.api.entity.Service:oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion:oracle.communications.inventory.api.entity.InventoryConfigurationSpec:oracle.communications.inventory.api.entity.ServiceStatus:-service:configuration:configSpec:serviceStatus:-oracle.communications.inventory.api.exception.ValidationException:-java.lang.Boolean-"),
				413);
	}
}
