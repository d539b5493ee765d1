package oracle.communications.inventory.api.consumer.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ServerEnvironmentException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 *	This class will delete reservations, if valid.
 *	<ul>
 *	<li> If the given reservation has resources that have relationships then the reservations of the
 *		 related resources with the same reservation number are deleted as well. </li>
 *	</ul> 
 */

public class ReservationDeleter extends ReservationBase {

	/**
	 * Read once when the instance is built, so a later change of log level is not seen by this
	 * instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	/** Delete the given reservations.
	*
	*	@param reservations 	A list of reservation or subtype object, must be active (not deleted) from persistence.
	* 
	*	@throws ValidationException
	*		ValidationException is thrown if any error occurs during the reservation.
	*
	*/
	public void deleteReservation(Collection<? extends Reservation> reservations) throws ValidationException {

		//  Check for registered policies.  
		try {
			// An empty collection deletes nothing, but the finally block still runs the policy
			// check.
			if (Utils.isEmpty(reservations))
				return;
			
			deleteReservationCommon(reservations);
		} finally {
			// Runs on every exit path, including the early return and any exception.
			RequestPolicyHelper.checkPolicy();
		}
	}

	/** Delete the given reservations after validating the redeemer.
	*
	*	@param reservations 	A list of reservation or subtype object, must be active (not deleted) from persistence.
	*	@param redeemer			User ID of redeemer e.g., order ID
	*	@param redeemerType		Redeemer type, see oracle.communications.inventory.api.entity.ReservedForType.
	* 
	*	@throws ValidationException
	*		ValidationException is thrown if any error occurs during the reservation.
	*
	*/
	public void deleteReservation(Collection<? extends Reservation> reservations, String redeemer,
			ReservedForType redeemerType) throws ValidationException {

		//  Check for registered policies.  
		try {
			if (Utils.isEmpty(reservations))	return;

			//	Validation
			validateRedeemer(reservations, redeemer, redeemerType);
			// Redeemer mismatches are recorded as feedback, not thrown, so this check is what
			// keeps the whole batch from being deleted once an error exists.
			if (FeedbackProviderImpl.hasErrors()) return;

			deleteReservationCommon(reservations);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * DeleteReservation based on Reservation Number
	 *  
	 * @param reservationNumber 
	 * 			The reservation number to delete.
	 * @param type 
	 * 			The reservation type.
	 * 
	 * @param redeemer
	 * 			The redeemer to match.
	 * @param redeemerType
	 * 			The redeemerType to match.
	 * 
	 * @throws ValidationException 
	 * 			Thrown when a validation fails.
	 */
	public void deleteReservation(long reservationNumber, ReservationType type, String redeemer,
			ReservedForType redeemerType) throws ValidationException {

		// Declared outside the try so the finally block can close it; it stays null if makeFinder
		// throws.
		Finder finder = null;

		//  Check for registered policies.  
		try {
			finder = PersistenceHelper.makeFinder();
			//Build the criteria		
			ReservationSearchCriteria criteria = PersistenceHelper.makeReservationManager()
					.makeReservationSearchCriteria();
			CriteriaItem resNumber = criteria.makeCriteriaItem();
			resNumber.setValue(reservationNumber);
			resNumber.setOperator(CriteriaOperator.EQUALS);
			criteria.setReservationNumber(resNumber);
			//Set reservation type if type is not null
			if (type != null) {
				CriteriaItem resType = criteria.makeCriteriaItem();
				resType.setValue(type);
				resType.setOperator(CriteriaOperator.EQUALS);
				criteria.setReservationType(resType);
			}
			Collection<? extends Reservation> result = PersistenceHelper.makeReservationManager().findReservations(
					criteria);
			// No match deletes nothing and records no error.
			if (result.size() > 0) {
				// check redeemer, if one is given
				if (!Utils.isEmpty(redeemer))
					validateRedeemer(result, redeemer, redeemerType);
				if (!FeedbackProviderImpl.hasErrors())
					deleteReservation(result);
			}
		} finally {
			if (finder != null) {
				finder.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Convenience method to only deleteReservation which are ShortTerm types
	 * 
	 * @param reservationNumber 
	 * 			The reservation number to delete.
	 * 
	 * @throws ValidationException 
	 * 			Thrown when a validation fails.
	 */
	public void deleteShortTermReservation(long reservationNumber) throws ValidationException {
		//  Check for registered policies.  
		try {
			// Passes no redeemer, so only the number and the short-term type decide what is
			// deleted.
			deleteReservation(reservationNumber, ReservationType.SHORTTERM, null, null);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Skips reservations that are already deleted, have no resource, or fail to connect. For the
	 * rest, it updates resource availability and removes the same-numbered reservations of related
	 * resources. The reservations themselves are deleted together only after the loop.
	 */
	private void deleteReservationCommon(Collection<? extends Reservation> reservations) throws ValidationException {
		Collection<Reservation> myDeleteList = new ArrayList<Reservation>();
		int loop = 1;
		for (Reservation reservation : reservations) {
			if(!reservation.isDeleted() && reservation.getResource() != null) {
				try {
					connect(reservation);
				} catch (IllegalArgumentException iae) {
					continue; // Reservation unavailable, no further validation checks necessary
				}
				ConsumableResource conResource = reservation.getResource();
				connect(conResource);
				// Update the resource availability flag
				ConsumerUtils util = new ConsumerUtils();
				// Availability is recomputed while the reservation still exists; its own deletion
				// happens after the loop.
				util.updateResourceIsAvailableStatusBasedOnConditions (conResource,"FROM_DEL_RESERVATION");
				attach(conResource);
				List<Persistent> relatedResources = getAssociatedEntities(conResource);
				// Adds to the list returned by getAssociatedEntities, so that list must be
				// modifiable.
				relatedResources.addAll(ConsumerUtils.getMappedResources(conResource));
				if(!Utils.isEmpty(relatedResources)) {
					deleteAssociatedResourcesResv(relatedResources, reservation);
				}
				myDeleteList.add(reservation);
			}
				
			// The counter includes skipped entries, so a flush follows input 500, 1000 and so on,
			// whether or not those entries were processed.
			if(loop % 500 == 0){
				this.flushTransaction();
				if(this.debugEnabled){
					log.debug("", "Flush Delete Reservation ["+loop+"]");
				}
			}
			loop ++;
		}	
		// The periodic flushes above run before these deletions, which are written by the final
		// flush.
		deleteEntity(myDeleteList);
		this.flushTransaction();
	}

	/** Delete expired reservations
	 * 
	 * @param newTransaction
	 * 			Whether the deletion runs in its own transaction.
	 * @return
	 * 			The number of expired reservations found for deletion.
	 * @throws ServerEnvironmentException  
	 * 			Thrown when the cleanup fails.
	 */
	public int expireReservation (boolean newTransaction) throws ServerEnvironmentException, ValidationException {

		// Counts the expired reservations found, including any that deleteReservationCommon later
		// skips.
		int result = 0;
		Finder finder = null;
		UserTransaction ut = null;
		UserEnvironment env = null;
		Collection<Reservation> candidates = new ArrayList<Reservation>();
		try {
			// Only with newTransaction does this method own the transaction and user environment;
			// otherwise it runs in the caller's.
			if (newTransaction) {
				env = Utils.startUserEnvironment();
				ut = PersistenceHelper.makePersistenceManager().getTransaction();
				ut.begin();
			}
			// The limit applies per reservation class. For example, 3 distinct classes with the
			// default 1000 can yield up to 3000 candidates.
			int deleteBatchSize = SystemConfig.getInstance().getIntProperty(
					"deleteReservation.batchSize", 1000);
			finder = PersistenceHelper.makeFinder();	
			Map<Class,Class>	reservationClasses = getAllReservationClasses();
			Collection<Class>	resourceClasses=reservationClasses.keySet();
			Collection<String> processedReservationClazzSet= new HashSet<String>();
			for (Class resourceClass : resourceClasses) {
				Class reservationClass = reservationClasses.get(resourceClass);
				// Add reservationClass only if it doesnt exist already 
				if (processedReservationClazzSet.add(reservationClass.getSimpleName())) {
					finder.setResultClass(reservationClass);
					// Strictly earlier than now; a reservation expiring exactly at the query time
					// is kept.
					finder.setJPQLFilter("o.expiry < :pCurrentDate");
					// Only the first batch per class is taken; the remaining expired reservations
					// are left for later runs.
					finder.setRange((long) 0, deleteBatchSize);
					finder.setParameters(new String[] { "pCurrentDate" }, new Object[] { new Date() });
					candidates.addAll(finder.findMatches());
				}
			}
			// All reservation classes are processed, so the set is cleared and set to null.
			processedReservationClazzSet.clear();
			processedReservationClazzSet = null;
			deleteReservation(candidates);
			if (newTransaction) { 
				ut.commit();
			}
			// Set only after deletion and commit succeed; a failure throws instead of returning a
			// count.
			result=candidates.size();
		} catch (Exception e) {
			log.error("consumer.failedToCleanupExpiredReservations",e);
			// A failing rollback is ignored so that the original error is the one rethrown.
			try {
				if (newTransaction) {
					ut.rollback();
				}
			} catch (Exception ex) {
			}
			// Every failure, including ValidationException, leaves as ServerEnvironmentException
			// carrying only the message.
			throw new ServerEnvironmentException(e.getLocalizedMessage());
		} finally {
			if (finder != null) {
				finder.close();
			}
			if (env != null) {
				Utils.endUserEnvironment(env);
			}
		}
		return result;
		
	}


	/*	Deletes the reservations of the related resources that carry the same reservation number
	* 	as the reservation being deleted.
	* 
	* 	@param 	resources Collection of associated resources mapped to a resource.
	* 	@param resv Reservation being deleted
	*
	*	@throws ValidationException - When the reservation search fails
	*/
	public void deleteAssociatedResourcesResv(List<Persistent> resources, Reservation resv) throws ValidationException {

		try {	
			// Non-consumable related entities are ignored.
			List<ConsumableResource> consumRes = new ArrayList<ConsumableResource>();
			for (Persistent resource : resources) {
				if (isConsumable(resource)) consumRes.add((ConsumableResource)resource);
			}
			for (ConsumableResource resource : consumRes) {
				ReservationManager rMgr = PersistenceHelper.makeReservationManager();
				ReservationSearchCriteria reservationSearchCriteria = rMgr.makeReservationSearchCriteria();
				CriteriaItem cItem = reservationSearchCriteria.makeCriteriaItem();
				cItem.setOperator(CriteriaOperator.EQUALS);
				cItem.setValue(resource);
				reservationSearchCriteria.setResource(cItem);
				Collection<? extends Reservation> consumers = rMgr.findReservations(reservationSearchCriteria);
				for (Consumer consumer : (Collection<Consumer>) (Collection) consumers) {
					boolean found = false;
					// At most one reservation per related resource is deleted: the first one
					// carrying the same reservation number.
					if (((Reservation) consumer).getReservationNumber() == resv.getReservationNumber()) {
						// The loop breaks right after this removal, so iteration never continues
						// over the changed collection.
						consumers.remove((Reservation) consumer);
						deleteEntity(((Reservation) consumer));
						found = true;
					}
					if (found) {
						break;
					}
				}

			}
		} finally {
			//  Check for registered policies.  
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Delete reservation according to Resource.
	 * 
	 * @param reservationNumber 
	 * 			The reservation number to delete.
	 * 
	 * @throws ValidationException 
	 * 			Thrown when a validation fails.
	 */
	public void unreserveResource(long reservationNumber) throws ValidationException {
		try {
			// No type and no redeemer: every reservation with this number is deleted.
			deleteReservation(reservationNumber, null, null, null);				
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Delete reservation according to Resource.
	 * 
	 * @param reservationNumber 
	 * 			The reservation number to delete.
	 * 
	 * @param redeemer
	 * 			The redeemer to match.
	 * @param redeemerType
	 * 			The redeemerType to match.
	 * 
	 * @throws ValidationException 
	 * 			Thrown when a validation fails.
	 */
	public void unreserveResource(long reservationNumber, String redeemer,
			ReservedForType redeemerType) throws ValidationException {

		try {
			deleteReservation(reservationNumber, null, redeemer, redeemerType);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 *  Delete reservation according to Resource.
	 * 
	 *  @param resources 
	 * 			A collection of resource to unreserve.
	 * 
	 * @throws ValidationException 
	 * 			Thrown when a validation fails.
	 */
	public void unreserveResource(Collection<? extends ConsumableResource> resources)
			throws ValidationException {

		try {
			// Null input yields null here, and the emptiness check skips deletion.
			ArrayList<Reservation> candidates = unreserveResourceCommon(resources);
			if (!Utils.isEmpty(candidates))
				deleteReservation(candidates);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 *  Delete reservation according to Resource.
	 * 
	 *  @param resources 
	 * 			A collection of resource to unreserve.
	 * @param redeemer
	 * 			The redeemer to match.
	 * @param redeemerType
	 * 			The redeemerType to match.
	 * 
	 * @throws ValidationException 
	 * 			Thrown when a validation fails.
	 */
	public void unreserveResource(Collection<? extends ConsumableResource> resources,
			String redeemer, ReservedForType redeemerType)
					throws ValidationException {

		try {
			ArrayList<Reservation> candidates = unreserveResourceCommon(resources);
			if (!Utils.isEmpty(candidates))
				deleteReservation(candidates, redeemer, redeemerType);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}


	/**
	 * Collects every reservation of each resource. A failed search is logged and that resource is
	 * skipped. The warning compares reservation and resource counts: 3 resources, with one holding
	 * 2 reservations and one holding none, give 3 candidates and no warning.
	 */
	private ArrayList<Reservation> unreserveResourceCommon(Collection<? extends ConsumableResource> resources) {
		if (resources == null)
			return null;
		ArrayList<Reservation> candidates = new ArrayList<Reservation>();

		ReservationManager rMgr = PersistenceHelper.makeReservationManager();
		for (ConsumableResource resource : resources) {
			ReservationSearchCriteria reservationSearchCriteria = rMgr.makeReservationSearchCriteria();
			CriteriaItem cItem = reservationSearchCriteria.makeCriteriaItem();
			cItem.setOperator(CriteriaOperator.EQUALS);
			cItem.setValue(resource);
			reservationSearchCriteria.setResource(cItem);
			Collection<? extends Reservation> consumers = null;
			try {
				consumers = rMgr.findReservations(reservationSearchCriteria);
			} catch (ValidationException vex) {
				log.error("",vex);
			}
			if (!Utils.isEmpty(consumers))
				candidates.addAll(consumers);
		}
		if (Utils.isEmpty(candidates) || candidates.size() < resources.size()){
			log.warn("consumer.noReservationMatchTN");
		}
		return candidates;
	}

}
