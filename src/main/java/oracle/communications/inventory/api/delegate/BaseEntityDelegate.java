/*
 * Shared base for delegates that translate XML request types into persistence calls for one entity
 * type. Search helpers turn a SearchCriteriaType into a row range, criteria items and
 * characteristic filters on an InventorySearchCriteria, with extractCriteriaItem converting each
 * item's value and setCriteriaOperator mapping its operator. Lock helpers attach a lock policy to
 * a search, compare how many entities were found against it and release row locks afterwards.
 * Reservation helpers build on the static findReservations lookup to update, create or delete
 * reservations through the ReservationManager. The entity-level reserve, unreserve, update and
 * search methods here only log that they are unsupported and return empty lists or null.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.xml.soap.SOAPElement;

import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.CriteriaOperatorEnum;
import oracle.communications.inventory.xmlbeans.EntityType;
import oracle.communications.inventory.xmlbeans.LockPolicyType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaItemType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.SearchCriteria;

import org.apache.xmlbeans.XmlString;

/**
 * @param <T> persistent entity
 * @param <E> XML EntityType
 */
public abstract class BaseEntityDelegate<T extends Persistent, E extends EntityType> implements EntityDelegate<T, E> {
    /**
     * Static and keyed to this base class, so messages from every subclass go to this class's
     * logger rather than the concrete delegate's.
     */
    private static Log log = LogFactory.getLog(BaseEntityDelegate.class);
    public BaseEntityDelegate() {
    }

    /**
     * Clamps the requested quantity before setting a zero-based range. A quantity of 0 or less
     * becomes 10 (range 0 to 9), 5000 becomes 1000 (range 0 to 999), and 25 gives 0 to 24. Nothing
     * is set when either argument is null, so the criteria keep their own range.
     */
    public void setQueryRange(final SearchCriteriaType criteriaType,
                              final SearchCriteria criteria) {
        if ((criteriaType != null) && (criteria != null)) {
            int quantity = criteriaType.getQuantity();
            if ( quantity> 1000) {
                quantity = 1000;
            } else if ( quantity<= 0) {
                quantity = 10;
            }
            criteria.setRange(0L, quantity - 1);
        }
    }

    /**
     * Plain criteria items and characteristic properties come from two lists of the same item type
     * and are converted the same way by extractCriteriaItem. Plain items are routed to
     * setCriteriaItem and properties to setCharacteristicData. Null entries in either list are
     * skipped, and a null criteriaType adds nothing.
     */
    public void setQueryCriteria(final SearchCriteriaType criteriaType,
                                 final InventorySearchCriteria criteria) {
        if ((criteriaType != null) &&!Utils.isEmpty(criteriaType.getCriteriaItemList())) {
            for (final SearchCriteriaItemType ci : criteriaType.getCriteriaItemList()) {
                if (ci != null) {
                    final CriteriaItem item = extractCriteriaItem(ci,criteria);
                    criteria.setCriteriaItem(item);
                }
            }
        }
        if ((criteriaType != null) &&!Utils.isEmpty(criteriaType.getPropertyList())) {
            for (final SearchCriteriaItemType ci : criteriaType.getPropertyList()) {
                if (ci != null) {
                    final CriteriaItem item =
                        extractCriteriaItem(ci,criteria);
                    criteria.setCharacteristicData(item);
                }
            }
        }
    }

    /**
     * Each property becomes a case-insensitive equality item named after the property. All of them
     * are handed over in one addCharacteristicData call, so an empty or null list leaves the
     * criteria untouched.
     */
    public void setCharacteristicCriteria(final InventorySearchCriteria criteria,
                                             final List<PropertyType> properties)
    {
        if(!Utils.isEmpty(properties)){
            final Collection<CriteriaItem> charItems = new ArrayList<CriteriaItem>();
            for(final PropertyType property : properties){
                final CriteriaItem charCriteriaItem = criteria.makeCriteriaItem();
                charCriteriaItem.setName(property.getName());
                charCriteriaItem.setValue(property.getValue());
                charCriteriaItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
        
                charItems.add(charCriteriaItem);
              }
                criteria.addCharacteristicData(charItems);
        }
       }


