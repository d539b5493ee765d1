package oracle.communications.inventory.api.consumer.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;

/**
 *	This class is responsible for updating reservations. The properties updated include 
 * 	the expiry date of the reservation and the reservation type.
 * 	<p>
 *  If a reservation is already expired, it will not be updated.
 * 	</p> 
 */
public class ReservationUpdater extends ReservationBase {

	/**
	 * Update reservation with a proposed change, if valid.
	 *
	 * @param reservation 	A reservation object with updated attributes, must be active (not deleted) from persistence. 
	 *
	 * @throws ValidationException
	 * 		ValidationException is thrown if any error occurs during the reservation.
	 *
	 */
	public void updateReservation(Reservation reservation) throws ValidationException {
		if (reservation == null) {
			log.exception("consumer.reservationIsNull", new IllegalArgumentException());
		}
		else {
			// End date is aligned with expiry before validation, so both carry the same value.
			reservation.getValidFor().setEndDate(reservation.getExpiry());
		}

		// The checks short-circuit, so a failing check stops the later ones from running; all
		// three must pass to update.
		if (validateExpiry(reservation) && !isReservationExpired(reservation) && validateTimePeriod(reservation)) {
			updateEntity(reservation);
		}
	}

	/**
	 * Update reservation with a proposed change, if valid.
	 *
	 * @param reservations 	A list of reservation, must be active (not deleted) from persistence.
	 *
	 * @throws ValidationException
	 * 		ValidationException is thrown if any error occurs during the reservation.
	 *
	 */
	public void updateReservation(Collection<? extends Reservation> reservations) throws ValidationException {
		if (reservations == null) {
			log.exception("consumer.reservationIsNull", new IllegalArgumentException());
		}
		// Results are discarded here; only the errors these checks record, tested below, decide
		// the outcome.
		for(Reservation res: reservations){
			res.getValidFor().setEndDate(res.getExpiry());
			validateExpiry(res);
			isReservationExpired(res);
			validateTimePeriod(res);
		}

		// One invalid reservation stops the whole collection from being attached.
		if(! FeedbackProviderImpl.hasErrors()){
			attach(reservations);
		}
	}

	/**
	 *	Extends the given reservations by turning them into long term reservations and
	 *	resetting their expiry.
	 *	
	 *  <p>
	 *	<b>NOTE: </b>  updates reservation objects in place.  For it to be persistent, the caller
	 *	must call FlushTransaction() after invoking this method to write the objects back to the server
	 *	</p>
	 *
	 * @param spec 			The parent specification of the reservations.
	 * @param reservations 	List of reservations to extend, must be active (not deleted) from persistence.
	 * @throws ValidationException 
	 * 		ValidationException is thrown if any error occurs during the reservation.
	 *
	 */
	public void extendReservation(ServiceSpecification spec, List<? extends Reservation> reservations) throws ValidationException {
		
		// Null or empty input is a no-op.
		if ((reservations == null) || (reservations.size() == 0)) return;
		
		Collection<ConsumableResource> resources = new ArrayList<ConsumableResource>();
		
		for (Reservation rsv : reservations) {
			resources.add(rsv.getResource());
			rsv.setReservationType(ReservationType.LONGTERM);
		}
		
		// Runs after every type is set to long term, so each reservation gets a 30-day expiry.
		setReservationExpiry(reservations);
		
		updateReservation(reservations);
	}

