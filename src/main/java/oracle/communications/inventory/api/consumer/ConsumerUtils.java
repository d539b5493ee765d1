/*
 * Static helpers that report how consumable resources are tied to consumers: assignment states,
 * current conditions, current reservations, active-consumer checks and whether a resource class
 * may be consumed by a consumer class. Most lookups go through the persistence TypeRegistry, whose
 * ConsumerData for a resource interface supplies the assignment, condition and reservation classes
 * plus the attribute that links them to the resource. Batch methods take a collection of resources
 * of one type, read that type from the first element, and return maps keyed by entity id holding
 * localized display strings. Errors are logged and turned into false, null or empty results. Two
 * instance methods set the availability flag on telephone number entities.
 */
package oracle.communications.inventory.api.consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.TNCondition;
import oracle.communications.inventory.api.entity.TNReservation;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.TelephoneNumberDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * ConsumerUtils is a utility class that provides helper methods for getting
 * relationship information with all subclasses of Consumer and
 * ConsumableResource.
 */
public class ConsumerUtils {
	
    /**
     * One shared logger; every error in this class is logged under an empty message key and then
     * suppressed.
     */
    private static final Log log = LogFactory.getLog(ConsumerUtils.class);
   
    /**
     * Checks to see if the list of consumable resources have any active or
     * active pending consumers.
     * 
     * @param resources
     *            list of resources to check for active consumers
     * @return true if resources ave active or active pending assignment or If
     *         switchContexts have been executed, then false
     */
    public static boolean hasActiveConsumers(ConsumableResource... resources) {
		// The business interaction is read once; whether it is null decides how a PENDING_UNASSIGN
		// assignment is judged for every resource checked below.
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();
		// An empty argument list returns false. Null entries are skipped, and a
		// ValidationException on one resource does not stop the remaining resources from being
		// checked.
		for (ConsumableResource resource : resources) {
			try {
				if (resource != null) {
					// A new ConsumerManager is made for each non-null resource and asked for every
					// consumer currently recorded against it.
					ConsumerManager cMgr = PersistenceHelper
							.makeConsumerManager();
					Collection<? extends Consumer> consumers = cMgr
							.getConsumers(resource);
					if (!Utils.isEmpty(consumers)) {
						for (Consumer consumer : consumers) {
							if (consumer instanceof Assignment) {
								Assignment assignment = (Assignment) consumer;
								AssignmentState status = assignment
										.getAdminState();
								// With no business interaction in the user environment,
								// PENDING_UNASSIGN counts as active along with ASSIGNED,
								// PENDING_ASSIGN, DISCONNECTED and TRANSITIONAL. Any other state,
								// such as UNASSIGNED or PORTED, is not counted.
								if (status == AssignmentState.ASSIGNED
										|| status == AssignmentState.PENDING_ASSIGN
										|| (bi == null && status == AssignmentState.PENDING_UNASSIGN)
										|| status == AssignmentState.DISCONNECTED
										|| status == AssignmentState.TRANSITIONAL) {
									return true;
								} else if ((bi != null) && (status == AssignmentState.PENDING_UNASSIGN)) {
									//if context switching has been executed 
									Object configurable = ((Assignment) consumer)
											.getConsumer();
									// Only consumers that are Configurable and hold at least one
									// configuration are examined further; a pending unassign on
									// any other consumer is not counted when a business
									// interaction is present.
									if (configurable instanceof Configurable
											&& !((Configurable) configurable).getConfigurations().isEmpty()) {
										int confSize = ((Configurable) configurable)
												.getConfigurations().size();
										// A consumer without a configuration is not counted. The
										// last entry in the list is taken as the version whose
										// business interaction started the pending unassign.
										InventoryConfigurationVersion icv = (InventoryConfigurationVersion) ((Configurable) configurable)
												.getConfigurations().get(
														confSize - 1);
										BusinessInteraction currentContext = bi;										
										/**
										 * if there is a context, check if it's the same context that initiated
										 * the PENDING UNASSIGN request.  If so, don't return true.  Since 
										 * The consumable will go to ASSIGNED or UNASSIGNED state, during context switch.
										 * So, get a true value if it is a different context
										 */ 
										if (currentContext != null
												&& !(currentContext instanceof InventoryConfigurationVersion)) {
											// The business interaction linked to the last
											// configuration version is compared by id with the
											// current one. A different interaction means another
											// context owns the pending unassign, so the resource
											// counts as active. A null or matching interaction
											// skips only this consumer. When the current context
											// is itself an InventoryConfigurationVersion, the
											// consumer is not counted.
											BusinessInteraction associatedBI = ConfigurationUtils
													.getAssociatedBusinessInteraction(icv);
											if (associatedBI != null && !associatedBI
													.getId().equals(currentContext.getId())) {
												return true;
											} else {
												// This consumer is not counted; the remaining
												// consumers and resources are still examined.
												continue;
											}
										}
									}
								}
							} else if (consumer instanceof Reservation
									&& consumer.getValidFor().getEndDate()
											.after(new Date())) {
								// A reservation counts as an active consumer only while its end
								// date is later than the moment of the check.
								return true;
							}
						}
					}
				}
			} catch (ValidationException e) {
				// The failure is logged and the loop continues with the next resource instead of
				// failing the whole check.
				log.error("",e);
			}
		}
		// Reached only when no resource produced an active assignment or an unexpired reservation.
		return false;
	}

