/*
 * Creates, updates, validates, deletes, reads and searches Service entities, building on the
 * persistence helpers it inherits (attach, createEntity, updateEntity, deleteEntity, findMatches).
 * Problems are reported through the logger, and several methods then check
 * FeedbackProviderImpl.hasErrors() to decide whether to stop early, so validation results travel
 * through shared feedback state rather than return values. Each method that takes a collection
 * either loops over the services with its own checks or hands each service to its single-service
 * counterpart. findServices builds one JPQL filter string plus index-aligned lists of parameter
 * names and values, which applyAdditionalServiceStateFilter also appends to, and then passes
 * everything to a Finder.
 */
package oracle.communications.inventory.api.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.CustomInvolvementSearchCriteria;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.PartyServiceRel;
import oracle.communications.inventory.api.entity.PlaceServiceRel;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.inventory.impl.InventoryBaseManagerImpl;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.service.PartyRoleServiceSearchCriteria;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.service.ServiceSearchCriteria;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 *  API worker bee for Service operations
 *
 */
public class ServiceWorker  extends InventoryBaseManagerImpl {
	
	/** Relevant logging attributes */
	protected static final Log log = LogFactory.getLog(ServiceManager.class);
	
    /** Indicates whether Debug logging is enabled. Used to guard against the construction of 
     * the debug string when not required. */
	private boolean debugEnabled = log.isDebugEnabled();

	/**
	 * Checks each service's required fields and creates it from its own specification through the
	 * two-argument createService. The first service that leaves errors in the feedback ends the
	 * call with null, so services created earlier in the loop are not returned in any list.
	 */
	public List<Service> createService(Collection<Service> services) throws ValidationException {
		
		if(debugEnabled)
        {
        	log.debug("", new Object[] {"Entered Create Service collection API"});
        }
		
		Utils.checkNull(services, log, "service.serviceListIsNull");

		List<Service> returnedServices = new ArrayList<Service>();
		for (Service service : services) {
			Utils.checkNull(service.getSpecification(), log, "service.specificationRequired");
			Utils.checkNull(service.getValidFor(), log, "", new Object[] {"service.validFor == null"});
			Utils.checkNull(service.getValidFor().getStartDate(), log, "service.startDateIsNull");
			Utils.checkBlank(service.getName(), log, "service.nameRequired");
			
			// Only specifications that require manual ids force a non-blank id here; otherwise an
			// id can be generated during creation.
			if(service.getSpecification().getEnterIdManually()) {
				Utils.checkBlank(service.getId(), log, "service.serviceIdRequired");
			}
			
			returnedServices.add(createService(service,service.getSpecification()));
			// hasErrors reflects all feedback so far, not just this service, so any earlier error
			// also stops the loop.
			if (FeedbackProviderImpl.hasErrors()) 
				return null;
		}
		
		if(debugEnabled)
        {
        	log.debug("", new Object[] {"Services Created and exiting the method createService collection"});
        }
		
		return returnedServices;
	}
	
	/**
	 * Validates the model, attaches and checks the specification, resolves the concrete Service
	 * class from the specification's instance type, assigns an id, rejects duplicate ids, copies
	 * the model's fields and persists the new instance. The model object itself is never
	 * persisted; only the freshly made instance is.
	 */
	public Service createService(Service serviceModel, ServiceSpecification serviceSpec) throws ValidationException {
		
		
		if(debugEnabled)
        {
        	log.debug("", new Object[] {"Entered Create Service API"});
        }
		
		Utils.checkNull(serviceModel, log, "", new Object[] {"serviceModel == null"});
		Utils.checkNull(serviceSpec, log, "service.specificationRequired");
		Utils.checkNull(serviceModel.getValidFor(), log, "", new Object[] {"service.validFor == null"});
		Utils.checkNull(serviceModel.getValidFor().getStartDate(), log, "service.startDateIsNull");
		Utils.checkBlank(serviceModel.getName(), log, "service.nameRequired");
		
		if(serviceSpec.getEnterIdManually()) {
			Utils.checkBlank(serviceModel.getId(), log, "service.serviceIdRequired");
		}

		// Returns null, with nothing created, when ServiceUtils.validateEntityExists rejects the
		// specification.
		if (!ServiceUtils.validateEntityExists(serviceSpec))
			return null;

		//Attach the service specification 
		serviceSpec = attach(serviceSpec);
		
		// The specification's validFor period must currently be valid; otherwise an exception is
		// logged with the specification name.
		if (!serviceSpec.getValidFor().isValid()) //Check the validity of service specification.
			log.exception("service.createError.inactiveServiceSpec", new IllegalArgumentException(), new Object[]{serviceSpec.getName()});
		
		// An expired specification is refused: if its end date is set and the current time is not
		// earlier than that end date (for example an end date of yesterday), creation fails with
		// the end date in the message.
		if (ServiceUtils.endDateSet(serviceSpec.getValidFor().getEndDate())
				&& !Utils.earlierThan(Utils.getCurrentDateTime(), serviceSpec.getValidFor().getEndDate()))
			log.exception("service.createError.endDateServiceSpec", new IllegalArgumentException(), new Object[]{serviceSpec.getName(), serviceSpec.getValidFor().getEndDate()});

		// serviceClass stays null for a blank instance type, and also when the SpecManager's
		// instance-type map has no entry for it.
		Class serviceClass = null;
		String instanceType = serviceSpec.getInstanceType();
		if (!Utils.isBlank(instanceType)) {
			SpecManager specMgr = PersistenceHelper.makeSpecManager();
			Map<String, Class> entityClassMap = specMgr.getInstanceTypeClassMap();
			serviceClass = entityClassMap.get(instanceType);
		}
		Class<Service> serviceType = Service.class;
		// A missing class, or one that does not implement Service, is reported with the localized
		// instance type name and the specification name.
		if (serviceClass == null || !serviceType.isAssignableFrom(serviceClass)) {
			String instance = MessageResource.getMessage(serviceSpec.getInstanceType());
			log.exception("service.serviceInstantiationError", new IllegalArgumentException(), new Object[]{instance, serviceSpec.getName()});
		}
		
		// makeService resolves the registered implementation of serviceClass and starts it with an
		// empty configurations list.
		Service service = makeService(serviceClass);
		
		service.setSpecification(serviceSpec);
		
		// An id is generated only when the model has none and the specification does not require
		// manual entry; in every other case the model's id is copied unchanged.
		if (Utils.isEmpty(serviceModel.getId()) && (serviceSpec != null) && (serviceSpec.getEnterIdManually() == false)) {
			EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
			service.setId(idGenerator.getId(service));
		} else
			service.setId(serviceModel.getId());
		
		// Duplicate ids are checked before any field is copied or anything is persisted, so a
		// clash returns null with no side effects on storage.
		validateIdForCreateService(service);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
        } 
		