	/**
	 *	Update reservation, with a different redeemer. Typically that redeemer value must match the 
	 *	redeemer type given. This method is typically used from within the context of a product
	 *	specification.
	 * 
	 *	<p>
	 *	<b>NOTE: </b>  updates reservation objects in place.  For it to be persistent, the caller
	 *	must call FlushTransaction() after invoking this method to write the objects back to the server
	 *	</p>
	 *
	 *	@param		spec		A specification that has its reservations to be extended
	 *	@param		reservations	List of reservation.
	 *	@param		redeemer	New identifier of redeemer (e.g., order id), required.
	 *	@param		redeemerType	New type of redeemer (e.g., ServiceType or ProductType), required.
	 *
	 *	@throws ValidationException 
	 * 		ValidationException is thrown if any error occurs during the reservation.
	 */
	public void extendReservation(ServiceSpecification spec, List<? extends Reservation> reservations,
			String redeemer, ReservedForType redeemerType) throws ValidationException {

		// Preliminary checks
		if ((reservations == null) || (reservations.size() == 0))	return;
		//Validation
		validateRedeemer(reservations, redeemer, redeemerType);
		// Redeemer errors stop the method before any reservation is changed.
		if (FeedbackProviderImpl.hasErrors())	return;

		Collection<ConsumableResource> resources = new ArrayList<ConsumableResource>();
		ArrayList <Reservation> rList = new ArrayList<Reservation>();
		
		for (Reservation rsv : reservations) {
			// Types are changed in place before the availability check. Later errors stop the
			// attach in updateReservation, but the in-memory change remains.
			rsv.setReservationType(ReservationType.LONGTERM);
			resources.add(rsv.getResource());
			// Only reservations without an expiry get a new one; existing expiries are kept.
			if (rsv.getExpiry() == null) {
				rList.add(rsv);
			}
		}
		
		//Check the availability of the resources for the redeemer
		checkAvailability(resources, Service.class, redeemerType.getValueAsString(), redeemer);
		//Resetting expiry for reservation that didn't have it set already
		if (!Utils.isEmpty(rList)) {
			setReservationExpiry(rList);
		}
		updateReservation(reservations);
	}
	
	/**
	 * This method resets the reservation expiry for a given list of reservations
	 * based on their reservation type.
	 * 
	 * @param reservations  List of reservation, must be active (not deleted) from persistence.
	 * 
	 */
	public void setReservationExpiry(List<? extends Reservation> reservations) {
		
		//TODO: Fetch this from some config file
		int shortTermDurationInMinutes = 10;
		// Fixed durations: 10 minutes for short term, 30 days for long term.
		int longTermDurationInDays = 30;
	
		for (Reservation reservation : reservations) {
			//Reservations without a reservation type are skipped
			if (reservation.getReservationType() == null) {
				// Reservations without a type keep their expiry unchanged.
				continue;
			} else {
				//Logic for short term reservation . If the startdate is set, we have to consider
				//the start date+10minutes else currentdate + 10 mins is the expiry
				GregorianCalendar expiry = new GregorianCalendar();
				// The base is the validFor start date when set, otherwise the moment the calendar
				// was created.
				if(reservation.getValidFor().getStartDate()!=null)
					expiry.setTime(reservation.getValidFor().getStartDate());
				// Example: no start date at 14:05 gives an expiry of 14:15.
				if (reservation.getReservationType().equals(ReservationType.SHORTTERM)) {
					if(!isExpiryTimeSet(expiry)){
						//Copy the current time into expiry
						expiry  = Utils.copyCurrentTime(expiry);
					}
					expiry.add(Calendar.MINUTE, shortTermDurationInMinutes);
					reservation.setExpiry(expiry.getTime());
					reservation.getValidFor().setEndDate(reservation.getExpiry());
				} else if (reservation.getReservationType().equals(ReservationType.LONGTERM)) {
					//Logic for long term reservation
					//If the validfor is set, then we should consider validfor+30days, else currentdate+30days
					expiry.add(Calendar.DAY_OF_MONTH, longTermDurationInDays);
					// Unlike short term, the days are added before the time check. Example: 15
					// January plus 30 days rolls over to 14 February.
					if(!isExpiryTimeSet(expiry)){
						//Copy the current time into expiry
						expiry  = Utils.copyCurrentTime(expiry);
					}
					reservation.setExpiry(expiry.getTime());
					reservation.getValidFor().setEndDate(reservation.getExpiry());
				}
	
				// For short and long term the end date was just set to the expiry, so this only
				// caps the expiry for other types.
				if (reservation.getValidFor().getEndDate() != null) {
					if (reservation.getExpiry().after(reservation.getValidFor().getEndDate())) {
						reservation.setExpiry(reservation.getValidFor().getEndDate());
					}
				}
			}
	
		}
	}

}
