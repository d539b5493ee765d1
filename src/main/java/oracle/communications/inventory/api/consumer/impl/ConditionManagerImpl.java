/*
 * Manages conditions on consumable resources: it creates, updates, deletes and searches them. Each
 * of the three write operations passes through an extension-rule advice method, which may run
 * rules before, instead of or after the operation's body. That advice uses AspectJ join points
 * built once in the static initializer. Creation validates every condition, persists each one as a
 * master, and then copies it onto the resource's associated and mapped resources. Deletion removes
 * the matching copies from those resources before it deletes the originals. A search with no
 * resource or resource class covers every condition class: it counts matches per class into a
 * shared instance map, then pages through the classes in that map's order.
 */
package oracle.communications.inventory.api.consumer.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.consumer.ConditionManager;
import oracle.communications.inventory.api.consumer.ConditionSearchCriteria;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.entity.impl.TelephoneNumberDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * Condition Manager implementation.
 *
 */
public class ConditionManagerImpl extends ConsumerManagerImpl implements
		ConditionManager {

	/**
	 * Logger keyed by the ConditionManager interface. The validation methods here report problems
	 * through it and then consult FeedbackProviderImpl.hasErrors, instead of throwing at the first
	 * problem.
	 */
	protected static Log log = LogFactory.getLog(ConditionManager.class);

	/**
	 * Holds the number of matching conditions for each condition class, ordered by the class's
	 * simple name. findTotalCount rebuilds it, and getCurrentConditionClass and setCurrentRange
	 * read it to turn a position across all classes into one class and a range local to that
	 * class. As an instance field, it is shared by every search run on the same manager instance.
	 */
	private Map<Class, Long> resourceConditionCountMap = null;

	/**
	 * Maps each consumer resource type, keyed by its upper-cased attribute name, to its condition
	 * class. It is filled once in the static initializer, and findTotalCount walks its values in
	 * key order.
	 */
	private static Map<String, Class> conditionClassMap = null;

	/**
	 * Maximum size of the collection which can be used while querying the
	 * conditions of the resources
	 */
	private static final int MAX_CONDITION_SEARCH_RESULT = 500;

	/**
	 * Static join-point descriptions for createConditions, deleteConditions and updateConditions.
	 * initJoinPoints sets them, and each public method combines its own one with the call's target
	 * and argument through Factory.makeJP.
	 */
	private static JoinPoint.StaticPart createConditionsJoinPoint;
	private static JoinPoint.StaticPart deleteConditionsJoinPoint;
	private static JoinPoint.StaticPart updateConditionsJoinPoint;

	static {
		// Runs first, so the join-point parts exist before any public method builds a JoinPoint
		// from them.
		initJoinPoints();

		conditionClassMap = new TreeMap<String, Class>();
		TypeRegistry registry = PersistenceHelper.getTypeRegistry();
		// Map each consumer resource type to its condition class
		Collection<Class> allClasses = registry.getConsumerMap().keySet();
		String resourceType;
		Class conditionClass;
		for (Iterator<Class> it = allClasses.iterator(); it.hasNext();) {
			Class cls = it.next();
			resourceType = ((ConsumerData) registry.getConsumerMap().get(cls))
					.getAttribute();
			conditionClass = ((ConsumerData) registry.getConsumerMap().get(cls))
					.getConditionClass();
			// Because the key is upper-cased, two attributes that differ only in case share one
			// entry, and the later class replaces the earlier one.
			conditionClassMap.put(resourceType.toUpperCase(), conditionClass);
		}
	}

    /**
     * A null class gives null. Otherwise makeEntity builds the instance, and its
     * InstantiationException and IllegalAccessException pass through to the caller.
     */
    @Override
	public <E extends Condition> E makeCondition(Class<E> conditionClass)
			throws InstantiationException, IllegalAccessException {
		if (conditionClass == null)
			return null;
		return makeEntity(conditionClass);
	}
    
    @Override
    public <E extends Condition> E makeCondition(ConsumableResource conRes)
            throws ValidationException {
        // The finally block runs checkPolicy on every exit. That includes the early null return
        // and any exception from getConditionClassFor.
        try {
            if (conRes == null)
                return null;
            return (E) makeEntity(getConditionClassFor(conRes.getClass()));
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }
	
	@Override
    public <E extends Condition> Class<E> getConditionClass(ConsumableResource conRes) throws ValidationException {
        // Follows the same pattern: a null resource gives null, and the request policy is checked
        // whatever the outcome.
        try {
            if (conRes == null) return null;
            return getConditionClassFor(conRes.getClass());
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

	@Override
	public ConditionSearchCriteria makeConditionSearchCriteria() {
		// Returns a new, empty criteria object on each call.
		return new ConditionSearchCriteriaImpl();
	}

	/**
	 * Create a condition on a resource and on any resources which are
	 * associated to the original resources
	 * 
	 * @param conditions
	 *            a list of Conditions
	 * @return Collection Collection of conditions created. Including the
	 *         conditions created on any associated resources.
	 */
    @Override
	@SuppressWarnings("unchecked")
	public <E extends Condition> Collection<E> createConditions(
			Collection<E> conditions) throws ValidationException {
        // Packs this manager and the argument into a JoinPoint so the advice can hand it to the
        // rule mediator. The advice decides whether and when createConditionsBody runs.
        final JoinPoint point = Factory.makeJP(createConditionsJoinPoint, this, this, conditions);
        return (Collection<E>) createConditionsAdvice(this, conditions, point, GlobalRuleExtensionImpl.aspectOf(), null, point, createConditionsJoinPoint);
	}

	/**
	 * Logs every problem it finds rather than stopping at the first, so one call can report a
	 * missing reason, type and resource together. It returns false for a null condition, or when
	 * FeedbackProviderImpl.hasErrors is true. That check takes no argument, so it is not limited
	 * to errors raised for this condition.
	 */
	private boolean validateCondition(Condition con) throws ValidationException {
		if (con == null) {
			log.error("consumer.conditionIsNull");
			return false;
		}
		if (Utils.isEmpty(con.getReason()))
			log.error("consumer.conditionReasonRequired");
		if (con.getType() == null)
			log.error("consumer.conditionTypeRequired", buildConditionTypes());
		//
		// When the end date falls on the same day as the start date, move its
		// time component to 11:59:59 PM.
		if ((con.getValidFor().getEndDate() != null) && ((Utils.equalsIgnoreTime(
				con.getValidFor().getStartDate(), con.getValidFor().getEndDate())))) {
			setEndDateTime(con.getValidFor());
		}

		// Runs after the end-of-day adjustment, so a same-day period is checked with its end at
		// 11:59:59 PM rather than at its original time.
		validateTimePeriod(con.getValidFor());
		if (con.getResource() == null)
			log.error("consumer.conditionResourceRequired");

		if (FeedbackProviderImpl.hasErrors())
			return false;

		return true;
	}

	/**
	 * Keeps the calendar day of the end date and sets its time to 11:59:59.000 PM in the default
	 * time zone. AM_PM set to PM plus HOUR set to 11 gives hour of day 23. For example, an end at
	 * 9:15 AM becomes 11:59:59 PM of the same day, which stays on or after a start time on that
	 * day.
	 */
	private void setEndDateTime(TimePeriod validFor) {
		GregorianCalendar expiryGC = new GregorianCalendar();
		expiryGC.setTime(validFor.getEndDate());

		expiryGC.set(Calendar.AM_PM, GregorianCalendar.PM);
		expiryGC.set(Calendar.HOUR, 11);
		expiryGC.set(Calendar.MINUTE, 59);
		expiryGC.set(Calendar.SECOND, 59);
		expiryGC.set(Calendar.MILLISECOND, 0);
		validFor.setEndDate(expiryGC.getTime());
	}

	/**
	 * Validate that the condition can be created.
	 */
	@SuppressWarnings("unchecked")
	private boolean validateCreateCondition(Condition con)
			throws ValidationException {
		if (!validateCondition(con))
			return false;
		if (FeedbackProviderImpl.hasErrors())
			return false;
		ConsumableResource conRes = con.getResource();
		try {
			// Looks up the manager class for the resource type. If that class has a
			// validateResourceForCondition(ConsumableResource) method, it is called on a new
			// instance made with the no-argument constructor. Any failure, whether a reflection
			// error or an exception from that method, becomes a ValidationException carrying the
			// caught exception's message.
			Class managerTypeClass = PersistenceHelper
					.getManagerType(conRes.getClass());

			if (managerTypeClass != null) {
				PersistenceHelper.getTypeRegistry();
				Object manager = managerTypeClass.newInstance();
				String methodName = "validateResourceForCondition";
				Method validateCondition = null;
				validateCondition = ReflectionUtil.getMethod(managerTypeClass,
						methodName, new Class[] { ConsumableResource.class });
				if (validateCondition != null) {
					validateCondition.invoke(manager, conRes);
				}
			}
		} catch (Exception e) {
			throw new ValidationException(e.getMessage());
		}

		//
		// If resource implements LifeCycleManaged require that the resource
		// is in an active state.
		TransitionManager tm = PersistenceHelper.makeTransitionManager();
		// For a life-cycle managed resource that the TransitionManager does not report as
		// activated, the error names the resource and its admin state. The state is localized
		// through a "status." message key built from its string value.
		if (conRes instanceof LifeCycleManaged) {
			if (!tm.isActivated(((LifeCycleManaged) conRes))) {
				LifeCycleManaged lcm = (LifeCycleManaged) conRes;
				String state = lcm.getAdminState().getValueAsString();
				state = MessageResource.getMessage("status." + state);
				log
						.error(
								"consumer.cannotReserveInactiveResource",
								new Object[] {
										EntityUtils
												.getEntityDisplayInfo(conRes),
										state });
			}
		}

		//
		// Conditions are not supported on geographic places
		if ((conRes instanceof GeographicPlace))
			log.validationError("consumer.conditionNotSupportedOnResource",
					new Object[] { conRes.getDisplayInfo() });

		// Require that the resource is persistent
		if (((isTransient(conRes) && (!isDetached(conRes))))) {
			// Raises an error for a resource that is transient and not detached. The message names
			// the resource's interface, localized through its class name, and its id.
			Class resInf = typeRegistry
					.interfaceFor(conRes.getClass());
			String resourceType = MessageResource.getMessage(resInf.getName());
			log.error("consumer.conditionResourceNotPersistent", new Object[] {
					resourceType, conRes.getId() });
		}

		// The connected resource is the one used by the duplicate check below.
		conRes = (ConsumableResource) conRes.connect();

		//
		// Check if the condition already exists...
		if (doesConditionExist(conRes, con)) {
			// A duplicate is an existing condition on the same resource with the same reason and a
			// start date on the same day, ignoring the time. The message shows the reason, the
			// start date and the resource id.
			log.error("consumer.conditionIsDuplicate", new Object[] {
					con.getReason(), con.getValidFor().getStartDate().toString(),
					conRes.getId() });
		}

		// Returns false if any error was logged, including the life-cycle, persistence and
		// duplicate errors above. createConditionsBody ignores this result and relies on hasErrors
		// after it has validated every condition.
		if (FeedbackProviderImpl.hasErrors())
			return false;

		return true;
	}

	/**
	 * Deletes the conditions and the matching conditions on associated
	 * resources
	 * 
	 * @param conditions
	 *            a list of conditions to delete
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void deleteConditions(Collection<? extends Condition> conditions) throws ValidationException {
        // Builds the JoinPoint for the delete advice. The advice returns an Object, which this
        // void method discards.
        final JoinPoint point = Factory.makeJP(deleteConditionsJoinPoint, this, this, conditions);
        deleteConditionsAdvice(this, conditions, point, GlobalRuleExtensionImpl.aspectOf(), null, point, deleteConditionsJoinPoint);
	}

	/**
	 * Performs some basic validations on the conditions
	 */
	private boolean validateDeleteCondition(Condition con) {
		// Checks only for a null condition or a missing resource. Unlike creation, deletion
		// applies no life-cycle, persistence or duplicate checks.
		if (con == null)
			log.error("consumer.conditionIsNull");
		else if (con.getResource() == null)
			log.error("consumer.conditionResourceRequired");

		if (FeedbackProviderImpl.hasErrors())
			return false;

		return true;
	}

	/**
	 * Update and persist condition data
	 * 
	 * @param conditions
	 *            a list of condition to update
	 * @return Collection list of updated conditions
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <E extends Condition> Collection<E> updateConditions(Collection<E> conditions) throws ValidationException {
        // Builds the JoinPoint for the update advice and casts whatever that advice returns, which
        // may be a value left by extension rules.
        final JoinPoint point = Factory.makeJP(updateConditionsJoinPoint, this, this, conditions);
        return (Collection<E>) updateConditionsAdvice(this, conditions, point, GlobalRuleExtensionImpl.aspectOf(), null, point, updateConditionsJoinPoint);
	}

	/**
	 * This method builds a filter using the values passed inside
	 * ConditionSearchCriteria all the criteria values involved in filter
	 * building are passed Find a collection of conditions defined by filter
	 * parameters passed in
	 * 
	 * @param criteria
	 *            filtering criteria
	 * @return Collection a list of conditions
	 */
	@Override
	public Collection<? extends Condition> findConditions(
			ConditionSearchCriteria criteria) throws ValidationException {
		String filter = null;
		long fromRange = 0;
		long toRange = 0;
		Collection results = new ArrayList<Condition>();
		Collection conOfTypeColl = null;
		try {
			// Without a search policy, selectedQueryOption stays null, which skips the count-only
			// handling below.
			SearchPolicy policy = criteria.getSearchPolicy();

			SearchResultsOption selectedQueryOption = null;
			if (policy != null)
				selectedQueryOption = policy.getSearchResultsOption();
			typeRegistry.getConsumerMap();
			ArrayList<String> params = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();

			// With a resource or resource class, the search targets one condition class with a
			// single query. The default range, the counting and the paging below apply only to
			// searches across every condition class.
			if (criteria.getResource() != null) {
				//
				// Technically, if the Resource is set, the resource class
				// should also be set, but we cannot assume this.
				filter = buildFilter(criteria, params, values);
				// The condition class comes from the runtime class of the criteria's resource
				// value.
				results = findConditions(filter, criteria, getConditionClassFor((Class) criteria
						.getResource().getValue().getClass()), params, values);
				return results;
			} else if (criteria.getResourceClass() != null) {
				filter = buildFilter(criteria, params, values);
				results = (Collection<Condition>) findConditions(filter, criteria,
						getConditionClassFor((Class) criteria
								.getResourceClass().getValue()), params, values);
				return results;
			}

			// Without a resource, the same filter and parameters run against every condition
			// class, and the per-class results are joined by position.
			filter = buildFilter(criteria, params, values);
			long totalCount = 0;

			boolean isTotalCountRequired = false;

			if ((selectedQueryOption != null)
					&& (SearchResultsOption.COUNT.equals(selectedQueryOption) || SearchResultsOption.COUNT_AND_RESULTS
							.equals(selectedQueryOption))) {
				isTotalCountRequired = true;
			}

			// COUNT stores the total on the criteria and returns null without fetching any rows.
			// COUNT_AND_RESULTS also returns null when nothing matches. This first count visits
			// every class, because withinRange is false.
			if (isTotalCountRequired) {
				totalCount = findTotalCount(criteria, filter, params, values, false);
				((InventorySearchCriteria) criteria).setTotalCount(totalCount);

				if (SearchResultsOption.COUNT.equals(selectedQueryOption))
					return null;

				if (totalCount == 0)
					return null;
			}
			// With no range given, the search is capped at rows 0 to 500, and this range is
			// written into the caller's criteria.
			if (criteria.getRange() == null) {
				criteria.setRange(0, MAX_CONDITION_SEARCH_RESULT);
			}
			fromRange = criteria.getRange()[0];
			toRange = criteria.getRange()[1];
			// Counts again, stopping once the running total goes past the end of the range. This
			// rebuilds resourceConditionCountMap, which the loop below reads through
			// getCurrentConditionClass and setCurrentRange.
			totalCount = findTotalCount(criteria, filter, params, values, true);
			if (totalCount == 0)
				return results;
			else if (criteria.getSearchPolicy() != null) {
				// Sets the caller's policy option to RESULTS before the per-class queries. The
				// change stays on the criteria after the call.
				criteria.getSearchPolicy().setSearchResultsOption(
						SearchResultsOption.RESULTS);
			}
			// Each pass queries the class that holds the next position, which is fromRange plus
			// the rows gathered so far. The loop ends when more than toRange - fromRange rows are
			// held or when every match from fromRange onward has been gathered. setCurrentRange
			// overwrites the criteria range with a range local to one class, so afterwards the
			// criteria no longer holds the caller's range.
			while ((results.size() <= ((toRange - fromRange)))
					&& (results.size() != (totalCount - fromRange))) {
				conOfTypeColl = null;
				Class conditionClass = getCurrentConditionClass(fromRange + results.size());
				setCurrentRange(criteria, results, fromRange + results.size(), toRange
						- fromRange);

				conOfTypeColl = findConditions(filter, criteria, conditionClass,
						params, values);
				results.addAll(conOfTypeColl);
			}

		} finally {
            RequestPolicyHelper.checkPolicy();
        }

		return results;
	}

	/**
	 * Runs one query for a single condition class with the given filter and parameters, limited by
	 * the criteria range through QueryHelper.buildRange. Results are ordered by type, start date
	 * and reason, which keeps row positions consistent across the separate range queries the
	 * search makes per class. The finder is closed on every exit.
	 */
	@SuppressWarnings("deprecation")
	private <E extends Condition> Collection<E> findConditions(String filter,
			ConditionSearchCriteria criteria, Class<E> conditionClass,
			ArrayList<String> params, ArrayList values)
			throws ValidationException {
		Finder f = null;
		ArrayList<E> result = null;
		try {
			f = PersistenceHelper.makeFinder();
			f.setResultClass(conditionClass);
			f.setJPQLFilter(filter);
			f.setParameters(params.toArray(new String[params.size()]),
					values.toArray(new Object[values.size()]));
			f.addAscendingOrdering(new String[] { "type", // $NON-NLS$
					"startDate", // $NON-NLS$
					"reason" // $NON-NLS$
					});

			QueryHelper.buildRange(criteria, f);

			return findMatches((InventoryFinder) f, criteria);
		} finally {
			if (f != null)
				f.close();
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Counts matches for one condition class using the same filter and parameters as the row
	 * query. When the criteria has non-blank global search text, that text is passed to
	 * findTotalCounts as well. The finder is closed and the request policy checked on every exit.
	 */
	private <E extends Condition> Long findConditionsCountOfType(String filter,
			ConditionSearchCriteria criteria, Class<E> conditionClass,
			ArrayList<String> params, ArrayList values)
			throws ValidationException {
		InventoryFinder f = null;
		long count = 0;
		try {
			f = (InventoryFinder) PersistenceHelper.makeFinder();
			f.setResultClass(conditionClass);
			f.setJPQLFilter(filter);
			f.setParameters(params.toArray(new String[params.size()]),
					values.toArray(new Object[values.size()]));
			String globalTextSearch = criteria.getGlobalSearchCriteria();
			if (Utils.isBlank(globalTextSearch))
				count = f.findTotalCounts();
			else
				count = f.findTotalCounts(globalTextSearch);

		} finally {
			if (f != null)
				f.close();
			RequestPolicyHelper.checkPolicy();
		}
		return count;
	}

	/**
	 * Build a query string using the attributes of ConditionSearchCriteria
	 * 
	 * @param criteria
	 *            , ConditionSearchCriteria reference
	 * @return String filter a JPQL filter string which can be used for
	 *         querying the database
	 */
	private String buildFilter(ConditionSearchCriteria criteria,
			ArrayList<String> params, ArrayList values)
			throws ValidationException {
		StringBuilder filter = new StringBuilder();
		CriteriaItem ci;
		// Each non-null criteria item goes to QueryHelper together with the shared builder and the
		// two lists. A null criteria gives an empty filter. The resource clause below adds one
		// name and one value together, keeping params and values aligned by index as setParameters
		// expects.
		if (criteria != null) {
			ci = criteria.getReason();
			if (ci != null)
				QueryHelper.buildCriteriaItemFilter(ci, filter, params, values);

			ci = criteria.getDescription();
			if (ci != null)
				QueryHelper.buildCriteriaItemFilter(ci, filter, params, values);

			ci = criteria.getType();
			if (ci != null)
				QueryHelper.buildCriteriaItemFilter(ci, filter, params, values);

			ci = criteria.getStartDate();
			if (ci != null)
				QueryHelper.buildCriteriaItemFilter(ci, filter, params, values);

			ci = criteria.getEndDate();
			if (ci != null)
				QueryHelper.buildCriteriaItemFilter(ci, filter, params, values);

			ci = criteria.getResource();
			if (ci != null) {
				appendFilter(filter);
				// The compared field is chosen from the resource's interface, so each resource
				// type uses its own attribute on the condition class. The connected resource is
				// bound as pResource, and the item's operator picks the comparison.
				Class conInf = typeRegistry.interfaceFor(ci
						.getValue().getClass());
				String field = getResourceAttributeName(conInf);
				filter.append(CriteriaOperator.translateStringMatch(field,
						"pResource", ci.getOperator()));
				params.add("pResource");
				ConsumableResource resource = (ConsumableResource) ci.getValue();
				resource = connect(resource);
				values.add(resource);
			}
		}
		return filter.toString();
	}

	/**
	 * Build a comma separated list of different condition types
	 * 
	 * @return String
	 */
	private String buildConditionTypes() {

		// Joins the ConditionType values in declaration order, separated by ", " and with no
		// trailing separator. For values A, B and C the result is "A, B, C".
		StringBuffer validTypes = new StringBuffer();
		ConditionType[] types = ConditionType.values();
		boolean putComma = false;
		for (ConditionType type : types) {
			if (putComma)
				validTypes.append(", ");
			putComma = true;
			validTypes.append(type);
		}

		return validTypes.toString();
	}

	/**
	 * Add a copy of the condition to every consumable associated resource
	 * which doesn't already have it
	 * 
	 * @param resources
	 *            List of associated resources
	 * @param con
	 *            certain condition to be added to list of resources
	 * @return Collection set of conditions
	 */
	@SuppressWarnings("deprecation")
	private <E extends Condition> Collection<E> addConditionToAssociatedResources(
			List<Persistent> resources, Condition con) throws ValidationException {

		// Cloned once, before the loop. After each copy is persisted, its in-memory validFor is
		// replaced with this clone. Returned copies therefore do not hold the master's TimePeriod
		// instance, though they all share this single clone.
		TimePeriod clonedTp = con.getValidFor().clone();
		ArrayList<E> cList = new ArrayList<E>();

		try {

			Condition condition;
			for (Persistent resource : resources) {
				// Skips resources that are not consumable, and resources that already have a
				// condition with the same reason and start day. Repeating the call therefore adds
				// no second copy to a resource.
				if (isConsumable(resource)) {
					if (doesConditionExist((ConsumableResource) resource, con) == false) {
						condition = makeCondition(getConditionClassFor((Class) resource
								.getClass()));
						condition.setAdminState(con.getAdminState());
						condition.setDescription(con.getDescription());
						// Copies are marked as non-master. Only the conditions passed to
						// createConditions get the master flag.
						condition.setMaster(false);
						condition.setReason(con.getReason());
						condition.setResource((ConsumableResource) resource);
						condition.setType(con.getType());
						condition.setValidFor(con.getValidFor());
						createEntity(condition);
						condition.setValidFor(clonedTp);
						cList.add((E) condition);
					}
				}
			}
		} catch (InstantiationException e) {
			return cList;
		} catch (IllegalAccessException e) {
			return cList;
		} finally {
            RequestPolicyHelper.checkPolicy();
        }
		return cList;

	}

	/**
	 * Loads every condition of the resource's condition class that points at the resource,
	 * whatever its end date. It reports a match when the reason is equal and the start date falls
	 * on the same day. For example, an existing condition with reason R starting at 8 AM matches a
	 * new one with reason R starting at 5 PM on the same day.
	 */
	@SuppressWarnings("unchecked")
	private boolean doesConditionExist(ConsumableResource conRes, Condition con)
			throws ValidationException {
		Finder f = null;

		try {
			// look for conditions on the resource
			// compare them to the given one
			f = PersistenceHelper.makeFinder();
			f.setResultClass(getConditionClassFor(conRes
					.getClass()));
			String attributeName = getResourceAttributeName(typeRegistry
					.interfaceFor(conRes.getClass()));
			// Compares the attribute named for the resource's interface with the bound resource,
			// the same attribute buildFilter uses for a resource criteria item.
			String filter = "o." + attributeName + " = :pResource";
			f.setJPQLFilter(filter);
			f.setParameters(new String[] { "pResource" }, new Object[] { conRes });
			// don't look at end dates
			Collection<? extends Condition> conColl = f.findMatches();
			if (Utils.isEmpty(conColl)) {
				return false;
			} else {
				for (Condition condition : conColl) {
					if (condition.getReason().equals(con.getReason())) {
						if (Utils.equalsIgnoreTime(condition.getValidFor()
								.getStartDate(), con.getValidFor().getStartDate())) {
							return true;
						}
					}
				}
			}
			return false;
		} finally {
			if (f != null)
				f.close();
		}
	}

	/**
	 * Connects every consumable resource before any search. Then, for each one, it asks a new
	 * condition manager's public findConditions for conditions with that resource, the same reason
	 * and the master's start date, all as EQUALS criteria items, and deletes each match. The start
	 * date goes in as a full value here, while doesConditionExist compares only the day.
	 */
	private void deleteConditionFromAssociatedResources(
			List<Persistent> resources, Condition con)
			throws ValidationException {
		ConditionManager cMgr;
		Collection<? extends Condition> consumers;
		List<ConsumableResource> consumRes = new ArrayList<ConsumableResource>();
		for (Persistent resource : resources) {
			if (isConsumable(resource)) {
				resource = resource.connect();
				consumRes.add((ConsumableResource) resource);
			}
		}
		for (ConsumableResource resource : consumRes) {
			cMgr = PersistenceHelper.makeConditionManager();

			ConditionSearchCriteria conditionSearchCriteria = cMgr
					.makeConditionSearchCriteria();
			CriteriaItem cItem = conditionSearchCriteria.makeCriteriaItem();
			cItem.setValue(resource);
			cItem.setOperator(CriteriaOperator.EQUALS);
			conditionSearchCriteria.setResource(cItem);
			cItem = conditionSearchCriteria.makeCriteriaItem();
			cItem.setValue(con.getReason());
			cItem.setOperator(CriteriaOperator.EQUALS);
			conditionSearchCriteria.setReason(cItem);
			cItem = conditionSearchCriteria.makeCriteriaItem();
			cItem.setValue(con.getValidFor().getStartDate());
			cItem.setOperator(CriteriaOperator.EQUALS);
			conditionSearchCriteria.setStartDate(cItem);

			// Because the resource is set, findConditions runs a single query against that
			// resource's condition class.
			consumers = cMgr.findConditions(conditionSearchCriteria);
			for (Condition consumer : consumers) {
				deleteEntity(consumer);
			}
		}
	}

	/**
	 * Set on the criteria the range to fetch from the condition type table
	 * which holds the given position
	 */
	private void setCurrentRange(ConditionSearchCriteria criteria,
			Collection<? extends Condition> results, long from, long fetchCount) {
		long currentFrom;
		long currentTo;
		Collection<Long> valueColl = resourceConditionCountMap.values();
		// needToFetch is the number of rows still missing from the requested page. For example,
		// fetchCount 4 with one row already held gives 3.
		long needToFetch = fetchCount - results.size();

		long tempCount = 0;
		currentFrom = 0;
		currentTo = 0;

		Iterator<Long> vIte = valueColl.iterator();

		// Walks the per-class counts in map order until it reaches the class that contains
		// position from, turning from into an offset within that class. Rows before that class
		// build up in tempCount.
		while (true) {
			Long count = vIte.next();
			long currentTotalCount = tempCount + count;
			if (currentTotalCount <= from) {
				tempCount = currentTotalCount;
			} else {
				currentFrom = from - tempCount;

				// Example with counts A=3 and B=5, from 3 and needToFetch 3. A ends at 3, which is
				// not past 3, so tempCount becomes 3. B ends at 8, so currentFrom is 0. Since 8 >=
				// 3 and 0 + 3 fits within 5, the range becomes 0 to 3.
				if (currentTotalCount >= needToFetch) {
					if ((currentFrom + needToFetch) <= count)
						currentTo = currentFrom + needToFetch;
					else
						currentTo = needToFetch;
				} else {
					// When the running total is still below needToFetch, the end is just the
					// offset plus the rows still needed.
					currentTo = currentFrom + needToFetch;
				}
				break;
			}
		}
		criteria.setRange(currentFrom, currentTo);
	}

	/**
	 * Returns the first class, in count-map order, whose cumulative count is greater than from, so
	 * from is a zero-based position across all classes. With counts A=3 and B=5, positions 0 to 2
	 * give A, positions 3 to 7 give B, and 8 or more give null. values() and keySet() of the same
	 * TreeMap iterate in the same order, which keeps each count paired with its class.
	 */
	private Class getCurrentConditionClass(long from) {
		Collection<Long> valueColl = resourceConditionCountMap.values();
		Collection<Class> keysColl = new ArrayList<Class>(
				resourceConditionCountMap.keySet());
		long currentPosition = 0;
		Iterator<Long> vIte = valueColl.iterator();
		Iterator<Class> kIte = keysColl.iterator();
		while (vIte.hasNext()) {
			currentPosition = currentPosition + vIte.next();
			Class currentClass = kIte.next();
			if ((from + 1) <= currentPosition) {
				return currentClass;
			}
		}
		return null;
	}

	/**
	 * Clears the count map and refills it with only the classes that have at least one match,
	 * visiting them in conditionClassMap order. With withinRange set, it stops once the total
	 * reaches the range end plus one. For range 0 to 6 with counts 3 then 5, it stops after the
	 * second class with a total of 8. Any Throwable is logged, and the total gathered so far is
	 * returned.
	 */
	private long findTotalCount(ConditionSearchCriteria criteria, String filter,
			ArrayList<String> params, ArrayList values, boolean withinRange) {
		Long totalCount = 0L;
		this.getResourceConditionCountMap().clear();
		try {
			for (Class condClass : conditionClassMap.values()) {
				Long count = findConditionsCountOfType(filter, criteria, condClass, params,
						values);
				if (count > 0) {
					this.getResourceConditionCountMap().put(condClass, count);
					totalCount = totalCount + count;
					if (withinRange) {
						if (totalCount >= criteria.getRange()[1] + 1)
							break;
					}
				}
			}
		} catch (Throwable t) {
			log.error("", t);
		}
		return totalCount;
	}

	/**
	 * Created on first use and ordered by simple class name, not by the order in which counts are
	 * added. Two classes with the same simple name compare as equal and share one entry.
	 */
	private Map getResourceConditionCountMap() {
		if (resourceConditionCountMap == null) {
			resourceConditionCountMap = new TreeMap<Class, Long>(new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					Class a = (Class) o1;
					Class b = (Class) o2;
					return a.getSimpleName().compareTo(b.getSimpleName());
				}
			});
		}
		return resourceConditionCountMap;
	}

    //*****************************************************************************************************************************************
    // AOP Generated Methods
    //*****************************************************************************************************************************************

    /*
     * Body of createConditions
     */
    private static final Collection createConditionsBody(ConditionManagerImpl manager,
        Collection conditions, JoinPoint point) {
        // Holds each master condition in input order, followed by the copies made on its
        // associated resources.
        List newConditions = new ArrayList();

        try {
            // An empty collection is reported through log.exception with an
            // IllegalArgumentException.
            if (Utils.isEmpty(conditions))
                log.exception("consumer.conditionIsNull", new IllegalArgumentException());
            TimePeriod clonedTp;

            Condition newCon;

            for (Iterator it = conditions.iterator();
                it.hasNext();) {
                Condition con = (Condition) it.next();
                // In the first pass, each condition's resource is refreshed and every condition is
                // validated before anything is created, so one call gathers the errors from all of
                // them.
                if (con != null && con.getResource() != null) {
                    con.setResource(manager.refresh(
                            con.getResource()));
                    // Creating a BLOCKED condition on a telephone number whose isAvailable is not
                    // 0 sets it to 0 through ConsumerUtils. This happens in the first pass, before
                    // the error check below.
                    if (ConditionType.BLOCKED.equals(con.getType()) &&
                            ((con.getResource() instanceof TelephoneNumberDAO) &&
                            ((TelephoneNumberDAO) con.getResource()).getIsAvailable() != 0)) {
                        manager.connect(con.getResource());
                        ConsumerUtils util = new ConsumerUtils();
                        util.updateResourceIsAvailableStatus(con.getResource(), 0);
                    }
                }

                // The boolean result is not used. The hasErrors check after the loop decides
                // whether anything is created.
                manager.validateCreateCondition(con);
            }

            // Returning here means that when any condition failed validation, none in the
            // collection is persisted.
            if (FeedbackProviderImpl.hasErrors())
                return null;

            for (Iterator it = conditions.iterator();
                it.hasNext();) {
                Condition con = (Condition) it.next();
                // The period is cloned before createEntity and set on the returned entity, so the
                // entity's in-memory validFor is a separate instance from the condition passed in.
                clonedTp = con.getValidFor().clone();

                con.setMaster(true);
                newCon = manager.createEntity(con);
                newCon.setValidFor(clonedTp);
                newConditions.add(newCon);

                if (con.getResource() != null) {
                    // Copies are made only when the resource is not new. The list from
                    // getAssociatedEntities is extended in place with the mapped resources before
                    // the copies are made.
                    if (!con.getResource().isNew()) {
                        List relatedResources = manager.getAssociatedEntities(con.getResource());
                        relatedResources.addAll(ConsumerUtils.getMappedResources(
                                con.getResource()));

                        if (!Utils.isEmpty(relatedResources)) {
                            Collection associatedList = manager.addConditionToAssociatedResources(relatedResources,
                                    newCon);

                            if (!Utils.isEmpty(associatedList))
                                newConditions.addAll(associatedList);
                        }

                        manager.makeDirty(con.getResource());
                    }
                }
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return newConditions;
    }

    /*
     * The Advice method (proxy for createConditions around advice)
     */
    private static final Object createConditionsAdvice(ConditionManagerImpl manager,
        Collection conditions, JoinPoint joinPoint, GlobalRuleExtension aspect,
        AroundClosure closure, JoinPoint adviceJoinPoint,
        JoinPoint.StaticPart enclosingStaticPart) {
        // Decides how the rule sets and the body combine. If the mediator cannot be configured or
        // is not valid, the body runs alone. Otherwise BEFORE rules run and then the body, or
        // doProceed when the join point is not a method execution. INSTEAD rules replace the
        // result with the context's return value, and AFTER rules see the result and may change
        // it.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;

        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            // A failure while configuring is logged as a warning and the body still runs, so a
            // rule-configuration problem does not stop the operation.
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                          .warn(ex.getMessage(), null);

            result = createConditionsBody(manager, conditions, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);

            return result;
        }

        if (!mediator.isValid()) {
            // Mediator not valid: run the body directly.
            result = createConditionsBody(manager, conditions, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);

            return result;
        }

        // Execute before rules
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            // BEFORE rules run ahead of the body, and their effects are in place when the body
            // starts.
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Proceed with the original body
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = createConditionsBody(manager, conditions, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        // Execute instead rules
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            // When BEFORE rules already ran the body, the INSTEAD return value still replaces that
            // body's result.
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        // Execute after rules
        if (mediator.hasAfterExtensionPointRuleSet()) {
            // needToProceed stays true only when neither BEFORE nor INSTEAD rules ran. The body
            // therefore runs at most once per call.
            if (needToProceed) {
                result = createConditionsBody(manager, conditions, joinPoint);
            }

            // AFTER rules get the current result through the context, and whatever return value
            // they leave becomes the method's result.
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }

        LogUtil.logAfter(adviceJoinPoint);

        return result;
    }

    /*
     * Body of deleteConditions
     */
    private static final void deleteConditionsBody(ConditionManagerImpl manager,
        Collection conditions, JoinPoint point) {
        // The first pass connects and validates every condition. Only if no error was logged does
        // the second pass delete the copies on associated and mapped resources, then the
        // originals.
        try {
            if (Utils.isEmpty(conditions))
                log.exception("consumer.conditionIsNull", new IllegalArgumentException());
            boolean canChangeIsAvailable = false;
            ArrayList attachedConditions = new ArrayList();
            Condition con;
            ConsumableResource conResource;

            for (Iterator it = conditions.iterator();
                it.hasNext();) {
                // The connected instance, not the one passed in, is the one validated and later
                // deleted.
                con = (Condition) ((Condition) it.next()).connect();
                attachedConditions.add(con);

                manager.validateDeleteCondition(con);
            }

            if (FeedbackProviderImpl.hasErrors())
                return;

            for (Iterator it = attachedConditions.iterator();
                it.hasNext();) {
                con = (Condition) it.next();

                if (con.getResource() != null) {
                    conResource = con.getResource();

                    List relatedResources = manager.getAssociatedEntities(conResource);
                    relatedResources.addAll(ConsumerUtils.getMappedResources(
                            conResource));

                    if (!Utils.isEmpty(relatedResources))
                        manager.deleteConditionFromAssociatedResources(relatedResources,
                            con);
                }
            }

            // Only the first condition's resource is taken for the availability update below.
            ConsumableResource resource = ((Condition) attachedConditions.get(0)).getResource();
            // The whole list is deleted and flushed before the resource is refreshed, so the
            // refresh reads the state after the deletion.
            manager.deleteEntity(attachedConditions);
            manager.flushTransaction();

            // The resource's availability is recalculated from its remaining conditions only when
            // it has no current assignment.
            if ((resource != null) && (resource.getCurrentAssignment() == null)) {
                manager.connect(resource);
                manager.refresh(resource);

                ConsumerUtils util = new ConsumerUtils();
                util.updateResourceIsAvailableStatusBasedOnConditions(resource,
                    "FROM_DEL_CONDITION");
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /*
     * The Advice method (proxy for deleteConditions around advice)
     */
    private static final Object deleteConditionsAdvice(ConditionManagerImpl manager,
        Collection conditions, JoinPoint joinPoint, GlobalRuleExtension aspect,
        AroundClosure closure, JoinPoint adviceJoinPoint,
        JoinPoint.StaticPart enclosingStaticPart) {
        // Follows the same rule sequence as createConditionsAdvice. The body returns nothing, so
        // the result is null unless INSTEAD or AFTER rules leave a value in the context.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;

        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                          .warn(ex.getMessage(), null);

            deleteConditionsBody(manager, conditions, joinPoint);

            result = null;
            LogUtil.logAfter(adviceJoinPoint);

            return result;
        }

        if (!mediator.isValid()) {
            // Mediator not valid: run the body directly.
            deleteConditionsBody(manager, conditions, joinPoint);

            result = null;
            LogUtil.logAfter(adviceJoinPoint);

            return result;
        }

        // Execute before rules
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Proceed with the original body
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                deleteConditionsBody(manager, conditions, joinPoint);
                result = null;
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        // Execute instead rules
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        // Execute after rules
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                deleteConditionsBody(manager, conditions, joinPoint);
                result = null;
            }

            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }

        LogUtil.logAfter(adviceJoinPoint);

        return result;
    }

    /*
     * Body of updateConditions
     */
    private static final Collection updateConditionsBody(ConditionManagerImpl manager,
        Collection conditions, JoinPoint point) {
        // Each condition that passes validateCondition is updated. Its resource's availability
        // status is then recalculated from its conditions, and the resource is attached again.
        List updatedConditions = new ArrayList();

        try {
            if (Utils.isEmpty(conditions))
                log.exception("consumer.conditionIsNull", new IllegalArgumentException());

            for (Iterator it = conditions.iterator();
                it.hasNext();) {
                Condition con = (Condition) it.next();

                // A condition that fails validation is skipped, and the loop still goes on to
                // update the conditions after it.
                if (manager.validateCondition(con)) {
                    updatedConditions.add(manager.updateEntity(con));

                    ConsumerUtils util = new ConsumerUtils();
                    manager.connect(con.getResource());
                    util.updateResourceIsAvailableStatusBasedOnConditions(con.getResource(),
                        "");
                    manager.attach(con.getResource());
                }
            }

            // If any error was logged, the caller gets null rather than the partial list.
            if (FeedbackProviderImpl.hasErrors())
                updatedConditions = null;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }

        return updatedConditions;
    }

    /*
     * The Advice method (proxy for updateConditions around advice)
     */
    private static final Object updateConditionsAdvice(ConditionManagerImpl manager,
        Collection conditions, JoinPoint joinPoint, GlobalRuleExtension aspect,
        AroundClosure closure, JoinPoint adviceJoinPoint,
        JoinPoint.StaticPart enclosingStaticPart) {
        // Follows the same rule sequence as createConditionsAdvice, wrapping updateConditionsBody
        // and returning its collection or the value left by rules.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;

        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                          .warn(ex.getMessage(), null);

            result = updateConditionsBody(manager, conditions, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);

            return result;
        }

        if (!mediator.isValid()) {
            // Mediator not valid: run the body directly.
            result = updateConditionsBody(manager, conditions, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);

            return result;
        }

        // Execute before rules
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Proceed with the original body
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = updateConditionsBody(manager, conditions, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }

            needToProceed = false;
        }

        // Execute instead rules
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }

        // Execute after rules
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = updateConditionsBody(manager, conditions, joinPoint);
            }

            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }

        LogUtil.logAfter(adviceJoinPoint);

        return result;
    }

    /**
     * Builds one method-execution static part for each advised public method. Each comes from a
     * signature string naming the method, its Collection parameter, its ValidationException and
     * its return type.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ConditionManagerImpl.java",
                ConditionManagerImpl.class);
        createConditionsJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("1-createConditions-oracle.communications.inventory.api.consumer.impl.ConditionManagerImpl-java.util.Collection:-conditions:-oracle.communications.inventory.api.exception.ValidationException:-java.util.Collection-"),
                206);
        deleteConditionsJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("1-deleteConditions-oracle.communications.inventory.api.consumer.impl.ConditionManagerImpl-java.util.Collection:-conditions:-oracle.communications.inventory.api.exception.ValidationException:-void-"),
                398);
        updateConditionsJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("1-updateConditions-oracle.communications.inventory.api.consumer.impl.ConditionManagerImpl-java.util.Collection:-conditions:-oracle.communications.inventory.api.exception.ValidationException:-java.util.Collection-"),
                490);
    }
}
