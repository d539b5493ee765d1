package oracle.communications.inventory.api.configuration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.impl.BusinessInteractionServiceFulfillment;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.xmlbeans.BusinessInteractionItemType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class BaseConfigurationManagerImpl extends ConfigurationTransitionManagerImpl 
	implements BaseConfigurationManager, TaggableEntityHandler {
    private static Log log;

    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    
    /**
     * Assigns the resource to the configuration item, honouring an existing reservation on that
     * resource.
     */
    protected Assignment makeAssignment(InventoryConfigurationItem configurationItem, ConsumableResource resource) throws ValidationException {
    	ReservationManager resMgr = PersistenceHelper.makeReservationManager();
    	ReservationSearchCriteria criteria = resMgr.makeReservationSearchCriteria();
    	CriteriaItem cItem = criteria.makeCriteriaItem();
    	cItem.setValue(resource);
    	cItem.setOperator(CriteriaOperator.EQUALS);
    	criteria.setResource(cItem);
		
    	Collection<? extends Reservation> reservations = resMgr.findReservations(criteria);
		
    	Assignment assignment = null;
    	if(!Utils.isEmpty(reservations)){
    		// Only the first reservation is used. Its consumer and consumer type become the
    		// assignee.
    		Reservation res = reservations.iterator().next();
    		if(res != null){
    			assignment = assignResource(configurationItem, resource, res.getReservedFor(), res.getReservedForType().getValue());
    		}
    	}
    	else{
    		// With no reservation on the resource, the assignment is made with no reserved-for
    		// consumer or type.
    		assignment = assignResource(configurationItem, resource, null, null);
    	}
    	return assignment;
    	
    }

    /**
     * True when the consumer's configurable entity lists the resource's interface among its
     * allowed assignments. Both classes are mapped to their interfaces before comparing.
     */
    protected boolean checkAssignmentFor(Class resClass, Class consumerClass) throws ValidationException {
	    boolean result = false;
	    try {
		    ArrayList<Class> assignmentList = new ArrayList<Class>();
		    Class actualConfigurableEntity = typeRegistry.getConfigurableEntityClass(consumerClass);
		    Class interfaceClass = typeRegistry.interfaceFor(actualConfigurableEntity);
		    assignmentList = ((ConfigurationData)typeRegistry.getConfigurationMap().get(interfaceClass)).getAssignmentList();
		    interfaceClass = typeRegistry.interfaceFor(resClass);
		    result = assignmentList.contains(interfaceClass);
	    } finally {
	    	// The request policy check runs on every exit path, including exceptions.
	    	RequestPolicyHelper.checkPolicy();
	    }
	    return result;
    }

    protected <E extends Assignment> E makeAssignment(Class<E> assignmentClass) throws ValidationException {
    	try {
			return makeEntity(assignmentClass);
    	} finally {
    		RequestPolicyHelper.checkPolicy();
    	}
    }
    
    protected InventoryConfigurationItem findExistingConfigurationItem(InventoryConfigurationItem inventoryConfigurationItem, 
    		List<InventoryConfigurationSpec> inventoryConfigurationSpecs) throws ValidationException {
    	Finder finder = null;
        InventoryConfigurationItem foundInvConfigurationItem = null;
        Iterator<InventoryConfigurationItem> it;
        
        try {
			// A null or empty spec list returns null without building or running a query.
			if (inventoryConfigurationSpecs != null && inventoryConfigurationSpecs.size() > 0) {
				finder = PersistenceHelper.makeFinder();
				finder.setResultClass(inventoryConfigurationItem.getClass());
				
				List<String> params = new ArrayList<String>();	
		        List<Object> values = new ArrayList<Object>();
				
				// The parent parameter goes in first. The IN-clause helper then appends its own
				// names and values, keeping params and values index-aligned for setParameters.
				params.add("aParent");
				values.add(inventoryConfigurationItem);
				
				StringBuilder filterStr = new StringBuilder();
				int i = 0, j = 0, processed_rows = 0;
				List<Long> batch = new ArrayList<Long>();
				int totalCount = inventoryConfigurationSpecs.size();
				for (InventoryConfigurationSpec inventoryConfigurationSpec : inventoryConfigurationSpecs) {
					batch.add(Utils.getEntityId(inventoryConfigurationSpec.getOid()));
					i++;processed_rows++;
					// Flushes a batch at 1000 ids or at the last spec, so the final partial batch
					// is never dropped. For example, 2500 specs give IN groups of 1000, 1000 and
					// 500.
					if (i == 1000 || totalCount == processed_rows) { //in batches of 1000
						i=0;
						QueryHelper.buildFilterForINClause(filterStr, batch.toArray(),
								params, values, "configSpec.entityId");
						batch.clear();
					}
				}
				
				// The parent condition is appended after all IN groups, so it applies to every
				// batch of spec ids.
				filterStr.append(" AND o.parentConfigItem = :aParent");
				
	            // execute the query            
				finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
	            finder.setJPQLFilter(filterStr.toString());

	            Collection<InventoryConfigurationItem> inventoryConfigurationItems = finder.findMatches();
				
				// The first match in the finder's result order wins. An item qualifies if its
				// assignment is PENDING_UNASSIGN with no dependent child item, or if it has no
				// toEntity at all.
				for (it = inventoryConfigurationItems.iterator(); it.hasNext();) {
					InventoryConfigurationItem sci = it.next();
	
					Assignment assignment = (Assignment) sci.getAssignment();
	
					if (assignment != null
							&& assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN
							&& sci.getDepChildConfigItem() == null) {
						foundInvConfigurationItem = sci;
						break;
					}
	
					if (sci.getToEntity() == null) {
						foundInvConfigurationItem = sci;
						break;
					}
				}
			}
        } finally {
            // The finder is closed even when the query throws. It stays null when no query was
            // built.
            if (finder != null) {
                finder.close();
            }
        }
        
        return foundInvConfigurationItem;
	}
    
    /**
     * Creates a child configuration item under invConfigurationItem from the first usable spec.
     */
    protected InventoryConfigurationItem processCreateEntityConfigurationItem(InventoryConfigurationItem invConfigurationItem, 
    		List<InventoryConfigurationSpec> inventoryConfigurationSpecs) throws ValidationException {
        InventoryConfigurationItem createdConfigurationItem = null;
        if (!Utils.isEmpty(inventoryConfigurationSpecs)) {
            InventoryConfigurationVersion entityConfiguration = invConfigurationItem.getConfiguration();
            for (InventoryConfigurationSpec inventoryConfigurationSpec : inventoryConfigurationSpecs) {
                // Specs whose child item limit is already reached are skipped. If all are skipped,
                // or the list is empty, null is returned.
                if (isChildConfigItemMaxExceeded(invConfigurationItem, inventoryConfigurationSpec)) {
                    continue;
                }
                createdConfigurationItem = createConfigurationItem(entityConfiguration, invConfigurationItem, inventoryConfigurationSpec);
                Collection<InventoryConfigurationItem> createdDefaultConfigurationItems = addDefaultConfigurationItems(entityConfiguration, createdConfigurationItem);
                // At most one item is created: the one for the first spec with room left. Its
                // default child items are added first.
                break;
            }
        }
        return createdConfigurationItem;
    }
    
    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.configuration.BaseConfigurationManager#unallocateInventoryConfigurationItems(java.util.Collection)
     */
    @Override
	public <E extends InventoryConfigurationItem> void unallocateInventoryConfigurationItems(Collection<E> invConfigurationItems) 
    		throws ValidationException {
		// Routes the call through the GlobalRuleExtensionImpl advice using join point ajc$tjp_5,
		// so global rules run around the unallocation.
		Collection collection = invConfigurationItems;
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, collection);
		unallocateInventoryConfigurationItems_aroundBody11$advice(this, collection, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, ajc$tjp_5);
	}
    
    protected List<ConsumableResource> processUnassignResources(Configurable entity, int versionNumber, Collection<ConsumableResource> resources) throws ValidationException {

		String entityName = entity.getEntityType().getSimpleName();
		// Lower-cases only the first character for messages, e.g. "LogicalDevice" becomes
		// "logicalDevice".
		String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
        Utils.checkNull(entity, log, "", new Object[] {updatedEntityName + "== null" });
        Utils.checkNull(resources, log, "", new Object[] {"resources == null" });
        List<ConsumableResource> results = new ArrayList<ConsumableResource>();
        AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();

		try {
	        // An entity that does not exist gives an empty result rather than an error.
	        if (!validateEntityExists(entity)) {
	        	return results;
	        }
	        // Later lookups use the instance returned by connect, not the caller's object.
	        entity = (Configurable) connect(entity);
	        
	        if (Utils.isEmpty(resources)) {
	            return results;
	        }
	
	        // Only ASSIGNED and PENDING_ASSIGN assignments are unassigned. Resources in other
	        // states are left alone.
	        Set<Assignment> assignments = assgnMgr.getAssignments(entity, resources,
	                new AssignmentState[] {AssignmentState.ASSIGNED,
	                        AssignmentState.PENDING_ASSIGN } );
	        if (Utils.isEmpty(assignments)) {
	            return results;
	        }
	        
	        return assgnMgr.unassignAssignments(entity, versionNumber, assignments, new ArrayList<>());
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
    
	public List<ConsumableResource> unassignResource(InventoryConfigurationVersion invConfiguration,
			Collection<? extends ConsumableResource> resources) throws ValidationException {
		 
		List<ConsumableResource> returnResult = new ArrayList<ConsumableResource>();
		List<ConsumableResource> result = null; 
		try {
			Utils.checkNull(invConfiguration, log, "", new Object[] { "configuration == null" });
			Utils.checkNull(resources, log, "", new Object[] { "resources == null" });
			
			 // The specs are copied into a Collection<ConsumableResource> because a Collection<?
			 // extends ConsumableResource> cannot be passed where processUnassignResources expects
			 // that exact type.
			 Collection<ConsumableResource> col = new ArrayList<ConsumableResource>();
             col.addAll(resources);
			 
			result = processUnassignResources(invConfiguration.getConfigurable(), invConfiguration.getVersionNumber(), col);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	        	
		// This copy is reached only when processUnassignResources returned normally.
		returnResult.addAll(result);
		
		return returnResult;
	}
	
	public boolean validateConfiguration(Collection<InventoryConfigurationVersion> configurationVersions) throws ValidationException {
		
		boolean returnValue = false;
		try {
			InventoryConfigurationVersion firstVersion = configurationVersions.iterator().next();			
			// The entity name for all messages is taken from the first version in the collection.
			String entityName = firstVersion.getConfigurable().getEntityType().getSimpleName();
			String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
	
			AssignmentManager am = PersistenceHelper.makeAssignmentManager();
			
			Utils.checkNull(configurationVersions, log, "", new Object[] { "configurationVersions == null" });
			
			if ((configurationVersions != null) && (configurationVersions.iterator() != null)) {
				for (Iterator it = configurationVersions.iterator(); it.hasNext(); ) {
					InventoryConfigurationVersion configurationVersion = (InventoryConfigurationVersion) it.next();
			        // Any version that does not exist stops the loop and returns false, even if
			        // earlier versions passed.
			        if (!validateEntityExists(configurationVersion)){
			        	return returnValue;
			        }
					InventoryConfigurationVersion entityConfigurationVersion = (InventoryConfigurationVersion) attach(configurationVersion);
		
		            Utils.checkNull(entityConfigurationVersion.getConfigurable(), log, "", new Object[] {"entityConfigurationVersion.getConfigurable() == null" });
					Utils.checkNull(entityConfigurationVersion.getAdminState(), log, "", new Object[] {"entityConfigurationVersion.getAdminState() == null" });
					Utils.checkNull(entityConfigurationVersion.getEffDate(), log, "", new Object[] {"entityConfigurationVersion.getEffDate() == null" });
						
		            Configurable configurableEntity = entityConfigurationVersion.getConfigurable();
		            Date entityStartDate = configurableEntity.getValidFor().getStartDate();
			        Date entityEndDate = configurableEntity.getValidFor().getEndDate();
		            Date configurationStartDate = entityConfigurationVersion.getEffDate();
		            Date configurationEndDate = entityConfigurationVersion.getValidFor().getEndDate();
				        
		            Date previousStartDate = null;
			        if (entityConfigurationVersion.getPreviousConfiguration() != null) {
		                previousStartDate = entityConfigurationVersion.getPreviousConfiguration().getEffDate();
			        }
		                
		        	// Rules checked per version: the entity must not end before the configuration,
		        	// the configuration must not end before it starts, and it must not start
		        	// before its previous version.
		        	if (am.endDateSet(entityEndDate) && am.endDateSet(configurationEndDate)) {
	        			if (Utils.earlierThan(entityEndDate, configurationEndDate)) {
				    		log.validationError("configuration.invalidEntityAndConfigurationEndDate", new IllegalStateException(), 
				    				new Object[] {entityEndDate, configurationEndDate, updatedEntityName});     			
			    		}
			    	}
					
					if (configurationStartDate != null && am.endDateSet(configurationEndDate)) {
						if (Utils.earlierThan(configurationEndDate, configurationStartDate)) {
				    		log.validationError("configuration.invalidConfigurationStartAndEndDate", new IllegalStateException(), 
				    				new Object[] {configurationStartDate, configurationEndDate, updatedEntityName});
				    	}
					}
					
					if (configurationStartDate != null && previousStartDate != null) {
		        		if (Utils.earlierThan(configurationStartDate, previousStartDate)) {
				    		log.validationError("configuration.invalidConfigurationStartDate", new IllegalStateException(), 
				    				new Object[] {configurationStartDate, updatedEntityName});
				    	}
					}
					
					ConfigurationStatus configurationStatus = entityConfigurationVersion.getConfigState();
					
			    	// An end date is not allowed once the configuration is COMPLETED or CANCELLED.
			    	if (am.endDateSet(configurationEndDate)) {
			    		if (configurationStatus == ConfigurationStatus.COMPLETED || configurationStatus == ConfigurationStatus.CANCELLED) {
			    			invalidConfigurationEndDateAndStatus(configurationEndDate, entityConfigurationVersion);
			    		}
			    	}
					
					// The result reflects the accumulated feedback after the latest version
					// checked. Errors from any earlier version therefore keep it false.
					if (FeedbackProviderImpl.hasErrors() == false) {
						returnValue = true;
					}
				}
			}
			return returnValue;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Reports an end date on a version whose status forbids one. The current status message is
	 * included in the report.
	 */
	protected void invalidConfigurationEndDateAndStatus(Date endDate, InventoryConfigurationVersion configuration) throws ValidationException {
				
		String entityName = configuration.getConfigurable().getEntityType().getSimpleName();
		String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());
		
	    log.validationError("configuration.invalidConfigurationEndDateAndStatus", 
	    		new Object[] {endDate, StatusUtils.getStatusMessage(typeRegistry, configuration), updatedEntityName});
	}

	@Override
	public <E extends InventoryConfigurationVersion> List<E> validateInventoryConfiguration(Collection<E> entityConfigurationsVersions) throws ValidationException {
		Collection collection = entityConfigurationsVersions;
		// Routes validation through the SpecBasedArgumentExtensionImpl advice using join point
		// ajc$tjp_6.
		JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, collection);
		return (List) validateInventoryConfiguration_aroundBody13$advice(this, collection, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_6);
	}

	/**
	 * Checks a single version with the same date and status rules as validateConfiguration.
	 * Violations go through log.exception instead of log.validationError.
	 */
	protected boolean validateEntityConfiguration(InventoryConfigurationVersion invConfigurationVersion) throws ValidationException {

		boolean returnValue = false;
		
		String entityName = invConfigurationVersion.getConfigurable().getEntityType().getSimpleName();
		String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());

		AssignmentManager assgnMgr = PersistenceHelper.makeAssignmentManager();

		if (!validateEntityExists(invConfigurationVersion)) {
			return returnValue;
		}
		// The checks below read from the connected instance.
		invConfigurationVersion = (InventoryConfigurationVersion) connect(invConfigurationVersion);

		Utils.checkNull(invConfigurationVersion.getConfigurable(), log, "", new Object[] { "invConfigurationVersion.getConfigurable() == null" });
                Utils.checkNull(invConfigurationVersion.getAdminState(), log, "", new Object[] { "invConfigurationVersion.getAdminState() == null" });
                Utils.checkNull(invConfigurationVersion.getEffDate(), log, "", new Object[] { "invConfigurationVersion.getEffDate() == null" });
                     
                Configurable configurable = invConfigurationVersion.getConfigurable();
                Date entityEndDate = configurable.getValidFor().getEndDate();
                Date configurationStartDate = invConfigurationVersion.getEffDate();
                Date configurationEndDate = invConfigurationVersion.getValidFor().getEndDate();
                
                Date previousStartDate = null;
                if (invConfigurationVersion.getPreviousConfiguration() != null) {
                    previousStartDate = invConfigurationVersion.getPreviousConfiguration().getEffDate();
                }
                        
                if (assgnMgr.endDateSet(entityEndDate) && assgnMgr.endDateSet(configurationEndDate)) {
                if (Utils.earlierThan(entityEndDate, configurationEndDate)) {
                        log.exception("configuration.invalidEntityAndConfigurationEndDate", new IllegalStateException(), new Object[] {entityEndDate, configurationEndDate, updatedEntityName});
                        }
        }
        
        if (configurationStartDate != null && assgnMgr.endDateSet(configurationEndDate)) {
            if (Utils.earlierThan(configurationEndDate, configurationStartDate)) {
                        log.exception("configuration.invalidConfigurationStartAndEndDate", new IllegalStateException(), new Object[] {configurationStartDate, configurationEndDate, updatedEntityName});
                        }
        }
        
        if (configurationStartDate != null && previousStartDate != null) {
                if (Utils.earlierThan(configurationStartDate, previousStartDate)) {
                        log.exception("configuration.invalidConfigurationStartDate", new IllegalStateException(), new Object[] {configurationStartDate, updatedEntityName});
                        }
                }
        
        ConfigurationStatus configurationStatus = invConfigurationVersion.getConfigState();
        
                if (assgnMgr.endDateSet(configurationEndDate)) {
                        if (configurationStatus == ConfigurationStatus.COMPLETED || configurationStatus == ConfigurationStatus.CANCELLED) {
                        invalidConfigurationEndDateAndStatus(configurationEndDate, invConfigurationVersion);
                        }
                }
        
        // True only when no feedback errors have been recorded at this point.
        if (FeedbackProviderImpl.hasErrors() == false) {
                returnValue = true;
        }
                
                return returnValue;
	}
	
	@Override
	public void autoAllocateInvConfiguration(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException {
		InventoryConfigurationVersion version = inventoryConfigurationVersion;
		// Routes auto-allocation through the SpecBasedArgumentExtensionImpl advice using join
		// point ajc$tjp_7.
		JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, version);
		autoAllocateInvConfiguration_aroundBody15$advice(this, version, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_7);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.configuration.BaseConfigurationManager#automateConfiguration(oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion)
	 */
	@Override
    public InventoryConfigurationVersion automateConfiguration(InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException {
		BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
		
		// Only the first business interaction item is used to find the interaction.
		List<BusinessInteractionItem> biItems = biManager.findBusinessInteractionItemsForItem(inventoryConfigurationVersion);
		
		BusinessInteraction interaction = null;
        if (biItems != null && biItems.size() > 0) {
        	interaction = biItems.get(0).getBusinessInteraction();
        }
        
        if (interaction != null) {
        	BusinessInteractionServiceFulfillment bisf = new BusinessInteractionServiceFulfillment();
            List<BusinessInteractionItemType> relatedItems = bisf.getItemsRelatedToConfiguration(interaction, inventoryConfigurationVersion);
            // Related items are pre-processed before mapping, so the map holds the pre-processed
            // list.
            relatedItems = biManager.preProcessInteractionItems(interaction, relatedItems);
            // LinkedHashMap keeps items in pre-processed order, and each item maps to this same
            // version.
            Map<BusinessInteractionItemType, InventoryConfigurationVersion> itemToConfigurationMap = new LinkedHashMap<BusinessInteractionItemType, InventoryConfigurationVersion>();
            for (BusinessInteractionItemType item : relatedItems) {
            	InventoryConfigurationVersion version = itemToConfigurationMap.put(item, inventoryConfigurationVersion);
            }
            bisf.processInteractionItems(interaction, itemToConfigurationMap);
        } else {
        	BusinessInteractionItemType item = null;
        	// With no business interaction, the overload runs with a null item and its result
        	// replaces the version that is allocated and returned.
        	inventoryConfigurationVersion = automateConfiguration(inventoryConfigurationVersion, item);
        }
        // Service configuration versions are auto-allocated by ServiceConfigurationManager. All
        // other versions go through autoAllocateInvConfiguration.
        if (inventoryConfigurationVersion instanceof ServiceConfigurationVersion) {
        	ServiceConfigurationManager scm = PersistenceHelper.makeServiceConfigurationManager();
        	scm.autoAllocateServiceConfig((ServiceConfigurationVersion) inventoryConfigurationVersion);
        } else {
        	autoAllocateInvConfiguration(inventoryConfigurationVersion);
        }
        return inventoryConfigurationVersion;
	}
		
	
}
