/*
 * Manages reservations: it builds reservation entities, hands create, update, extend, delete and
 * unreserve work to three per-instance helpers, searches reservations, and expires them when a
 * cleanup timer fires. Reservations are stored in one entity class per resource type. A search
 * therefore either queries a single class, or counts every candidate class and then pages through
 * them in simple-name order. For that paging, findTotalCount fills a per-instance count map that
 * getCurrentReservationClass and setCurrentRange then read, so it must run first. Ten public
 * methods go through advice methods that ask a rule mediator for BEFORE, INSTEAD and AFTER rule
 * sets around a body method; the rest call their helper directly. Most entry points end with
 * RequestPolicyHelper.checkPolicy in a finally block, so the check runs on success and on failure
 * alike.
 */
package oracle.communications.inventory.api.consumer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ServerEnvironmentException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.timer.InventoryTimer;
import oracle.communications.inventory.api.framework.timer.TimerListener;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ReservationManagerImpl extends ConsumerManagerImpl
implements TimerListener, ReservationManager{
	
	/**
	 * The logger category comes from the ReservationManager interface rather than from this
	 * implementation class.
	 */
	protected static Log log = LogFactory.getLog(ReservationManager.class);
	/**
	 * Read once per instance at construction, so a log level changed later does not change what
	 * timerExpired logs through this instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	/**
	 * The deleter, creator and updater are created in the constructor and do the persistence work;
	 * every delete, reserve, extend and update path in this class ends in one of them.
	 */
	private ReservationDeleter rd = null;
	private ReservationCreator rc = null;
	private ReservationUpdater rUp = null;
	
	/**
	 * Reservation classes keyed by upper-case resource type. Used by
	 * findTotalCount when no resource types are given in the criteria.
	 */
	private static Map<String,Class> reservationClassMap = null;
    
	static{
		// initJoinPoints runs first so the static join point fields are set before any instance
		// can reach an advised method.
		initJoinPoints();
        // A TreeMap keeps the upper-case type keys sorted, so findTotalCount, which walks values()
        // when no classes are given, visits reservation classes in alphabetical order of resource
        // type.
        reservationClassMap = new TreeMap<String,Class>();
        TypeRegistry registry = PersistenceHelper.getTypeRegistry();
        Collection<Class> allClasses = registry.getConsumerMap().keySet();
        for (Class resClass : allClasses) {
        	// The consumer data attribute serves as the resource type name; the exclusions below
        	// compare it ignoring case.
        	String resourceType = ((ConsumerData)registry.getConsumerMap().get(resClass)).getAttribute();
        	
        	// Pipes and geographic entities are left out of the map.
        	if(resourceType.equalsIgnoreCase("pipe") ||
        			resourceType.equalsIgnoreCase("geographicAddress") ||
        			resourceType.equalsIgnoreCase("geographicAddressRange") ||
        			resourceType.equalsIgnoreCase("geographicLocation") ||
        			resourceType.equalsIgnoreCase("geographicSite")){
        		// Types skipped here never enter a count that falls back to this map, so a search
        		// without resource types does not count their reservations.
        		continue;
        	}
        	
        	Class reservationClass = ((ConsumerData)registry.getConsumerMap().get(resClass))
        			.getReservationClass();
        	// Keys are upper-cased, so two types that differ only by case share one key, and the
        	// one met later in the registry's key set replaces the earlier.
        	reservationClassMap.put(resourceType.toUpperCase(),reservationClass);
        }
	}
	/**
	 * Each manager owns its own helper objects; none of them is shared across instances.
	 */
	public ReservationManagerImpl(){
        rd = new ReservationDeleter();
        rc = new ReservationCreator();
        rUp = new ReservationUpdater();
    }

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#makeReservation(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	public <E extends Reservation> E makeReservation(Class<E> reservationClass)  {
        // Unlike most methods here, this one neither runs RequestPolicyHelper.checkPolicy nor goes
        // through rule advice; makeEntity is inherited.
        return makeEntity(reservationClass);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#makeReservation(oracle.communications.inventory.api.entity.common.ConsumableResource)
	 */
	@SuppressWarnings("unchecked")
	public <E extends Reservation> E makeReservation(ConsumableResource conRes) throws ValidationException
	{
		try {
			// A null resource yields null rather than an exception, and the finally block still
			// runs the policy check.
			if (conRes == null){
				return null;
			}
			else{
		        // getReservationClassFor picks the class from the resource's runtime class. The
		        // unchecked cast trusts the caller's E to match that class, so a mismatch only
		        // shows up where the caller uses the result.
		        return  (E) makeEntity(getReservationClassFor(conRes.getClass()));
			}
		}finally {
			// Because this runs in finally, the policy check happens after a normal return and
			// after a thrown exception alike.
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#getReservationClass(oracle.communications.inventory.api.entity.common.ConsumableResource)
	 */
	@SuppressWarnings("unchecked")
	public <E extends Reservation> Class<E> getReservationClass(ConsumableResource conRes) throws ValidationException
	{
		try {
			if (conRes == null){
				return null;
			}
			else{
				// Same lookup as makeReservation, but it returns the class without creating an
				// entity.
				return (Class<E>) getReservationClassFor(conRes.getClass());
			}
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#updateReservation(oracle.communications.inventory.api.entity.common.Reservation)
	 */
	public void updateReservation(Reservation reservation) throws ValidationException
	{
		// Each public method hands its arguments to its advice method together with the static
		// join point built for it in initJoinPoints. The JoinPoint field used here must match that
		// method's signature.
		JoinPoint point = Factory.makeJP(updateReservationReservationJoinPoint, this, this, reservation);
		// The closure argument is null: the advice never proceeds through it and calls
		// updateReservationBody directly instead, so the body runs inside this same call.
		updateReservationAdvice(this, reservation, point, GlobalRuleExtensionImpl.aspectOf(), null, point,
				updateReservationReservationJoinPoint);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#updateReservation(java.util.Collection)
	 */
	public void updateReservation(Collection<? extends Reservation> reservations) throws ValidationException
	{
		// Uses the collection join point, whose signature names java.util.Collection, so the
		// mediator is configured for this overload and not for the single-reservation one.
		JoinPoint point = Factory.makeJP(updateReservationCollectionJoinPoint, this, this, reservations);
		updateReservationAdvice(this, reservations, point, GlobalRuleExtensionImpl.aspectOf(), null, point,
				updateReservationCollectionJoinPoint);
	}
	
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#deleteReservation(java.util.Collection)
	 */
	public void deleteReservation(Collection<? extends Reservation> reservations)
			throws ValidationException {
		try {
			// This overload bypasses the rule mediator and goes straight to the deleter; only the
			// redeemer-aware overload below is advised.
			rd.deleteReservation(reservations);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}

	}
	
    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.consumer.ReservationManager#deleteReservation(java.util.Collection, java.lang.String, oracle.communications.inventory.api.entity.ReservedForType)
     */
    public void deleteReservation(Collection<? extends Reservation> reservations, String redeemer, ReservedForType redeemerType)
            throws ValidationException {
		// The three arguments are packed into an Object[] because AspectJ's Factory.makeJP has
		// direct overloads for at most two arguments.
		JoinPoint point = Factory.makeJP(deleteReservationJoinPoint, this, this,
				new Object[] { reservations, redeemer, redeemerType });
		deleteReservationAdvice(this, reservations, redeemer, redeemerType, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, deleteReservationJoinPoint);
    }

	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#reserveResource(oracle.communications.inventory.api.entity.ServiceSpecification, java.util.Collection, oracle.communications.inventory.api.entity.common.Reservation)
	 */
	public long reserveResource(ServiceSpecification specification, Collection<? extends ConsumableResource> resources, Reservation reservation) throws ValidationException
	{
		try {
			// Not advised: this specification-aware overload calls the creator directly. The
			// overload without a specification runs through reserveResourceAdvice and passes a
			// null specification.
			return rc.reserveResource(specification, resources, reservation);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#reserveResource(java.util.Collection, oracle.communications.inventory.api.entity.common.Reservation)
	 */
	public long reserveResource(Collection<? extends ConsumableResource> resources,Reservation reservation) throws ValidationException
	{
		// The advice returns an Object, so the creator's long comes back boxed and is unboxed by
		// Conversions.longValue. When an INSTEAD or AFTER rule runs, the number returned is
		// whatever the rule context holds.
		JoinPoint point = Factory.makeJP(reserveResourceJoinPoint, this, this, resources, reservation);
		return Conversions.longValue(reserveResourceAdvice(this, resources, reservation, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, reserveResourceJoinPoint));
	}
	
	
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#setReservationExpiry(java.util.List)
	 */
	public void setReservationExpiry(List<? extends Reservation> reservations) throws ValidationException
	{
		// Advised the same way as updateReservation; the body delegates to the updater's
		// setReservationExpiry.
		JoinPoint point = Factory.makeJP(setReservationExpiryJoinPoint, this, this, reservations);
		setReservationExpiryAdvice(this, reservations, point, GlobalRuleExtensionImpl.aspectOf(), null, point,
				setReservationExpiryJoinPoint);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#makeReservationSearchCriteria()
	 */
    public ReservationSearchCriteria makeReservationSearchCriteria() {
		// Returns a fresh criteria object on each call. findReservations later writes its range,
		// total count and search-results option back into it.
		return  new ReservationSearchCriteriaImpl();
    }
    
    /* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#findReservations(oracle.communications.inventory.api.consumer.ReservationSearchCriteria)
	 */
	@SuppressWarnings("unchecked")
	public Collection<? extends Reservation> findReservations(
			ReservationSearchCriteria criteria) throws ValidationException {

	    // Starts empty and is returned unchanged on the count-only and no-match paths.
	    Collection<Reservation> results = new ArrayList<Reservation>();

		try {
	    // Reservations are stored per reservation class; each class is
	    // queried separately by findReservationOfType().
		StringBuilder filter = null;
		ArrayList<String> params = null;
		ArrayList<Object> values = null;
		long searchLimit = -1;
		SearchResultsOption selectedQueryOption = null;

		// Query Options being checked 
		SearchPolicy policy = criteria.getSearchPolicy();

		// Without a search policy no up-front count is run, and selectedQueryOption stays null.
		if (policy != null)
		{
			selectedQueryOption = policy.getSearchResultsOption();
		} 		

		// check if range set
		if (criteria.getRange() != null)
			searchLimit = criteria.getRange()[1];

		this.typeRegistry.getConsumerMap();
		
		// Build Search based on resouce being set
		params = new ArrayList<String>();
		values = new ArrayList<Object>();
		// Path one: a specific resource is given, so only the reservation class for that
		// resource's class is queried. There is no counting and no paging across classes, and any
		// range on the criteria is applied as given.
		if(criteria.getResource() != null){
			filter = buildFilter(criteria, params, values);
			// The class of the item's value, not of the criteria item itself, decides the
			// reservation class.
			Class resValClass = (Class<Object>)criteria.getResource().getValue().getClass() ;
			Class<Reservation> reservationClass = getReservationClassFor(resValClass);
	        results = findReservationOfType(criteria, filter, reservationClass, params, values);
			return results;
		} 		
		// Build search based on resource type + any other criteria
		if(criteria.getResourceType() != null){
			Class reservationClass = null;
			Class resourceClass = null;
			// Path two: the first consumer class whose simple name equals the resourceType value,
			// ignoring case, supplies the reservation class. For example, a value of "port" would
			// match a class simply named Port.
			CriteriaItem criteriaItem = criteria.getCriteriaItem("resourceType");
			Collection<Class> allClasses = typeRegistry.getConsumerMap().keySet();
			for (Class resClass : allClasses) {
				if(criteriaItem.getValue().toString().equalsIgnoreCase(resClass.getSimpleName())) {
					reservationClass = ((ConsumerData)typeRegistry.getConsumerMap().get(resClass))
							.getReservationClass();
					resourceClass = resClass;
					break;
				}
			}	
			// Build filter from all criteria
			filter = buildFilter(criteria, params , values);
	    	// Like path one, this queries a single class and returns without counting.
	    	results = findReservationOfType(criteria, filter, reservationClass, params, values);
			return results;
		} 

		Collection<Class> resvClasses = null;
		// Path three: with explicit resource types, only their reservation classes are counted;
		// otherwise findTotalCount falls back to every class in reservationClassMap.
		if (!Utils.isEmpty(criteria.getResourceTypes())){
			resvClasses = new ArrayList<Class>(criteria.getResourceTypes().size());
			for (Class resourceClass: criteria.getResourceTypes()){
				resvClasses.add(getReservationClassFor(resourceClass));
			}
			// Sorting by simple name makes findTotalCount visit classes in the same order the
			// count map iterates them. When the paging count stops early, the counted classes
			// therefore form a leading run of that order, and paging sees no gap.
			Collections.sort((List<Class>)resvClasses, new Comparator() {
				public int compare(Object o1, Object o2) {
					Class a = (Class) o1;
					Class b = (Class) o2;
					return a.getSimpleName().compareTo(b.getSimpleName());
				}
			});	
		}
		// Build filter from all criteria
		filter = buildFilter(criteria, params, values);

		// determine the query needed based on current query selected value
		boolean isTotalCountRequired = false;
		long totalCount = 0;


        // Only COUNT and COUNT_AND_RESULTS trigger the up-front count; RESULTS, or no policy at
        // all, skips it.
        if (selectedQueryOption != null)
        {
        	if ((SearchResultsOption.COUNT.equals(selectedQueryOption)) ||
        		(SearchResultsOption.COUNT_AND_RESULTS.equals(selectedQueryOption)))
        	{
        		// Need to execute the total count
        		isTotalCountRequired = true;
        	}
        }
       
      // Determine if count required for response and if we should do a query
		if (isTotalCountRequired){

			// This count visits every candidate class without stopping early. The total is stored
			// on the criteria, which must therefore be an InventorySearchCriteria or the cast
			// fails.
			totalCount = findTotalCount(criteria, filter, params, values, resvClasses, false);
			((InventorySearchCriteria)criteria).setTotalCount(totalCount);
			
			// If only the count is requested or nothing matches, return the empty results
			if (SearchResultsOption.COUNT.equals(selectedQueryOption) || totalCount == 0 )
			{
				// For COUNT the caller gets an empty collection and reads the number from the
				// criteria's total count.
				return results;
			} 
		}	

		// Set range if null
		if (criteria.getRange() == null)
			criteria.setRange(0, MAX_RESERVATION_SEARCH_RESULT);
		
		// When the caller gave no range, the criteria is changed in place to 0..500 before these
		// values are read. setCurrentRange later overwrites the range for each class it queries,
		// so after the call the criteria holds the last per-class window, not the caller's range.
		long fromRange = criteria.getRange()[0];
		long toRange = criteria.getRange()[1];

		// A second count that stops once the running sum passes the range end; it also rebuilds
		// the count map the paging helpers read. With the default 0..500 range it stops as soon as
		// the sum reaches 501, so a class visited after that point is absent from the map.
		totalCount = findTotalCount(criteria, filter, params, values, resvClasses, true);	
		
		// If no results found with current criteria then return them, no point in running further query
		if (totalCount == 0){
			// A total of zero means no candidate class had a match, so no fetch query runs.
			return results;
		}
		
    	// Only results are needed from here on
		if (criteria.getSearchPolicy() != null)
		{
			// The caller's policy object is switched to RESULTS, so the per-class fetches that
			// follow run with RESULTS selected rather than a counting option.
			criteria.getSearchPolicy().setSearchResultsOption(SearchResultsOption.RESULTS);
		}
 		
		// Query each reservation class in turn until the range is filled
		while ((results.size() <= (toRange - fromRange) && (results.size() != (totalCount - fromRange)))){
			// Each pass fetches from the class that holds global position fromRange plus the rows
			// already gathered. The loop ends once more than toRange minus fromRange rows are in
			// hand, or once every counted row after fromRange is. With counts A=3 and B=5 and
			// range 0..4, the first pass picks A at position 0; if A returns its 3 rows, the
			// second pass picks B at position 3.
			Class resourceClass = getCurrentReservationClass(fromRange + results.size());
			// Rewrites the criteria range as a window local to that class, so the next query skips
			// the rows that belong to earlier classes.
			setCurrentRange(criteria, results, fromRange + results.size(), toRange - fromRange);

			Collection currentResults = null;
			// The class comes from the count map, so a class whose count was zero is never queried
			// here.
			currentResults = findReservationOfType(criteria, filter, resourceClass, params, values);
		    results.addAll(currentResults);
		}
			
	    return results;
		}finally {
			// The policy check runs whichever way the method leaves, including the early returns
			// of paths one and two.
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	
	/**
	 * Runs one JPQL query against a single reservation class, applies the criteria range through
	 * QueryHelper.buildRange, and opens and closes its own finder.
	 */
	private <E extends Reservation>
	Collection<E> findReservationOfType(ReservationSearchCriteria criteria,
			StringBuilder filter, Class<E> reservationClass, 
			ArrayList<String> params, ArrayList<Object> values)
			throws ValidationException
	{
		Finder finder = null;
		Collection<E> results = new ArrayList<E>();


		try {
			finder = PersistenceHelper.makeFinder();

			// The result class decides which reservation entity is searched; the filter text
			// refers to it through the alias o.
			finder.setResultClass(reservationClass);

    		// Without a reservation number criterion, only numbered reservations are matched
	        if (criteria.getReservationNumber() == null ||
	        	!criteria.getReservationNumber().isValueSet()){        
			      // The clause goes into the caller's builder itself, not a copy, joined with AND
			      // when text already precedes it. Results are then sorted by reservation number,
			      // ascending.
			      if (filter.length() > 0)
			        filter.append(" AND ");
			      filter.append("o.reservationNumber IS NOT NULL ");

			      finder.addAscendingOrdering(new String[] { "reservationNumber" });
	        }          
	        
	        // Reads whatever range is currently on the criteria. In the paging loop, that is the
	        // per-class window set by setCurrentRange.
	        QueryHelper.buildRange(criteria, finder);
			if (filter != null){
				finder.setJPQLFilter(filter.toString());
				// Names and values are passed as two arrays whose positions must match;
				// buildFilter keeps them aligned by adding to both lists in step.
				finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
			}
			// findMatches is inherited and also receives the criteria. Its rows are copied into a
			// new list before the finder is closed.
			results.addAll((Collection<E>) findMatches((InventoryFinder) finder, criteria));
			} finally {
				if (finder != null){
					// Closing in finally releases the finder even when the query throws.
					finder.close();
				}	
		}

		return results;
	}

	/**
	 * Counts the rows of one reservation class for the given filter; findTotalCount calls it once
	 * per candidate class.
	 */
	private  <E extends Reservation>
	Long findReservationCountOfType(ReservationSearchCriteria criteria,
			StringBuilder filter,
			Class<E> reservationClass, ArrayList<String> params,
			ArrayList<Object> values)
			throws ValidationException
	{
		InventoryFinder finder = null;
		Long count = (long) 0;

		try {
        // Each count gets its own finder, which is closed in the finally block below whether or
        // not the count succeeds.
        finder = (InventoryFinder) PersistenceHelper.makeFinder();
		finder.setResultClass(reservationClass);
        	
		if (filter != null){
			finder.setJPQLFilter(filter.toString());
			finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
		}
        	
        	String globalTextSearch = criteria.getGlobalSearchCriteria();
        	// A non-blank global search text goes to the finder's text-aware count; blank or null
        	// text uses the plain count.
        	if (Utils.isBlank(globalTextSearch))
        	{
        		count = finder.findTotalCounts();
        	} else
        	{
        		count = finder.findTotalCounts(globalTextSearch);
        	}

        	return count;
		} finally {
			if (finder != null){
		       	finder.close();
			}
		}
	}

	/**
	 * Builds the JPQL condition text shared by the count and fetch queries. Each named parameter
	 * goes into params and its value into values at the same index.
	 */
	private StringBuilder buildFilter(ReservationSearchCriteria criteria,
			ArrayList<String> params, ArrayList<Object> values) throws ValidationException {
		
		// A new builder per call, so each search starts from empty text; callers pass it on to the
		// count and fetch helpers.
		StringBuilder filter = new StringBuilder();
		CriteriaItem item = null;
		
		if(criteria != null){
			// Each criteria item is handed to QueryHelper, which adds its own clause and
			// parameters. The call order here fixes the order of clauses and parameters.
			QueryHelper.buildCriteriaItemFilter(criteria.getReservationNumber(),filter,params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getReservationType(),filter,params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getReservedForType(),filter,params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getReservedFor(),filter,params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getCreatedUser(),filter,params, values);
			
			// For a resource criterion, appendFilter runs before the match text. The attribute
			// name is taken from the interface the registry gives for the value's class, and the
			// criteria operator shapes the comparison against :pResource.
			item = criteria.getResource();
			if(item != null){
				appendFilter(filter);
				filter.append(CriteriaOperator
						.translateStringMatch(
								getResourceAttributeName(typeRegistry.interfaceFor((Class<ConsumableResource>) item.getValue().getClass())),
								"pResource",
								item.getOperator()));
				// The name and the value are added one right after the other to keep the two lists
				// index-aligned.
				params.add("pResource");
				ConsumableResource resource = (ConsumableResource) item.getValue();
				// The value is connected first, and the connected object, not the caller's
				// instance, is bound to pResource.
				resource = (ConsumableResource) resource.connect();
				values.add(resource);
			}
			// With criteria present, the expiry clause is always added, so only reservations whose
			// expiry is at or after now can match. A null criteria returns an empty builder and
			// adds no parameters.
			if (filter.length() > 0)
				filter.append(" AND ");
			
			filter.append("o.expiry >= :pCurrentDate ");
	      	params.add("pCurrentDate");
	      	// The current time is taken once per filter build, so the count and the fetches that
	      	// reuse this filter all compare against the same instant.
	      	values.add(new Date());
			
		}
		// The caller owns the returned builder; the fetch helper may append to it later.
		return filter;		
	}
	
	
	
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#extendReservation(oracle.communications.inventory.api.entity.ServiceSpecification, java.util.List)
	 */
	public void extendReservation(ServiceSpecification spec, List<? extends Reservation> reservations) throws ValidationException
	{
		try {
			// Not advised: no extension rules run for this overload; it only delegates and then
			// checks policy.
			rUp.extendReservation(spec, reservations);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#extendReservation(oracle.communications.inventory.api.entity.ServiceSpecification, java.util.List, java.lang.String, oracle.communications.inventory.api.entity.ReservedForType)
	 */
	public void extendReservation(ServiceSpecification spec, List<? extends Reservation> reservations, String redeemer, ReservedForType redeemerType) throws ValidationException
	{
		try {
			// Not advised, even though it takes redeemer details; the advised redeemer overload is
			// the one without a specification.
			rUp.extendReservation(spec, reservations, redeemer, redeemerType);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#extendReservation(java.util.List)
	 */
	public void extendReservation(List<? extends Reservation> reservations) throws ValidationException
	{
		try{
			// Passes a null specification, as extendReservationBody does for the advised redeemer
			// overload.
			rUp.extendReservation(null, reservations);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#extendReservation(java.util.List, java.lang.String, oracle.communications.inventory.api.entity.ReservedForType)
	 */
	public void extendReservation(List<? extends Reservation> reservations, String redeemer, ReservedForType redeemerType) throws ValidationException
	{
		// Only this redeemer-aware overload without a specification goes through the rule
		// mediator.
		JoinPoint point = Factory.makeJP(extendReservationJoinPoint, this, this,
				new Object[] { reservations, redeemer, redeemerType });
		extendReservationAdvice(this, reservations, redeemer, redeemerType, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, extendReservationJoinPoint);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#deleteShortTermReservation(long)
	 */
	public void deleteShortTermReservation(long reservationNumber) throws ValidationException
	{
		try {
			// Not advised; the deleter does the work and the policy check follows in finally.
			rd.deleteShortTermReservation(reservationNumber);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#unreserveResource(long)
	 */
	public void unreserveResource(long reservationNumber) throws ValidationException
	{
		try {
			// Calls the deleter's unreserveResource, whereas the redeemer-aware overload below
			// reaches the deleter's deleteReservation through its body.
			rd.unreserveResource(reservationNumber);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#unreserveResource(long, java.lang.String, oracle.communications.inventory.api.entity.ReservedForType)
	 */
	public void unreserveResource(long reservationNumber, String redeemer, ReservedForType redeemerType)
			throws ValidationException
	{
		// The primitive reservation number is boxed with Conversions.longObject because the join
		// point stores arguments as objects; the body still receives the primitive.
		JoinPoint point = Factory.makeJP(unreserveResourceLongJoinPoint, this, this,
				new Object[] { Conversions.longObject(reservationNumber), redeemer, redeemerType });
		unreserveResourceAdvice(this, reservationNumber, redeemer, redeemerType, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, unreserveResourceLongJoinPoint);
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#unreserveResource(java.util.Collection)
	 */
	public void unreserveResource(Collection<? extends ConsumableResource> resources)
			throws ValidationException {
		try {
			// Not advised: a collection of resources is unreserved directly, with no redemption or
			// redeemer checks.
			rd.unreserveResource(resources);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#unreserveResource(java.util.Collection, java.lang.String, oracle.communications.inventory.api.entity.ReservedForType)
	 */
	public void unreserveResource(Collection<? extends ConsumableResource> resources,
			String redeemer, ReservedForType redeemerType)
			throws ValidationException {
		try {
			// Not advised; the redeemer details go straight to the deleter.
			rd.unreserveResource(resources, redeemer, redeemerType);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}

	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#unreserveResource(oracle.communications.inventory.api.entity.common.EntityConsumer, java.util.Collection, java.lang.String, oracle.communications.inventory.api.entity.ReservedForType)
	 */
	public void unreserveResource(EntityConsumer consumer, Collection<? extends ConsumableResource> resources,
	          String redeemer, ReservedForType redeemerType)
			throws ValidationException {
		// Advised. Its body first checks for unexpired reservations and, when no redeemer is
		// given, asks checkRedeemer about each resource before unreserving.
		JoinPoint point = Factory.makeJP(unreserveResourceEntityConsumerJoinPoint, this, this,
				new Object[] { consumer, resources, redeemer, redeemerType });
		unreserveResourceAdvice(this, consumer, resources, redeemer, redeemerType, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, unreserveResourceEntityConsumerJoinPoint);
	}

	/**
	 * Expires outdated reservations in a new transaction when the cleanup
	 * timer fires.
	 */
	public void timerExpired(InventoryTimer timer) {
		if (debugEnabled){
			log.debug("", "Cleanup reservation timer expired.");
		}

		// expireReservation(true) runs through the rule advice like any other caller's call. Any
		// exception is caught and not logged, so the timer callback never throws.
		try {
			// The expired count is logged only when debug was enabled at construction.
			int result = expireReservation(true);
			if(debugEnabled)
				log.debug("", "Expired " + result + " reservations.");
		} catch (Exception e) {
			// Cleanup failures are ignored here
		}
	}	
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#expireReservation(boolean)
	 */
	public int expireReservation(boolean newTransaction) throws ServerEnvironmentException, ValidationException {
		// The flag is boxed with Conversions.booleanObject for the join point, and the advice's
		// boxed int is unboxed on return.
		JoinPoint point = Factory.makeJP(expireReservationJoinPoint, this, this, Conversions.booleanObject(newTransaction));
		return Conversions.intValue(expireReservationAdvice(this, newTransaction, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, expireReservationJoinPoint));
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#addResourceToReservation(oracle.communications.inventory.api.entity.ServiceSpecification, java.util.Collection, oracle.communications.inventory.api.entity.common.Reservation)
	 */
	public void addResourceToReservation(ServiceSpecification specification, Collection<? extends ConsumableResource> resources, Reservation reservation) throws ValidationException
	{
		try {
			// Not advised; the overload below passes a null specification to the same creator
			// call.
			rc.addResourceToReservation(specification,resources, reservation);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
 	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#addResourceToReservation(java.util.Collection, oracle.communications.inventory.api.entity.common.Reservation)
	 */
	public void addResourceToReservation(Collection<? extends ConsumableResource> resources, Reservation reservation) throws ValidationException
	{
		try{
			rc.addResourceToReservation(null,resources,reservation);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
 	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#checkRedeemer(oracle.communications.inventory.api.entity.common.EntityConsumer, oracle.communications.inventory.api.entity.common.ConsumableResource)
	 */
	public boolean checkRedeemer(EntityConsumer entityConsumer, ConsumableResource consumableResource){
		// The answer goes through checkRedeemerAdvice, so extension rules can supply it; without
		// rules, the body's answer is used.
		JoinPoint point = Factory.makeJP(checkRedeemerJoinPoint, this, this, entityConsumer, consumableResource);
		return Conversions.booleanValue(checkRedeemerAdvice(this, entityConsumer, consumableResource, point,
				GlobalRuleExtensionImpl.aspectOf(), null, point, checkRedeemerJoinPoint));
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.consumer.ReservationManager#checkReservationRedemption(java.util.Collection)
	 */
	public boolean checkReservationRedemption(Collection<? extends ConsumableResource> resources) throws Exception{
		Finder finder = null;
		try{
			// One finder serves every resource; its result class, filter and parameters are reset
			// on each pass.
			finder = PersistenceHelper.makeFinder();
			// Inherited lookup from resource entity type to reservation class, consulted per
			// resource below.
			Map<Class, Class> reservationClasses = getAllReservationClasses();
			Class<Reservation> reservationClass;
			Collection results = new ArrayList();

			for (ConsumableResource resource : resources){
				reservationClass = reservationClasses.get(resource.getEntityType());
				finder.setResultClass(reservationClass);			
				resource = connect(resource);   //Turn the resource object in cache to managed object in terms of persistence 
				// Matches reservations whose expiry is strictly after now and whose resource
				// attribute equals the connected resource.
				finder.setJPQLFilter("o.expiry > :pCurrentDate"
									+ " AND "
									+ CriteriaOperator.translateStringMatch(getResourceAttributeName(resource.getEntityType()), "pResource",CriteriaOperator.EQUALS));
				// The current time is taken anew for each resource, and the parameter order
				// matches the two names listed.
				finder.setParameters(new String[] {"pCurrentDate", "pResource"},
													new Object[] {new Date(), resource});
				// Results accumulate across resources, so once any resource has a match the size
				// test is true and the method returns at once.
				results.addAll(finder.findMatches());
				if(results.size() > 0)
					return true;
			}
		}
		finally{
			if (finder != null)
				finder.close();
		}
		// Reached only when no resource matched, including when the collection is empty.
		return false;
	}

	/**
	 * Sums the per-class counts for the filter and records every positive count in
	 * resourceResvCountMap. The paging helpers read only that map, so this must run before them.
	 * With no classes given, it counts every class in reservationClassMap, in upper-case
	 * resource-type order. Any Throwable is logged and passed on to the caller.
	 */
	private long findTotalCount(ReservationSearchCriteria criteria,
			StringBuilder filter, ArrayList<String> params,
			ArrayList<Object> values, Collection<Class> resvClasses, boolean withinRange) {
		Long totalCount = (long) 0;

		try {
			
		// Clearing first keeps counts from an earlier search out of the map, since the map lives
		// on the instance.
		getResourceResvCountMap().clear();
		if (Utils.isEmpty(resvClasses)){
			// The fallback visits reservationClassMap values in upper-case resource-type order.
			resvClasses = reservationClassMap.values();
		}
		for (Class resvClass : resvClasses) {
			// Each class costs one count query, and every class uses the same filter and
			// parameters.
			Long count  = findReservationCountOfType(criteria, filter, resvClass, params, values);
			// Classes without matches stay out of the map, so the paging helpers never choose an
			// empty class.
			if (count <= 0) continue;

			getResourceResvCountMap().put(resvClass, count);
			
			totalCount += count;
			
			// Early stop for the paging count. With range 0..9 and class counts 6 then 7, the sum
			// reaches 13, which is at least 10, after the second class, and no later class is
			// counted. The returned total can therefore exceed the rows the range asks for.
			if (withinRange && totalCount >= criteria.getRange()[1]+1){
				break;
			} 
		}
		} catch (Throwable t) {
			// The error is logged here and then rethrown unchanged, whether checked or not.
			log.error("", t);
			throw rethrow(t);
		}
		return totalCount;
	} 	
	
	
	 /**
	  * Upper bound of the default range findReservations sets when the caller gave none.
	  */
	 private static final int MAX_RESERVATION_SEARCH_RESULT = 500;
	/**
	 * Per-instance map from reservation class to positive match count for the current search.
	 * findTotalCount writes it; the two paging helpers read the field directly, so they need
	 * findTotalCount to have created it.
	 */
	private Map<Class, Long> resourceResvCountMap = null;

	private Map<Class, Long> getResourceResvCountMap(){
		if(resourceResvCountMap == null){
			// Ordered by simple name, the same order findReservations sorts explicit classes into.
			// The iteration order of keys and values is what maps a global row position to a
			// class.
			resourceResvCountMap = new TreeMap<Class, Long>(new Comparator() {
				public int compare(Object o1, Object o2) {
					Class a = (Class) o1;
					Class b = (Class) o2;
					return a.getSimpleName().compareTo(b.getSimpleName());
				}
			});
		}
		return resourceResvCountMap;
	}
	
	/**
	 * Walks the running sum of counts and returns the first class whose cumulative count reaches
	 * from + 1. With counts A=3 and B=5, from=2 gives A, from=3 gives B, and from=8 or more gives
	 * null.
	 */
	private Class getCurrentReservationClass(long from){
		Collection<Long> valueColl = resourceResvCountMap.values();
		// The keys are copied to a list and walked in step with the values iterator; both follow
		// the same TreeMap order.
		Collection<Class> keysColl = new ArrayList<Class>(resourceResvCountMap.keySet());


		long currentPosition = 0;
		Iterator<Long> vIte = valueColl.iterator();
		Iterator<Class> kIte = keysColl.iterator();
		while(vIte.hasNext()){
			currentPosition += vIte.next().longValue();
			Class currentClass = kIte.next();
			// The test uses from + 1 because from is a zero-based position while the sums are
			// counts.
			if(from+1 <= currentPosition){
				return currentClass;
			}
		}
		return null;
	}
	/**
	 * Turns the global position from into an offset inside the class that holds it, and sets the
	 * criteria range to that offset plus the rows still needed. from must be below the summed
	 * counts, or the iterator runs out and throws NoSuchElementException.
	 */
	private void setCurrentRange(ReservationSearchCriteria criteria, Collection<? extends Reservation> results, long from, long fetchCount){
		Collection<Long> valueColl = resourceResvCountMap.values();
		
		// fetchCount is the width toRange minus fromRange passed in by findReservations;
		// subtracting the rows already gathered gives what remains.
		long needToFetch = fetchCount - results.size();

		
		long tempCount = 0;
		long currentFrom = 0;
		long currentTo = 0;
		Iterator<Long> vIte = valueColl.iterator();
		while(true){
			Long count = (vIte.next()).longValue();
			long currentTotalCount = tempCount + count;
			
			// tempCount is the sum of all earlier classes; the first class whose running sum
			// passes from is the one holding that position.
			if(currentTotalCount > from){
				// With A=3 and B=5, from=3 skips A, because its sum of 3 is not above 3, and lands
				// in B with currentFrom 0.
				currentFrom = from - tempCount;
				
				// With A=3, B=5, from=0, nothing gathered and fetchCount 4, A's sum of 3 is below
				// 4, so this test fails and the range becomes 0..4 on A.
				if(currentTotalCount >= needToFetch){
					if(needToFetch <= count){
						// With from=3, three rows gathered and fetchCount 4, needToFetch is 1; B's
						// sum of 8 covers it and 1 fits within B's count of 5, so the range
						// becomes 0..1 on B.
						currentTo = currentFrom + needToFetch;
					}
					else{
						// When the running sum covers the need but the need exceeds this class's
						// own count, the end is the raw need without adding currentFrom. Counts
						// A=2 and B=3, from=2, nothing gathered and fetchCount 4 give range 0..4
						// on B.
						currentTo = needToFetch;
					}
				}
				else{
					currentTo = currentFrom + needToFetch;
				}
				// This overwrites the caller's criteria range; findReservationOfType reads it next
				// through QueryHelper.buildRange.
				criteria.setRange(currentFrom, currentTo);
				return;
			}
			tempCount = currentTotalCount;
		}
	}

	/**
	 * Static join point descriptions, one per advised public method. Each names the method, its
	 * declaring class, its parameter types and names, its declared exceptions and its return type,
	 * and the advice passes the matching one to configureMediator.
	 */
	private static JoinPoint.StaticPart updateReservationReservationJoinPoint;
	private static JoinPoint.StaticPart updateReservationCollectionJoinPoint;
	private static JoinPoint.StaticPart deleteReservationJoinPoint;
	private static JoinPoint.StaticPart reserveResourceJoinPoint;
	private static JoinPoint.StaticPart setReservationExpiryJoinPoint;
	private static JoinPoint.StaticPart extendReservationJoinPoint;
	private static JoinPoint.StaticPart unreserveResourceLongJoinPoint;
	private static JoinPoint.StaticPart unreserveResourceEntityConsumerJoinPoint;
	private static JoinPoint.StaticPart expireReservationJoinPoint;
	private static JoinPoint.StaticPart checkRedeemerJoinPoint;

	/**
	 * Builds every static part as a METHOD_EXECUTION join point. That is why each advice takes the
	 * branch that calls its body directly after a BEFORE rule.
	 */
	private static  void initJoinPoints() {
		Factory factory = new Factory("ReservationManagerImpl.java",
				ReservationManagerImpl.class);
		// The parameter type and name strings are colon-separated lists that must match the
		// overload's real signature. Here they tell the single-reservation updateReservation apart
		// from the collection overload.
		updateReservationReservationJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"updateReservation",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"oracle.communications.inventory.api.entity.common.Reservation:",
								"reservation:",
								"oracle.communications.inventory.api.exception.ValidationException:",
								"void"), 195);
		updateReservationCollectionJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"updateReservation",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"java.util.Collection:",
								"reservations:",
								"oracle.communications.inventory.api.exception.ValidationException:",
								"void"), 210);
		deleteReservationJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"deleteReservation",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"java.util.Collection:java.lang.String:oracle.communications.inventory.api.entity.ReservedForType:",
								"reservations:redeemer:redeemerType:",
								"oracle.communications.inventory.api.exception.ValidationException:",
								"void"), 244);
		reserveResourceJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"reserveResource",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"java.util.Collection:oracle.communications.inventory.api.entity.common.Reservation:",
								"resources:reservation:",
								"oracle.communications.inventory.api.exception.ValidationException:",
								"long"), 282);
		setReservationExpiryJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"setReservationExpiry",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"java.util.List:",
								"reservations:",
								"oracle.communications.inventory.api.exception.ValidationException:",
								"void"), 298);
		extendReservationJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"extendReservation",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"java.util.List:java.lang.String:oracle.communications.inventory.api.entity.ReservedForType:",
								"reservations:redeemer:redeemerType:",
								"oracle.communications.inventory.api.exception.ValidationException:",
								"void"), 619);
		unreserveResourceLongJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"unreserveResource",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"long:java.lang.String:oracle.communications.inventory.api.entity.ReservedForType:",
								"reservationNumber:redeemer:redeemerType:",
								"oracle.communications.inventory.api.exception.ValidationException:",
								"void"), 670);
		unreserveResourceEntityConsumerJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"unreserveResource",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"oracle.communications.inventory.api.entity.common.EntityConsumer:java.util.Collection:java.lang.String:oracle.communications.inventory.api.entity.ReservedForType:",
								"consumer:resources:redeemer:redeemerType:",
								"oracle.communications.inventory.api.exception.ValidationException:",
								"void"), 722);
		expireReservationJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"expireReservation",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"boolean:",
								"newTransaction:",
								"oracle.communications.inventory.api.exception.ServerEnvironmentException:oracle.communications.inventory.api.exception.ValidationException:",
								"int"), 778);
		checkRedeemerJoinPoint = factory
				.makeSJP(
						JoinPoint.METHOD_EXECUTION,
						factory.makeMethodSig(
								"1",
								"checkRedeemer",
								"oracle.communications.inventory.api.consumer.impl.ReservationManagerImpl",
								"oracle.communications.inventory.api.entity.common.EntityConsumer:oracle.communications.inventory.api.entity.common.ConsumableResource:",
								"entityConsumer:consumableResource:",
								"",
								"boolean"), 826);
	}

	/**
	 * Body shared by every path of the single-reservation advice: it runs the updater, then the
	 * policy check.
	 */
	private static final void updateReservationBody(
			final ReservationManagerImpl manager,
			Reservation reservation,
			final JoinPoint joinPoint) {
		try {
			manager.rUp.updateReservation(reservation);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Around-style dispatch for updateReservation; every other advice method in this class follows
	 * the same steps with its own body. result starts as null, and needToProceed records whether
	 * the body or an INSTEAD rule has already stood in for the method.
	 */
	private static final Object updateReservationAdvice(
			final ReservationManagerImpl manager,
			Reservation reservation,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			// If logging or mediator setup throws an Exception, the warning is logged and the
			// plain body runs with no rules, so a rule setup Exception does not stop the update.
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			// Assigning the null closure and then null again leaves result null; for a void method
			// only the body's side effects matter.
			result = closure;
			updateReservationBody(manager, reservation, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// An invalid mediator also makes the body run with no rules applied.
		if (!mediator.isValid()) {
			result = closure;
			updateReservationBody(manager, reservation, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				// After a BEFORE rule, a method-execution join point runs the body here; any other
				// kind proceeds through the rule context instead.
				result = closure;
				updateReservationBody(manager, reservation, joinPoint);
				result = null;
			} else
				result = mediator.getContext().doProceed();
			// Marks the method as done so the AFTER branch does not run the body a second time.
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			// An INSTEAD rule runs even when a BEFORE rule already ran the body, and its context
			// return value replaces the result.
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			// The body runs here only when neither a BEFORE nor an INSTEAD rule set was present.
			// With a valid mediator and no rule set of any kind, none of these branches runs the
			// body.
			if (needToProceed) {
				result = closure;
				updateReservationBody(manager, reservation, joinPoint);
				result = null;
			}
			// The current result is placed in the rule context before the AFTER rule runs, so the
			// rule can read or replace it; whatever the rule leaves becomes the return value.
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	/**
	 * Collection counterpart of the body above; it passes the whole collection to the updater in
	 * one call.
	 */
	private static final void updateReservationBody(
			final ReservationManagerImpl manager,
			Collection reservations,
			final JoinPoint joinPoint) {
		try {
			manager.rUp.updateReservation(reservations);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same dispatch as the single-reservation updateReservationAdvice, configured from the
	 * collection join point.
	 */
	private static final Object updateReservationAdvice(
			final ReservationManagerImpl manager,
			Collection reservations,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			updateReservationBody(manager, reservations, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			updateReservationBody(manager, reservations, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				updateReservationBody(manager, reservations, joinPoint);
				result = null;
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				updateReservationBody(manager, reservations, joinPoint);
				result = null;
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	/**
	 * Runs the deleter's redeemer-aware deleteReservation, then the policy check.
	 */
	private static final void deleteReservationBody(
			final ReservationManagerImpl manager,
			Collection reservations,
			String redeemer,
			ReservedForType redeemerType,
			final JoinPoint joinPoint) {
		try {
			manager.rd.deleteReservation(reservations, redeemer, redeemerType);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same dispatch steps as updateReservationAdvice, with the three delete arguments passed
	 * through to the body on every path.
	 */
	private static final Object deleteReservationAdvice(
			final ReservationManagerImpl manager,
			Collection reservations,
			String redeemer,
			ReservedForType redeemerType,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			deleteReservationBody(manager, reservations, redeemer,
					redeemerType, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			deleteReservationBody(manager, reservations, redeemer,
					redeemerType, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				deleteReservationBody(manager, reservations, redeemer,
						redeemerType, joinPoint);
				result = null;
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				deleteReservationBody(manager, reservations, redeemer,
						redeemerType, joinPoint);
				result = null;
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	/**
	 * Passes a null specification to the creator and returns the creator's long result.
	 */
	private static final long reserveResourceBody(
			final ReservationManagerImpl manager,
			Collection resources,
			Reservation reservation,
			final JoinPoint joinPoint) {
		try {
			return manager.rc.reserveResource(null, resources, reservation);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same steps as updateReservationAdvice, except that the body's long is boxed into result and
	 * returned rather than discarded; the public method unboxes it.
	 */
	private static final Object reserveResourceAdvice(
			final ReservationManagerImpl manager,
			Collection resources,
			Reservation reservation,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			// Even when mediator setup fails, the reservation still runs and its boxed result is
			// returned.
			result = Conversions.longObject(reserveResourceBody(manager,
					resources, reservation, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			result = Conversions.longObject(reserveResourceBody(manager,
					resources, reservation, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				result = Conversions.longObject(reserveResourceBody(manager,
						resources, reservation, joinPoint));
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				result = Conversions.longObject(reserveResourceBody(manager,
						resources, reservation, joinPoint));
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	/**
	 * Runs the updater's setReservationExpiry on the whole list, then the policy check.
	 */
	private static final void setReservationExpiryBody(
			final ReservationManagerImpl manager,
			List reservations,
			final JoinPoint joinPoint) {
		try {
			manager.rUp.setReservationExpiry(reservations);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same dispatch steps as updateReservationAdvice, around setReservationExpiryBody.
	 */
	private static final Object setReservationExpiryAdvice(
			final ReservationManagerImpl manager,
			List reservations,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			setReservationExpiryBody(manager, reservations, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			setReservationExpiryBody(manager, reservations, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				setReservationExpiryBody(manager, reservations,
						joinPoint);
				result = null;
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				setReservationExpiryBody(manager, reservations,
						joinPoint);
				result = null;
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	/**
	 * Passes a null specification to the updater together with the redeemer details.
	 */
	private static final void extendReservationBody(
			final ReservationManagerImpl manager,
			List reservations,
			String redeemer,
			ReservedForType redeemerType,
			final JoinPoint joinPoint) {
		try {
			manager.rUp.extendReservation(null, reservations, redeemer,
					redeemerType);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same dispatch steps as updateReservationAdvice, around extendReservationBody.
	 */
	private static final Object extendReservationAdvice(
			final ReservationManagerImpl manager,
			List reservations,
			String redeemer,
			ReservedForType redeemerType,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			extendReservationBody(manager, reservations, redeemer,
					redeemerType, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			extendReservationBody(manager, reservations, redeemer,
					redeemerType, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				extendReservationBody(manager, reservations, redeemer,
						redeemerType, joinPoint);
				result = null;
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				extendReservationBody(manager, reservations, redeemer,
						redeemerType, joinPoint);
				result = null;
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	/**
	 * Removes by reservation number through the deleter's four-argument deleteReservation, with
	 * null as its second argument.
	 */
	private static final void unreserveResourceBody(
			final ReservationManagerImpl manager,
			long reservationNumber,
			String redeemer,
			ReservedForType redeemerType,
			final JoinPoint joinPoint) {
		try {
			manager.rd.deleteReservation(reservationNumber, null, redeemer, redeemerType);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same dispatch steps as updateReservationAdvice for the reservation-number unreserve.
	 */
	private static final Object unreserveResourceAdvice(
			final ReservationManagerImpl manager,
			long reservationNumber,
			String redeemer,
			ReservedForType redeemerType,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			unreserveResourceBody(manager, reservationNumber,
					redeemer, redeemerType, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			unreserveResourceBody(manager, reservationNumber,
					redeemer, redeemerType, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				unreserveResourceBody(manager, reservationNumber,
						redeemer, redeemerType, joinPoint);
				result = null;
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				unreserveResourceBody(manager, reservationNumber,
						redeemer, redeemerType, joinPoint);
				result = null;
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	/**
	 * Nothing is unreserved unless at least one resource still has an unexpired reservation. Any
	 * Throwable from the checks or the unreserve calls is logged and passed on to the caller.
	 */
	private static final void unreserveResourceBody(
			final ReservationManagerImpl manager,
			EntityConsumer consumer,
			Collection resources,
			String redeemer,
			ReservedForType redeemerType,
			final JoinPoint joinPoint) {
		try {
			// checkReservationRedemption may throw any Exception; the catch below logs it and
			// rethrows it.
			if (manager.checkReservationRedemption(resources)) {
				Iterator iterator = resources.iterator();
				// The index counts up to the collection size while the iterator supplies each
				// element, so both advance once per pass.
				for (int i = 0; i < resources.size(); i++) {
					ConsumableResource resource = (ConsumableResource) iterator
							.next();
					// With no redeemer and no redeemer type, each resource is checked through
					// checkRedeemer, its advice included; when either is given, the checks are
					// skipped.
					if (redeemer == null && redeemerType == null) {
						if (manager.checkRedeemer(consumer, resource)) {
							log.error("consumer.resourceNotMatchReservedFor",new Object[] { resource.getId() });
							// Returns before any unreserve call, so a single resource flagged by
							// checkRedeemer leaves the whole collection reserved; the error key is
							// logged with that resource's id.
							return;
						} else {
							continue;
						}
					} else
						continue;
				}
				// The redeemer details pick the deleter overload: with neither given,
				// unreserveResource(resources) is used; otherwise the three-argument form.
				if (redeemer == null && redeemerType == null)
					manager.rd.unreserveResource(resources);
				else
					manager.rd.unreserveResource(resources, redeemer,
							redeemerType);
			}
		} catch (Throwable t) {
			log.error("", t);
			throw rethrow(t);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same dispatch steps as updateReservationAdvice, around the consumer-aware unreserve body.
	 */
	private static final Object unreserveResourceAdvice(
			final ReservationManagerImpl manager,
			EntityConsumer consumer,
			Collection resources,
			String redeemer,
			ReservedForType redeemerType,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			unreserveResourceBody(manager, consumer, resources,
					redeemer, redeemerType, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			unreserveResourceBody(manager, consumer, resources,
					redeemer, redeemerType, joinPoint);
			result = null;
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				unreserveResourceBody(manager, consumer, resources,
						redeemer, redeemerType, joinPoint);
				result = null;
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				unreserveResourceBody(manager, consumer, resources,
						redeemer, redeemerType, joinPoint);
				result = null;
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	/**
	 * Runs the deleter's expiry with the transaction flag. The inner finally runs the policy check
	 * before the outer catch rethrows, so the check happens even on failure.
	 */
	private static final int expireReservationBody(
			final ReservationManagerImpl manager,
			boolean newTransaction,
			final JoinPoint joinPoint) {
		try {
			try {
				return manager.rd.expireReservation(newTransaction);
			} finally {
				RequestPolicyHelper.checkPolicy();
			}
		} catch (Throwable t) {
			// Checked exceptions from the deleter pass through unchanged, even though this method
			// declares none.
			throw rethrow(t);
		}
	}

	/**
	 * Rethrows the given throwable unchanged, checked or not, without
	 * declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so no runtime check happens and the original object is
		// thrown with its own type. Callers write throw rethrow(t) so the enclosing method needs
		// no return after it.
		throw (T) thrown;
	}

	/**
	 * Same steps as updateReservationAdvice; the body's int count is boxed with
	 * Conversions.intObject and unboxed by expireReservation.
	 */
	private static final Object expireReservationAdvice(
			final ReservationManagerImpl manager,
			boolean newTransaction,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			// Even when mediator setup fails, expiry still runs and its count is returned.
			result = Conversions.intObject(expireReservationBody(manager,
					newTransaction, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			result = Conversions.intObject(expireReservationBody(manager,
					newTransaction, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				result = Conversions
						.intObject(expireReservationBody(manager,
								newTransaction, joinPoint));
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				result = Conversions.intObject(expireReservationBody(manager,
						newTransaction, joinPoint));
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}

	private static final boolean checkRedeemerBody(
			final ReservationManagerImpl manager,
			EntityConsumer entityConsumer, ConsumableResource consumableResource,
			final JoinPoint joinPoint) {
		// The body always answers false, so a true result from checkRedeemer can only come from an
		// INSTEAD or AFTER rule, or from a proceed through the rule context.
		return false;
	}

	/**
	 * Same steps as updateReservationAdvice; the body's boolean is boxed with
	 * Conversions.booleanObject and unboxed by checkRedeemer.
	 */
	private static final Object checkRedeemerAdvice(
			final ReservationManagerImpl manager,
			EntityConsumer entityConsumer, ConsumableResource consumableResource,
			final JoinPoint joinPoint,
			final GlobalRuleExtension aspect,
			final AroundClosure closure,
			final JoinPoint adviceJoinPoint,
			final JoinPoint.StaticPart enclosingStaticPart) {
		Object result = null;
		ExtensionRuleMediator mediator = null;
		boolean needToProceed = true;

		// Create mediator

		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);

			// set up mediator
			mediator = aspect
					.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(
							aspect, adviceJoinPoint,
							enclosingStaticPart);

			// check to see if the method/rule should be bypassed
		} catch (Exception e) {
			GlobalRuleExtension
					.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
					.warn(e.getMessage(), null);
			result = closure;
			// When mediator setup fails, the caller gets the body's false.
			result = Conversions.booleanObject(checkRedeemerBody(manager,
					entityConsumer, consumableResource, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		if (!mediator.isValid()) {
			result = closure;
			result = Conversions.booleanObject(checkRedeemerBody(manager,
					entityConsumer, consumableResource, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}

		// Process the ruleset
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			// run the rule
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);

			// skip the method if the advice is applied to the method itself,
			// otherwise invoke the next advice

			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = closure;
				result = Conversions.booleanObject(checkRedeemerBody(manager,
						entityConsumer, consumableResource, joinPoint));
			} else
				result = mediator.getContext().doProceed();
			needToProceed = false;
		}

		// instead of method
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}

		// after method
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = closure;
				result = Conversions.booleanObject(checkRedeemerBody(manager,
						entityConsumer, consumableResource, joinPoint));
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}

		LogUtil.logAfter(adviceJoinPoint);

		return result;
	}
}