    /**
     * Maps the five XML operators to their case-insensitive persistence counterparts; any other
     * operator leaves the item's current operator as it was. Returns the same item it was given
     * and does nothing when either argument is null.
     */
    public CriteriaItem setCriteriaOperator(final SearchCriteriaItemType criteriaItemType,
                                          final CriteriaItem item) {
        if ((criteriaItemType != null) && (item != null)) {
            if (criteriaItemType.getOperator().equals(CriteriaOperatorEnum.BEGINS_WITH)) {
                item.setOperator(CriteriaOperator.BEGINS_WITH_IGNORE_CASE);
            } else if (criteriaItemType.getOperator().equals(CriteriaOperatorEnum.ENDS_WITH)) {
                item.setOperator(CriteriaOperator.ENDS_WITH_IGNORE_CASE);
            } else if (criteriaItemType.getOperator().equals(CriteriaOperatorEnum.EQUALS)) {
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
            } else if (criteriaItemType.getOperator().equals(CriteriaOperatorEnum.NOT_EQUALS)) {
                item.setOperator(CriteriaOperator.NOT_EQUALS_IGNORE_CASE);
            } else if (criteriaItemType.getOperator().equals(CriteriaOperatorEnum.CONTAINS)) {
                item.setOperator(CriteriaOperator.CONTAINS_IGNORE_CASE);
            }
        }
        
        return item;
    }
    
    /**
     * Returns null when either argument is null. Otherwise it returns a new item from the
     * criteria's own factory, named after the XML item and carrying its mapped operator.
     */
    public CriteriaItem extractCriteriaItem(final SearchCriteriaItemType criteriaItemType, 
                                          final SearchCriteria criteria) {
        CriteriaItem item = null;
        if ((criteriaItemType != null) && (criteria != null)) {
            item = criteria.makeCriteriaItem();
            item.setName(criteriaItemType.getName());
            
            // convert the value to a string depending on its type
            if(criteriaItemType.getValue() instanceof SOAPElement) {
               item.setValue(((SOAPElement) criteriaItemType.getValue()).getValue());
            } else if(criteriaItemType.getValue() instanceof XmlString){
               item.setValue(((XmlString) criteriaItemType.getValue()).getStringValue());
            }else { 
                Object v = criteriaItemType.getValue();
                if(v != null) {
                    v = v.toString();
                }
                item.setValue((String) v);
            }
            setCriteriaOperator(criteriaItemType, item);
        }
        return item;
    }

    /**
     * Only a positive quantity attaches a lock policy; zero or a negative quantity leaves the
     * search unlocked. The new policy's number of resources is set to the requested quantity.
     */
    public void setLockPolicy(final LockPolicyType lockType,
                              final InventorySearchCriteria criteria) throws ValidationException{
        if ((lockType != null) && (lockType.getQuantity() > 0) && (criteria != null)) {
            final int quantity = lockType.getQuantity();
            LockPolicy lock = PersistenceHelper.makeLockPolicy();            
            lock.setNumberOfResources(quantity);
            criteria.setLockPolicy(lock);
        }
    }

    /**
     * Only logs and never changes the list or throws here. If 5 are requested and 3 are found, an
     * error is logged when lockAllOrNone is set and a warning otherwise. When the found count is
     * equal or larger, nothing is logged.
     */
    public void validateLockPolicy(final LockPolicyType lockPolicy,
                                               final Collection<T> list) throws ValidationException {
        if ((lockPolicy != null) && (list != null)) {
            final int quantity = lockPolicy.getQuantity();
            final int foundQuantity = list.size();
            if (quantity > foundQuantity ){
                if(lockPolicy.getLockAllOrNone()){
                    log.error("",new Object[]{"Cannot find enough entity to satisfy lock"});
                }else{
                    log.warn("",new Object[]{"Cannot find enough entity to satisfy lock"});
                }
            }
        }
    }