    /**
     * Returns the Assignment State for a Resource
     * 
     * @param resource
     *            to check for current assignment state
     * @return current AssignmentState for the resource
     */
    public static AssignmentState getAssignmentState(ConsumableResource resource) {
        // A null resource yields null rather than a state, so callers must tell "no resource"
        // apart from UNASSIGNED.
        if (resource == null) {
            return null;
        }
        // The state comes only from the resource's current assignment; a resource with none is
        // reported as UNASSIGNED without any query.
        if (resource.getCurrentAssignment() == null) {
            return AssignmentState.UNASSIGNED;
        } else {
            return resource.getCurrentAssignment().getAdminState();
        }

    }

    /**
     * Unlike getAssignmentState, this returns a localized message string. It is built from every
     * assignment row stored for the resource, not only the current assignment.
     */
    public static String getResourceAssignmentStatus(ConsumableResource resource) {
        return ConsumerUtils.getResourceAssignmentState(resource);
    }

    /**
     * Returns the Condition types
     * 
     * @param resource
     *            List of resource to check for current condition types
     * @return current ConditionType for the resource
     */
    //TODO: need to rework this with regards to when conditionData might return more than one condition type
    public static String getConditionTypeAsString(ConsumableResource resource) {
        // Wraps the single resource in a one-element set and reuses the batch lookup. The result
        // is null when the resource is null, has no current condition, or the lookup fails. It may
        // join several condition types, each followed by "<br>".
        String conditionType = null;
        if (resource != null) {
            Collection<ConsumableResource> consumableResources = new HashSet<ConsumableResource>(
                    1);
            consumableResources.add(resource);
            Map<Long, String> conditionTypeMap = getConditionTypes(consumableResources);
            conditionType = conditionTypeMap.get(resource.getEntityId());
        }
        return conditionType;
    }

    /**
     * Returns the reservation types
     * 
     * @param resource
     *            List of resource to check for current reservation types
     * @return current reservationType for the resource
     */
    public static String getReservationTypeAsString(ConsumableResource resource) {
        // Same single-resource wrapper over getReservations. It also yields null for a resource
        // whose entity is sharable, because the batch method returns an empty map in that case.
        String reservationType = null;
        if (resource != null) {
            Collection<ConsumableResource> consumableResources = new HashSet<ConsumableResource>(
                    1);
            consumableResources.add(resource);
            Map<Long, String> reservationTypeMap = getReservations(consumableResources);
            reservationType = reservationTypeMap.get(resource.getEntityId());
        }
        return reservationType;
    }

    /**
     * Checks if the Consumable resource is assigned to an Active Service
     * 
     * @param resource
     *            resource which is to be validated
     * @return ServiceName if an active service has an assignment for the
     *         resource
     */
    public static String isAssignedToActiveService(ConsumableResource resource) {
        // Searches all assignments of this resource whose consumer is a Service.
        AssignmentManager assignmentManager = PersistenceHelper
                .makeAssignmentManager();
        AssignmentSearchCrteria assignmentSearchCrteria = assignmentManager
                .makeAssignmentSearchCrteria();
        assignmentSearchCrteria.setResource(resource);
        assignmentSearchCrteria.setConsumerType(Service.class);

        Collection<Assignment> consumers = null;
        try {
            // If the search throws, consumers stays null, the loop below is skipped and the method
            // returns null, as if no active service were found.
            consumers = assignmentManager
                    .findAssignment(assignmentSearchCrteria);
        } catch (ValidationException e) {
            log.error("",e);
        }
        Service service = null;
        if (!Utils.isEmpty(consumers)) {
            for (Assignment consumer : consumers) {
                Assignment assignment = consumer;
                service = (Service) assignment.getConsumer();
                // The first service found that is neither DISCONNECTED nor CANCELLED supplies the
                // returned name. Results are checked in the order the search returns them, and
                // null is returned when every service is disconnected or cancelled.
                if (service != null
                        && !(ServiceStatus.DISCONNECTED.equals(service
                                .getAdminState()) || ServiceStatus.CANCELLED
                                .equals(service.getAdminState()))) {
                    return service.getName();
                }
            }
        }
        return null;
    }