		service.setName(serviceModel.getName());
		service.setDescription(serviceModel.getDescription());
		service.setExternalManagementDomain(serviceModel.getExternalManagementDomain());
		service.setExternalName(serviceModel.getExternalName());
		service.setExternalObjectId(serviceModel.getExternalObjectId());
		// New HashSets are built so the created service does not hold the model's own collection
		// objects; the elements themselves are shared.
		service.setCharacteristics(new HashSet<>(serviceModel.getCharacteristics()));
		service.setPlace(new HashSet<PlaceServiceRel>(serviceModel.getPlace()));
		
		
		// A detached instance is attached and a transient one is persisted with createEntity; an
		// instance in any other state is returned as it is.
		if (isDetached(service)) {
			service = attach(service);
		} else if(isTransient(service)) {
			service = createEntity(service);
		}
		
		if(debugEnabled)
	    {
	       	log.debug("", new Object[] {"Exiting Create Service API"});
	    }

		// Default-version creation is off unless the property parses as true; Boolean.parseBoolean
		// accepts "true" in any letter case and treats everything else as false.
		String defaultVersionCreationProp = SystemConfig.getInstance().getProperty("uim.entity.autoCreateDefaultVersion", "false");
		if (defaultVersionCreationProp != null && Boolean.parseBoolean(defaultVersionCreationProp)) {
			// check if the spec has one config spec already defined, if so create default version list for service use only.
			BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
			// Both business interactions are saved before switchContext(null, null), so the
			// default version is created outside any business interaction, and the finally block
			// restores them even if creation throws.
			BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
			BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
			biMgr.switchContext((String) null, null);
			try {
			// check if spec has associated one config spec
			ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
			List<InventoryConfigurationSpec> specs = configurationManager.getConfigSpecTypeConfig(service.getSpecification(), true);
			// A default configuration version is made only when exactly one configuration spec is
			// associated with the service's specification; none or several means no version.
			if(!Utils.isEmpty(specs) && specs.size() == 1){
				// defined specs has only one config spec which is associated to input spec, create a default version
			  Specification spec = specs.iterator().next();
			 if(spec instanceof InventoryConfigurationSpec) {
				ServiceConfigurationManager serConfMgr = PersistenceHelper.makeServiceConfigurationManager();
				serConfMgr.createConfigurationVersion(service, null, (InventoryConfigurationSpec) spec);
			  }
			}
			// restore the bi and secondary bi
			flushTransaction();
			} finally {
			UserEnvironmentFactory.setBusinessInteraction(primaryBi);
			UserEnvironmentFactory.setSecondaryBusinessInteraction(secondaryBi);
			}
		}
		
