package oracle.communications.inventory.api.consumer.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Shared validation and time adjustments for reservations. Most problems are logged to the
 * feedback and detected afterwards with FeedbackProviderImpl.hasErrors(), rather than thrown.
 */
public abstract class ReservationBase extends ConsumerManagerImpl {

    /**
     * Logs under the ReservationManager category, so messages from every subclass share one
     * logger.
     */
    protected static Log log = LogFactory.getLog(ReservationManager.class);

    /**
     * Validates that the redeemer id and type are given and that they match
     * the ReservedFor and ReservedForType of each Reservation to be redeemed.
     * Mismatches are logged as errors.
     *
     * @param reservations
     * @param redeemer
     * @param redeemerType
     * @return false if the redeemer id or type is missing, true otherwise
     */
    protected boolean validateRedeemer(Collection<? extends Reservation> reservations, String redeemer, ReservedForType redeemerType) {
        if (Utils.isEmpty(redeemer)) {
            log.error("consumer.reservedForIdRequiredToRedeem", new Object[0]);
        }
        if (redeemerType == null || Utils.isEmpty(redeemerType.getValue())) {
            log.error("consumer.reservedForTypeRequiredToRedeem", new Object[0]);
        }
        // A missing id or type stops here, before the loop below dereferences redeemerType.
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }
        // A mismatch is only logged. The return value stays true, so a mismatch shows up only as a
        // feedback error.
        for (Reservation res : reservations) {
            if (res.getReservedFor().equals(redeemer)
                    && res.getReservedForType().getValueAsString().equals(redeemerType.getValueAsString())) {
                continue;
            }
            log.error("consumer.resourceNotMatchReservedFor", new Object[]{res.getResource().getId()});
        }
        return true;

    }

    /**
     * Validates the validFor of the Reservation. Unless the start date is
     * exactly now, the EndDate is replaced with the Reservation expiry.
     *
     * The Reservation Start date must not be before the current date, unless
     * an existing Reservation keeps its stored Start date.
     *
     * @param reservation
     * @return true if valid, false otherwise
     * @throws ValidationException
     */
    protected boolean validateTimePeriod(Reservation reservation) throws ValidationException {
        boolean valid = true;

        /*
         * Unless the Reservation starts exactly now, set the EndDate to the
         * reservation expiry.
         */
        if (!new Date().equals(reservation.getValidFor().getStartDate())) {
            // The comparison is exact to the millisecond against a fresh Date, so the end date is
            // nearly always replaced. A null expiry leaves a null end date, which the call below
            // fills with the maximum date.
            reservation.getValidFor().setEndDate(reservation.getExpiry());
        }
        // Fills a missing start with now and a missing end with the maximum date before the start
        // date is compared below.
        validateTimePeriod(reservation.getValidFor());
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }


        /* validFor validation */
        /*
         * check that if a reservation is pre-existing, the startDate has not
         * been changed to be before current date
         *
         */

        Finder finder = PersistenceHelper.makeFinder();
        try {
            // Looks up the stored copy. Null means the reservation is new.
            Reservation reserve = finder.findNonManagedEntity(reservation);
            if (reserve != null) {
                // An existing reservation may keep a past start date only if it equals the stored one.
                if (Utils.earlierThan(reservation.getValidFor().getStartDate(), new Date())
                        && !Utils.equals(reservation.getValidFor().getStartDate(), reserve.getValidFor().getStartDate())) {
                    log.validationError("consumer.startDateBeforeCurrentDate", new Object[]{reservation.getValidFor().getStartDate()});
                    return false;
                }
            }// it's a new reservation so check that the start date is current or
            // future
            else if (Utils.earlierThan(reservation.getValidFor().getStartDate(), Utils.getCurrentDate())) {
                // A new reservation must start today or later; the creator gives its start the current
                // time of day, so one with no start date starts now.
                log.validationError("consumer.startDateBeforeCurrentDate", new Object[]{reservation.getValidFor().getStartDate()});

                return false;
            }
            return valid;
        } finally {
            finder.close();
        }
    }

    /**
     * Inspects the TimePeriod passed in to validate if the start and end dates
     * are what we expect them to be. If start and end date are empty we set
     * them to current time i.e. now and maximum date respectively
     *
     * @param validFor
     * @throws ValidationException
     */
    @Override
    protected void validateTimePeriod(TimePeriod validFor) throws ValidationException {

        try {
            if (validFor.getStartDate() == null) {
                validFor.setStartDate(new Date());
            }
            if (validFor.getEndDate() == null) {
                validFor.setEndDate(Utils.getMaxDate());
            }
        } finally {
            // Runs in finally so the policy check happens even if a setter throws.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Copies the current time to the expiry time of the given Reservations.
     * Null entries are skipped.
     *
     * @param reservations
     */
    protected void copyCurrentTimeToExpiry(List<? extends Reservation> reservations) {

        for (Reservation reservation : reservations) {
            if (reservation == null) {
                continue;
            }
            GregorianCalendar expiryGC = new GregorianCalendar();
            expiryGC.setTime(reservation.getExpiry());
            // Keeps the date of each expiry and takes the time of day from now.
            expiryGC = Utils.copyCurrentTime(expiryGC);
            reservation.setExpiry(expiryGC.getTime());
        }
    }

    /**
     * Copies the current time to the start date of the Reservation's validFor.
     *
     * @param reservation
     */
    protected void copyCurrentTimeToStart(Reservation reservation) {
        if (reservation != null) {
            GregorianCalendar startGC = new GregorianCalendar();
            startGC.setTime(reservation.getValidFor().getStartDate());
            startGC = Utils.copyCurrentTime(startGC);
            reservation.getValidFor().setStartDate(startGC.getTime());
        }
    }

    /**
     * Checks to see if the time portion of the time given is 12AM
     *
     * @param expiry
     * @return true if the time given has some time portion other than the date.
     *         false otherwise
     */
    protected boolean isExpiryTimeSet(GregorianCalendar expiry) {
        if (expiry == null) {
            return false;
        }
        // HOUR is the 12-hour field, so AM_PM must also be 0 for midnight. 00:00:00.000 gives
        // false, while 12:00:00.000 (HOUR 0, PM) gives true.
        if (expiry.get(Calendar.HOUR) == 0
                && expiry.get(Calendar.MINUTE) == 0
                && expiry.get(Calendar.SECOND) == 0
                && expiry.get(Calendar.MILLISECOND) == 0
                && expiry.get(Calendar.AM_PM) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Date overload. It converts with the default time zone before checking the time portion.
     */
    protected boolean isExpiryTimeSet(Date expiry) {
        if (expiry == null) {
            return false;
        }
        GregorianCalendar expiryGC = new GregorianCalendar();
        expiryGC.setTime(expiry);
        return isExpiryTimeSet(expiryGC);
    }

    /**
     * Checks to make sure that the expiry validations are not violated 1. If
     * the expiry is before validFor.StartDate an error is generated 2. If the
     * expiry is after validFor.EndDate, an error is generated
     *
     * @param reservation
     * @return true if validations are met, false otherwise
     * @throws ValidationException
     */
    protected boolean validateExpiry(Reservation reservation) throws ValidationException {

        boolean isValid = true;

        /*
         * Derive the expiry if not set
         */
        if (reservation.getExpiry() == null) {
            ArrayList<Reservation> rList = new ArrayList<Reservation>();
            rList.add(reservation);
            PersistenceHelper.makeReservationManager().setReservationExpiry(rList);
        } else {
            // Bounds are checked only for a given expiry. A derived expiry is not compared with
            // validFor here.
            if (reservation.getValidFor() != null) {
                if (reservation.getValidFor().getStartDate() != null
                        && reservation.getExpiry().before(reservation.getValidFor().getStartDate())) {
                    log.error("consumer.expiryPrecedesStartDate",
                            new Object[]{reservation.getExpiry(), reservation.getValidFor().getStartDate(), reservation.getReservationNumber()});
                    isValid = false;
                }
                if (reservation.getValidFor().getEndDate() != null
                        && reservation.getExpiry().after(reservation.getValidFor().getEndDate())) {
                    log.error("consumer.expiryExceedsEndDate",
                            new Object[]{reservation.getExpiry(), reservation.getValidFor().getEndDate(), reservation.getReservationNumber()});
                    isValid = false;
                }
            }
        }
        /*
         * Update cannot be done on expired reservations
         */
        isReservationExpired(reservation);

        // The expired check above logs its own error, but its result does not change isValid.
        return isValid;
    }

    /**
     * Utility method to check if the Reservation has expired or not
     *
     * @param reservation
     * @return true if the reservation has expired, false otherwise
     */
    protected boolean isReservationExpired(Reservation reservation) {
        boolean isExpired = false;
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            // Replaces only the local reference with the attached instance. The caller still holds
            // its own object.
            reservation = attach(reservation);
            if (reservation.isPersistent()) {
                Reservation dbRes = finder.findNonManagedEntity(reservation);
                // An expiry equal to now already counts as expired.
                if (dbRes != null && dbRes.getExpiry().compareTo(new Date()) <= 0) {
                    isExpired = true;
                    log.error("consumer.noActionAllowedOnExpiredReservation", new Object[0]);
                }
            }
        } finally {
            // The finder is closed even when attach or the lookup throws.
            if (finder != null) {
                finder.close();
            }
        }
        return isExpired;
    }
}