    /**
     * Requires a non-null policy and list, then casts the entity list and releases it through the
     * collection overload; the policy's contents are never read.
     */
    public void releaseLocks(final LockPolicy lockPolicy,
                              final Collection<T> list) {
        if ((lockPolicy != null) && (list != null)) {
            releaseLocks((Collection<Persistent>)list);
        }
    }

    /**
     * Same gate as the LockPolicy overload, but keyed on the XML lock policy type.
     */
    public void releaseLocks(final LockPolicyType lockPolicyType,
                              final Collection<T> list) {
        if ((lockPolicyType != null) && (list != null)) {
            releaseLocks((Collection<Persistent>)list);
        }
    }

    /**
     * A ValidationException from the row lock manager is logged and swallowed, so callers are not
     * told that the release failed.
     */
    public void releaseLocks(final Collection<Persistent> list) {
        try {
            PersistenceHelper.makeRowLockManager().releaseLock(list);
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"Unable to release locks"});
        }
    }
    
    /**
     * Builds one reservation search in which the reservation number is always matched exactly.
     * reservedFor (ignoring case), reservation type, reserved-for type and resource are added only
     * when present, and the two types are converted to persistence enums through their string
     * form. A null resType yields an empty list.
     */
    public static <C extends ConsumableResource,R extends Reservation> List<R> findReservations(final ResourceReservationType resType, final C resource, final Collection<Class<? extends ConsumableResource>> resourceTypes) throws ValidationException {
        final List<R> reservations = new ArrayList<R>();
        if (resType != null ) {
            ReservationManager resmgr = PersistenceHelper.makeReservationManager();
            ReservationSearchCriteria criteria = resmgr.makeReservationSearchCriteria();
            CriteriaItem item =  criteria.makeCriteriaItem();
            item.setValue(resType.getReservationNumber());
            item.setOperator(CriteriaOperator.EQUALS);
            criteria.setReservationNumber(item);

            if (resType.getReservedFor() != null){
                item =  criteria.makeCriteriaItem();
                item.setValue(resType.getReservedFor());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                criteria.setReservedFor(item);
            }

            if (resType.getReservationType() != null){
                item =  criteria.makeCriteriaItem();
                item.setValue(ReservationType.getEnum(resType.getReservationType().toString()));
                item.setOperator(CriteriaOperator.EQUALS);
                criteria.setReservationType(item);
            }

            if (resType.getReservedForType() != null){
                item =  criteria.makeCriteriaItem();
                item.setValue(ReservedForType.getEnum(resType.getReservedForType().toString()));
                item.setOperator(CriteriaOperator.EQUALS);
                criteria.setReservedForType(item);
            }

            // A specific resource takes precedence; the resource type filter is applied only when
            // no resource is given and the type collection is non-empty.
            if ( resource != null){
                item =  criteria.makeCriteriaItem();
                item.setValue(resource);
                item.setOperator(CriteriaOperator.EQUALS);
                criteria.setResource(item);
            } else if (!Utils.isEmpty(resourceTypes)){
                criteria.setResourceTypes(resourceTypes);
            }

            final Collection<? extends Reservation> res = resmgr.findReservations(criteria);
            if (!Utils.isEmpty(res)){
                for (final Reservation r : res){
                    // Unchecked cast: each found reservation is assumed to be of the caller's type
                    // R.
                    reservations.add((R)r);
                } 
            }

        }
        return reservations;
    }

    /**
     * Copies the reason, reservation type, reserved-for type and expiry from the request onto
     * every reservation with the given number and reservedFor. It then saves them all in one
     * updateReservation call. Saving happens only when the user environment reports no errors, and
     * the found reservations are returned either way.
     */
    public <C extends ConsumableResource,R extends Reservation> List<R> updateReservations(ResourceReservationType resType) throws ValidationException {
        List<R> reservations = new ArrayList<R>();
        if (resType != null ) {
            // look up the reservations by number and reservedFor only
            long reservationNumber = resType.getReservationNumber();
            String reservedFor = resType.getReservedFor();
            String reason  = resType.getReason();
            ReservationType reservationType = ReservationType.getEnum(resType.getReservationType().toString());
            ReservedForType reservedForType = ReservedForType.getEnum(resType.getReservedForType().toString());
            Calendar expiry = resType.getExpiryDate();

            // resType is replaced by a fresh instance holding only the number and reservedFor, so
            // the search ignores the type filters. The values captured above are then written onto
            // each reservation found.
            resType = ResourceReservationType.Factory.newInstance();
            resType.setReservationNumber(reservationNumber);
            resType.setReservedFor(reservedFor);

            reservations = findReservations(resType, null, null);
            if (!Utils.isEmpty(reservations)){
                ReservationManager resmgr = PersistenceHelper.makeReservationManager();
                for (final Reservation reservation : reservations){
                    // The first reservation whose reservedFor differs from the request stops the
                    // loop, so later reservations in the list are not modified.
                    if ((reservation.getReservedFor() != null) && (!reservation.getReservedFor().equals(reservedFor))){
                        log.error("", new Object[]{"Unable to update reservation because of invalid reservation redemption info"});
                        break;
                    }
                    reservation.setReason(reason);
                    reservation.setReservationType(reservationType);
                    reservation.setReservedForType(reservedForType);
                    // A missing expiry clears any existing expiry on the reservation rather than
                    // keeping it.
                    if (expiry != null && expiry.getTime() != null){
                        reservation.setExpiry(expiry.getTime());
                    } else {
                        reservation.setExpiry(null);
                    }
                }
                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()){
                    resmgr.updateReservation(reservations);
                }
            }
        }
        return reservations;
    }


    /**
     * Fills one new reservation of the given class from the request and attaches the resources to
     * it. A missing reservedFor, reservationType or reservedForType is reported through
     * log.validationException, and the method returns without reserving anything. Returns every
     * input resource once reserved, or an empty list when resType or reservationClass is null or
     * resources is empty.
     */
    public <C extends ConsumableResource,R extends Reservation> List<C> reserveResources(ResourceReservationType resType, final Class<R> reservationClass, final Collection<C> resources) throws ValidationException {
        final List<C> reservedResources = new ArrayList<C>();
        if (resType != null && (reservationClass != null) && !Utils.isEmpty(resources)){
            ReservationManager resmgr = PersistenceHelper.makeReservationManager();
            Reservation reservation = resmgr.makeReservation(reservationClass);
            reservation.setReservationNumber(resType.getReservationNumber());

            if (Utils.isEmpty(resType.getReservedFor())){
                log.validationException("",new IllegalArgumentException(), new Object[]{"reservedFor is mandatory."});
                return reservedResources;
            }
            reservation.setReservedFor(resType.getReservedFor());

            reservation.setReason(resType.getReason());

            if ( resType.getReservationType() == null){
                log.validationException("",new IllegalArgumentException(), new Object[]{"reservationType is mandatory."});
                return reservedResources;
            }
            reservation.setReservationType(ReservationType.getEnum(resType.getReservationType().toString()));

            if ( resType.getReservedForType() == null){
                log.validationException("",new IllegalArgumentException(), new Object[]{"reservedForType is mandatory."});
                return reservedResources;
            } 

            reservation.setReservedForType(ReservedForType.getEnum(resType.getReservedForType().toString()));

            if ( resType.getExpiryDate() != null && resType.getExpiryDate().getTime() != null ) {
                reservation.setExpiry(resType.getExpiryDate().getTime());
            }

            // Existing reservations are looked up by number alone. If any exist, the resources are
            // passed to addResourceToReservation; otherwise reserveResource creates the
            // reservation for them.
            final long reservationNumber = resType.getReservationNumber();
            resType = ResourceReservationType.Factory.newInstance();
            resType.setReservationNumber(reservationNumber);
            final List<R> reservations = findReservations(resType, null,null);
            if (!Utils.isEmpty(reservations)){
                resmgr.addResourceToReservation(resources, reservation);
            }else{
                resmgr.reserveResource(resources, reservation);
            }
            reservedResources.addAll(resources);
        }
        return reservedResources;
    }

    /**
     * Without resources, every reservation matching resType is looked up. With resources, each one
     * is looked up separately, and those without a reservation are logged and left out. Found
     * reservations are deleted together only when the user environment reports no errors. Only
     * resources that had a reservation are returned, so the no-resources case returns an empty
     * list even when reservations were deleted.
     */
    public <C extends ConsumableResource,R extends Reservation> List<C> unreserveResources(ResourceReservationType resType, final Class<R> reservationClass, final Collection<C> resources) throws ValidationException {
        final List<C> reservedResources = new ArrayList<C>();
        List<R> reservations = new ArrayList<R>();
        final List<C> foundResources = new ArrayList<C>();
        if (resType != null ) {
        	if (Utils.isEmpty(resources)){
        	    reservations = findReservations(resType, null, null);
        	}else{
                for(final C resource: resources){
                    final List<R> results = findReservations(resType, resource, null);
                    if ( Utils.isEmpty(results)){
                        log.error("", new Object[]{"Unable to find resource reservation to unreserve " + resource.getEntityType().getSimpleName() + " " + resource.getDisplayInfo()});
                    } else {
                        reservations.addAll(results);
                        foundResources.add(resource);
                    }
                }
        	}

            if (!Utils.isEmpty(reservations)){
                ReservationManager resmgr = PersistenceHelper.makeReservationManager();
                for (final Reservation reservation : reservations){
                    // Each reservation's reservedFor must match the request's; the first mismatch
                    // is logged and ends the check.
                    if ((reservation.getReservedFor() != null) && (!reservation.getReservedFor().equals(resType.getReservedFor()))){
                        log.error("", new Object[]{"Unable to delete reservation because of invalid reservation redemption info"});
                        break;
                    }
                }
                if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()){
                    resmgr.deleteReservation(reservations);
                    reservedResources.addAll(foundResources);
                }
            }
        }
        return reservedResources;
    }

    /**
     * Default behaviour: logs that the concrete class does not support the operation and returns
     * an empty list. The other reserve, unreserve and update-reservation methods below behave the
     * same way.
     */
    public List<T> reserveEntity(final List<E> entities, final ResourceReservationType reservation)  {
        log.error("",new Object[]{"reserveEntity is not supported by " + this.getClass().getSimpleName()});
        return new ArrayList<T>();
    }

    public List<T> reserveEntity(final SearchCriteriaType criteria, final ResourceReservationType reservation)  {
        log.error("",new Object[]{"reserveEntity is not supported by " + this.getClass().getSimpleName()});
        return new ArrayList<T>();
    }

    public List<T> unreserveEntity(final List<E> entities, final ResourceReservationType reservation)  {
        log.error("",new Object[]{"unreserveEntity is not supported by " + this.getClass().getSimpleName()});
        return new ArrayList<T>();
    }

    public List<T> unreserveEntity(final SearchCriteriaType criteria, final ResourceReservationType reservation)  {
        log.error("",new Object[]{"unreserveEntity is not supported by " + this.getClass().getSimpleName()});
        return new ArrayList<T>();
    }

    public List<T> updateReservation(final List<E> entities, final ResourceReservationType reservation)  {
        log.error("",new Object[]{"updateReservation is not supported by " + this.getClass().getSimpleName()});
        return new ArrayList<T>();
    }

    public List<T> updateReservation(final ResourceReservationType reservation)  {
        log.error("",new Object[]{"updateReservation is not supported by " + this.getClass().getSimpleName()});
        return new ArrayList<T>();
    }

    /**
     * Each concrete delegate supplies its own check of an XML entity before it is updated.
     */
    protected abstract void validateForUpdate(final E e);

    /**
     * Unsupported by default: logs the concrete class name and returns null rather than empty
     * criteria.
     */
    @Override
    public InventorySearchCriteria getSearchCriteria(final SearchCriteriaType criteria) throws ValidationException {
        log.error("",new Object[]{"getSearchCriteria is not supported by " + this.getClass().getSimpleName()});
        return null;
    }

    /**
     * Entity-based overload with the same default of logging and returning null.
     */
    public InventorySearchCriteria getSearchCriteria(final E entity) throws ValidationException {
        log.error("",new Object[]{"getSearchCriteria is not supported by " + this.getClass().getSimpleName()});
        return null;
    }
}
