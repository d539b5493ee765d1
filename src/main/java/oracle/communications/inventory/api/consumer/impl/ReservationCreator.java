/*
 * Creates reservations for consumable resources and for the consumable resources associated or
 * mapped to them, giving all of them one reservation number. The caller's Reservation acts as a
 * template: reserveResource validates it and the resources, picks or generates the number, then
 * copies the template's reserved-for values, reason, type, expiry and validFor onto one master
 * reservation per distinct resource and non-master reservations for its related resources. After
 * each validation stage the accumulated FeedbackProviderImpl errors are checked, and the call
 * stops with 0 if any exist. addResourceToReservation first checks and completes the template
 * against stored reservations with the same number, then reuses the same path with the
 * duplicate-number check turned off.
 */
package oracle.communications.inventory.api.consumer.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ReservationCreator extends ReservationBase {

    /**
     * Read once per instance; it only gates the progress message written every 500 input
     * resources.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

	/**
	 * Always runs the duplicate-number check, so this call can only start a new reservation
	 * number.
	 */
	public long reserveResource(ServiceSpecification spec,
			Collection<? extends ConsumableResource> resources,
			Reservation reservation) throws ValidationException {
		return reserveResource(spec, resources, reservation, false);
	}
    
	/**
	 * Returns 0 when federation reservation or validation fails; when the number already exists it
	 * returns that number with an error logged and creates nothing, so callers must check feedback
	 * rather than rely on a non-zero result.
	 */
	private long reserveResource(ServiceSpecification spec,
			Collection<? extends ConsumableResource> resources,
			Reservation reservation, boolean isAddToReservation) throws ValidationException {
        SequenceGenerator gen = null;
        long reservationNumber = 0;

        // Resources are connected before federation data is reserved and before validation reads
        // their state.
        resources = this.connect(resources);
        //Need to reserve Federation data ids if not already reserved.
        FederationManager fm = PersistenceHelper.makeFederationManager();
        fm.reserveFederationData(resources);
        // Errors logged anywhere earlier in the request also count here, not only those from
        // reserveFederationData.
        if (FeedbackProviderImpl.hasErrors()) {
            return 0;
        }
        // Besides checking, this fills in the template's dates, because validateTimePeriod gives a
        // null start the current time and a null end the maximum date.
        validateReserveResource(resources, reservation, Service.class);
        if (FeedbackProviderImpl.hasErrors()) {
            return 0;
        }

        /*
         * For new Reservations, generate or use given Reservation Number. Use the
         * Reservation Number on all Reservations that are a part of this batch
         *
         */

        reservationNumber = reservation.getReservationNumber();
        // Zero means the caller gave no number. Example: a template number of 0 takes gen.next(),
        // while 1234 is used as given for every reservation created below.
        if (reservationNumber == 0) {
            gen = PersistenceHelper.makeSequenceGenerator();
            reservationNumber = gen.next();
        }
        // When adding to a reservation, stored rows with this number are expected, so the lookup
        // runs only for new reservations.
        if(!isAddToReservation){
            //Add a feedback message that a reservation with this number exists already.
            ReservationSearchCriteria criteria = PersistenceHelper.makeReservationManager().
                    makeReservationSearchCriteria();
            CriteriaItem ci = criteria.makeCriteriaItem();
            ci.setOperator(CriteriaOperator.EQUALS);
            ci.setValue(reservationNumber);
            criteria.setReservationNumber(ci);
            Collection<? extends Reservation> resList = PersistenceHelper.makeReservationManager().findReservations(criteria);
            if (!Utils.isEmpty(resList)) {
                log.error("reservation.reservationNumberAlreadyExists", new Object[]{reservationNumber});
                return reservationNumber;
            }
        }
        // Counts processed input resources from 1, repeats included, for the progress message.
        int loop = 1;
        ArrayList<Reservation> rList = new ArrayList<Reservation>();
        // The start date filled in during validation keeps its date but takes the current time of
        // day.
        copyCurrentTimeToStart(reservation);
        
        // Holds every resource that already got a reservation in this call, masters and related
        // ones, so a resource listed twice or related to two masters gets only one reservation.
        List<Persistent> reservedResources = new ArrayList<Persistent>();
        for (ConsumableResource resource : resources) {
            resource = (ConsumableResource) resource.connect();
            //Create Reservation for resource.
            Reservation resv = PersistenceHelper.makeReservationManager().makeReservation(getReservationClassFor(resource.getClass()));
            resv.setReservationNumber(reservationNumber);
            resv.setReservedForType(reservation.getReservedForType());
            resv.setReservedFor(reservation.getReservedFor());
            resv.setReason(reservation.getReason());
            resv.setReservationType(reservation.getReservationType());
            resv.setResource(resource);
            resv.setExpiry(reservation.getExpiry());
            // Directly requested resources are masters; reserveAssociatedResources marks the
            // related ones as non-master.
            resv.setMaster(true);
            
            // For a repeated resource the new reservation is neither persisted nor added to rList,
            // but the steps below still run for it.
            if(!reservedResources.contains(resource)){
            	makeDirty(resource);
            	resv = createEntity(resv);
                rList.add(resv);
                reservedResources.add(resource);

            }

            //Update availability status of the physical resources.
            ConsumerUtils uitl = new ConsumerUtils();
            // Runs for every input resource, including repeats.
            uitl.updateResourceIsAvailableStatus(resource, 0);

            //Now check related resources for reserveablity, if it can be reserved, reserve them.
            resv.setValidFor(reservation.getValidFor());


            // Mapped resources join the associated entities, so both kinds go through the same
            // filtering and validation.
            List<Persistent> allRelatedResources = getAssociatedEntities(resource);
            
            /*
             * Add the Mapped Resource if any to the list of resources to process
             */
            allRelatedResources.addAll(ConsumerUtils.getMappedResources(resource));

            // Related resources already reserved in this call are dropped here.
            List<Persistent> relatedResources = new ArrayList<Persistent>();
            for (Persistent relatedResource : allRelatedResources) {
                if(!reservedResources.contains(relatedResource)){
                    // GeographicPlace and Pipe would be rejected by validateReserveResource, and
                    // PropertyLocation is skipped as well, so these never block the master's
                    // reservation.
                    if ((!(relatedResource instanceof PropertyLocation))
                            && (!(relatedResource instanceof GeographicPlace))
                            && (!(relatedResource instanceof Pipe))) {
                        relatedResources.add(relatedResource);
                    }
                }
            }

            if (!Utils.isEmpty(relatedResources)) {
                Collection<ConsumableResource> resourceList = new ArrayList<ConsumableResource>(relatedResources.size());
                for (Persistent relatedResource : relatedResources) {
                    resourceList.add((ConsumableResource) relatedResource);
                }
                // Related resources are checked against the same template as the masters; the
                // first error returns 0, after any reservations already created earlier in this
                // call.
                validateReserveResource(resourceList, reservation, Service.class);
                if (FeedbackProviderImpl.hasErrors()) {
                    return 0;
                }
                ArrayList<Reservation> associatedList = reserveAssociatedResources(relatedResources, resv);

                // Related resources are recorded as reserved only when at least one reservation
                // came back; reserveAssociatedResources skips entities that are not consumable.
                if (!Utils.isEmpty(associatedList)) {
                    rList.addAll(associatedList);
                    reservedResources.addAll(relatedResources);
                }
            }
            // With debug on, messages appear at resource 500, 1000, 1500 and so on.
            if (loop % 500 == 0 && debugEnabled) {
                log.debug("", new Object[]{"Flush Create Reservation [" + loop + "]"});
            }
            ++loop;
        }
        //Derive expiry if not set
        if (reservation.getExpiry() == null) {
            // With no expiry on the template, the expiry is derived for every reservation created
            // in this call, masters and related.
            PersistenceHelper.makeReservationManager().setReservationExpiry(rList);
        }
        return reservationNumber;
    }
	
	/**
	 * Adds the provided resources to an existing reservation.
	 * 
	 * @param spec
	 * @param resources
	 * @param reservation
	 * @throws ValidationException
	 */
	public void addResourceToReservation(ServiceSpecification spec,
			Collection<? extends ConsumableResource> resources,
			Reservation reservation) throws ValidationException {
	    // reserveResource runs only if validation returns normally; the reservation number it
	    // generates or reuses is not returned to the caller.
	    if(validateAddResourcesToReservation(reservation)){
	    	reserveResource(spec, resources, reservation, true);
	    }
		
	}


    /**
     * Attempts to reserve resources associated to the resource being reserved
     *
     * This method assumes that the validity dates have been assigned to the master
     * resource, and attempts to copy the same validity dates to the related 
     * resource
     *
     * @param resources
     * @param resv
     * @return the Reservations created for the consumable related resources
     */
    private ArrayList<Reservation> reserveAssociatedResources(List<Persistent> resources, Reservation resv) throws ValidationException {

        /*
         * Clone the validFor of the master to be copied down to the resources here
         */
        TimePeriod clonedTp = resv.getValidFor().clone();
        // Only consumable entities get a reservation; the rest are passed over silently.
        ArrayList<Reservation> rList = new ArrayList<Reservation>();
        for (Persistent resource : resources) {
            if (isConsumable(resource)) {
                Reservation reservation = PersistenceHelper.makeReservationManager().makeReservation(getReservationClassFor(((ConsumableResource) resource).getClass()));
                reservation.setReservationNumber(resv.getReservationNumber());
                // Start and end are copied from the master before the reservation is persisted.
                reservation.getValidFor().setStartDate(resv.getValidFor().getStartDate());
                reservation.getValidFor().setEndDate(resv.getValidFor().getEndDate());
                reservation.setReservedForType(resv.getReservedForType());
                reservation.setReservedFor(resv.getReservedFor());
                reservation.setReason(resv.getReason());
                reservation.setReservationType(resv.getReservationType());
                reservation.setResource((ConsumableResource) resource);
                reservation.setExpiry(resv.getExpiry());
                // Related reservations are non-master, which separates them from the directly
                // requested resources that share the number.
                reservation.setMaster(false);
                reservation = createEntity(reservation);
                //Put the original instance of the validFor
                reservation.setValidFor(clonedTp);
                rList.add(reservation);
            }
        }
        return rList;
    }
    
	/**
	 * Looks up the stored reservations with the given number and uses the first one found as the
	 * reference for reserved-for values. On every path that returns, the result is true.
	 */
	private boolean validateAddResourcesToReservation(Reservation reservation)
			throws ValidationException {
		if (reservation == null) {
            log.exception("consumer.reservationIsNull", new IllegalArgumentException(), new Object[0]);
        }
		
		// Numbers of zero or less are refused, because a new number is never generated when
		// adding.
		if (reservation.getReservationNumber() <= 0) {
            log.exception("consumer.reservationnumberrequired", new IllegalArgumentException(), new Object[0]);
        }
		ReservationSearchCriteria resvCrit = PersistenceHelper.makeReservationManager().makeReservationSearchCriteria();
		CriteriaItem ci = resvCrit.makeCriteriaItem();
        ci.setOperator(CriteriaOperator.EQUALS);
        ci.setValue(reservation.getReservationNumber());
        resvCrit.setReservationNumber(ci);
        Collection<? extends Reservation> resList = PersistenceHelper.makeReservationManager().findReservations(resvCrit);
        if (Utils.isEmpty(resList)) {
        	log.exception("consumer.noReservationsForNumber", new IllegalArgumentException(),new Object[]{String.valueOf(reservation.getReservationNumber())});
        }
        // Only the first match is compared; reserveResource gives every reservation it creates
        // under one number the same reserved-for values.
        Reservation existingRes = resList.iterator().next();
        // Missing values are taken from the stored reservation. Example: a caller who passes only
        // number 1234 and some resources gets reservedFor and reservedForType copied from
        // reservation 1234.
        if (Utils.isEmpty(reservation.getReservedFor())) {
        	reservation.setReservedFor(existingRes.getReservedFor());
        } else if(!reservation.getReservedFor().equals(existingRes.getReservedFor())){
        	log.exception("consumer.reservedForMismatch", new IllegalArgumentException(),
        			new Object[]{reservation.getReservedFor(),
        							reservation.getReservedForType() == null ? null : reservation.getReservedForType().getValueAsString(),
        							existingRes.getReservedFor(),
        							existingRes.getReservedForType().getValueAsString(),
        							String.valueOf(reservation.getReservationNumber())});
        }
        // The type is compared by its string value, so two distinct objects with the same value
        // still match.
        if (reservation.getReservedForType() == null) {
        	reservation.setReservedForType(existingRes.getReservedForType());
        } else if(!reservation.getReservedForType().getValueAsString().equals(existingRes.getReservedForType().getValueAsString())){
    		log.exception("consumer.reservedForMismatch", new IllegalArgumentException(),
                        new Object[]{reservation.getReservedFor(),
        							reservation.getReservedForType().getValueAsString(),
        							existingRes.getReservedFor(),
        							existingRes.getReservedForType().getValueAsString(),
        							String.valueOf(reservation.getReservationNumber())});

        }
		return true;
	}

    /**
     * Checks the template first and then each resource, collecting errors instead of stopping at
     * the first; the availability check runs only when nothing failed. classOfConsumer is passed
     * through to checkAvailability.
     */
    private void validateReserveResource(Collection<? extends ConsumableResource> resources, Reservation reservation, Class classOfConsumer) throws ValidationException {

        if (reservation == null) {
            log.exception("consumer.reservationIsNull", new IllegalArgumentException(), new Object[0]);
        }

        if (Utils.isEmpty(reservation.getReservedFor())) {
            log.error("consumer.reservedForRequired", new Object[0]);
        }
        if (reservation.getReservedForType() == null) {
            log.error("consumer.reservedForTypeRequired", new Object[0]);
        }
        if (reservation.getReservationType() == null) {
            log.error("consumer.reservationTypeIsNull", new Object[0]);
        }
        /*
         * If expiry is set, ensure that the dates are not conflicting
         */
        if (reservation.getExpiry() != null) {
            // A given expiry replaces the validFor end date before validateExpiry compares the
            // two.
            if (reservation.getValidFor() != null) {
                reservation.getValidFor().setEndDate(reservation.getExpiry());
            }
            validateExpiry(reservation);
            /*
             * Verify front end did not set only date portion or not
             *
             */
            if (reservation.getExpiry().equals(reservation.getValidFor().getStartDate())) {
                setExpiryTime(reservation);
            }
        }
        // Fills missing start and end dates and rejects a start before today for a new
        // reservation, or a start moved into the past for an existing one.
        validateTimePeriod(reservation);

        if (Utils.isEmpty(resources)) {
            log.error("consumer.resourceIsNull", new Object[0]);
        } else {
            TransitionManager tm = PersistenceHelper.makeTransitionManager();
            for (ConsumableResource res : resources) {
                // Null entries are reported and skipped, so the checks below never see null.
                if (res == null) {
                    log.error("consumer.reservationResourceNull", new Object[0]);
                    continue;
                }
                if (res instanceof LifeCycleManaged) {
                    if (!tm.isActivated((LifeCycleManaged) res)) {
                        LifeCycleManaged lcm = (LifeCycleManaged) res;
                        // The displayed state comes from a message key built as "status." followed
                        // by the admin state value.
                        String state = MessageResource.getMessage("status." + lcm.getAdminState().getValueAsString(), new Object[0]);
                        log.error("consumer.cannotReserveInactiveResource", new Object[]{EntityUtils.getEntityDisplayInfo(res), state});
                    }
                }
                if ((res instanceof GeographicPlace) || (res instanceof Pipe)) {
                    log.validationError("consumer.reservationNotSupportedOnResource", new Object[]{res.getDisplayInfo()});
                }
                // A resource without a loaded specification is connected first, so the sharable
                // test and the checks below see the loaded entity.
                if (res.getSpecification() == null) {
                    res = (ConsumableResource) res.connect();
                }
                // A resource whose consumable entity is sharable cannot be reserved.
                if (res.isConsumableEntitySharable()) {
                    log.error("consumer.resourceIsShareable", new Object[]{res.getId()});
                }
                //Get the Resource Manager & call validate for reservation
                try {
                    // The manager for the resource class is created by reflection, and its
                    // validateResourceForReservation(ConsumableResource) is called when it exists;
                    // any exception, including one from that method, is logged as an error rather
                    // than thrown.
                    Class managerType = PersistenceHelper.getManagerType(res.getClass());
                    if (managerType != null) {
                        PersistenceHelper.getTypeRegistry();
                        Object entityManager = managerType.newInstance();
                        String action = "validateResourceForReservation";
                        Method method = ReflectionUtil.getMethod(managerType, action, new Class[]{ConsumableResource.class});
                        if (method != null) {
                            method.invoke(entityManager, res);
                        }
                    }
                } catch (Exception e) {
                    log.error("", new Object[]{e.getMessage()});
                }
                if (res instanceof Versioned) {
                    LifeCycleManaged lcm = (LifeCycleManaged) res;
                    if (lcm.getAdminState() != null
                            && (lcm.getAdminState().equals(InventoryState.PENDING_INSTALL)
                            || lcm.getAdminState().equals(InventoryState.PENDING_REMOVE))) {
                        //get the BI or EofW associated with this resource
                        BusinessInteraction associatedBI = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned) lcm);
                        // Only pending-install resources are checked against their business
                        // interaction. Example: an effective date of the 10th and a reservation
                        // start of the 8th log three errors, which stop availability checking.
                        if (lcm.getAdminState().equals(InventoryState.PENDING_INSTALL)) {
                            //validate the due date of BI/EofW against start date of the reservation
                            Date biEffdate = associatedBI.getEffDate();
                            Date resStartDate = reservation.getValidFor().getStartDate();

                            if (biEffdate != null && resStartDate != null && Utils.earlierThan(resStartDate, biEffdate)) {
                                log.error("", new Object[]{"Due date validation failed"});
                                log.error("", new Object[]{"Due date of BI/EWO creating the resource to be reserved is:" + biEffdate.toString()});
                                log.error("", new Object[]{"Start date on Reservation:" + resStartDate.toString()});
                            }
                        }
                    }
                }
            }
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
        // Reached only when no errors have been logged, including errors from before this method
        // was called.
        checkAvailability(resources, classOfConsumer);
    }

    /**
     * If the expiry date is of today, this method adds certain time to the time
     * portion of the expiry. In case of SHORTTERM, it adds 10 minutes to
     * current time In case of LONGTERM, it sets the time to 11:59 PM.
     *
     * @param reservation
     */
    private void setExpiryTime(Reservation reservation) {
        // Changes the time only when the expiry's date is today. For SHORTTERM, an expiry made at
        // 14:05 becomes 14:15 today; for LONGTERM it becomes 11:59:59 PM today.
        if (reservation.getExpiry() != null) {
            GregorianCalendar expiryGC = new GregorianCalendar();
            expiryGC.setTime(reservation.getExpiry());
            //If date of expiry is today, copy the current time onto the expiry
            if (Utils.isDatePortionToday(reservation.getExpiry())) {
                if (reservation.getReservationType().equals(ReservationType.SHORTTERM)) {
                    // The ten minutes are added through the calendar, so at 23:55 the expiry rolls
                    // to 00:05 on the next day.
                    expiryGC = Utils.copyCurrentTime(expiryGC);
                    //Ten minutes past current time
                    expiryGC.add(Calendar.MINUTE, 10);
                } else if (reservation.getReservationType().equals(ReservationType.LONGTERM)) {
                    // AM_PM set to PM and HOUR set to 11 give 23:59:59.000 on the expiry's date.
                    expiryGC.set(Calendar.AM_PM, Calendar.PM);
                    expiryGC.set(Calendar.HOUR, 11);
                    expiryGC.set(Calendar.MINUTE, 59);
                    expiryGC.set(Calendar.SECOND, 59);
                    expiryGC.set(Calendar.MILLISECOND, 0);
                }    
            }
            // Written back even when nothing changed, for example for other reservation types or
            // dates other than today.
            reservation.setExpiry(expiryGC.getTime());
        }
    }

}
