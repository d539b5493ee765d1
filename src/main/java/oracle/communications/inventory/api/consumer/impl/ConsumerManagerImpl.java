/*
 * Decides whether consumable resources can be taken by a new consumer by looking at the
 * assignments, reservations and blocked conditions already recorded against them, and looks up
 * each resource type's consumer, reservation, condition and assignment classes in the type
 * registry's consumer map. The public checkAvailability overloads funnel into the five-argument
 * form, which screens each resource and hands it to the private per-resource check. That check
 * reads existing consumers through getConsumers for non-sharable resources and searches blocked
 * conditions through ConditionManager for sharable ones. It also collects entities linked through
 * custom involvements by walking them recursively, and many methods run
 * RequestPolicyHelper.checkPolicy in a finally block so it runs even when validation throws.
 */
package oracle.communications.inventory.api.consumer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CustomInvolvementSearchCriteria;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.consumer.ConditionManager;
import oracle.communications.inventory.api.consumer.ConditionSearchCriteria;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ConsumerManagerImpl extends BaseInvManager implements ConsumerManager {
	/**
	 * Static logger shared by all instances; its validationError and validationException calls are
	 * how availability and input problems are reported.
	 */
	protected static Log log = LogFactory.getLog(ConsumerManagerImpl.class);

	@Override
	public void checkAvailability(
			Collection<? extends ConsumableResource> resources,
			Class consumer) throws ValidationException {
		try {
			// Passes null for both reservation filters, so reservations are judged only by their
			// expiry; the inner overload also runs checkPolicy, so the policy is checked at each
			// level.
			checkAvailability(resources, consumer, null, null);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	@Override
	public void checkAvailability(
			Collection<? extends ConsumableResource> resources,
			Class consumer, String reservedForType, String reservedFor)
			throws ValidationException {
		try {
			// Forces error logging on and discards the boolean result, so callers of this overload
			// learn about unavailable resources only through the logged validation errors.
			checkAvailability(resources, consumer, reservedForType, reservedFor, true);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	@Override
	public boolean checkAvailability(
			Collection<? extends ConsumableResource> resources,
			Class consumer, String reservedForType, String reservedFor, boolean logError)
			throws ValidationException {
		boolean available = true;
		try {
			// A null or empty collection is reported as a validation exception before the loop
			// starts.
			if (resources == null || resources.size() == 0)
				log.validationException("", new IllegalArgumentException(),
						"resources can not be null");

			// Elements that are not ConsumableResource are skipped silently and leave the result
			// unchanged.
			for (Object obj : resources) {
				if (!(obj instanceof ConsumableResource))
					continue;

				ConsumableResource res = (ConsumableResource)obj;

				// If the resource is Active, then move further, otherwise
				// skip this resource, because we can skip this resource
				// from avaiability check
				if(obj instanceof LifeCycleManaged){
					LifeCycleManaged lcm = (LifeCycleManaged)obj;

					// A lifecycle-managed resource that is not activated continues only if
					// isResourcePendingAvailable holds, and that method returns true whenever the
					// effective-date validation does not throw.
					if (!super.isActivated(lcm) && !isResourcePendingAvailable(res)) {
						log.validationError("consumer.deactivatedResource", res.getDisplayInfo());
						continue;
					}
				}

				// The per-resource check is called before the && so that every resource is
				// examined and every error is logged even after one has failed; for example,
				// results true, false, true give false overall.
				available = checkAvailability(res, reservedForType, reservedFor, logError) && available;
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}

		return available;
	}

	/**
	 * Returns true once BusinessInteractionUtils.validateEffectiveDate accepts the resource; a
	 * rejection comes back as the thrown ValidationException rather than as false.
	 */
	public boolean isResourcePendingAvailable(ConsumableResource resource) throws ValidationException{
			BusinessInteractionUtils.validateEffectiveDate(resource);
			return true;
	}

	/**
	 * Checks one resource and returns false if any existing consumer or blocked condition prevents
	 * use, logging each reason when logError is set.
	 */
	private <E extends Consumer> boolean checkAvailability(ConsumableResource resource, String reservedForType,
			String reservedFor, boolean logError) throws ValidationException {
		Finder finder = null;
		boolean available = true;
		try {
			boolean sharable = false;

			if (resource.isConsumableEntitySharable())
				sharable = true;

			// A non-sharable resource is checked against every consumer row; a sharable one is
			// checked only for blocked conditions, because its assignments and reservations do not
			// exclude others.
			if (!sharable) {
				Collection<Consumer> inUse = getConsumers(resource);

				for (Consumer e : inUse) {
					// Version rows are returned among the consumers but do not count as use of the
					// resource.
					if (e instanceof Version)
						continue;

					if (e instanceof Assignment) {
						// Lists simple interface names, compared below with the simple name of the
						// resource's registered interface.
						List<String> quarantineConsumers = SystemConfig.getInstance().getListProperty("consumer.resourcesWithQuarantinePeriod");
						// A pending-unassign assignment blocks the resource only when its
						// interface is listed for a quarantine period. Any state other than
						// UNASSIGNED or PENDING_UNASSIGN blocks it in every case.
						if (AssignmentState.PENDING_UNASSIGN.equals(((Assignment)e).getAdminState())
								&& quarantineConsumers.contains(typeRegistry.interfaceFor(resource.getClass()).getSimpleName())) {
							available = false;
							if (logError) log.validationError("consumer.pendingAssignOnQuarantineResource", EntityUtils.getEntityDisplayInfo(resource));
						} else if (!AssignmentState.UNASSIGNED.equals(((Assignment)e).getAdminState())
								&& !AssignmentState.PENDING_UNASSIGN.equals(((Assignment)e).getAdminState())) {
							available = false;
							if (logError) log.validationError("consumer.resourceNotAvailableAlreadyAssigned",
								resource.getEntityType().getSimpleName(), resource.getDisplayInfo());
						}

						// For an assignment pending unassign, compare the effective date of the
						// current business interaction (or now) with that of the unassigning one
						if (AssignmentState.PENDING_UNASSIGN.equals(((Assignment)e).getAdminState())) {
							// The current business interaction comes from the user environment;
							// when there is none, the comparison uses the present moment instead.
							BusinessInteraction currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
							BusinessInteraction unassigningBI = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned)e);
							Date startDate = null;
							Date unassigningBIEffectiveDate = null;
							if (currentBI == null) {
								startDate = new Date();
							} else {
								startDate = currentBI.getEffDate();
							}
							if (unassigningBI != null) {
								unassigningBIEffectiveDate = unassigningBI.getEffDate();
							}

							// Log an error if the unassignment is not yet effective at the start date
							if (unassigningBI != null && (Utils.earlierThan(startDate, unassigningBI.getEffDate()))) {
								// Logged as a plain error; the available flag is not changed by
								// this check.
								log.error("consumer.resourceUnavailable", unassigningBIEffectiveDate.toString(), unassigningBI.getId());
							}
						}
					} else if (e instanceof Reservation) {
						// The expiry test below applies only when the caller supplied neither
						// reservedFor nor reservedForType.
						boolean reservationExpiry = true;
						if (reservedFor != null) {
							// A reservation whose reservedFor is null does not block; one held for
							// a different party does.
							if (((Reservation)e).getReservedFor() != null && !((Reservation)e).getReservedFor().equals(reservedFor)) {
								available = false;
								if (logError) log.validationError("consumer.resourcesNotAvailableIsReserved", resource.getDisplayInfo());
							}

							// if reservedFor parameter is not null, the expiry check is skipped
							reservationExpiry = false;
						}

						// The type is compared only while the resource is still available, so a
						// reservedFor mismatch is not logged a second time.
						if (available && reservedForType != null) {
							ReservedForType reservedForTypeEnum = ReservedForType.getEnum(reservedForType);
							if (((Reservation)e).getReservedForType() != null && !((Reservation)e).getReservedForType().equals(reservedForTypeEnum)) {
								available = false;
								if (logError) log.validationError("consumer.resourcesNotAvailableIsReserved", resource.getDisplayInfo());
							}

							// if reservedForType parameter is not null, the expiry check is skipped
							reservationExpiry = false;
						}

						// A reservation with an expiry now or in the future blocks the resource,
						// for example one expiring tomorrow, while one that expired yesterday or
						// has no expiry does not.
						if (reservationExpiry && available && ((Reservation)e).getExpiry() != null
								&& ((Reservation)e).getExpiry().compareTo(new Date()) >= 0) {
							available = false;
							if (logError) log.validationError("consumer.resourcesNotAvailableIsReserved", resource.getDisplayInfo());
						}
					} else if (e instanceof Condition) {
						// A BLOCKED condition counts while its end date is null or not earlier
						// than now; one that ended yesterday is ignored.
						if (ConditionType.BLOCKED.equals(((Condition)e).getType())
								&& (((Condition)e).getValidFor().getEndDate() == null || !Utils.earlierThan(((Condition)e).getValidFor().getEndDate(), new Date()))) {
							available = false;
							if (logError) log.validationError("consumer.resourcesNotAvailableBlockedCondition",resource.getEntityType().getSimpleName(), resource.getId());
						}
					}
				}
			} else {
				// Builds a condition search with two EQUALS criteria, one on this resource and one
				// on the BLOCKED type, so only blocking conditions of this resource are loaded.
				ConditionManager cMgr = PersistenceHelper.makeConditionManager();
				ConditionSearchCriteria conditionSearchCriteria = cMgr.makeConditionSearchCriteria();
				CriteriaItem cItem = conditionSearchCriteria.makeCriteriaItem();

				cItem.setValue(resource);
				cItem.setOperator(CriteriaOperator.EQUALS);
				conditionSearchCriteria.setResource(cItem);

				cItem = conditionSearchCriteria.makeCriteriaItem();
				cItem.setValue(ConditionType.BLOCKED);
				cItem.setOperator(CriteriaOperator.EQUALS);
				conditionSearchCriteria.setType(cItem);
				Collection<? extends Condition> conditions = cMgr.findConditions(conditionSearchCriteria);

				for (Condition condition : conditions) {
					// Same date rule as for condition consumers above: an open-ended or not yet
					// ended blocked condition makes the resource unavailable.
					if (condition.getValidFor().getEndDate() == null || !Utils.earlierThan(condition.getValidFor().getEndDate(), new Date())) {
						available = false;
						if (logError) log.validationError("consumer.resourcesNotAvailableBlockedCondition",resource.getEntityType().getSimpleName(), resource.getId());
					}
				}
			}
		} finally {
			if (finder != null)
				finder.close();
		}

		return available;
	}

	/**
	 * Maps each key of the registry's consumer map to the reservation class registered for it.
	 */
	protected Map<Class, Class> getAllReservationClasses() throws ValidationException {
		Map<Class, Class> reservationClasses = new HashMap<Class, Class>();
		try {
			Collection<Class> allClasses = typeRegistry.getConsumerMap().keySet();
		    for (Class resClass : allClasses) {
		    	reservationClasses.put(resClass, ((ConsumerData)typeRegistry.getConsumerMap().get(resClass)).getReservationClass());
		    }
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	    return reservationClasses;
	}

	/**
	 * Resolves the concrete class to its registered interface first, because the consumer map is
	 * keyed by interface; unlike most siblings this runs no policy check.
	 */
	protected Class getConsumerClassFor(Class<? extends ConsumableResource> resClass) {
		Class interfaceClass = typeRegistry.interfaceFor(resClass);
		return ((ConsumerData)typeRegistry.getConsumerMap().get(interfaceClass)).getConsumerClass();
	}

	protected Class getReservationClassFor(Class<? extends ConsumableResource> resClass) throws ValidationException {
		try {
			Class interfaceClass = typeRegistry.interfaceFor(resClass);
			return ((ConsumerData)typeRegistry.getConsumerMap().get(interfaceClass)).getReservationClass();
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	protected Class getConditionClassFor(Class<? extends ConsumableResource> resClass) throws ValidationException {
		try {
			Class interfaceClass = typeRegistry.interfaceFor(resClass);
			return ((ConsumerData)typeRegistry.getConsumerMap().get(interfaceClass)).getConditionClass();
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	protected Class getAssignmentClassFor(Class<? extends ConsumableResource> resClass) {
		Class interfaceClass = typeRegistry.interfaceFor(resClass);
		return ((ConsumerData)typeRegistry.getConsumerMap().get(interfaceClass)).getAssignmentClass();
	}

	/**
	 * Uses the class directly as the map key without interfaceFor, so callers must pass the
	 * interface class, as getConsumers does.
	 */
	protected String getResourceAttributeName(Class<? extends ConsumableResource> resClass) throws ValidationException {
		try {
			return ((ConsumerData)typeRegistry.getConsumerMap().get(resClass)).getAttribute();
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Appends " AND " only when the filter already has a clause, so the first clause gets no
	 * leading connector; "" stays "" while "a = 1" becomes "a = 1 AND ".
	 */
	protected void appendFilter(StringBuilder filter) throws ValidationException {
		try {
			if (filter.length() > 0)
				filter.append(" AND ");
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

    /**
     * Finds custom involvements of the default spec in both directions and adds both ends of each,
     * so the list can contain the queried entity itself. Any exception is logged and turned into
     * null, which the recursive caller treats as having no attachments.
     */
    private List<Persistent> getAssociatedAttachments(
		Persistent entity) throws ValidationException {
	AttachmentManager mgr = PersistenceHelper.makeAttachmentManager();
	Collection<CustomInvolvement> customInvolvements = null;
	List <Persistent> resources = new ArrayList<Persistent>();

	// retrieve attachments both ways
	CustomInvolvementSearchCriteria crit = mgr.makeCustomInvolvementSearchCriteria();

	crit.setFromEntity(entity);
	crit.setCISpecName(crit.getDefaultCISpecName());
	crit.setBidirectional(true);
	try {
		customInvolvements = mgr.findCustomInvolvement(crit);

		if (customInvolvements != null && customInvolvements.size() > 0) {
			for (CustomInvolvement involvement : customInvolvements){
				Persistent resource = involvement.getToEntity();
				resources.add(resource);
				resource = involvement.getFromEntity();
				resources.add(resource);
			}
		}
	} catch (Exception e) {
		log.validationError("", e);
		return null;
	}

	return resources;
    }


    /**
	 * Retrieve entities recursively. Method first retrieves attachement entity to the current entity and then searches for entities related to each attachments of
	 * the current entity. The search results are put in a map indexed by its oid.
	 *
	 * @param entity
	 * @param associatedAttachmentMap
	 * @throws ValidationException
	 */
    private void getAssociatedAttachments(
    		Persistent entity,
    		Map<String, Persistent> associatedAttachmentMap) throws ValidationException {
	// The entity is stored under its oid before its neighbours are expanded, so the containsValue
	// guard below stops cycles such as A linked to B linked back to A.
	associatedAttachmentMap.put(entity.getOid(), entity);
	List<Persistent> resources = new ArrayList<Persistent>();
	List<Persistent> associatedResources = null;

	associatedResources = getAssociatedAttachments(entity);
	if (associatedResources != null && associatedResources.size() > 0) {
		resources.addAll(associatedResources);
	}

	if (resources != null && resources.size() > 0) {
		for (Persistent res : resources) {
			// Only entities not yet in the map are expanded, which keeps each entity from being
			// visited more than once.
			if (!associatedAttachmentMap.containsValue(res)) {
				getAssociatedAttachments(res, associatedAttachmentMap);
			}
		}
	}
    }

	/**
	 * Returns every entity reachable through attachments, minus the starting entity. Since the
	 * recursion always stores that entity first, an entity with no attachments yields an empty
	 * list.
	 */
	protected List<Persistent> getAssociatedEntities(Persistent entity) throws ValidationException{
		try {
			Map <String, Persistent> associatedAttachmentMap = new HashMap<String, Persistent>();
			getAssociatedAttachments(entity, associatedAttachmentMap);
			if( associatedAttachmentMap != null && associatedAttachmentMap.size() > 0  ){
				//Lets remove the entity itself from the list of objects to return
				associatedAttachmentMap.remove(entity.getOid());
				return new ArrayList<Persistent>(associatedAttachmentMap.values());
			} else { //no entity attached to the entity passed.
				return null;
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * True only for ConsumableResource instances; a null entity fails the instanceof test and
	 * gives false.
	 */
	protected boolean isConsumable(Persistent entity) throws ValidationException {
		try {
			if (!(entity instanceof ConsumableResource))
				return false;

			return true;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Modifies validFor in place: a missing start becomes now and a missing end becomes
	 * Utils.getMaxDate. After that, an end before the start is logged as an error, for example an
	 * end of the 5th with a start of the 10th.
	 */
	protected void validateTimePeriod(TimePeriod validFor) throws ValidationException {
		try {
			if (validFor.getStartDate() == null)
				validFor.setStartDate(new Date());

			if (validFor.getEndDate() == null) {
				validFor.setEndDate(Utils.getMaxDate());
			}

			// EndDate should be greater than or equal to startDate
			if ((validFor.getEndDate() != null) && (validFor.getEndDate().before(validFor.getStartDate())))
				log.validationError("consumer.endDateInvalid", validFor.getEndDate(), validFor.getStartDate());
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Loads every consumer row of the resource's registered consumer class whose resource
	 * attribute equals this resource, using a JPQL filter of the form "o.<attribute> =
	 * :pConsumableResouce". The finder is closed in the finally block.
	 */
	@Override
	public Collection<Consumer> getConsumers(ConsumableResource consumableResource) throws ValidationException {
		Finder finder = null;
		Collection<Consumer> consumerList = null;
		try {
			// A null resource is reported before any registry lookup is made.
			if (consumableResource == null)
				log.validationException("consumer.oidIsNull", new IllegalArgumentException());

			Class consumerClass = getConsumerClassFor(consumableResource.getClass());
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(consumerClass);

			StringBuilder filterStr = new StringBuilder();
			// getResourceAttributeName expects the interface class, so the resource's class is
			// resolved through interfaceFor here, whereas getConsumerClassFor above does that
			// resolution itself.
			filterStr.append("o." + getResourceAttributeName(typeRegistry.interfaceFor(consumableResource.getClass())) + " = :pConsumableResouce");
			ArrayList<String> params = new ArrayList<String>(1);
			ArrayList<Object> values = new ArrayList<Object>(1);

			params.add("pConsumableResouce");
			values.add(consumableResource);

			finder.setJPQLFilter(filterStr.toString());
			finder.setParameters(params.toArray(new String[params.size()]), values.toArray());
			consumerList = finder.findMatches();
		} finally {
			if (finder != null)
				finder.close();
		}

		return consumerList;
	}
}
