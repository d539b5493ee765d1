package oracle.communications.inventory.api.consumer;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ServerEnvironmentException;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Extends ConsumerManager, so checkAvailability and getConsumers also apply to reservations. Most
 * operations come in pairs, one with and one without reservedFor and ReservedForType.
 * reserveResource returns a long, and unreserveResource and deleteShortTermReservation accept a
 * long reservationId. checkReservationRedemption declares Exception, so callers must catch
 * broadly. checkRedeemer declares no checked exception and returns a boolean. Reservations are
 * made either from a reservation class or from a resource. Only the resource form declares
 * ValidationException.
 */
public interface ReservationManager extends ConsumerManager {

  /**
   * Make a reservation for the given reservationClass
   *
   * @param reservationClass
   * @return
   */
  public <E extends Reservation>
  E makeReservation(Class<E> reservationClass);

  /**
   * Make a reservation for the given resource
   *
   * @param resource
   * @param <E>
   * @return
   * @throws ValidationException
   */
  public <E extends Reservation>
  E makeReservation(ConsumableResource resource) throws ValidationException;

  /**
   * Get the reservation class for the given resource
   *
   * @param resource
   * @param <E>
   * @return
   * @throws ValidationException
   */
  <E extends Reservation>
  Class<E> getReservationClass(ConsumableResource resource) throws ValidationException;

  /**
   * Updates provided Reservation
   *
   * @param reservation
   * @throws ValidationException
   */
  public void updateReservation(Reservation reservation) throws ValidationException;

  /**
   * Updates provided Reservations
   *
   * @param reservation
   * @throws ValidationException
   */
  public void updateReservation(Collection <? extends Reservation> reservation) throws ValidationException;

  /**
   * Removes provided reservations
   * @param coll of reservations to remove
   */
  public void deleteReservation(Collection <? extends Reservation> coll) throws ValidationException;

  /**
   * Removes provided reservations
   * @param coll of reservations to remove
   * @param reservedFor
   * @param reservedForType
   */
  public void deleteReservation(Collection <? extends Reservation> coll, String reservedFor, ReservedForType reservedForType) throws ValidationException;

  /**
   * Reserve resources using given service specification and reservation.
   *
   * @param serviceSpecification
   * @param resources
   * @param reservation
   * @return
   * @throws ValidationException
   */
  long reserveResource(ServiceSpecification serviceSpecification, Collection<? extends ConsumableResource> resources, Reservation reservation) throws ValidationException;

  /**
   * Reserve resources using given reservation.
   *
   * @param resources
   * @param reservation
   * @return
   * @throws ValidationException
   */
  long reserveResource(Collection<? extends ConsumableResource> resources, Reservation reservation) throws ValidationException;

  /**
   * Create a reservation search criteria instance.
   *
   * @return a reservation search criteria instance
   */
 ReservationSearchCriteria makeReservationSearchCriteria ();

  /**
   * Find reservations based on specified criteria
   * @param reservationSearchCriteria
   * @return Collection of reservations matching search criteria
   * @throws ValidationException
   */
  Collection <? extends Reservation> findReservations(ReservationSearchCriteria reservationSearchCriteria) throws ValidationException;

  /**
   * UnReserve resources.
   *
   * @param resources
   * @throws ValidationException
   */
  public void unreserveResource(Collection<? extends ConsumableResource> resources) throws ValidationException;

  /**
   * UnReserve resources.
   * @param reservedType
   * @param reference
   * @param consumer
   * @param resources
   * @throws ValidationException
   */
  void unreserveResource(EntityConsumer consumer, Collection<? extends ConsumableResource> resources, String reference, ReservedForType reservedType) throws ValidationException;

  /**
   * UnReserve resources.
   *
   * @param resources
   * @param reference
   * @param reservedForType
   * @throws ValidationException
   */
  void unreserveResource(Collection<? extends ConsumableResource> resources, String reference, ReservedForType reservedForType) throws ValidationException;

  /**
   *
   * @param reservationId
   * @throws ValidationException
   */
  public void unreserveResource(long reservationId) throws ValidationException;

  /**
   *
   * @param reservationId
   * @param reservedFor
   * @param reservedForType
   * @throws ValidationException
   */
  public void unreserveResource(long reservationId, String reservedFor, ReservedForType reservedForType) throws ValidationException;

  /**
   * Deletes the short term reservation with the given id.
   *
   * @param reservationId
   * @throws ValidationException
   */
  public void deleteShortTermReservation(long reservationId) throws ValidationException;

  /**
   * The newTransaction flag makes the expiry run in its own transaction, and the result is an int. This is the
   * only method here that declares ServerEnvironmentException, so callers must handle it in
   * addition to ValidationException.
   */
  int expireReservation(boolean newTransaction) throws ServerEnvironmentException, ValidationException;

  /**
   * extendReservation
   *
   * @param spec
   * @param reservations
   * @throws ValidationException
   */
  public void extendReservation(ServiceSpecification spec, List<? extends Reservation> reservations) throws ValidationException;
  
  /**
   * extendReservation
   *
   * @param spec
   * @param reservations
   * @param reservedFor
   * @param reservedForType
   * @throws ValidationException
   */
  public void extendReservation(ServiceSpecification spec, List<? extends Reservation> reservations, String reservedFor, ReservedForType reservedForType) throws ValidationException;

  /**
   *
   * @param reservations
   * @throws ValidationException
   */
  public void extendReservation(List<? extends Reservation> reservations) throws ValidationException;

  /**
   *
   * @param reservations
   * @param reservedFor
   * @param reservedForType
   * @throws ValidationException
   */
  public void extendReservation(List<? extends Reservation> reservations, String reservedFor, ReservedForType reservedForType) throws ValidationException;

  /**
   *
   * @param spec
   * @param resources
   * @param reservation
   * @throws ValidationException
   */
  public void addResourceToReservation(ServiceSpecification spec, Collection<? extends ConsumableResource> resources, Reservation reservation) throws ValidationException;

  /**
   *
   * @param resources
   * @param reservation
   * @throws ValidationException
   */
  public void addResourceToReservation(Collection<? extends ConsumableResource> resources, Reservation reservation) throws ValidationException;

  /**
   *
   * @param reservations
   * @throws ValidationException
   */
  public void setReservationExpiry(List<? extends Reservation> reservations) throws ValidationException;

  /**
   * @param customer - This is customer for which reservation is made.
   * @param resource - This is the resource which is going to be reserved for given customer.
   * @return true if this resource can be reserved for this customer.
   */
  public boolean checkRedeemer(EntityConsumer customer, ConsumableResource resource);

  /** Checks the redemption of the reservations of the resources in the list.
   *
   * @param networkResourceList
   * @return
   *
   * @throws Exception
   */
  boolean checkReservationRedemption (Collection<? extends ConsumableResource> networkResourceList)
				                             throws Exception;

}