    /**
     * Get mapped resources with the given consumable resource. If the resource
     * does not implement Mappable interface, empty list will be returned.
     * 
     * @param resource
     *            to get the mapped resource.
     * @return mapped resources of the given resource
     */
    @SuppressWarnings("unchecked")
    public static List<ConsumableResource> getMappedResources(
            ConsumableResource resource) {

        // A resource that is not Mappable, including null, gets a new empty list. A Mappable
        // resource's own list is returned as is.
        List<ConsumableResource> mappedList = new ArrayList<ConsumableResource>();
        if (resource instanceof Mappable) {
            mappedList = ((Mappable) resource).getMappedResources();
        }
        return mappedList;
    }

    /**
     * Returns true if a ConsumableResource class can be consumed by the
     * provided Consumer class. The resourceClass's interface can be
     * passed in or the concrete class, the method will convert to the interface
     * type to compare. This method requires that all entities are registered in
     * the Persistence framework to check correctly. If a concrete class of a
     * consumer is passed in, the consumable class will return true.
     * 
     * @param resourceClass
     * @param consumerClass
     * @return true if the consumer class can consume the consumable resource
     *         class
     */
    public static boolean isConsumableUnderConsumer(Class resourceClass,
            Class consumerClass) {
        // Either argument being null gives false without touching the type registry.
        if (resourceClass == null || consumerClass == null) {
            return false;
        }
        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        Map<Class, Class> entityMap = typeRegistry.getEntitySpecRelationshipMap();

        // a specification class is replaced by the entity class it specifies
        if (resourceClass.getName().contains("Spec")) {
            // When the class name contains "Spec", the method searches the entity-to-specification
            // map for the entity whose specification interface matches, and continues with that
            // entity class. If no entry matches, the class is left unchanged.
            Class specIntf = typeRegistry
                    .interfaceFor(resourceClass);
            Iterator entityMapIterator = entityMap.keySet().iterator();
            while (entityMapIterator.hasNext()) {
                Class key = (Class) entityMapIterator.next();
                if (entityMap.get(key).equals(specIntf)) {
                    resourceClass = key;
                    break;
                }
            }
        }

        // The consumer map is keyed by resource interface; a resource type without ConsumerData
        // cannot be consumed by anything, so the method returns false.
        Map<Class, ConsumerData> dataMap = typeRegistry.getConsumerMap();
        ConsumerData cData = dataMap.get(typeRegistry
                .interfaceFor(resourceClass));
        if (cData != null) {
            @SuppressWarnings("unchecked")
            HashMap<Class, Class> assignmentMap = cData
                    .getAssignmentClassMap();
            @SuppressWarnings("unchecked")
            Iterator<Class> consumerClasses = assignmentMap.keySet().iterator();
            // The consumer class is reduced to its registered interface. It matches when it equals
            // a consumer class in the assignment map or is a subtype of one, so a subtype of a
            // registered consumer interface is accepted too.
            Class klass = typeRegistry.interfaceFor(consumerClass);
            while (consumerClasses.hasNext()) {
                Class consClass = consumerClasses.next();
                if (klass.equals(consClass) || consClass.isAssignableFrom(klass)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the admin states of all assignment rows for the resource through native SQL. It
     * gathers the distinct values and hands them to getCurrentAssignmentState to pick one. If
     * ConsumerData is missing or the query fails, the exception is logged, the set stays empty or
     * partial, and the result falls back to the priority rules over what was collected.
     */
    @SuppressWarnings("unchecked")
	private static String getResourceAssignmentState(
            ConsumableResource consumableResource) {
        if (consumableResource == null) {
            return null;
        }
        
        Long entityId = null;
        Finder finder = null;
        Set<String> assignmentStates = new HashSet<String>();
        String assignmentStateAsString = null;
        try {
            finder = PersistenceHelper.makeFinder();
            Class entityClass = consumableResource.getEntityType();
            String entityClassName = consumableResource.getEntityType().getSimpleName();

            TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
            ConsumerData consumerData = (ConsumerData) typeRegistry
                    .getConsumerMap().get(entityClass);

            // The consumer class's simple name is used as the table name, and the ConsumerData
            // attribute as the column that holds the resource id.
            Class consumerClass = consumerData.getConsumerClass();
            entityClassName = consumerData.getAttribute();
            String consumerClassName = consumerClass.getSimpleName();
            
            // For attribute A and consumer class C the query reads: SELECT A, ADMINSTATE FROM C
            // WHERE A IS NOT NULL AND ADMINSTATE IS NOT NULL AND A = ?. The single positional
            // parameter is bound to the resource's entity id below.
            StringBuilder sqlString = new StringBuilder(
                    "SELECT " + entityClassName + ", " + "ADMINSTATE ");
            sqlString.append(" FROM " + consumerClassName);
            sqlString.append(" WHERE " + entityClassName
                    + " IS NOT NULL AND ADMINSTATE IS NOT NULL AND "
                    + entityClassName + " = ?");
            entityId = consumableResource.getEntityId();
            finder.addParameter(Integer.valueOf(1), entityId);
            
            if (log.isDebugEnabled())
            {
            	log.debug("", "SQL for Assignment States is :");
            	log.debug("", sqlString.toString().toUpperCase());
            }
            
            assignmentStateAsString = null;
            Collection<?> results = finder.findByNativeSQL(sqlString
                    .toString());

            // Each row is an Object array whose second column is the admin state string. The set
            // drops repeated states, so only which states occur matters, not how many rows carry
            // them.
            for (Object resultObject : results) {
                Object[] data = (Object[]) resultObject;

                if ((String) data[1] != null) {
                    assignmentStates.add((String) data[1]);
                }

            }

        } catch (Exception ex) {
            log.error("", ex);
        } finally {
            // The finder is closed on both the success and the failure path.
            if (finder != null) {
                finder.close();
            }
        }
        // The state set is reduced to one localized status by fixed priority.
        return getCurrentAssignmentState(entityId, assignmentStates);
    }

    /**
     * returns the string value of the current assignment state of the passed in
     * consumable resource
     * 
     * @param consumableResources
     *            collection of Consumable Resource list
     * @return current AssignmentState for the consumableResources
     */
    //TODO: need to optimize this..giving aggregate will be better
    public static Map<Long, String> getAssignmentStates(
            Collection<? extends ConsumableResource> consumableResources) {
        // Builds one localized status per resource from its current assignment in memory. The
        // message key is "status." followed by the state's string value.
        Map<Long, String> assignmentStateMap = new HashMap<Long, String>();
        if (Utils.isEmpty(consumableResources)) {
            return assignmentStateMap;
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {
            ConsumableResource consumableResource = consumableResources
                    .iterator().next();
            Class entityClass = consumableResource.getEntityType();
            String entityClassName = consumableResource.getEntityType()
                    .getSimpleName();

            TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
            
            // The type of the first element stands for the whole collection. If that type is in
            // the child-not-consumable list, every resource gets no entry.
            if (typeRegistry.getChildNotConsumableList().contains(entityClass)) {
                log.debug("", entityClass + " is part of Child Not Consumable list, hence returning an empty assignment state");
                return assignmentStateMap;
            }
            
            for (ConsumableResource cr : consumableResources) {
                Long crEntityId = cr.getEntityId();
                Assignment assignmentOnCR = cr.getCurrentAssignment();
                // A resource without a current assignment gets the UNASSIGNED status message, so
                // every processed resource ends up with a value.
                if (assignmentOnCR == null) {
                    assignmentStateMap.put(crEntityId, MessageResource
                            .getMessage(
                                    "status."
                                            + AssignmentState.UNASSIGNED
                                                    .getValueAsString()));
                    continue;
                }
                assignmentStateMap
                        .put(crEntityId, MessageResource.getMessage(
                                "status."
                                        + assignmentOnCR.getAdminState()
                                                .getValueAsString()));
            } 
            return assignmentStateMap;
        } catch (Exception e) {
            log.error("",e);
            // On any exception the partly filled map is discarded and an empty one is returned.
            assignmentStateMap = new HashMap<Long, String>();
            return assignmentStateMap;
        } finally {
            finder.close();
        }

    }

    /**
     * Priority is ASSIGNED, then PENDING_ASSIGN, PENDING_UNASSIGN, DISCONNECTED, TRANSITIONAL and
     * PORTED, with UNASSIGNED when none of these is present, including an empty set. For example,
     * a set holding the values of PENDING_UNASSIGN and ASSIGNED yields the ASSIGNED message. The
     * entityId argument does not affect the result.
     */
    private static String getCurrentAssignmentState(Long entityId, Set<String> consumableResourceAssignments) {
        String assignmentState = null;

        if (consumableResourceAssignments.contains(AssignmentState.ASSIGNED
                .getValueAsString())) {
            assignmentState = MessageResource.getMessage("status."
                    + AssignmentState.ASSIGNED.getValueAsString());
        } else if (consumableResourceAssignments
                .contains(AssignmentState.PENDING_ASSIGN.getValueAsString())) {
            assignmentState = MessageResource.getMessage("status."
                    + AssignmentState.PENDING_ASSIGN.getValueAsString());
        } else if (consumableResourceAssignments
                .contains(AssignmentState.PENDING_UNASSIGN.getValueAsString())) {
            assignmentState = MessageResource
                    .getMessage("status."
                            + AssignmentState.PENDING_UNASSIGN
                                    .getValueAsString());
        } else if (consumableResourceAssignments
                .contains(AssignmentState.DISCONNECTED.getValueAsString())) {
            assignmentState = MessageResource.getMessage("status."
                    + AssignmentState.DISCONNECTED.getValueAsString());
        } else if (consumableResourceAssignments
                .contains(AssignmentState.TRANSITIONAL.getValueAsString())) {
            assignmentState = MessageResource.getMessage("status."
                    + AssignmentState.TRANSITIONAL.getValueAsString());
        } else if (consumableResourceAssignments
                .contains(AssignmentState.PORTED.getValueAsString())) {
            assignmentState = MessageResource.getMessage("status."
                    + AssignmentState.PORTED.getValueAsString());
        } else {
            assignmentState = MessageResource.getMessage("status."
                    + AssignmentState.UNASSIGNED.getValueAsString());
        }

        return assignmentState;
    }
    
    /**
     * Applies the same priority to each resource's own set of states and returns one status string
     * per entity id.
     */
    private static Map<Long, String> getCurrentAssignmentState(Map<Long, HashSet<String>> consumableResourceAssignmentMap) {
    	HashMap<Long, String> assignmentStateMap = new HashMap<Long, String>();
    	
    	for (Long consumableResourceEntityId : consumableResourceAssignmentMap.keySet()) {
    		HashSet<String> assignmentStates = consumableResourceAssignmentMap.get(consumableResourceEntityId);
    		assignmentStateMap.put(consumableResourceEntityId, getCurrentAssignmentState(consumableResourceEntityId, assignmentStates));
    	}
    	
    	return assignmentStateMap;
    }
    /**
     * GetConditionTypes returns a collection of ConditionTypes as String for
     * consumable resources
     * 
     * @param consumableResources List of resource to check for current condition types
     * @return a collection of ConditionTypes as String for consumable resources
     */
    public static Map<Long, String> getConditionTypes(
            Collection<? extends ConsumableResource> consumableResources) {
        // Resources without a current condition get no key, and callers reading the map see null
        // for them. An empty or null input returns an empty map before any finder is made.
        Map<Long, String> consumableResourcesConditionTypeMap = new HashMap<Long, String>();
        if (Utils.isEmpty(consumableResources)) {
            return consumableResourcesConditionTypeMap;
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {
            // ConsumerData is chosen from the first element's type only, so all resources passed
            // in are expected to share one entity type.
            ConsumableResource consumableResourceEntity = consumableResources.iterator().next(); // TODO switch to something else only going to have one entity 
            Class entityClass = consumableResourceEntity.getEntityType();
            TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
            
            if (typeRegistry.getChildNotConsumableList().contains(entityClass)) {
                log.debug("", entityClass + " is part of Child Not Consumable list, hence returning an empty assignment state");
                return consumableResourcesConditionTypeMap;
            }
            
            // ConsumerData supplies the condition entity class and the attribute name through
            // which a condition refers to its resource. These build the JPQL path
            // o.<attribute>.entityId.
            ConsumerData consumerData = (ConsumerData) typeRegistry.getConsumerMap().get(entityClass);

            Class conditionClass = consumerData.getConditionClass();
            String attributeName = consumerData.getAttribute();

            // Setting the result class makes alias o in the filter refer to the condition entity.
            finder.setResultClass(conditionClass);

            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();

            StringBuilder filterStr = new StringBuilder();
            int j = 0;
            boolean firstElement = true;

            // Build Set of Current Conditions. The endDate >= current date
            filterStr.append("o.endDate >= :pCurrentDate");
            params.add("pCurrentDate");
            values.add(Utils.getCurrentDate());

            // Resource ids are bound in IN lists of at most 999 parameters joined by OR. For
            // example, 2500 resources give IN lists of 999, 999 and 502 ids, producing
            // "(o.A.entityId IN (...) OR o.A.entityId IN (...) OR o.A.entityId IN (...))".
            filterStr.append(" AND (o." + attributeName + ".entityId IN (");
            StringBuilder rangeString = new StringBuilder();
            for (ConsumableResource consumableResource : consumableResources) {
                // j counts the ids in the current group. At 999 the group is closed and a new IN
                // list opened, and firstElement is reset so the new list starts without a leading
                // comma.
                if (j == 999) {
                    firstElement = true;
                    j = 0; 
                    rangeString.append(") OR o." + attributeName
                            + ".entityId IN (");
                }
                if (!firstElement) {
                    rangeString.append(",");
                } else {
                    firstElement = false;
                }
                // Each id gets its own named parameter. The name is added to params in the same
                // position as its value in values, keeping the two lists aligned for
                // setParameters.
                String paramName = QueryHelper.createParam(params, "entityId");
                rangeString.append(":" + paramName);
                params.add(paramName);
                values.add(consumableResource.getEntityId());
                j++;
            }
            filterStr.append(rangeString);
            filterStr.append("))");
            // params and values are parallel lists: position 0 is the current date, and each later
            // position is one resource id.
            finder.setParameters(params.toArray(new String[params
                    .size()]), values.toArray());
            finder.setJPQLFilter(filterStr.toString());

            @SuppressWarnings("unchecked")
            Collection<? extends Condition> consumableResourceConditionCollection = finder.findMatches();
            
            // collection of ConditionTypes as String for consumable resources
            Map<Long,HashSet<ConditionType>> consumableResourceConditionMap = new HashMap<Long,HashSet<ConditionType>>();

            // Conditions are grouped by the id of the resource they reference; the HashSet keeps
            // each condition type once per resource.
            for (Condition condition : consumableResourceConditionCollection) {
            	Long consumableResourceEntityId = condition.getResource().getEntityId();
            	
            	if (!consumableResourceConditionMap.containsKey(consumableResourceEntityId)) {
            		HashSet<ConditionType> conditionTypeSet = new HashSet<ConditionType>();
            		consumableResourceConditionMap.put(consumableResourceEntityId, conditionTypeSet);
            	}
                
            	consumableResourceConditionMap.get(consumableResourceEntityId).add(condition.getType());
            }
            
            consumableResourcesConditionTypeMap = new HashMap<Long,String>();
            for (Long consumableResourceEntityId : consumableResourceConditionMap.keySet()) {
            	String conditionTypeAsString = "";
            	// Localized type names are joined, each followed by "<br>". For example, two types
            	// A and B give "A<br>B<br>", in HashSet iteration order.
            	for (ConditionType conditionType : consumableResourceConditionMap.get(consumableResourceEntityId)) {
                    conditionTypeAsString = conditionTypeAsString + MessageResource.getMessage(conditionType) + "<br>";
                }
            	consumableResourcesConditionTypeMap.put(consumableResourceEntityId, conditionTypeAsString);
            }
        } catch (Exception e) {
        	// Any failure, including missing ConsumerData for the type, is logged and yields an
        	// empty map.
        	log.error("", e);
        	consumableResourcesConditionTypeMap = new HashMap<Long, String>();
            return consumableResourcesConditionTypeMap;
        } finally {
            finder.close();
        }
        return consumableResourcesConditionTypeMap;
    }

    /**
     * Returns a collection of ReservationTypes as String for consumable
     * resources
     * 
     * @param consumableResources list of resource to check for current reservation types
     * @return a collection of ReservationTypes as String for consumableResources
     */
    public static Map<Long, String> getReservations(
            Collection<? extends ConsumableResource> consumableResources) {

        // Builds the same id-keyed display map as getConditionTypes, but for reservations;
        // resources without a current reservation get no key.
        Map<Long, String> consumableResourcesReservationTypeMap = new HashMap<Long, String>();
        if (Utils.isEmpty(consumableResources)) {
            return consumableResourcesReservationTypeMap;
        }
        TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        ConsumableResource consumableResourceEntity = consumableResources.iterator().next(); //TODO: Switch to someting else
        Class entityClass = consumableResourceEntity.getEntityType();
        //If the entity part of the Child Not Consumable List, return empty List (no reservations)
        if (typeRegistry.getChildNotConsumableList().contains(entityClass)) {
            log.debug("", entityClass + " is part of Child Not Consumable list, hence returning an empty assignment state");
            return consumableResourcesReservationTypeMap;
        }
        Finder finder = PersistenceHelper.makeFinder();
        
        // Sharability is checked across the whole collection. If every resource is sharable, an
        // empty map is returned without querying; one non-sharable resource causes reservations to
        // be looked up for all of them.
        Boolean sharedFlag = true;
        for (ConsumableResource consumableResource : consumableResources) {
            if (!consumableResource.isConsumableEntitySharable()) {
                sharedFlag = false;
                break;
            }
        }
        
        if (sharedFlag) {
            return consumableResourcesReservationTypeMap;
        }
        
        try {
            ConsumerData consumerData = (ConsumerData) typeRegistry.getConsumerMap().get(entityClass);
            // The reservation class and link attribute come from the ConsumerData of the first
            // element's type, as in getConditionTypes.
            Class reservationClass = consumerData.getReservationClass();
            String attributeName = consumerData.getAttribute();
            finder.setResultClass(reservationClass);

            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();

            StringBuilder filterStr = new StringBuilder();
            int j = 0;
            boolean firstElement = true;

            // Build Set of Current Reservations. The endDate >= current date
            filterStr.append("o.endDate >= :pCurrentDate");
            params.add("pCurrentDate");
            values.add(Utils.getCurrentDate());
            
            // Uses the same 999-id grouping of IN lists joined by OR as the condition query.
            filterStr.append(" AND (o." + attributeName + ".entityId IN (");
            StringBuilder rangeString = new StringBuilder();
            for (ConsumableResource consumableResource : consumableResources) {
                if (j == 999) {
                    firstElement = true;
                    j = 0; 
                    rangeString.append(") OR o." + attributeName
                            + ".entityId IN (");
                }
                if (!firstElement) {
                    rangeString.append(",");
                } else {
                    firstElement = false;
                }
                String paramName = QueryHelper.createParam(params, "entityId");
                rangeString.append(":" + paramName);
                params.add(paramName);
                values.add(consumableResource.getEntityId());
                j++;
            }
            filterStr.append(rangeString);
            filterStr.append("))");
            finder.setParameters(params.toArray(new String[params
                    .size()]), values.toArray());
            finder.setJPQLFilter(filterStr.toString());

            @SuppressWarnings("unchecked")
            Collection<Reservation> consumableResourceReservationCollection = finder.findMatches();
            
            // collection of ReservationTypes as String for consumable resources
            Map<Long,HashSet<ReservationType>> consumableResourceReservationMap = new HashMap<Long,HashSet<ReservationType>>();

            for (Reservation consumableResourceReservation : consumableResourceReservationCollection) {
            	// skip expired reservations
                if (!consumableResourceReservation.getValidFor().isValid()) {
                    continue;
                }
                
            	Long consumableResourceEntityId = consumableResourceReservation.getResource().getEntityId();
            	
            	if (!consumableResourceReservationMap.containsKey(consumableResourceEntityId)) {
            		HashSet<ReservationType> reservationTypeSet = new HashSet<ReservationType>();
            		consumableResourceReservationMap.put(consumableResourceEntityId, reservationTypeSet);
            	}
                
            	consumableResourceReservationMap.get(consumableResourceEntityId).add(consumableResourceReservation.getReservationType());
            }
            
            // Reservation types are joined as localized names each followed by "<br>", in HashSet
            // order.
            for (Long consumableResourceEntityId : consumableResourceReservationMap.keySet()) {
            	String conditionTypeAsString = "";
            	for (ReservationType reservationType : consumableResourceReservationMap.get(consumableResourceEntityId)) {
                    conditionTypeAsString = conditionTypeAsString + MessageResource.getMessage(reservationType) + "<br>";
                }
            	consumableResourcesReservationTypeMap.put(consumableResourceEntityId, conditionTypeAsString);
            }
        } catch (Exception e) {
        	// On any exception the partial results are dropped and an empty map is returned.
        	log.error("", e);
        	consumableResourcesReservationTypeMap = new HashMap<Long, String>();
            return consumableResourcesReservationTypeMap;
        } finally {
            finder.close();
        }
        return consumableResourcesReservationTypeMap;
    }
    
	/**
	 * Check if a consumer has assignemnts tied to it
	 * 
	 * @param consumer
	 *            , check if this consumer has any assignemnts
	 * @return true, if assignemnts being tied to this consumer
	 */
	public static boolean hasAssignments(EntityConsumer consumer) {
		// Finds the resource classes this consumer's interface may consume, then runs a count-only
		// assignment search for each until one reports a nonzero total. A consumer type with no
		// registered resource classes returns false without searching.
		boolean hasAssignemnts = false;

		try {
			TypeRegistry tr = PersistenceHelper.getTypeRegistry();
			List<Class> consumableResourceClasses = (List) tr
					.getConsumerConsumableResourceMap().get(
							tr.interfaceFor(consumer.getClass()));
			if (!Utils.isEmpty(consumableResourceClasses)) {
				AssignmentManager am = PersistenceHelper
						.makeAssignmentManager();
				AssignmentSearchCrteria criteria = am
						.makeAssignmentSearchCrteria();
				// This first resource class setting is overwritten in the loop before each search,
				// so only the consumer and the count-only policy carry over between searches.
				criteria.setResourceClass(consumer.getClass());
				criteria.setConsumer(consumer);
				SearchPolicy policy = PersistenceHelper.makeSearchPolicy();
				// COUNT results make findAssignment fill the criteria's total count, which is read
				// after each search instead of loading assignments.
				policy.setSearchResultsOption(SearchResultsOption.COUNT);
				criteria.setSearchPolicy(policy);

				for (Class klass : consumableResourceClasses) {
					criteria.setResourceClass(klass);
					am.findAssignment(criteria);
					if (criteria.getTotalCount() > 0) {
						hasAssignemnts = true;
						break;
					}
				}
			}
		} catch (Throwable t) {
			// Any Throwable, including errors from type lookup, is logged and the method reports
			// false.
			log.error("", t);
		}
		return hasAssignemnts;
	}

	/**
	 * Swaps the current Business Interaction with the Secondary Business
	 * Interaction. Nothing is swapped if there is no Secondary Business
	 * Interaction, or if firstCall is true and the current Business
	 * Interaction is not an InventoryConfigurationVersion.
	 * 
	 * @param firstCall
	 *            pass in true to swap only when the current context is an
	 *            InventoryConfigurationVersion.
	 * @return true is the switch was performed.
	 */
	public static boolean swapContexts(boolean firstCall) {
		// Both interactions are read from the user environment before any change, so the values
		// swapped are those present at call time.
		BusinessInteraction primaryBi = (BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction();
		BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory
				.getSecondaryBusinessInteraction();
		// Without a secondary interaction there is nothing to swap and the context is left as is.
		if (secondaryBi == null) {
			return false;
		}
		BusinessInteractionManager biMgr = PersistenceHelper
				.makeBusinessInteractionManager();
		// On a first call the swap happens only when the current context is a configuration
		// version; later calls with firstCall false swap whatever is primary.
		if (firstCall && !(primaryBi instanceof InventoryConfigurationVersion)) {
			return false;
		}
		// The current primary is saved as the secondary before switching to the old secondary, so
		// it stays in the user environment for a later swap.
		UserEnvironmentFactory.setSecondaryBusinessInteraction(primaryBi);
		biMgr.switchContext(secondaryBi, null);
		return true;
	}
	
	/**
	 * Only TelephoneNumberDAO instances carry the availability flag; other resources and null are
	 * ignored. In this class the flag is set to 0 or 1.
	 */
	public void updateResourceIsAvailableStatus(ConsumableResource resource, int status) {
		 if (log.isDebugEnabled())
		     log.debug("", "Updating consumable resouce is Available status if it is allowd type");

		 if (resource != null && resource instanceof TelephoneNumberDAO) {
			 ((TelephoneNumberDAO)resource).setIsAvailable(status);
		 }
	}
	/**
	 * Sets a telephone number's availability from its conditions and, after a condition is
	 * deleted, its reservations. A BLOCKED condition sets 0. With no BLOCKED condition, source
	 * "FROM_DEL_CONDITION" sets 1 when the number has no reservations and 0 when it has some; any
	 * other source sets 1.
	 */
	public void updateResourceIsAvailableStatusBasedOnConditions(ConsumableResource resource, String source) {
		 if (log.isDebugEnabled())
		     log.debug("", "Updating consumable resouce is Available status if it is allowd type and based on conditions that resource have");
		 
		 if (resource != null && resource instanceof TelephoneNumberDAO) {
			 // Get all Conditions for this Resource 
			 
			 ConditionManager condMgr = PersistenceHelper.makeConditionManager();
			 // The search matches conditions whose resource equals this telephone number.
			 ConditionSearchCriteria conditionSearchCriteria = condMgr.makeConditionSearchCriteria();
	         CriteriaItem cItem = conditionSearchCriteria.makeCriteriaItem();
	         cItem.setValue((TelephoneNumber)resource);
	         cItem.setOperator(CriteriaOperator.EQUALS);
	         conditionSearchCriteria.setResource(cItem);
			 List<TNCondition> conditionList = null;
			 try {
				conditionList = (List) condMgr.findConditions(conditionSearchCriteria);
			 } catch (ValidationException e) {
			 }
			 
			 boolean blockedConditionFound = false;
			 for(Condition con: conditionList) {
				 if (con.getType() != null) {
					 System.out.println("Remainig condition types::"+con.getType());
					 // Each BLOCKED condition sets the flag to 0; a single one is enough to stop
					 // the flag being set to 1 later.
					 if (ConditionType.BLOCKED.equals(con.getType())) {
						 blockedConditionFound = true;
						 updateResourceIsAvailableStatus(resource, 0);
					 }
				 }
			 }
			 // The reservation check is done only when the call comes from a condition deletion;
			 // any other source marks an unblocked number available straight away.
			 if (!blockedConditionFound && "FROM_DEL_CONDITION".equals(source)) {
				 // Now check if there are any reservations
				 ReservationManager resMangr = PersistenceHelper.makeReservationManager();
				 // The reservation search matches on the same resource with EQUALS, as the
				 // condition search does.
				 ReservationSearchCriteria reservationSearchCriteria = resMangr.makeReservationSearchCriteria();
		         CriteriaItem cItem1 = reservationSearchCriteria.makeCriteriaItem();
		         cItem1.setValue((TelephoneNumber)resource);
		         cItem1.setOperator(CriteriaOperator.EQUALS);
		         reservationSearchCriteria.setResource(cItem1);
				 List<TNReservation> reservationList = null;
				 try {
					 reservationList = (List) resMangr.findReservations(reservationSearchCriteria);
				 } catch (ValidationException e) {
				 }
				 // An empty result makes the number available and a non-empty one marks it
				 // unavailable. A null list, left when the search throws, changes nothing.
				 if (reservationList != null && reservationList.isEmpty()) {
					 updateResourceIsAvailableStatus(resource, 1);
				 } else if (reservationList != null && !reservationList.isEmpty()) {
					 updateResourceIsAvailableStatus(resource, 0);
				 } 
			 } else if (!blockedConditionFound){
				 // No BLOCKED condition and a source other than "FROM_DEL_CONDITION" marks the
				 // number available without looking at reservations.
				 updateResourceIsAvailableStatus(resource, 1);
			 }
				 
		 }
			 
	}
}
