package oracle.communications.inventory.api.consumer;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.configuration.container.ConfigurationItemAllocationData;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.service.container.ServiceConfigurationItemAllocationData;

/**
 * <p> A <code>AssignmentManager</code> assigns <code>ConsumableResource</code>s to consumers.</p>
 */
public interface AssignmentManager extends ConsumerManager {

  /**
   * <p> Assign resource to a consumer.</p>
   *
   * @param consumer The consumer
   * @param resource The resource to assign
   * @param reservedFor The reservation owner whose reservation of the resource the assignment redeems
   * @param reservedType The type of that reservation owner
   * @param resourceClass The class of resource
   * @return The assignment
   */
  <E extends Assignment> E assignResource(EntityConsumer consumer,
                                          ConsumableResource resource,
                                          String reservedFor,
                                          String reservedType,
                                          Class resourceClass)throws ValidationException;

  /**
   * <p> Assign all resource found in the given collection.</p>
   *
   * @param items The payload containing the assignments to create
   * @param reservedFor The reservation owner whose reservations the assignments redeem
   * @param reservedType The type of that reservation owner
   * @return The list of assignments
   * @throws ValidationException when failing to create some assignments
   */
  <E extends Assignment> List<E> assignResource(Collection<ServiceConfigurationItemAllocationData> items,
                                                String reservedFor, String reservedType) throws ValidationException;
    
  <E extends Assignment> List<E> assignResource(Collection<ConfigurationItemAllocationData> items,
          String reservedFor, String reservedType, Class resourceClass)throws ValidationException;

  /**
   * <p> Assign resources to a pipe termination point.</p>
   *
   * @param terminationPoint The termination point
   * @param resources The resource(s) to assign
   * @param reservedFor The reservation owner whose reservations the assignments redeem
   * @param reservedType The type of that reservation owner
   * @return The list of assignments
   */
  <E extends Assignment> List<E> assignResourceToTerminationPoint(PipeTerminationPoint terminationPoint,
                                                                  Collection<? extends ConsumableResource> resources,
                                                                  String reservedFor, String reservedType)throws ValidationException;

  <E extends Assignment> List<E> assignResourceToTerminationPoint(PipeConfigurationVersion pipeConfigurationVersion,
                                                                  PipeTerminationPoint terminationPoint,
                                                                  Collection<? extends ConsumableResource> resources,
                                                                  String reservedFor, String reservedType)throws ValidationException;

  /**
   * Counterpart of assignResourceToTerminationPoint for one termination point. It takes the
   * selected resources and returns a collection of consumable resources. Failure is reported as
   * ValidationException.
   */
  Collection<ConsumableResource> unassignResourceFromTerminationPoint(PipeTerminationPoint terminationPoint,
                                                    Collection<? extends ConsumableResource> resources)
                                                                      throws ValidationException;
  /**
   Perform the steps to complete deletion of the passed assignment.
   */
  void completeDelete(Assignment assignment) throws ValidationException;

  /**
   Perform the steps to complete the assignment creation.
   */
  void completeCreate(Assignment assignment) throws ValidationException;

  /**
   * Update counterpart of completeCreate and completeDelete. It also takes one assignment and
   * reports failure as ValidationException.
   */
  void completeUpdate(Assignment assignment) throws ValidationException;
  
  /**
   * The return type is a raw Collection, so callers must cast its elements. The signature does not
   * fix their type.
   */
  Collection getConsumersOfConsumableResource(ConsumableResource resource) throws ValidationException;

  /**
   * This overload starts from a collection of resources. The overload below starts from a single
   * assignment. Both return a list of resources.
   */
  List<ConsumableResource> getDependentResources(Collection<ConsumableResource> source)
    throws ValidationException;
  
  List<ConsumableResource> getDependentResources(Assignment assigment)
    throws ValidationException;

  /**
   * Assignments are filtered by the given consumer, source resources and state array. The
   * result is a Set, so equal assignments collapse into one. The overload taking a
   * PipeTerminationPoint returns a List instead.
   */
  Set<Assignment> getAssignments(Configurable configurable, Collection<ConsumableResource> sources,
                                 AssignmentState[] assignmentStates) throws ValidationException;

  /**
   * The int versionNumber is passed along with the assignments and the configuration item list. The result
   * is a list of consumable resources.
   */
  List<ConsumableResource> unassignAssignments(Configurable configurable, int versionNumber, Collection<Assignment> assignments,
                                               Collection<InventoryConfigurationItem> inventoryConfigurationItemList)
                                               throws ValidationException;
  /**
   * Takes a Date and answers with a boolean. It may still throw ValidationException, so callers
   * must handle both the answer and the exception.
   */
  boolean endDateSet(Date endDate) throws ValidationException;

  /**
   * List overload of getAssignments, keyed by termination point rather than by a Configurable.
   * Unlike the Set overload, its result can hold duplicates.
   */
  List<Assignment> getAssignments(PipeTerminationPoint pipeTerminationPoint,Collection<ConsumableResource> sourceResources, AssignmentState[] assignmentStates)
    throws ValidationException;

  /**
   * Find assignments based on specified criteria
   * @param assignmentSearchCriteria
   *
   * @return Collection of assignments matching search criteria
   */    
  Collection<Assignment> findAssignment (AssignmentSearchCrteria assignmentSearchCriteria) throws ValidationException;

  /**
   * Create an assignment search criteria instance.
   *
   * @return an assignment search criteria instance
   */
  AssignmentSearchCrteria makeAssignmentSearchCrteria ();

  /**
   * <p> Deletes the assignment for the given resource and consumer.</p>
   *
   * @param consumer The consumer
   * @param resource The resource to unassign
   */
  void unassignResource(EntityConsumer consumer, ConsumableResource resource)throws ValidationException;

 
}