		return service;
	}
	
	/**
	 * Instantiates the implementation class the typeRegistry maps to the requested Service type.
	 * If instantiation fails with InstantiationException or IllegalAccessException, the error is
	 * logged and null is returned, which callers must expect.
	 */
	public Service makeService(Class<? extends Service> serviceClass) throws ValidationException {
			if(debugEnabled)
			{
				log.debug("", new Object[] {"Entered Make Service API"});
			}
			
		Utils.checkNull(serviceClass, log, "", new Object[] {"serviceClass == null"});

		Service service = null;
		try {
			Class concrete = typeRegistry.classFor(serviceClass);
			service = (Service) concrete.newInstance();
			
			// need to initialize configurations to empty list here to avoid null pointer issues.
			service.setConfigurations(new ArrayList<ServiceConfigurationVersion>());
			
		} catch (InstantiationException e) {
			log.error("", e, new Object[]{});
		} catch (IllegalAccessException e) {
			log.error("", e, new Object[]{});
		}
		
		if(debugEnabled)
		{
			log.debug("", new Object[] {"Exiting Make Service API"});
		}
		
		return service;
	}

	/**
	 * Validates and updates each service, returning the services it processed. Any exception is
	 * caught and logged as fatal, and the method then returns whatever it had collected up to that
	 * point.
	 */
	public List<Service> updateService(Collection<Service> services) throws ValidationException {
		List<Service> returnedServices = new ArrayList<Service>();
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Entered Update Service collection API"});
        }
		
		try{
			
			Utils.checkNull(services, log, "service.serviceListIsNull");
        	
        	// A null or empty collection yields an empty list.
        	if (services == null || services.size() <= 0) {
				return returnedServices;
			}
			
			for (Service service : services) {

				// Services that validateEntityExists rejects are skipped entirely and do not
				// appear in the result.
				if (!ServiceUtils.validateEntityExists(service))
					continue;
				
				validateUpdateService(service);

				// Because hasErrors covers all feedback so far, once one service fails validation,
				// later services are not passed to updateEntity either.
				if (!FeedbackProviderImpl.hasErrors()) {
					service = updateEntity(service);
				}
				// The result holds the updated entity on success and the unchanged input instance
				// otherwise.
				returnedServices.add(service);
			}
		}catch(Exception e){
			log.fatal("", e, new Object[]{"error updating service"});
		}finally{
			
			if(debugEnabled)
			{
				log.debug("", new Object[] {"Exiting Update Service collection API"});
			}
		   
		}
		return returnedServices;
	}
	
	/**
	 * Reports an error when the admin state is CANCELLED or DISCONNECTED, and, when the
	 * specification field is populated, attaches the service and reports an error if the
	 * specification was changed. Reassigning service to the attached instance affects only this
	 * method's local variable, not the caller's reference.
	 */
	private void validateUpdateService(Service service) {
		
		if(debugEnabled)
		{
			log.debug("", new Object[] {"Entered Validate Update Service API"});
		}
		
		Utils.checkNull(service, log, "service.serviceIsNull");
		
		ServiceStatus serviceStatus = service.getAdminState();
		// Services in a terminal state (cancelled or disconnected) may not be updated; the
		// localized state is shown in the message.
		if(ServiceStatus.CANCELLED.equals(serviceStatus) || ServiceStatus.DISCONNECTED.equals(serviceStatus)) {
			log.error("service.updateNotAllowed", new Object[] {MessageResource.getMessage(serviceStatus)});
		}
			
		if(service.isPopulated(Service._specification.getFieldName())) {
			service = attach(service);
			Service attachedService = service;
			// isDirty on the specification field detects an attempt to move the service to a
			// different specification, which updates do not permit.
			if(isDirty(service, Service._specification.getFieldName())) {
				log.error("service.specUpdateProhibited", new Object[]{service.getSpecification().getName(), service.getDisplayInfo()});
			}
			Utils.checkNull(service.getId(), log, "", new Object[]{"serviceId == null"});
		}
		
		if(debugEnabled)
		{
			log.debug("", new Object[] {"Exiting Validate Update Service API"});
		}
	}
	
	 /**
     * Validates a Service.
     * Errors are reported via the <code>ValidationException</code> and the
     * <code>FeedbackProvider</code>
     * 
     * <p>
     * The following properties are mandatory in order to invoke this method:
     * <ul>
     * <li>adminState
     * <li>specification
     * <li>validFor start date
     * </ul>
     * 
     * @param services The services to validate
     * @return The services that were validated
     * @throws ValidationException If an error occurs in performing the act of the method
     */
    public List<Service> validateService(Collection<Service> services)
            throws ValidationException {
    	
    	if(debugEnabled)
		{
			log.debug("", new Object[] {"Entered Validate Service Collection API"});
		}
    	
    	List<Service> returnedServices = new ArrayList<Service>();
    	Utils.checkNull(services, log, "service.serviceListIsNull");
		for (Service service : services) {
			Utils.checkNull(service, log, "service.serviceIsNull");
			Utils.checkNull(service.getAdminState(), log, "", new Object[] {"service.adminStateIsNull"});
			Utils.checkNull(service.getSpecification(), log, "", new Object[] {"service.specificationRequired"});
			Utils.checkNull(service.getValidFor().getStartDate(), log, "service.startDateIsNull");

			// Services that validateEntityExists rejects are left out of the result without
			// further checks.
			if (!ServiceUtils.validateEntityExists(service))
				continue;
			
			// Attaching ensures the dates, state and configurations below are read from the
			// persisted entity.
			service = attach(service);
			
        	Date serviceStartDate = service.getValidFor().getStartDate();
        	Date serviceEndDate = service.getValidFor().getEndDate();
        	
        	/* Make sure start date is before end date */
            if((serviceStartDate != null) && ServiceUtils.endDateSet(serviceEndDate) && Utils.earlierThan(serviceEndDate, serviceStartDate))
            	log.exception("service.invalidServiceStartAndEndDate", new IllegalStateException(), new Object[]{serviceStartDate, serviceEndDate});
            
            ServiceStatus serviceStatus = service.getAdminState();
            // An end date on a service that is neither disconnected nor cancelled is handed to
            // ServiceUtils.invalidServiceEndDateAndStatus for reporting.
            if(ServiceUtils.endDateSet(serviceEndDate) &&  serviceStatus != ServiceStatus.DISCONNECTED  && serviceStatus != ServiceStatus.CANCELLED)
            	ServiceUtils.invalidServiceEndDateAndStatus(serviceEndDate, service);
            	
            	
    		List<ServiceConfigurationVersion> configurations = service.getConfigurations();
    		// retrieveAll loads the configuration versions before they are iterated below.
    		retrieveAll(configurations); 
    		
    		ServiceConfigurationManager worker = PersistenceHelper.makeServiceConfigurationManager();
    		
    		for (ServiceConfigurationVersion configuration : configurations) {
    			// Only configurations that are not COMPLETED or CANCELLED are validated, each
    			// passed alone in a one-element list.
    			if (configuration.getConfigState() != ConfigurationStatus.COMPLETED &&  configuration.getConfigState() != ConfigurationStatus.CANCELLED){
	    			Collection<ServiceConfigurationVersion> configList = new ArrayList<ServiceConfigurationVersion>();
	    			configList.add(configuration);
	    			worker.validateInventoryConfiguration(configList);
    			}
    		}
            
            returnedServices.add(service);
		}
		
		if(debugEnabled)
		{
			log.debug("", new Object[] {"Exiting Validate Service Collection API"});
		}
		
    	return returnedServices;
    }
	
    /**
     * Deletes a Service.
     * 
     * @param service A service structure identifying the deletion target.
     * @throws ValidationException If an error occurs in performing the act of the method
     */
	public void deleteService(Service service) throws ValidationException {
		
		// Guards run in a fixed order (pending state, active consumers and configuration
		// references, product links, party links, configuration state), and each failure returns
		// before deleteEntity. Only a service with zero configurations, or exactly one IN_PROGRESS
		// or DESIGNED configuration that is not tied to a business interaction, is deleted.
		if(debugEnabled)
		{
			log.debug("", new Object[] {"Entered delete Service API"});
		}
		
		// Only PENDING services may be deleted.
		if (service.getAdminState() != ServiceStatus.PENDING) {
			log.error("service.delete.invalidServiceState", new Object[]{service.getName(), ServiceStatus.PENDING});
			return;
		}
		
		    /* report an error if service has active consumer */
	        if (ConsumerUtils.hasActiveConsumers(service)) {
	            	 // This error does not return by itself; the hasErrors check after the
	            	 // configuration-reference validation is what stops the deletion.
	            	 log.error("service.deleteProhibitedActiveConsumers", new Object[] { service.getDisplayInfo() });
	        }

        // The service is wrapped in a one-element list, and the raw cast lets a Service be added
        // to a list typed for ConfigurationReferenceEnabled.
        Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
        ((Collection) list).add(service);
        validateActiveConfigurationReferences(ActionType.DELETE, list);
        if (FeedbackProviderImpl.hasErrors())
        	return;
        
		
        // if a product is associated to this service, deletion is prohibited and a validation error is reported.
		AttachmentManager aMgr = PersistenceHelper.makeAttachmentManager();
		// Looks for PRODUCTSERVICE custom involvements that point to this service; any match
		// blocks deletion.
		CustomInvolvementSearchCriteria ciCriteria = aMgr.makeCustomInvolvementSearchCriteria();
		ciCriteria.setAttachmentType(AttachmentType.PRODUCTSERVICE);
		ciCriteria.setToEntity(service);
		Collection<CustomInvolvement> products = aMgr.findCustomInvolvement(ciCriteria);
		if (!Utils.isEmpty(products)) {
			log.validationError("service.delete.productAssociationExists", new Object[]{service.getName()});
	       	return;
	    }
		// check for party relation
		if(!Utils.isEmpty(service.getParty())) {				
			// The entity type shown in the message is the localized text for "instanceType."
			// followed by the runtime class name.
			String entityType = MessageResource.getMessage("instanceType." + service.getClass().getName());	
			log.validationError("resource.delete.partyAssociationExists", new Object[] { entityType, service.getDisplayInfo() });
			return;
		}
        
        //if a configuration exist and its state is designed or in progress then delete.... Also release its configuration items
		if (service.getConfigurations().size() == 1) {
			// With exactly one configuration, it is connected first so its state and items are
			// read from the persistence context.
			ServiceConfigurationVersion serviceConfigurationVersion = service.getConfigurations().get(0);
        	serviceConfigurationVersion =  (ServiceConfigurationVersion) serviceConfigurationVersion.connect();
        	ConfigurationStatus configState = serviceConfigurationVersion.getConfigState();
        	if(configState == ConfigurationStatus.IN_PROGRESS || configState == ConfigurationStatus.DESIGNED){
        		// A configuration linked to a business interaction blocks deletion; the helper has
        		// already reported the error.
        		if (isAssociatedToBusinessInteraction(serviceConfigurationVersion))
    				return;
        		ServiceConfigurationManager scMgr = PersistenceHelper.makeServiceConfigurationManager();
        		
        		List<ServiceConfigurationItem> serviceConfigurationItemList = serviceConfigurationVersion.getConfigItems();
				Collection<ServiceConfigurationItem> assignmentConfigItems = new ArrayList<ServiceConfigurationItem>();
				Collection<ServiceConfigurationItem> refrenceConfigItems = new ArrayList<ServiceConfigurationItem>();
				// Items of type CONFIG are skipped; other items are split into assignments, which
				// are unallocated, and references, which are dereferenced. An item with neither is
				// ignored.
				for (ServiceConfigurationItem serviceconfigitem : serviceConfigurationItemList) {
					if (serviceconfigitem.getConfigType() == ConfigurationType.CONFIG) {
						continue;
					}
					if (serviceconfigitem.getAssignment() != null) {
						assignmentConfigItems.add(serviceconfigitem);
					} else if (serviceconfigitem.getReference() != null) {
						refrenceConfigItems.add(serviceconfigitem);
					}	
				}
				if (assignmentConfigItems != null && assignmentConfigItems.size() > 0)
					scMgr.unallocateInventoryConfigurationItems(assignmentConfigItems);
				if (refrenceConfigItems != null && refrenceConfigItems.size() > 0) 
					scMgr.dereferenceInventoryConfigurationItems(refrenceConfigItems);
        		
        		//delete the topology profile for the service
        		TopologyManager topoMgr = PersistenceHelper.makeTopologyManager();
				// The topology profile is keyed by the configuration version's entity id.
				topoMgr.deleteTopologyProfile(serviceConfigurationVersion.getEntityId());
        	}
        	else{
        		log.error("service.delete.invalidConfigurationState", new Object[]{service.getName(), ConfigurationStatus.IN_PROGRESS, ConfigurationStatus.DESIGNED});
        		return;
        	} 		
        }
        else if(service.getConfigurations().size() > 1){
        	// More than one configuration blocks deletion; zero configurations skips this whole
        	// block and deletes directly.
        	log.error("service.delete.moreThanOneConfigurationExists", new Object[] { service.getName() });
        	return;
        }
		

		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		// The business interaction context is cleared with switchContext(null, null) just before
		// the entity is deleted.
		biMgr.switchContext((String) null, null);
		
		deleteEntity(service);
		
		if(debugEnabled)
		{
			log.debug("", new Object[] {"Exiting delete Service API"});
		}
	}

	/**
	 * Deletes each service in turn. A service whose checks fail returns early and the loop moves
	 * on, but an exception ends the loop, is logged as fatal, and leaves the remaining services
	 * untouched.
	 */
	public void deleteService(Collection<Service> services) throws ValidationException {
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Entering delete Service collection API"});
        }
		
		try{
			
			Utils.checkNull(services, log, "service.serviceListIsNull");
	        
			for (Service service : services) {
				deleteService(service);
			}
		}catch(Exception e){
			log.fatal("", e, new Object[]{"error deleting service"});
		}finally{
			
			if(debugEnabled)
			{
				log.debug("", new Object[] {"Exiting delete Service collection API"});
			}
		    
		}
		
	}

	/**
	 * Loads a Service by oid through a new Finder that the finally block closes. The "Exiting"
	 * debug line is logged before the lookup runs, and any exception is logged and turned into a
	 * null result.
	 */
	public Service getService(String oid) throws ValidationException {
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Entering get Service API and Oid is "+oid});
        }
		
		Finder finder = PersistenceHelper.makeFinder();
		try {
			
			if(debugEnabled)
            {
                log.debug("", new Object[] {"Exiting get Service API"});
            }
			
			return finder.get(Service.class, oid);
		}
		catch (Exception e) {
			log.error("", e, new Object[]{});
		} finally {
			if (finder != null)
				finder.close();
		}
		return null;
	}

	/**
	 * Returns null when nothing matches and the single match when there is exactly one; two or
	 * more matches raise service.uniqueServiceError.
	 */
	public Service getService(ServiceSearchCriteria criteria) throws ValidationException {
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Entering get Service API with service search criteria "});
        }
		
		Service result = null;
		List<Service> services = findServices(criteria);
		if (services != null && !services.isEmpty()) {
			if (services.size() == 1)
				result = services.iterator().next();
			else
				log.exception("service.uniqueServiceError", new IllegalArgumentException(), new Object[]{});
		}
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Exiting get Service API with service search criteria "});
        }
		
		return result;
	}

	/**
	 * Copies the criteria items, then appends one JPQL clause per set item to filterStr, joined
	 * with AND. Each clause's parameter names and values are added to params and values in the
	 * same order. Joins and extra variables are registered on the finder before findMatches runs
	 * the query, and the finally block closes the finder even when building or running the query
	 * fails.
	 */
	public List<Service> findServices(ServiceSearchCriteria criteria) throws ValidationException {
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Entering find Service API with service search criteria "});
        }
		
		List<Service> result = new ArrayList<Service>();
		CriteriaItem id = null;
		CriteriaItem name = null;
		CriteriaItem adminState = null;
		ServiceSpecification spec = null;
		CriteriaItem serviceSpecName = null;
		CriteriaItem description = null;
		Boolean suspended = null;
		CriteriaItem partyId = null;
		CriteriaItem partyName = null;
		CriteriaItem partySpec = null; 
		CriteriaItem externalObjectId = null;
		CriteriaItem externalName = null;
		CriteriaItem externalManagementDomain = null;
		RelPlaceSearchCriteria placeCriteria = null;
	    long[] range = null;

		if (criteria != null) {
			id = criteria.getId();
			name = criteria.getName();
			description = criteria.getDescription();

			adminState = criteria.getAdminState();
		    spec = criteria.getServiceSpecification();
		    serviceSpecName = criteria.getServiceSpecName();

			range = criteria.getRange();
			suspended = criteria.getSuspended();
			externalObjectId = criteria.getExternalObjectId();
			externalName = criteria.getExternalName();
			externalManagementDomain = criteria.getExternalManagementDomain();
			
			if (criteria.getPartyRoleServiceSearchCriterias() != null) {
		    	List<PartyRoleServiceSearchCriteria> partyRoleServiceSearchCriterias = criteria.getPartyRoleServiceSearchCriterias();
		    	
		    	// With several party-role criteria, the last one whose party id, name or role spec
		    	// name is set wins for that field; each field is decided independently.
		    	for (PartyRoleServiceSearchCriteria partyRoleServiceSearchCriteria : partyRoleServiceSearchCriterias) {
		    		 if (partyRoleServiceSearchCriteria.getPartyId() != null && partyRoleServiceSearchCriteria.getPartyId().isValueSet()) {
		    			 partyId = partyRoleServiceSearchCriteria.getPartyId();
		    		 }
		        	 
		        	 if (partyRoleServiceSearchCriteria.getPartyName() != null && partyRoleServiceSearchCriteria.getPartyName().isValueSet()) {
		        		 partyName = partyRoleServiceSearchCriteria.getPartyName();
		    		 }
		        	 
		        	 if (partyRoleServiceSearchCriteria.getPartyRoleSpecificationName() != null && partyRoleServiceSearchCriteria.getPartyRoleSpecificationName().isValueSet()) {
		        		 partySpec = partyRoleServiceSearchCriteria.getPartyRoleSpecificationName();
		        	 }
		         }
			}
			placeCriteria = criteria.getRelPlaceSearchCriteria();
		}

		Finder finder = null;
		try {
			
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(Service.class);
			StringBuilder filterStr = new StringBuilder();
			// params and values must stay index-aligned for setParameters, and vars and varTypes
			// likewise for declareVariables.
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			List<String> vars = new ArrayList<String>();
			List<String> variableNames = new ArrayList<String>();
			List<Object> varTypes = new ArrayList<Object>();

			// add filters from each item
			QueryHelper.buildCriteriaItemFilter(id, filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(description, filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(externalObjectId, filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(externalName, filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(externalManagementDomain, filterStr, params, values);
			
			if (partyId != null || partyName != null) {
				
				if (debugEnabled) {
					log.debug("", new Object[]{"Inside find Service API and party Id or Party name is not null "});
				}
				
				StringBuilder partyFilter = new StringBuilder("");
				// partyFilter is empty, so this append adds nothing to filterStr.
				filterStr.append(partyFilter);
				if (partyId != null) {
					// The item's name is overwritten with the join alias path; this changes the
					// caller's criteria object.
					partyId.setName("vPartyId.id"); //set temporary name
					String str = QueryHelper.translateStringMatch(partyId.getName(), "partyId", partyId.getOperator(), false, (String) partyId.getValue(), params, values);
					if (filterStr.length() > 0) 
						filterStr.append(" AND ");
					filterStr.append(str);
				}
				if (partyName != null) {
					partyName.setName("vPartyId.name"); //set temporary name
					String str = QueryHelper.translateStringMatch(partyName.getName(), "partyName", partyName.getOperator(), false, (String) partyName.getValue(), params, values);
					if (filterStr.length() > 0) 
						filterStr.append(" AND ");
					filterStr.append(str);
				}
				// These joins bind vPartyId to the parties related to the service, so the
				// vPartyId.id and vPartyId.name clauses above can resolve.
				finder.addJPQLJoin("o.party partyRels");
				finder.addJPQLJoin(false, " partyRels.party vPartyId");
			}
			
			
			if (partySpec != null) {
				
				if (debugEnabled) {
					log.debug("", new Object[]{"Inside find Service API and party spec is not null "});
				}
				
				if (filterStr.length() > 0) {
					filterStr.append(" AND ");
				}
				String value = (String)partySpec.getValue();
				// Ties the service to a PartyServiceRel variable, ties the role's specification to
				// vSpec, and requires the role key to contain "-" followed by the role's entityId;
				// for entityId 42, LOCATE finds "-42" in the key and returns a position above
				// zero.
				StringBuilder partySpecFilter = new StringBuilder("o = vPartyServiceRel.service " + " AND ");
				partySpecFilter.append("vInventoryRole.specification = vSpec AND ");
				partySpecFilter.append("LOCATE(CONCAT('-', vInventoryRole.entityId), vPartyServiceRel.fromEntityRoleKey)>0 ");
				partySpecFilter.append(" AND ");
				partySpec.setName("vSpec.name");
				partySpecFilter.append(QueryHelper.translateStringMatch(partySpec.getName(), "partySpec", partySpec.getOperator(), false, value, params, values));
				filterStr.append(partySpecFilter);
				// The three variables used in the clause are declared as name and type pairs in
				// matching order.
				vars.add("vPartyServiceRel");
				varTypes.add(PartyServiceRel.class);
				vars.add("vSpec");
				varTypes.add(Specification.class);
				vars.add("vInventoryRole");
				varTypes.add(InventoryRole.class);
				
				if (debugEnabled) {
					log.debug("", new Object[]{"Inside find Service API and party search criteria is  "+ partySpecFilter});
				}
			}
			
			// service geographic place
			if (placeCriteria != null && placeCriteria.isDirty()) {
				// build query from place criteria
				QueryHelper.buildFilter(placeCriteria, params, values,
										variableNames, filterStr, finder,
										Service._place.getFieldName(), QueryHelper.ONE_TO_MANY,
										PlaceServiceRel.class, 
										PlaceServiceRel._geographicPlace.getFieldName());
			}
			
			// The string value becomes a ServiceStatus; NOT_EQUALS and NOT_EQUALS_IGNORE_CASE
			// produce "<>", and every other operator, LIKE included, produces an equality test.
			if (adminState != null && adminState.isValueSet()) {
				ServiceStatus adminStateValue = ServiceStatus.getEnum((String) adminState.getValue());
				if( (adminState.getOperator() != CriteriaOperator.NOT_EQUALS) && (adminState.getOperator() != CriteriaOperator.NOT_EQUALS_IGNORE_CASE) )
				{
					if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}
					filterStr.append("o.adminState = :pAdminState");
				}
				else {
					if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}
					filterStr.append("o.adminState <> :pAdminState");
				}
				params.add("pAdminState");
				values.add(adminStateValue);
			}
			
		    // true keeps only SUSPENDED services, false excludes them, and null adds no clause;
		    // this is ANDed with any adminState clause above.
		    if (suspended != null) {
		    	if (suspended == true) {
			    	ServiceStatus adminStateValue = ServiceStatus.getEnum("SUSPENDED");
			    	if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}
					filterStr.append("o.adminState = :pSuspendState");
					params.add("pSuspendState");
					values.add(adminStateValue);
		    	} 
		    	//if suspended is set to false then get all the services which are not suspended
		    	else {
		    		if (debugEnabled) {
						log.debug("", new Object[]{"suspended filter is false so getting all services which or not suspended"});
					}
		    		ServiceStatus adminStateValue = ServiceStatus.getEnum("SUSPENDED");
		    		if (filterStr.length() > 0) {
						filterStr.append(" AND ");
					}
					filterStr.append("o.adminState <> :pSuspendState");
					params.add("pSuspendState");
					values.add(adminStateValue);
		    	}
			} 
		    
		    if (spec != null) {
		    	QueryHelper.buildSpecificationFilter(spec, filterStr, params, values);
			}
		    // Matching by specification name is applied in addition to the specification object
		    // filter above, not in place of it.
		    QueryHelper.buildSpecificationFilter(serviceSpecName, filterStr, params, values);
		    
		    // Paging is applied only when the range has at least two elements and both bounds are
		    // zero or greater.
		    if(range != null && range.length >= 2 && range[0] >= 0 && range[1] >= 0)
		    	QueryHelper.buildRange(criteria,finder);
		    
		    //following logic handles the assignment of service
            if (criteria.getResource() != null) {
			    
				// The resource's entity id is taken as the digits after the last "-" in its oid;
				// for "abc-1234" that is 1234, and a non-numeric suffix throws
				// NumberFormatException.
				String oid = criteria.getResource().getOid();
				Long jdoId = new Long(oid.substring(oid.lastIndexOf("-") + 1));
				
				TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
	            // When the resource type has no consumer data, or no assignment class for Service,
	            // no resource clause is added and the search runs without it.
	            ConsumerData cData = (ConsumerData) typeRegistry.getConsumerMap().get(typeRegistry.interfaceFor(criteria.getResource().getClass()));
	            if (cData != null) {
	                String resourceNameSmall = cData.getAttribute(); // consumerAttribute
	                String assignmentClassName = cData.getAssignmentClass().getSimpleName();
	                Class serviceAssignmentClass = cData.getAssignmentClassMap().get(Service.class);
	                if (serviceAssignmentClass != null) {
	                    String updatedEntityName = cData.getAttribute() + "Assignment";
	                    if (filterStr.length() > 0)
	                        filterStr.append(" AND ");
	                    // The subquery keeps services that consume the resource. With consumer
	                    // attribute "foo" and assignment class FooAssignment, it selects
	                    // vFooAssignment.serviceConsumer.entityId from the Service assignment
	                    // class aliased vFooAssignment, where vFooAssignment.foo.entityId equals
	                    // :pJdoId.
	                    filterStr.append("  o.entityId IN (");
	                    // select the services consuming the resource
	                    filterStr.append("select v" + assignmentClassName + ".serviceConsumer.entityId from " + serviceAssignmentClass.getSimpleName()
	                            + " v" + assignmentClassName + " where v" + assignmentClassName + "." + resourceNameSmall + ".entityId = :pJdoId "
	                            + "  )");
	
	                    params.add("pJdoId");
	                    values.add(jdoId);
	                }
	            }
            }
            
            if (!Utils.isEmpty(criteria.getServiceOIDs())){
				
				// Each OID in the copied array is converted in place to its entity id, and the
				// array is then used in an IN clause on entityId.
				Object[] ids = criteria.getServiceOIDs().toArray(new Object[criteria.getServiceOIDs().size()]);
				for(int i = 0; i < ids.length; i++)
					ids[i] = Utils.getEntityId((String)ids[i]);
					
				if (filterStr.length() > 0)
					filterStr.append(" AND ");
				QueryHelper.buildFilterForINClause(filterStr, ids, params, values, "entityId");
			}
            
            //extended characteristic data
    		CharacteristicsQueryHelper characteristicsQueryHelper = new CharacteristicsQueryHelper();
    		// The characteristic helper may add variable names and joins on the finder as well as
    		// filter text.
    		characteristicsQueryHelper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values, variableNames, finder);
            
            QueryHelper.buildTagCriteriaItemFilter(finder, criteria.getTags(), filterStr, params, values);
			
		    
            if(debugEnabled)
			{
				log.debug("", new Object[] {"Final filter string is  "+filterStr.toString()});
			}
            
            // These two filters are appended after the debug line above, so the logged "final"
            // string does not include them.
            QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
            
            // Apply Additional admin state filter
            applyAdditionalServiceStateFilter(criteria, filterStr, params, values);
			
            // The filter is set only after every clause has been appended, so each clause added
            // earlier takes part in the query.
            finder.setJPQLFilter(filterStr.toString());
            
            // Results are sorted by id in ascending order unless the criteria disable ordering.
            if(!criteria.getDisableOrdering())
            	finder.addAscendingOrdering(new String[]{"id"});
            
		    finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
		    
		    finder.declareVariables(varTypes.toArray(new Class[varTypes.size()]), vars.toArray(new String[vars.size()]));
		    
		    // findMatches runs the query with the criteria, including any range set by buildRange.
		    Collection services = findMatches((InventoryFinder) finder, criteria);
			
		    result.addAll(services);
		}finally{
			
			//Close the finder.
			if (finder != null)
				finder.close();
		}
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Exiting find Service API   "});
        }
		
		return result;
	}
	
	/** admin state filter string value */
	private static String ADMIN_STATE="adminState";
	
	/**
	 * Turns a free-text admin state filter into an OR of equality tests for every ServiceStatus
	 * whose localized label, or its enum value when no label exists, contains the text without
	 * regard to case; for example "act" matches any state whose upper-cased label contains "ACT".
	 * When no state matches, it adds a NOT IN test over all states so the query returns nothing.
	 */
	public static void applyAdditionalServiceStateFilter(ServiceSearchCriteria criteria, StringBuilder filterStr, List<String> params, List<Object> values)
	{
		// A blank filter adds nothing; the equals("") test is already covered by isBlank.
		if ( !Utils.isBlank(criteria.getAdminStateFilter()) && !criteria.getAdminStateFilter().equals("")) {
			StringBuilder filter = new StringBuilder();
			
			// The builder starts with "(", so a length of 1 means no clause has been added yet;
			// this drives both the " OR " check and the no-match test below.
			filter.append("(");
			for (ServiceStatus e :ServiceStatus.values())
			{
				String localizedValue = MessageResource.getMessage(e);
				if(localizedValue == null	|| localizedValue.equals(""))
					localizedValue = e.getValue();
				
				localizedValue = localizedValue.toUpperCase();
				if(localizedValue.contains(criteria.getAdminStateFilter().toUpperCase()))
				{
					if( filter.length() > 1 )
						filter.append(" OR ");

					// Each matching state gets its own parameter name from createParam, and the
					// name and the enum value are appended together so the lists stay aligned.
					String itemNameParam = QueryHelper.createParam(params, ADMIN_STATE);
					filter.append(QueryHelper.DEFAULT_PREFIX+"." + ADMIN_STATE +" = :" + itemNameParam);
					params.add(itemNameParam);
					values.add(e);
				}
			}
			// if no service state matches, exclude every state so nothing is found.
			if(filter.length() < 2)
			{
				filter.append(QueryHelper.DEFAULT_PREFIX+"." + ADMIN_STATE +" NOT IN ("); 
				
				int i = 0 ;
				for (ServiceStatus e :ServiceStatus.values())
				{
					
					// The counter puts a comma before every parameter except the first.
					if( i > 0 )
					{
						filter.append(",");	
					}
					i++;
					
					String paramName = QueryHelper.createParam(params, ADMIN_STATE);
					filter.append(":"+paramName);
					params.add(paramName);
					values.add(e);
				}
				filter.append(")");
			}
			
			filter.append(")");
			
			// The length checks keep a bare "()" pair out of filterStr and add " AND " only when
			// earlier clauses exist.
			if (  filterStr.length() > 0   && filter.length() > 2)
			{
				filterStr.append(" AND ");
			}
			if (  filter.length() > 2)
			{
				filterStr.append(filter);
			}
		}
	}
	
	/**
	 * Validates that no service with the given id already exists; if one exists
	 * a validation error is reported.
	 * 
	 * @param service
	 */
	private void validateIdForCreateService(Service service) throws ValidationException{
		// Looks up services with the same id using a new finder that the finally block closes; any
		// match reports service.already.exists as a validation error rather than throwing here.
		Finder f = null; 
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Entering validateIdForCreateService API   "});
        }
		
		try {
			f = PersistenceHelper.makeFinder();
			Collection<Service> serviceList = f.findById(Service.class, service.getId());
			//validation rule1 : Check that no instance exists already.
			if (!Utils.isEmpty(serviceList))
				log.validationError("service.already.exists", new Object[]{service.getId()});
		} finally {
			if (f != null)
				f.close();
		}
		
		if(debugEnabled)
        {
            log.debug("", new Object[] {"Exiting validateIdForCreateService API   "});
        }
	}
	
	/**
	 * Checks if the input service configuration version is associated to any business interaction.
	 * @param  scv the service configuration version
	 * @return boolean. true, if the configuration is associated with a business interaction.
	 * @throws ValidationException
	 */
	private boolean isAssociatedToBusinessInteraction(ServiceConfigurationVersion scv) throws ValidationException {
		// Only the first related business interaction item is named in the error, even when
		// several exist; true tells the caller the error has already been reported.
		BusinessInteractionManager biMgr = this.getBusinessInteractionManager();
		List<BusinessInteractionItem> biItemList = biMgr.findBusinessInteractionItemsForItem(scv);
		if (Utils.isEmpty(biItemList))
			return false;
		BusinessInteractionItem biItem = biItemList.iterator().next();
		log.validationError("service.delete.biAssociationExists", new Object[]{biItem.getBusinessInteraction().getDisplayInfo()});
		return true;
	}
	
}
